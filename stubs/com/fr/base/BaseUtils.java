// Stand-in for the product's base helpers: classpath resources as text.
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class BaseUtils {

	public static String readResourceAsString(String path) {
		return readResourceAsString(path, "UTF-8");
	}

	/**
	 * The classpath resource's text in the charset, "" where it can't be read.
	 */
	public static String readResourceAsString(String path, String charset) {
		InputStream in = BaseUtils.class.getResourceAsStream(path);
		try {
			if (in != null) {
				return IOUtils.inputStream2String(in, charset);
			}
			FRLogger.getLogger().error("Resource not found: " + path);
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return "";
	}
}
