/*
 * Writes log records into a database: errors, schedule runs, file-system actions, template
 * execution, export and print. It also runs timed cleanup and monthly usage exports over those
 * records. The connection is a lazily built static shared by all instances. It is an embedded
 * logdb unless a plugin log processor supplies driver, URL and credentials, and it is dropped
 * whenever the environment changes. Each record method locks the instance, skips work when the
 * state is off or in error, initializes on first use and holds the state off during its insert.
 * One static Timer runs four periodic tasks.
 */
package com.fr.record;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.dao.ResultSetExtractor;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.MemCachedDBDataModel;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.general.RecordManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.LogDBRecordProcessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用数据库实现日志记录
 * 
 */

public class DBRecordManager implements RecordManager {

	/**
	 * A new Timer is assigned here each time an instance initializes, and it carries the four
	 * scheduled tasks.
	 */
	public static Timer DB_RECORD_MANAGER_TIMER = null;

	static {
		// Clearing the cached connection makes the next getDB call rebuild it from whichever
		// processor or embedded database is then current.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {

			@Override
			public void envChanged() {
				databaseConnection = null;
			}
		});
	}

	/**
	 * This is read and written under the class lock in getDB and shutdownDB, and the timer tasks
	 * reach it through getDB.
	 */
	private static JDBCDatabaseConnection databaseConnection;

	private JdbcTemplate jdbcTemplate;

	/**
	 * ERROR (-2) and OFF (-1) are both at or below STATE_OFF, so the record methods' state <=
	 * STATE_OFF test skips recording in either case.
	 */
	private static final int STATE_ERROR = -2;
	private static final int STATE_OFF = -1;
	private static final int STATE_ON = 1;

	/**
	 * The constructor turns this on. Each insert sets it off and back on, so a reentrant record
	 * call on the same thread during the insert returns early.
	 */
	private int state = STATE_OFF;

	/**
	 * This is set before setup runs, so a failed init is never retried; the ERROR state then
	 * blocks all later records.
	 */
	private boolean inited = false;

	private FRLogCleanAttr cleanAttr;

	/**
	 * These are unit factors for millisecond periods computed as days*24*3600*1000. For example,
	 * 7*24*3600*1000 gives 604,800,000 ms.
	 */
	private int dayofweek = 7, dayofmonth = 30, hourofday = 24, secondofhour = 3600, thousand = 1000;

	/**
	 * Recording is switched on at once, while table setup and timers wait for the first record
	 * call.
	 */
	public DBRecordManager() {
		this.state = STATE_ON;
	}

	/**
	 * The state stays off during setup, so nested record calls do nothing. Setup runs RecordTables
	 * generation on a fresh connection, builds the JdbcTemplate on the shared connection and
	 * schedules the timers. Any exception sets ERROR and is rethrown to the record caller. The
	 * connection is closed either way, and the state reaches ON only after success.
	 */
	private void init() throws Exception {
		inited = true;
		state = STATE_OFF;
		Connection conn = null;
		try {
			conn = getDB().createConnection();
			RecordTables rc = new RecordTables();
			rc.generatorModuleTables(conn);
			rc.generateIndexs(conn);
			jdbcTemplate = new JdbcTemplate(getDB());
			initDelTraceTimer();
		} catch (Exception e) {
			state = STATE_ERROR;
			throw e;
		} finally {
			DBUtils.closeConnection(conn);
		}
		state = STATE_ON;
	}

	@Override
	public boolean isOK() {
		synchronized (this) {
			return state != STATE_ERROR;
		}
	}

	/**
	 * The class lock keeps the null check and the build atomic with respect to shutdownDB.
	 */
	public synchronized static JDBCDatabaseConnection getDB() {
		if (databaseConnection == null) {
			initLogDBConnection();
		}
		return databaseConnection;
	}

	private static void initLogDBConnection() {
		if (databaseConnection == null) {
			LogDBRecordProcessor processor = ExtraClassManager.getInstance().getLogRecordProcessor();
			if (processor == null) {
				// Without a plugin processor, the embedded database named logdb is used, with 5
				// passed to DBUtils as is.
				databaseConnection = DBUtils.getEmbeddedDB("logdb", 5);
			} else {
				databaseConnection = getLogDBConnection(processor);
			}
		}
	}

	private static JDBCDatabaseConnection getLogDBConnection(LogDBRecordProcessor processor) {
		// Driver, URL, credentials and both charset names come from the processor.
		JDBCDatabaseConnection jdbc = new JDBCDatabaseConnection(processor.driver(), processor.url(),
				processor.username(), processor.password());
		jdbc.setOriginalCharsetName(processor.originalCharset());
		jdbc.setNewCharsetName(processor.newCharset());
		return jdbc;
	}

	/**
	 *  关闭数据库
	 */
	public synchronized static void shutdownDB() throws Exception {
		// Nothing happens if no connection was built. Otherwise the embedded database gets the SQL
		// shutdown command, or the processor handles shutdown. The finally clears the cache even
		// when shutdown throws, so getDB builds afresh next time.
		if (databaseConnection != null) {
			Connection conn = null;
			try {
				conn = databaseConnection.createConnection();
				LogDBRecordProcessor processor = ExtraClassManager.getInstance().getLogRecordProcessor();
				if (processor == null) {
					Statement s = conn.createStatement();
					s.execute("shutdown");
				} else {
					processor.showdown(conn);
				}
			} finally {
				databaseConnection = null;
			}
		}
	}

	/**
	 * 记录错误信息
	 */
	@Override
	public void recordErrorInfo(String employee, short level, String node, String msg, String trace) throws Exception {
		synchronized (this) {
			// Every record method follows this pattern: return when off or errored, initialize on
			// first use, then hold the state off during the insert and restore ON in finally, even
			// if the insert throws.
			if (state <= STATE_OFF) {
				return;
			}
			if (!inited) {
				init();
			}
			state = STATE_OFF;
			try {
				// The log time is taken when the insert is built, inside the lock.
				Insert insert = ErrorRecord.getInstance().createInsert(employee, level, node, msg, trace, new Date());
				executeInsert(insert);
			} finally {
				state = STATE_ON;
			}
		}
	}

	/**
	 * 记录计划任务操作
	 */
	@Override
	public void recordScheduleInfo(String tname, short practice, String target, String schedule, String path, String filename) throws Exception {
		synchronized (this) {
			if (state <= STATE_OFF) {
				return;
			}
			if (!inited) {
				init();
			}
			state = STATE_OFF;
			try {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-DD HH:mm:ss");
				Insert insert = ScheduleRecord.getInstance().createInsert(tname, practice, target, schedule, path, fmt.parse(fmt.format(new Date())),
						filename);
				executeInsert(insert);
			} finally {
				state = STATE_ON;
			}
		}
	}

	@Override
	public void recordFSInfo(String tname, String path, String filename) throws Exception {
		synchronized (this) {
			if (state <= STATE_OFF) {
				return;
			}
			if (!inited) {
				init();
			}
			state = STATE_OFF;
			try {
				// The file-system record takes only the task name, path and file name, with no
				// timestamp passed here.
				Insert insert = FSRecord.getInstance().createInsert(tname, path, filename);
				executeInsert(insert);
			} finally {
				state = STATE_ON;
			}
		}
	}

	/**
	 * 记录执行情况
	 */
	@Override
	public void recordExecuteInfo(String filepath, DeclareRecordType type, ExecuteInfo record) throws Exception {
		synchronized (this) {
			if (state <= STATE_OFF) {
				return;
			}
			if (!inited) {
				init();
			}
			state = STATE_OFF;
			try {
				Insert insert = ExecuteRecord.getInstance().createInsert(filepath, type.getTypeMark(), record);
				executeInsert(insert);
			} finally {
				state = STATE_ON;
			}
		}
	}

	/**
	 * 记录执行情况
	 */
	@Override
	public void recordAccessNoExecuteInfo(String filepath, DeclareRecordType type, ExecuteInfo record) throws Exception {
		synchronized (this) {
			if (state <= STATE_OFF) {
				return;
			}
			if (!inited) {
				init();
			}
			state = STATE_OFF;
			try {
				// This builds the same ExecuteRecord insert as recordExecuteInfo; the two differ
				// only in which interface method the caller uses.
				Insert insert = ExecuteRecord.getInstance().createInsert(filepath, type.getTypeMark(), record);
				executeInsert(insert);
			} finally {
				state = STATE_ON;
			}
		}
	}

	/**
	 * 记录导出情况
	 */
	@Override
	public void recordExportInfo(String filepath, String username, DeclareRecordType type, long rowCount, String export_type) throws Exception {
		synchronized (this) {
			if (state <= STATE_OFF) {
				return;
			}
			if (!inited) {
				init();
			}
			state = STATE_OFF;
			try {
				// Export details are wrapped in an ExecuteInfo built from username, row count and
				// export type, then passed to ExportRecord.
				ExecuteInfo record = new ExecuteInfo(username, rowCount, export_type);
				Insert insert = ExportRecord.getInstance().createInsert(filepath, type.getTypeMark(), record);
				executeInsert(insert);
			} finally {
				state = STATE_ON;
			}
		}
	}

	/**
	 * 记录打印情况
	 */
	@Override
	public void recordPrintInfo(String filepath, String username, DeclareRecordType type) throws Exception {
		synchronized (this) {
			if (state <= STATE_OFF) {
				return;
			}
			if (!inited) {
				init();
			}
			state = STATE_OFF;
			try {
				// The print record takes the username directly rather than an ExecuteInfo.
				Insert insert = PrintRecord.getInstance().createInsert(filepath, type.getTypeMark(), username);
				executeInsert(insert);
			} finally {
				state = STATE_ON;
			}
		}
	}

	private void executeInsert(Insert insert) throws Exception {
		// A null insert from a record factory is skipped without error.
		if (insert != null) {
			jdbcTemplate.execute(insert);
		}
	}

	//定时7天清理
	private void initDelTraceTimer() {

		// A default FRLogCleanAttr is used when no log-clean settings are configured.
		cleanAttr = ConfigManager.getProviderInstance().getLogCleanAttr();
		if (cleanAttr == null) {
			cleanAttr = new FRLogCleanAttr();
		}
		DB_RECORD_MANAGER_TIMER = new Timer();

		long currentTime = System.currentTimeMillis();

		long deletePeriod = (long) dayofweek * hourofday * secondofhour * thousand;
		// A clean rate of 0 days or less makes this period 0 or less, and then no log clean is
		// scheduled.
		long clearLogPeriod = (long) cleanAttr.getFrLogCleanRate() * hourofday * secondofhour * thousand;

		long clearLogHourPeriod = (long) hourofday * secondofhour * thousand;

		// The first run is aligned to the next whole multiple of the period since the epoch. For
		// example, at 1,000,000,000 ms with a period of 604,800,000, 1,000,000,000/604,800,000 =
		// 1, so the first run is at 1,209,600,000 ms. The daily period aligns to the next UTC
		// midnight.
		long deletePeriodStartTime = (currentTime / deletePeriod + 1) * deletePeriod;
		long functionCollectorStartTime = (currentTime / clearLogHourPeriod + 1) * clearLogHourPeriod;
		// Both collectors share a start time and a daily period, and each one checks the day of
		// the month itself.
		long tempCollectorStartTime = functionCollectorStartTime;

		DB_RECORD_MANAGER_TIMER.schedule(new DelTimerTask(), new Date(deletePeriodStartTime), deletePeriod);
		if (clearLogPeriod > 0) {
			long clearLogPeriodStartTime = (currentTime / clearLogPeriod + 1) * clearLogPeriod;
			DB_RECORD_MANAGER_TIMER.schedule(new DelTimerTask4Log(), new Date(clearLogPeriodStartTime), clearLogPeriod);
		}
		DB_RECORD_MANAGER_TIMER.schedule(new FunctionCollectorTimerTask(), new Date(functionCollectorStartTime), clearLogHourPeriod);
		DB_RECORD_MANAGER_TIMER.schedule(new TempCollectorTimerTask(), new Date(tempCollectorStartTime), clearLogHourPeriod);
	}

	/**
	 * When auto clean is on, this copies the logdb directory to logdbcopy/logdb<timestamp> under
	 * the environment path. It then deletes rows older than the clean-rate window from each listed
	 * table. A failed copy or delete is logged, and the remaining tables are still processed.
	 */
	private class DelTimerTask4Log extends TimerTask {

		String[] tableNames = {"fr_exerecord", "fr_errrecord", "fr_exprecord", "fr_fsrecord", "fr_schedulerecord", "fr_ptrecord"};

		@Override
		public void run() {
			if (!cleanAttr.isAutoClean()) {
				return;
			}
			//复制一份logdb
			String root = FRContext.getCurrentEnv().getPath();
			String oriPath = StableUtils.pathJoin(root, "logdb");
			String date = DateUtils.getDate2AllIncludeSSS(new Date(System.currentTimeMillis()));
			String copyPath = StableUtils.pathJoin(root, "logdbcopy", "logdb" + date);
			try {
				IOUtils.copyFilesInDirByPath(oriPath, copyPath);
			} catch (IOException e1) {
				FRLogger.getLogger().error("Logdb Copy failed! : " + e1.getMessage(), e1);
			}

			Where where = new Where();
			// The cutoff is now minus the rate in days; for example, a rate of 30 gives now -
			// 2,592,000,000 ms.
			Date date1 = new Date(System.currentTimeMillis() - (long) cleanAttr.getFrLogCleanRate() * hourofday * secondofhour * thousand);

			where.addColumn("logtime", Types.TIMESTAMP, 4, date1);
			for (String tableName : tableNames) {
				Delete delete = new Delete(new Table(tableName), where, new HSQLDialect());
				try {
					jdbcTemplate.execute(delete);
				} catch (Exception e) {
					FRLogger.getLogger().error("Log_DelTimerTask action failed! : " + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Weekly, this sets trace to null in fr_errrecord for rows matching the where clause. The
	 * clause is built from cutoffs 7 and 30 days back and a trace condition on the empty string,
	 * using the numeric codes as Where defines them.
	 */
	private class DelTimerTask extends TimerTask {

		@Override
		public void run() {
			Where where = new Where();

			Date date1 = new Date(System.currentTimeMillis() - (long) dayofweek * hourofday * secondofhour * thousand);
			Date date2 = new Date(System.currentTimeMillis() - (long) dayofmonth * hourofday * secondofhour * thousand);

			where.addColumn("logtime", Types.TIMESTAMP, 4, date1);
			where.addColumn("logtime", Types.TIMESTAMP, 2, date2);
			where.addColumn("trace", Types.LONGVARCHAR, 1, "");
			Update update = new Update(new Table("fr_errrecord"), where, new HSQLDialect());
			update.addColumn("trace", Types.LONGVARCHAR, null);
			try {
				jdbcTemplate.execute(update);
			} catch (Exception e) {
				FRLogger.getLogger().error("Log_DelTimerTask action failed! : " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Runs daily but acts only on the first of the month. It selects fr_functionrecord rows from
	 * one month back onward, expands each row's func JSON into one "key,logtime" line per key, and
	 * writes funcmsg<yyyyMM>.txt under product_improvement, named after the previous month.
	 */
	private class FunctionCollectorTimerTask extends TimerTask {
		final static int READ_PER_SIZE = 1024;

		@Override
		public void run() {
			Calendar cal = Calendar.getInstance();
			Where where = new Where();
			if (cal.get(Calendar.DAY_OF_MONTH) != 1) {
				return;
			}
			cal.add(Calendar.MONTH, -1);
			Date date = cal.getTime();
			Select s = null;
			where.addColumn("logtime", Types.TIMESTAMP, 2, date);
			where.addColumn("func", Types.VARCHAR, 1, "");
			Connection c = null;
			try {
				JDBCDatabaseConnection db = DBRecordManager.getDB();
				// The connection is opened only to pick the SQL dialect and is closed before the
				// query runs through jdbcTemplate.
				c = db.createConnection();
				s = new Select(new Table("fr_functionrecord"), where, DialectFactory.generateDialect(c));

			} catch (Exception e) {
				FRLogger.getLogger().error("generate dialect failed! : " + e.getMessage(), e);
			} finally {
				DBUtils.closeConnection(c);
			}

			// If dialect detection failed, the task stops with no file written.
			if (s == null) {
				FRLogger.getLogger().info("create select sql failed");
				return;
			}
			String currentMonth = DateUtils.getDate2Str("yyyyMM", cal.getTime());

			String destDir = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "product_improvement");
			String filename = "funcmsg" + currentMonth + ".txt";
			try {
				final StringBuffer csvRowBuf = new StringBuffer();
				DBRecordManager.this.jdbcTemplate.executeQuery(s, new ResultSetExtractor() {

					@Override
					public Object extractData(ResultSet rs) throws Exception {
						while (rs.next()) {
							String key = rs.getString("func");
							String logTime = rs.getString("logtime");
							// Only the JSON keys are kept. For example, {"SUM":3,"IF":1} with
							// logtime t yields a SUM,t line and an IF,t line.
							JSONObject countObj = new JSONObject(key);
							Iterator it = countObj.keys();
							while (it.hasNext()) {
								csvRowBuf.append(it.next()).append(",").append(logTime).append("\r\n");
							}
						}
						return csvRowBuf;
					}
				});

				// getBytes uses the platform default charset.
				IOUtils.copy(new ByteArrayInputStream(csvRowBuf.toString().getBytes()), filename, new File(destDir));
			} catch (Exception e) {
				FRLogger.getLogger().error("collect product info failed! : " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Uses the same first-of-month gate. It unions tname, username, logtime and type from the
	 * execute, export and print tables since one month back, and writes tempmsg<yyyyMM>.txt under
	 * product_improvement.
	 */
	private class TempCollectorTimerTask extends TimerTask {

		@Override
		public void run() {
			Calendar cal = Calendar.getInstance();

			if (cal.get(Calendar.DAY_OF_MONTH) != 1) {
				return;
			}

			cal.add(Calendar.MONTH, -1);
			String query = generateQuery(cal.getTime());
			if (query == null) {
				FRLogger.getLogger().info("create select sql failed");
			}
			DataModel dataModel = new MemCachedDBDataModel(DBRecordManager.getDB(), query);
			String currentMonth = DateUtils.getDate2Str("yyyyMM", cal.getTime());
			String destDir = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "product_improvement");
			String fileName = "tempmsg" + currentMonth + ".txt";

			try {
				StringBuffer buffer = new StringBuffer();

				int rowCount = dataModel.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					String tname = String.valueOf(dataModel.getValueAt(i, 0));
					String username = String.valueOf(dataModel.getValueAt(i, 1));
					// In the select, column 3 is type and column 2 is logtime, so each line is
					// written as tname,username,type,logtime. A non-numeric type throws, the catch
					// logs it, and no file is written.
					int type = Integer.parseInt(String.valueOf(dataModel.getValueAt(i, 3)));
					String logtime = String.valueOf(dataModel.getValueAt(i, 2));
					buffer.append(tname).append(",").append(username).append(",").append(type).append(",").append(logtime).append("\r\n");
				}

				IOUtils.copy(new ByteArrayInputStream(buffer.toString().getBytes()), fileName, new File(destDir));
			} catch (Exception e) {
				FRLogger.getLogger().error("collect product of temp info failed! : " + e.getMessage(), e);
			} finally {
				try {
					// The data model is released in finally whether or not the file write
					// succeeded.
					dataModel.release();
				} catch (Exception e) {
					FRLogger.getLogger().error("release data model failed! : " + e.getMessage(), e);
				}
			}
		}

		/**
		 * The three selects are joined with union all, so duplicate rows across tables are kept.
		 */
		private String generateQuery(Date date) {
			StringBuffer buffer = new StringBuffer();

			buffer.append(generateSingleQuery("fr_exerecord", date)).append(" union all ");
			buffer.append(generateSingleQuery("fr_exprecord", date)).append(" union all ");
			buffer.append(generateSingleQuery("fr_ptrecord", date));

			return buffer.toString();
		}

		private String generateSingleQuery(String tableName, Date date) {
			StringBuffer buffer = new StringBuffer();

			// The date is added as a quoted literal in java.sql.Date text form ('yyyy-mm-dd').
			buffer.append("select ").append("tname").append(", ").append("username").append(", ").append("logtime").append(", ").append("type")
					.append(" from ").append(tableName).append(" where ").append("logtime").append(" >= '").append(new java.sql.Date(date.getTime())).append("'");

			return buffer.toString();
		}
	}

}
