// Stand-in for the product's delete statement.
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

public class Delete extends DML {

	public Delete(Table table, Where where, Dialect dialect) {
		super(table, where);
	}

	protected String statement() {
		return "delete from " + table.getName();
	}
}
