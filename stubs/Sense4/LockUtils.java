// Stand-in for the lock device's helpers.
package Sense4;

import java.util.HexFormat;

public class LockUtils {

	/**
	 * The bytes as upper-case hex, "" for null.
	 */
	public static String toHexString(byte[] bytes) {
		return bytes == null ? "" : HexFormat.of().withUpperCase().formatHex(bytes);
	}
}
