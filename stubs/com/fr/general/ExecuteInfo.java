// Stand-in for the product's ExecuteInfo: who ran or exported a template, and how much.
package com.fr.general;

public class ExecuteInfo {

	private final String username;
	private final long rowCount;
	private final String exportType;

	public ExecuteInfo(String username, long rowCount, String exportType) {
		this.username = username;
		this.rowCount = rowCount;
		this.exportType = exportType;
	}

	public String getUsername() {
		return username;
	}

	public long getRowCount() {
		return rowCount;
	}

	public String getExportType() {
		return exportType;
	}
}
