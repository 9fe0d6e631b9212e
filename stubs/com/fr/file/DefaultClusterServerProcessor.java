// Stand-in for the product's default cluster server processor.
package com.fr.file;

import com.fr.stable.fun.ClusterServerProcessor;

public class DefaultClusterServerProcessor implements ClusterServerProcessor {

	public int currentAPILevel() {
		return 1;
	}
}
