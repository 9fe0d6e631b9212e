/*
 * Exercises DBRecordManager against the log database. That is either the file database under the
 * env's logdb folder, or an in-memory HSQLDB named by a LogDBRecordProcessor in extra.xml. The
 * helpers read rows back as comma-joined text, insert backdated rows, and build the manager's
 * private timer tasks by reflection so the clean and export jobs run at once. tearDown cancels the
 * static timer after each test.
 */
package com.fr.record;

import com.fr.data.impl.MemCachedDBDataModel;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.test.TestEnv;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DBRecordManagerTest {

	private static final long DAY = 86400000L;
	/**
	 * Counts shutdowns made through MemoryDB.showdown. It is static because the processor instance
	 * is created from its class name in extra.xml, so the test never holds it.
	 */
	static int shutdowns = 0;

	/**
	 * Points the log database at a named in-memory HSQLDB, which the test can open again through
	 * DriverManager with the same url.
	 */
	public static class MemoryDB implements LogDBRecordProcessor {
		public int currentAPILevel() {
			return 1;
		}

		public String driver() {
			return "org.hsqldb.jdbc.JDBCDriver";
		}

		public String url() {
			return "jdbc:hsqldb:mem:processor";
		}

		public String username() {
			return "sa";
		}

		public String password() {
			return "";
		}

		public String originalCharset() {
			return null;
		}

		public String newCharset() {
			return null;
		}

		public void showdown(Connection conn) {
			shutdowns++;
		}
	}

	/**
	 * Only the driver changes, to a class that cannot be loaded, so init fails with
	 * ClassNotFoundException.
	 */
	public static class Unreachable extends MemoryDB {
		public String driver() {
			return "no.such.Driver";
		}
	}

	@After
	public void tearDown() {
		if (DBRecordManager.DB_RECORD_MANAGER_TIMER != null) {
			DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
		}
	}

	private static List<String> rows(String sql) throws Exception {
		Connection conn = DBRecordManager.getDB().createConnection();
		ResultSet rs = conn.createStatement().executeQuery(sql);
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				// Timestamps are shown as "time" so the expected rows do not depend on the clock;
				// nulls print as null.
				row.append(i == 1 ? "" : ",").append(rs.getObject(i) instanceof Timestamp ? "time" : rs.getObject(i));
			}
			rows.add(row.toString());
		}
		conn.close();
		return rows;
	}

	/**
	 * The sql must have exactly one parameter, the log time, which is set to now minus ago
	 * milliseconds.
	 */
	private static void execute(String sql, long ago) throws Exception {
		Connection conn = DBRecordManager.getDB().createConnection();
		java.sql.PreparedStatement statement = conn.prepareStatement(sql);
		statement.setTimestamp(1, new Timestamp(System.currentTimeMillis() - ago));
		statement.execute();
		conn.close();
	}

	private static TimerTask task(DBRecordManager manager, String name) throws Exception {
		// The tasks are inner classes built with their enclosing manager, so the constructor's
		// only parameter is the DBRecordManager.
		Constructor<?> constructor = Class.forName(DBRecordManager.class.getName() + "$" + name).getDeclaredConstructor(DBRecordManager.class);
		constructor.setAccessible(true);
		return (TimerTask) constructor.newInstance(manager);
	}

	private static void runTask(DBRecordManager manager, String name) throws Exception {
		task(manager, name).run();
	}

	@Test
	public void recordsEachKindIntoItsTable() throws Exception {
		File env = TestEnv.create();
		DBRecordManager manager = new DBRecordManager();
		// Type code 3 is what appears in the type column of the execute, export and print rows
		// below.
		DeclareRecordType type = new DeclareRecordType(3);
		manager.recordErrorInfo("alice", (short) 2, "node1", "msg", "trace");
		manager.recordScheduleInfo("task", (short) 1, "target", "daily", "/a.cpt", "a.pdf");
		manager.recordFSInfo("fs", "/path", "b.pdf");
		manager.recordExecuteInfo("/e.cpt", type, new ExecuteInfo("bob", 5, null));
		manager.recordAccessNoExecuteInfo("/n.cpt", type, new ExecuteInfo("carol", 0, null));
		manager.recordExportInfo("/x.cpt", "dave", type, 7, "excel");
		manager.recordPrintInfo("/p.cpt", "erin", type);
		assertTrue(manager.isOK());
		assertEquals("[alice,2,node1,msg,trace,time]", rows("select * from fr_errrecord").toString());
		assertEquals("[task,1,target,daily,/a.cpt,time,a.pdf]", rows("select * from fr_schedulerecord").toString());
		assertEquals("[fs,/path,b.pdf,time]", rows("select * from fr_fsrecord").toString());
		// Records for executed templates and for templates accessed without executing share
		// fr_exerecord.
		assertEquals("[/e.cpt,3,bob,time, /n.cpt,3,carol,time]", rows("select * from fr_exerecord").toString());
		assertEquals("[/x.cpt,3,dave,time,7,excel]", rows("select * from fr_exprecord").toString());
		assertEquals("[/p.cpt,3,erin,time]", rows("select * from fr_ptrecord").toString());
		DBRecordManager.shutdownDB();
		// After shutdown the file database has written its script, and the script holds the error
		// row.
		assertTrue(Files.readString(new File(env, "logdb/logdb.script").toPath()).contains("INSERT INTO FR_ERRRECORD VALUES('alice'"));
	}

	@Test
	public void aFailingInitLeavesTheManagerNotOK() throws Exception {
		TestEnv.create("resources/extra.xml", "<e><LogDBRecordProcessor class='" + Unreachable.class.getName() + "'/></e>");
		DBRecordManager manager = new DBRecordManager();
		try {
			// The failed driver load surfaces on the first record call and leaves isOK false. The
			// later recordFSInfo call does not throw.
			manager.recordErrorInfo("alice", (short) 1, "node1", "msg", "trace");
			fail();
		} catch (ClassNotFoundException e) {
			assertFalse(manager.isOK());
		}
		manager.recordFSInfo("fs", "/path", "b.pdf");
	}

	@Test
	public void aLogDBRecordProcessorGetsTheRecordsAndTheShutdown() throws Exception {
		TestEnv.create("resources/extra.xml", "<e><LogDBRecordProcessor class='" + MemoryDB.class.getName() + "'/></e>");
		new DBRecordManager().recordPrintInfo("/p.cpt", "erin", new DeclareRecordType(1));
		Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:processor", "sa", "");
		ResultSet rs = conn.createStatement().executeQuery("select username from fr_ptrecord");
		assertTrue(rs.next() && "erin".equals(rs.getString(1)));
		conn.close();
		DBRecordManager.shutdownDB();
		// shutdownDB hands the shutdown to the processor exactly once.
		assertEquals(1, shutdowns);
	}

	@Test
	public void cleanTasksClearOldTracesAndRows() throws Exception {
		File env = TestEnv.create();
		DBRecordManager manager = new DBRecordManager();
		manager.recordErrorInfo("new", (short) 1, "n", "m", "t");
		// Rows 10 and 40 days old are added next to a fresh one. DelTimerTask clears the trace of
		// the 10-day row but leaves the 40-day row and the new row whole.
		execute("insert into fr_errrecord (employee, trace, logtime) values ('week', 't', ?)", 10 * DAY);
		execute("insert into fr_errrecord (employee, trace, logtime) values ('month', 't', ?)", 40 * DAY);
		execute("insert into fr_exerecord (tname, logtime) values ('old', ?)", 40 * DAY);
		execute("insert into fr_exerecord (tname, logtime) values ('recent', ?)", 2 * DAY);
		runTask(manager, "DelTimerTask");
		assertEquals("[month,t, new,t, week,null]", rows("select employee, trace from fr_errrecord order by employee").toString());
		// DelTimerTask4Log then drops the 40-day rows from fr_errrecord and fr_exerecord, keeping
		// the 2-day and 10-day ones. It also leaves a copy of the database under logdbcopy.
		runTask(manager, "DelTimerTask4Log");
		assertEquals("[recent]", rows("select tname from fr_exerecord").toString());
		assertEquals("[new, week]", rows("select employee from fr_errrecord order by employee").toString());
		File[] copies = new File(env, "logdbcopy").listFiles();
		assertTrue(new File(copies[0], "logdb.script").exists());
		DBRecordManager.shutdownDB();
	}

	@Test
	public void monthlyTempExportSelectsTheLastMonthsRows() throws Exception {
		TestEnv.create();
		DBRecordManager manager = new DBRecordManager();
		manager.recordPrintInfo("/new.cpt", "erin", new DeclareRecordType(2));
		execute("insert into fr_exerecord (tname, username, logtime, type) values ('/old.cpt', 'bob', ?, 1)", 40 * DAY);
		// generateQuery is private, so it is reached by reflection. Given a start 31 days back,
		// its query keeps the new print row and excludes the 40-day execute row, leaving one row.
		TimerTask collector = task(manager, "TempCollectorTimerTask");
		Method query = collector.getClass().getDeclaredMethod("generateQuery", Date.class);
		query.setAccessible(true);
		String sql = (String) query.invoke(collector, new Date(System.currentTimeMillis() - 31 * DAY));
		MemCachedDBDataModel rows = new MemCachedDBDataModel(DBRecordManager.getDB(), sql);
		assertEquals(1, rows.getRowCount());
		assertEquals("/new.cpt", rows.getValueAt(0, 0));
		DBRecordManager.shutdownDB();
	}
}
