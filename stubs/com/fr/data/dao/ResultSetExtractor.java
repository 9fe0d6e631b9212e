// Stand-in for the product's ResultSetExtractor: reads what a query gives.
package com.fr.data.dao;

import java.sql.ResultSet;

public interface ResultSetExtractor {

	Object extractData(ResultSet rs) throws Exception;
}
