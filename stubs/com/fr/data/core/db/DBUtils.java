// Stand-in for the product's database helpers.
package com.fr.data.core.db;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;

import java.sql.Connection;
import java.sql.SQLException;

public class DBUtils {

	/**
	 * The embedded HSQLDB file database env/name/name of the current env.
	 */
	public static JDBCDatabaseConnection getEmbeddedDB(String name, int poolSize) {
		String path = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), name, name);
		return new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:file:" + path, "sa", "");
	}

	public static void closeConnection(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}
}
