// Stand-in for the product's HttpAuthProcessor extension kind.
package com.fr.stable.fun;

public interface HttpAuthProcessor extends Level {
}
