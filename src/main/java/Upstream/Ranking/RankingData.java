/*
 * Holds the settings and per-entry results of one ranking run, and parses a ranking file into
 * them. The constructor picks the file extension, text prefix and window title from the technique
 * code. Callers then fill input, output and the flags before a RankingThread uses the object.
 * read() turns each line of the output file into a quality byte in qual_arr, a sort key in res_arr
 * and a display text in txt_arr, all indexed by the line's position. The flags decide which band
 * of key values error, warning and low-quality entries fall into.
 */
package Upstream.Ranking;

import Upstream.Utilities.Convert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.JFrame;

class RankingData {
    static final String GLOB_STR = "Global";
    static final String DEF_STR = "Default";
    static final String DATA_KOW = "Data";
    static final String DATA_IR  = "IRData";

    /**
     * Technique codes; for the NMR cases the value is also handed to the native NMR comparison as
     * its tech argument.
     */
    static final short H_NMR      = 0;
    static final short C_NMR_OFF  = 1;
    static final short C_NMR_APT  = 2;
    static final short C_NMR_BRB  = 3;
    static final short ANY_NMR    = 4;
    static final short LOG_KOW    = 5;
    static final short IR_SPEC    = 6;
    static final short MS_SPEC    = 7;
    
    /**
     * Offsets that move a sort key into a separate band: error levels 3 and above become 1000 or
     * 2000, warnings gain 400 or 800, and low quality loses 200.
     */
    static final float LOW_QUAL = 200.0f;
    static final float WARN_1   = 400.0f;
    static final float WARN_2   = 800.0f;
    static final float ERROR_3  = 1000.0f;
    static final float ERROR_4  = 2000.0f;

    short tech;
    String ext = null;
    JFrame parent_frm = null;
    String input = null;
    String output = null;
    String target = null;
    String model = null;
    String fix_txt = null;
    String title = null;
    short cnmr_tech = 0;

    /**
     * Shift input for the native NMR comparison; shiftArr_length is passed with them as the count.
     */
    short nucArr[] = null;
    short patArr[] = null;
    float shiftArr[] = null;
    float target_val = 0.0f;

    boolean sort_res = true;
    boolean show_prog = true;
    boolean err_in_frt = false;
    boolean low_qual_mix = false;
    boolean warn_at_end = false;
    boolean remove = false;

    /**
     * Parallel arrays with one slot per entry; ind_arr is filled and sorted by RankingThread.
     */
    byte qual_arr[] = null;
    int ind_arr[] = null;
    float res_arr[] = null;
    String txt_arr[] = null;
    short shiftArr_length = 0;

    RankingData(JFrame parent_f, short technic) {
	tech = technic;
	parent_frm = parent_f;

	switch (technic) {
	    case H_NMR:
		ext = ".hrk";
		fix_txt = "mean dev ";
		title = "H1-NMR Ranking";
		break;
	    case C_NMR_OFF:
	    case C_NMR_APT:
	    case C_NMR_BRB:
		ext = ".crk";
		fix_txt = "mean dev ";
		title = "C13-NMR Ranking";
		break;
	    case ANY_NMR:
		ext = "";
		fix_txt = "mean dev ";
		title = "NMR Ranking";
		break;
	    case LOG_KOW:
		ext = ".krk";
		fix_txt = "log Kow ";
		title = "Log Kow Ranking";
		break;
	    case IR_SPEC:
		ext = ".irk";
		fix_txt = "corr coeff ";
		title = "IR Ranking";
		break;
	    case MS_SPEC:
		ext = ".mrk";
		fix_txt = "corr coeff ";
		title = "MS Ranking";
		break;
	    default:
		ext = ".???";
		fix_txt = "? ";
		title = "Unknown Ranking";
	}
    }

    /**
     * Reads up to entries lines from the output file and returns a status text that callers test
     * for the Error prefix. A missing file returns success, with the three arrays freshly
     * allocated and empty. Each line starts with a code whose tens digit is the error level and
     * whose units digit is the quality. For example, 23 gives error 2 and quality 3, and 7 gives
     * error 0 and quality 7.
     */
    public String read(int entries) {
	FileReader f_reader;
	BufferedReader b_reader;
	String line;
	float err_val;
	float warn_val; 
	int i, e = 0;
	String num_str;
	String qual_str;
	int qual, err;
	int code;

	qual_arr = new byte[entries];
	txt_arr = new String[entries];
	res_arr = new float[entries];

	File rank_file = new File(output);
	if(!rank_file.exists()) return "Read complete";

	try {
	    f_reader = new FileReader(output);
	    b_reader = new BufferedReader(f_reader);
	    while((line = b_reader.readLine()) != null) {
		StringTokenizer tokens = new StringTokenizer(line);
		if(tokens.countTokens() < 2) {
		    return "Error: Not enough values in ranking file " + output;
		}
		qual_str = tokens.nextToken();
		if(Convert.str_no_int(qual_str)) {
		    return "Error: Invalid code value in ranking file " + output;
		}
		code = (byte) Convert.str2int(qual_str);
		if(code < 10) {
		    err = 0;
		    qual = code;
		} else {
		    err = code / 10;
		    qual = code % 10;
		}
		qual_arr[e] = (byte) qual;
		// Error levels above 2 carry no usable value, so the key is a fixed band: 1000 for level 3
		// and 2000 for higher levels, negated when errors go in front. Adding e/10000 gives each
		// such entry a distinct key; for example, the sixth line (e = 5) at level 4 gets
		// 2000.0005.
		if(err > 2) {
		    err_val = ERROR_4;
		    if(err == 3) err_val = ERROR_3;
		    if(err_in_frt) err_val = -err_val;
		    res_arr[e] = err_val + e / 10000.0f;  
		    // The text skips the code and its separator, three characters in all.
		    txt_arr[e] = line.substring(3);
		} else {
		    warn_val = 0.0f;
		    // Warnings are pushed into a band only when warn_at_end is set; level 1 adds 400 and
		    // level 2 adds 800.
		    if((err != 0) && warn_at_end) {
			warn_val = WARN_2;
			if(err ==1) warn_val = WARN_1;
		    }
		    num_str = tokens.nextToken();
		    if(Convert.str_no_float(num_str)) {
			return "Error: Invalid result value in ranking file " + output;
		    }
		    res_arr[e] = Convert.str2float(num_str);
		    // Turns the value into a distance where smaller ranks better. For log Kow it is the
		    // absolute gap to target_val, so target 2.0 and value 3.5 give 1.5. For IR it is one
		    // minus the correlation.
		    if(tech == LOG_KOW) {
			res_arr[e] = Math.abs(target_val - res_arr[e]);
		    } else if(tech == IR_SPEC) {
			res_arr[e] = 1.0f - res_arr[e];
		    }
		    res_arr[e] += warn_val;
		    if(err > 0) {
			if( (tech == LOG_KOW) || (tech == IR_SPEC)) {
			    txt_arr[e] = fix_txt + line.substring(3);
			} else {
			    // For NMR warnings the text starts at the first 'I' after position 0; if there is
			    // none, the fixed prefix is put in front instead.
			    i = line.indexOf('I');
			    if(i > 0) {
				txt_arr[e] = line.substring(i);
			    } else {
				txt_arr[e] = fix_txt + line.substring(3);
			    }
			}
		    } else {
			// Error level 0 means a one-digit code, so the text begins after two characters.
			txt_arr[e] = fix_txt + line.substring(2);
		    }
		}
		// Unless low quality is mixed in, a quality above 1 lowers the key by 200; for example,
		// 0.5 becomes -199.5.
		if((qual > 1) && !low_qual_mix) {
		    res_arr[e] -= LOW_QUAL;
		}
		e++;
		// Lines beyond the array size are ignored.
		if(e >= entries) break;
	    }
	    b_reader.close();
	    f_reader.close();
	} catch (Exception exp) {
	    System.out.println(exp);
	}
	// A file that is one entry short still counts as complete.
	if(e < (entries - 1)) {
	    return "Error: Not enough entries in ranking file " + output;
	}
	return "Read complete";
    }
}
