/*
 * Builds plugin folders inside test envs and checks what PluginLoader and PluginLicenseManager
 * make of them. It covers listing, encryption of plugin.xml, skipping of damaged, expired or
 * malformed plugins, trial bookkeeping in home/some.info, licences that fall back to trial, and
 * equality by id and version. Every plugin from plugin() carries an extra-core that registers
 * ExtraClassManagerTest$Log, so logProviders() counts the plugins that were actually started.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.DesUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.xml.XMLTools;
import com.fr.test.TestEnv;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PluginLoaderTest {

	/**
	 * One day in milliseconds, used to backdate trial starts.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Builds plugin XML with version 1.0. The more text is spliced in before extra-core, so
	 * callers can add price, md5, jartime, hidden or waitForRead tags.
	 */
	static String plugin(String id, String more) {
		return "<plugin><id>" + id + "</id><name>" + id + "</name><version>1.0</version>" + more
				+ "<extra-core><LogProvider class='" + ExtraClassManagerTest.class.getName() + "$Log'/></extra-core></plugin>";
	}

	/**
	 * Writes the XML as plain text and then encrypts the file in place.
	 */
	private static File encrypted(File file, String xml) {
		file.getParentFile().mkdirs();
		PluginManagerHelper.writeToFile(xml, file);
		PluginManagerHelper.fileEncrypt(file);
		return file;
	}

	private static int logProviders() {
		return ExtraClassManager.getInstance().getLogProviders().length;
	}

	@Test
	public void loadsAndStartsPluginsAndListsTheVisibleOnes() throws Exception {
		final int[] read = {0};
		// Counts plugin-read events; this test only checks that the count is non-zero.
		GeneralContext.addPluginReadListener(new Runnable() {
			public void run() {
				read[0]++;
			}
		});
		File env = TestEnv.create("plugins/free/plugin.xml", plugin("free", "<price></price>"));
		File hidden = encrypted(new File(env, "plugins/hidden/plugin.xml"), plugin("hidden", "<hidden>true</hidden>"));
		FRContext.setCurrentEnv(new Env(env.getPath()));
		PluginLoader loader = PluginLoader.getLoader();
		// Only the visible plugin is listed. The hidden one, read from an encrypted plugin.xml, is
		// still started, which is why two providers are registered.
		assertEquals("[{\"id\":\"free\",\"version\":\"1.0\"}]", loader.pluginsToString());
		assertEquals(2, logProviders());
		assertTrue(read[0] > 0);
		// The file still holds no '<' after being read, so it is still stored encrypted.
		assertFalse(Files.readString(hidden.toPath()).contains("<"));

		// Creating another env replaces the current one. The loader then knows only "other", and
		// the providers shrink to that plugin's one.
		TestEnv.create("plugins/other/plugin.xml", plugin("other", ""));
		assertNull(PluginLoader.getLoader().getPluginById("free"));
		assertEquals("other", PluginLoader.getLoader().getInstalled()[0].getId());
		assertEquals(1, logProviders());
	}

	@Test
	public void damagedExpiredAndMalformedPluginsAreSkipped() throws Exception {
		final int[] read = {0};
		GeneralContext.addPluginReadListener(new Runnable() {
			public void run() {
				read[0]++;
			}
		});
		// damaged has an md5 that does not match its jar, expired has a past jartime, and
		// malformed is cut-off XML. Only ok, with its jar's real md5 and a future jartime,
		// survives.
		File env = TestEnv.create("plugins/damaged/plugin.xml", plugin("damaged", "<md5>00</md5>"), "plugins/damaged/a.jar", "jar",
				"plugins/expired/plugin.xml", plugin("expired", "<jartime>2000-01-01</jartime>"), "plugins/malformed/plugin.xml", "<plugin><id>");
		String md5 = PluginManagerHelper.getFileMD5(TestEnv.write(new File(env, "plugins/ok/a.jar"), "jar"));
		TestEnv.write(new File(env, "plugins/ok/plugin.xml"), plugin("ok", "<md5>" + md5 + "</md5><jartime>2999-01-01</jartime>"));
		// The counter is reset here so that only the read caused by setCurrentEnv is counted: one
		// event for the whole folder.
		read[0] = 0;
		FRContext.setCurrentEnv(new Env(env.getPath()));
		assertEquals("[{\"id\":\"ok\",\"version\":\"1.0\"}]", PluginLoader.getLoader().pluginsToString());
		assertEquals(1, read[0]);
		// Each log text is the plugin id and the message key run together.
		assertTrue(TestEnv.LOG.contains("damagedFR-Plugin-Plugin_Is_Damaged"));
		assertTrue(TestEnv.LOG.contains("FR-Plugin-Jar_Expiredexpired"));
		assertEquals(1, logProviders());
	}

	@Test
	public void priceStartsATrialKeptEncryptedInSomeInfo() throws Exception {
		// A non-empty price with no licence file starts a 30-day trial at once.
		File env = TestEnv.create("plugins/paid/plugin.xml", plugin("paid", "<price>10</price>"));
		PluginLicense licence = PluginLicenseManager.getInstance().getPluginLicenseByID("paid");
		assertTrue(licence.isTrial() && licence.isAvailable());
		assertEquals(30, licence.getLeftTime());
		File info = new File(env, "home/some.info");
		// The trial file holds only hex, and it decrypts to XML with the plugin id as the tag and
		// the start time as its text.
		assertTrue(Files.readString(info.toPath()).matches("[0-9A-F]+"));
		String start = PluginLicenseManager.getInstance().licTrialSchedule.get("paid");
		assertTrue(new String(PluginManagerHelper.XMLLileDecrypt(info).readAllBytes()).contains("<paid>" + start + "</paid>"));
		assertEquals(1, logProviders());
	}

	@Test
	public void trialsAreReadBackAndRefusedAfterThirtyDays() throws Exception {
		long now = System.currentTimeMillis();
		// Trial starts are backdated. recent, 10 days back, has 20 of its 30 days left. old, 31
		// days back, is past the limit, so it is refused, reports 0 days and is not started.
		TestEnv.create("plugins/recent/plugin.xml", plugin("recent", "<price>10</price>"),
				"plugins/old/plugin.xml", plugin("old", "<price>10</price>"),
				"home/some.info", DesUtils.encodeWithHex("<pluginID><recent>" + (now - 10 * DAY) + "</recent><old>" + (now - 31 * DAY) + "</old></pluginID>"));
		PluginLicenseManager manager = PluginLicenseManager.getInstance();
		assertEquals(20, manager.getPluginLicenseByID("recent").getLeftTime());
		assertFalse(manager.readStateByID("old"));
		assertEquals(0, manager.getPluginLicenseByID("old").getLeftTime());
		assertTrue(TestEnv.LOG.contains("oldFR-Plugin-Plug-trial_Expiredold"));
		assertEquals(1, logProviders());
	}

	@Test
	public void licencesForAnotherMachineLockOrProjectFallToTrial() throws Exception {
		// Each licence binds to a MAC address, a lock number or a project id. As the isTrial
		// asserts show, none of these bindings holds in the test env, so all three plugins fall
		// back to trial.
		String[] licences = {"<licTypeChecked>MACHINE</licTypeChecked><macAddress>00-00-00-00-00-00</macAddress>",
				"<licTypeChecked>LIC_LOCK</licTypeChecked><licLock>1234</licLock>",
				"<licTypeChecked>PROJECT</licTypeChecked><projectID>p1</projectID>"};
		File env = TestEnv.create();
		for (int i = 0; i < licences.length; i++) {
			TestEnv.write(new File(env, "plugins/p" + i + "/plugin.xml"), plugin("p" + i, "<price>10</price>"));
			encrypted(new File(env, "plugins/p" + i + "/p" + i + ".lic"), "<License><pluginID>p" + i + "</pluginID>"
					+ licences[i] + "<pluginLife>12</pluginLife><startTime>" + System.currentTimeMillis() + "</startTime></License>");
		}
		FRContext.setCurrentEnv(new Env(env.getPath()));
		for (int i = 0; i < licences.length; i++) {
			assertTrue(PluginLicenseManager.getInstance().getPluginLicenseByID("p" + i).isTrial());
			// licDecrypt still reads the pluginID back, so each file is a readable licence that
			// fails only on its binding.
			assertEquals("p" + i, PluginManagerHelper.licDecrypt(new File(env, "plugins/p" + i + "/p" + i + ".lic")).getPluginID());
		}
		Plugin plugin = PluginLoader.getLoader().getPluginById("p0");
		assertTrue(PluginManagerHelper.checkLic(plugin, new File(env, "plugins/p0")));
	}

	@Test
	public void pluginsOfTheSameIdAndVersionAreEqual() throws Exception {
		// waitForRead marks this plugin for the deferred read that readPluginsWaitForRead
		// performs.
		TestEnv.create("plugins/a/plugin.xml", plugin("a", "<waitForRead>true</waitForRead>"));
		PluginLoader loader = PluginLoader.getLoader();
		// Each of these has a different folder from the installed plugin, but equality ignores the
		// folder. copy matches on id and version, while other differs in version (2.0).
		Plugin copy = new Plugin("copy");
		Plugin other = new Plugin("other");
		XMLTools.readInputStreamXML(copy, new ByteArrayInputStream(plugin("a", "").getBytes()));
		XMLTools.readInputStreamXML(other, new ByteArrayInputStream(plugin("a", "").replace("1.0", "2.0").getBytes()));
		assertTrue(loader.isInstalled(copy));
		assertFalse(loader.isInstalled(other));
		// deletePlugin finds its target by equality, so a copy is enough. The deferred read then
		// brings plugin a back.
		loader.deletePlugin(copy);
		assertNull(loader.getPluginById("a"));
		loader.readPluginsWaitForRead();
		assertTrue(loader.isInstalled(copy));
	}
}
