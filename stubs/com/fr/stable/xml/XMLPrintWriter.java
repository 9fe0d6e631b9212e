// Stand-in for the product's XML writer: well-formed, escaped XML on a PrintWriter.
package com.fr.stable.xml;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Deque;

public class XMLPrintWriter {

	private final PrintWriter writer;
	private final Deque<String> tags = new ArrayDeque<String>();

	private XMLPrintWriter(PrintWriter writer) {
		this.writer = writer;
	}

	public static XMLPrintWriter create(PrintWriter writer) {
		return new XMLPrintWriter(writer);
	}

	public XMLPrintWriter startTAG(String tag) {
		writer.print("<" + tag + ">");
		tags.push(tag);
		return this;
	}

	public XMLPrintWriter textNode(String text) {
		writer.print(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		return this;
	}

	/**
	 * Closes the tag last started.
	 */
	public XMLPrintWriter end() {
		writer.print("</" + tags.pop() + ">");
		return this;
	}

	public void flush() {
		writer.flush();
	}

	public void close() {
		writer.close();
	}
}
