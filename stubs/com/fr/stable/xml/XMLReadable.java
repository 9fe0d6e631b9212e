// Stand-in for the product's XMLReadable: an object read from XML elements.
package com.fr.stable.xml;

public interface XMLReadable {

	void readXML(XMLableReader reader);
}
