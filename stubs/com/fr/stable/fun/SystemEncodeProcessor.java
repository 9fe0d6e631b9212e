// Stand-in for the product's SystemEncodeProcessor extension kind.
package com.fr.stable.fun;

public interface SystemEncodeProcessor extends Level {
}
