// Stand-in for the product's FontProcessor extension kind.
package com.fr.stable.fun;

public interface FontProcessor extends Level {
}
