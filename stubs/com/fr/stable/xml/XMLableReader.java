// Stand-in for the product's XML reader: stands on one element of a parsed document.
package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLableReader {

	private final Element element;

	public XMLableReader(Element element) {
		this.element = element;
	}

	/**
	 * True on an element below the document's root.
	 */
	public boolean isChildNode() {
		return element.getParentNode() instanceof Element;
	}

	public String getTagName() {
		return element.getTagName();
	}

	public String getAttrAsString(String name, String defaultValue) {
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}

	/**
	 * The element's text, null where it has none.
	 */
	public String getElementValue() {
		String text = element.getTextContent();
		return text.length() == 0 ? null : text;
	}

	/**
	 * Hands each child element of this element to the readable.
	 */
	public void readXMLObject(XMLReadable readable) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				readable.readXML(new XMLableReader((Element) node));
			}
		}
	}
}
