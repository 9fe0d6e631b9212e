// Stand-in for the product's general helpers.
package com.fr.stable;

import java.io.File;

public class StableUtils {

	/**
	 * Joins the parts with the file separator.
	 */
	public static String pathJoin(String... parts) {
		StringBuilder path = new StringBuilder();
		for (String part : parts) {
			if (path.length() > 0 && path.charAt(path.length() - 1) != File.separatorChar) {
				path.append(File.separatorChar);
			}
			path.append(part);
		}
		return path.toString();
	}

	public static Object getInstance(Class<?> clazz) throws Exception {
		return clazz.getDeclaredConstructor().newInstance();
	}

	public static boolean classInstanceOf(Class<?> clazz, Class<?> type) {
		return type.isAssignableFrom(clazz);
	}
}
