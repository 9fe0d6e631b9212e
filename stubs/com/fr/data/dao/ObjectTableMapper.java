// Stand-in for the product's ObjectTableMapper extension kind.
package com.fr.data.dao;

import com.fr.stable.fun.Level;

public interface ObjectTableMapper extends Level {
}
