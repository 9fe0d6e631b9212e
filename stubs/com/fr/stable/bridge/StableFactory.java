// Stand-in for the product's StableFactory: the script, style and locale files that callers register.
package com.fr.stable.bridge;

import com.fr.stable.ArrayUtils;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StableFactory {

	private static final String MAIN_JS = "finereport.js";
	private static final String MAIN_CSS = "finereport.css";

	private static final Map<String, List<String>> JS_FILES = new HashMap<String, List<String>>();
	private static final Map<String, List<String>> CSS_FILES = new HashMap<String, List<String>>();
	private static final Map<String, Aggregate> AGGREGATES = new HashMap<String, Aggregate>();
	private static final List<String> LOCALE_FILES = new ArrayList<String>();

	private static ExtraClassManagerProvider extraClassManager;

	/**
	 * The extension registry whose plugin files join the main script and style files.
	 */
	public static synchronized void registerExtraClassManager(ExtraClassManagerProvider provider) {
		extraClassManager = provider;
	}

	public static synchronized void registerJavaScriptFiles(String key, String[] files) {
		register(JS_FILES, key, files);
	}

	public static synchronized void registerStyleFiles(String key, String[] files) {
		register(CSS_FILES, key, files);
	}

	public static synchronized void registerJavaScriptAggregate(String key, Aggregate aggregate) {
		AGGREGATES.put(key, aggregate);
	}

	public static synchronized void registerLocaleFile(String[] files) {
		LOCALE_FILES.addAll(Arrays.asList(files));
	}

	public static synchronized String[] getJavaScriptFiles(String key) {
		return files(JS_FILES, key, MAIN_JS.equals(key) && extraClassManager != null
				? extraClassManager.getJavaScriptFiles() : ArrayUtils.EMPTY_STRING_ARRAY);
	}

	public static synchronized String[] getStyleFiles(String key) {
		return files(CSS_FILES, key, MAIN_CSS.equals(key) && extraClassManager != null
				? extraClassManager.getCssFiles() : ArrayUtils.EMPTY_STRING_ARRAY);
	}

	public static synchronized Aggregate getJavaScriptAggregate(String key) {
		return AGGREGATES.get(key);
	}

	public static synchronized String[] getLocaleFiles() {
		return LOCALE_FILES.toArray(new String[LOCALE_FILES.size()]);
	}

	private static void register(Map<String, List<String>> map, String key, String[] files) {
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<String>());
		}
		map.get(key).addAll(Arrays.asList(files));
	}

	private static String[] files(Map<String, List<String>> map, String key, String[] pluginFiles) {
		List<String> files = new ArrayList<String>();
		if (map.containsKey(key)) {
			files.addAll(map.get(key));
		}
		files.addAll(Arrays.asList(pluginFiles));
		return files.toArray(new String[files.size()]);
	}
}
