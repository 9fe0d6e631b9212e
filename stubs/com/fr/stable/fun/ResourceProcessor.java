// Stand-in for the product's ResourceProcessor extension kind.
package com.fr.stable.fun;

public interface ResourceProcessor extends Level {
}
