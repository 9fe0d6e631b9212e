// Stand-in for the product's array helpers.
package com.fr.stable;

public class ArrayUtils {

	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * The array's length, 0 for null.
	 */
	public static int getLength(Object[] array) {
		return array == null ? 0 : array.length;
	}
}
