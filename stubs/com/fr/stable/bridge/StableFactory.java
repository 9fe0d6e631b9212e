// Stand-in for the product's StableFactory: the script, style and locale files that callers register.
package com.fr.stable.bridge;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;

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

	/**
	 * The main key's files end with the plugin files of the current extension registry, asked outside
	 * this class's lock, since building the registry registers locale files here.
	 */
	public static String[] getJavaScriptFiles(String key) {
		return files(JS_FILES, key, MAIN_JS.equals(key)
				? ExtraClassManager.getInstance().getJavaScriptFiles() : ArrayUtils.EMPTY_STRING_ARRAY);
	}

	public static String[] getStyleFiles(String key) {
		return files(CSS_FILES, key, MAIN_CSS.equals(key)
				? ExtraClassManager.getInstance().getCssFiles() : ArrayUtils.EMPTY_STRING_ARRAY);
	}

	public static synchronized Aggregate getJavaScriptAggregate(String key) {
		return AGGREGATES.get(key);
	}

	/**
	 * Builds the current extension registry first, so its LocaleFinders' files are here.
	 */
	public static String[] getLocaleFiles() {
		ExtraClassManager.getInstance();
		synchronized (StableFactory.class) {
			return LOCALE_FILES.toArray(new String[LOCALE_FILES.size()]);
		}
	}

	private static void register(Map<String, List<String>> map, String key, String[] files) {
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<String>());
		}
		map.get(key).addAll(Arrays.asList(files));
	}

	private static synchronized String[] files(Map<String, List<String>> map, String key, String[] pluginFiles) {
		List<String> files = new ArrayList<String>();
		if (map.containsKey(key)) {
			files.addAll(map.get(key));
		}
		files.addAll(Arrays.asList(pluginFiles));
		return files.toArray(new String[files.size()]);
	}
}
