/*
 * Builds the insert for one fr_schedulerecord row. It takes the task name, practice code, target,
 * schedule, output path and file name, plus the caller's log time, in the column order
 * RecordTables gives the table.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

/**
 * 计划任务日志
 */
public class ScheduleRecord {

	private static final ScheduleRecord RECORD = new ScheduleRecord();

	public static ScheduleRecord getInstance() {
		return RECORD;
	}

	/**
	 * practice goes in as SMALLINT, so callers pass it as a short.
	 */
	public Insert createInsert(String tname, short practice, String target, String schedule, String path, Date logtime, String filename) {
		Insert insert = new Insert(new Table("fr_schedulerecord"));
		insert.addColumn("tname", Types.VARCHAR, tname);
		insert.addColumn("practice", Types.SMALLINT, practice);
		insert.addColumn("target", Types.VARCHAR, target);
		insert.addColumn("schedule", Types.VARCHAR, schedule);
		insert.addColumn("path", Types.VARCHAR, path);
		insert.addColumn("logtime", Types.TIMESTAMP, logtime);
		insert.addColumn("filename", Types.VARCHAR, filename);
		return insert;
	}
}
