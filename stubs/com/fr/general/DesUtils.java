// Stand-in for the product's DES helpers: DES with this stand-in's own key, as upper-case hex.
package com.fr.general;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {

	private static final byte[] KEY = "stand-in".getBytes(StandardCharsets.US_ASCII);

	public static String encodeWithHex(String text) {
		return HexFormat.of().withUpperCase().formatHex(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decodeWithHex(String hex) {
		return new String(crypt(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(hex.trim())), StandardCharsets.UTF_8);
	}

	private static byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "DES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
