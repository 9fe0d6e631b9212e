// Stand-in for the product's JavaScriptFileHandler extension kind.
package com.fr.stable.fun;

public interface JavaScriptFileHandler extends WebFileHandler {
}
