// Stand-in for the product's Service extension kind.
package com.fr.stable.fun;

public interface Service extends Level {
}
