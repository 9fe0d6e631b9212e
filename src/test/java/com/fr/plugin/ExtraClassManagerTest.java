/*
 * Checks how ExtraClassManager reads resources/extra.xml from the current test env. setUp gives
 * each test a fresh env, and the nested classes serve as the extensions the file names. The log
 * and handler classes append to CALLS, so a test can see which instances were called and in what
 * order. The tests cover kinds that keep only the last entry against kinds that collect them all,
 * skipping of outdated or unloadable classes, ActionCMD lookup, re-reading after an env change,
 * and the validator's username branches.
 */
package com.fr.plugin;

import com.fr.base.DefaultExcelExportProcessor;
import com.fr.privilege.providers.dao.AbstractPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.fun.DebugLogProvider;
import com.fr.stable.fun.ErrorHandler;
import com.fr.stable.fun.LogProvider;
import com.fr.stable.xml.LogRecordTimeProvider;
import com.fr.test.TestEnv;
import com.fr.web.core.ActionCMD;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ExtraClassManagerTest {

	/**
	 * This is the prefix of the nested classes' binary names: T + "Log" names
	 * ExtraClassManagerTest$Log, the form Class.forName expects.
	 */
	private static final String T = ExtraClassManagerTest.class.getName() + "$";
	/**
	 * The list is static and shared by every instance, so setUp clears it before each test.
	 */
	static final List<String> CALLS = new ArrayList<String>();

	public static class Log implements LogProvider, DebugLogProvider, ErrorHandler {
		public int currentAPILevel() {
			return 1;
		}

		public void record(LogRecordTimeProvider record) {
			CALLS.add(getClass().getSimpleName() + " " + record);
		}

		public void addLog(String log) {
			CALLS.add(getClass().getSimpleName() + " " + log);
		}
	}

	public static class Log2 extends Log {
	}

	/**
	 * API level 0 is below what LogProvider needs, so the manager logs a version warning and skips
	 * this class.
	 */
	public static class Outdated extends Log {
		public int currentAPILevel() {
			return 0;
		}
	}

	public static class Cmd implements ActionCMD {
	}

	public static class SubCmd extends Cmd {
	}

	public static class Validator extends AbstractPasswordValidator {
		public boolean validatePassword(String raw, String source) {
			return source.equals(raw + "!");
		}

		public String encodePassword(String raw) {
			return raw + "!";
		}
	}

	@Before
	public void setUp() throws Exception {
		CALLS.clear();
		// The entries mix good, outdated and missing classes. Only Log and Log2 pass as
		// LogProviders, Log2 is also the debug provider, and ErrorHandler is given twice.
		TestEnv.create("resources/extra.xml", "<ExtraClassManager>"
				+ "<LogProvider class='" + T + "Log'/><LogProvider class='" + T + "Outdated'/>"
				+ "<LogProvider class='no.such.Provider'/><LogProvider class='" + T + "Log2'/>"
				+ "<DebugLogProvider class='" + T + "Log2'/>"
				+ "<ErrorHandler class='" + T + "Log'/><ErrorHandler class='" + T + "Log2'/>"
				+ "<ActionCMD op='fs' cmd='list' class='" + T + "Cmd'/><WebService class='no.such.Service'/>"
				+ "<FunctionDefineProvider name='TWICE' class='" + T + "Cmd'/>"
				+ "<CustomPasswordCryptProcessor class='" + T + "Validator'/></ExtraClassManager>");
	}

	@Test
	public void readsEachKindOfExtraXml() throws Exception {
		ExtraClassManager manager = ExtraClassManager.getInstance();
		// recordLog reaches both LogProviders in file order, then sendDebugLog reaches the single
		// debug provider. The calls are therefore Log null, Log2 null, Log2 debug.
		manager.recordLog(null);
		manager.sendDebugLog("debug");
		assertEquals("[Log null, Log2 null, Log2 debug]", CALLS.toString());
		assertTrue(manager.getActionCMD("fs", "list") instanceof Cmd);
		// One function definition, TWICE, is counted.
		assertEquals(1, manager.getFunctionDef().length);
		PasswordValidator validator = (PasswordValidator) manager.getCustomPasswordCryptProcessor();
		// encodePassword with an empty username uses Validator's own rule, giving "pw!", which its
		// two-argument check then accepts.
		assertTrue(validator.validatePassword("pw", validator.encodePassword("pw", "")));
	}

	@Test
	public void singleSlotKindsKeepTheLastOneAndAddKindsAccumulate() {
		ExtraClassManager manager = ExtraClassManager.getInstance();
		// ErrorHandler keeps a single slot, so the later Log2 replaces Log. LogProviders add up to
		// two, Log and Log2, because Outdated and the missing class are dropped.
		assertTrue(manager.getErrorHandler() instanceof Log2);
		assertEquals(2, manager.getLogProviders().length);
	}

	@Test
	public void outdatedAndMissingClassesAreLoggedAndSkipped() {
		ExtraClassManager.getInstance();
		// Outdated and unloadable LogProviders both show up as version warnings. The unknown
		// WebService class is logged as a load error instead and leaves no service.
		assertTrue(TestEnv.LOG.contains("FR-Basic_Plugin_Version_Warning:" + T + "Outdated"));
		assertTrue(TestEnv.LOG.contains("FR-Basic_Plugin_Version_Warning:no.such.Provider"));
		assertTrue(TestEnv.LOG.contains("Error to load:no.such.Service"));
		assertEquals(0, ExtraClassManager.getInstance().getServices().length);
	}

	@Test
	public void actionCMDOfAnotherTypeIsNull() {
		ExtraClassManager manager = ExtraClassManager.getInstance();
		// The typed lookup gives null when the registered Cmd is not a SubCmd. An unknown command
		// or an unknown op also gives null.
		assertNull(manager.getActionCMD("fs", "list", SubCmd.class));
		assertNull(manager.getActionCMD("fs", "other"));
		assertNull(manager.getActionCMD("", "list"));
	}

	@Test
	public void envChangeReadsTheNewExtraXmlAndDefaultsComeBack() throws Exception {
		ExtraClassManager old = ExtraClassManager.getInstance();
		// A fresh env with a new extra.xml makes getInstance return a different manager, while the
		// old instance keeps its two providers.
		TestEnv.create("resources/extra.xml", "<ExtraClassManager><LogProvider class='" + T + "Log'/></ExtraClassManager>");
		ExtraClassManager manager = ExtraClassManager.getInstance();
		assertEquals(1, manager.getLogProviders().length);
		// Kinds absent from the file fall back to their defaults: no error handler, and a
		// DefaultExcelExportProcessor that is the same object on repeated calls.
		assertNull(manager.getErrorHandler());
		assertTrue(manager.getExcelExportProcessor() instanceof DefaultExcelExportProcessor);
		assertSame(manager.getExcelExportProcessor(), manager.getExcelExportProcessor());
		assertEquals(2, old.getLogProviders().length);
	}

	@Test
	public void validatorsUsernameBranches() throws Exception {
		PasswordValidator validator = new Validator();
		// With username "" the Validator's own rule applies. With "alice" the same pair fails and
		// encodePassword returns the raw text, so the two-argument methods are used for the empty
		// username but not for "alice".
		assertTrue(validator.validatePassword("pw", "pw!", ""));
		assertFalse(validator.validatePassword("pw", "pw!", "alice"));
		assertEquals("pw", validator.encodePassword("pw", "alice"));
		// The empty validator accepts a plain match even with a username, and accepts a null raw
		// password against the text "null". It clones to itself and serialises with encrypt 0.
		PasswordValidator empty = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
		assertTrue(empty.validatePassword("pw", "pw", "alice"));
		assertTrue(empty.validatePassword(null, "null"));
		assertSame(empty, empty.clone());
		assertEquals("{\"encrypt\":0,\"myencrypt\":\"\"}", empty.toJSONObject().toString());
	}
}
