// Stand-in for the product's XMLFileManager: reads its file from the current env's resources.
package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;

import java.io.InputStream;

public abstract class XMLFileManager implements XMLFileManagerProvider, XMLReadable, XMLWriter {

	/**
	 * Reads resources/fileName() of the current env; false where it is missing or can't be read.
	 */
	public boolean readXMLFile() {
		Env env = FRContext.getCurrentEnv();
		try {
			InputStream in = env == null ? null : env.readResource(fileName());
			if (in != null) {
				XMLTools.readInputStreamXML(this, in);
				return true;
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return false;
	}
}
