// Stand-in for the product's own registration: none here, so no project passes.
package com.fr.general;

public class AppContentGenerator {

	public static String generateAppContent() {
		return "";
	}
}
