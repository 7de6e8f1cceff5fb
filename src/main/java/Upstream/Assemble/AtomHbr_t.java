package Upstream.Assemble;

import Upstream.Utilities.Convert;

import java.io.Serializable;

/**
 * In every int field, -1 means no constraint; the constructor starts every one at -1 and atm
 * empty.
 */
public class AtomHbr_t
	implements Serializable
	 {
	
	static final long serialVersionUID = 7063787668344992441L;

	public String atm;	/* element symbol */
	public int val;		/* valency or -1 */
	public int hdr;		/* number of hydrogens or -1 */
	public int hbr;		/* 1=sp,2=sp2,3=sp3 or -1 */
	public int min;		/* number of minimal occurrences, -1 if none */
	public int max;		/* number of maximal occurrences, -1 if none */

	public AtomHbr_t() {
		atm = "";
		val = hdr = hbr = min = max = -1;
	}

	public String toStr() {
		String s;

		/* sum */
		s = "  " + atm;
		// The hydrogen count is written only when it is not 1. For atm "C", hdr 1 gives "CH", 2
		// gives "CH2" and 0 gives "CH0", while -1 omits the H entirely.
		if (hdr > -1) {
			s = s + "H";
			if (hdr != 1) {
				s = s + Convert.int2str(hdr);
			}
		}
		String atmStr = Convert.str2fixStrL(s, 7, " ");

		/* hybr */
		s = "";
		if (hbr > -1) {
			// hbr 1 prints "sp" and 3 prints "sp3"; -1 leaves this column blank.
			s = "sp";
			if (hbr != 1) {
				s = s + Convert.int2str(hbr);
			}
		}
		atmStr = atmStr + Convert.str2fixStrL(s, 4, " ") + "   ";

		if (min > -1) {
			atmStr = atmStr + Convert.int2fixStrR(min, 4, " ");
		} else {
			// Four blanks keep the max column aligned when min is absent. An absent max adds
			// nothing at the end.
			atmStr = atmStr + "    ";
		}

		if (max > -1) {
			atmStr = atmStr + Convert.int2fixStrR(max, 4, " ");
		}
		return(atmStr);
	}
}
