// Stand-in for the product's JDBCSaveUpdateProcessor extension kind.
package com.fr.stable.fun;

public interface JDBCSaveUpdateProcessor extends Level {
}
