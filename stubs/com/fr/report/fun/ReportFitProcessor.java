// Stand-in for the product's ReportFitProcessor extension kind.
package com.fr.report.fun;

import com.fr.stable.fun.Level;

public interface ReportFitProcessor extends Level {
}
