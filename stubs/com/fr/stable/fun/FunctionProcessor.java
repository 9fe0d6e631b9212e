// Stand-in for the product's FunctionProcessor extension kind.
package com.fr.stable.fun;

public interface FunctionProcessor extends Level {
}
