// Stand-in for the product's constants: where its own settings live.
package com.fr.stable;

import java.io.File;

public class ProductConstants {

	/**
	 * The folder named by the system property fr.env.home, else .fr in the user's home; made
	 * where it is missing.
	 */
	public static String getEnvHome() {
		String home = System.getProperty("fr.env.home", StableUtils.pathJoin(System.getProperty("user.home"), ".fr"));
		new File(home).mkdirs();
		return home;
	}
}
