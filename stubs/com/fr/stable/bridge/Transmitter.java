// Stand-in for the product's Transmitter: sends a script aggregate's files its own way.
package com.fr.stable.bridge;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Transmitter {

	String transmit(HttpServletRequest req, HttpServletResponse res, String[] files) throws Exception;
}
