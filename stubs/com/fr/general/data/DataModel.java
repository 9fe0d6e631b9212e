// Stand-in for the product's DataModel: rows of a query.
package com.fr.general.data;

public interface DataModel {

	int getRowCount() throws Exception;

	Object getValueAt(int row, int column) throws Exception;

	void release() throws Exception;
}
