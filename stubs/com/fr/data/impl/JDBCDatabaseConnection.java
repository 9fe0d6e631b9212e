// Stand-in for the product's JDBC database connection settings.
package com.fr.data.impl;

import java.sql.Connection;
import java.sql.DriverManager;

public class JDBCDatabaseConnection {

	private final String driver;
	private final String url;
	private final String user;
	private final String password;
	private String originalCharsetName;
	private String newCharsetName;

	public JDBCDatabaseConnection(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public Connection createConnection() throws Exception {
		Class.forName(driver);
		return DriverManager.getConnection(url, user, password);
	}

	public void setOriginalCharsetName(String originalCharsetName) {
		this.originalCharsetName = originalCharsetName;
	}

	public void setNewCharsetName(String newCharsetName) {
		this.newCharsetName = newCharsetName;
	}
}
