// Stand-in for the product's Level: the API level every extension kind reports.
package com.fr.stable.fun;

public interface Level {

	int currentAPILevel();
}
