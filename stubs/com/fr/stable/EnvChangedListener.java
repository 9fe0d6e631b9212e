// Stand-in for the product's listener of env changes.
package com.fr.stable;

public interface EnvChangedListener {

	void envChanged();
}
