// Stand-in for the product's ExcelExportProcessor extension kind.
package com.fr.stable.fun;

public interface ExcelExportProcessor extends Level {
}
