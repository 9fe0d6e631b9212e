package com.fr.web;

import com.fr.general.ComparatorUtils;

import java.util.Locale;

/**
 * Key of a cached bundle: the resource, with the locale where the bundle depends on it.
 */
public class FileCacheKey {
	private final String resource;
	private final Locale locale;

	/**
	 * A null locale is for bundles that don't depend on it. Such a key never equals one carrying a
	 * locale.
	 */
	public FileCacheKey(String resource) {
		this(resource, null);
	}

	public FileCacheKey(String resource, Locale locale) {
		this.resource = resource;
		this.locale = locale;
	}

	public boolean equals(Object obj) {
		return obj instanceof FileCacheKey
				&& ComparatorUtils.equals(((FileCacheKey) obj).resource, resource)
				&& ComparatorUtils.equals(((FileCacheKey) obj).locale, locale);
	}

	public int hashCode() {
		return 31 * (resource != null ? resource.hashCode() : 0) + (locale != null ? locale.hashCode() : 0);
	}
}
