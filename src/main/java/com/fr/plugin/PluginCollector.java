package com.fr.plugin;

import com.fr.stable.fun.Level;

/**
 * 插件接口版本检查
 */
public class PluginCollector {

	private static final PluginCollector COLLECTOR = new PluginCollector();

	public static PluginCollector getCollector() {
		return COLLECTOR;
	}

	/**
	 * True where the extension's API level is below the level that key needs.
	 */
	public boolean isError(Level level, int key, String pluginID) {
		// Equal levels pass: level 1 against key 1 is no error, level 0 is.
		return level.currentAPILevel() < key;
	}
}
