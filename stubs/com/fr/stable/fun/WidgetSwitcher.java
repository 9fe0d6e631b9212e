// Stand-in for the product's WidgetSwitcher extension kind.
package com.fr.stable.fun;

public interface WidgetSwitcher extends Level {
}
