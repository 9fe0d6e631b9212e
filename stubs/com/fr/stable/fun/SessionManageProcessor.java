// Stand-in for the product's SessionManageProcessor extension kind.
package com.fr.stable.fun;

public interface SessionManageProcessor extends Level {
}
