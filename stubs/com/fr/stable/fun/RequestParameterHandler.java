// Stand-in for the product's RequestParameterHandler extension kind.
package com.fr.stable.fun;

public interface RequestParameterHandler extends Level {
}
