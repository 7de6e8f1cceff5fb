package Upstream.Assemble;

import Upstream.Utilities.Convert;

import java.io.Serializable;

public class CycleSize_t
	implements Serializable
	 {
	
	static final long serialVersionUID = -3561982473727077998L;

	public int minCsz; 		/* minimal cycle size */
	public int maxCsz; 		/* maximal cycle size */
	public int min; 		/* number of minimal occurrences of nodes of this Csz, -1 if none */
	public int max; 		/* number of maximal occurrences of nodes of this Csz, -1 if none */

	/**
	 * -1 in any field means unset, and a new instance starts with every field unset.
	 */
	public CycleSize_t() {
		minCsz = maxCsz = min = max = -1;
	}

	public String toStr() {
		String cycStr;
		// An absent minCsz, maxCsz or min is replaced by blanks of the same width (4, 4 and 10) so
		// later columns stay aligned.
		if (minCsz > -1) {
			cycStr = Convert.int2fixStrR(minCsz, 4, " ");
		} else {
			cycStr = "    ";
		}
		if (maxCsz > -1) {
			cycStr = cycStr + Convert.int2fixStrR(maxCsz, 4, " ");
		} else {
			cycStr = cycStr + "    ";
		}
		if (min > -1) {
			cycStr = cycStr + Convert.int2fixStrR(min, 10, " ");
		} else {
			cycStr = cycStr + "          ";
		}

		// An absent max adds nothing, so the string simply ends after the min column.
		if (max > -1) {
			cycStr = cycStr + Convert.int2fixStrR(max, 4, " ");
		}

		return(cycStr);
	}
}
