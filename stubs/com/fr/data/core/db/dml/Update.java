// Stand-in for the product's update statement.
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

public class Update extends DML {

	public Update(Table table, Where where, Dialect dialect) {
		super(table, where);
	}

	protected String statement() {
		StringBuilder sets = new StringBuilder();
		for (Column column : columns) {
			sets.append(sets.length() == 0 ? "" : ", ").append(column.name).append(" = ?");
		}
		return "update " + table.getName() + " set " + sets;
	}
}
