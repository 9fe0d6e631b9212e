/*
 * Finds and starts plugins in the current environment's "plugins" folder. A lazily created static
 * loader reads each subfolder's plugin.xml and skips plugins whose integrity check fails or whose
 * jar is expired. For the rest it runs the license check, starts the plugin and finally fires the
 * plugin-read listeners. Hidden plugins are started but not kept in the installed set. Folders
 * flagged wait-for-read are remembered, so readPluginsWaitForRead can parse them again later. An
 * environment change rebuilds the whole loader.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ResourceHelper;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class PluginLoader implements XMLWriter, XMLReadable {

	static {
		// Registered once when the class loads; each environment change discards the loader and
		// reads all plugins again.
		GeneralContext.addEnvChangedListenerToLast(new EnvChangedListener() {
			@Override
			public void envChanged() {
				foreInit();
			}
		});
	}

	/**
	 * Null until the first init; it is assigned and replaced only inside class-synchronized static
	 * methods.
	 */
	private static PluginLoader loader = null;
	private Set<Plugin> plugins = new HashSet<Plugin>();
	/**
	 * Names of folders whose plugin reported isWaitForRead during readPlugins.
	 */
	private Set<String> pluginsFoldersWaitForRead = new HashSet<String>();

	public static synchronized PluginLoader getLoader() {
		// init does the work only on the first call, or on the first call after foreInit.
		init();
		return loader;
	}

	public static synchronized void init() {
		if (loader == null) {
			loader = new PluginLoader();
			try {
				loader.readPlugins();
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
	}

	public static synchronized void foreInit() {
		PluginLoader.loader = null;

		init();

		// The JS cache is cleared after the rebuild, so cached scripts do not outlive the old
		// plugin set.
		ResourceHelper.clearAllJsCache();
	}

	/**
	 * 读取要等到用到的时候才能读取的插件信息
	 */
	public void readPluginsWaitForRead() {
		// Locks this instance, while init and foreInit lock the class.
		synchronized (this) {
			Env env = FRContext.getCurrentEnv();
			if (env == null) {
				return;
			}

			// This path only parses and registers. It does not start plugins or check licenses,
			// and a parse failure is logged while the plugin is still added unless hidden.
			for (String folder : loader.pluginsFoldersWaitForRead) {
				InputStream pluginXML = null;
				try {
					pluginXML = env.readBean("plugin.xml", StableUtils.pathJoin("plugins", folder));
				} catch (Exception e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				}

				Plugin plugin;
				if (pluginXML != null) {
					plugin = new Plugin(folder);

					try {
						XMLTools.readInputStreamXML(plugin, plugin.readEncryptXml(pluginXML));
					} catch (Exception e) {
						FRLogger.getLogger().error(e.getMessage(), e);
					}

					if (!plugin.isHidden()) {
						plugins.add(plugin);
					}
				}
			}
		}
	}

	private void readPlugins() throws Exception {

		Env env = FRContext.getCurrentEnv();
		if (env == null) {
			return;
		}

		FileNode[] nodes = env.listFile("plugins");
		for (FileNode fileNode : nodes) {
			if (fileNode.isDirectory()) {
				InputStream pluginXML = null;
				try {
					// A read failure is logged and leaves pluginXML null, so that folder is
					// skipped.
					pluginXML = env.readBean("plugin.xml", StableUtils.pathJoin("plugins", fileNode.getName()));
				} catch (Exception e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				}
				Plugin plugin;
				if (pluginXML != null) {
					plugin = new Plugin(fileNode.getName());
					try {
						XMLTools.readInputStreamXML(plugin, plugin.readEncryptXml(pluginXML));
					} catch (Exception e) {
						FRLogger.getLogger().error(e.getMessage(), e);
						// Unlike readPluginsWaitForRead, a plugin that fails to parse is skipped
						// entirely.
						continue;
					}
					// Integrity is checked before the jar expiry test and before any license or
					// start step.
					if (!env.isTruePluginMD5(plugin, new File(StableUtils.pathJoin(env.getPath(), "plugins", fileNode.getName())))) {
						FRLogger.getLogger().error(plugin.getName() + Inter.getLocText("FR-Plugin-Plugin_Is_Damaged"));
						continue;
					} else if (plugin.isJarExpired()) {
						FRLogger.getLogger().error(Inter.getLocText("FR-Plugin-Jar_Expired") + plugin.getName());
						continue;
					} else {
                        // The stream is null when no license file exists. A priced plugin then
                        // gets a trial, and the boolean result is not used here.
                        InputStream licStream = env.readBean(plugin.getId() + ".lic", StableUtils.pathJoin("plugins", fileNode.getName()));
						// 检查插件授权
                        PluginManagerHelper.checkLic(plugin, licStream);
						if (plugin.isWaitForRead()) {
							pluginsFoldersWaitForRead.add(fileNode.getName());
						}

						if (!plugin.isHidden()) {
							plugins.add(plugin);
						}

						// Starts after registration; a hidden plugin is still started.
						plugin.start(env);
					}
				}
			}
		}

		// 通知插件读取完成
		GeneralContext.firePluginReadListener();
	}

	public synchronized Plugin[] getInstalled() {
		// Returns a snapshot array, so callers can iterate it without holding the lock.
		return plugins.toArray(new Plugin[plugins.size()]);
	}

	public synchronized boolean isInstalled(Plugin plugin) {
		return plugins.contains(plugin);
	}

	public synchronized Plugin getPluginById(String id) {
		for (Plugin plugin : plugins) {
			if (ComparatorUtils.equals(plugin.getId(), id)) {
				return plugin;
			}
		}
		// Returns null when no plugin matches, unlike the EMPTY result of the license manager.
		return null;
	}

	/*
	 * 把所有插件的id和version拼接成JSON数组字符串
	 */
	public synchronized String pluginsToString() throws Exception {
		// Two plugins give a string like [{"id":"a","version":"1.0"},{"id":"b","version":"2.1"}].
		JSONArray jsons = new JSONArray();

		for (Plugin plugin : plugins) {
			JSONObject json = new JSONObject();
			json.put("id", plugin.getId());
			json.put("version", plugin.getVersion());
			jsons.put(json);
		}
		return jsons.toString();
	}

	//删除一个插件，不删除文件
	public synchronized void deletePlugin(Plugin plugin) {
		// Affects only this loader's in-memory set; a later foreInit reads the folder again.
		plugins.remove(plugin);
	}

	@Override
	public void readXML(XMLableReader reader) {
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
	}

}
