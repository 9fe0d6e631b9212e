// Stand-in for the product's log clean settings, with their defaults.
package com.fr.general;

public class FRLogCleanAttr {

	private static final int DEFAULT_CLEAN_RATE = 30;

	public boolean isAutoClean() {
		return true;
	}

	/**
	 * Days a log row is kept.
	 */
	public int getFrLogCleanRate() {
		return DEFAULT_CLEAN_RATE;
	}
}
