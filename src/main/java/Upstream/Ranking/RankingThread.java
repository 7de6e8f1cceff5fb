/*
 * Runs one ranking on its own thread. It makes sure the structure file has an index, and it
 * computes a ranking file with a native kernel when none is at least as new as the input. It then
 * reads the file through RankingData, optionally sorts it and opens a result frame. Failures and
 * the normal end both go through cleanup, which reports the status, may delete the output file and
 * closes the progress dialog. The stopped flag is set by the dialog's Abort button on the event
 * thread and is checked between the steps of run.
 */
package Upstream.Ranking;

import Upstream.JUME.IndexThread;
import Upstream.JUME.StructureDisplay;
import Upstream.Utilities.Convert;
import Upstream.Utilities.GUI;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

class RankingThread extends Thread {

    /**
     * Non-modal progress window. Abort stops the native kernel if one is running, and the worker
     * then ends through cleanup with the kernel's answer; else it ends the run through cleanup here
     * and the worker stops at its next step.
     */
    static class ProgrDialog extends JDialog implements ActionListener {
	private RankingThread owner;
	JLabel info_label;
	
	ProgrDialog(RankingThread owner, JFrame parent, String title) {
	    // The dialog is non-modal and owned by a fresh Frame rather than by the parent window.
	    super(new Frame(), title, false);
	    
	    this.owner = owner;
	    // pack() sizes the dialog to this 30-character placeholder, which setInfo later replaces.
	    info_label = GUI.newPlnJLabel("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
	    JButton abort_button = GUI.newBldJButton("Abort");
	    abort_button.setActionCommand("abort");
	    abort_button.addActionListener(this);

	    info_label.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	    getContentPane().add(info_label, "Center");
	    getContentPane().add(abort_button, "South");
	    pack();
	}

	public void setInfo(String info) {
	    info_label.setText(info);
	}

	public void actionPerformed(ActionEvent e) {
	    String command = e.getActionCommand();
	    
	    if(command.equals("abort")) {
		owner.stopped = true;
		if(owner.kernel_running) owner.JNIAbortKernel();
		else owner.cleanup("Calculation stopped by user!");
	    }
	}
    }

    /**
     * Fixed structure and spectrum correlation parameters passed to the IR kernel.
     */
    static final float STRU_CORR = 0.90f;
    static final float SPEC_CORR = 0.40f;
    
    RankingData data = null;
    ProgrDialog prog_dlg = null;
    /**
     * True only while a native call in callRankTechnic is in progress; the Abort handler reads it
     * to choose between aborting the kernel and ending the run itself.
     */
    private boolean kernel_running = false;
    /**
     * Volatile because the event thread writes it and the worker reads it.
     */
    private volatile boolean stopped = false;
    
    public native String JNIUseModel(String model, String input, String output, 
                                     String format, char opt1, char opt2);
    public native String JNIUseIRModel(String model, float strucCorr, float specCorr, 
				       String input, String output, String target, 
                                       char opt1, char opt2);
    public native String JNICompareNMR(String input, String output, short tech,
				       short shift_count, float[] shifts, 
                                       short[] nuc_arr, short[] pat_arr);
    public native void JNIAbortKernel();

    RankingThread(RankingData ranking_data) {
	data = ranking_data;
    }

    /**
     * Each status string is tested by prefix; 'Error' and 'Calculation stopped' end the run
     * through cleanup.
     */
    public void run() {
	String res = "No calculations done!";
	int i, i_entries;
	long t1;
	int err;

	if(data.show_prog) {
	    prog_dlg = new ProgrDialog(this, data.parent_frm, "Ranking running...");
	    GUI.locate(data.parent_frm, prog_dlg,GUI.CENTER);
	    prog_dlg.setInfo("Calculation started");
	    prog_dlg.show();
	}
	StructureDisplay stru_disp = new StructureDisplay(data.input, 0);

	// A count of 0 means there is no usable index, so one is built from the input; a result below
	// 1 ends the run.
	long entries = stru_disp.countValidIndex();
	if(entries == 0) {
	    if(data.show_prog) prog_dlg.setInfo("Creating index file");
	    entries = IndexThread.JNICreateIndex(data.input);
	    if(entries < 1) {
		cleanup("Error: Can't create index file");
		return;
	    }
	}
	// An abort outside the kernel has already run cleanup, so the worker just returns.
	if(stopped) return;
	// Skips the kernel when the ranking file is at least as new as the input, so a repeated run on
	// the same data reads the stored result.
	if(!validRankExists()) {
	    if(data.show_prog) prog_dlg.setInfo("Creating rank information");
	    t1 = System.currentTimeMillis();
	    res = callRankTechnic();
	    System.out.println("RankingCompareTime: " +
			       (System.currentTimeMillis() - t1) / 1000.0 + " sec");
	    if(res.startsWith("Error") || res.startsWith("Calculation stopped")) {
		cleanup(res);
		return;
	    }
	}
	if(stopped) return;
	if(data.show_prog) prog_dlg.setInfo("Reading rank information");
	// entries is narrowed to int to size the arrays that read() fills.
	i_entries = (int) entries;
	res = data.read(i_entries);
	if(res.startsWith("Error")) {
	    cleanup(res);
	    return;
	}
	if(stopped) return;
	if(data.sort_res) {
	    if(data.show_prog) prog_dlg.setInfo("Sorting rank information");
	    // Indices are 1-based, so three entries give 1, 2, 3. They are sorted together with
	    // res_arr, so the result frame gets the entries in key order.
	    data.ind_arr = new int[i_entries];
	    for(i =0; i < entries; i++) {
		data.ind_arr[i] = i + 1;
	    }
	    err = Convert.sortFloatArr(data.res_arr, data.ind_arr, i_entries);
	    if(err != 0) {
		cleanup("Can't sort results!");
		return;
	    }
	    stru_disp.newFrame(data.parent_frm, 
			       data.title + " Result", 
			       2, 
			       data.txt_arr, data.qual_arr, data.ind_arr);
	} else {
	    // Without sorting, no index array is passed and the entries keep their file order.
	    stru_disp.newFrame(data.parent_frm, 
			       data.title + " Result", 
			       2,
			       data.txt_arr, data.qual_arr, null);
	}
	cleanup(res);
    }
    
    /**
     * Shows an error or warning box according to the prefix of res; other texts, including 'Read
     * complete', show nothing.
     */
    private void cleanup(String res) {
	if(res.startsWith("Error")) {
	    JOptionPane.showMessageDialog(data.parent_frm, res, "Ranking Error", 
					  JOptionPane.ERROR_MESSAGE);
	} else if(res.startsWith("Calculation stopped")) {
	    JOptionPane.showMessageDialog(data.parent_frm, res, "Ranking", 
					  JOptionPane.WARNING_MESSAGE);
	}
	// The output file is deleted only when remove is set.
	if(data.remove) {
	    File out_file = new File(data.output);
	    if(out_file.exists()) {
		out_file.delete();
	    }
	}
	// disposing the dialog's hidden owner frame disposes the dialog with it
	if(data.show_prog) prog_dlg.getOwner().dispose();
    }

    private boolean rankExists() {
	File rnk_file = new File(data.output);
	if(rnk_file.exists()) return true;
	return false;
    }

    /**
     * A ranking is valid when the output file exists and its modification time is not older than
     * the input's.
     */
    private boolean validRankExists() {
	File inp_file = new File(data.input);
	File rnk_file = new File(data.output);
	if(rnk_file.exists() && (rnk_file.lastModified() >= inp_file.lastModified())) return true;
	return false;
    }

    /**
     * Dispatches on data.tech to the matching native kernel and returns its status text; an
     * exception is printed and leaves the default error text. ANY_NMR and MS_SPEC fall to the
     * default, whose Warning text lets run go on to read whatever ranking file exists.
     */
    private String callRankTechnic() {
	String res = "Error: No rank results returned!";

        switch(data.tech) {
	    case RankingData.H_NMR:
	    case RankingData.C_NMR_OFF:
	    case RankingData.C_NMR_APT:
	    case RankingData.C_NMR_BRB:
		try {
		    kernel_running = true;
		    res = JNICompareNMR(data.input, data.output, data.tech, data.shiftArr_length, data.shiftArr, data.nucArr, data.patArr);
		    kernel_running = false;
		} catch (Exception exc) {
		    System.out.println(exc);
		}
		break;
	    case RankingData.LOG_KOW:
		try {
		    kernel_running = true;
		    res = JNIUseModel(data.model, data.input, data.output, "Tab", '2', 'l');
		    kernel_running = false;
		} catch (Exception exc) {
		    System.out.println(exc);
		}
		break;
	    case RankingData.IR_SPEC:
		try {
		    kernel_running = true;
		    res = JNIUseIRModel(data.model, STRU_CORR, SPEC_CORR,
					data.input, data.output, data.target, 
					'2', 'L');
		    kernel_running = false;
		} catch (Exception exc) {
		    System.out.println(exc);
		}
		break;
	    default:
	        res = "Warning: Ranking technic not implemented yet!";
	}
	return res;
    }

    private void CallbackSpin(String msg) {
    }
    
    /**
     * Shows the message in the dialog when progress is being shown.
     */
    private void CallbackShow(String msg) {
	if(data.show_prog) prog_dlg.setInfo(msg);
    }
}
