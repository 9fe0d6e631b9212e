// Stand-in for the product's logger, on java.util.logging's "com.fr" logger.
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FRLogger {

	private static final FRLogger FR_LOGGER = new FRLogger();

	private final Logger logger = Logger.getLogger("com.fr");

	public static FRLogger getLogger() {
		return FR_LOGGER;
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void error(String message, Throwable e) {
		logger.log(Level.SEVERE, message, e);
	}

	public void info(String message) {
		logger.info(message);
	}
}
