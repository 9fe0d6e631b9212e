// Stand-in for the product's where clause: columns compared to bound values, joined by and.
package com.fr.data.core.db.dml;

import java.util.ArrayList;
import java.util.List;

public class Where {

	private static final String[] OPERATORS = {"=", "<>", ">", ">=", "<", "<="};

	final List<DML.Column> columns = new ArrayList<DML.Column>();

	/**
	 * @param op 0 =, 1 &lt;&gt;, 2 &gt;, 3 &gt;=, 4 &lt;, 5 &lt;=
	 */
	public void addColumn(String column, int sqlType, int op, Object value) {
		columns.add(new DML.Column(column, sqlType, op, value));
	}

	String clause() {
		StringBuilder clause = new StringBuilder();
		for (DML.Column column : columns) {
			clause.append(clause.length() == 0 ? "" : " and ").append(column.name).append(' ').append(OPERATORS[column.op]).append(" ?");
		}
		return clause.toString();
	}
}
