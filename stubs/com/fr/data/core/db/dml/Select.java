// Stand-in for the product's select statement: all columns of the rows that match.
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

public class Select extends DML {

	public Select(Table table, Where where, Dialect dialect) {
		super(table, where);
	}

	protected String statement() {
		return "select * from " + table.getName();
	}
}
