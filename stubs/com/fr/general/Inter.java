// Stand-in for the product's localization: texts of the locale files loaded into it.
package com.fr.general;

import com.fr.stable.fun.LocaleFinder;

import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

public class Inter {

	private static final List<String> LOCALE_FILES = new CopyOnWriteArrayList<String>();

	/**
	 * The key's text for the default locale, the key itself where no loaded file has it.
	 */
	public static String getLocText(String key) {
		for (String localeFile : LOCALE_FILES) {
			try {
				ResourceBundle bundle = ResourceBundle.getBundle(localeFile, Locale.getDefault(), Inter.class.getClassLoader());
				if (bundle.containsKey(key)) {
					return bundle.getString(key);
				}
			} catch (MissingResourceException e) {
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		return key;
	}

	public static void loadLanguageFromPlugin(LocaleFinder finder) {
		LOCALE_FILES.add(finder.find());
	}
}
