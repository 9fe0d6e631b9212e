// Stand-in for the product's view of the extension registry.
package com.fr.stable.plugin;

public interface ExtraClassManagerProvider {

	String[] getJavaScriptFiles();

	String[] getCssFiles();
}
