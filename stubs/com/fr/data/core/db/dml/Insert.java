// Stand-in for the product's insert statement.
package com.fr.data.core.db.dml;

public class Insert extends DML {

	public Insert(Table table) {
		super(table, null);
	}

	protected String statement() {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (Column column : columns) {
			names.append(names.length() == 0 ? "" : ", ").append(column.name);
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		return "insert into " + table.getName() + " (" + names + ") values (" + marks + ")";
	}
}
