// Stand-in for the product's LogDBRecordProcessor extension kind.
package com.fr.stable.fun;

import java.sql.Connection;

public interface LogDBRecordProcessor extends Level {

	String driver();

	String url();

	String username();

	String password();

	String originalCharset();

	String newCharset();

	/**
	 * Shuts the log database down.
	 */
	void showdown(Connection conn) throws Exception;
}
