// Stand-in for the product's VerticalTextProcessor extension kind.
package com.fr.report.fun;

import com.fr.stable.fun.Level;

public interface VerticalTextProcessor extends Level {
}
