// Stand-in for the product's CssFileHandler extension kind.
package com.fr.stable.fun;

public interface CssFileHandler extends WebFileHandler {
}
