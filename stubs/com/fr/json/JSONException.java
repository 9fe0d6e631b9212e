// Stand-in for the product's JSONException, a checked exception.
package com.fr.json;

public class JSONException extends Exception {

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
