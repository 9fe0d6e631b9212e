// Stand-in for the product's XMLWriter: an object written as XML.
package com.fr.stable.xml;

public interface XMLWriter {

	void writeXML(XMLPrintWriter writer);
}
