/*
 * Builds a one-panel window whose Choose buttons fill two text fields with file paths. Its Rank
 * and Show button turns the fields and radio choices into a RankingData and starts a
 * RankingThread. All button events go to this object's actionPerformed, which dispatches on the
 * action command. A structure editor is created hidden when the window opens and is placed to its
 * right. Layout goes through constrain, which builds one GridBagConstraints per component.
 */
package Upstream.Ranking;

import Upstream.JUME.StructureEditor;
import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.FileChooserTools;
import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Standalone window for choosing an SD file and an NMR ranking file and showing the ranking. It
 * runs as ANY_NMR, which has no kernel in callRankTechnic, so the chosen ranking file is read as
 * given.
 */
public class RankingViewerGUI implements ActionListener {
    static final String VERSION_STRING = "RankingViewer 1.0 alpha1";

    // default insets, gap and GridBagConstraint values
    static final int SPC_W = 12; // spacing width
    static final int SPC_H = 8;  // spacing height

    static final int GAP_W = 2; // gap width
    static final int GAP_H = 2; // gap height

    /**
     * Short aliases for the GridBagConstraints fill and anchor values used in constrain calls.
     */
    static final int GBCH = GridBagConstraints.HORIZONTAL;
    static final int GBCC = GridBagConstraints.CENTER;
    static final int GBCE = GridBagConstraints.EAST;
    static final int GBSW = GridBagConstraints.SOUTHWEST;
    static final int GBNE = GridBagConstraints.NORTHEAST;
    static final int GBCW = GridBagConstraints.WEST;

    /**
     * Holds the single instance created by main.
     */
    static RankingViewerGUI r_view;

    StructureEditor se = null;
    FileChooserTools file_chooser = null;
    /**
     * Cleared after the first file dialog returns; both Choose buttons share one FileChooserTools.
     */
    boolean first_chooser_call = true;

    CloseableJFrame frame = null;

    JButton sdf_btn = null;
    JButton rnk_btn = null;

    JRadioButton nmr_np_frt = null;
    JRadioButton nmr_lp_mix = null;

    JTextField sdf_fld = null;
    JTextField rnk_fld = null;
    
    public static void main(String[] args) {
	r_view = new RankingViewerGUI();
	r_view.initGUI();
	System.out.println("RankingViewerGUI.initGUI() called");
    }

    /**
     * Packs the frame before creating the hidden structure editor, so the editor is placed
     * relative to the frame's final size.
     */
    public void initGUI() {
	frame = new CloseableJFrame(VERSION_STRING);
	frame.exitOnClose(true);
	frame.disposeOnClose(true);
	JPanel cmd_pnl = createCmdPnl();

	frame.getContentPane().setLayout(new BorderLayout());
	frame.getContentPane().add(cmd_pnl, "Center");
	frame.pack();
	if(se == null) showJUME(false);
	frame.show();
    }

    /**
     * Labels, fields and radio buttons go in column 0 and the Choose and Rank buttons in column 2,
     * while the fields span three columns. Row 13 sits below row 9, and the empty rows 10 to 12
     * get no height from GridBagLayout.
     */
    private JPanel createCmdPnl() {
	JLabel l2 = GUI.newBldJLabel("SD-File");
	JButton b2 = GUI.newBldJButton("Choose");
	b2.setActionCommand("choose_sdf");
	b2.addActionListener(this);
	sdf_fld = new JTextField();

	JLabel l3 = GUI.newBldJLabel("Ranking File");
	JButton b3 = GUI.newBldJButton("Choose");
	b3.setActionCommand("choose_rnk");
	b3.addActionListener(this);
	rnk_fld = new JTextField();

	JLabel l4 = GUI.newPlnJLabel("Structures without predicted shifts");
	l4.setForeground(Color.black);
	nmr_np_frt = GUI.newPlnJRadioButton("in front of ranking result");
	JRadioButton r4 = GUI.newPlnJRadioButton("at the end of ranking result");
	ButtonGroup bg4 = new ButtonGroup();
	bg4.add(nmr_np_frt);
	bg4.add(r4);
	// Each ButtonGroup keeps exactly one button of its pair selected, so checkEntries only needs
	// to test the button kept in a field.
	nmr_np_frt.setSelected(true);

	JLabel l5 = GUI.newPlnJLabel("Structures with low prediction quality");
	l5.setForeground(Color.black);
	JRadioButton r5 = GUI.newPlnJRadioButton("in front of ranking result");
	nmr_lp_mix = GUI.newPlnJRadioButton("within ranking result");
	ButtonGroup bg5 = new ButtonGroup();
	bg5.add(nmr_lp_mix);
	bg5.add(r5);
	nmr_lp_mix.setSelected(true);

	JButton b7 = GUI.newBldJButton("Rank and Show", true);
	b7.setActionCommand("rank");
	b7.addActionListener(this);

	JPanel panel = new JPanel(new GridBagLayout());
	// 0
	constrain(panel, l2, 0, 0, 1, 1, GBCH, GBSW, 0.0, 0.0, SPC_W, 16, GAP_W, GAP_H);
	constrain(panel, b2, 2, 0, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W, SPC_H, SPC_W, GAP_H);
	// 1
	constrain(panel, sdf_fld, 0, 1, 3, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, GAP_W, SPC_W, GAP_H);
	// 2
	constrain(panel, l3, 0, 2, 1, 1, GBCH, GBSW, 0.0, 0.0, SPC_W, 16, GAP_W, GAP_H);
	constrain(panel, b3, 2, 2, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, SPC_H, SPC_W, GAP_H);
	// 3
	constrain(panel, rnk_fld, 0, 3, 3, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, GAP_W, SPC_W, GAP_H);
	// 4
	constrain(panel, l4, 0, 4, 2, 1, GBCH, GBNE, 0.0, 0.0, SPC_W, GAP_W, SPC_W, GAP_H);
        // 5
	constrain(panel, nmr_np_frt, 0, 5, 2, 1, GBCH, GBNE, 0.0, 0.0, SPC_W, GAP_H, GAP_W, GAP_H);
        // 6
	constrain(panel, r4, 0, 6, 2, 1, GBCH, GBNE, 0.0, 0.0, SPC_W, 0, GAP_W, GAP_H);
        // 7
	constrain(panel, l5, 0, 7, 2, 1, GBCH, GBNE, 0.0, 0.0, SPC_W, SPC_H, SPC_W, GAP_H);
        // 8
	constrain(panel, nmr_lp_mix, 0, 8, 2, 1, GBCH, GBNE, 0.0, 0.0, SPC_W, 0, GAP_W, GAP_H);
        // 9
	constrain(panel, r5, 0, 9, 2, 1, GBCH, GBNE, 0.0, 0.0, SPC_W, GAP_H, GAP_W, GAP_H);
        // 13
	constrain(panel, b7, 2, 13, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W, SPC_H, SPC_W, SPC_H);
	return panel;
    }
    
    /**
     * Insets arrive as left, top, right, bottom and are reordered for Insets(top, left, bottom,
     * right). For example, SPC_W, 16, GAP_W, GAP_H gives 16 on top, 12 left, 2 bottom and 2 right.
     * The container's layout must be a GridBagLayout, or the cast fails.
     */
    void constrain(Container container, Component component, 
                   int grid_x, int grid_y, int grid_width, int grid_height, int fill,
                   int anchor, double weight_x, double weight_y, int left, int top, int right, int bottom) {
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = grid_x;
	gbc.gridy = grid_y;
	gbc.gridwidth = grid_width;
	gbc.gridheight = grid_height;
	gbc.fill = fill;
	gbc.anchor = anchor;
	gbc.weightx = weight_x;
	gbc.weighty = weight_y;
	// When all four insets are 0, the default zero insets are kept.
	if( (top + bottom + left + right) > 0) {
	    gbc.insets = new Insets(top, left, bottom, right);
	}
	GridBagLayout gbl = (GridBagLayout) container.getLayout();
        gbl.setConstraints(component, gbc);
	container.add(component);
    }

    public void actionPerformed(ActionEvent e) {
	String command = e.getActionCommand();

	// A cancelled chooser returns null and leaves the field unchanged.
	if(command.equals("choose_sdf")) {
	    String fullname = chooseMolFile("Structure File", "Choose");
	    if(fullname == null) return;
	    sdf_fld.setText(fullname);
	} else if (command.equals("choose_rnk")) {
	    String fullname = chooseRankFile("Ranking File", "Choose");
	    if(fullname == null) return;
	    rnk_fld.setText(fullname);
	} else if (command.equals("rank")) {
	    // checkEntries returns null after showing its own message, so nothing starts.
	    RankingData r_data = checkEntries();
	    if(r_data == null) return;
	    // Each click starts a new thread with its own RankingData.
	    RankingThread nmr_thread = new RankingThread(r_data);
	    nmr_thread.start();
	}
    }

    /**
     * Maps the radio buttons onto the read flags. 'In front' for structures without predicted
     * shifts sets err_in_frt, so error-level entries get negative keys. 'Within' for low quality
     * sets low_qual_mix, so no 200 is subtracted. warn_at_end is always set, so warning entries
     * move up by 400 or 800. Empty paths are rejected with a message box.
     */
    private RankingData checkEntries() {
	RankingData r_data = new RankingData(frame, RankingData.ANY_NMR);
	if(nmr_np_frt.isSelected()) {
	    r_data.err_in_frt = true;
	}
	if(nmr_lp_mix.isSelected()) {
	    r_data.low_qual_mix = true;
	}
	r_data.warn_at_end = true;
	r_data.input = sdf_fld.getText();
	if((r_data.input == null) || r_data.input.equals("")) {
	    JOptionPane.showMessageDialog(frame, "SD-File must be given!", 
					  "Input Error", JOptionPane.ERROR_MESSAGE);
	    return null;
	}
	r_data.output = rnk_fld.getText();
	if((r_data.output == null) || r_data.output.equals("")) {
	    JOptionPane.showMessageDialog(frame, "Ranking File must be given!", 
					  "Input Error", JOptionPane.ERROR_MESSAGE);
	    return null;
	}
	// With remove false, the chosen ranking file is kept after the run.
	r_data.remove = false;
	return r_data;
    }
    
    /**
     * Creates the structure editor once, with two extra label and command pairs, and places its
     * frame to the right of the main window; each call then sets its visibility.
     */
    private void showJUME(boolean show) {
	if(se == null) { 
 	    se = new StructureEditor();
	    se.initPreferences(null);
	    
	    String lbls[] = {"Show/Hide Atom Tags", "Show Atom Tag Dialog"};
	    String cmds[] = {"labels", "atc_dialog"};  
	    
	    StructureEditor.mainExtern(se, this, cmds, lbls, true, show);
	    GUI.locate(frame, StructureEditor.jume_frame, GUI.RIGHT);
	}
	StructureEditor.jume_frame.setVisible(show);
    }
    
    /**
     * Filters on the mol, sdf and sd extensions. The chooser is created on the first call. On
     * later calls it is reused, unless first_chooser_call is still set, in which case null is
     * returned without showing it.
     */
    private String chooseMolFile(String title, String button) {
	String sdf_prompt ="MDL Mol- or Structure-Files";
	String sdf_filter[] = {"mol", "sdf", "sd"};
	if(file_chooser == null) {
	    file_chooser = new FileChooserTools(frame);
	} else if(first_chooser_call) {
	    return null;
	}
	String filename = file_chooser.show(title, button, null, sdf_filter, sdf_prompt);
	first_chooser_call = false;
	return filename;
    }

    private String chooseRankFile(String title, String button) {
	String rnk_prompt ="NMR Ranking Files";
	// Offers the crk and hrk extensions, which RankingData assigns to C13 and H1 NMR rankings.
	String rnk_filter[] = {"crk", "hrk"};
	if(file_chooser == null) {
	    file_chooser = new FileChooserTools(frame);
	} else if(first_chooser_call) {
	    return null;
	}
	String filename = file_chooser.show(title, button, null, rnk_filter, rnk_prompt);
	first_chooser_call = false;
	return filename;
    }
}
