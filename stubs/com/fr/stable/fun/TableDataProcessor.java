// Stand-in for the product's TableDataProcessor extension kind.
package com.fr.stable.fun;

public interface TableDataProcessor extends Level {
}
