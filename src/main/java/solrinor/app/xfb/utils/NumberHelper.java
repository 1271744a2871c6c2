/*
 * Formats an int to at least two digits with leading zeros, so 5 becomes "05" and 123 stays "123".
 */
package solrinor.app.xfb.utils;

import java.text.DecimalFormat;

public class NumberHelper {

	public static String LeftPad_Tow_Zero(int number) {
		String m_strDateFormat = "00";
		String strRet = "";
		DecimalFormat m_DecFormat = new DecimalFormat(m_strDateFormat);
		strRet = m_DecFormat.format(number);

		return strRet;
	}

}
