// Stand-in for the product's PrintCellValueProvider extension kind.
package com.fr.stable.fun;

public interface PrintCellValueProvider extends Level {
}
