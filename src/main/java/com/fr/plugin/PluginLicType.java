package com.fr.plugin;

/**
 * 插件授权方式
 */
public enum PluginLicType {
	MACHINE, LIC_LOCK, PROJECT;

	/**
	 * The type of that name, null for any other text.
	 */
	public static PluginLicType parse(String name) {
		for (PluginLicType type : values()) {
			// The match is exact and case-sensitive, so "machine" or null gives null.
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
