// Stand-in for the product's ErrorHandler extension kind.
package com.fr.stable.fun;

public interface ErrorHandler extends Level {
}
