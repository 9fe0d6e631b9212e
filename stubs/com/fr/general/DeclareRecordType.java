// Stand-in for the product's record type: the kind of access a log record stands for.
package com.fr.general;

public class DeclareRecordType {

	private final int typeMark;

	public DeclareRecordType(int typeMark) {
		this.typeMark = typeMark;
	}

	public int getTypeMark() {
		return typeMark;
	}
}
