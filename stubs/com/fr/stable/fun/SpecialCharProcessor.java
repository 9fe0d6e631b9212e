// Stand-in for the product's SpecialCharProcessor extension kind.
package com.fr.stable.fun;

public interface SpecialCharProcessor extends Level {
}
