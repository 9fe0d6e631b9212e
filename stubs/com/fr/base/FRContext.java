// Stand-in for the product's context: the current env and the logger.
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

public class FRContext {

	private static Env currentEnv;

	public static Env getCurrentEnv() {
		return currentEnv;
	}

	/**
	 * Sets the env and fires the env-changed listeners.
	 */
	public static void setCurrentEnv(Env env) {
		currentEnv = env;
		GeneralContext.fireEnvChangedListener();
	}

	public static FRLogger getLogger() {
		return FRLogger.getLogger();
	}
}
