// Stand-in for the product's general helpers: class loading and this machine's identity.
package com.fr.general;

import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

public class GeneralUtils {

	/**
	 * Loads the class from the classpath that the host gives.
	 */
	public static Class classForName(String className) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return Class.forName(className, true, loader == null ? GeneralUtils.class.getClassLoader() : loader);
	}

	/**
	 * This machine's network hardware addresses, as AA-BB-CC-DD-EE-FF.
	 */
	public static String[] getMacAddresses() throws IOException {
		List<String> macs = new ArrayList<String>();
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = networkInterface.getHardwareAddress();
			if (mac != null && mac.length > 0) {
				macs.add(HexFormat.ofDelimiter("-").withUpperCase().formatHex(mac));
			}
		}
		return macs.toArray(new String[macs.size()]);
	}

	/**
	 * This machine's code: a name-based UUID of its hardware addresses.
	 */
	public static String getUUID() {
		String macs = "";
		try {
			macs = String.join(",", getMacAddresses());
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return UUID.nameUUIDFromBytes(macs.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
