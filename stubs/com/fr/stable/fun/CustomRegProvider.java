// Stand-in for the product's CustomRegProvider extension kind.
package com.fr.stable.fun;

public interface CustomRegProvider extends Level {
}
