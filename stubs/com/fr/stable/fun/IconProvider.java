// Stand-in for the product's IconProvider extension kind.
package com.fr.stable.fun;

import java.util.Map;

public interface IconProvider extends Level {

	/**
	 * The plugin's icons: the icon's name and the classpath path of its image.
	 */
	Map<String, String> icons();
}
