// Stand-in for the product's JSONArray, handing its work on to org.json.
package com.fr.json;

import org.json.JSONString;

public class JSONArray implements JSONString {

	private final org.json.JSONArray json = new org.json.JSONArray();

	public JSONArray put(Object value) {
		json.put(value);
		return this;
	}

	public String toJSONString() {
		return json.toString();
	}

	public String toString() {
		return json.toString();
	}
}
