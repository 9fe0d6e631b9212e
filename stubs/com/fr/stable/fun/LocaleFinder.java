// Stand-in for the product's LocaleFinder extension kind.
package com.fr.stable.fun;

public interface LocaleFinder extends Level {

	/**
	 * The base name of the plugin's locale properties files.
	 */
	String find();
}
