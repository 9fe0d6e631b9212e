/*
 * Builds export log inserts: the execute columns plus the row count and export type, written to
 * fr_exprecord.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.general.ExecuteInfo;

import java.sql.Types;

/**
 * 导出日志
 */
public class ExportRecord extends ExecuteRecord {

	private static final ExportRecord RECORD = new ExportRecord();

	private ExportRecord() {
		super("fr_exprecord");
	}

	public static ExportRecord getInstance() {
		return RECORD;
	}

	public Insert createInsert(String filepath, int type, ExecuteInfo record) {
		// This calls the username overload directly. Calling createInsert with the ExecuteInfo
		// would dispatch back to this override and recurse.
		Insert insert = createInsert(filepath, type, record.getUsername());
		insert.addColumn("rowcount", Types.BIGINT, record.getRowCount());
		insert.addColumn("exporttype", Types.VARCHAR, record.getExportType());
		return insert;
	}
}
