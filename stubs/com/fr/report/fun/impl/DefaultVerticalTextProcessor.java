// Stand-in for the product's default vertical text processor.
package com.fr.report.fun.impl;

import com.fr.report.fun.VerticalTextProcessor;

public class DefaultVerticalTextProcessor implements VerticalTextProcessor {

	public int currentAPILevel() {
		return 1;
	}
}
