// Stand-in for the product's XMLable.
package com.fr.stable.xml;

public interface XMLable extends XMLReadable, XMLWriter, Cloneable {

	Object clone() throws CloneNotSupportedException;
}
