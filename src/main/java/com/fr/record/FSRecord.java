/*
 * Builds the insert for one fr_fsrecord row from a template name, a path and a file name, stamped
 * with the time the insert is built. The single shared instance keeps no state.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

/**
 * 数据决策系统日志
 */
public class FSRecord {

	private static final FSRecord RECORD = new FSRecord();

	public static FSRecord getInstance() {
		return RECORD;
	}

	public Insert createInsert(String tname, String path, String filename) {
		Insert insert = new Insert(new Table("fr_fsrecord"));
		insert.addColumn("tname", Types.VARCHAR, tname);
		insert.addColumn("path", Types.VARCHAR, path);
		insert.addColumn("filename", Types.VARCHAR, filename);
		insert.addColumn("logtime", Types.TIMESTAMP, new Date());
		return insert;
	}
}
