// Stand-in for the product's HSQLDB dialect.
package com.fr.data.core.db.dialect;

public class HSQLDialect extends Dialect {
}
