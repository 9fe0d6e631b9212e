// Stand-in for the product's formula calculator: resolves the variables of a template.
package com.fr.script;

import com.fr.base.ConfigManager;
import com.fr.general.AppContentGenerator;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class Calculator {

	private final Map<Object, Object> attributes = new HashMap<Object, Object>();

	public static Calculator createCalculator() {
		return new Calculator();
	}

	public void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	/**
	 * An attribute of that name, else the server's variables, the URLs from the request set under
	 * HttpServletRequest.class; null where it knows none.
	 */
	public Object resolveVariable(String name) {
		if (attributes.containsKey(name)) {
			return attributes.get(name);
		}
		if ("lic_PROJECTNAME".equals(name)) {
			return AppContentGenerator.generateAppContent();
		}
		if ("session_heart_beat".equals(name)) {
			return ConfigManager.getProviderInstance().isSessionHeartBeat();
		}
		HttpServletRequest req = (HttpServletRequest) attributes.get(HttpServletRequest.class);
		if (req == null) {
			return null;
		}
		if ("servletURL".equals(name)) {
			return WebUtils.createServletURL(req);
		}
		if ("serverURL".equals(name)) {
			return req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort();
		}
		if ("contextPath".equals(name)) {
			return req.getContextPath();
		}
		return null;
	}
}
