// Stand-in for the product's EmailProcessor extension kind.
package com.fr.stable.fun;

public interface EmailProcessor extends Level {
}
