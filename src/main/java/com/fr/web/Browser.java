package com.fr.web;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * The browser of a request, from its User-Agent.
 */
public class Browser {
	private static final Pattern MSIE = Pattern.compile("MSIE (\\d+)");
	private static final int CANVAS_VERSION = 9; // IE从9开始支持canvas

	private final String name;
	private final int version;

	private Browser(String name, int version) {
		this.name = name;
		this.version = version;
	}

	public static Browser resolve(HttpServletRequest req) {
		String agent = req.getHeader("User-Agent");
		// A missing User-Agent is read as empty, which gives "Other" with version 0.
		Matcher matcher = MSIE.matcher(agent == null ? "" : agent);
		// The first "MSIE n" wins, so "MSIE 8.0" gives version 8. Any other agent gets version 0
		// and never loads canvas.
		return matcher.find() ? new Browser("MSIE", Integer.parseInt(matcher.group(1))) : new Browser("Other", 0);
	}

	/**
	 * True for Internet Explorer before 9, which draws charts without canvas.
	 */
	public boolean shouldLoadCanvas() {
		return "MSIE".equals(name) && version < CANVAS_VERSION;
	}

	public String toString() {
		return version > 0 ? name + " " + version : name;
	}
}
