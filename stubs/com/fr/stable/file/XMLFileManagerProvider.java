// Stand-in for the product's XMLFileManagerProvider: a manager of one XML file of the env.
package com.fr.stable.file;

public interface XMLFileManagerProvider {

	String fileName();

	boolean readXMLFile();
}
