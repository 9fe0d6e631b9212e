// Stand-in for the product's ClusterServerProcessor extension kind.
package com.fr.stable.fun;

public interface ClusterServerProcessor extends Level {
}
