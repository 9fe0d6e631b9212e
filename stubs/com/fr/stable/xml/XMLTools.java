// Stand-in for the product's XML helpers.
package com.fr.stable.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLTools {

	/**
	 * Parses the stream and hands each child element of the root to the readable.
	 */
	public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
		try {
			new XMLableReader(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement())
					.readXMLObject(readable);
		} finally {
			in.close();
		}
	}
}
