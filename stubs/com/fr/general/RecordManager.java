// Stand-in for the product's RecordManager: where the server's log records go.
package com.fr.general;

public interface RecordManager {

	boolean isOK();

	void recordErrorInfo(String employee, short level, String node, String msg, String trace) throws Exception;

	void recordScheduleInfo(String tname, short practice, String target, String schedule, String path, String filename) throws Exception;

	void recordFSInfo(String tname, String path, String filename) throws Exception;

	void recordExecuteInfo(String filepath, DeclareRecordType type, ExecuteInfo record) throws Exception;

	void recordAccessNoExecuteInfo(String filepath, DeclareRecordType type, ExecuteInfo record) throws Exception;

	void recordExportInfo(String filepath, String username, DeclareRecordType type, long rowCount, String export_type) throws Exception;

	void recordPrintInfo(String filepath, String username, DeclareRecordType type) throws Exception;
}
