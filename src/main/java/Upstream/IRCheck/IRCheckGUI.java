/*
 * Builds the main Swing window, with four tabs that check input against a model, build a new
 * model, delete a model and show model information. main first loads the native kernel and checks
 * the model data, and only then builds the GUI. Every button, checkbox and menu item reports to
 * actionPerformed through an action-command string. The check methods copy and validate the tab
 * fields into instance fields, which are then passed to UseModelThread or NewModelThread. The
 * widgets are static so that updateCombos can keep the four model combos and num_models in step
 * when models are added or removed. The registration state limits input files to N_DEMO entries
 * and blocks model expansion when unregistered.
 */
package Upstream.IRCheck;

import Upstream.JUME.StructureEditor;
import Upstream.MolCT.Molfile;
import Upstream.Utilities.AboutDialog;
import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.Convert;
import Upstream.Utilities.FileChooserTools;
import Upstream.Utilities.FileTools;
import Upstream.Utilities.GUI;
import Upstream.Utilities.HelpDialog;
import Upstream.Utilities.Native;
import Upstream.Utilities.Security;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Main window of IRCheck.
 */
public class IRCheckGUI
implements ActionListener {

// CONSTANTS
 /** Display-name and version of IRCheck */
 final static String VERSION_STRING  = "IRCheck 1.0 alpha5";
 /** Entry-threshold for unregistered version */
 final static int N_DEMO = 100;
 /** Registration status */
 static boolean is_registered = false;

 /**
  * DATA_STR is the data directory: each model lives in DATA_STR/<model>, with its INFO_STR file
  * inside, and the registry file sits here too. checkNewInput rejects DEF_STR and GLOB_STR as new
  * model names.
  */
 final static String DATA_STR = "IRData";
 final static String GLOB_STR = "Global";
 final static String DEF_STR  = "Default";
 final static String INFO_STR = "mod_info";

 /**
  * In the constrain calls the GAP values mostly serve as right and bottom insets, and the SPC
  * values as left and top insets.
  */
 final static int GAP_W = 2;  /* horiz. gap between rows & columns */
 final static int GAP_H = 2;  /* vert. gap between rows & columns */

 final static int SPC_W = 12; /* horiz. field-space within rows & columns */
 final static int SPC_H = 10; /* vert. field-space within rows & columns */

 /* Grid Bag Layout fill and alignment constants */
 final static int GBCN = GridBagConstraints.NONE;
 /**
  * These short names for GridBagConstraints fill and anchor values are passed straight to
  * constrain.
  */
 final static int GBCH = GridBagConstraints.HORIZONTAL;
 final static int GBCE = GridBagConstraints.EAST;
 final static int GBCW = GridBagConstraints.WEST;
 final static int GBSE = GridBagConstraints.SOUTHEAST;
 final static int GBSW = GridBagConstraints.SOUTHWEST;
 final static int GBNW = GridBagConstraints.NORTHWEST;

 /** Global light-gray color also used for texts */
 final static Color LIGHT_GR_COLOR = new Color (0xE2E2E2);

 /** Human readable registration string. */
 static String register_string = "unregistered!";

 /** Number of entries returned by calculation */
 static int num_check_res = 0;
 /** Number of entries for new model */
 static int num_mod_res = 0;
 /** Number of models (incl. global model "Default") */
 static int num_models = 0;

 /** Main instance and frame */
 static IRCheckGUI irCheck_gui;
 /**
  * The frame is created in initGUI and is the parent of every dialog. main's error dialogs run
  * before it exists, so they use a throwaway JFrame instead.
  */
 static CloseableJFrame frame;

 /** Information tab */
 static JTextArea inf_mod_ta;
 /** Check Input tab */
 static JTextField use_inp_sdf_fld;
 /**
  * Text fields of the Check Input tab. checkUseInput reads them, and the SD-file chooser also
  * fills use_out_fld.
  */
 static JTextField use_inp_jmp_fld;
 static JTextField use_out_fld;
 static JTextField use_status_fld;
 /** New Model and Check Input tabs */
 static JTextField new_mod_fld;
 /**
  * use_stru_fld and use_spec_fld hold the minimal correlations, which are parsed and checked to
  * lie in [-1, +1].
  */
 static JTextField use_stru_fld;
 static JTextField use_spec_fld;
 static JTextField new_inp_sdf_fld;
 static JTextField new_inp_jmp_fld;
 static JTextField new_status_fld;
 /** Model combo boxes of all tabs */
 static JComboBox use_mod_combo;
 /**
  * aux_mod_combo is enabled only while the expand checkbox is ticked.
  */
 static JComboBox aux_mod_combo;
 static JComboBox inf_mod_combo;
 /**
  * del_mod_combo never lists the default model. When no other model exists it shows DEF_STR as a
  * disabled placeholder.
  */
 static JComboBox del_mod_combo;
 /** Buttons & checkboxes */
 static JButton use_calc_btn;
 static JButton use_abort_btn;
 static JButton new_calc_btn;
 static JButton new_abort_btn;
 static JButton new_kow_btn;
 static JButton del_mod_btn;
 /**
  * show_res_btn switches the three order radio buttons on and off through enableShow.
  */
 static JCheckBox show_res_btn;
 static JCheckBox aux_mod_btn;
 static JCheckBox lin_reg_btn;
 static JRadioButton show_org_btn;
 static JRadioButton show_asc_btn;
 static JRadioButton show_dsc_btn;

 // CLASS DATA
 String use_inp_sdf_p;
 /**
  * These are set by checkUseInput and hold valid values only after it has returned 0. The
  * use_model branch then passes them to UseModelThread.
  */
 String use_inp_jmp_p;
 String use_mod_name;
 String use_out_path;
 String use_dlm_str;

 /**
  * These are set by checkNewInput and passed to NewModelThread.
  */
 String new_inp_sdf_p;
 String new_mod_name;
 String new_inp_jmp_p;
 String new_dlm_str;
 /**
  * aux_mod_name is set to an empty string when expansion is unchecked, so the thread gets an empty
  * name rather than an earlier selection.
  */
 String aux_mod_name;

 boolean use_lin_reg = false;
 float  use_stru_corr;
 float  use_spec_corr;
 
 char   use_rank = '\0';

 /** Extern editor */
 StructureEditor se = null;

 /** Dialogs and file-chooser */
 JDialog pref_dialog = null;
 /**
  * Each dialog and the file chooser are created on first use and reused afterwards.
  */
 AboutDialog about_dialog = null;
 HelpDialog help_dialog = null;
 FileChooserTools file_chooser = null;
 /**
  * Each choose method reads this flag. While it is true, a call made after the chooser exists
  * returns null without showing anything, and every dialog that is shown sets it back to false.
  */
 boolean first_chooser_call;

 /** Threads */
 UseModelThread use_thread = null;
 /**
  * The running threads are kept so that the abort branches can call JNIAbortKernel on them.
  */
 NewModelThread new_thread = null;

 /**
  * Main method.
  */
 public static void main(String args[]) {

  // initialize GUI
  irCheck_gui = new IRCheckGUI();

  // init JNI and load kernel
  boolean calcIR_loaded = Native.initJNI("IRCheck");
  // If the native library fails to load, the program exits with status 0 before any window exists.
  if (!calcIR_loaded) {
   JOptionPane.showMessageDialog(new JFrame(),
    "IRCheck library not found - quitting!", "Error", JOptionPane.ERROR_MESSAGE);
   System.exit(0);
  }

  // Missing or incomplete model data also exits before the GUI is built.
  if (!IRCheckFiles.checkModels(DATA_STR, GLOB_STR, DEF_STR)) {
   JOptionPane.showMessageDialog(new JFrame(),
    "IRCheck data missing or incomplete - quitting!", "Error", JOptionPane.ERROR_MESSAGE);
   System.exit(0);
  }

  // initGUI runs only after both checks have passed.
  irCheck_gui.initGUI();
  System.out.println ("initGUI() called, calcIR_loaded=" + calcIR_loaded);
 }

 /**
  * Initialize and display the GUI.
  */
 public void initGUI() {

  // main frame
  frame = new CloseableJFrame(VERSION_STRING);
  // The frame is set to both exit and dispose when its window is closed.
  frame.exitOnClose(true);
  frame.disposeOnClose(true);

  // check registration of product
  String reg_path = DATA_STR + File.separator + "registry";
  // Registration is read from DATA_STR/registry. When registered, the About text becomes "user,
  // org, city".
  Security sec = new Security(VERSION_STRING, reg_path);
  is_registered = sec.isRegistered();
  if (is_registered) {
   register_string = sec.user + ", " + sec.org + ", " + sec.city;
  }

  // An unregistered user gets the registration dialog before the About dialog. The About dialog
  // can be clicked away only if registration is now valid.
  if (!is_registered) {
   register();
  }
  displayAbout(is_registered);

  // now we know about registry status: create menu bar
  JMenuBar menu_bar = new JMenuBar();
  // A single variable is reused for every menu item. Each item only sets an action command and
  // registers this object as its listener.
  JMenuItem mi;

  // FILE
  JMenu file_menu = GUI.newBldJMenu("File");
  menu_bar.add(file_menu);

  // EDIT
  JMenu edit_menu = GUI.newBldJMenu("Edit");
  menu_bar.add(edit_menu);

  // HELP
  JMenu help_menu = GUI.newBldJMenu("Help");
  menu_bar.add(help_menu);

  // 1. "Show JUME" in File-menu
  mi = GUI.newBldJMenuItem("Show JUME");
  mi.setActionCommand("menu_show");
  mi.addActionListener(this);
  file_menu.add(mi);

  // 2. "Open <SD-file>" in File-menu
  mi = GUI.newBldJMenuItem("Open SD-File");
  mi.setActionCommand("menu_open");
  mi.addActionListener(this);
  file_menu.add(mi);
  file_menu.addSeparator();

  // 3. "Exit" in File-menu
  mi = GUI.newBldJMenuItem("Exit");
  mi.setActionCommand("menu_exit");
  mi.addActionListener(this);
  file_menu.add(mi);

  // 4. "Preferences ..." in Edit-menu
  mi = GUI.newBldJMenuItem("Preferences ...");
  mi.setActionCommand("menu_pref");
  mi.addActionListener(this);
  edit_menu.add(mi);

  // 5. "Contents" in Help-menu
  mi = GUI.newBldJMenuItem("Contents");
  // Every help item uses a command starting with "help_", and actionPerformed passes that command
  // on as the anchor within the manual.
  mi.setActionCommand("help_conts");
  mi.addActionListener(this);
  help_menu.add(mi);

  // 6./7./8./9. "Check Input", "New Model", "Delete Model", "Information" in Help-menu
  String check_inp = "Check Input";
  mi = GUI.newBldJMenuItem(check_inp);
  mi.setActionCommand("help_check");
  mi.addActionListener(this);
  help_menu.add(mi);

  String new_mod = "New Model";
  mi = GUI.newBldJMenuItem(new_mod);
  mi.setActionCommand("help_new");
  mi.addActionListener(this);
  help_menu.add(mi);

  String del_mod = "Delete Model";
  mi = GUI.newBldJMenuItem(del_mod);
  mi.setActionCommand("help_del");
  mi.addActionListener(this);
  help_menu.add(mi);

  String inf_mod = "Information";
  mi = GUI.newBldJMenuItem(inf_mod);
  mi.setActionCommand("help_inf");
  mi.addActionListener(this);
  help_menu.add(mi);
  help_menu.addSeparator();

  // 10. Register
  mi = GUI.newBldJMenuItem("Register");
  // The Register item leads to register(), which may change is_registered while the program runs.
  mi.setActionCommand("menu_register");
  mi.addActionListener(this);
  help_menu.add(mi);
  help_menu.addSeparator();

  // 11. "About IRCheck"
  mi = GUI.newBldJMenuItem("About IRCheck");
  mi.setActionCommand("menu_about");
  mi.addActionListener(this);
  help_menu.add(mi);

  // for command panel and files
  String[] model_names = IRCheckFiles.getModels(DATA_STR, GLOB_STR, DEF_STR);

  /* tab-page */
  JTabbedPane tabbed_pane = GUI.newBldJTabbedPane();

  /* add 4 tab-pages */
  tabbed_pane.add(createCheckPnl(model_names), check_inp);
  tabbed_pane.add(createNewModPnl(model_names), new_mod);
  tabbed_pane.add(createDelModPnl(model_names), del_mod);
  tabbed_pane.add(createInfoPnl(model_names), inf_mod);
  tabbed_pane.setSelectedIndex(0);

  // create command panel
  GridLayout grid = new GridLayout(1,0);
  JPanel command_panel = new JPanel();
  command_panel.setLayout(grid);

  /* add to frame */
  frame.getContentPane().setLayout(new BorderLayout());
  frame.getContentPane().add(tabbed_pane, BorderLayout.CENTER);
  frame.setJMenuBar(menu_bar);
  frame.pack();

  // check if JUME is running
  if (se == null) showJUME(false);
  frame.show();

  // A registered user's start-up About dialog is hidden once the main frame is visible. An
  // unregistered user sees it again, now with click-away enabled.
  if (is_registered)
   about_dialog.hide();
  else
   displayAbout(true);
 }

 /**
  * Builds the Check Input tab and sets num_models from its combo. createDelModPnl, modelExists and
  * updateCombos all rely on that count.
  */
 private JPanel createCheckPnl(String[] model_names) {

  JPanel panel = new JPanel(new GridBagLayout());

  /* combo box */
  JLabel l1 = GUI.newBldJLabel("Use Model");
  use_mod_combo = GUI.newBldJComboBox(model_names);
  use_mod_combo.setEditable(false);
  use_mod_combo.setSelectedItem(model_names[0]);
  // num_models includes the default model, so with only the default it is 1.
  num_models = use_mod_combo.getItemCount();

  /* linear regression */
  lin_reg_btn = GUI.newPlnJCheckBox("Use Linear Regression");

  JLabel l10 = GUI.newBldJLabel("Minimal Correlation");
  JLabel l11 = GUI.newBldJLabel("of Structures");
  // The default thresholds are 0.9 for structures and 0.8 for spectra.
  use_stru_fld = GUI.newPlnJTextField("0.9");

  JLabel l12 = GUI.newBldJLabel("of Spectra");
  use_spec_fld = GUI.newPlnJTextField("0.8");

  /* input sd-file */
  JLabel l2 = GUI.newBldJLabel("Input SD-File");
  JButton b2 = GUI.newBldJButton("Choose");
  b2.setActionCommand("chs_use_sdf_inp");
  b2.addActionListener(this);
  use_inp_sdf_fld = new JTextField();

  /* input jcamp-file */
  JLabel l3 = GUI.newBldJLabel("Input Jcamp-File");
  JButton b3 = GUI.newBldJButton("Choose");
  b3.setActionCommand("chs_use_jmp_inp");
  b3.addActionListener(this);
  use_inp_jmp_fld = new JTextField();

  /* output file */
  JLabel l4 = GUI.newBldJLabel("Output File");
  use_out_fld = new JTextField();
  show_res_btn = GUI.newPlnJCheckBox("Show best results after calculation");
  show_res_btn.setSelected(false);
  show_res_btn.setActionCommand("show_res");
  show_res_btn.addActionListener(this);

  /* results */
  show_org_btn = GUI.newPlnJRadioButton("Original Order");
  show_asc_btn = GUI.newPlnJRadioButton("Ascending Order");
  show_dsc_btn = GUI.newPlnJRadioButton("Descending Order");
  // "Original Order" is preselected, and the ButtonGroup keeps exactly one of the three choices
  // selected.
  show_org_btn.setSelected(true);
  ButtonGroup bg = new ButtonGroup();
  bg.add(show_org_btn);
  bg.add(show_asc_btn);
  bg.add(show_dsc_btn);

  /* status-field */
  JLabel l5 = GUI.newBldJLabel("Status");
  use_status_fld = new JTextField("Idle");
  use_status_fld.setEditable(false);

  /* abort button */
  use_abort_btn = GUI.newBldJButton("Abort", false);
  use_abort_btn.setActionCommand("abort_use_model");
  use_abort_btn.addActionListener(this);

  /* calculate button */
  use_calc_btn = GUI.newBldJButton("Calculate", true);
  use_calc_btn.setActionCommand("use_model");
  use_calc_btn.addActionListener(this);

  // The layout uses columns 0 to 3. The model sits in row 0, the correlation fields in columns 2
  // and 3 of rows 0 to 2, and the file fields in rows 3 to 8. The status label has weighty 0.7,
  // which pushes the status field and buttons in rows 13 to 15 down.
  constrain(panel, l1, 0, 0, 1, 1, GBCN, GBSW, 0.0, 0.3, SPC_W, SPC_H, GAP_W, GAP_H);
  constrain(panel, use_mod_combo, 1, 0, 1, 1, GBCN, GBSW, 0.0, 0.3, SPC_W, SPC_H, GAP_W, GAP_H);

  constrain(panel, lin_reg_btn, 0, 2, 2, 1, GBCH, GBSW, 0.0, 0.0, SPC_W*2, GAP_H, GAP_W, GAP_H);
  constrain(panel, l10, 2, 0, 2, 1, GBCN, GBSW, 0.0, 0.3, SPC_W*2, SPC_H, GAP_W, GAP_H);

  constrain(panel, l11, 2, 1, 1, 1, GBCH, GBSW, 0.0, 0.0, SPC_W*3, GAP_H, GAP_W, GAP_H);
  constrain(panel, use_stru_fld, 3, 1, 1, 1, GBCH, GBSW, 0.0, 0.0, SPC_W, GAP_H, SPC_W, GAP_H);

  constrain(panel, l12, 2, 2, 1, 1, GBCH, GBSW, 0.0, 0.3, SPC_W*3, GAP_H, GAP_W, GAP_H);
  constrain(panel, use_spec_fld, 3, 2, 1, 1, GBCH, GBSW, 0.0, 0.0, SPC_W, GAP_H, SPC_W, GAP_H);

  constrain(panel, l2, 0, 3, 2, 1, GBCH, GBSW, 0.0, 0.0, SPC_W, SPC_H*2, GAP_W, GAP_H);
  constrain(panel, b2, 3, 3, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W, SPC_H, SPC_W, GAP_H);
  constrain(panel, use_inp_sdf_fld, 0, 4, 4, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, GAP_H, SPC_W, GAP_H);

  constrain(panel, l3, 0, 5, 2, 1, GBCH, GBSW, 0.0, 0.0, SPC_W, SPC_H*2, GAP_W, GAP_H);
  constrain(panel, b3, 3, 5, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W, SPC_H, SPC_W, GAP_H);
  constrain(panel, use_inp_jmp_fld, 0, 6, 4, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, GAP_H, SPC_W, GAP_H);

  constrain(panel, l4, 0, 7, 2, 1, GBCH, GBSW, 0.0, 0.0, SPC_W, SPC_H*2, GAP_W, GAP_H);
  constrain(panel, use_out_fld, 0, 8, 4, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, GAP_H, SPC_W, GAP_H);

  constrain(panel, l5, 0, 13, 2, 1, GBCN, GBSW, 0.0, 0.7, SPC_W, SPC_H, GAP_W, GAP_H);
  constrain(panel, use_status_fld, 0, 14, 4, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, GAP_H, SPC_W, GAP_H);

  // Abort has weightx 1, so it takes up the spare width and, anchored southeast, keeps both
  // buttons at the right edge.
  constrain(panel, use_abort_btn, 2, 15, 1, 1, GBCN, GBSE, 1, 0, SPC_W, SPC_H, GAP_W, SPC_H);
  constrain(panel, use_calc_btn, 3, 15, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W, SPC_H, SPC_W, SPC_H);

  // The radio buttons start disabled to match the unticked "Show best results" box.
  enableShow(false);
  return panel;
 }

 /**
  * Builds the New Model tab. Its Calculate and Abort buttons mirror those on the Check Input tab,
  * with their own commands and thread.
  */
 private JPanel createNewModPnl(String[] model_names) {

  JPanel panel = new JPanel(new GridBagLayout());

  /* model name field */
  JLabel l1 = GUI.newBldJLabel("New Model Name");
  new_mod_fld = GUI.newPlnJTextField();

  /* input sd-file */
  JLabel l2 = GUI.newBldJLabel("Input SD-File");
  JButton b2 = GUI.newBldJButton("Choose");
  b2.setActionCommand("chs_new_sdf_inp");
  b2.addActionListener(this);
  new_inp_sdf_fld = new JTextField();

  /* input jcamp-file */
  JLabel l3 = GUI.newBldJLabel("Input Jcamp-File");
  JButton b3 = GUI.newBldJButton("Choose");
  b3.setActionCommand("chs_new_jmp_inp");
  b3.addActionListener(this);
  new_inp_jmp_fld = new JTextField();

  // Ticking this box is intercepted in actionPerformed: unregistered users have it unticked again.
  aux_mod_btn = GUI.newPlnJCheckBox("Expand existing model with input values");
  aux_mod_btn.setSelected(false);
  aux_mod_btn.setActionCommand("new_aux_model");
  aux_mod_btn.addActionListener(this);

  /* combo box */
  JLabel l5 = GUI.newPlnJLabel("Choose Model");
  aux_mod_combo = GUI.newBldJComboBox(model_names);
  aux_mod_combo.setEditable(false);
  // The combo stays disabled until the expand checkbox is ticked.
  aux_mod_combo.setEnabled(false);
  aux_mod_combo.setSelectedItem(model_names[0]);

  /* status-field */
  JLabel l6 = GUI.newBldJLabel("Status");
  new_status_fld = new JTextField("Idle");
  new_status_fld.setEditable(false);

  /* abort button */
  new_abort_btn = GUI.newBldJButton("Abort", false);
  new_abort_btn.setActionCommand("abort_new_model");
  new_abort_btn.addActionListener(this);

  /* calculate button */
  new_calc_btn = GUI.newBldJButton("Calculate", true);
  new_calc_btn.setActionCommand("new_model");
  new_calc_btn.addActionListener(this);

  // The layout uses the same four columns as the Check Input tab. The status label has weighty
  // 0.7, which pushes the status field and buttons to the bottom.
  constrain(panel, l1, 0, 0, 1, 1, GBCN, GBSW, 0.0, 0.3, SPC_W, SPC_H, GAP_W, GAP_H);
  constrain(panel, new_mod_fld, 1, 0, 1, 1, GBCH, GBSW, 0.0, 0.3, SPC_W, SPC_H, GAP_W, GAP_H);

  constrain(panel, l2, 0, 1, 3, 1, GBCH, GBSW, 0.0, 0.0, SPC_W,  SPC_H, GAP_W, GAP_H);
  constrain(panel, b2, 3, 1, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W, SPC_H, SPC_W, GAP_H);
  constrain(panel, new_inp_sdf_fld, 0, 2, 4, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, GAP_H, SPC_W, GAP_H);

  constrain(panel, l3, 0, 3, 3, 1, GBCH, GBSW, 0.0, 0.0, SPC_W,  SPC_H, GAP_W, GAP_H);
  constrain(panel, b3, 3, 3, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W, SPC_H, SPC_W, GAP_H);
  constrain(panel, new_inp_jmp_fld, 0, 4, 4, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, GAP_H, SPC_W, GAP_H);

  constrain(panel, aux_mod_btn, 0, 8, 3, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, SPC_H, GAP_W, GAP_H);
  constrain(panel, l5, 0, 9, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W*3, GAP_H, GAP_W, GAP_H);
  constrain(panel, aux_mod_combo, 1, 9, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, GAP_H, GAP_W, GAP_H);

  constrain(panel, l6, 0, 10, 1, 1, GBCN, GBSW, 0.0, 0.7, SPC_W, SPC_H, GAP_W, GAP_H);
  constrain(panel, new_status_fld, 0, 11, 4, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, GAP_H, SPC_W, GAP_H);

  // As on the Check Input tab, Abort takes up the spare width, which keeps the two buttons
  // right-aligned.
  constrain(panel, new_abort_btn, 2, 12, 1, 1, GBCN, GBSE, 1, 0, SPC_W, SPC_H, GAP_W, SPC_H);
  constrain(panel, new_calc_btn, 3, 12, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W, SPC_H, SPC_W, SPC_H);

  return panel;
 }

 /**
  * Builds the Delete Model tab from every model except the first (default) one.
  */
 private JPanel createDelModPnl(String[] model_names) {

  JPanel panel = new JPanel(new GridBagLayout());
  JLabel l1;

  // For example, with num_models 3, del_models is 2 and the combo lists model_names[1] and
  // model_names[2].
  int del_models = num_models - 1;

  /* delete button */
  del_mod_btn = GUI.newBldJButton("Delete");
  del_mod_btn.setActionCommand("delete_model");
  del_mod_btn.addActionListener(this);

  l1 = GUI.newBldJLabel("Choose Model");

  // the default model (first entry) is never offered for deletion
  String[] del_mod_names;
  // With only the default model present, DEF_STR is shown as a disabled placeholder and Delete is
  // disabled. updateCombos removes this placeholder when the first model is added.
  if (del_models != 0) {
   del_mod_names = new String[del_models];
   for (int i = 0; i < del_models; i++)
    del_mod_names[i] = model_names[i+1];
   del_mod_combo = GUI.newBldJComboBox(del_mod_names);
  } else {
   del_mod_btn.setEnabled(false);
   del_mod_names = new String[1];
   del_mod_names[0] = DEF_STR;
   del_mod_combo = GUI.newBldJComboBox(del_mod_names);
   del_mod_combo.setEnabled(false);
  }
  del_mod_combo.setEditable(false);
  del_mod_combo.setSelectedItem(del_mod_names[0]);

  String l_str = "Model '" + DEF_STR + "' can't be deleted!";
  JLabel l2 = GUI.newPlnJLabel(l_str);

  constrain(panel, l1, 0, 0, 1, 1, GBCH, GBSW, 0.0, 0.3, SPC_W, SPC_H, GAP_W, GAP_H);
  constrain(panel, del_mod_combo, 1, 0, 1, 1, GBCH, GBSW, 0.0, 0.3, SPC_W, SPC_H, GAP_W, GAP_H);
  constrain(panel, del_mod_btn, 2, 0, 1, 1, GBCH, GBSW, 0.0, 0.3, SPC_W, SPC_H, GAP_W, GAP_H);
  constrain(panel, l2, 0, 1, 3, 1, GBCH, GBNW, 0.0, 0.7, SPC_W, SPC_H, GAP_W, GAP_H);

  return panel;
 }

 /**
  * Builds the Information tab: a model combo and a read-only text area showing that model's info
  * file.
  */
 private JPanel createInfoPnl(String[] model_names) {

  JPanel panel = new JPanel(new GridBagLayout());
  JLabel l1;

  l1 = GUI.newBldJLabel("Choose Model");
  inf_mod_combo = GUI.newBldJComboBox(model_names);
  inf_mod_combo.setEditable(false);
  inf_mod_combo.setSelectedItem(model_names[0]);
  inf_mod_combo.setActionCommand("info_combo");
  inf_mod_combo.addActionListener(this);

  /* text area */
  inf_mod_ta = new JTextArea(10, 40);
  inf_mod_ta.setBackground(LIGHT_GR_COLOR);
  inf_mod_ta.setFont(GUI.PROP_FONT);
  int top = 15, left = 25, bottom = 20, right = 25;
  inf_mod_ta.setMargin(new Insets(top, left, bottom, right));
  inf_mod_ta.setEditable(false);

  // The text is filled from the first model's info file. Later selections replace it in the
  // info_combo branch.
  String info_path = DATA_STR + File.separator + model_names[0] + File.separator + INFO_STR;
  String info = IRCheckInfo.read(info_path);
  inf_mod_ta.append(info);

  constrain(panel, l1, 0, 0, 1, 1, GBCH, GBSW, 0.0, 0.3, SPC_W, SPC_H, GAP_W, GAP_H);
  constrain(panel, inf_mod_combo, 1, 0, 1, 1, GBCH, GBSW, 0.0, 0.3, SPC_W, SPC_H, GAP_W, GAP_H);
  // The text area spans the remaining rows and has weighty 0.7, so it takes most of the vertical
  // space.
  constrain(panel, inf_mod_ta, 0, 1, 3, GridBagConstraints.REMAINDER, GBCH, GBNW, 0.0, 0.7, SPC_W, SPC_H, GAP_W, GAP_H);

  return panel;
 }

 /**
  * Add a component to a container with grid-bag constraints.
  */
 void constrain(Container container, Component component,
                int grid_x, int grid_y,
                int grid_width, int grid_height,
                int fill, int anchor, double weight_x, double weight_y,
                int left, int top, int right, int bottom) {
  // Insets takes top, left, bottom, right, while this method takes left, top, right, bottom, so
  // they are reordered. For example, SPC_W, SPC_H, GAP_W, GAP_H gives Insets(10, 12, 2, 2).
  GridBagConstraints gbc = new GridBagConstraints();

  gbc.gridx = grid_x; gbc.gridy = grid_y;
  gbc.gridwidth = grid_width; gbc.gridheight = grid_height;
  gbc.fill = fill;
  gbc.anchor = anchor;
  gbc.weightx = weight_x; gbc.weighty = weight_y;
  gbc.insets = new Insets(top, left, bottom, right);

  // The container must use a GridBagLayout, or this cast throws ClassCastException.
  GridBagLayout gbl = (GridBagLayout)container.getLayout();
  gbl.setConstraints(component, gbc);
  container.add(component);
 }

 /**
  * ActionListener for buttons etc.
  */
 public void actionPerformed(ActionEvent e) {

  // Commands are compared one after another in a single if/else chain. An unknown command falls
  // through and does nothing.
  String command = e.getActionCommand();

  // PART I: BUTTONS (pressed)
  // ---------------------------------------------------------------------

  // START USE MODEL
  if (command.equals("use_model")) {

   // A nonzero result means an error dialog has already been shown or the user declined to
   // overwrite the output.
   if (checkUseInput() != 0) return;

   // Entries are counted with a limit of N_DEMO + 1, so a result above N_DEMO means the file is
   // too large. For example, 101 entries is rejected and 100 is accepted. Even after registering
   // here, the branch returns, so Calculate must be pressed again.
   if (!is_registered) {
    int entries = Molfile.countToLimit(use_inp_sdf_p, N_DEMO + 1);
    if (entries > N_DEMO) {
     String reg_str = "Files with more than 100 entries can only be " +
                      "used in the registered version!\n" +
                      "Do you want to register now?";
     int n = JOptionPane.showConfirmDialog(frame, reg_str, "Warning",
                                           JOptionPane.YES_NO_OPTION,
                                           JOptionPane.WARNING_MESSAGE);
     if (n == JOptionPane.YES_OPTION)
      register();
     return;
    }
   }

   // The thread receives the values validated by checkUseInput.
   use_thread = new UseModelThread(use_mod_name, use_stru_corr, use_spec_corr,
                                   use_inp_sdf_p, use_out_path,
                                   use_inp_jmp_p, use_lin_reg);

   use_thread.start();
   // Both Calculate buttons are disabled so that no second kernel run can start from either tab
   // while this one runs.
   use_calc_btn.setEnabled(false);
   new_calc_btn.setEnabled(false);
   use_abort_btn.setEnabled(true);

  // STOP USE MODEL
  } else if (command.equals("abort_use_model")) {
   // The kernel is asked to stop through the thread, then the partly written output file is
   // removed.
   use_thread.JNIAbortKernel();
   IRCheckFiles.deleteFile(use_out_path);
   
  // START NEW MODEL
  } else if (command.equals("new_model")) {

   // This also deletes an existing model of the same name if the user agrees, before the input
   // files are checked.
   if (checkNewInput() != 0) return;

   if (!is_registered) {
    int entries = Molfile.countToLimit(new_inp_sdf_p, N_DEMO + 1);
    if (entries > N_DEMO) {
     String reg_str = "Files with more than 100 entries can only be " +
                      "used in the registered version!\n" +
                      "Do you want to register now?";
     int n = JOptionPane.showConfirmDialog(frame, reg_str, "Warning",
                                           JOptionPane.YES_NO_OPTION,
                                           JOptionPane.WARNING_MESSAGE);
     if (n == JOptionPane.YES_OPTION)
      register();
     return;
    }
   }

   // start thread
   new_thread = new NewModelThread(new_mod_name, new_inp_sdf_p, new_inp_jmp_p, aux_mod_name);
   // Starting the thread locks both Calculate buttons and enables this tab's Abort.
   new_thread.start();
   new_calc_btn.setEnabled(false);
   use_calc_btn.setEnabled(false);
   new_abort_btn.setEnabled(true);

  // STOP NEW MODEL
  } else if (command.equals("abort_new_model")) {
   // The partial model directory is removed without asking and without a combo update, since the
   // combos never listed it. The kernel's temporary files in the working directory are removed as
   // well.
   new_thread.JNIAbortKernel();
   deleteModel (new_mod_name, false, false);
   IRCheckFiles.deleteFile("temp_y");
   IRCheckFiles.deleteFile("temp_su");
   IRCheckFiles.deleteFile("temp_2d");

  // CHOOSE SD-FILE FOR USE MODEL
  } else if (command.equals("chs_use_sdf_inp")) {
   // The output name is derived only when a file was actually chosen; a cancel leaves both fields
   // unchanged.
   String filename = chooseMolFile ("Choose Input File", "Choose");
   if (filename != null) {
    use_inp_sdf_fld.setText(filename);
    // generate name for result file (replace a 3-char extension with _res.xls)
    String out_txt = use_out_fld.getText();
    // The output name replaces a three-character extension. "data/set.sdf" has length 12 and
    // charAt(8) is '.', which gives "data/set_res.xls". "data/set.sd" has no dot at length-4 and
    // becomes "data/set.sd_result.xls".
    int l = filename.length();
    if (filename.charAt(l-4) == '.')
     out_txt = filename.substring(0, l-4) + "_res" + ".xls";
    else
     out_txt = filename + "_result" + ".xls";
    use_out_fld.setText(out_txt);
   }

  // CHOOSE JCAMP-FILE FOR USE MODEL  
  } else if (command.equals("chs_use_jmp_inp")) {
   // The remaining chooser branches only copy a non-null choice into their field.
   String filename = chooseJcampFile("Choose Input File", "Choose");
   if (filename != null) use_inp_jmp_fld.setText(filename);

  // CHOOSE SD-FILE FOR NEW MODEL
  } else if (command.equals("chs_new_sdf_inp")) {
   String filename = chooseMolFile ("Choose Input File", "Choose");
   if (filename != null) new_inp_sdf_fld.setText(filename);

  // CHOOSE JCAMP-FILE FOR NEW MODEL   
  } else if (command.equals("chs_new_jmp_inp")) {
   String filename = chooseJcampFile("Choose Input File", "Choose");
   if (filename != null) new_inp_jmp_fld.setText(filename);

  // BOX: SHOW BEST N RESULTS
  } else if (command.equals("show_res")) {
   // The order radio buttons follow the checkbox state.
   if (show_res_btn.isSelected())
    enableShow(true);
   else
    enableShow(false);

  // BOX: EXPAND EXISTING MODEL
  } else if (command.equals("new_aux_model")) {
   // When unregistered, the tick is undone before the prompt, so the box stays unticked whatever
   // the answer.
   if (aux_mod_btn.isSelected()) {
    if (!is_registered) {
     aux_mod_btn.setSelected(false);
     String reg_str = "This function can only be used in the registered version!\n" +
                      "Do you want to register now?";
     int n = JOptionPane.showConfirmDialog(frame, reg_str, "Warning",
                                           JOptionPane.YES_NO_OPTION,
                                           JOptionPane.WARNING_MESSAGE);
     if (n == JOptionPane.YES_OPTION)
      register();
     return;
    }
    aux_mod_combo.setEnabled(true);
   } else {
    aux_mod_combo.setEnabled(false);
   }

  // DELETE MODEL
  } else if (command.equals("delete_model")) {
   // The default model cannot be chosen here, because del_mod_combo never lists it.
   String model = (String)del_mod_combo.getSelectedItem();
   deleteModel(model);

  // USER WANTS TO SEE INFO
  } else if (command.equals("info_combo")) {
   // This fires whenever the selection changes and replaces the whole text with the chosen model's
   // info file.
   String model = (String)inf_mod_combo.getSelectedItem();
   String info_path = DATA_STR + File.separator + model + File.separator + INFO_STR;
   String info = IRCheckInfo.read(info_path);
   inf_mod_ta.setText(info);

  // PART II: MENUES (check, select)
  // ---------------------------------------------------------------------
  } else if (command.equals("show_irCheck")) {
   // "show_irCheck" comes from the extra button that showJUME gives the structure editor, with
   // this object as its listener.
   frame.show();

  } else if (command.equals("menu_show")) {
   showJUME(true);

  } else if (command.equals("menu_open")) {
   // se is set by initGUI, which calls showJUME before the frame is shown.
   se.load(false);

  } else if (command.equals("menu_pref")) {
   displayPreferences();

  // HELP MENU
  } else if (command.startsWith("help_")) {
   // The command doubles as the page anchor, so "help_new" opens IRCheck_Manual.html#help_new.
   displayHelp("IRCheck_Manual.html", command);

  } else if (command.equals("menu_register") || command.equals("register")) {
   // Both the menu item and a "register" command lead to the same dialog.
   register();

  } else if (command.equals("menu_about")) {
   displayAbout(true);
   
  } else if (command.equals("menu_exit")) {
   // The exit status is 0 whether or not a calculation thread is still running.
   System.exit(0);
  }
 }

 /**
  * Check input for use model.
  */
 private int checkUseInput() {

  // model: empty?
  use_mod_name = (String)use_mod_combo.getSelectedItem();
  // The return codes are: 0 for valid, 1 for the model, 10 to 12 for structure correlation, 20 to
  // 22 for spectra correlation, 2 and 3 for an empty or missing input file (the same for SD and
  // Jcamp), 4 for no output, and 5 for a declined overwrite.
  if ((use_mod_name == null) || use_mod_name.equals("")) {
   String err_str = new String("Model is undefined!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 1;
  }

  // lin reg?
  use_lin_reg = lin_reg_btn.isSelected();

  // structure correlation: empty?
  String use_stru_str = use_stru_fld.getText();
  if ((use_stru_str == null) || use_stru_str.equals("")) {
   String err_str = new String("Structure correlation is undefined!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 10;
  }

  // structure correlation: wrong?
  if (Convert.str_no_float(use_stru_str)) {
   // This rejects text that Convert does not accept as a float, before it is parsed.
   String err_str = new String("Structure correlation must be a value between -1 and +1!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 11;
  }
  // The range is inclusive: 1.0 and -1.0 pass, while 1.01 fails with code 12.
  use_stru_corr = Convert.str2float(use_stru_str);
  if ( (use_stru_corr < -1) || (use_stru_corr > 1) ) {
   String err_str = new String("Structure correlation must be a value between -1 and +1!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 12;
  }

  // spectra correlation: empty?
  String use_spec_str = use_spec_fld.getText();
  if ((use_spec_str == null) || use_spec_str.equals("")) {
   String err_str = new String("Spectra correlation is undefined!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 20;
  }

  // spectra correlation: wrong?
  if (Convert.str_no_float(use_spec_str)) {
   String err_str = new String("Spectra correlation must be a value between -1 and +1!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 21;
  }
  use_spec_corr = Convert.str2float(use_spec_str);
  if ( (use_spec_corr < -1) || (use_spec_corr > 1) ) {
   String err_str = new String("Spectra correlation must be a value between -1 and +1!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 22;
  }

  // SD-file: empty?
  use_inp_sdf_p = use_inp_sdf_fld.getText();
  // The input paths are checked only for being non-empty and existing, not for their format.
  if (use_inp_sdf_p.equals("")) {
   String err_str = new String("Input SD-file is undefined!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 2;
  }

  // SD-file: not existing?
  File inp_file = new File(use_inp_sdf_p);
  // exists() is also true for a directory, which passes this check.
  if (!inp_file.exists()) {
   String err_str = new String("Can't find input SD-file '" + use_inp_sdf_p + "'!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 3;
  }

  // jcamp-file: empty?
  use_inp_jmp_p = use_inp_jmp_fld.getText();
  if (use_inp_jmp_p.equals("")) {
   String err_str = new String("Input Jcamp-file is undefined!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 2;
  }

  // jcamp-file: not existing?
  inp_file = new File(use_inp_jmp_p);
  if (!inp_file.exists()) {
   String err_str = new String("Can't find input Jcamp-file '" + use_inp_jmp_p + "'!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 3;
  }

  // output file: empty?
  use_out_path = use_out_fld.getText();
  if (use_out_path.equals("")) {
   String err_str = new String("Output file is undefined!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 4;
  }

  // output file: exists? -> ask user
  File out_file = new File(use_out_path);
  // An existing output file leads to a confirmation prompt rather than an error.
  if (out_file.exists()) {
   String err_str = new String("Output file '" + use_out_path + "' already exists!\n" +
                               "Do you want to replace it?");
   int n = JOptionPane.showConfirmDialog(frame, err_str, "Warning",
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.WARNING_MESSAGE);
   if (n == JOptionPane.NO_OPTION) return 5;
  }

  // All fields, including use_lin_reg, are now set for the thread.
  return 0;
 }

 /**
  * Check input for new model.
  */
 private int checkNewInput() {

  // model name: empty?
  new_mod_name = new_mod_fld.getText();
  // Both an empty name and an overlong one return 1.
  if (new_mod_name.equals("")) {
   String err_str = new String("Model name is undefined!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 1;
  }

  // The limit is 30 characters: a 30-character name passes and a 31-character name is rejected.
  if (new_mod_name.length() > 30) {
    String err_str = new String("Model name is too long!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 1;
  }

  // forbidden model name (Default?)
  if (new_mod_name.equalsIgnoreCase(DEF_STR) || new_mod_name.equalsIgnoreCase(GLOB_STR) ) {
   // This comparison ignores case, as modelExists does.
   String err_str = new String("Model names '" + DEF_STR + "' and '" + GLOB_STR + "' are " +
                               "reserved for IRCheck!");
   // Reserved names are rejected whatever their case, for example "default" or "GLOBAL".
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 2;
  }

  // aux. model: empty?
  if (aux_mod_btn.isSelected()) {
   // The combo is read only while the expand box is ticked.
   aux_mod_name = (String)aux_mod_combo.getSelectedItem();
   if ((aux_mod_name == null) || aux_mod_name.equals("")) {
    String err_str = new String("Model to expand is undefined!");
    JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
    return 3;
   }

   // same name as new model?
   if (aux_mod_name.equals(new_mod_name)) {
    // The exact-case match here differs from modelExists, which ignores case.
    String err_str = new String("New model name can't be the same\nas the model to expand!");
    JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
    return 4;
   }
  } else {
   // The empty string signals "no model to expand" to NewModelThread.
   aux_mod_name = "";
  }

  // model name: model already existing? -> ask user
  if (modelExists(new_mod_name)) {
   // An existing name leads to a prompt; any answer but Yes returns 5.
   String err_str = new String("Model '" + new_mod_name + "' already exists!\n" +
                               "Do you want to replace it?");
   int  n = JOptionPane.showConfirmDialog(frame, err_str, "Warning",
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.WARNING_MESSAGE);
   if (n != JOptionPane.YES_OPTION) return 5;

   // Uses the confirming overload, so the user is asked again. A "no" or a closed dialog at that
   // prompt also aborts with 5. The model replaced is the one listed under that name in any case.
   String existing = new_mod_name;
   // The loop starts at 1 and skips the default, matching modelExists. It finds the stored
   // spelling, so typing "mymodel" when "MyModel" exists deletes the "MyModel" directory and combo
   // entry.
   for (int i=1; i<num_models; i++)
    if (((String)use_mod_combo.getItemAt(i)).equalsIgnoreCase(new_mod_name))
     existing = (String)use_mod_combo.getItemAt(i);
   // This overload asks again and, on success, updates every combo and num_models.
   if (!deleteModel(existing)) return 5;
  }

  // input sd-file: empty?
  new_inp_sdf_p = new_inp_sdf_fld.getText();
  // The input files are checked only after any replaced model has already been deleted.
  if (new_inp_sdf_p.equals("")) {
   String err_str = new String("Input SD-file is undefined!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 6;
  }

  // input sd-file: exist?
  File inp_file = new File(new_inp_sdf_p);
  // Codes 6 and 7 are each shared between the SD and Jcamp checks.
  if (inp_file.exists() != true) {
   String err_str = new String("Can't find input SD-file '" + new_inp_sdf_p + "'!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 7;
  }

  // jcamp-file: empty?
  new_inp_jmp_p = new_inp_jmp_fld.getText();
  if (new_inp_jmp_p.equals("")) {
   String err_str = new String("Input Jcamp-file is undefined!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 6;
  }

  // jcamp-file: exist?
  inp_file = new File(new_inp_jmp_p);
  if (inp_file.exists() != true) {
   String err_str = new String("Can't find input Jcamp-file '" + new_inp_jmp_p + "'!");
   JOptionPane.showMessageDialog(frame, err_str, "Error", JOptionPane.ERROR_MESSAGE);
   return 7;
  }

  return 0;
 }

 /**
  * Check if model already exists.
  */
 private boolean modelExists(String mod_name) {

  // important: not case sensitive!
  String up_model = mod_name.toUpperCase();
  // The loop skips index 0 (the default) and relies on num_models matching use_mod_combo's item
  // count. For example, "abc" matches an entry "ABC".
  for (int i=1; i<num_models; i++) {
   String existing = (String)use_mod_combo.getItemAt(i);
   String up_exist = existing.toUpperCase();
   if (up_exist.equals(up_model))
    return true;
  }

  return false;
 }

 /**
  * Delete model with confirmation (call helper).
  */
 private boolean deleteModel(String model) {
  // Asks the user, then updates the combos.
  return deleteModel(model, true, true);
 }

 /**
  * Delete model - with or without confirmation.
  * (call helper).
  */
 private boolean deleteModel(String model, boolean ask_user) {
  // The ask_user choice is passed through, and the combos are always updated.
  return deleteModel(model, ask_user, true);
 }

 /**
  * Delete model - with or without confirmation.
  */
 private boolean deleteModel(String model, boolean ask_user, boolean update_combo) {
  
  // maybe ask user
  if (ask_user) {
   // The prompt names the model as given, in the case stored in the combo.
   String prompt = "Really delete model '" + model + "' ?";
   int n = JOptionPane.showConfirmDialog(frame, prompt,
                                         "Warning",
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.WARNING_MESSAGE);
   // Closing the dialog counts as a refusal.
   if (n != JOptionPane.YES_OPTION) return false;
  }

  // delete model directory
  String mod_path = DATA_STR + File.separator + model;
  // Failures while deleting the directory are printed and return false, leaving the combos.
  try {
   // The directory is removed together with its contents.
   FileTools.deleteAllIncl(mod_path);
  } catch (Exception e) {
   System.out.println(e);
   return false;
  }

  // update combo
  if (update_combo)
   updateCombos(true, model);

  return true;
 }

 /**
  * Enable/Disable Radio Buttons.
  */
 private void enableShow(boolean enable) {
  // All three radio buttons always share one enabled state.
  show_org_btn.setEnabled(enable);
  show_asc_btn.setEnabled(enable);
  show_dsc_btn.setEnabled(enable);
 }

 /**
  * Update model combos (add or remove an entry to all combos)
  */
 public static void updateCombos(boolean remove, String model) {

  // Adding the first model after the default removes the DEF_STR placeholder and enables deletion.
  // For example, with only Default present, adding "A" leaves num_models at 2.
  if ((num_models == 1) && (!remove)) {
   del_mod_combo.removeItem(DEF_STR);
   del_mod_combo.setEnabled(true);
   del_mod_btn.setEnabled(true);
  }

  // Removing the last non-default model adds the placeholder before the model's entry is removed,
  // so del_mod_combo never becomes empty.
  if ((num_models == 2) && (remove)) {
   del_mod_combo.addItem(DEF_STR);
   del_mod_combo.setEnabled(false);
   del_mod_btn.setEnabled(false);
  }

  // The same model is removed from or added to all four combos, so their contents stay in step.
  if (remove) {
   use_mod_combo.removeItem(model);
   aux_mod_combo.removeItem(model);
   inf_mod_combo.removeItem(model);
   del_mod_combo.removeItem(model);

   use_mod_combo.repaint();
   aux_mod_combo.repaint();
   inf_mod_combo.repaint();
   del_mod_combo.repaint();
  } else {
   use_mod_combo.addItem(model);
   aux_mod_combo.addItem(model);
   inf_mod_combo.addItem(model);
   del_mod_combo.addItem(model);

   use_mod_combo.repaint();
   aux_mod_combo.repaint();
   inf_mod_combo.repaint();
   del_mod_combo.repaint();
  }

  // important: all other actions and fields refer to num_models
  num_models = use_mod_combo.getItemCount();
 }

 /**
  * Show registration dialog
  */
 public void register() {

  // The previous state is kept because a failed or cancelled registration must not demote an
  // already registered user.
  boolean was_registered = false;
  if (is_registered) was_registered = true;

  String reg_path = DATA_STR + File.separator + "registry";
  Security sec = new Security(VERSION_STRING, reg_path);
  // The dialog result replaces is_registered, and the About text is refreshed only on success.
  is_registered = sec.register(frame);

  if (is_registered) {
   register_string = sec.user + ", " + sec.org + ", " + sec.city;
  } else if (was_registered) {
   is_registered = true;
  }
 }

 /**
  * Use chooseFile(String, String, String).
  */
 private String chooseFile(String title, String button) {
  return chooseFile(title, button, null);
 }

 /**
  * Show file-chooser-dialog.
  */
 private String chooseFile(String title, String button, String def_file) {
  // Each chooser method creates the shared FileChooserTools on its first call.
  if (file_chooser == null)
   file_chooser = new FileChooserTools (frame);
  else if (first_chooser_call)
   return null;

  // The result is the chosen path, or whatever show returns on cancel. The callers treat null as
  // no choice.
  String filename = file_chooser.show(title, button, def_file);
  first_chooser_call = false;
  return filename;
 }

 /**
  * Show mol-file-chooser-dialog.
  */
 private String chooseMolFile(String title, String button) {
  // Only files with the extensions mol, sd or sdf are offered.
  String sdf_prompt = "MDL Mol- or Structure-Files";
  String[] sdf_filter = {"mol", "sd", "sdf"};

  if (file_chooser == null)
   file_chooser = new FileChooserTools (frame);
  else if (first_chooser_call)
   return null;

  // The chooser and the flag are shared with the other choose methods.
  String filename = file_chooser.show(title, button, null, sdf_filter, sdf_prompt);
  first_chooser_call = false;
  return filename;
 }

 /**
  * Show jcamp-file-chooser-dialog.
  */
 private String chooseJcampFile(String title, String button) {
  // Only files with the extensions dx or jcamp are offered.
  String dx_prompt = "JCAMP Spectra Files";
  String[] dx_filter = {"dx", "jcamp"};

  if (file_chooser == null)
   file_chooser = new FileChooserTools (frame);
  else if (first_chooser_call)
   return null;

  // The same flag and chooser rules apply as for the mol-file chooser.
  String filename = file_chooser.show(title, button, null, dx_filter, dx_prompt);
  first_chooser_call = false;
  return filename;
 }

 /**
  * Display editor, load template and position frame.
  */
 public void showJUME(boolean show_frame) {

  // The editor is built only once; later calls only change its visibility.
  if (se == null) {
   se = new StructureEditor();
   se.setTemplateName("Templates.sdf");
   se.initPreferences(DATA_STR + File.separator + "jume_preferences.txt");

   String[] lbl = {"Show IRCheck"};
   String[] cmd = {"show_irCheck"};
   // Passing this object registers it for the editor's "Show IRCheck" button, whose command is
   // "show_irCheck".
   StructureEditor.mainExtern(se, this, cmd, lbl, false, show_frame);

   // position editor frame
   GUI.locate(frame, StructureEditor.jume_frame, GUI.RIGHT);
  }

  // The editor's frame exists at this point, because the block above ran on the first call.
  StructureEditor.jume_frame.setVisible(show_frame);
 }

 /**
  * Show general error dialogs.
  */
 private void showErrorDialog(int err) {
  // Code 1 maps to the empty-formula message; any other code gives a generic error.
  String errStr;
  switch(err) {
   case 1:
    errStr = "Molecular formula is empty!";
    break;
   default:
    errStr = "Unknown IRCheck error!";
  }
  JOptionPane.showMessageDialog(frame, errStr, "Error", JOptionPane.ERROR_MESSAGE);
 }

 /**
  * Display preferences-dialog.
  */
 private void displayPreferences() {
  // The modal dialog wraps the structure editor's preference panel and is built once.
  if (pref_dialog == null) {
   pref_dialog = new JDialog(frame, "IRCheck Preferences", true);
   JPanel jume_panel = StructureEditor.prefs.createPanel(frame, pref_dialog);
   pref_dialog.getContentPane().add(jume_panel);
   pref_dialog.pack();
   pref_dialog.setResizable(false);
  }

  // The dialog is centred on the frame before each show.
  GUI.locate(frame, pref_dialog, GUI.CENTER);
  pref_dialog.show();
 }

 /**
  * Display about-dialog.
  */
 private void displayAbout(boolean click_away) {
  // The first call creates the dialog; later calls only refresh the registration text, which may
  // have changed since.
  if (about_dialog == null) {
   about_dialog = new AboutDialog(frame, VERSION_STRING, register_string);
  } else {
   about_dialog.setRegStr(register_string);
  }

  // Click-away is switched on only when requested and is never switched off here.
  if (click_away) about_dialog.setClickAway(true);
  about_dialog.show();
 }

 /**
  * Display topic-based help.
  */
 private void displayHelp(String file, String which) {

  // The help dialog is built once, 600 by 400 pixels, with "#help_top" as its top page, and placed
  // to the right of the frame.
  if (help_dialog == null) {
   help_dialog = new HelpDialog(frame, new Dimension(600, 400));
   help_dialog.setTopPage(file + "#help_top");
   GUI.locate(frame, help_dialog, GUI.RIGHT);
  }

  // Each call opens the manual at the requested anchor.
  help_dialog.setPage(file + "#" + which);
  help_dialog.show();
 }
}
