// Stand-in for the product's ImageLayoutDescriptionProcessor extension kind.
package com.fr.stable.fun;

public interface ImageLayoutDescriptionProcessor extends Level {
}
