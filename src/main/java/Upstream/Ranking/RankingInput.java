/*
 * Builds a five-tab Swing window that gathers the inputs for ranking the structures of an SD file
 * against a target: H NMR, C NMR, log Kow, IR and MS. Every button and the C NMR combo box report
 * to actionPerformed, which dispatches on the action command strings assigned while the tabs are
 * built. A Calculate click validates the tab's fields into a new RankingData and starts a
 * RankingThread with it. The NMR tabs can also run a native spectrum analysis that writes a result
 * file; that file is read back, sorted and shown in the editable peak list. The C NMR technique
 * chosen in the combo box is kept in cnmr_tech and changes how that tab's list is analysed, parsed
 * and filled with an example.
 */
package Upstream.Ranking;

import Upstream.IRCheck.IRCheckFiles;
import Upstream.JUSP.SpectraViewer;
import Upstream.TLogP.TlogpFiles;
import Upstream.Utilities.Convert;
import Upstream.Utilities.FileChooserTools;
import Upstream.Utilities.GUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** Class to read input data for different types of RANKING references.
 *  <p>
 *  Used for paramater input for servant calculation thread.<br>
 *  <p>
 */

public class RankingInput extends JFrame implements ActionListener {

  /**
   * Tab width for the peak list areas, so the tab-separated columns written by the examples and by
   * the analysis line up under their header labels.
   */
  static final int TAB = 6;
  /**
   * GAP_* are small pixel insets and SPC_* larger ones; they are passed to constrain as the left,
   * top, right and bottom insets of each component.
   */
  static final int GAP_W = 2;
  static final int GAP_H = 2;
  static final int SPC_W = 12;
  static final int SPC_H = 10;
  /**
   * Preferred size of each peak list scroll pane, which pack() uses when it sizes the frame.
   */
  static final int AREA_H = 100;
  static final int AREA_W = 140;
  /**
   * Short aliases for GridBagConstraints fill and anchor values, used as the fill and anchor
   * arguments of constrain.
   */
  static final int GBCN = GridBagConstraints.NONE;
  static final int GBCH = GridBagConstraints.HORIZONTAL;
  static final int GBCB = GridBagConstraints.BOTH;
  static final int GBCE = GridBagConstraints.EAST;
  static final int GBCW = GridBagConstraints.WEST;
  static final int GBSE = GridBagConstraints.SOUTHEAST;
  static final int GBNE = GridBagConstraints.NORTHEAST;
  static final int GBSW = GridBagConstraints.SOUTHWEST;

  /**
   * Last RankingData built by a Calculate click on each tab; each click replaces it, and it stays
   * null until a submission passes validation.
   */
  RankingData h_data = null;
  RankingData c_data = null;
  RankingData k_data = null;
  RankingData i_data = null;
  RankingData m_data = null;
  /**
   * Last thread started for each tab; a new Calculate click starts another thread without waiting
   * for the one already running.
   */
  RankingThread hnmr_thread = null;
  RankingThread cnmr_thread = null;
  RankingThread kow_thread = null;
  RankingThread ir_thread = null;
  RankingThread ms_thread = null;

  /**
   * Created by the first file dialog and then shared by chooseSDFile and chooseDXFile.
   */
  FileChooserTools file_chooser = null;

  /**
   * C NMR technique currently chosen; it starts as C_NMR_OFF to match the first combo entry and is
   * read by the anlyse_cnmr, exp_cnmr and checkCNMREntries paths.
   */
  short cnmr_tech = RankingData.C_NMR_OFF;
  /**
   * Kept as fields because the combo handler rewrites their text whenever the technique changes.
   */
  JLabel cnmr_tgt_lbl;
  JButton cnmr_anal_btn;
  /**
   * The combo handler compares the selection with index 1 and index 2 only, so any other entry
   * maps to C_NMR_OFF; reordering this array changes that mapping.
   */
  String[] cnmr_names = {"Shifts & Multiplicities", "Broadband", "APT"};

  /**
   * The "in front" radio of each tab; its partner is a local variable in the pane builder, so this
   * button being unselected means "at the end" was chosen.
   */
  JRadioButton hnmr_np_frt;
  JRadioButton cnmr_np_frt;
  JRadioButton kow_np_frt;
  JRadioButton ir_np_frt;
  JRadioButton ms_np_frt;

  /**
   * The "within" radio of each tab; when it is unselected, the local "in front" partner in the
   * same group is the selected one.
   */
  JRadioButton hnmr_lp_mix;
  JRadioButton cnmr_lp_mix;
  JRadioButton kow_lp_mix;
  JRadioButton ir_lp_mix;
  JRadioButton ms_lp_mix;

  /**
   * SD file paths, filled by the Choose buttons or by setInput and read by the check methods.
   */
  JTextField hnmr_inp_fld;
  JTextField cnmr_inp_fld;
  JTextField kow_inp_fld;
  JTextField ir_inp_fld;
  JTextField ms_inp_fld;

  /**
   * Hold a JCAMP path or an example description for H NMR, C NMR and IR; for log Kow the field
   * holds the numeric target value instead.
   */
  JTextField hnmr_tgt_fld;
  JTextField cnmr_tgt_fld;
  JTextField kow_tgt_fld;
  JTextField ir_tgt_fld;
  JTextField ms_tgt_fld;

  /**
   * Editable peak lists; the H and C lists are parsed by readTargetArea when Calculate is pressed.
   */
  JTextArea hnmr_tgt_area;
  JTextArea cnmr_tgt_area;
  JTextArea ir_tgt_area;
  JTextArea ms_tgt_area;

  /**
   * Model lists for the log Kow and IR tabs and the technique selector of the C NMR tab.
   */
  JComboBox model_combo_kow;
  JComboBox model_combo_ir;
  JComboBox cnmr_combo;

  /**
   * One viewer is created on the first Show click and reused for every later spectrum.
   */
  SpectraViewer sv = null;

  // native methods
  public native String JNIAnalyzeNMR(String sd_file, String dx_file, String res_path, short tech);

  /**
   * Builds all five panes and adds them even when a tab will be disabled. Tab indices 0 to 4
   * follow the order of the add calls, so moving an add call also requires changing the
   * setEnabledAt indices below.
   */
  public RankingInput(RankingInitializer rank_init) {

    super("Output Ranking");
    JTabbedPane tabbed_pane = GUI.newBldJTabbedPane();

    tabbed_pane.add(createHNMRPane(rank_init), " H NMR  ");
    tabbed_pane.add(createCNMRPane(rank_init), " C NMR  ");
    tabbed_pane.add(createKowPane(), " log Kow");
    tabbed_pane.add(createIRPane(), "   IR   ");
    tabbed_pane.add(createMSPane(), "   MS   ");

    // Both NMR tabs depend on the single calcNMR_loaded flag.
    if (!rank_init.calcNMR_loaded) {
      tabbed_pane.setEnabledAt(0, false);
      tabbed_pane.setEnabledAt(1, false);
    }
    if (!rank_init.calcKow_loaded) tabbed_pane.setEnabledAt(2, false);
    if (!rank_init.calcIR_loaded) tabbed_pane.setEnabledAt(3, false);
    if (!rank_init.calcMS_loaded) tabbed_pane.setEnabledAt(4, false);

    getContentPane().add(tabbed_pane);
    // Sizes the frame from the components' preferred sizes, including the AREA_W by AREA_H peak
    // list panes.
    this.pack();
  }

  /**
   * Writes the same path into the input field of every tab, overwriting whatever the user entered
   * there.
   */
  public void setInput(String input) {
    hnmr_inp_fld.setText(input);
    cnmr_inp_fld.setText(input);
    kow_inp_fld.setText(input);
    ir_inp_fld.setText(input);
    ms_inp_fld.setText(input);
  }

  /**
   * Lays out the H NMR tab: the SD file, a target spectrum that can be analysed or shown, a
   * three-column peak list, two option groups and the Example, Default and Calculate buttons.
   */
  private JPanel createHNMRPane(RankingInitializer rank_init) {

    JPanel panel = new JPanel(new GridBagLayout());

    JLabel l1 = GUI.newBldJLabel("SD-File to Rank");
    JButton b1 = GUI.newBldJButton("Choose");
    b1.setActionCommand("choose_hnmr_inp");
    b1.addActionListener(this);
    hnmr_inp_fld = new JTextField();

    JLabel l2 = GUI.newBldJLabel("Target Spectrum");
    // The Analyse button is always created and wired, but it is added to the panel only when
    // analNMR_loaded is set; its command keeps the spelling "anlyse_hnmr", which actionPerformed
    // must match.
    JButton b2 = GUI.newBldJButton("Analyse");
    b2.setActionCommand("anlyse_hnmr");
    b2.addActionListener(this);
    hnmr_tgt_fld = new JTextField();
    JButton b3 = GUI.newBldJButton("Show");
    b3.setActionCommand("show_spec_h");
    b3.addActionListener(this);

    JLabel l3 = GUI.newBldJLabel("H1-Shift    Integral    Mult.        ");
    // Users type peaks here as shift, integral and multiplicity per row, the format that
    // readTargetArea parses.
    hnmr_tgt_area = new JTextArea();
    hnmr_tgt_area.setFont(GUI.PROP_FONT);
    hnmr_tgt_area.setEditable(true);
    hnmr_tgt_area.setTabSize(TAB);
    JScrollPane hnmr_scr_pane = new JScrollPane(hnmr_tgt_area);
    hnmr_scr_pane.setPreferredSize(new Dimension(AREA_W, AREA_H));

    JLabel l4 = GUI.newPlnJLabel("Structures without predicted shifts");
    l4.setForeground(Color.black);
    hnmr_np_frt = GUI.newPlnJRadioButton("in front of ranking result");
    JRadioButton r4 = GUI.newPlnJRadioButton("at the end of ranking result");
    ButtonGroup bg4 = new ButtonGroup();
    bg4.add(hnmr_np_frt);
    bg4.add(r4);
    // These default selections are the same ones that the def_hnmr command restores.
    hnmr_np_frt.setSelected(true);

    JLabel l5 = GUI.newPlnJLabel("Structures with low prediction quality");
    l5.setForeground(Color.black);
    JRadioButton r5 = GUI.newPlnJRadioButton("in front of ranking result");
    hnmr_lp_mix = GUI.newPlnJRadioButton("within ranking result");
    ButtonGroup bg5 = new ButtonGroup();
    bg5.add(hnmr_lp_mix);
    bg5.add(r5);
    hnmr_lp_mix.setSelected(true);

    JButton b5 = GUI.newBldJButton("Set Example");
    b5.setActionCommand("exp_hnmr");
    b5.addActionListener(this);
    JButton b6 = GUI.newBldJButton("Default");
    b6.setActionCommand("def_hnmr");
    b6.addActionListener(this);
    JButton b7 = GUI.newBldJButton("Calculate");
    b7.setActionCommand("calc_hnmr");
    b7.addActionListener(this);

    // Three-column grid in which field rows span all columns; the peak list spans rows 6 to 14 of
    // column 0 with weights 1 and 1, so it takes all extra space, the options sit in columns 1 and
    // 2, and the buttons sit in row 16.
    constrain(panel, l1, 0, 0, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H, GAP_W, GAP_H);
    constrain(panel, b1, 2, 0, 1, 1, GBCH, GBCE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, hnmr_inp_fld, 0, 1, 3, 1, GBCH, GBCW, 0., 0.,
	      SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, l2, 0, 2, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H, GAP_W, GAP_H);
    // Without the analysis library, cell 2,2 stays empty and the target spectrum can only be typed
    // in.
    if (rank_init.analNMR_loaded)
      constrain(panel, b2, 2, 2, 1, 1, GBCH, GBCE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, hnmr_tgt_fld, 0, 3, 3, 1, GBCH, GBCW, 0., 0.,
	      SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, b3, 2, 4, 1, 1, GBCH, GBCE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, l3, 0, 5, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H*2, GAP_W, GAP_H);
    constrain(panel, hnmr_scr_pane, 0, 6, 1, 9, GBCB, GBCW, 1., 1.,
	      SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, l4, 1, 7, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, hnmr_np_frt, 1, 8, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, r4, 1, 9, 2, 1, GBCH, GBNE, 0., 0., SPC_W, 0, GAP_W, GAP_H);
    constrain(panel, l5, 1, 10, 2, 1, GBCH, GBNE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, hnmr_lp_mix, 1, 11, 2, 1, GBCH, GBNE, 0., 0., SPC_W, 0, GAP_W, GAP_H);
    constrain(panel, r5, 1, 12, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, b5, 0, 16, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H, GAP_W, SPC_H);
    constrain(panel, b6, 1, 16, 1, 1, GBCH, GBSE, 0., 0., SPC_W, SPC_H, GAP_W, SPC_H);
    constrain(panel, b7, 2, 16, 1, 1, GBCH, GBSE, 0., 0., SPC_W, SPC_H, SPC_W, SPC_H);
    return panel;
  }

  /**
   * Builds a tab like the H NMR one, plus a technique combo box. The target button starts as
   * "Choose" because cnmr_tech starts as C_NMR_OFF.
   */
  private JPanel createCNMRPane(RankingInitializer rank_init) {

    JPanel panel = new JPanel(new GridBagLayout());

    JLabel l1 = GUI.newBldJLabel("SD-File to Rank");
    JButton b1 = GUI.newBldJButton("Choose");
    b1.setActionCommand("choose_cnmr_inp");
    b1.addActionListener(this);
    cnmr_inp_fld = new JTextField();

    JLabel l2 = GUI.newBldJLabel("Target Spectrum");
    cnmr_anal_btn = GUI.newBldJButton("Choose");
    cnmr_anal_btn.setActionCommand("anlyse_cnmr");
    cnmr_anal_btn.addActionListener(this);
    cnmr_tgt_fld = new JTextField();
    // Selecting an entry fires the "cnmr_combo" command, which sets cnmr_tech and relabels the
    // button and the column header.
    cnmr_combo = GUI.newBldJComboBox(cnmr_names);
    cnmr_combo.setActionCommand("cnmr_combo");
    cnmr_combo.addActionListener(this);
    JButton b3 = GUI.newBldJButton("Show");
    b3.setActionCommand("show_spec_c");
    b3.addActionListener(this);

    cnmr_tgt_lbl = GUI.newBldJLabel("C13-Shift         Int.        Mult.              ");
    cnmr_tgt_area = new JTextArea();
    cnmr_tgt_area.setFont(GUI.PROP_FONT);
    cnmr_tgt_area.setEditable(true);
    cnmr_tgt_area.setTabSize(TAB);
    JScrollPane cnmr_scr_pane = new JScrollPane(cnmr_tgt_area);
    cnmr_scr_pane.setPreferredSize(new Dimension(AREA_W, AREA_H));

    JLabel l4 = GUI.newPlnJLabel("Structures without predicted shifts");
    l4.setForeground(Color.black);
    cnmr_np_frt = GUI.newPlnJRadioButton("in front of ranking result");
    JRadioButton r4 = GUI.newPlnJRadioButton("at the end of ranking result");
    ButtonGroup bg4 = new ButtonGroup();
    bg4.add(cnmr_np_frt);
    bg4.add(r4);
    cnmr_np_frt.setSelected(true);

    JLabel l5 = GUI.newPlnJLabel("Structures with low prediction quality");
    l5.setForeground(Color.black);
    JRadioButton r5 = GUI.newPlnJRadioButton("in front of ranking result");
    cnmr_lp_mix = GUI.newPlnJRadioButton("within ranking result");
    ButtonGroup bg5 = new ButtonGroup();
    bg5.add(cnmr_lp_mix);
    bg5.add(r5);
    cnmr_lp_mix.setSelected(true);

    JButton b5 = GUI.newBldJButton("Set Example");
    b5.setActionCommand("exp_cnmr");
    b5.addActionListener(this);
    JButton b6 = GUI.newBldJButton("Default");
    b6.setActionCommand("def_cnmr");
    b6.addActionListener(this);
    JButton b7 = GUI.newBldJButton("Calculate");
    b7.setActionCommand("calc_cnmr");
    b7.addActionListener(this);

    constrain(panel, l1, 0, 0, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H, GAP_W, GAP_H);
    constrain(panel, b1, 2, 0, 1, 1, GBCH, GBCE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, cnmr_inp_fld, 0, 1, 3, 1, GBCH, GBCW, 0., 0.,
	      SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, l2, 0, 2, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H, GAP_W, GAP_H);
    constrain(panel, cnmr_combo, 1, 2, 1, 1, GBCH, GBCE, 0., 0., SPC_W, SPC_H, GAP_W, GAP_H);
    if (rank_init.analNMR_loaded)
      constrain(panel, cnmr_anal_btn, 2, 2, 1, 1, GBCH, GBCE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, cnmr_tgt_fld, 0, 3, 3, 1, GBCH, GBCW, 0., 0.,
	      SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, b3, 2, 4, 1, 1, GBCH, GBCE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, cnmr_tgt_lbl, 0, 5, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H*2, GAP_W, GAP_H);
    constrain(panel, cnmr_scr_pane, 0, 6, 1, 9, GBCB, GBCW, 1., 1.,
	      SPC_W, GAP_H, GAP_W, GAP_H);
    // The option rows here start at row 6 instead of row 7 as in the H NMR tab, so the buttons end
    // up in row 15.
    constrain(panel, l4, 1, 6, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, cnmr_np_frt, 1, 7, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, r4, 1, 8, 2, 1, GBCH, GBNE, 0., 0., SPC_W, 0, GAP_W, GAP_H);
    constrain(panel, l5, 1, 9, 2, 1, GBCH, GBNE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, cnmr_lp_mix, 1, 10, 2, 1, GBCH, GBNE, 0., 0., SPC_W, 0, GAP_W, GAP_H);
    constrain(panel, r5, 1, 11, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, b5, 0, 15, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H, GAP_W, SPC_H);
    constrain(panel, b6, 1, 15, 1, 1, GBCH, GBSE, 0., 0., SPC_W, SPC_H, GAP_W, SPC_H);
    constrain(panel, b7, 2, 15, 1, 1, GBCH, GBSE, 0., 0., SPC_W, SPC_H, SPC_W, SPC_H);
    return panel;
  }

  /**
   * Builds the log Kow tab, which takes a single numeric target and a model choice instead of a
   * spectrum.
   */
  private JPanel createKowPane() {

    String[] model_names = {"None"};

    JPanel panel = new JPanel(new GridBagLayout());

    JLabel l1 = GUI.newBldJLabel("SD-File to Rank");
    JButton b1 = GUI.newBldJButton("Choose");
    b1.setActionCommand("choose_kow_inp");
    b1.addActionListener(this);
    kow_inp_fld = new JTextField();

    JLabel l2 = GUI.newBldJLabel("Target Value");
    kow_tgt_fld = new JTextField();

    JLabel l3 = GUI.newBldJLabel("Use Model");
    // The list falls back to the single entry "None" when checkModels returns false; the selected
    // string is later copied into RankingData.model as it is.
    if (TlogpFiles.checkModels(RankingData.DATA_KOW, RankingData.GLOB_STR, RankingData.DEF_STR)) model_names = TlogpFiles.getModels(RankingData.DATA_KOW, RankingData.GLOB_STR, RankingData.DEF_STR);
    model_combo_kow = GUI.newBldJComboBox(model_names);

    JLabel l4 = GUI.newPlnJLabel("Structures without predicted values");
    l4.setForeground(Color.black);
    kow_np_frt = GUI.newPlnJRadioButton("in front of ranking result");
    JRadioButton r4 = GUI.newPlnJRadioButton("at the end of ranking result");
    ButtonGroup bg4 = new ButtonGroup();
    bg4.add(kow_np_frt);
    bg4.add(r4);
    kow_np_frt.setSelected(true);

    JLabel l5 = GUI.newPlnJLabel("Structures with low prediction quality");
    l5.setForeground(Color.black);
    JRadioButton r5 = GUI.newPlnJRadioButton("in front of ranking result");
    kow_lp_mix = GUI.newPlnJRadioButton("within ranking result");
    ButtonGroup bg5 = new ButtonGroup();
    bg5.add(kow_lp_mix);
    bg5.add(r5);
    kow_lp_mix.setSelected(true);

    JButton b6 = GUI.newBldJButton("Default");
    b6.setActionCommand("def_kow");
    b6.addActionListener(this);
    JButton b7 = GUI.newBldJButton("Calculate");
    b7.setActionCommand("calc_kow");
    b7.addActionListener(this);

    // Weight_y 0.3 on the top row and 0.7 on the button row splits the extra height between them,
    // and the Default button's weight_x of 1 takes the extra width, which pushes both buttons to
    // the right.
    constrain(panel, l1, 0, 0, 1, 1, GBCN, GBSW, 0., 0.3, SPC_W, SPC_H, GAP_W, GAP_H);
    constrain(panel, b1, 3, 0, 1, 1, GBCN, GBSE, 0., 0.3, SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, kow_inp_fld, 0, 1, 4, 1, GBCH, GBCW, 0., 0.,
	      SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, l2, 0, 2, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H*2, GAP_W, GAP_H);
    constrain(panel, kow_tgt_fld, 0, 3, 1, 1, GBCH, GBCW, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, l3, 1, 2, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H*2, GAP_W, GAP_H);
    constrain(panel, model_combo_kow, 1, 3, 1, 1, GBCH, GBCW, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, l4, 2, 3, 2, 1, GBCH, GBNE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, kow_np_frt, 2, 4, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, r4, 2, 5, 2, 1, GBCH, GBNE, 0., 0., SPC_W, 0, GAP_W, GAP_H);
    constrain(panel, l5, 2, 6, 2, 1, GBCH, GBNE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, kow_lp_mix, 2, 7, 2, 1, GBCH, GBNE, 0., 0., SPC_W, 0, GAP_W, GAP_H);
    constrain(panel, r5, 2, 8, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, b6, 2, 9, 1, 1, GBCH, GBSE, 1., 0.7, SPC_W, SPC_H, GAP_W, SPC_H);
    constrain(panel, b7, 3, 9, 1, 1, GBCH, GBSE, 0., 0.7, SPC_W, SPC_H, SPC_W, SPC_H);
    return panel;
  }

  /**
   * Builds the IR tab, whose target is a JCAMP file chosen from disk; it has a model choice and
   * only the "without predicted spectrum" option group.
   */
  private JPanel createIRPane() {

    String[] model_names = {"None"};

    JPanel panel = new JPanel(new GridBagLayout());

    JLabel l1 = GUI.newBldJLabel("SD-File to Rank");
    JButton b1 = GUI.newBldJButton("Choose");
    b1.setActionCommand("choose_ir_inp");
    b1.addActionListener(this);
    ir_inp_fld = new JTextField();

    JLabel l2 = GUI.newBldJLabel("Target Spectrum");
    JButton b2 = GUI.newBldJButton("Choose");
    b2.setActionCommand("choose_ir_jcamp");
    b2.addActionListener(this);
    ir_tgt_fld = new JTextField();
    JButton b3 = GUI.newBldJButton("Show");
    b3.setActionCommand("show_spec_i");
    b3.addActionListener(this);

    JLabel l3 = GUI.newBldJLabel("Use Model");
    // Uses the same fallback to "None" as the log Kow tab, but with the IR model files.
    if (IRCheckFiles.checkModels(RankingData.DATA_IR, RankingData.GLOB_STR, RankingData.DEF_STR)) model_names = IRCheckFiles.getModels(RankingData.DATA_IR, RankingData.GLOB_STR, RankingData.DEF_STR);
    model_combo_ir = GUI.newBldJComboBox(model_names);

    JLabel l4 = GUI.newPlnJLabel("Structures without predicted spectrum");
    l4.setForeground(Color.black);
    ir_np_frt = GUI.newPlnJRadioButton("in front of ranking result");
    JRadioButton r4 = GUI.newPlnJRadioButton("at the end of ranking result");
    ButtonGroup bg4 = new ButtonGroup();
    bg4.add(ir_np_frt);
    bg4.add(r4);
    ir_np_frt.setSelected(true);

    JButton b6 = GUI.newBldJButton("Default");
    b6.setActionCommand("def_ir");
    b6.addActionListener(this);
    JButton b7 = GUI.newBldJButton("Calculate");
    b7.setActionCommand("calc_ir");
    b7.addActionListener(this);

    constrain(panel, l1, 0, 0, 1, 1, GBCH, GBSW, 0., 0.3, SPC_W, SPC_H, GAP_W, GAP_H);
    constrain(panel, b1, 2, 0, 1, 1, GBCH, GBSE, 0., 0.3, SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, ir_inp_fld, 0, 1, 3, 1, GBCH, GBCW, 0., 0.,
	      SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, l2, 0, 2, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H, GAP_W, GAP_H);
    constrain(panel, b2, 2, 2, 1, 1, GBCH, GBCE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, ir_tgt_fld, 0, 3, 3, 1, GBCH, GBCW, 0., 0.,
	      SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, b3, 2, 4, 1, 1, GBCH, GBCE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, l3, 0, 5, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H*2, GAP_W, GAP_H);
    constrain(panel, model_combo_ir, 0, 6, 1, 1, GBCH, GBCW, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, l4, 1, 6, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, ir_np_frt, 1, 7, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, r4, 1, 8, 2, 1, GBCH, GBNE, 0., 0., SPC_W, 0, GAP_W, GAP_H);
    constrain(panel, b6, 1, 12, 1, 1, GBCH, GBSE, 1., 0.7, SPC_W, SPC_H, GAP_W, SPC_H);
    constrain(panel, b7, 2, 12, 1, 1, GBCH, GBSE, 0., 0.7, SPC_W, SPC_H, SPC_W, SPC_H);
    return panel;
  }

  /**
   * Builds the MS tab, which has no target file field and no Show button; the target is typed in
   * as mass and intensity rows.
   */
  private JPanel createMSPane() {

    JPanel panel = new JPanel(new GridBagLayout());

    JLabel l1 = GUI.newBldJLabel("SD-File to Rank");
    JButton b1 = GUI.newBldJButton("Choose");
    b1.setActionCommand("choose_ms_inp");
    b1.addActionListener(this);
    ms_inp_fld = new JTextField();

    JLabel l3 = GUI.newBldJLabel("Mass    Intensity");
    ms_tgt_area = new JTextArea();
    ms_tgt_area.setFont(GUI.PROP_FONT);
    ms_tgt_area.setEditable(true);
    ms_tgt_area.setTabSize(TAB);
    JScrollPane ms_scr_pane = new JScrollPane(ms_tgt_area);
    ms_scr_pane.setPreferredSize(new Dimension(AREA_W, AREA_H));

    JLabel l4 = GUI.newPlnJLabel("Structures without predicted spectrum");
    l4.setForeground(Color.black);
    ms_np_frt = GUI.newPlnJRadioButton("in front of ranking result");
    JRadioButton r4 = GUI.newPlnJRadioButton("at the end of ranking result");
    ButtonGroup bg4 = new ButtonGroup();
    bg4.add(ms_np_frt);
    bg4.add(r4);
    ms_np_frt.setSelected(true);

    JLabel l5 = GUI.newPlnJLabel("Structures with low prediction quality");
    l5.setForeground(Color.black);
    JRadioButton r5 = GUI.newPlnJRadioButton("in front of ranking result");
    ms_lp_mix = GUI.newPlnJRadioButton("within ranking result");
    ButtonGroup bg5 = new ButtonGroup();
    bg5.add(ms_lp_mix);
    bg5.add(r5);
    ms_lp_mix.setSelected(true);

    JButton b5 = GUI.newBldJButton("Set Example", false);
    b5.setActionCommand("exp_ms");
    b5.addActionListener(this);
    JButton b6 = GUI.newBldJButton("Default");
    b6.setActionCommand("def_ms");
    b6.addActionListener(this);
    JButton b7 = GUI.newBldJButton("Calculate", false);
    b7.setActionCommand("calc_ms");
    b7.addActionListener(this);

    constrain(panel, l1, 0, 0, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H, GAP_W, GAP_H);
    constrain(panel, b1, 2, 0, 1, 1, GBCH, GBCE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, ms_inp_fld, 0, 1, 3, 1, GBCH, GBCW, 0., 0.,
	      SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, l3, 0, 4, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H*2, GAP_W, GAP_H);
    constrain(panel, ms_scr_pane, 0, 5, 1, 6, GBCB, GBCW, 1., 1.,
	      SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, l4, 1, 5, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, SPC_W, GAP_H);
    constrain(panel, ms_np_frt, 1, 6, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, r4, 1, 7, 2, 1, GBCH, GBNE, 0., 0., SPC_W, 0, GAP_W, GAP_H);
    constrain(panel, l5, 1, 8, 2, 1, GBCH, GBNE, 0., 0., SPC_W, SPC_H, SPC_W, GAP_H);
    constrain(panel, ms_lp_mix, 1, 9, 2, 1, GBCH, GBNE, 0., 0., SPC_W, 0, GAP_W, GAP_H);
    constrain(panel, r5, 1, 10, 2, 1, GBCH, GBNE, 0., 0., SPC_W, GAP_H, GAP_W, GAP_H);
    constrain(panel, b5, 0, 11, 1, 1, GBCH, GBSW, 0., 0., SPC_W, SPC_H, GAP_W, SPC_H);
    constrain(panel, b6, 1, 11, 1, 1, GBCH, GBSE, 0., 0., SPC_W, SPC_H, GAP_W, SPC_H);
    constrain(panel, b7, 2, 11, 1, 1, GBCH, GBSE, 0., 0., SPC_W, SPC_H, SPC_W, SPC_H);
    return panel;
  }

  /**
   * Adds a component with GridBagConstraints built from the arguments. The insets arrive as left,
   * top, right, bottom, but Insets takes top, left, bottom, right, so they are reordered: SPC_W,
   * SPC_H, GAP_W, GAP_H gives Insets(10, 12, 2, 2). The container must use a GridBagLayout,
   * otherwise the cast throws ClassCastException.
   */
  void constrain(Container container, Component component,
		   int grid_x, int grid_y, int grid_width, int grid_height,
		   int fill, int anchor, double weight_x, double weight_y,
		   int left, int top, int right, int bottom) {

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = grid_x;
    gbc.gridy = grid_y;
    gbc.gridwidth = grid_width;
    gbc.gridheight = grid_height;
    gbc.fill = fill;
    gbc.anchor = anchor;
    gbc.weightx = weight_x;
    gbc.weighty = weight_y;
    gbc.insets = new Insets(top, left, bottom, right);
    GridBagLayout gbl = (GridBagLayout)container.getLayout();
    gbl.setConstraints(component, gbc);
    container.add(component);
  }

  /**
   * Dispatches on the action command strings set in the pane builders, comparing them in the order
   * of this if-else chain.
   */
  public void actionPerformed(ActionEvent e) {

    String command = e.getActionCommand();

    // A null result means the check method has already shown an error dialog. Only the NMR
    // requests get remove set to true before the thread starts.
    if (command.equals("calc_hnmr")) {
      h_data = checkHNMREntries();
      if (h_data == null) return;
      h_data.remove = true;
      hnmr_thread = new RankingThread(h_data);
      hnmr_thread.start();
    }
    else if (command.equals("calc_cnmr")) {
      c_data = checkCNMREntries();
      if (c_data == null) return;
      c_data.remove = true;
      cnmr_thread = new RankingThread(c_data);
      cnmr_thread.start();
    }
    else if (command.equals("calc_kow")) {
      k_data = checkKowEntries();
      if (k_data == null) return;
      kow_thread = new RankingThread(k_data);
      kow_thread.start();
    }
    else if (command.equals("calc_ir")) {
      i_data = checkIREntries();
      if (i_data == null) return;
      ir_thread = new RankingThread(i_data);
      ir_thread.start();
    }
    else if (command.startsWith("show_spec_")) showSpectrum(command);
    else if (command.equals("choose_hnmr_inp")) {
      String filename = chooseSDFile("Choose Input File", "Choose");
      if (filename != null) hnmr_inp_fld.setText(filename);
    }
    else if (command.equals("anlyse_hnmr")) {
      // Runs the native analysis on the chosen JCAMP file together with the SD file from the input
      // field, reads its result file, sorts the peaks and shows them in the list.
      String filename = chooseDXFile("Analyse H NMR Spectrum", "Analyse");
      String sdf_file = hnmr_inp_fld.getText();
      // Only null is excluded, so an empty SD path from the text field is still passed to the
      // native call.
      if ((filename != null) && (sdf_file != null)) {
	// This relative path resolves against the working directory; the native call writes the file
	// there and it is deleted afterwards.
	String res_path = "anal_h_res";
	String res = JNIAnalyzeNMR(sdf_file, filename, res_path, RankingData.H_NMR);
	// Errors are signalled by strings that start with "Error", both from the native call and from
	// readAnalyzeNMR, so the file is read only when the analysis did not report one.
	if (!res.startsWith("Error")) res = readAnalyzeNMR(res_path, RankingData.H_NMR);
	if (res.startsWith("Error")) JOptionPane.showMessageDialog(this, res, "Analysing Error",
			    JOptionPane.ERROR_MESSAGE);
	else {
	  // Orders the parsed peaks by shift, as described at sortAnalyzeNMR, before they replace the
	  // list contents.
	  String sorted_res = sortAnalyzeNMR(res, RankingData.H_NMR);
	  if (sorted_res.startsWith("Error")) JOptionPane.showMessageDialog(this, res, "Analysing Error",
						      JOptionPane.ERROR_MESSAGE);
	  hnmr_tgt_fld.setText(filename);
	  hnmr_tgt_area.setText(sorted_res);
	}
	// The result file is removed whether the analysis succeeded or failed, once both names were
	// non-null.
	File res_file = new File(res_path);
	if (res_file.exists()) res_file.delete();
      }
    }
    else if (command.equals("exp_hnmr")) {
      // Phenol peaks in the same tab-separated shift, integral and multiplicity format that
      // readTargetArea parses. The target field then holds a description rather than a path, so
      // Show will report that the spectrum file cannot be found.
      String example_str = "   6.70\t2\td\n   7.06\t2\tt\n"+
                           "   6.85\t1\tt\n  11.53\t1\ts\n";
      hnmr_tgt_fld.setText("Phenol H1 NMR Signals");
      hnmr_tgt_area.setText(example_str);
    }
    else if (command.equals("choose_cnmr_inp")) {
      String filename = chooseSDFile("Choose Input File", "Choose");
      if (filename != null) cnmr_inp_fld.setText(filename);
    }
    else if (command.equals("anlyse_cnmr")) {
      String filename;
      // With C_NMR_OFF there is no analysis; the button only picks a spectrum file, resets the
      // header to three columns, clears the list and returns.
      if (cnmr_tech == RankingData.C_NMR_OFF) {
	filename = chooseDXFile("Choose C NMR Spectrum", "Choose");
	if (filename != null) {
	  cnmr_tgt_fld.setText(filename);
	  cnmr_tgt_lbl.setText("C13-Shift         Int.        Mult.              ");
	  cnmr_tgt_area.setText("");
	}
	return;
      }

      // For broadband and APT this follows the H NMR analysis path, but it passes cnmr_tech to the
      // native call and to the result parser.
      filename = chooseDXFile("Analyse C NMR Spectrum", "Analyse");
      String sdf_file = cnmr_inp_fld.getText();
      if ((filename != null) && (sdf_file != null)) {
	String res_path = "anal_c_res";
	String res = JNIAnalyzeNMR(sdf_file, filename, res_path, cnmr_tech);
	if (!res.startsWith("Error")) res = readAnalyzeNMR(res_path, cnmr_tech);
	if (res.startsWith("Error")) JOptionPane.showMessageDialog(this, res, "Analysing Error",
			    JOptionPane.ERROR_MESSAGE);
	else {
	  String sorted_res = sortAnalyzeNMR(res, cnmr_tech);
	  if (sorted_res.startsWith("Error")) JOptionPane.showMessageDialog(this, res, "Analysing Error",
						      JOptionPane.ERROR_MESSAGE);
	  cnmr_tgt_fld.setText(filename);
	  cnmr_tgt_area.setText(sorted_res);
	}
	File res_file = new File(res_path);
	if (res_file.exists()) res_file.delete();
      }
    }
    else if (command.equals("exp_cnmr")) {
      String comment_str;
      String example_str;
      // Each technique gets an example in the column layout that readTargetArea expects for it;
      // broadband rows have no multiplicity column.
      if (cnmr_tech == RankingData.C_NMR_BRB) {
	comment_str = "Phenol C13 Broadband Signals";
	example_str = "  157.6\t1\n  115.4\t2\n  129.6\t2\n"+
                             "  121.4\t1\n";
      }
      else if (cnmr_tech == RankingData.C_NMR_APT) {
	comment_str = "Phenol C13 APT Signals";
	example_str = "  157.6\t1\tC/CH2\n  115.4\t2\tCH/CH3\n"+
                             "  129.6\t2\tCH/CH3\n  121.4\t1\tCH/CH3\n";
      }
      else {
	comment_str = "Phenol C13 Shifts & Multiplicities";
	example_str = "  157.6\t1\tC\n  115.4\t2\tCH\n"+
                             "  129.6\t2\tCH\n  121.4\t1\tCH\n";
      }
      cnmr_tgt_fld.setText(comment_str);
      cnmr_tgt_area.setText(example_str);
    }
    else if (command.equals("cnmr_combo")) {
      // Maps the selected name to a technique; only broadband drops the "Mult." column from the
      // header, and only C_NMR_OFF turns the target button back into "Choose".
      String c_tech = (String)cnmr_combo.getSelectedItem();
      if (c_tech.equals(cnmr_names[1])) {
        cnmr_tech = RankingData.C_NMR_BRB;
	cnmr_anal_btn.setText("Analyse");
        cnmr_tgt_lbl.setText("C13-Shift         Int.                           ");
      }
      else if (c_tech.equals(cnmr_names[2])) {
        cnmr_tech = RankingData.C_NMR_APT;
	cnmr_anal_btn.setText("Analyse");
        cnmr_tgt_lbl.setText("C13-Shift         Int.        Mult.              ");
      }
      else {
        cnmr_tech = RankingData.C_NMR_OFF;
	cnmr_anal_btn.setText("Choose");
        cnmr_tgt_lbl.setText("C13-Shift         Int.        Mult.              ");
      }
    }
    else if (command.equals("choose_kow_inp")) {
      String filename = chooseSDFile("Choose Input File", "Choose");
      if (filename != null) kow_inp_fld.setText(filename);
    }
    else if (command.equals("choose_ir_inp")) {
      String filename = chooseSDFile("Choose Input File", "Choose");
      // Choosing a new SD file removes any existing file named after it with ".irk" appended.
      if (filename != null) {
	ir_inp_fld.setText(filename);
	File rnk_file = new File(filename+".irk");
	if (rnk_file.exists()) rnk_file.delete();
      }
    }
    else if (command.equals("choose_ir_jcamp")) {
      String filename = chooseDXFile("Choose Input File", "Choose");
      // Choosing a new target spectrum removes the ".irk" file that belongs to the SD path
      // currently in the input field.
      if (filename != null) {
	ir_tgt_fld.setText(filename);
	String inputname = ir_inp_fld.getText();
	if (inputname != null) {
	  File rnk_file = new File(inputname+".irk");
	  if (rnk_file.exists()) rnk_file.delete();
	}
      }
    }
    else if (command.equals("choose_ms_inp")) {
      String filename = chooseSDFile("Choose Input File", "Choose");
      if (filename != null) ms_inp_fld.setText(filename);
    }
    else if (command.equals("def_hnmr")) {
      // The Default buttons reselect the choices made when the panes were built.
      hnmr_np_frt.setSelected(true);
      hnmr_lp_mix.setSelected(true);
    }
    else if (command.equals("def_cnmr")) {
      cnmr_np_frt.setSelected(true);
      cnmr_lp_mix.setSelected(true);
    }
    else if (command.equals("def_kow")) {
      kow_np_frt.setSelected(true);
      kow_lp_mix.setSelected(true);
    }
    else if (command.equals("def_ir")) {
      // The IR tab has only the "without predicted spectrum" group to reset.
      ir_np_frt.setSelected(true);
    }
    else if (command.equals("def_ms")) {
      ms_np_frt.setSelected(true);
      ms_lp_mix.setSelected(true);
    }

  }

  /**
   * Parses the peak list first, then the options, then the SD path, so a bad list is reported
   * before a missing SD file. Returns null after showing an error dialog; otherwise the output
   * path is the input path with the RankingData's ext appended.
   */
  private RankingData checkHNMREntries() {

    RankingData h_data = new RankingData(this, RankingData.H_NMR);

    String error = readTargetArea(hnmr_tgt_area, h_data);
    if (error.startsWith("Error")) {
      JOptionPane.showMessageDialog(this, error, "Input Error", JOptionPane.ERROR_MESSAGE);
      return null;
    }

    // The flags are only set to true here; when the partner radio is chosen, the fields keep the
    // value the new RankingData gave them.
    if (hnmr_np_frt.isSelected()) h_data.err_in_frt = true;
    if (hnmr_lp_mix.isSelected()) h_data.low_qual_mix = true;
    h_data.warn_at_end = true;

    h_data.input = hnmr_inp_fld.getText();
    if ((h_data.input == null) || (h_data.input.equals(""))) {
      JOptionPane.showMessageDialog(this, "SD-File must be given!", "Input Error",
		    JOptionPane.ERROR_MESSAGE);
      return null;
    }
    h_data.output = h_data.input+h_data.ext;

    return h_data;
  }

  private RankingData checkCNMREntries() {

    // Built with cnmr_tech, but readTargetArea may change data.tech to C_NMR_BRB while it parses
    // an incomplete multiplicity list.
    RankingData c_data = new RankingData(this, cnmr_tech);

    String error = readTargetArea(cnmr_tgt_area, c_data);
    if (error.startsWith("Error")) {
      JOptionPane.showMessageDialog(this, error, "Input Error", JOptionPane.ERROR_MESSAGE);
      return null;
    }

    if (cnmr_np_frt.isSelected()) c_data.err_in_frt = true;
    if (cnmr_lp_mix.isSelected()) c_data.low_qual_mix = true;
    c_data.warn_at_end = true;

    c_data.input = cnmr_inp_fld.getText();
    if ((c_data.input == null) || (c_data.input.equals(""))) {
      JOptionPane.showMessageDialog(this, "SD-File must be given!", "Input Error",
		    JOptionPane.ERROR_MESSAGE);
      return null;
    }
    c_data.output = c_data.input+c_data.ext;

    return c_data;
  }

  /**
   * Builds a log Kow request from the options, the model name, the SD path and the numeric target,
   * in that order of checks.
   */
  private RankingData checkKowEntries() {

    RankingData k_data = new RankingData(this, RankingData.LOG_KOW);

    if (kow_np_frt.isSelected()) k_data.err_in_frt = true;
    if (kow_lp_mix.isSelected()) k_data.low_qual_mix = true;
    k_data.model = (String)model_combo_kow.getSelectedItem();

    k_data.input = kow_inp_fld.getText();
    if ((k_data.input == null) || (k_data.input.equals(""))) {
      JOptionPane.showMessageDialog(this, "SD-File must be given!", "Input Error",
		    JOptionPane.ERROR_MESSAGE);
      return null;
    }
    k_data.output = k_data.input+k_data.ext;

    String num_str = kow_tgt_fld.getText();
    // An empty field and any text that str_no_float reports as not a float are rejected with the
    // same message.
    if (Convert.str_no_float(num_str)) {
      JOptionPane.showMessageDialog(this, "Target value must be given!", "Input Error",
		    JOptionPane.ERROR_MESSAGE);
      return null;
    }
    k_data.target_val = Convert.str2float(num_str);

    return k_data;
  }

  /**
   * Requires both an SD path and a target spectrum path; neither one is checked for existence
   * here.
   */
  private RankingData checkIREntries() {

    RankingData i_data = new RankingData(this, RankingData.IR_SPEC);

    if (ir_np_frt.isSelected()) i_data.err_in_frt = true;
    i_data.model = (String)model_combo_ir.getSelectedItem();

    i_data.input = ir_inp_fld.getText();
    if ((i_data.input == null) || (i_data.input.equals(""))) {
      JOptionPane.showMessageDialog(this, "SD-File must be given!", "Input Error",
		    JOptionPane.ERROR_MESSAGE);
      return null;
    }
    i_data.output = i_data.input+i_data.ext;

    i_data.target = ir_tgt_fld.getText();
    if ((i_data.target == null) || (i_data.target.equals(""))) {
      JOptionPane.showMessageDialog(this, "Jcamp-File must be given!", "Input Error",
		    JOptionPane.ERROR_MESSAGE);
      return null;
    }

    return i_data;
  }

  /**
   * Reads the analysis result file. The first line is skipped as a header, and each following line
   * needs at least three whitespace-separated tokens: a float shift, an integer integral and an
   * integer pattern code, with any extra tokens ignored. For example, "7.06 2 3" with H_NMR
   * becomes "  7.06\t2\tt\n".
   */
  private String readAnalyzeNMR(String res_path, short tech) {

    boolean first = true;
    String result = "";

    File anal_file = new File(res_path);
    // Reported with the "Error" prefix that the callers test for.
    if (!anal_file.exists()) return "Error: Can't open analysis file!";

    try {
      FileReader f_reader = new FileReader(anal_file);
      BufferedReader b_reader = new BufferedReader(f_reader);
      String line;
      while ((line = b_reader.readLine()) != null) {
	if (first) {
	  first = false;
	  continue;
	}

	StringTokenizer tokens = new StringTokenizer(line);
	// Any malformed line returns an error string, and the rows collected so far are dropped.
	if (tokens.countTokens() < 3)
	return "Error: Incomplete analysis information!";

	String shift_str = tokens.nextToken();
	if (Convert.str_no_float(shift_str))
	return "Error: Invalid shift value in analysis file";

	String int_str = tokens.nextToken();
	if (Convert.str_no_int(int_str))
	return "Error: Invalid integral value in analysis file";

      	String pat_str = tokens.nextToken();
      	if (Convert.str_no_int(pat_str))
	return "Error: Invalid pattern value in analysis file";

      	// For broadband getPatSym returns an empty string, so the row ends in "\t\n"; the
      	// tokenizer in sortAnalyzeNMR skips that empty column, which matches its two tokens per
      	// row.
      	String pat_sym = getPatSym(pat_str, tech);

	result += "  "+shift_str+"\t"+int_str+"\t"+pat_sym+"\n";
      }
      b_reader.close();
      f_reader.close();
    }
    catch (Exception exp) {System.out.println(exp);}

    return result;
  }

  /**
   * Re-tokenizes the analysed rows and rebuilds them in shift order. Each row is 3 tokens, or 2
   * for broadband, and any tokens left after the last whole row are ignored. The output reads
   * ind_arr from last to first; if sortFloatArr leaves 115.4, 157.6, 129.6 as indices [0, 2, 1],
   * the rows come out as 157.6, 129.6, 115.4.
   */
  private String sortAnalyzeNMR(String res, short tech) {

    String sorted = "";

    StringTokenizer tokens = new StringTokenizer(res);
    int tokens_per_line = 3;
    if (tech == RankingData.C_NMR_BRB) tokens_per_line = 2;
    int entries = tokens.countTokens()/tokens_per_line;

    // The index array starts as 0..entries-1 and is reordered by sortFloatArr according to the
    // shifts in f_arr.
    int[] ind_arr = new int[entries];
    float[] f_arr = new float[entries];
    String[] s_arr = new String[entries];

    for (int i=0; i<entries; i++) {
      ind_arr[i] = i;
      s_arr[i] = "  "+tokens.nextToken();
      f_arr[i] = Convert.str2float(s_arr[i]);
      s_arr[i] += "\t"+tokens.nextToken();
      if (tech != RankingData.C_NMR_BRB) s_arr[i] += "\t"+tokens.nextToken();
      s_arr[i] += "\n";
    }

    // an analysis without peaks leaves nothing to sort
    int err = (entries == 0) ? 0 : Convert.sortFloatArr(f_arr, ind_arr, entries);
    if (err != 0) return "Error: Can't sort results!";

    for (int i=0; i<entries; i++) sorted += s_arr[ind_arr[entries-1-i]];

    return sorted;
  }

  /**
   * Turns an integer pattern code into the symbol used in the peak list, the reverse of the codes
   * that readTargetArea assigns. Unknown H codes become "m", APT code "0" becomes "C/CH2" and any
   * other code "CH/CH3"; broadband and other techniques give an empty string.
   */
  private String getPatSym(String pat_str, short tech) {

    String pat_sym = "";
    if (tech == RankingData.H_NMR) {
      if (pat_str.equals("1")) pat_sym = "s";
      else if (pat_str.equals("2")) pat_sym = "d";
      else if (pat_str.equals("3")) pat_sym = "t";
      else if (pat_str.equals("4")) pat_sym = "q";
      else if (pat_str.equals("5")) pat_sym = "dxd";
      else pat_sym = "m";
    }
    else if (tech == RankingData.C_NMR_APT) {
      if (pat_str.equals("0")) pat_sym = "C/CH2";
      else pat_sym = "CH/CH3";
    }
    else if (tech == RankingData.C_NMR_OFF) {
      if (pat_str.equals("0")) pat_sym = "C";
      else if (pat_str.equals("1")) pat_sym = "CH";
      else if (pat_str.equals("2")) pat_sym = "CH2";
      else pat_sym = "CH3";
    }

    return pat_sym;
  }

  /**
   * Parses the peak list text into data's shift, integral and pattern arrays and returns "OK" or
   * an "Error" message. Rows are not split by line: tokens are consumed in sequence, and the
   * multiplicity column is optional per entry.
   */
  private String readTargetArea(JTextArea tgt_area, RankingData data) {

    String pat_str;

    String tgt_str = tgt_area.getText();
    StringTokenizer tokens = new StringTokenizer(tgt_str);

    int n_tok = tokens.countTokens();
    // An empty or whitespace-only list is rejected before any arrays are allocated.
    if (n_tok < 1) return "Error: No shifts and integrals entered!";

    // the last entry may consist of a single token
    int n = (n_tok+1)/2;
    // Each entry uses at least two tokens, so (n_tok+1)/2 slots always suffice; with three-token
    // rows some slots stay unused, and shiftArr_length records how many are filled.
    data.shiftArr = new float[n];
    data.nucArr = new short[n];
    data.patArr = new short[n];

    // i is the index of the current entry and n is the 1-based position of the token held in
    // shift_str; each pass consumes one entry.
    short i = -1;
    n = 1;
    String shift_str = tokens.nextToken();
    while (n <= n_tok) {
      i++;
      if (Convert.str_no_float(shift_str))
	return "Error: Shift value '"+shift_str+"' is not valid!";
      data.shiftArr[i] = Convert.str2float(shift_str);
      // A shift that is the last token has no integral after it.
      if (n >= n_tok) return "Error: Integral value is missing!";
      String nuc_str = tokens.nextToken(); n++;
      if (Convert.str_no_int(nuc_str))
	return "Error: Integral value '"+nuc_str+"' is not valid!";
      data.nucArr[i] = (short) Convert.str2int(nuc_str);

      // When the integral is the last token, "0" stands in for the pattern; the digit test below
      // then turns it into an empty multiplicity and ends the loop.
      if (n >= n_tok) pat_str = "0";
      else pat_str = tokens.nextToken();
      n++;
      // A token that starts below 'A', such as a digit, '.' or '-', is taken as the next shift, so
      // this entry has no multiplicity. For "157.6 1 115.4 2", 115.4 becomes the second shift and
      // the trailing "0" becomes a last, unused shift_str.
      if (pat_str.charAt(0) < 'A') {
	shift_str = pat_str;
	pat_str = "";
      }
      else {
	if (n < n_tok) shift_str = tokens.nextToken();
	n++;
      }

      // In H NMR an empty multiplicity and "m" both map to code 100.
      if (data.tech == RankingData.H_NMR) {
	if (pat_str.length() == 0) data.patArr[i] = 100;
	else if (pat_str.equals("s")) data.patArr[i] = 1;
	else if (pat_str.equals("d")) data.patArr[i] = 2;
	else if (pat_str.equals("t")) data.patArr[i] = 3;
	else if (pat_str.equals("q")) data.patArr[i] = 4;
	else if (pat_str.equals("dxd")) data.patArr[i] = 5;
	else if (pat_str.equals("m")) data.patArr[i] = 100;
	else return "Error: Multiplicity '"+pat_str+"' is not valid!";
      }
      else if (data.tech == RankingData.C_NMR_BRB) data.patArr[i] = 100;
      else if (data.tech == RankingData.C_NMR_APT) {
	// APT requires a multiplicity on every entry; an empty one returns an error.
	if (pat_str.equals("C/CH2")) data.patArr[i] = 0;
	else if (pat_str.equals("CH/CH3")) data.patArr[i] = 1;
	else return "Error: Multiplicity '"+pat_str+"' is not valid!";
      }
      else if (data.tech == RankingData.C_NMR_OFF) {
	// The first entry without a multiplicity switches data.tech to broadband and shows a warning
	// with no parent frame. Later entries then take the broadband branch and get code 100, while
	// earlier entries keep their codes 0 to 3.
	if (pat_str.length() == 0) {
	  data.patArr[i] = 100;
	  data.tech = RankingData.C_NMR_BRB;
	  JOptionPane.showMessageDialog(null, "Multiplicities will " +
                    "be ignored if list is not complete!", "Warning",
		    JOptionPane.WARNING_MESSAGE);
	}
	else if (pat_str.equals("C")) data.patArr[i] = 0;
	else if (pat_str.equals("CH")) data.patArr[i] = 1;
	else if (pat_str.equals("CH2")) data.patArr[i] = 2;
	else if (pat_str.equals("CH3")) data.patArr[i] = 3;
	else if (pat_str.equals("s")) data.patArr[i] = 0;
	else if (pat_str.equals("d")) data.patArr[i] = 1;
	else if (pat_str.equals("t")) data.patArr[i] = 2;
	else if (pat_str.equals("q")) data.patArr[i] = 3;
	else return "Error: Multiplicity '"+pat_str+"' is not valid!";
      }
      else return "Error: Unknown ranking method!";
    }
    // i is the index of the last filled entry, so adding one gives the count.
    i++;
    data.shiftArr_length = i;

    return "OK";
  }

  /**
   * Shows the target spectrum of the H NMR, C NMR or IR tab after checking that its path is set
   * and that the file exists.
   */
  private void showSpectrum(String command) {

    String path = new String();

    if (command.equals("show_spec_h")) path = hnmr_tgt_fld.getText();
    else if (command.equals("show_spec_c")) path = cnmr_tgt_fld.getText();
    else if (command.equals("show_spec_i")) path = ir_tgt_fld.getText();
    else return;

    if ((path == null) || (path.equals(""))) {
      JOptionPane.showMessageDialog(this, "Spectrum to show is not defined!",
		    "Input Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    File spec_file = new File(path);
    if (!spec_file.exists()) {
      JOptionPane.showMessageDialog(this, "Can't find file of spectrum to show!",
		    "Input Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // The viewer is created once, with this frame's width, and placed below this frame; later
    // calls only load a new spectrum into it.
    if (sv == null) {
      Rectangle r = this.getBounds();
      sv = new SpectraViewer();
      SpectraViewer.mainExtern(sv, r.width, false);
      GUI.locate(this, SpectraViewer.jusp_frame, GUI.BOTTOM);
    }

    sv.load(path);
    // The frame is made visible on every call, so a viewer the user has closed reappears.
    SpectraViewer.jusp_frame.setVisible(true);

    return;
  }

  /**
   * Opens the shared chooser filtered to .sd and .sdf files; the callers treat null as no
   * selection.
   */
  private String chooseSDFile(String title, String button) {
    String sdf_prompt = "MDL Structure-Data-Files";
    String[] sdf_filter = { "sd", "sdf" };

    if (file_chooser == null) file_chooser = new FileChooserTools(this);

    String filename = file_chooser.show(title, button, null, sdf_filter, sdf_prompt);
    return filename;
  }

  /**
   * Opens the shared chooser filtered to .dx and .jcamp files; the callers treat null as no
   * selection.
   */
  private String chooseDXFile(String title, String button) {
    String dx_prompt = "JCAMP Spectra Files";
    String[] dx_filter = { "dx", "jcamp" };

    if (file_chooser == null) file_chooser = new FileChooserTools(this);

    String filename = file_chooser.show(title, button, null, dx_filter, dx_prompt);
    return filename;
  }

}
