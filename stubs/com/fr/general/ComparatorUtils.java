// Stand-in for the product's comparison helpers.
package com.fr.general;

public class ComparatorUtils {

	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
