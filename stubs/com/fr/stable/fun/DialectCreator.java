// Stand-in for the product's DialectCreator extension kind.
package com.fr.stable.fun;

public interface DialectCreator extends Level {
}
