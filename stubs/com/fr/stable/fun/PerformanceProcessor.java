// Stand-in for the product's PerformanceProcessor extension kind.
package com.fr.stable.fun;

public interface PerformanceProcessor extends Level {
}
