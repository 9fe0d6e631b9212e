// Stand-in for the product's SQL dialect of a database.
package com.fr.data.core.db.dialect;

public class Dialect {
}
