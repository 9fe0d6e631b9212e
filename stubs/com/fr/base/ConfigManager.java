// Stand-in for the product's server configuration, with its defaults.
package com.fr.base;

import com.fr.general.FRLogCleanAttr;

public class ConfigManager {

	private static final ConfigManager CONFIG_MANAGER = new ConfigManager();

	public static ConfigManager getProviderInstance() {
		return CONFIG_MANAGER;
	}

	public String getServerCharset() {
		return "UTF-8";
	}

	/**
	 * No log clean settings are configured.
	 */
	public FRLogCleanAttr getLogCleanAttr() {
		return null;
	}

	public boolean isSessionHeartBeat() {
		return false;
	}
}
