// Stand-in for the product's dialect factory.
package com.fr.data.core.db.dialect;

import java.sql.Connection;

public class DialectFactory {

	public static Dialect generateDialect(Connection conn) throws Exception {
		return conn.getMetaData().getDatabaseProductName().startsWith("HSQL") ? new HSQLDialect() : new Dialect();
	}
}
