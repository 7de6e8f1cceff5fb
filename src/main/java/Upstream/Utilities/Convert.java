package Upstream.Utilities;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class Convert {
	// Methode: Returns true if "str" doesn't represent an Integer number
	public static boolean str_no_int(String str) {
		try {
			Integer.valueOf(str);
		} catch (Exception e) {
			return true;
		}
		return false;
	}

	// Returns true if "str" doesn't represent a Float number
	public static boolean str_no_float(String str) {
		try {
			// Float.valueOf also accepts forms like "NaN", "1e3" or "2f", which all count as
			// floats here.
			Float.valueOf(str);
		} catch (Exception e) {
			return true;
		}
		return false;
	}

	// returns: the integer represented in str
	public static int str2int(String str) throws NumberFormatException {
		Integer intObj;

		intObj = Integer.valueOf(str);
		return intObj.intValue();
	}

	// returns: the float represented in str
	public static float str2float(String str) throws NumberFormatException {
		Float fltObj;

		fltObj = Float.valueOf(str);
		return fltObj.floatValue();
	}

	// Returns:
	// the input string followed by "spc" if necessary, so that it contains
	// at least "length" characters
	public static String str2fixStrL(String str, int length, String spc) {
		if (str.length() >= length)
			return str;
		StringBuffer helpStr = new StringBuffer(str);
		// spc is appended once per missing character, so a longer spc overshoots: ("ab", 4, "xy")
		// gives "abxyxy".
		for (int i = str.length(); i < length; i++)
			helpStr.append(spc);
		return helpStr.toString();
	}

	// Returns:
	// the input string preceding by "spc" if necessary, so that it contains
	// at least "length" characters
	public static String str2fixStrR(String str, int length, String spc) {
		if (str.length() >= length)
			return str;
		StringBuffer helpStr = new StringBuffer("");
		// Same rule as str2fixStrL but the padding goes in front: ("7", 3, "0") gives "007".
		for (int i = str.length(); i < length; i++)
			helpStr.append(spc);
		helpStr.append(str);
		return helpStr.toString();
	}

	// Returns:
	// the input character as a String
	public static String char2str(char c) {
		Character charObj = new Character(c);
		return charObj.toString();
	}

	// Returns:
	// the input number converted from int into String
	public static String int2str(int num) {
		Integer numObj = new Integer(num);
		return numObj.toString();
	}

	// Returns:
	// a String containing "num" preceded by enough times "spc", so that the
	// String has the length "length"
	public static String int2fixStrR(long num, int length, String spc) {
		Long numObj = new Long(num);
		String numStr = numObj.toString();
		if (numStr.length() >= length)
			return numStr;
		// A minus sign counts toward the length and the padding goes before it.
		numStr = str2fixStrR(numStr, length, spc);
		return numStr;
	}

	// Returns:
	// a String containing "num" in the form aaa.dd preceded by enough times " ", so that
	// the String has the length "length"
	public static String float2fixStrR(double num, int length, int decimal) {
		// The default English instance groups thousands ("1,234.5"), and the commas count toward
		// length; by default it shows at most 3 fraction digits.
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		nf.setMinimumFractionDigits(decimal);
		String numStr = nf.format(num);
		int pointAt = numStr.length() - 1; // a whole number shows no point and no decimals
		for (int i = 0; i < numStr.length(); i++) {
			if (numStr.charAt(i) == '.') {
				pointAt = i;
				break;
			}
		}
		int actDeci = numStr.length() - pointAt - 1;
		// Example: num 2.346, decimal 2 formats as "2.346"; adding 0.005 gives "2.351", which is
		// then cut to "2.35".
		if (actDeci > decimal) { // to get the rounding right we put 5 at the next position...
			double power = Math.pow(10, decimal);
			double round = 0.5 / power;
			if (num > 0)
				num = num + round;
			else if (num < 0)
				num = num - round;
			numStr = nf.format(num);
			// rounding may add an integer digit or leave a whole number, so the point is found again
			pointAt = (numStr.indexOf('.') < 0) ? numStr.length() - 1 : numStr.indexOf('.');
			actDeci = numStr.length() - pointAt - 1;
		}
		if (actDeci > decimal) {
			numStr = numStr.substring(0, numStr.length() - actDeci + decimal);
		} else if (actDeci < decimal) {
			numStr = str2fixStrL(numStr, numStr.length() - actDeci + decimal, "0");
		}
		if (numStr.length() >= length)
			return numStr;
		// Right-aligns with spaces to the requested width; longer results are returned unchanged.
		numStr = str2fixStrR(numStr, length, " ");
		return numStr;
	}

	// Returns: true if str is a positive integer
	public static boolean isPosInt(String str) {
		char c;
		int l;

		l = str.length();
		// An empty string gives false; only ASCII digits pass, so "0" and leading zeros pass but
		// any sign fails.
		if (l < 1)
			return false;
		for (int i = 0; i < l; i++) {
			c = str.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	// Returns: the current date as "dd.mm.yyyy"
	public static String sortableDate() {
		Calendar now = Calendar.getInstance();
		String dateStr = int2fixStrR(now.get(Calendar.DAY_OF_MONTH), 2, "0") + ".";
		// Calendar.MONTH is zero-based, hence the +1.
		dateStr = dateStr + int2fixStrR(now.get(Calendar.MONTH) + 1, 2, "0") + ".";
		dateStr = dateStr + int2fixStrR(now.get(Calendar.YEAR), 4, "0");
		return dateStr;
	}

	// Returns: the current date and time as "MMddyyHHmm"
	public static String shortDate() {
		Calendar now = Calendar.getInstance();
		// Years since 1900 reduced below 100 give a two-digit year, e.g. 105 becomes 5, printed as
		// "05".
		int year = now.get(Calendar.YEAR) - 1900;
		while (year >= 100)
			year = year - 100;
		String dateStr = int2fixStrR(now.get(Calendar.MONTH) + 1, 2, "0");
		dateStr = dateStr + int2fixStrR(now.get(Calendar.DAY_OF_MONTH), 2, "0");
		dateStr = dateStr + int2fixStrR(year, 2, "0");
		dateStr = dateStr + int2fixStrR(now.get(Calendar.HOUR_OF_DAY), 2, "0");
		dateStr = dateStr + int2fixStrR(now.get(Calendar.MINUTE), 2, "0");
		return dateStr;
	}

	// SortingUtilities: sorts the first "entries" values ascending,
	// applying the same swaps to the index array
	public static int sortFloatArr(float[] values, int[] index, int entries) {
		// index may be null; only values[0..entries-1] are sorted.
		return sortFloatArr(values, index, 0, entries - 1, true);
	}

	// quicksort of values[from..to], ascending if "up", else descending
	public static int sortFloatArr(float values[], int index[], int from, int to, boolean up) {
		int i = from, j = to; // indices to run
		float center;
		// Returns 1 only for null values, otherwise 0; the results of the recursive calls are not
		// used.
		if (values == null)
			return 1;
		// The pivot is copied by value, so later swaps cannot change it.
		center = values[(from + to) / 2];
		do {
			if (up) {
				// The i < to and j > from bounds keep both scans inside the range even when no
				// element stops them.
				while ((i < to) && (center > values[i]))
					i++;
				while ((j > from) && (center < values[j]))
					j--;
			} else {
				while ((i < to) && (center < values[i]))
					i++;
				while ((j > from) && (center > values[j]))
					j--;
			}
			if (i < j) {
				float temp = values[i];
				values[i] = values[j];
				values[j] = temp;
				if (index != null) {
					int temp_i = index[i];
					index[i] = index[j];
					index[j] = temp_i;
				}
			}
			// Stepping past a swapped or equal pair guarantees the loop ends and the two halves
			// shrink.
			if (i <= j) {
				i++;
				j--;
			}
		} while (i <= j);
		if (from < j)
			sortFloatArr(values, index, from, j, up);
		if (i < to)
			sortFloatArr(values, index, i, to, up);
		return 0;
	}
}
