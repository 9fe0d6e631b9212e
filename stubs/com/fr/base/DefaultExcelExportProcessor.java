// Stand-in for the product's default Excel export processor.
package com.fr.base;

import com.fr.stable.fun.ExcelExportProcessor;

public class DefaultExcelExportProcessor implements ExcelExportProcessor {

	public int currentAPILevel() {
		return 1;
	}
}
