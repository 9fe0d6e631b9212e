/*
 * Runs a DML statement or a Select on a fresh connection from the wrapped database, and closes
 * that connection before returning.
 */
package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Select;
import com.fr.data.dao.ResultSetExtractor;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Runs statements on the log database, each on a connection of its own.
 */
public class JdbcTemplate {

	private final JDBCDatabaseConnection database;

	public JdbcTemplate(JDBCDatabaseConnection database) {
		this.database = database;
	}

	/**
	 * The connection is closed in finally, so a failing statement still releases it while the
	 * exception goes on to the caller.
	 */
	public void execute(DML dml) throws Exception {
		Connection conn = database.createConnection();
		try {
			PreparedStatement statement = dml.createPreparedStatement(conn);
			statement.execute();
			statement.close();
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	public Object executeQuery(Select select, ResultSetExtractor extractor) throws Exception {
		Connection conn = database.createConnection();
		try {
			PreparedStatement statement = select.createPreparedStatement(conn);
			// The extractor must read everything it needs here, because the connection behind the
			// result set is closed on return.
			Object result = extractor.extractData(statement.executeQuery());
			statement.close();
			return result;
		} finally {
			DBUtils.closeConnection(conn);
		}
	}
}
