// Stand-in for the product's JSONObject, handing its work on to org.json.
package com.fr.json;

import java.util.Iterator;

import org.json.JSONString;

public class JSONObject implements JSONString {

	private final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String text) throws JSONException {
		try {
			json = new org.json.JSONObject(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	public Iterator keys() {
		return json.keys();
	}

	public String toJSONString() {
		return json.toString();
	}

	public String toString() {
		return json.toString();
	}
}
