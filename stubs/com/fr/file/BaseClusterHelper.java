// Stand-in for the product's cluster helper.
package com.fr.file;

import java.net.InetAddress;

public class BaseClusterHelper {

	/**
	 * This machine's address.
	 */
	public static String getLocalIP() throws Exception {
		return InetAddress.getLocalHost().getHostAddress();
	}
}
