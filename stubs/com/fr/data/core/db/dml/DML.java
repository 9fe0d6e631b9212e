// Stand-in for the product's DML statements: SQL on one table, its values bound as parameters.
package com.fr.data.core.db.dml;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class DML {

	protected final Table table;
	protected final List<Column> columns = new ArrayList<Column>();
	private final Where where;

	protected DML(Table table, Where where) {
		this.table = table;
		this.where = where;
	}

	public void addColumn(String column, int sqlType, Object value) {
		columns.add(new Column(column, sqlType, 0, value));
	}

	/**
	 * The SQL up to the where clause, a ? for each value of the columns.
	 */
	protected abstract String statement();

	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		List<Column> values = new ArrayList<Column>(columns);
		String sql = statement();
		if (where != null && !where.columns.isEmpty()) {
			values.addAll(where.columns);
			sql += " where " + where.clause();
		}
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.size(); i++) {
			Column column = values.get(i);
			if (column.value == null) {
				ps.setNull(i + 1, column.sqlType);
			} else if (column.value instanceof Date) {
				ps.setTimestamp(i + 1, new Timestamp(((Date) column.value).getTime()));
			} else {
				ps.setObject(i + 1, column.value, column.sqlType);
			}
		}
		return ps;
	}

	static class Column {
		final String name;
		final int sqlType;
		final int op;
		final Object value;

		Column(String name, int sqlType, int op, Object value) {
			this.name = name;
			this.sqlType = sqlType;
			this.op = op;
			this.value = value;
		}
	}
}
