// Stand-in for the product's web helpers.
package com.fr.web.utils;

import com.fr.base.ConfigManager;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebUtils {

	public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
		return req.getParameter(name);
	}

	public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String name) {
		return Boolean.parseBoolean(req.getParameter(name));
	}

	/**
	 * A writer on the response's output stream in the server charset, since it is made before the
	 * content type is set.
	 */
	public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
		return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), ConfigManager.getProviderInstance().getServerCharset()));
	}

	public static void setResourceContentType(String resource, HttpServletResponse res) {
		String charset = ";charset=" + ConfigManager.getProviderInstance().getServerCharset();
		if (resource.toLowerCase().endsWith(".js")) {
			res.setContentType("text/javascript" + charset);
		} else if (resource.toLowerCase().endsWith(".css")) {
			res.setContentType("text/css" + charset);
		}
	}

	public static Locale getLocale(HttpServletRequest req) {
		return req.getLocale() == null ? Locale.getDefault() : req.getLocale();
	}

	public static String createServletURL(HttpServletRequest req) {
		return req.getContextPath() + req.getServletPath();
	}
}
