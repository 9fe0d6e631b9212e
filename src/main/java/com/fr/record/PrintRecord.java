/*
 * Builds print log inserts: the execute columns unchanged, written to fr_ptrecord.
 */
package com.fr.record;

/**
 * 打印日志
 */
public class PrintRecord extends ExecuteRecord {

	private static final PrintRecord RECORD = new PrintRecord();

	private PrintRecord() {
		super("fr_ptrecord");
	}

	public static PrintRecord getInstance() {
		return RECORD;
	}
}
