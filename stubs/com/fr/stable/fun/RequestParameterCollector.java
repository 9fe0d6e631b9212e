// Stand-in for the product's RequestParameterCollector extension kind.
package com.fr.stable.fun;

public interface RequestParameterCollector extends Level {
}
