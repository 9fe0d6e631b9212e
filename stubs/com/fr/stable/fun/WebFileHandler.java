// Stand-in for the product's WebFileHandler extension kind.
package com.fr.stable.fun;

public interface WebFileHandler extends Level {

	/**
	 * The classpath paths of the plugin's files.
	 */
	String[] pathsForFiles();

	/**
	 * The charset the files are written in, empty for the default.
	 */
	String encode();
}
