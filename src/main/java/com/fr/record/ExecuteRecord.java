/*
 * Builds inserts for tables laid out as tname, type, username and logtime. The table name is fixed
 * per instance, which lets the export and print subclasses reuse this column code for fr_exprecord
 * and fr_ptrecord. The shared instance writes to fr_exerecord.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ExecuteInfo;

import java.sql.Types;
import java.util.Date;

/**
 * 模板执行日志; the export and print logs share its columns.
 */
public class ExecuteRecord {

	private static final ExecuteRecord RECORD = new ExecuteRecord("fr_exerecord");

	private final String tableName;

	/**
	 * The constructor is protected, so only subclasses can pick another table.
	 */
	protected ExecuteRecord(String tableName) {
		this.tableName = tableName;
	}

	public static ExecuteRecord getInstance() {
		return RECORD;
	}

	public Insert createInsert(String filepath, int type, ExecuteInfo record) {
		return createInsert(filepath, type, record.getUsername());
	}

	public Insert createInsert(String filepath, int type, String username) {
		Insert insert = new Insert(new Table(tableName));
		insert.addColumn("tname", Types.VARCHAR, filepath);
		insert.addColumn("type", Types.INTEGER, type);
		insert.addColumn("username", Types.VARCHAR, username);
		// The time is stamped when the insert is built, not when it is executed.
		insert.addColumn("logtime", Types.TIMESTAMP, new Date());
		return insert;
	}
}
