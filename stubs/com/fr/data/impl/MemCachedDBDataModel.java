// Stand-in for the product's MemCachedDBDataModel: runs its query once and keeps the rows.
package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class MemCachedDBDataModel implements DataModel {

	private final JDBCDatabaseConnection database;
	private final String sql;
	private List<Object[]> rows;

	public MemCachedDBDataModel(JDBCDatabaseConnection database, String sql) {
		this.database = database;
		this.sql = sql;
	}

	public int getRowCount() throws Exception {
		return rows().size();
	}

	public Object getValueAt(int row, int column) throws Exception {
		return rows().get(row)[column];
	}

	public void release() {
		rows = null;
	}

	private List<Object[]> rows() throws Exception {
		if (rows == null) {
			Connection conn = database.createConnection();
			try {
				ResultSet rs = conn.createStatement().executeQuery(sql);
				List<Object[]> result = new ArrayList<Object[]>();
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[columns];
					for (int i = 0; i < columns; i++) {
						row[i] = rs.getObject(i + 1);
					}
					result.add(row);
				}
				rows = result;
			} finally {
				DBUtils.closeConnection(conn);
			}
		}
		return rows;
	}
}
