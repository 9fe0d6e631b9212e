// Stand-in for the product's date helpers.
package com.fr.general;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * The date to the millisecond, fit for a file name.
	 */
	public static String getDate2AllIncludeSSS(Date date) {
		return getDate2Str("yyyyMMddHHmmssSSS", date);
	}

	public static String getDate2Str(String format, Date date) {
		return new SimpleDateFormat(format).format(date);
	}
}
