// Stand-in for the product's SessionCloseProcessor extension kind.
package com.fr.stable.fun;

public interface SessionCloseProcessor extends Level {
}
