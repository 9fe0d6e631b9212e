// Stand-in for the product's DataModelFilterProcessor extension kind.
package com.fr.general.data;

import com.fr.stable.fun.Level;

public interface DataModelFilterProcessor extends Level {
}
