// Stand-in for the product's ActionCMD: a servlet command that a plugin can replace.
package com.fr.web.core;

public interface ActionCMD {
}
