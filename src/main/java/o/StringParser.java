package o;

import java.util.List;

public class StringParser {
	private static PlatformServices cServices;
	
	public static PlatformServices getServices() {
		return cServices;
	}

	public static void setServices(PlatformServices services) {
		cServices = services;
	}

	/**
	 * Plain String.hashCode. A null argument throws NullPointerException.
	 */
	public static int hashOf(String s){
		return s.hashCode();
	}
	/**
	 * Conversion of string to boolean. If some exception occurs, then is returned default value <code>false</code>.
	 * 
	 * @param val string source for conversion to boolean
	 * @return boolean value 
	 */
	public static boolean parseBoolean(final String val) {
		return parseBoolean(val, false);
	}

	/**
	 * Conversion of string to boolean. If some exception occurs, then is returned <code>defValue</code>.
	 * 
	 * @param val string source for conversion to boolean
	 * @param defValue default value
	 * @return boolean value, or <code>defValue</code> if some exception occurs
	 */
	public static boolean parseBoolean(final String val, final boolean defValue) {
		try {
			// Null gives defValue. Any other text is true only for "true" or "1" after trim,
			// ignoring case. "yes" gives false, not defValue.
			String tmp = val.toLowerCase().trim();
			return tmp.equals("true") || tmp.equals("1");
		} catch (Exception e) {
			return defValue;
		}
	}

	public static int parseInt(final String val) {
		return parseInt(val, 0);
	}

	public static int parseInt(final String val, final int defValue) {
		try {
			return Integer.parseInt(val.trim());
		} catch (Exception e) {
			// Falls back to parseDouble, which accepts a comma decimal separator, and rounds.
			// Example: "2,6" gives 3.
			return Math.round((float) parseDouble(val, defValue));
		}
	}
	
	

	public static float parseFloat(final String val) {
		return parseFloat(val, 0f);
	}

	public static float parseFloat(final String val, final float defValue) {
		try {
			// A comma is read as the decimal point, so "1,5" gives 1.5. "1,000.5" becomes
			// "1.000.5", fails and gives defValue.
			return Float.parseFloat(val.trim().replace(",", "."));
		} catch (Exception e) {
			return defValue;
		}
	}

	public static double parseDouble(final String val, final double defValue) {
		try {
			return Double.parseDouble(val.trim().replace(",", "."));
		} catch (Exception e) {
			return defValue;
		}
	}

	public static int[] parseIntArray(List<String> sList) {
		// Entries are hashed with hashOf, not parsed as numbers. Check membership with
		// contains(ar, hashOf(s)).
		int[] ret = new int[sList.size()];
		for (int i = 0, m = sList.size(); i < m; i++) {
			ret[i] = StringParser.hashOf(sList.get(i));
		}
		return ret;
	}
	/***
	 * check int values in array.
	 * @param ar int array
	 * @param val value checked
	 * @return true if found.
	 */
	public static boolean contains(int[] ar, int val){
		// Linear scan. An empty array gives false.
		for(int item:ar){
			if(item==val)return true;
		}
		return false;
	}
}
