/*
 * Creates the log database schema on the caller's connection. Each TABLES entry is a table name
 * followed by its column list, so the same strings serve for the create statements and, cut at the
 * first space, for the index names. Both methods use "if not exists", so running them again leaves
 * existing tables and indexes as they are.
 */
package com.fr.record;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 日志数据库的表和索引
 */
public class RecordTables {

	/**
	 * Every entry must start with the bare table name and a space, because generateIndexs cuts
	 * there. Every table also needs a logtime column for its index.
	 */
	private static final String[] TABLES = {
			"fr_errrecord (employee varchar(255), level smallint, node varchar(255), msg longvarchar, trace longvarchar, logtime timestamp)",
			"fr_schedulerecord (tname varchar(255), practice smallint, target varchar(255), schedule varchar(255), path varchar(1024), logtime timestamp, filename varchar(255))",
			"fr_fsrecord (tname varchar(255), path varchar(1024), filename varchar(255), logtime timestamp)",
			"fr_exerecord (tname varchar(1024), type integer, username varchar(255), logtime timestamp)",
			"fr_exprecord (tname varchar(1024), type integer, username varchar(255), logtime timestamp, rowcount bigint, exporttype varchar(255))",
			"fr_ptrecord (tname varchar(1024), type integer, username varchar(255), logtime timestamp)",
			"fr_functionrecord (func longvarchar, logtime timestamp)"
	};

	public void generatorModuleTables(Connection conn) throws SQLException {
		Statement statement = conn.createStatement();
		for (String table : TABLES) {
			// No table references another, so the order of creation does not matter.
			statement.execute("create table if not exists " + table);
		}
		statement.close();
	}

	/**
	 * An index on logtime of each table, which the clean tasks select by.
	 */
	public void generateIndexs(Connection conn) throws SQLException {
		Statement statement = conn.createStatement();
		for (String table : TABLES) {
			// For example, "fr_errrecord (employee ..." gives fr_errrecord, and the index becomes
			// idx_fr_errrecord.
			String name = table.substring(0, table.indexOf(' '));
			statement.execute("create index if not exists idx_" + name + " on " + name + " (logtime)");
		}
		statement.close();
	}
}
