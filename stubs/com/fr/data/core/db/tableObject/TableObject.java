// Stand-in for the product's TableObject extension kind.
package com.fr.data.core.db.tableObject;

import com.fr.stable.fun.Level;

public interface TableObject extends Level {
}
