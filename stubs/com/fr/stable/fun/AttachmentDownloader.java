// Stand-in for the product's AttachmentDownloader extension kind.
package com.fr.stable.fun;

public interface AttachmentDownloader extends Level {
}
