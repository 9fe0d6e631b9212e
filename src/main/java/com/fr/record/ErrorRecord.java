/*
 * Builds the insert for one row of fr_errrecord without running it, one column per argument in the
 * table's own order. The single shared instance holds no state.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

/**
 * 错误日志
 */
public class ErrorRecord {

	private static final ErrorRecord RECORD = new ErrorRecord();

	public static ErrorRecord getInstance() {
		return RECORD;
	}

	/**
	 * The log time comes from the caller, unlike FSRecord and ExecuteRecord, which stamp the time
	 * the insert is built.
	 */
	public Insert createInsert(String employee, short level, String node, String msg, String trace, Date logtime) {
		Insert insert = new Insert(new Table("fr_errrecord"));
		insert.addColumn("employee", Types.VARCHAR, employee);
		insert.addColumn("level", Types.SMALLINT, level);
		insert.addColumn("node", Types.VARCHAR, node);
		insert.addColumn("msg", Types.LONGVARCHAR, msg);
		insert.addColumn("trace", Types.LONGVARCHAR, trace);
		insert.addColumn("logtime", Types.TIMESTAMP, logtime);
		return insert;
	}
}
