/*
 * Collects everything a structure-generation run needs into one InputData_t: molecular formula,
 * numeric min/max limits, atom and cycle-size constraints, drawn fragments and forbidden strained
 * fragments. It then writes that data as the .dat and .mol files handed to an external executable.
 * Data moves between widgets and inp_data in two directions: updateGUI copies inp_data into the
 * widgets, and fillInputData copies widget values back; snapshotting, saving and running each call
 * fillInputData first. frag_vector and inp_data.frgd_vector are parallel lists matched by index,
 * as are atom_strings/atom_vector and cycle_strings/cycle_vector. The nested list, panel and frame
 * classes edit these shared lists through their owner reference, mostly after pushing an undo
 * snapshot.
 */
package Upstream.Assemble;

import Upstream.Assemble.AtomTagConstraint.AtcManager;
import Upstream.JUME.DataHandle;
import Upstream.JUME.StructureDrawing;
import Upstream.JUME.StructureEditor;
import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;
import Upstream.MolCT.ElementTable_t;
import Upstream.MolCT.ElementVector_t;
import Upstream.MolCT.MolCT_t;
import Upstream.MolCT.Molfile;
import Upstream.MolCT.MolfileException;
import Upstream.MolCT.SuperAtom_t;
import Upstream.Ranking.RankingInitializer;
import Upstream.Ranking.RankingInput;
import Upstream.Utilities.AboutDialog;
import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.Convert;
import Upstream.Utilities.FileChooserTools;
import Upstream.Utilities.GUI;
import Upstream.Utilities.HelpDialog;
import Upstream.Utilities.JMinMaxField;
import Upstream.Utilities.Native;
import Upstream.Utilities.Security;
import Upstream.Utilities.UndoStack;
import Upstream.Utilities.Versions;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Date;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Serves as the single ActionListener for the menu bar, the Valency button and the commands sent
 * back by the structure editor and the atom-tag dialog, dispatching on the action command string.
 * main creates the one instance and keeps it in the static field ass_gui.
 */
public class AssembleGUI implements ActionListener {
  /**
   * Snapshot for undo and redo: a deep copy of the input data plus the project and master-project
   * names current when it was taken, so undo can reopen the project the data belonged to.
   */
  class UndoItem {
    InputData_t input_data;
    String project_name;
    String master_project_name;

    UndoItem(InputData_t ipd, String pn, String mpn) {
      input_data = ipd;
      project_name = pn;
      master_project_name = mpn;
    }
  }

  // Definitions for Assemble GUI ////////////////////////////////////////////
// Actual program name and version number
  public static String VERSION_STRING = "Assemble 2.0.6";

  // The data to be used for Assemble
  public InputData_t inp_data = new InputData_t();

  // A manager for the (sub) project handling
  private ProjectManager project_manager;
  private JMenu project_menu;

  // The GUI fragment entries and the list strings - used for GUI only!
  public Vector frag_vector;
  /**
   * Display strings for the atom list, index-parallel to inp_data.atom_vector; JAtomList always
   * changes both at the same index.
   */
  private Vector atom_strings;
  /**
   * Display strings for the cycle-size list, index-parallel to inp_data.cycle_vector in the same
   * way.
   */
  private Vector cycle_strings;

  // The Assemble fragments itself
  public MolCT_t ass_frags = new MolCT_t();

  // The parsed molecular formula
  public ElementVector_t mol_form = null;

  // Set the sytem newline string
  static final String SYSTEM_NL = System.getProperty("line.separator");

  // GUI dimensional definitions
  static final Color APPLET_COLOR = new Color(0xCCCCCC);
  static final Color LIGHT_GR_COLOR = new Color(0xE2E2E2);

  static final int FLD_W = 200;
  static final int FLD_H = 140;

  static final int MOL_F = 14;
  /**
   * Drawing area inside a 200x140 fragment cell: MOL_W = 200 - 28 = 172 and MOL_H = 140 - 14 - 14
   * = 112. addFragment scales each structure to fit these, and MOL_F (14) is the margin added
   * above and below when a cell is shrunk.
   */
  static final int MOL_W = FLD_W - 28;
  static final int MOL_H = FLD_H - 14 - 14;

  static final int SCROL = 18;

  static final int SPC_W = 12;
  static final int SPC_H = 8;

  static final int GAP_W = 2;
  static final int GAP_H = 2;

  static final int LST_W = 172;
  static final int A_LST_H = 80;
  static final int C_LST_H = 60;

  /**
   * CEL_H is the list row height used by the mouse handlers to decide whether a click hit the
   * selected row; TXT_H (20) is the height of the per-fragment min/max fields and header labels.
   */
  static final int CEL_H = 14;
  static final int TXT_W = 33;
  static final int TXT_H = CEL_H + 6;

  /**
   * Width of the fragment header and scroll area; header label positions are computed so the last
   * label fills up to this width.
   */
  static final int FRG_W = 379;

  /**
   * Short names for GridBagConstraints fill and anchor values, passed to constrain throughout the
   * layout code.
   */
  static final int GBCH = GridBagConstraints.HORIZONTAL;
  static final int GBCC = GridBagConstraints.CENTER;
  static final int GBCE = GridBagConstraints.EAST;
  static final int GBCW = GridBagConstraints.WEST;

  // Text labels for the forbidden fragment handling
  final String fbdStr = "Forbidden Fragments: ";
  final String frgStr = "Fragments: ";

  // Ability to register (for either full version or ranking)
  static final int UNREG = 0;
  static final int STANDARD = 1;
  static final int RANKING = 2;
  /**
   * Registration level, set in initGUI and by register(); UNREG makes checkInput limit heavy atoms
   * and blocks ranking unless the formula is in the version's list.
   */
  static int registered_for = UNREG;
  static String register_string = "unregistered!";

  // Flags are set initExe() if an assemble executable was found
  static boolean ass_bc_exe = false;
  /**
   * Of these flags, createMenuBar reads ass_bc_exe to enable Calculate; the other two are only
   * printed by main.
   */
  static boolean ass_mw_exe = false;
  static boolean ass_mwo_exe = false;

  // The actual height of the jume_fragment panel
  int act_h = GAP_H;

  // Are we doing a popup at the moment?
  boolean wasPopUp = false;

  // Sub-Dialogs and children
  ATCDialog atc_dialog = null;

  /**
   * Scratch entry built by the atom dialog before it is stored in inp_data.atom_vector, or the
   * stored entry loaded for editing.
   */
  AtomHbr_t atom_hbr = null;

  /**
   * Scratch entry for the cycle-size dialog, used the same way as atom_hbr.
   */
  CycleSize_t cycle_size = null;

  JFragPanel frgPnl = null;

  CloseableJFrame frame;    // The main frame object
  static AssembleGUI ass_gui; // The static instance holding the main frame

  AboutDialog about_dialog = null;  // An about dialog
  HelpDialog help_dialog = null;    // An help dialog

  RankingInput ranking_inp = null;
  RankingInitializer rank_init = null;

  JDialog pref_dialog = null;      // Preferences dialog for JUME

  StructureEditor se = null;       // The editor modules

  FileChooserTools file_chooser = null;
  /**
   * Once the chooser exists, chooseFile returns null while this is still true; it turns false
   * after the first chooser dialog returns.
   */
  boolean first_chooser_call = true;

  // The input fields
  JAtomList atomList = null;

  JCycleList cycleList = null;

  JScrollPane atomScrollPane = null;
  JScrollPane cycleScrollPane = null;
  JScrollPane scrFrg = null;
  JFbdFragFrame fragFrame = null;

  JTextField molTxt = null;

  /**
   * Each min field is linked to its max partner by setThatField in initGUI; an empty field reads
   * back as -1 through jmmFld2int, meaning no limit.
   */
  JMinMaxField rgsMin = null;
  static JMinMaxField rgsMax = null;

  JMinMaxField cycMin = null;
  static JMinMaxField cycMax = null;

  JMinMaxField dbdMin = null;
  static JMinMaxField dbdMax = null;

  JMinMaxField tbdMin = null;
  static JMinMaxField tbdMax = null;

  JMinMaxField htHMin = null;
  static JMinMaxField htHMax = null;

  JMinMaxField cpHMin = null;
  static JMinMaxField cpHMax = null;

  JMinMaxField vnHMin = null;
  static JMinMaxField vnHMax = null;

  JMinMaxField symMin = null;
  static JMinMaxField symMax = null;

  // Handles to interactively labled Elements
  JLabel fbdLbl = null;
  JLabel frgLbl = null;

  // Create the molecular formula text field
  private JPanel molPnl = null;            // Container panel
  private JButton valBtn = null;           // Valency button

  // The UndoStack
  private UndoStack undo_stack = new UndoStack(10);

  // Some menu items must be enabled/disabled
  JMenuItem undo_menu;
  JMenuItem redo_menu;

  /////////////////////////////////////////////////////////////////////////////

  // The constructor
  public AssembleGUI() {
    // Initial capacity 8, growing by 8. updateGUI later replaces atom_strings and cycle_strings
    // with new vectors, so code must read them from these fields rather than keep a reference.
    frag_vector = new Vector(8, 8);
    atom_strings = new Vector(8, 8);
    cycle_strings = new Vector(8, 8);
  }

  /**
   * Order matters: the version is fixed before VERSION_STRING gets its flag, and the executable
   * flags are set before initGUI because createMenuBar reads ass_bc_exe to enable Calculate.
   */
  public static void main(String args[]) {
    // Set the desired version
    Versions.setVersion(1);

    VERSION_STRING = VERSION_STRING + Versions.getVersionFlag();

    // Create the GUI
    ass_gui = new AssembleGUI();

    // And try to get the Assemble executables to run
    ass_mw_exe = Native.initExe("ASSEMBLE.MW");
    ass_mwo_exe = Native.initExe("ASSEMBLE.MWO");
    ass_bc_exe = Native.initExe("Assemble.BC");

    ass_gui.initGUI();
    System.out.println("AssembleGUI.initGUI() called"
        + ", ass_bc_exe=" + ass_bc_exe
        + ", ass_mw_exe=" + ass_mw_exe
        + ", ass_mwo_exe=" + ass_mwo_exe
    );
  }

  // And do the initialization
  public void initGUI() {
    // Builds the window in one pass: frame and project manager first, since the registration path
    // and title come from it; then the registration check, the fixed input grid, the fragment
    // header and scrolling fragment panel, the menu bar, and a hidden structure editor before the
    // frame is shown.
    String proj_dir;
    String reg_path;
    Security sec;

    // The frame itself
    frame = new CloseableJFrame();
    frame.exitOnClose(true);
    frame.disposeOnClose(true);

    // Create the project manager
    project_manager = new ProjectManager(frame, this);
    frame.setTitle(project_manager.getTitle());

    proj_dir = project_manager.getBasicProjectDir() + File.separator;
    reg_path = proj_dir + "register";

    // Show the about dialog - if there is no registration
    sec = new Security(VERSION_STRING, reg_path);

    // Only version 1 reads registration files. The standard key is tried first and the ranking key
    // only if that fails, so a standard registration takes precedence.
    if (Versions.getVersion() == 1) {
      if (sec.isRegistered()) {
        registered_for = STANDARD;
      } else {
        Security r_sec = new Security("Ranking" + VERSION_STRING, reg_path);

        if (r_sec.isRegistered()) {
          registered_for = RANKING;
        }
      }
    }

    boolean is_registered = false;

    if (registered_for != UNREG) {
      is_registered = true;
    }

    if (is_registered) {
      register_string = sec.user + ", " + sec.org + ", " + sec.city;
    } else {
      // Unregistered version-1 users get the registration dialog at once; a successful
      // registration there changes registered_for and register_string before the about dialog is
      // built.
      if (Versions.getVersion() == 1) {
        register("");
      }
    }

    // Click-away is enabled only for registered users here; after the frame is shown the dialog is
    // hidden for them or shown again with click-away for the others.
    displayAbout(is_registered);

    GridBagLayout gridbag = new GridBagLayout();

    // Create the input panel to hold the fixed part
    JPanel inpPnl = new JPanel();
    inpPnl.setLayout(gridbag);

    // Create the controls
    molTxt = GUI.newPlnJTextField();

    valBtn = GUI.newBldJButton("Valency");
    valBtn.setMargin(new Insets(1, 1, 1, 1));
    valBtn.addActionListener(this);

    JLabel numLbl = GUI.newBldJLabel("Number of:");
    JLabel minLbl = GUI.newPlnJLabel("min");
    JLabel maxLbl = GUI.newPlnJLabel("max");

    JLabel rgsLbl = GUI.newBldJLabel("Rings");
    // Min and max fields are paired in both directions so each knows its partner; the same pattern
    // repeats for every limit below.
    rgsMin = new JMinMaxField("", true);
    rgsMax = new JMinMaxField("", false);

    rgsMin.setThatField(rgsMax);
    rgsMax.setThatField(rgsMin);

    JLabel cycLbl = GUI.newBldJLabel("Cycles");
    cycMin = new JMinMaxField("", true);
    cycMax = new JMinMaxField("", false);

    cycMin.setThatField(cycMax);
    cycMax.setThatField(cycMin);

    JLabel dbdLbl = GUI.newBldJLabel("Double Bonds");
    dbdMin = new JMinMaxField("", true);
    dbdMax = new JMinMaxField("", false);

    dbdMin.setThatField(dbdMax);
    dbdMax.setThatField(dbdMin);

    JLabel tbdLbl = GUI.newBldJLabel("Triple Bonds");
    tbdMin = new JMinMaxField("", true);
    tbdMax = new JMinMaxField("", false);

    tbdMin.setThatField(tbdMax);
    tbdMax.setThatField(tbdMin);

    JLabel htHLbl = GUI.newBldJLabel("H O-CHn, N-CHn");
    htHMin = new JMinMaxField("", true);
    htHMax = new JMinMaxField("", false);

    htHMin.setThatField(htHMax);
    htHMax.setThatField(htHMin);

    JLabel cpHLbl = GUI.newBldJLabel("H cyclopropylic");
    cpHMin = new JMinMaxField("", true);
    cpHMax = new JMinMaxField("", false);

    cpHMin.setThatField(cpHMax);
    cpHMax.setThatField(cpHMin);

    JLabel vnHLbl = GUI.newBldJLabel("H vinyl-aromatic");
    vnHMin = new JMinMaxField("", true);
    vnHMax = new JMinMaxField("", false);

    vnHMin.setThatField(vnHMax);
    vnHMax.setThatField(vnHMin);

    JLabel symLbl = GUI.newBldJLabel("C13-NMR Signals");
    symMin = new JMinMaxField("", true);
    symMax = new JMinMaxField("", false);

    symMin.setThatField(symMax);
    symMax.setThatField(symMin);

    // Create heading and variable List (to measure the string length)

    final String minMaxStr = "min" + "  " + "max" + "       ";

    JLabel atmLbl = GUI.newBldJLabel("Atoms:");
    JLabel ammLbl = GUI.newPlnJLabel(minMaxStr);

    JLabel clsLbl = GUI.newBldJLabel("Cycle Sizes:");
    JLabel cmmLbl = GUI.newPlnJLabel(minMaxStr);

    FontMetrics plainFM = ammLbl.getFontMetrics(ammLbl.getFont());
    int minMaxLength = plainFM.stringWidth(minMaxStr);

    // The lists display atom_strings and cycle_strings, which JAtomList and JCycleList update in
    // step with inp_data.
    atomList = new JAtomList(this, atom_strings);
    atomList.setBackground(LIGHT_GR_COLOR);
    atomScrollPane = new JScrollPane(atomList);

    // Set the preferred list size
    Dimension d = new Dimension(LST_W, A_LST_H);

    atomScrollPane.setPreferredSize(d);

    cycleList = new JCycleList(this, cycle_strings);
    cycleList.setBackground(LIGHT_GR_COLOR);
    cycleScrollPane = new JScrollPane(cycleList);

    d = new Dimension(LST_W, C_LST_H);

    cycleScrollPane.setPreferredSize(d);

    // And arrange the components

    molPnl = new JPanel(new BorderLayout());
    // Puts the formula label and molTxt into molPnl, so molTxt must already exist at this point.
    setMolPanelForMainProjects();

    int xPos, yPos;

    xPos = 0;
    yPos = 0;

    // Grid: row 0 holds the formula panel across four columns, row 1 the headings, rows 2 to 9 the
    // eight limits with labels in column 0, min fields in column 1 and max fields in column 2;
    // column 3 holds the atom list (rows 2 to 5) and cycle list (rows 7 to 9) under headings on
    // rows 1 and 6.
    constrain(inpPnl, molPnl, xPos, yPos, 4, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, SPC_H);

    xPos = 0;
    yPos = 1;

    constrain(inpPnl, numLbl, xPos++, yPos, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, 2 * SPC_H);
    constrain(inpPnl, minLbl, xPos++, yPos, 1, 1, GBCH, GBCW, 0.0, 0.0, GAP_W, 2 * SPC_H);
    constrain(inpPnl, maxLbl, xPos++, yPos, 1, 1, GBCH, GBCW, 0.0, 0.0, GAP_W, 2 * SPC_H);

    // atmLbl and ammLbl share cell (3,1); the larger left inset of ammLbl shifts it right so
    // heading and min/max legend sit side by side. The cycle headings on row 6 repeat this.
    constrain(inpPnl, atmLbl, xPos, yPos, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, 2 * SPC_H);
    constrain(inpPnl, ammLbl, xPos, yPos, 1, 1, GBCH, GBCW, 0.0, 0.0, 196 - minMaxLength, 2 * SPC_H);

    xPos = 3;
    yPos = 6;

    constrain(inpPnl, clsLbl, xPos, yPos, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, 0);
    constrain(inpPnl, cmmLbl, xPos, yPos, 1, 1, GBCH, GBCW, 0.0, 0.0, 196 - minMaxLength, 0);

    xPos = 0;
    yPos = 2;

    constrain(inpPnl, rgsLbl, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.25, SPC_W, 0);
    constrain(inpPnl, cycLbl, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.25, SPC_W, 0);
    constrain(inpPnl, dbdLbl, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.25, SPC_W, 0);
    constrain(inpPnl, tbdLbl, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.25, SPC_W, 0);
    constrain(inpPnl, htHLbl, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, SPC_W, 0);
    constrain(inpPnl, cpHLbl, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, SPC_W, 0);
    constrain(inpPnl, vnHLbl, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, SPC_W, 0);
    constrain(inpPnl, symLbl, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, SPC_W, 0);

    xPos = 1;
    yPos = 2;

    constrain(inpPnl, rgsMin, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, cycMin, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, dbdMin, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, tbdMin, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, htHMin, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, cpHMin, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, vnHMin, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, symMin, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);

    xPos = 2;
    yPos = 2;

    constrain(inpPnl, rgsMax, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, cycMax, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, dbdMax, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, tbdMax, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, htHMax, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, cpHMax, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, vnHMax, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);
    constrain(inpPnl, symMax, xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.00, GAP_W, 0);

    xPos = 3;
    yPos = 2;

    constrain(inpPnl, atomScrollPane, xPos, yPos, 1, 4, GBCH, GBCW, 1.0, 0.0, SPC_W, 0);

    xPos = 3;
    yPos = 7;

    constrain(inpPnl, cycleScrollPane, xPos, yPos, 1, 3, GBCH, GBCW, 1.0, 0.0, SPC_W, 0);

    // Create the fragment section
    JPanel hdrFrg = new JPanel();
    // Absolute layout so labels line up with the per-fragment controls: the min label at x = 2 +
    // 200 + 4 = 206 and the max label at 206 + 33 + 4 = 243, the x values addFragment uses for
    // min_fld and max_fld.
    hdrFrg.setLayout(null);

    fbdLbl = GUI.newBldJLabel(fbdStr + "0");
    frgLbl = GUI.newBldJLabel(frgStr + "0");

    JLabel ovrLbl = GUI.newPlnJLabel(" overlapping");
    JLabel fmnLbl = GUI.newPlnJLabel(" min");
    JLabel fmxLbl = GUI.newPlnJLabel(" max");

    int a, b, h;

    a = SPC_W;
    b = FLD_W;
    // y of the second header row: 2*8 + 20 + 8 = 44; the forbidden-fragments label sits above it
    // at y 16.
    h = 2 * SPC_H + TXT_H + SPC_H;

    fbdLbl.setBounds(a, 2 * SPC_H, b, TXT_H);
    frgLbl.setBounds(a, h, b, TXT_H);

    a = GAP_W + FLD_W + 2 * GAP_W;
    b = TXT_W;

    fmnLbl.setBounds(a, h, b, TXT_H);

    a += b + 2 * GAP_W;
    b = TXT_W;

    fmxLbl.setBounds(a, h, b, TXT_H);

    a += b + 2 * GAP_W;
    // The overlap label starts at 243 + 33 + 4 = 280 and takes the rest of the width, 379 - 280 =
    // 99.
    b = FRG_W - a;

    ovrLbl.setBounds(a, h, b, TXT_H);

    hdrFrg.add(fbdLbl);
    hdrFrg.add(frgLbl);
    hdrFrg.add(ovrLbl);

    hdrFrg.add(fmnLbl);
    hdrFrg.add(fmxLbl);

    // Header height 44 + 20 + 8 = 72, leaving a gap below the column labels.
    d = new Dimension(FRG_W, h + TXT_H + SPC_H);
    hdrFrg.setPreferredSize(d);

    // Create the GUI handling list of fragments
    frgPnl = new JFragPanel(this);
    frgPnl.setBackground(LIGHT_GR_COLOR);
    // No layout manager: addFragment and redrawFragments set every child's bounds, and
    // repaintFragments sets the preferred size that the scroll pane uses.
    frgPnl.setLayout(null);

    // Setup the fragment panel
    scrFrg = new JScrollPane(frgPnl);
    // Cells have a fixed width, so only vertical scrolling is offered.
    scrFrg.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    d = new Dimension(FRG_W, 120);
    scrFrg.setPreferredSize(d);

    // And join them together
    BorderLayout bl = new BorderLayout();

    JPanel allFrg = new JPanel();
    allFrg.setLayout(bl);
    allFrg.add(hdrFrg, BorderLayout.NORTH);
    allFrg.add(scrFrg, BorderLayout.CENTER);

    frame.getContentPane().add(inpPnl, BorderLayout.NORTH);
    frame.getContentPane().add(allFrg, BorderLayout.CENTER);

    frame.setJMenuBar(createMenuBar());
    frame.pack();

    // Ensure the existence of JUME
    if (se == null) {
      // Creates the structure editor without showing it, so se is non-null before any menu command
      // or fragment action uses it.
      showJUME(false);
    }

    frame.show();

    if (is_registered) {
      // The about dialog was opened earlier in this method; registered users see it only until the
      // main frame is up.
      about_dialog.hide();
    } else {
      displayAbout(true);
    }
  }

  // Create a menu bar for the Gui
  private JMenuBar createMenuBar() {
    // Each item's action command routes it to actionPerformed. Undo and redo start disabled and
    // are toggled by the undo methods, Calculate depends on ass_bc_exe, and Rank Output on whether
    // any ranking method exists.
    JMenuBar menu_bar = new JMenuBar();

    // Create the File menu
    JMenu file_menu = GUI.newBldJMenu("File");

    menu_bar.add(file_menu);

    addMenuItem(file_menu, "New Project", "menu_new_project", true);
    addMenuItem(file_menu, "Open Project ...", "menu_open_project", true);
    addMenuItem(file_menu, "Delete Project ...", "menu_delete_project", true);
    file_menu.addSeparator();
    addMenuItem(file_menu, "Load Input ...", "menu_load", true);
    addMenuItem(file_menu, "Save Input ...", "menu_save", true);
    addMenuItem(file_menu, "Import Data ...", "menu_imp", true);
    file_menu.addSeparator();
    addMenuItem(file_menu, "Exit", "menu_exit", true);

    // Create the Edit menu
    JMenu edit_menu = GUI.newBldJMenu("Edit");

    menu_bar.add(edit_menu);

    undo_menu = addMenuItem(edit_menu, "Undo", "menu_undo", false);
    redo_menu = addMenuItem(edit_menu, "Redo", "menu_redo", false);
    edit_menu.addSeparator();

    addMenuItem(edit_menu, "Add New Atom", "menu_add_atom", true);
    addMenuItem(edit_menu, "Add New Cycle Size", "menu_add_csize", true);
    edit_menu.addSeparator();

    addMenuItem(edit_menu, "Forbidden Fragments", "menu_fbd_frg", true);
    addMenuItem(edit_menu, "Draw New Fragment", "menu_draw_frg", true);
    edit_menu.addSeparator();

    addMenuItem(edit_menu, "Preferences ...", "menu_pref", true);

    // Create the Project menu
    project_menu = GUI.newBldJMenu("Project");

    menu_bar.add(project_menu);

    addMenuItem(project_menu, "Calculate ...", "menu_calc_bc", ass_bc_exe);
    project_menu.addSeparator();

    addMenuItem(project_menu, "Show Output", "menu_show_output", true);
    addMenuItem(project_menu, "Delete Output", "menu_delete_output", true);
    addMenuItem(project_menu, "Create SD File ...", "menu_create_sdf", true);
    project_menu.addSeparator();

    addMenuItem(project_menu, "Postprocess Output", "menu_edit_output", true);
    // Kept in a field because displayRanking later builds its RankingInput from it.
    rank_init = new RankingInitializer();

    // Ranking is only enabled if ranking methods are available
    if (rank_init.getNumMethods() < 1) {
      addMenuItem(project_menu, "Rank Output", "menu_rank_output", false);
    } else {
      addMenuItem(project_menu, "Rank Output", "menu_rank_output", true);
    }

    // Create the Help Menu
    JMenu help_menu = GUI.newBldJMenu("Help");

    menu_bar.add(help_menu);

    addMenuItem(help_menu, "Contents", "help_conts", true);
    addMenuItem(help_menu, "Menu Commands", "help_menu", true);
    addMenuItem(help_menu, "Input Fields", "help_fields", true);
    help_menu.addSeparator();

    addMenuItem(help_menu, "Register", "menu_register", true);
    addMenuItem(help_menu, "Register for Ranking", "menu_register_ranking", true);
    help_menu.addSeparator();

    addMenuItem(help_menu, "About Assemble", "menu_about", true);

    return menu_bar;
  }

  // A small helper
  private JMenuItem addMenuItem(JMenu menu, String label, String command, boolean enabled) {
    // Returns the item so callers can keep items they enable or disable later, as done for undo
    // and redo.
    JMenuItem mi = GUI.newBldJMenuItem(label);

    mi.setActionCommand(command);
    mi.addActionListener(this);
    menu.add(mi);
    mi.setEnabled(enabled);

    return mi;
  }

  // Update the Gui according to the input data
  public void updateGUI() {
    // Pushes inp_data into every widget. The lists get new JList objects, and fragment rows are
    // rebuilt from inp_data.frgd_vector with add_data false; frag_vector is replaced, so old rows
    // must already be removed from frgPnl (removeAllFragments) before this runs, or they would
    // stay on screen.
    molTxt.setText(inp_data.mol_form);

    rgsMin.setIntText(inp_data.rgs_min);
    rgsMax.setIntText(inp_data.rgs_max);

    cycMin.setIntText(inp_data.cyc_min);
    cycMax.setIntText(inp_data.cyc_max);

    dbdMin.setIntText(inp_data.dbd_min);
    dbdMax.setIntText(inp_data.dbd_max);

    tbdMin.setIntText(inp_data.tbd_min);
    tbdMax.setIntText(inp_data.tbd_max);

    htHMin.setIntText(inp_data.hth_min);
    htHMax.setIntText(inp_data.hth_max);

    cpHMin.setIntText(inp_data.cph_min);
    cpHMax.setIntText(inp_data.cph_max);

    vnHMin.setIntText(inp_data.vnh_min);
    vnHMax.setIntText(inp_data.vnh_max);

    symMin.setIntText(inp_data.sym_min);
    symMax.setIntText(inp_data.sym_max);

    atom_strings = new Vector(8, 8);

    int i;

    // Rebuilds the display strings from the data so both lists start out index-parallel.
    for (i = 0; i < inp_data.atom_vector.size(); i++) {
      AtomHbr_t atm_hbr = (AtomHbr_t)inp_data.atom_vector.elementAt(i);

      atom_strings.addElement(atm_hbr.toStr());
    }

    atomList = new JAtomList(this, atom_strings);
    atomList.setBackground(LIGHT_GR_COLOR);
    atomList.setListData(atom_strings);
    atomScrollPane.setViewportView(atomList);
    atomScrollPane.validate();
    atomScrollPane.repaint();

    cycle_strings = new Vector(8, 8);

    for (i = 0; i < inp_data.cycle_vector.size(); i++) {
      CycleSize_t cyc_size = (CycleSize_t)inp_data.cycle_vector.elementAt(i);

      cycle_strings.addElement(cyc_size.toStr());
    }

    cycleList = new JCycleList(this, cycle_strings);
    cycleList.setBackground(LIGHT_GR_COLOR);
    cycleList.setListData(cycle_strings);
    cycleScrollPane.setViewportView(cycleList);
    cycleScrollPane.validate();
    cycleScrollPane.repaint();

    // Counts the forbidden strained fragments among the seven flags for the header label.
    int total = 0;

    for (i = 0; i < 7; i++) {
      if (inp_data.strain_arr[i]) {
        total++;
      }
    }

    fbdLbl.setText(fbdStr + total);

    frag_vector = new Vector(8, 8);

    for (i = 0; i < inp_data.frgd_vector.size(); i++) {
      FragData_t frg_d = (FragData_t)inp_data.frgd_vector.elementAt(i);

      // add_data is false because the data is already in frgd_vector; only the GUI row is built.
      addFragment(frg_d, false);
    }

    repaintFragments();
  }

  // Add fragment specific for subclass use
  public void addFragment(MolCT_t molecule) {
    // Entry point for the editor's add_fragment command. In sub projects new fragments are marked
    // overlapping, and addFragment disables their overlap box, so they stay overlapping.
    FragData_t frgd = new FragData_t(molecule);

    if (project_manager.isSubProject()) {
      frgd.overlap = true;
    }

    addFragment(frgd, true);
  }

  /**
   * Builds one fragment row: scales and centres the structure in a 200-pixel cell, optionally
   * appends the data, places the drawing and its min, max and overlap controls at act_h, and
   * advances act_h. Worked numbers below use MOL_W 172 and MOL_H 112.
   */
  public void addFragment(FragData_t frg_d, boolean add_data) {
    boolean rotated = false;
    int fld_h = FLD_H;

    // Just to know the size of the fragment, we must draw it
    // after positioning it correctly
    Rectangle ext = frg_d.mol.getExtent(false);

    // Start with 60%, scaled down if the fragment does not fit
    double fw = 0.60;
    double fh = 0.60;

    // If rotate reports that the structure was turned, the extent is measured again so scaling
    // uses the new shape.
    rotated = frg_d.mol.rotate(0.00);

    if (rotated) {
      ext = frg_d.mol.getExtent(false);
    }

    // Example: an extent 400 wide and 100 high gives 400*0.6 = 240 > 172, so fw = 172/400 = 0.43;
    // 100*0.6 = 60 fits, so fh stays 0.6. The smaller factor, 0.43, is used for both axes to keep
    // the aspect ratio.
    if ((double)ext.width * fw > (double)MOL_W) {
      fw = (double)MOL_W / (double)ext.width;
    }

    if ((double)ext.height * fh > (double)MOL_H) {
      fh = (double)MOL_H / (double)ext.height;
    }

    double f = 0.00;

    if (fw < fh) {
      f = fw;
    } else {
      f = fh;
    }

    // Smaller field for small fragments
    if (f * (double)ext.height < (double)MOL_H) {
      fld_h = (int)Math.round(f * (double)ext.height) + 2 * MOL_F;
    }

    // Move the molecule in the center of the drawing
    double dx = (double)FLD_W / 2.00 / f - (double)ext.width / 2.00 - (double)ext.x;
    double dy = (double)fld_h / 2.00 / f - (double)ext.height / 2.00 - (double)ext.y;

    frg_d.mol.setOffset((int)dx, (int)dy, false);
    frg_d.mol.setSelected(false);

    if (add_data) {
      inp_data.frgd_vector.addElement(frg_d);
    }

    // Create the molcular drawing and its fragment
    DataHandle hn = new DataHandle(frg_d.mol);

    StructureDrawing sdn = new StructureDrawing(hn);
    sdn.show_labels = true;
    sdn.show_any_bonds = true;

    // The drawing uses the same factor f as the cell-size calculation, so the structure fits the
    // computed cell.
    sdn.modifyScalingFactor(f);
    sdn.setBounds(GAP_W, act_h, FLD_W, fld_h);

    frgPnl.add(sdn);
    // act_h is advanced before the controls are placed, so they sit at act_h - TXT_H, aligned with
    // the bottom of the cell.
    act_h += fld_h;

    Fragment_t frag = new Fragment_t(sdn);
    frag.min_fld.setIntText(frg_d.min);
    frag.max_fld.setIntText(frg_d.max);
    frag.ovr_box.setSelected(frg_d.overlap);
    // In sub projects overlap cannot be switched off, and the labels and ANY bonds are hidden in
    // the drawing.
    frag.ovr_box.setEnabled(!project_manager.isSubProject());

    if (project_manager.isSubProject()) {
      sdn.show_labels = false;
      sdn.show_any_bonds = false;
    }

    // The Fragment_t lands at the same index as its FragData_t in frgd_vector; fillInputData,
    // removeFragment and calcSDIndex rely on that pairing.
    frag_vector.addElement(frag);
    frag.ovr_box.setFragment(frag);
    frag.min_fld.setFragment(frag);
    frag.max_fld.setFragment(frag);
    frag.min_fld.setThatField(frag.max_fld);
    frag.max_fld.setThatField(frag.min_fld);
    frag.min_fld.setBounds(GAP_W + FLD_W + (2 * GAP_W), act_h - TXT_H, TXT_W, TXT_H);
    frag.max_fld.setBounds(GAP_W + FLD_W + (2 * GAP_W) + TXT_W + (2 * GAP_W), act_h - TXT_H, TXT_W, TXT_H);
    // The overlap box has a fixed x of 305, right of the max field that ends at 243 + 33 = 276.
    frag.ovr_box.setBounds(305, act_h - TXT_H, TXT_H, TXT_H);
    frgPnl.add(frag.min_fld);
    frgPnl.add(frag.max_fld);

    // Non-overlapping fragments show only the min field; the max field is hidden.
    if (!frg_d.overlap) {
      frag.max_fld.setVisible(false);
    }

    frgPnl.add(frag.ovr_box);

    // repaintFragments, called at the end, sets the preferred size again with width FRG_W and the
    // updated act_h.
    Dimension d = new Dimension(365, act_h);
    frgPnl.setPreferredSize(d);
    act_h += GAP_H;
    repaintFragments();
  }

  // Remove a fragment
  public void removeFragment(int which_frag) {
    // Removes one row and its data at the same index and subtracts the freed height from act_h.
    // Rows below are shifted up by redrawFragments only when the removed row was not the last.
    Fragment_t frag = (Fragment_t)frag_vector.elementAt(which_frag);

    frgPnl.remove(frag.draw);
    frgPnl.remove(frag.min_fld);
    frgPnl.remove(frag.max_fld);
    frgPnl.remove(frag.ovr_box);
    act_h -= (GAP_H + frag.draw.getBounds().height);
    frag_vector.removeElementAt(which_frag);
    inp_data.frgd_vector.removeElementAt(which_frag);

    if (which_frag < frag_vector.size()) {
      redrawFragments();
    }

    repaintFragments();
  }

  // Remove all fragments
  public void removeAllFragments() {
    // Works from the end so each removal leaves the indices still to visit unchanged. It also
    // empties inp_data.frgd_vector, so callers that replace inp_data must call this before the
    // replacement.
    int i;
    int n = frag_vector.size();

    for (i = n - 1; i >= 0; i--) {
      Fragment_t frag = (Fragment_t)frag_vector.elementAt(i);

      frgPnl.remove(frag.draw);
      frgPnl.remove(frag.min_fld);
      frgPnl.remove(frag.max_fld);
      frgPnl.remove(frag.ovr_box);

      frag_vector.removeElementAt(i);
      inp_data.frgd_vector.removeElementAt(i);
    }

    act_h = GAP_H;
    repaintFragments();
  }

  // Redraw the fragments on the GUI
  public void redrawFragments() {
    // Restacks the rows from the top with their existing heights, recomputing act_h from scratch;
    // controls are only moved, not recreated.
    act_h = GAP_H;

    for (int i = 0; i < frag_vector.size(); i++) {
      Fragment_t frag = (Fragment_t)frag_vector.elementAt(i);

      int fld_h = frag.draw.getBounds().height;

      frag.draw.setBounds(GAP_W, act_h, FLD_W, fld_h);
      frgPnl.add(frag.draw);
      act_h += fld_h;

      frag.min_fld.setBounds(GAP_W + FLD_W + (2 * GAP_W), act_h - TXT_H, TXT_W, TXT_H);
      frag.max_fld.setBounds(GAP_W + FLD_W + (2 * GAP_W) + TXT_W + (2 * GAP_W), act_h - TXT_H, TXT_W, TXT_H);
      frag.ovr_box.setBounds(305, act_h - TXT_H, TXT_H, TXT_H);
      act_h += GAP_H;
    }

    Dimension d = new Dimension(365, act_h);
    frgPnl.setPreferredSize(d);
  }

  // Repaint ....
  public void repaintFragments() {
    // Sets the panel size to act_h, revalidates the scroll pane so its bar follows the new height,
    // and refreshes the fragment count from frgd_vector.
    Dimension d = new Dimension(FRG_W, act_h);

    frgPnl.setPreferredSize(d);
    frgPnl.repaint();
    scrFrg.validate();
    scrFrg.repaint();
    frgLbl.setText(frgStr + inp_data.frgd_vector.size());
  }

  // Create the Assemble Fragments from the Fragment Vector
  private int createAssFrags() {
    // Builds ass_frags, the combined starting structure: each non-overlapping fragment with min >
    // 0 is included min times. Example: A with min 2 and B with min 1 give a deep clone of A, one
    // more copy of A, then one copy of B. Overlapping fragments and those with min 0 are handled
    // by writeSubstructures instead.
    boolean first = true;

    ass_frags = new MolCT_t();

    for (int i = 0; i < inp_data.frgd_vector.size(); i++) {
      FragData_t frg_d = (FragData_t)inp_data.frgd_vector.elementAt(i);

      if (!frg_d.overlap && frg_d.min > 0) {
        int n;

        if (first) {
          n = 1;
          first = false;
          ass_frags = (MolCT_t)frg_d.mol.deepClone();
        } else {
          n = 0;
        }

        while (frg_d.min > n) {
          ass_frags.addMolecule(frg_d.mol, true);
          n++;
        }
      }
    }

    // Transformation runs only if a fragment was copied; padding with loose atoms runs in every
    // case and needs mol_form set beforehand.
    if (!first) transformFrag(ass_frags);
    completeAssFrags();
    return 0;
  }

  /// transformation of fragments for assemble
  private void transformFrag(MolCT_t frag) {
    // Super atoms are expanded first so their atoms also get hydrogens, then hydrogens are made
    // explicit, then atoms with atomic number 106 are deleted.
    int nSuperAtoms = frag.getNumSuperAtoms();
    if (nSuperAtoms > 0) {
      SuperAtom_t superAtoms = new SuperAtom_t(nSuperAtoms);
      superAtoms.expand(frag, nSuperAtoms);
    }
    saturateFrag(frag);
    removeRests(frag);
  }

  /// Saturate a fragment
  /// @param frag The fragment to be saturated
  private void saturateFrag(MolCT_t frag) {
    // Makes hydrogens explicit: each non-hydrogen atom without an ANY bond gets one new H, bonded
    // singly, per implicit hydrogen. Atoms with an ANY bond are left unsaturated. nAtoms is read
    // before the loop, so the added protons are not visited.
    boolean any_bond;
    int nAtoms = frag.getNumAtoms();
    ElementTable_t.getTable();

    for (int i = 0; i < nAtoms; i++) {
      Atom_t atom = frag.getAtom(i);
      any_bond = false;
      for (int k = 0; k < atom.getNumBonds(); k++) {
        {
          Bond_t bond = atom.getBond(k);
          if (bond.getType() == Bond_t.ANY_BOND) {
            any_bond = true;
            break;
          }
        }
      }

      if (!any_bond) {
        int a = atom.getAtomicNo();
        if (a > 1) {
          int ih = atom.getImplicitHydrogens();
          for (int j = 0; j < ih; j++) {
            Atom_t proton = frag.addAtom((short)1);
            frag.connectAtoms(atom, proton, Bond_t.SINGLE_BOND);
          }
        }
      }
    }
  }

  /// Remove the rests (dummy atoms with atomic number 106)

  private void removeRests(MolCT_t frag) {
    // Walks from the last atom down so deleting one does not shift the atoms still to be checked.
    int nAtoms = frag.getNumAtoms();
    for (int i = nAtoms - 1; i >= 0; i--) {
      Atom_t atom = frag.getAtom(i);
      if (atom.getAtomicNo() == 106) {
        frag.deleteAtom(atom);
      }
    }
  }

  /// Complete the Assemble Fragments: Add unattached non-hydrogen atoms at the end to match the molecular formula
  private void completeAssFrags() {
    // Element indices start at 2, so hydrogen is not padded. Example: formula C6H12O against
    // fragments holding C2O adds four unbonded C atoms and no O; an element already at or above
    // its formula count adds nothing.
    int i, fe;

    ElementVector_t frag_form = new ElementVector_t(ass_frags);

    for (i = 2; i < ElementTable_t.SIZE; i++) {
      for (fe = frag_form.e[i]; fe < mol_form.e[i]; fe++) {
        ass_frags.addAtom((short)i);
      }
    }
  }

  // ------------------------------------------------------------------
  // Input Data handling
  // ------------------------------------------------------------------

  public void fillInputData() {
    // Reverse of updateGUI. The formula is read only in main projects; sub projects keep the one
    // carried over from the master. Empty fields are stored as -1.
    if (!project_manager.isSubProject()) {
      inp_data.mol_form = molTxt.getText();
    }

    inp_data.rgs_min = jmmFld2int(rgsMin);
    inp_data.rgs_max = jmmFld2int(rgsMax);

    inp_data.cyc_min = jmmFld2int(cycMin);
    inp_data.cyc_max = jmmFld2int(cycMax);

    inp_data.dbd_min = jmmFld2int(dbdMin);
    inp_data.dbd_max = jmmFld2int(dbdMax);

    inp_data.tbd_min = jmmFld2int(tbdMin);
    inp_data.tbd_max = jmmFld2int(tbdMax);

    inp_data.hth_min = jmmFld2int(htHMin);
    inp_data.hth_max = jmmFld2int(htHMax);

    inp_data.cph_min = jmmFld2int(cpHMin);
    inp_data.cph_max = jmmFld2int(cpHMax);

    inp_data.vnh_min = jmmFld2int(vnHMin);
    inp_data.vnh_max = jmmFld2int(vnHMax);

    inp_data.sym_min = jmmFld2int(symMin);
    inp_data.sym_max = jmmFld2int(symMax);

    // Take over the fragment constraints from the GUI
    for (int i = 0; i < inp_data.frgd_vector.size(); i++) {
      FragData_t frg_d = (FragData_t)inp_data.frgd_vector.elementAt(i);
      Fragment_t frag = (Fragment_t)frag_vector.elementAt(i);

      frg_d.min = jmmFld2int(frag.min_fld);
      frg_d.max = jmmFld2int(frag.max_fld);
      frg_d.overlap = frag.ovr_box.isSelected();
    }

    inp_data.rgs_min = jmmFld2int(rgsMin);
    inp_data.rgs_max = jmmFld2int(rgsMax);

    inp_data.cyc_min = jmmFld2int(cycMin);
    inp_data.cyc_max = jmmFld2int(cycMax);

    inp_data.dbd_min = jmmFld2int(dbdMin);
    inp_data.dbd_max = jmmFld2int(dbdMax);

    inp_data.tbd_min = jmmFld2int(tbdMin);
    inp_data.tbd_max = jmmFld2int(tbdMax);
  }

  // Check the input data
  public int checkInput() {
    // Returns 0 if the input is usable, otherwise a code that showError turns into text. Limits
    // equal to -1 are unset and skipped, and sub projects skip all checks. Order decides which
    // code is reported when several apply. As side effects it sets mol_form and rebuilds
    // ass_frags.
    int check_res = 0;
    ElementTable_t e_tab = ElementTable_t.getTable();

    // No molecular formula needed in sub projects
    if (project_manager.isSubProject()) return 0;

    // Do the checks for all other situations

    // Create the ElementVector_t and check molecular formula
    if (!project_manager.isSubProject()) {
      mol_form = new ElementVector_t(inp_data.mol_form);

      if (mol_form.err != 0) {
        return mol_form.err;
      }

      // Heavy atoms are all atoms minus hydrogens: if the formula yields 32 atoms of which 22 are
      // H, 10 are counted against the version's limit, unless the formula is in the version's
      // allowed list.
      if (registered_for == UNREG && mol_form.getNumAtoms() - mol_form.getNumber(1) > Versions.getNumHeavyAtoms() && !mol_form.isInList(Versions.getMolFormList())) {
        return 30;
      }
    }     // Number of non protons restricted if unregistered Version (except some)

    // Check the number of atoms
    ElementVector_t av = new ElementVector_t();
    int i;

    // Sums the minimum counts per element over the atom constraints; symbols with atomic number 0
    // and unset minimums are ignored. Example: two C entries with min 3 and min 4 need 7 C in the
    // formula or code 5 is returned.
    for (i = 0; i < inp_data.atom_vector.size(); i++) {
      AtomHbr_t atm_hbr = (AtomHbr_t)inp_data.atom_vector.elementAt(i);
      int el = e_tab.getAtomicNumber(atm_hbr.atm);

      if (el != 0) {
        if (atm_hbr.min > 0) {
          av.e[el] += atm_hbr.min;
        }
      }
    }

    if (av.exceeds(mol_form)) {
      return 5;
    }

    // Proton checks etc.
    if ((inp_data.hth_min != -1) || (inp_data.cph_min != -1) || (inp_data.vnh_min != -1)) {
      int min = 0;

      if (inp_data.hth_min != -1) min += inp_data.hth_min;
      if (inp_data.cph_min != -1) min += inp_data.cph_min;
      if (inp_data.vnh_min != -1) min += inp_data.vnh_min;

      if (min > mol_form.e[1]) {
        return 6;

      }
    }

    // Index 6 is carbon: at least as many carbons as the requested minimum number of C13 signals
    // are needed.
    if (inp_data.sym_min != -1) {
      if (inp_data.sym_min > mol_form.e[6]) {
        return 7;
      }
    }

    // Bond, ring and double bond checks
    int max_mf_dbe = mol_form.getMaxDBE();

    if (max_mf_dbe < 0) {
      return 10;
    }

    if (mol_form.isRadical()) {
      return 11;
    }

    // Takes the largest max among rings and double bonds; when the triple-bond max is larger than
    // that, it is counted twice, since a triple bond uses two double-bond equivalents.
    int max_dbe = 0;

    if (inp_data.rgs_max > max_dbe) max_dbe = inp_data.rgs_max;
    if (inp_data.dbd_max > max_dbe) max_dbe = inp_data.dbd_max;
    if (inp_data.tbd_max > max_dbe) max_dbe = 2 * inp_data.tbd_max;

    if (max_dbe > max_mf_dbe) {
      return 12;
    }

    // Minimums add up: rings 1, double bonds 2 and triple bonds 1 give 1 + 2 + 2 = 5, rejected
    // with code 13 if the formula allows only 4.
    int min_dbe = 0;

    if (inp_data.rgs_min != -1) min_dbe += inp_data.rgs_min;
    if (inp_data.dbd_min != -1) min_dbe += inp_data.dbd_min;
    if (inp_data.tbd_min != -1) min_dbe += (2 * inp_data.tbd_min);

    if (min_dbe > max_mf_dbe) {
      return 13;
    }

    // Ring limits may not exceed cycle limits; both sides must be set for the comparison to apply.
    if ((inp_data.cyc_max != -1) && (inp_data.rgs_max != -1) && (inp_data.rgs_max > inp_data.cyc_max)) {
      return 14;
    }

    if ((inp_data.cyc_min != -1) && (inp_data.rgs_min != -1) && (inp_data.rgs_min > inp_data.cyc_min)) {
      return 15;
    }

    // Each cycle-size entry's own max and min are compared with the overall cycle limits.
    if (inp_data.cycle_vector.size() > 0) {
      if (inp_data.cyc_max != -1) {
        for (i = 0; i < inp_data.cycle_vector.size(); i++) {
          CycleSize_t cyc_size = (CycleSize_t)inp_data.cycle_vector.elementAt(i);

          if (cyc_size.max > inp_data.cyc_max) {
            return 16;
          }
        }
      }

      if (inp_data.cyc_min != -1) {
        for (i = 0; i < inp_data.cycle_vector.size(); i++) {
          CycleSize_t cyc_size = (CycleSize_t)inp_data.cycle_vector.elementAt(i);

          if (cyc_size.min > inp_data.cyc_min) {
            return 17;
          }
        }
      }
    }

    // Check the fragments for correct valency
    if (createAssFrags() != 0) {
      return 20;
    }

    ElementVector_t frag_form = new ElementVector_t(ass_frags);

    if (frag_form.exceeds(mol_form)) {
      return 21;
    }

    // Each overlapping fragment must fit in the formula on its own, since it is not added to the
    // combined structure.
    for (i = 0; i < inp_data.frgd_vector.size(); i++) {
      FragData_t frg_d = (FragData_t)inp_data.frgd_vector.elementAt(i);

      if (frg_d.overlap) {
        System.out.println(frg_d.mol);
        frag_form = new ElementVector_t(frg_d.mol);

        if (frag_form.exceeds(mol_form)) {
          return 22;
        }
      }
    }

    return 0;
  }

  // Write an input file for Assemble from the data of the GUI
  public void writeAssembleInput(String core_name, boolean is_sub_project) throws IOException, MolfileException {
    // Writes core.dat as keyword lines and, for main projects, core.mol with ass_frags. Atom names
    // are substituted first and mol_form is rebuilt from the modified formula, so ass_frags, tag
    // constraints and new-element lines all use the same names. IO and molfile errors propagate to
    // the caller.
    String data_name = core_name + ".dat";
    String frag_name = core_name + ".mol";

    FileWriter fw = new FileWriter(data_name);
    BufferedWriter bw = new BufferedWriter(fw);

    // Modified molform
    inp_data.valencer.substituteAtomNames(inp_data.frgd_vector);  // Updates Assemble names of inp_data.frgd_vector
    String mod_molform = inp_data.valencer.writeModifiedMolform(inp_data.mol_form);

    mol_form = new ElementVector_t(mod_molform);    // Need for subsequent methods

    // Regenerates ass_frags with Assemble names
    createAssFrags();

    if (!is_sub_project) {
      // No molecular formula and no fragments in sub projects!!!!!
      bw.write("Fragments: " + frag_name + SYSTEM_NL);
      bw.write(SYSTEM_NL);
      bw.write("Molecular formula: " + mod_molform + SYSTEM_NL);
      bw.write(SYSTEM_NL);
    } else {
      bw.write("Editor input structures: " + project_manager.getMasterProjectOutputName() + SYSTEM_NL);
      bw.write("Editor output structures: " + core_name + ".out" + SYSTEM_NL);
    }

    // Atom tag constraints
    int i;

    // Tag constraints are written with i + 1, the 1-based position of the atom in ass_frags.
    for (i = 0; i < ass_frags.getNumAtoms(); i++) {
      Atom_t atom = ass_frags.getAtom(i);

      if (atom.atc_manager != null) {
        atom.atc_manager.writeAssembleOutput(i + 1, SYSTEM_NL, bw, mol_form);
      }
    }

    // Fixed bonds
    for (i = 0; i < ass_frags.getNumBonds(); i++) {
      Bond_t bond = ass_frags.getBond(i);

      // Bonds between two non-hydrogen atoms that are not ANY bonds are fixed; bonds to the
      // hydrogens added by saturation are not listed.
      if (bond.getType() != Bond_t.ANY_BOND && bond.getAtom1().getAtomicNo() > 1 && bond.getAtom2().getAtomicNo() > 1) {
        bw.write("Fixed bond: " + bond.getAtomUid1() + " " + bond.getAtomUid2() + SYSTEM_NL);
      }
    }

    // Overlapping fragments and fragments without a min (search fragments)
    writeSubstructures(bw, core_name);

    // Numerical constraints
    writeMinMax(bw, "Rings: ", inp_data.rgs_min, inp_data.rgs_max);
    writeMinMax(bw, "Cycles: ", inp_data.cyc_min, inp_data.cyc_max);
    writeMinMax(bw, "Double bonds: ", inp_data.dbd_min, inp_data.dbd_max);
    writeMinMax(bw, "Triple bonds: ", inp_data.tbd_min, inp_data.tbd_max);
    writeMinMax(bw, "Proton: hetero ", inp_data.hth_min, inp_data.hth_max);
    writeMinMax(bw, "Proton: cyclopropyl ", inp_data.cph_min, inp_data.cph_max);
    writeMinMax(bw, "Proton: vinyl-aromatic ", inp_data.vnh_min, inp_data.vnh_max);
    writeMinMax(bw, "Topological symmetry: ", inp_data.sym_min, inp_data.sym_max);

    // Atom constraints
    if (inp_data.atom_vector.size() > 0) {
      writeAtoms(bw);
    }

    // Cycle size constraints
    if (inp_data.cycle_vector.size() > 0) {
      writeCycles(bw);
    }

    // Strained fragments
    for (i = 0; i < 7; i++) {
      if (inp_data.strain_arr[i]) {
        bw.write("Strain " + (i + 1) + ":" + SYSTEM_NL);
      }
    }

    // Unknown Elements
    writeUnknownElements(bw);

    bw.close();

    // The fragment file exists only for main projects; sub projects read their structures from the
    // master project's output instead.
    if (!is_sub_project) {
      // And write the Assmble fragments
      FileWriter fwr = new FileWriter(frag_name);
      BufferedWriter bwr = new BufferedWriter(fwr);

      Molfile.write(ass_frags, SYSTEM_NL, bwr);
      bwr.close();
    }
  }

  /**
   * Each overlapping fragment and each with min 0 gets its own file core_sub_n.mol, n counting
   * only written fragments: A (min 1, not overlapping), B (overlapping), C (min 0) give
   * core_sub_1.mol for B and core_sub_2.mol for C. The structure is deep-cloned before
   * transformFrag so inp_data keeps the drawing without added hydrogens.
   */
  private void writeSubstructures(BufferedWriter bw, String core_name) throws IOException, MolfileException {
    int n = 1;

    for (int i = 0; i < inp_data.frgd_vector.size(); i++) {
      FragData_t frg_d = (FragData_t)inp_data.frgd_vector.elementAt(i);

      if (frg_d.overlap || frg_d.min == 0) {
        // Write the line to the dat file
        String sub_name = core_name + "_sub_" + n + ".mol";

        writeMinMax(bw, "Substructures: " + sub_name + " ", frg_d.min, frg_d.max);
        // And write the file itself ....
        FileWriter fwr = new FileWriter(sub_name);
        BufferedWriter bwr = new BufferedWriter(fwr);
        MolCT_t transformed = (MolCT_t)frg_d.mol.deepClone();

        transformFrag(transformed);
        Molfile.write(transformed, SYSTEM_NL, bwr);
        bwr.close();
        n++;
      }
    }
  }

  /**
   * One line per constraint, e.g. C with 2 H, sp3 and min 1 gives "Atom: C H:2, SP:3, min:1". The
   * newline comes from writeMinMax, which writes it only when min or max is set.
   */
  private void writeAtoms(BufferedWriter bw) throws IOException {
    for (int i = 0; i < inp_data.atom_vector.size(); i++) {
      AtomHbr_t atom_hbr = (AtomHbr_t)inp_data.atom_vector.elementAt(i);
      bw.write("Atom: " + atom_hbr.atm);

      if (atom_hbr.hdr > -1) bw.write(" H:" + atom_hbr.hdr + ",");
      if (atom_hbr.hbr > -1) bw.write(" SP:" + atom_hbr.hbr + ",");
      writeMinMax(bw, " ", atom_hbr.min, atom_hbr.max);
    }
  }

  /**
   * Example: minCsz 5, maxCsz 6 and max 2 give "CSizes: minsize:5, maxsize:6, max:2". The size
   * prefix is written only when at least one size is set.
   */
  private void writeCycles(BufferedWriter bw) throws IOException {
    for (int i = 0; i < inp_data.cycle_vector.size(); i++) {
      CycleSize_t cycle_sz = (CycleSize_t)inp_data.cycle_vector.elementAt(i);

      if (cycle_sz.minCsz + cycle_sz.maxCsz > -2) {
        bw.write("CSizes: ");

        if (cycle_sz.minCsz > -1) bw.write("minsize:" + cycle_sz.minCsz + ", ");
        if (cycle_sz.maxCsz > -1) bw.write("maxsize:" + cycle_sz.maxCsz + ", ");
      }

      writeMinMax(bw, "", cycle_sz.min, cycle_sz.max);
    }
  }

  /**
   * -1 means unset, so min + max > -2 holds when at least one bound is set. (2,-1) gives "key
   * min:2", (-1,4) gives "key max:4", (1,3) gives "key min:1, max:3", and (-1,-1) writes nothing,
   * not even a newline.
   */
  private void writeMinMax(BufferedWriter bw, String key, int min, int max) throws IOException {
    if (min + max > -2) {
      bw.write(key);

      if (min > -1) {
        bw.write("min:" + min);
        if (max > -1) bw.write(", ");
      }

      if (max > -1) bw.write("max:" + max);
      bw.write(SYSTEM_NL);
    }
  }

  /**
   * Declares elements not covered by isDefinedSymbol: first those in mol_form that have a
   * non-negative default valency, then each valencer element whose generator name is not in that
   * list, with the valencer's valency.
   */
  private void writeUnknownElements(BufferedWriter bw) throws IOException {
    for (int i = 0; i < ElementTable_t.SIZE; i++) {
      int number = mol_form.getNumber(i);

      if (number > 0) {
        if (!isDefinedSymbol(mol_form.getSymbol(i))) {
          byte valency = mol_form.getDefaultValency(i);

          if (valency >= 0) {
            writeNewElementLine(bw, mol_form.getSymbol(i), valency);
          }
        }
      }
    }

    for (int i = 0; i < inp_data.valencer.getNumElements(); i++) {
      if (!isDefinedSymbol(inp_data.valencer.getAssembleName(i))) {
        writeNewElementLine(bw, inp_data.valencer.getAssembleName(i), inp_data.valencer.getValency(i));
      }
    }
  }

  private void writeNewElementLine(BufferedWriter bw, String symbol, byte valency) throws IOException {
    bw.write("New element: " + symbol + " " + valency + SYSTEM_NL);
  }

  /**
   * Nine symbols count as known; the match is case-sensitive, so "CL" or "cl" are not known.
   */
  private boolean isDefinedSymbol(String symbol) {
    if (symbol.equals("C")) {
      return true;
    }

    if (symbol.equals("H")) {
      return true;
    }

    if (symbol.equals("N")) {
      return true;
    }

    if (symbol.equals("O")) {
      return true;
    }

    if (symbol.equals("S")) {
      return true;
    }

    if (symbol.equals("F")) {
      return true;
    }

    if (symbol.equals("Cl")) {
      return true;
    }

    if (symbol.equals("Br")) {
      return true;
    }

    if (symbol.equals("I")) {
      return true;
    }

    return false;
  }

  //**********************************************************************
  // Menu Handling and Dialogs and Buttons                                //
  //**********************************************************************

  // Show the JUME Drawing Program from outside as well
  public void showJUME() {
    // Used by menus and the fragment panel, where the editor should appear.
    showJUME(true);
  }

  // Show the JUME Drawing Program or just ensue its existence
  public void showJUME(boolean show_frame) {
    // Created only once. The three extra labels and commands become editor actions whose commands
    // are handled in this class's actionPerformed, and the editor frame is placed to the right of
    // the main frame.
    if (se == null) {
      se = new StructureEditor();
      se.for_assemble = true;
      se.setTemplateName("AssembleTemplates.sdf");

      String proj_dir = project_manager.getBasicProjectDir() + File.separator;

      se.initPreferences(proj_dir + "jume_preferences.txt");

      String[] lbls = {"Show/Hide Atom Tags", "Show Atom Tag Dialog", "Add To Assemble Fragments"};
      String[] cmds = {"labels", "atc_dialog", "add_fragment"};

      StructureEditor.mainExtern(se, this, cmds, lbls, true, show_frame);
      GUI.locate(frame, StructureEditor.jume_frame, GUI.RIGHT);
    }

    // Runs on every call, so showJUME(false) also hides an editor that is already open.
    StructureEditor.jume_frame.setVisible(show_frame);
  }

  // Reset the input data
  public void newInput() {
    // Fragments are removed while inp_data still holds them, because removeAllFragments deletes
    // from inp_data.frgd_vector by index.
    removeAllFragments();
    inp_data = new InputData_t();
    updateGUI();
  }

  // Return a prepared Valencer
  public Valencer getPreparedValencer() {
    // Parses the text currently in the formula field rather than inp_data.mol_form, so edits not
    // yet copied into inp_data still count.
    inp_data.valencer.parseInputData(molTxt.getText(), inp_data);

    return inp_data.valencer;
  }

  // Undo stack update
  private void pushUndoStack() {
    // Takes the state before a change: fields are first copied into inp_data, then deep-cloned, so
    // later edits leave the snapshot unchanged. Any new snapshot makes redo unavailable.
    fillInputData();

    UndoItem ui = new UndoItem((InputData_t)UndoStack.deepClone(inp_data), project_manager.getProjectName(), project_manager.getMasterProjectName());

    undo_stack.push(ui, false);

    if (!undo_menu.isEnabled()) {
      undo_menu.setEnabled(true);
    }

    if (redo_menu.isEnabled()) {
      redo_menu.setEnabled(false);
    }
  }

  // Undo Method
  private void undo() {
    // When no undo has happened since the last push, the current state is stored with setForUndo
    // first, so redo can return to it.
    if (undo_stack.isOnTop()) {
      fillInputData();

      UndoItem ui = new UndoItem((InputData_t)UndoStack.deepClone(inp_data), project_manager.getProjectName(), project_manager.getMasterProjectName());

      undo_stack.setForUndo(ui, false);
    }

    // Fragment rows are cleared while inp_data still holds the current data, before the popped
    // snapshot replaces it.
    removeAllFragments();

    UndoItem ui = (UndoItem)undo_stack.pop();
    inp_data = ui.input_data;

    if (!redo_menu.isEnabled()) {
      redo_menu.setEnabled(true);
    }

    if (undo_stack.isEmpty()) {
      undo_menu.setEnabled(false);
    }

    if (ui.project_name != project_manager.getProjectName()) {
      setCorrectProject(ui);
    }

    updateGUI();
  }

  // Redo Method
  private void redo() {
    // Mirror of undo: fragments are cleared before the next snapshot up the stack replaces
    // inp_data; redo is disabled once the top is reached again.
    removeAllFragments();

    UndoItem ui = (UndoItem)undo_stack.undoPop();
    inp_data = ui.input_data;

    if (undo_stack.isOnTop()) {
      redo_menu.setEnabled(false);
    }

    undo_menu.setEnabled(true);

    if (ui.project_name != project_manager.getProjectName()) {
      setCorrectProject(ui);
    }

    updateGUI();
  }

  // A helper method for Redo/Undo
  private void setCorrectProject(UndoItem ui) {
    // Three cases: an empty main project starts a new project; an empty sub project reopens its
    // master and starts a new sub project; any other name reopens that project. If reopening
    // fails, a warning is shown and the project and panel stay unchanged.
    if (ui.project_name.equals(ProjectManager.EMPTY)) {
      project_manager.newProject();
    } else if (ui.project_name.equals(ProjectManager.EMPTYSUB)) {
      boolean ok = project_manager.reopenProject(ui.master_project_name);

      if (!ok) {
        JOptionPane.showMessageDialog(frame, "Cannot find master project directory", "Warning", JOptionPane.WARNING_MESSAGE);
        return;
      }

      project_manager.setElementArray(inp_data.valencer.generateElementArray());
      project_manager.newSubProject();
    } else {
      boolean ok = project_manager.reopenProject(ui.project_name);

      if (!ok) {
        JOptionPane.showMessageDialog(frame, "Cannot find project directory", "Warning", JOptionPane.WARNING_MESSAGE);
        return;
      }

      project_manager.setElementArray(inp_data.valencer.generateElementArray());
    }

    // Adapt the molecule panel to the new state
    inp_data = ui.input_data;
    setMolPanelForProjects(project_manager.isSubProject());

    frame.setTitle(project_manager.getTitle());
  }

  // Main listener (for menus and JUME and ATC)
  public void actionPerformed(ActionEvent e) {
    // Commands that change the input data push an undo snapshot first; save, delete, show output,
    // exit, undo, redo, help and the editor's label commands do not.
    String command = e.getActionCommand();

    // Commands from JUME
    if (command.equals("add_fragment")) {               // JUME-intern
      pushUndoStack();

      // The editor's molecule is deep-cloned so further editing there leaves the stored fragment
      // unchanged.
      MolCT_t molCpy = (MolCT_t) StructureEditor.molecule.deepClone();

      addFragment(molCpy);

      frame.show();

    } else if (command.equals("labels")) {             // Labels anzeigen/ausblenden

      se.toggleLabels();                               // Anpassen JUME-Molobjects wg. Labels
      se.updateSd();

    } else if (command.equals("atc_dialog")) {         // Atom Tag Dialog

      // Created once and placed below the editor frame; later calls only show it again.
      if (atc_dialog == null) {
        atc_dialog = new ATCDialog(this);
        atc_dialog.pack();
        GUI.locate(StructureEditor.jume_frame, atc_dialog, GUI.BOTTOM);
      }

      atc_dialog.show();

    } else if (command.equals("menu_imp")) {          // Import Data

      pushUndoStack();
      ImportData import_data = new ImportData();

      import_data.load(frame, ass_gui); // Open import dialog, filling ass_frags and inp_data

    } else if (command.equals("menu_load")) {         // Load or Save Input Data
      pushUndoStack();
      load();
    } else if (command.equals("menu_save")) {
      save();

    } else if (command.equals("menu_new_project")) {            // Various Menu Items and GUI Buttons
      pushUndoStack();

      // Leaving a sub project puts the formula field back in place of the banner.
      if (project_manager.isSubProject()) {
        setMolPanelForMainProjects();
      }

      project_manager.newProject();
      frame.setTitle(project_manager.getTitle());
    } else if (command.equals("menu_open_project")) {
      pushUndoStack();

      // Sub-project state before and after opening decides the top panel: a change switches it,
      // and if both are sub projects the banner is rebuilt to show the new master name.
      boolean previous_state = project_manager.isSubProject();

      boolean ok = project_manager.openProject();

      if (ok) {
        if (previous_state != project_manager.isSubProject()) {
          setMolPanelForProjects(project_manager.isSubProject());
        } else {
          if (project_manager.isSubProject()) {
            setMolPanelForSubProjects();
          }
        }

        frame.setTitle(project_manager.getTitle());
        project_manager.setElementArray(inp_data.valencer.generateElementArray());
      }
    }

    else if (command.equals("menu_delete_project")) {
      project_manager.deleteProject();
    } else if (command.equals("menu_exit")) {
      System.exit(0);
    }

    else if (command.equals("menu_undo")) {   // Undo / Redo
      undo();
    } else if (command.equals("menu_redo")) {
      redo();
    } else if (command.equals("menu_add_atom")) {
      atomList.hasSel = false;
      atomList.showAtomDialog();
    } else if (command.equals("menu_add_csize")) {
      cycleList.hasSel = false;
      cycleList.showCycleDialog();

    } else if (command.equals("menu_fbd_frg")) {                // Forbidden fragments
      // The first use builds the frame, whose constructor shows it with checkboxes read from
      // strain_arr. Later uses resync the checkboxes, since Cancel hides the frame without
      // resetting them, and show it again.
      if (fragFrame != null) {
        for (int i = 0; i < 7; i++) {
          fragFrame.cbx[i].setSelected(inp_data.strain_arr[i]);
        }

        fragFrame.setVisible(true);

        return;
      } else {
        fragFrame = new JFbdFragFrame(this, "Strained Fragments");
      }
    }

    else if (command.equals("menu_draw_frg")) {                 // Add new fragment
      showJUME();
    } else if (command.equals("menu_pref")) {                   // Preferences
      displayPreferences();

    } else if (command.startsWith("menu_calc_")) {              // Run for structures
      calculateStructures(command);

    } else if (command.equals("menu_show_output")) {            // Standard things
      project_manager.showOutput();
    } else if (command.equals("menu_delete_output")) {
      project_manager.deleteOutput(true);
    } else if (command.equals("menu_create_sdf")) {
      project_manager.createSdfFile(null);
    }

    else if (command.equals("menu_edit_output")) {
      editOutput();

    } else if (command.equals("menu_rank_output")) {            // Process the output
      // An empty output name ends the command without a message.
      String out_name = project_manager.findOutput();

      if (out_name.equals("")) {
        return;
      }

      // Ranking needs the ranking registration or a formula from the version's list; mol_form is
      // null until checkInput or writeAssembleInput has run, and then only the registration
      // counts.
      if (registered_for == RANKING || (mol_form != null && mol_form.isInList(Versions.getMolFormList()))) {
        // A filled element array or nitro groups need the SD file for ranking
        if (!project_manager.isEmptyElementArray() || inp_data.valencer.getNumNitroGroups() != 0) {
          // The sdf file must exist
          String sdf_name = project_manager.getCoreName() + ".sdf";
          // The SD file is created only when it is missing; an existing one is reused.
          File sdf_file = new File(sdf_name);

          if (!sdf_file.exists()) {
            project_manager.createSdfFile(sdf_name);
          }
          displayRanking(sdf_name);
        }

        else {

          displayRanking(out_name);
        }

      } else {
        String msg = "";
        if (Versions.getVersion() == 4) {
          msg = "This version allows ranking only for the examples in the book!";
        } else {
          msg = "Ranking can only be used in the registered version!";
        }
        JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      }

    }

    else if (command.startsWith("help_")) {                     // Help
      // The command doubles as the page anchor, e.g. help_menu opens
      // Assemble_Manual.html#help_menu.
      displayHelp("Assemble_Manual.html", command);

    } else if (command.equals("menu_register")) {                // Register & About
      if (Versions.getVersion() == 1) {
        register("");
      } else {
        displayAbout(true);
      }
    } else if (command.equals("menu_register_ranking")) {
      if (Versions.getVersion() == 1) {
        register("Ranking");
      } else {
        displayAbout(true);
      }
    } else if (command.equals("menu_about")) {
      displayAbout(true);
    }
    // Commands for ATC
    else if (command.equals("atc_remove_all")) { // *** ATC ***
      // Each tag command first stores the editor molecule on the editor's own undo stack, then
      // changes the tags, rebuilds the labels from them and turns labels on and highlighted.
      se.pushUndoStack(StructureEditor.molecule);
      deleteAtcs(false);
      updateAtcLabels();
      se.showLabels(true);
      se.highlightLabels(true);
      se.updateSd();

    } else if (command.equals("atc_remove")) {
      se.pushUndoStack(StructureEditor.molecule);
      deleteAtcs(true);
      updateAtcLabels();
      se.showLabels(true);
      se.highlightLabels(true);
      se.updateSd();

    } else if (command.equals("atc_add")) {
      se.pushUndoStack(StructureEditor.molecule);
      addAtcs();
      updateAtcLabels();
      se.showLabels(true);
      se.highlightLabels(true);
      se.updateSd();
    }

    // Commands to be ignored (up to now)
    else {               // Other commands

      // Commands without a branch are only printed.
      System.out.println("Menu command: " + command);
    }
  }

  // Add the atom tag constraint of the dialog to all selected atoms
  private void addAtcs() {
    // Each selected atom gets its own constraint from a separate makeATC call; an atom without a
    // manager gets one first, and constraints add to those already present.
    se.updateSd();

    for (int i = 0; i < StructureEditor.molecule.getNumAtoms(); i++) {
      Atom_t atom = StructureEditor.molecule.getAtom(i);

      if (atom.isSelected()) {
        if (atom.atc_manager == null) {
          atom.atc_manager = new AtcManager();
        }

        atom.atc_manager.add(atc_dialog.makeATC());
      }
    }
  }

  // Remove the atom tag constraints of the selected or of all atoms
  private void deleteAtcs(boolean on_selected) {
    // on_selected true clears only selected atoms; false clears every atom.
    for (int i = 0; i < StructureEditor.molecule.getNumAtoms(); i++) {
      Atom_t atom = StructureEditor.molecule.getAtom(i);

      if ((atom.isSelected() || !on_selected) && atom.atc_manager != null) {
        atom.atc_manager = null;
      }
    }

    se.updateSd();
  }

  // Set the atom labels from the atom tag constraints
  private void updateAtcLabels() {
    // Labels mirror the tags: atoms without a manager lose their label, and the others show the
    // manager's text.
    for (int i = 0; i < StructureEditor.molecule.getNumAtoms(); i++) {
      Atom_t atom = StructureEditor.molecule.getAtom(i);

      if (atom.atc_manager == null) {
        atom.label = null;
      } else {
        atom.label = atom.atc_manager.asString();
      }
    }

    se.updateSd();
  }

  // Start a sub project to postprocess the output
  private void editOutput() {
    // Postprocessing needs existing output; otherwise a warning is shown and the project stays as
    // it is.
    if (!project_manager.outputExists()) {
      JOptionPane.showMessageDialog(frame, "No output to edit", "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }

    // Kept across newSubProject and restored after it, so the sub project works with the master's
    // formula and valencer.
    String mf = inp_data.mol_form;
    Valencer valencer = inp_data.valencer;

    project_manager.newSubProject();

    inp_data.mol_form = mf;
    inp_data.valencer = valencer;

    frame.setTitle(project_manager.getTitle());
    setMolPanelForSubProjects();
  }

  private void setMolPanelForProjects(boolean is_sub_project) {
    if (is_sub_project) {
      setMolPanelForSubProjects();
    } else {
      setMolPanelForMainProjects();
    }
  }

  private void setMolPanelForMainProjects() {
    // Rebuilds the panel content each time, reusing the same molTxt so its text survives a switch
    // to a sub project and back.
    molPnl.removeAll();

    JLabel molLbl = GUI.newBldJLabel("Molecular Formula  ");

    molPnl.add(molLbl, BorderLayout.WEST);
    molPnl.add(molTxt, BorderLayout.CENTER);
    frame.validate();
  }

  /**
   * In sub projects the formula field is replaced by a banner naming the master project.
   */
  private void setMolPanelForSubProjects() {
    molPnl.removeAll();

    JLabel label = new JLabel("Postprocessing project " + project_manager.getMasterProjectName(), JLabel.CENTER);

    label.setOpaque(true);
    label.setBackground(Color.blue);
    label.setForeground(Color.white);
    molPnl.add(label, BorderLayout.CENTER);
    frame.validate();
  }

  // Return a filename chosen in an open or save dialog
  private String chooseFile(String title, String button) {
    return chooseFile(title, button, null);
  }

  /**
   * Offers only files with the "ass" extension; the chooser is created on the first call and
   * reused after that.
   */
  private String chooseFile(String title, String button, String def_file) {
    String sdf_prompt = "Assemble Input Files";
    String sdf_filter[] = {"ass"};
    String filename = null;

    if (file_chooser == null) {
      file_chooser = new FileChooserTools(frame);
    } else {
      if (first_chooser_call) return null;
    }

    filename = file_chooser.show(title, button, def_file, sdf_filter, sdf_prompt);
    first_chooser_call = false;

    return filename;
  }

  // ****************** Verschiedene Kleinigkeiten ********************

  private void load() {
    // A cancelled or refused chooser returns null and nothing is loaded.
    String filename = chooseFile("Load Input", "Open");

    if (filename != null) {
      loadInput(filename);
    }
  }

  // Load a saved input file
  public void loadInput(String filename) {
    // Reads a gzip-compressed serialized InputData_t as saveInput writes it; resolveClass rejects
    // any class name that fails isInputDataClass with InvalidClassException. Any exception is
    // printed and ends the method: if reading fails after removeAllFragments, the fragment rows
    // and frgd_vector entries are already gone and updateGUI is not run.
    try {
      FileInputStream fis = new FileInputStream(filename);
      GZIPInputStream gzis = new GZIPInputStream(fis);
      ObjectInputStream in = new ObjectInputStream(gzis) {
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!isInputDataClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "Unexpected class in input data");
          }

          return super.resolveClass(desc);
        }
      };

      removeAllFragments();
      inp_data = (InputData_t)in.readObject();
      in.close();
      updateGUI();

    } catch (Exception e) {
      System.out.println(e);
    }
  }

  // Classes that may occur in a stored input file
  private static boolean isInputDataClass(String name) {
    // Strips array brackets, accepts one-letter primitive codes, unwraps object array names and
    // checks the package prefix. Examples: "[I" becomes "I" and is accepted;
    // "[[Ljava.lang.String;" becomes "java.lang.String" and is accepted; a name in another package
    // is refused.
    String n = name;

    while (n.startsWith("[")) {
      n = n.substring(1);
    }

    if (n.length() == 1) {
      return true;
    }

    if (n.startsWith("L") && n.endsWith(";")) {
      n = n.substring(1, n.length() - 1);
    }

    return n.startsWith("java.") || n.startsWith("Upstream.");
  }

  private void save() {
    // Fields are copied into inp_data before the chooser opens, so the file holds what is on
    // screen.
    fillInputData();

    String filename = chooseFile("Save Input", "Save");

    if (filename != null) {
      saveInput(filename);
    }
  }

  /**
   * Writes inp_data as one gzip-compressed serialized object, the format loadInput reads; IO
   * errors are only printed.
   */
  private void saveInput(String filename) {
    try {
      FileOutputStream fos = new FileOutputStream(filename);
      GZIPOutputStream gzos = new GZIPOutputStream(fos);
      ObjectOutputStream out = new ObjectOutputStream(gzos);
      out.writeObject(inp_data);
      out.flush();
      out.close();

    } catch (IOException e) {
      System.out.println(e);
    }
  }

  // Calculate structures with assemble depending on the input data
  private void calculateStructures(String command) {
    // Steps run in this order: copy fields, check, ask for a project name, pick the executable,
    // generate names, save core.ass, write core.dat, update the element array, delete the old
    // output, start the run, and reload core.ass. A failed check, a cancelled name dialog or a
    // failed write stops before the old output is deleted.
    fillInputData();

    int err = checkInput();

    if (err != 0) {
      showError(err);

      return;
    }

    boolean ok = project_manager.askForProjectName();

    if (!ok) {
      // Dialog has been aborted
      return;
    }

    frame.setTitle(project_manager.getTitle());

    String core_name;
    String exe_name;

    // createMenuBar creates only menu_calc_bc; the other two branches pick other executables if
    // those commands arrive.
    if (command.equals("menu_calc_mwo")) {
      exe_name = "Assemble.MWO";
    } else if (command.equals("menu_calc_mw")) {
      exe_name = "Assemble.MW";
    } else if (command.equals("menu_calc_bc")) {
      exe_name = "Assemble.BC";
    } else {
      return;
    }

    core_name = project_manager.getCoreName();

    String input_name = core_name + ".dat";                       // Assemble names changed,
    String output_name = core_name + ".out";                      // DAT-File (input): ".dat", JUME inp_data: ".ass"
    String incomplete_name = core_name + ".incmpl";               // (old nomenclature)

    inp_data.valencer.generateAssembleNames();                    // Updates inp_data with Assemble names
    saveInput(core_name + ".ass");                                // Save

    try {
      writeAssembleInput(core_name, project_manager.isSubProject());
    } catch (Exception expt) {
      // without its input the program is not started and the old output stays
      System.out.println(expt);
      JOptionPane.showMessageDialog(frame, "Can't write the input file: " + expt, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // The element array comes from the valencer after names were generated and the input was
    // written.
    project_manager.setElementArray(inp_data.valencer.generateElementArray());

    project_manager.deleteOutput(false);

    // Runtime.exec looks a relative name up on the PATH: the generator lies in the working folder
    ExecuteAssemble assemble_exe = new ExecuteAssemble(new File(exe_name + Native.exe_ext).getAbsolutePath(), input_name, output_name, incomplete_name, frame, project_manager.getCurrentProject());

    assemble_exe.start();

    Valencer temp_v = inp_data.valencer;                   // Save, overwritten by loadInput

    // writeAssembleInput rewrites fragment names through substituteAtomNames; reloading core.ass,
    // saved before that, puts back the data as it was, after which the valencer kept above is
    // restored.
    loadInput(core_name + ".ass");

    inp_data.valencer = temp_v;                            // Restore jume-compatible names
  }

  /**
   * Maps the codes of checkInput to messages; codes 1 to 4 are the formula parse errors passed
   * through from mol_form.err, and any code without a case gets the generic message.
   */
  private void showError(int err) {
    String errStr;

    switch (err) {
      case 1:
        errStr = "Molecular formula is empty!";
        break;

      case 2:
        errStr = "Unknown element in molecular formula!";
        break;

      case 3:
        errStr = "Charge(s) in molecular formula!";
        break;

      case 4:
        errStr = "Invalid symbol in molecular formula!";
        break;

      case 5:
        errStr = "Number of atoms exceeds molecular formula!";
        break;

      case 6:
        errStr = "Minimal number of hydrogens exceeds\nnumber of hydrogens in molecular formula!";
        break;

      case 7:
        errStr = "Minimal number of C13-signals exceeds\nnumber of carbons in molecular formula!";
        break;

      case 10:
        errStr = "Molecular formula represents more than one structure!";
        break;

      case 11:
        errStr = "Molecular formula represents a radical!";
        break;

      case 12:
        errStr = "Maximal number of rings, double- or tripple-bonds\nexceeds total number of dbe's in molecular formula!";
        break;

      case 13:
        errStr = "Minimal number of rings, double- and tripple-bonds\nexceeds number of dbe's in molecular formula!";
        break;

      case 14:
        errStr = "Maximal number of rings exceeds maximal number of cycles!";
        break;

      case 15:
        errStr = "Minimal number of rings exceeds minimal number of cycles!";
        break;

      case 16:
        errStr = "Maximal number of cycles in cycle sizes\nexceeds maximal number of cycles!";
        break;

      case 17:
        errStr = "Minimal number of cycles in cycle sizes\nexceeds minimal number of cycles!";
        break;

      case 20:
        errStr = "Valency error in one of the non overlapping fragments!";
        break;

      case 21:
        errStr = "Number of atoms in non overlapping fragments\nexceeds molecular formula!";
        break;

      case 22:
        errStr = "Number of atoms in an overlapping fragment\nexceeds molecular formula!";
        break;

      case 30:
        errStr = "Maximal number of atoms in the unregistered\nversion is restricted to " + Versions.getNumHeavyAtoms() + "!";
        break;

      default:
        errStr = "Unknown error checking Assemble input!";
        break;
    }

    JOptionPane.showMessageDialog(frame, errStr, "Input Error", JOptionPane.ERROR_MESSAGE);
  }

  // Dialog handling

  private void displayPreferences() {
    // Modal dialog built once around the panel from StructureEditor.prefs, then centred on the
    // main frame at each call.
    if (pref_dialog == null) {
      pref_dialog = new JDialog(frame, "Assemble Preferences", true);

      JPanel jume_panel = StructureEditor.prefs.createPanel(frame, pref_dialog);

      pref_dialog.getContentPane().add(jume_panel);
      pref_dialog.pack();
      pref_dialog.setResizable(false);
    }

    GUI.locate(frame, pref_dialog, GUI.CENTER);
    pref_dialog.show();
  }

  /**
   * Version 1 shows the registration text; other versions show the version's message instead. The
   * dialog is built once and updated on later calls.
   */
  private void displayAbout(boolean click_away) {

    if (Versions.getVersion() == 1) {
      if (about_dialog == null) {
        about_dialog = new AboutDialog(frame, VERSION_STRING, register_string);
      } else {
        about_dialog.setRegStr(register_string);
      }
    } else {                                           // Present About Dialog and Message
      if (about_dialog == null) {
        about_dialog = new AboutDialog(frame, VERSION_STRING, null);
        about_dialog.setMessage(Versions.getAboutMsg());
      } else {
        about_dialog.setRegStr(null);
      }
    }

    if (click_away) {
      about_dialog.setClickAway(true);
    }

    about_dialog.show();
  }

  /**
   * The help dialog gets its own new JFrame as owner; each call jumps to the anchor named by
   * which.
   */
  private void displayHelp(String file, String which) {
    if (help_dialog == null) {
      help_dialog = new HelpDialog(new JFrame(), new Dimension(600, 400));
      help_dialog.setTopPage(file + "#help_top");
      GUI.locate(frame, help_dialog, GUI.RIGHT);
    }

    help_dialog.setPage(file + "#" + which);
    help_dialog.show();
  }

  /**
   * Built once from rank_init, which createMenuBar created; each call sets the file to rank and
   * shows the dialog.
   */
  private void displayRanking(String file) {
    if (ranking_inp == null) {
      ranking_inp = new RankingInput(rank_init);
      GUI.locate(frame, ranking_inp, GUI.RIGHT);
    }

    ranking_inp.setInput(file);
    ranking_inp.show();
  }

  // Register the Program
  public void register(String prefix) {
    // An empty prefix registers the standard version, any other prefix the ranking version; the
    // key name is prefix + VERSION_STRING, the same names initGUI checks. On failure the previous
    // level is kept.
    int was_registered_for = registered_for;
    String reg_path = project_manager.getBasicProjectDir() + File.separator + "register";
    Security sec = new Security(prefix + VERSION_STRING, reg_path);

    if (sec.register(frame)) {
      if (prefix.equals("")) {
        registered_for = STANDARD;
      } else {
        registered_for = RANKING;
      }

      register_string = sec.user + ", " + sec.org + ", " + sec.city;
    } else {
      registered_for = was_registered_for;
    }
  }

  // Component constrain relative to Container
  void constrain(Container container, Component component, int grid_x, int grid_y, int grid_width, int grid_height, int fill, int anchor, double weight_x, double weight_y, int left, int top) {
    // Shorter overloads default the right and bottom insets to 2 pixels.
    constrain(container, component, grid_x, grid_y, grid_width, grid_height, fill, anchor, weight_x, weight_y, left, top, 2, 2);
  }

  void constrain(Container container, Component component, int grid_x, int grid_y, int grid_width, int grid_height, int fill, int anchor, double weight_x, double weight_y, int left, int top, int right) {
    constrain(container, component, grid_x, grid_y, grid_width, grid_height, fill, anchor, weight_x, weight_y, left, top, right, 2);
  }

  /**
   * Insets stay at the GridBagConstraints default only when all four values are 0. The container
   * must use a GridBagLayout, or the cast throws ClassCastException.
   */
  void constrain(Container container, Component component, int grid_x, int grid_y, int grid_width, int grid_height, int fill, int anchor, double weight_x, double weight_y, int left, int top, int right, int bottom) {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = grid_x;
    gbc.gridy = grid_y;
    gbc.gridwidth = grid_width;
    gbc.gridheight = grid_height;
    gbc.fill = fill;
    gbc.anchor = anchor;
    gbc.weightx = weight_x;
    gbc.weighty = weight_y;

    if (top + bottom + left + right > 0) {
      gbc.insets = new Insets(top, left, bottom, right);
    }

    GridBagLayout gbl = (GridBagLayout)container.getLayout();

    gbl.setConstraints(component, gbc);
    container.add(component);
  }

  // A JMinMaxField to set the int Value

  private static int jmmFld2int(JMinMaxField field) {
    // Empty or null text gives -1, meaning unset; non-numeric text makes Integer.valueOf throw
    // NumberFormatException to the caller.
    int result = -1;

    String str = field.getText();

    if (str != null) {
      if (!str.equals("")) {
        Integer intObj = Integer.valueOf(str);

        result = intObj;
      }
    }

    return result;
  }

  // ******************************* An internal class JAtomList **********************************

  static class JAtomList extends JList implements ActionListener {
    /**
     * Owner whose inp_data.atom_vector, atom_strings, atomList and atomScrollPane this list edits;
     * the list itself displays atom_strings.
     */
    private final AssembleGUI owner;
    /**
     * Two clicks make a double click within 800 ms when each axis offset, squared, is below 8, so
     * at most 2 pixels apart per axis.
     */
    static final long DB_CLCK_TIME = 800;  // = 0.8 seconds
    static final int DB_CLCK_DIST = 8;
    Date lastClickTime;
    Point lastClickPoint;
    /**
     * Index of the entry the dialog is editing, or -1 when it adds a new one; set by
     * showAtomDialog.
     */
    int changeEntry;
    /**
     * Whether the popup and dialog should act on the selected row; maintained by processMouseEvent
     * and cleared by the add commands.
     */
    boolean hasSel;
    JPopupMenu atmPopUp;
    JDialog atmDlg;

    // The atom dialog controls
    JComboBox elmCmb;
    JComboBox valCmb;
    JComboBox hdrCmb;
    JComboBox hbrCmb;
    JMinMaxField minFld;
    JMinMaxField maxFld;

    JButton cclBtn;
    JButton defBtn;

    public JAtomList(AssembleGUI owner, Vector atom_strings) {
      super(atom_strings);
      this.owner = owner;
      lastClickTime = new Date();
      lastClickPoint = new Point();
      atmDlg = null;
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setFont(GUI.PROP_FONT);
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Rebuilt at each popup so edit and remove items follow hasSel and the current number of
     * atoms.
     */
    private void setupPopUp() {
      // Declaration of the popupmenu
      atmPopUp = new JPopupMenu();

      JMenuItem mi = new JMenuItem("Add New Atom");
      mi.setActionCommand("addAtm");
      mi.addActionListener(this);
      atmPopUp.add(mi);

      mi = new JMenuItem("Edit This Atom");
      mi.setActionCommand("chgAtm");
      mi.addActionListener(this);
      mi.setEnabled(hasSel);
      atmPopUp.add(mi);

      mi = new JMenuItem("Remove This Atom");
      mi.setActionCommand("remAtm");
      mi.addActionListener(this);
      mi.setEnabled(hasSel);
      atmPopUp.add(mi);

      mi = new JMenuItem("Remove All Atoms");
      mi.setActionCommand("remAllAtm");
      mi.addActionListener(this);
      mi.setEnabled(owner.inp_data.atom_vector.size() > 0);
      atmPopUp.add(mi);

      add(atmPopUp);
    }

    // Check for a doubleclick
    public boolean isDoubleClick(int x, int y) {
      // Example: clicks 3 pixels apart on x give 9, not below 8, so no double click. Each call
      // stores the current click as the reference for the next one.
      boolean dbClick = false;
      Date now = new Date();
      long dt = now.getTime() - lastClickTime.getTime();
      int dx = x - lastClickPoint.x;

      dx *= dx;

      int dy = y - lastClickPoint.y;

      dy *= dy;

      if (dt < DB_CLCK_TIME && dx < DB_CLCK_DIST && dy < DB_CLCK_DIST) {
        dbClick = true;
      }

      lastClickTime = now;
      lastClickPoint.x = x;
      lastClickPoint.y = y;

      return dbClick;
    }

    // Action handling
    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();

      // Cancel hides the dialog without touching the data; the default button validates, stores
      // and refreshes.
      if (e.getSource() == cclBtn) {
        atmDlg.hide();
      } else if (e.getSource() == defBtn) {
        // Check, set and display the values
        // Again: The changes must be pushed on the undo-stack
        owner.pushUndoStack();

        String atmStr = (String)elmCmb.getSelectedItem();
        String hdrStr = (String)hdrCmb.getSelectedItem();
        String hbrStr = (String)hbrCmb.getSelectedItem();
        String minStr = minFld.getText();
        String maxStr = maxFld.getText();

        owner.atom_hbr = new AtomHbr_t();

        // Check the element
        ElementTable_t et = ElementTable_t.getTable();
        short el;

        // The element must map to a non-zero atomic number; an empty entry or unknown symbol stops
        // with a message and the dialog stays open.
        if (atmStr == null || atmStr.equals("")) {             // *** E L E M E N T
          showAtomError("An atom must be given!");

          return;
        } else {
          el = et.getAtomicNumber(atmStr);

          if (el == 0) {
            showAtomError("Invalid atom '" + atmStr + "'!");

            return;
          } else {
            owner.atom_hbr.atm = atmStr;
          }
        }

        if (hdrStr == null || hdrStr.equals("")) {           // *** H Y D R O G E N
          owner.atom_hbr.hdr = -1;
        } else {
          owner.atom_hbr.hdr = Convert.str2int(hdrStr);
        }

        if (hbrStr == null || hbrStr.equals("")) {
          owner.atom_hbr.hbr = -1;
        } else {
          // "sp" and "sp1" both map to 1; any text other than the four accepted values is
          // rejected.
          if (hbrStr.equals("sp") || hbrStr.equals("sp1")) {
            owner.atom_hbr.hbr = 1;
          } else if (hbrStr.equals("sp2")) {
            owner.atom_hbr.hbr = 2;
          } else if (hbrStr.equals("sp3")) {
            owner.atom_hbr.hbr = 3;
          } else {
            showAtomError("Invalid hybridisation '" + hbrStr + "'!");

            return;
          }
        }

        if (minStr == null || minStr.equals("")) {           // *** M I N  M A X
          owner.atom_hbr.min = -1;
        } else {
          owner.atom_hbr.min = Convert.str2int(minStr);
        }

        if (maxStr == null || maxStr.equals("")) {
          owner.atom_hbr.max = -1;
        } else {
          owner.atom_hbr.max = Convert.str2int(maxStr);
        }

        // Build a test molecule to check the hydrogens and the hybridisation
        MolCT_t m = new MolCT_t();

        Atom_t a = m.addAtom(el);

        for (int i = 1; i <= owner.atom_hbr.hdr; i++) {
          a = m.addAtom((short)1);
          m.connectAtoms(m.getAtom(0), m.getAtom(i), Bond_t.SINGLE_BOND);
        }

        a = m.getAtom(0);

        byte ih = a.getImplicitHydrogens();

        if (ih == -1) {
          showAtomError("Too many hydrogens at atom " + atmStr + hdrStr + "!");

          return;
        } else if (ih == 0) {
          showAtomError("Saturated atom " + atmStr + hdrStr);

          return;
        } else {
          if ((owner.atom_hbr.hbr == 2 && ih < 2) || (owner.atom_hbr.hbr == 1 && ih < 3)) {
            showAtomError("Invalid hybridisation of atom " + atmStr + hdrStr + "!");

            return;
          }
        }

        // A constraint without any count is rejected.
        if (owner.atom_hbr.min == -1 && owner.atom_hbr.max == -1) {
          showAtomError("Either the minimal or maximal number\nof atoms must be defined at least!");

          return;
        }

        // The relevant data are set!
        // Update the AtomList for GUI
        int index = owner.inp_data.atom_vector.size();

        if (changeEntry != -1) {
          owner.inp_data.atom_vector.setElementAt(owner.atom_hbr, changeEntry);
          owner.atom_strings.setElementAt(owner.atom_hbr.toStr(), changeEntry);
        } else {
          owner.inp_data.atom_vector.addElement(owner.atom_hbr);
          owner.atom_strings.addElement(owner.atom_hbr.toStr());
        }

        owner.atomList.setListData(owner.atom_strings);
        owner.atomList.ensureIndexIsVisible(index);
        owner.atomScrollPane.setViewportView(owner.atomList);
        owner.atomScrollPane.validate();
        owner.atomScrollPane.repaint();
        atmDlg.hide();

      } else if (command.equals("addAtm")) {
        hasSel = false;
        showAtomDialog();

      } else if (command.equals("chgAtm")) {
        showAtomDialog();

      } else if (command.equals("remAtm")) {
        owner.pushUndoStack();
        // The same selected index removes the data entry and its string, keeping both vectors
        // parallel.
        owner.inp_data.atom_vector.removeElementAt(getSelectedIndex());
        owner.atom_strings.removeElementAt(getSelectedIndex());
        owner.atomList.setListData(owner.atom_strings);
        owner.atomScrollPane.setViewportView(owner.atomList);
        owner.atomScrollPane.validate();
        owner.atomScrollPane.repaint();

      } else if (command.equals("remAllAtm")) {
        owner.pushUndoStack();

        int i, n = owner.inp_data.atom_vector.size();

        // Removes from the end so both vectors shrink in step without shifting indices still to
        // visit.
        for (i = n - 1; i > -1; i--) {
          owner.inp_data.atom_vector.removeElementAt(i);
          owner.atom_strings.removeElementAt(i);
        }

        owner.atomList.setListData(owner.atom_strings);
        owner.atomScrollPane.setViewportView(owner.atomList);
        owner.atomScrollPane.validate();
        owner.atomScrollPane.repaint();
      }
    }

    // Override for doubleclicks etc.
    public void processMouseEvent(MouseEvent e) {
      // Adjusts JList's own selection: sel1 and sel2 are the selection before and after the
      // default handling. A cleared selection is restored; pressing the selected row keeps it only
      // if y lies within the rows up to it (14 per row), so with row 2 selected y 42 keeps it and
      // y 50 clears it.
      int sel1 = getSelectedIndex();
      super.processMouseEvent(e);

      int sel2 = getSelectedIndex();

      if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED) {
        if (sel1 != -1 && sel2 == -1) {
          hasSel = true;
          setSelectedIndex(sel1);
        } else if (sel1 != -1 && sel1 == sel2) {
          if (e.getY() <= (sel1 + 1) * CEL_H) {
            hasSel = true;
          } else {
            hasSel = false;
            setSelectedIndex(-1);
          }
        } else {
          hasSel = false;
        }

        // isPopupTrigger is checked on both press and release, since platforms report the popup on
        // either event.
        if (e.isPopupTrigger()) {
          setupPopUp();
          atmPopUp.show(this, e.getX(), e.getY());
        }
      } else if (e.getID() == MouseEvent.MOUSE_CLICKED) {
        if (isDoubleClick(e.getX(), e.getY())) {
          if (sel1 != -1 && sel1 == sel2) {
            hasSel = true;
          }

          showAtomDialog();
        }
      }
    }

    // The dialog itself
    public void showAtomDialog() {
      // The first call builds the dialog; later calls load the selected entry's values for
      // editing, or just switch the button to Add.
      if (hasSel) {
        changeEntry = getSelectedIndex();
      } else {
        changeEntry = -1;
      }

      if (atmDlg == null) {
        createAtomDialog();
      } else {
        if (hasSel) {
          owner.atom_hbr = (AtomHbr_t)owner.inp_data.atom_vector.elementAt(changeEntry);

          elmCmb.setSelectedItem(owner.atom_hbr.atm);

          if (owner.atom_hbr.hdr > -1) {
            hdrCmb.setSelectedItem(Convert.int2str(owner.atom_hbr.hdr));
          }

          if (owner.atom_hbr.hbr > -1) {
            if (owner.atom_hbr.hbr == 1) {
              hbrCmb.setSelectedItem("sp");
            } else {
              hbrCmb.setSelectedItem("sp" + owner.atom_hbr.hbr);
            }
          }

          if (owner.atom_hbr.min > -1) {
            minFld.setText(Convert.int2str(owner.atom_hbr.min));
          }

          if (owner.atom_hbr.max > -1) {
            maxFld.setText(Convert.int2str(owner.atom_hbr.max));
          }

          defBtn.setText("Save");
        } else {
          defBtn.setText("Add");
        }

        atmDlg.show();
      }
    }

    /**
     * Builds the modal atom dialog with a template for new atoms (C, 2 H, sp3, min 1); the
     * element, hydrogen and hybridisation boxes are editable, so typed values reach the validation
     * in actionPerformed.
     */
    public void createAtomDialog() {
      JLabel txtLbl = GUI.newBldJLabel("Define a new Atom as a constraint");

      JLabel atmLbl = GUI.newBldJLabel("Atom");
      JLabel elmLbl = GUI.newPlnJLabel("Element");
      JLabel hdrLbl = GUI.newPlnJLabel("Hydrogen");
      JLabel hbrLbl = GUI.newPlnJLabel("Hybridization");
      JLabel numLbl = GUI.newBldJLabel("Number of Atoms   ");
      JLabel minLbl = GUI.newPlnJLabel("min   ");
      JLabel maxLbl = GUI.newPlnJLabel("max   ");

      // We can provide a JComboBox with frequently used elements
      final String[] elementChoice = {"C", "N", "O", "S", "Cl"};

      final String[] hydrogenChoice = {"", "0", "1", "2", "3", "4"};

      final String[] hybridChoice = {"", "sp", "sp2", "sp3"};

      // Now really create the dialog and all of its parts
      Dimension d = new Dimension(53, 20);

      elmCmb = GUI.newPlnJComboBox(elementChoice);
      elmCmb.setEditable(true);
      elmCmb.setPreferredSize(d);
      elmCmb.setMinimumSize(d);

      hdrCmb = GUI.newPlnJComboBox(hydrogenChoice);
      hdrCmb.setEditable(true);
      hdrCmb.setPreferredSize(d);
      hdrCmb.setMinimumSize(d);

      hbrCmb = GUI.newPlnJComboBox(hybridChoice);
      hbrCmb.setEditable(true);
      hbrCmb.setPreferredSize(d);
      hbrCmb.setMinimumSize(d);

      minFld = new JMinMaxField("", true);
      maxFld = new JMinMaxField("", false);

      minFld.setThatField(maxFld);
      maxFld.setThatField(minFld);

      // A template for new atoms
      elmCmb.setSelectedItem(elementChoice[0]);
      hdrCmb.setSelectedItem("2");
      hbrCmb.setSelectedItem("sp3");
      minFld.setText("1");

      // Command buttons
      if (hasSel) {
        defBtn = GUI.newBldJButton("Save");
      } else {
        defBtn = GUI.newBldJButton("Add");
      }

      defBtn.addActionListener(this);

      cclBtn = GUI.newBldJButton("Cancel");
      cclBtn.addActionListener(this);

      JPanel cmdPnl = new JPanel(new GridLayout(1, 0, 12, 0));

      cmdPnl.add(defBtn);
      cmdPnl.add(cclBtn);

      // Add all gui elements to the panel
      GridBagLayout gridbag = new GridBagLayout();

      JPanel p = new JPanel();

      p.setLayout(gridbag);

      // Finish the dialog :
      atmDlg = new JDialog(owner.frame, "Atoms", true);

      int xPos = 0;
      int yPos = 0;

      // Grid: title on row 0, headings on row 1, column labels on row 2, input controls on row 3
      // and the buttons on row 4; only the min and max fields take extra width.
      owner.constrain(p, txtLbl, xPos, yPos, 7, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, 2 * SPC_H);

      yPos = 1;

      owner.constrain(p, atmLbl, xPos, yPos, 4, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, 2 * SPC_H);

      xPos = 3;

      owner.constrain(p, numLbl, xPos, yPos, 3, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, 4 * GAP_H);

      xPos = 0;
      yPos = 2;

      owner.constrain(p, elmLbl, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, GAP_H);
      owner.constrain(p, hdrLbl, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, GAP_W, GAP_H);
      owner.constrain(p, hbrLbl, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, GAP_W, GAP_H);
      owner.constrain(p, minLbl, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, GAP_H);
      owner.constrain(p, maxLbl, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, GAP_W, GAP_H);

      xPos = 0;
      yPos = 3;

      owner.constrain(p, elmCmb, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, GAP_H);
      owner.constrain(p, hdrCmb, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, GAP_W, GAP_H);
      owner.constrain(p, hbrCmb, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, GAP_W, GAP_H);
      owner.constrain(p, minFld, xPos++, yPos, 1, 1, GBCH, GBCC, 0.5, 0.0, SPC_W, GAP_H);
      owner.constrain(p, maxFld, xPos++, yPos, 1, 1, GBCH, GBCC, 0.5, 0.0, GAP_W, GAP_H, SPC_W);

      xPos = 0;
      yPos = 4;

      owner.constrain(p, cmdPnl, xPos, yPos, 7, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, SPC_H, SPC_W, SPC_H);

      // Finish creation
      atmDlg.getContentPane().add(p);
      atmDlg.pack();
      atmDlg.setResizable(false);
      atmDlg.setLocationRelativeTo(owner.frame);

      atmDlg.show();
    }

    /**
     * Errors are shown over the atom dialog, which stays open for correction.
     */
    public void showAtomError(String errStr) {
      JOptionPane.showMessageDialog(atmDlg, errStr, "Atom Input Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  // ****************************** An internal class JCycleList **********************************
  static class JCycleList extends JList implements ActionListener {
    /**
     * Owner whose inp_data.cycle_vector, cycle_strings, cycleList and cycleScrollPane this list
     * edits, mirroring JAtomList.
     */
    private final AssembleGUI owner;
    /**
     * Same double-click thresholds as the atom list: 800 ms and offsets whose square is below 8 on
     * each axis.
     */
    static final long DB_CLCK_TIME = 800;  // = 0.8 seconds
    static final int DB_CLCK_DIST = 8;
    Date lastClickTime;
    Point lastClickPoint;
    /**
     * Index of the cycle-size entry being edited, or -1 when the dialog adds a new one.
     */
    int changeEntry;
    boolean hasSel;
    JPopupMenu cycPopUp;
    JDialog cycDlg;

    // The cycle dialog controls
    JButton cclBtn;
    JButton defBtn;

    JMinMaxField minCszFld;
    JMinMaxField maxCszFld;
    JMinMaxField minFld;
    JMinMaxField maxFld;

    public JCycleList(AssembleGUI owner, Vector cycle_strings) {
      super(cycle_strings);
      this.owner = owner;
      lastClickTime = new Date();
      lastClickPoint = new Point();
      cycDlg = null;
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setFont(GUI.PROP_FONT);
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Rebuilt at each popup so edit and remove items follow hasSel and the current number of cycle
     * sizes.
     */
    private void setupPopUp() {
      // Declaration of the popupmenu
      cycPopUp = new JPopupMenu();

      JMenuItem mi = new JMenuItem("Add New Cycle Size");
      mi.setActionCommand("addCyc");
      mi.addActionListener(this);
      cycPopUp.add(mi);

      mi = new JMenuItem("Edit This Cycle Size");
      mi.setActionCommand("chgCyc");
      mi.addActionListener(this);
      mi.setEnabled(hasSel);
      cycPopUp.add(mi);

      mi = new JMenuItem("Remove This Cycle Size");
      mi.setActionCommand("remCyc");
      mi.addActionListener(this);
      mi.setEnabled(hasSel);
      cycPopUp.add(mi);

      mi = new JMenuItem("Remove All Cycle Sizes");
      mi.setActionCommand("remAllCyc");
      mi.addActionListener(this);
      mi.setEnabled(owner.inp_data.cycle_vector.size() > 0);
      cycPopUp.add(mi);

      add(cycPopUp);
    }

    // Check for a doubleclick
    public boolean isDoubleClick(int x, int y) {
      boolean dbClick = false;
      Date now = new Date();
      long dt = now.getTime() - lastClickTime.getTime();
      int dx = x - lastClickPoint.x;

      dx *= dx;

      int dy = y - lastClickPoint.y;

      dy *= dy;

      if (dt < DB_CLCK_TIME && dx < DB_CLCK_DIST && dy < DB_CLCK_DIST) {
        dbClick = true;
      }

      lastClickTime = now;
      lastClickPoint.x = x;
      lastClickPoint.y = y;

      return dbClick;
    }

    // Action handling
    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();

      // Cancel hides the dialog; the default button validates, stores and refreshes.
      if (e.getSource() == cclBtn) {
        cycDlg.hide();
      } else if (e.getSource() == defBtn) {
        // Check set and display the values
        // Again: The changes must be pushed on the undo-stack
        owner.pushUndoStack();

        String minCszStr = minCszFld.getText();
        String maxCszStr = maxCszFld.getText();
        String minStr = minFld.getText();
        String maxStr = maxFld.getText();

        owner.cycle_size = new CycleSize_t();

        if (minCszStr == null || minCszStr.equals("")) {
          owner.cycle_size.minCsz = -1;
        } else {
          owner.cycle_size.minCsz = Convert.str2int(minCszStr);
        }

        if (maxCszStr == null || maxCszStr.equals("")) {
          owner.cycle_size.maxCsz = -1;
        } else {
          owner.cycle_size.maxCsz = Convert.str2int(maxCszStr);
        }

        if (minStr == null || minStr.equals("")) {
          owner.cycle_size.min = -1;
        } else {
          owner.cycle_size.min = Convert.str2int(minStr);
        }

        if (maxStr == null || maxStr.equals("")) {
          owner.cycle_size.max = -1;
        } else {
          owner.cycle_size.max = Convert.str2int(maxStr);
        }

        // At least one size must be set, any set size must be 3 or more, and at least one count
        // must be set. Example: min size 2 is rejected, min size -1 (unset) with max size 6
        // passes.
        if (owner.cycle_size.minCsz == -1 && owner.cycle_size.maxCsz == -1) {
          showCycleError("Either the minimal or maximal size \nof the cycle must be defined at least!");

          return;
        } else {
          if ((owner.cycle_size.minCsz < 3 &&
              owner.cycle_size.minCsz > -1) ||
              (owner.cycle_size.maxCsz < 3 &&
                  owner.cycle_size.maxCsz > -1)) {
            showCycleError("The cycle size must be 3 at least!");

            return;
          }
        }

        if (owner.cycle_size.min == -1 && owner.cycle_size.max == -1) {
          showCycleError("Either the minimal or maximal number \nof cycles must be defined at least!");

          return;
        }

        // The cycle is ACCEPTED. Update the CycleList for GUI
        int index = owner.inp_data.cycle_vector.size();

        if (changeEntry != -1) {
          owner.inp_data.cycle_vector.setElementAt(owner.cycle_size, changeEntry);
          owner.cycle_strings.setElementAt(owner.cycle_size.toStr(), changeEntry);
        } else {
          owner.inp_data.cycle_vector.addElement(owner.cycle_size);
          owner.cycle_strings.addElement(owner.cycle_size.toStr());
        }

        owner.cycleList.setListData(owner.cycle_strings);
        owner.cycleList.ensureIndexIsVisible(index);
        owner.cycleScrollPane.setViewportView(owner.cycleList);
        owner.cycleScrollPane.validate();
        owner.cycleScrollPane.repaint();
        cycDlg.hide();

      } else if (command.equals("addCyc")) {
        hasSel = false;
        showCycleDialog();

      } else if (command.equals("chgCyc")) {
        showCycleDialog();

      } else if (command.equals("remCyc")) {
        owner.pushUndoStack();
        // The same selected index removes both the data entry and its string.
        owner.inp_data.cycle_vector.removeElementAt(getSelectedIndex());
        owner.cycle_strings.removeElementAt(getSelectedIndex());
        owner.cycleList.setListData(owner.cycle_strings);
        owner.cycleScrollPane.setViewportView(owner.cycleList);
        owner.cycleScrollPane.validate();
        owner.cycleScrollPane.repaint();

      } else if (command.equals("remAllCyc")) {
        owner.pushUndoStack();

        int i, n = owner.inp_data.cycle_vector.size();

        // Removes from the end so both vectors shrink in step.
        for (i = n - 1; i > -1; i--) {
          owner.inp_data.cycle_vector.removeElementAt(i);
          owner.cycle_strings.removeElementAt(i);
        }

        owner.cycleList.setListData(owner.cycle_strings);
        owner.cycleScrollPane.setViewportView(owner.cycleList);
        owner.cycleScrollPane.validate();
        owner.cycleScrollPane.repaint();
      }
    }

    // Override for doubleclicks etc.
    public void processMouseEvent(MouseEvent e) {
      // Same selection repair as in JAtomList: a cleared selection is restored, and a click below
      // the selected row (14 pixels per row) clears it.
      int sel1 = getSelectedIndex();
      super.processMouseEvent(e);

      int sel2 = getSelectedIndex();

      if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED) {
        if (sel1 != -1 && sel2 == -1) {
          hasSel = true;
          setSelectedIndex(sel1);
        } else if (sel1 != -1 && sel1 == sel2) {
          if (e.getY() <= (sel1 + 1) * CEL_H) {
            hasSel = true;
          } else {
            hasSel = false;
            setSelectedIndex(-1);
          }
        } else {
          hasSel = false;
        }

        if (e.isPopupTrigger()) {
          setupPopUp();
          cycPopUp.show(this, e.getX(), e.getY());
        }
      } else if (e.getID() == MouseEvent.MOUSE_CLICKED) {
        if (isDoubleClick(e.getX(), e.getY())) {
          if (sel1 != -1 && sel1 == sel2) {
            hasSel = true;
          }

          showCycleDialog();
        }
      }
    }

    // The dialog itself
    public void showCycleDialog() {
      // The first call builds the dialog with empty fields; later calls load the selected entry's
      // values or just switch the button to Add.
      if (hasSel) {
        changeEntry = getSelectedIndex();
      } else {
        changeEntry = -1;
      }

      if (cycDlg != null) {
        if (hasSel) {
          owner.cycle_size = (CycleSize_t)owner.inp_data.cycle_vector.elementAt(changeEntry);

          if (owner.cycle_size.minCsz > -1) {
            minCszFld.setText(Convert.int2str(owner.cycle_size.minCsz));
          }

          if (owner.cycle_size.maxCsz > -1) {
            maxCszFld.setText(Convert.int2str(owner.cycle_size.maxCsz));
          }

          if (owner.cycle_size.min > -1) {
            minFld.setText(Convert.int2str(owner.cycle_size.min));
          }

          if (owner.cycle_size.max > -1) {
            maxFld.setText(Convert.int2str(owner.cycle_size.max));
          }

          defBtn.setText("Save");
        } else {
          defBtn.setText("Add");
        }

        cycDlg.show();
      } else {
        // Creation de novo ..
        // Add all gui elements to the panel
        GridBagLayout gridbag = new GridBagLayout();

        JPanel p = new JPanel();

        p.setLayout(gridbag);

        // Finish the dialog :
        cycDlg = new JDialog(owner.frame, "Cycle Sizes", true);

        JLabel cszLbl = GUI.newBldJLabel("Cycle Size         ");
        JLabel numLbl = GUI.newBldJLabel("Number of Cycles   ");
        JLabel minLbl = GUI.newPlnJLabel("min   ");
        JLabel maxLbl = GUI.newPlnJLabel("max   ");
        JLabel mn2Lbl = GUI.newPlnJLabel("min   ");
        JLabel mx2Lbl = GUI.newPlnJLabel("max   ");

        minCszFld = new JMinMaxField("", true);
        maxCszFld = new JMinMaxField("", false);

        minCszFld.setThatField(maxCszFld);
        maxCszFld.setThatField(minCszFld);

        minFld = new JMinMaxField("", true);
        maxFld = new JMinMaxField("", false);

        minFld.setThatField(maxFld);
        maxFld.setThatField(minFld);

        // Command buttons
        if (hasSel) {
          defBtn = GUI.newBldJButton("Save");
        } else {
          defBtn = GUI.newBldJButton("Add");
        }

        defBtn.addActionListener(this);

        cclBtn = GUI.newBldJButton("Cancel");
        cclBtn.addActionListener(this);

        JPanel cmdPnl = new JPanel(new GridLayout(1, 0, 12, 0));

        cmdPnl.add(defBtn);
        cmdPnl.add(cclBtn);

        int xPos = 0;
        int yPos = 0;

        // Grid: headings on row 0, min/max labels on row 1, the four fields on row 2 and the
        // buttons on row 3.
        owner.constrain(p, cszLbl, xPos, yPos, 2, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, 2 * SPC_H);

        xPos = 2;

        owner.constrain(p, numLbl, xPos, yPos, 2, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, 2 * SPC_H);

        xPos = 0;
        yPos = 1;

        owner.constrain(p, minLbl, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, GAP_H);
        owner.constrain(p, maxLbl, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, GAP_W, GAP_H);
        owner.constrain(p, mn2Lbl, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, GAP_H);
        owner.constrain(p, mx2Lbl, xPos++, yPos, 1, 1, GBCH, GBCC, 0.0, 0.0, GAP_W, GAP_H);

        xPos = 0;
        yPos = 2;

        owner.constrain(p, minCszFld, xPos++, yPos, 1, 1, GBCH, GBCC, 0.25, 0.0, SPC_W, GAP_H);
        owner.constrain(p, maxCszFld, xPos++, yPos, 1, 1, GBCH, GBCC, 0.25, 0.0, GAP_W, GAP_H);

        owner.constrain(p, minFld, xPos++, yPos, 1, 1, GBCH, GBCC, 0.25, 0.0, SPC_W, GAP_H);
        owner.constrain(p, maxFld, xPos++, yPos, 1, 1, GBCH, GBCC, 0.25, 0.0, GAP_W, GAP_H, SPC_W);

        xPos = 0;
        yPos = 3;

        owner.constrain(p, cmdPnl, xPos, yPos, 4, 1, GBCH, GBCC, 0.0, 0.0, SPC_W, SPC_H, SPC_W, SPC_H);

        // Finish creation
        cycDlg.getContentPane().add(p);
        cycDlg.pack();
        cycDlg.setResizable(false);
        cycDlg.setLocationRelativeTo(owner.frame);
        cycDlg.show();
      }
    }

    /**
     * Errors are shown over the cycle dialog, which stays open for correction.
     */
    public void showCycleError(String errStr) {
      JOptionPane.showMessageDialog(cycDlg, errStr, "Cycle Size Input Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  // **************************** An internal class JFragPanel   ********************************
  static class JFragPanel extends JPanel implements ActionListener {
    /**
     * Owner whose frag_vector, inp_data.frgd_vector, act_h and editor this panel uses to map mouse
     * positions to fragments.
     */
    private final AssembleGUI owner;
    static final long DB_CLCK_TIME = 800;  // = 0.8 seconds
    static final int DB_CLCK_DIST = 8;
    Date lastClickTime;
    Point lastClickPoint;
    /**
     * y of the last mouse press; calcSDIndex uses it to find the fragment under a popup.
     */
    int mouseY;
    /**
     * True when the pointer was over the drawing column above act_h; enables the per-fragment
     * popup items.
     */
    boolean overFragment;
    JPopupMenu fragPopUp;

    public JFragPanel(AssembleGUI owner) {
      this.owner = owner;
      lastClickTime = new Date();
      lastClickPoint = new Point();
      mouseY = 0;
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Rebuilt at each popup so the per-fragment items follow overFragment and remove-all follows
     * the fragment count.
     */
    private void setupPopUp() {
      // Declaration of the popupmenu
      fragPopUp = new JPopupMenu();

      fragPopUp.add(createPopupMenuItem("Draw New Fragment", "drawFrg", true));

      fragPopUp.add(createPopupMenuItem("Copy This Fragment To JUME", "editFrg", overFragment));

      fragPopUp.add(createPopupMenuItem("Remove This Fragment", "remFrg", overFragment));

      fragPopUp.add(createPopupMenuItem("Remove All Fragments", "remAllFrg", owner.frag_vector.size() > 0));

      add(fragPopUp);
    }

    private JMenuItem createPopupMenuItem(String label, String command, boolean enabled) {
      JMenuItem mi = new JMenuItem(label);
      mi.setActionCommand(command);
      mi.addActionListener(this);
      mi.setEnabled(enabled);

      return mi;
    }

    // Check for a doubleclick
    public boolean isDoubleClick(int x, int y) {
      // Same rule as the list classes: within 800 ms and at most 2 pixels per axis.
      boolean dbClick = false;
      Date now = new Date();
      long dt = now.getTime() - lastClickTime.getTime();
      int dx = x - lastClickPoint.x;

      dx *= dx;

      int dy = y - lastClickPoint.y;

      dy *= dy;

      if (dt < DB_CLCK_TIME && dx < DB_CLCK_DIST && dy < DB_CLCK_DIST) {
        dbClick = true;
      }

      lastClickTime = now;
      lastClickPoint.x = x;
      lastClickPoint.y = y;

      return dbClick;
    }

    /**
     * Returns the first fragment whose cell bottom lies below mouseY, -1 if none. Cells at y 2
     * with heights 140 and 71 end at 142 and 215 (second starts at 144); mouseY 150 gives index 1,
     * and a click in a gap maps to the next cell.
     */
    public int calcSDIndex() {
      int i, rh;

      for (i = 0; i < owner.frag_vector.size(); i++) {
        Fragment_t frag = (Fragment_t)owner.frag_vector.elementAt(i);
        Rectangle r = frag.draw.getBounds();
        rh = r.y + r.height;

        if (mouseY < rh) return i;
      }

      return -1;
    }

    // Action handling
    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();

      // Several of the Methods do not need to be pushed on the undo-stack
      if (command.equals("drawFrg")) {
        // Drawing needs no undo snapshot; only the removals below change the input data.
        owner.showJUME();

      } else if (command.equals("editFrg")) {
        owner.showJUME();

        int sdi = calcSDIndex();
        // The fragment under the last press is deep-cloned into the editor, so editing there
        // leaves the stored fragment unchanged.
        FragData_t frg_d = (FragData_t)owner.inp_data.frgd_vector.elementAt(sdi);

        owner.se.addMolecule((MolCT_t)frg_d.mol.deepClone());

      } else if (command.equals("remFrg")) {
        owner.pushUndoStack();

        int sdi = calcSDIndex();

        owner.removeFragment(sdi);

      } else if (command.equals("remAllFrg")) {
        owner.pushUndoStack();
        owner.removeAllFragments();
      }
    }

    // Override for doubleclicks etc.
    public void processMouseEvent(MouseEvent e) {
      // Reset at each event; only a popup or double click over a fragment sets it again.
      overFragment = false;

      if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
          mouseY = e.getY();
        }

        if (e.isPopupTrigger()) {
          // x below 204 covers the drawing column of the cells, and y below act_h the stacked
          // cells.
          if (e.getX() < FLD_W + (2 * GAP_W) && e.getY() < owner.act_h) overFragment = true;
          setupPopUp();
          fragPopUp.show(owner.frgPnl, e.getX(), e.getY());
        }
      } else if (e.getID() == MouseEvent.MOUSE_CLICKED) {
        if (isDoubleClick(e.getX(), e.getY())) {
          owner.showJUME();

          // A double click always opens the editor; only when it hits a fragment is a copy of that
          // fragment added to it.
          if (e.getX() < FLD_W + (2 * GAP_W) && e.getY() < owner.act_h) {
            overFragment = true;

            int sdi = calcSDIndex();
            FragData_t frg_d = (FragData_t)owner.inp_data.frgd_vector.elementAt(sdi);

            owner.se.addMolecule((MolCT_t)frg_d.mol.deepClone());
          }
        }
      }
    }
  }

  //***************************** An internal class JFbdFragFrame  *********************************
  static class JFbdFragFrame extends CloseableJFrame implements ActionListener {
    /**
     * Owner whose strain_arr, fbdLbl and frame this window reads and updates.
     */
    private final AssembleGUI owner;
    JCheckBox[] cbx;
    JButton forbidAllBtn;
    JButton allowAllBtn;
    JButton applyBtn;
    JButton cancelBtn;

    public JFbdFragFrame(AssembleGUI owner, String title) {
      super(title);
      this.owner = owner;

      // One checkbox per strained fragment, index-parallel to inp_data.strain_arr and the icons
      // STR_1 to STR_7.
      cbx = new JCheckBox[7];
      forbidAllBtn = null;
      allowAllBtn = null;
      applyBtn = null;
      cancelBtn = null;

      GridBagLayout gridbag = new GridBagLayout();

      JLabel commentLbl = GUI.newBldJLabel("Check a fragment to forbid it");

      JLabel[] iconLbl = new JLabel[7];
      int i;

      for (i = 0; i < 7; i++) {
        cbx[i] = GUI.newJCheckBox();

        cbx[i].setSelected(owner.inp_data.strain_arr[i]);

        String iconStr = "Icons/STR_" + (i + 1) + ".GIF";
        // The icon path is relative, so it is resolved against the working directory.
        ImageIcon icon = new ImageIcon(iconStr);

        iconLbl[i] = new JLabel(icon);
      }

      JPanel ep = new JPanel();
      ep.setLayout(gridbag);

      int xPos = 0;
      int yPos = 0;

      // Icons 0 to 2 sit in column 0 with checkboxes 0 to 2 in column 1; icons 3 to 5 in column 2
      // and icon 6 spanning columns 0 to 2 on row 4, with checkboxes 3 to 6 in column 3.
      owner.constrain(ep, commentLbl, xPos, yPos++, 4, 1, GBCH, GBCW, 0.0, 0.0, GAP_W, GAP_H);

      i = 0;

      xPos = 0;
      yPos = 1;

      owner.constrain(ep, iconLbl[i++], xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.0, GAP_W, GAP_H);
      owner.constrain(ep, iconLbl[i++], xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.0, GAP_W, 0);
      owner.constrain(ep, iconLbl[i++], xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.0, GAP_W, 0);

      int j = 0;

      xPos = 1;
      yPos = 1;

      owner.constrain(ep, cbx[j++], xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.0, GAP_W, 0);
      owner.constrain(ep, cbx[j++], xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.0, GAP_W, 0);
      owner.constrain(ep, cbx[j++], xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.0, GAP_W, 0);

      xPos = 2;
      yPos = 1;

      owner.constrain(ep, iconLbl[i++], xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.25, GAP_W, GAP_H);
      owner.constrain(ep, iconLbl[i++], xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.25, GAP_W, 0);
      owner.constrain(ep, iconLbl[i++], xPos, yPos++, 1, 1, GBCH, GBCW, 0.0, 0.25, GAP_W, 0);

      xPos = 0;

      owner.constrain(ep, iconLbl[i++], xPos, yPos++, 3, 1, GBCH, GBCW, 0.0, 0.0, GAP_W, 0);

      xPos = 3;
      yPos = 1;

      owner.constrain(ep, cbx[j++], xPos, yPos++, 1, 1, GBCH, GBCW, 1.0, 0.25, GAP_W, 0);
      owner.constrain(ep, cbx[j++], xPos, yPos++, 1, 1, GBCH, GBCW, 1.0, 0.25, GAP_W, 0);
      owner.constrain(ep, cbx[j++], xPos, yPos++, 1, 1, GBCH, GBCW, 1.0, 0.25, GAP_W, 0);
      owner.constrain(ep, cbx[j++], xPos, yPos++, 1, 1, GBCH, GBCW, 1.0, 0.25, GAP_W, 0);

      allowAllBtn = GUI.newBldJButton("Allow All");
      allowAllBtn.addActionListener(this);

      forbidAllBtn = GUI.newBldJButton("Forbid All");
      forbidAllBtn.addActionListener(this);

      applyBtn = GUI.newBldJButton("Apply");
      applyBtn.addActionListener(this);

      cancelBtn = GUI.newBldJButton("Cancel");
      cancelBtn.addActionListener(this);

      JPanel bp = new JPanel(new GridLayout(2, 2, GAP_W, GAP_H));

      bp.add(allowAllBtn);
      bp.add(forbidAllBtn);
      bp.add(applyBtn);
      bp.add(cancelBtn);

      getContentPane().add("Center", ep);
      getContentPane().add("South", bp);
      pack();
      setResizable(false);

      // Opened beside the main frame, its left edge at the frame's right edge.
      Point top_left = owner.frame.getLocation();
      Dimension ass_size = owner.frame.getSize();

      setLocation(top_left.x + ass_size.width, top_left.y);
      setVisible(true);
    }

    /**
     * Forbid All and Allow All only change the checkboxes; Apply copies them into strain_arr and
     * updates the header count; Cancel hides the window and leaves strain_arr unchanged.
     */
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == forbidAllBtn) {
        for (int i = 0; i < 7; i++) {
          cbx[i].setSelected(true);
        }

        return;
      } else if (e.getSource() == allowAllBtn) {
        for (int i = 0; i < 7; i++) {
          cbx[i].setSelected(false);
        }

        return;
      } else if (e.getSource() == applyBtn) {
        int total = 0;

        setVisible(false);

        for (int i = 0; i < 7; i++) {
          owner.inp_data.strain_arr[i] = cbx[i].isSelected();

          if (owner.inp_data.strain_arr[i]) {
            total++;
          }
        }

        owner.fbdLbl.setText(owner.fbdStr + total);

        return;
      } else if (e.getSource() == cancelBtn) {
        setVisible(false);

        return;
      }
    }
  }
}
