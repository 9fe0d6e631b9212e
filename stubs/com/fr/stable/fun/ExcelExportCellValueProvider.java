// Stand-in for the product's ExcelExportCellValueProvider extension kind.
package com.fr.stable.fun;

public interface ExcelExportCellValueProvider extends Level {
}
