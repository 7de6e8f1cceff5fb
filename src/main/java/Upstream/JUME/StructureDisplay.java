package Upstream.JUME;

import Upstream.JUME.GUI3D.Structure3D;
import Upstream.MolCT.Atom_t;
import Upstream.MolCT.MolCT_t;
import Upstream.MolCT.Molfile;
import Upstream.MolCT.MolfileException;
import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.Convert;
import Upstream.Utilities.GUI;
import Upstream.Utilities.Native;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
* The StructureDisplay class displays structures in 2D
* and offers to calculate 3D coordinates.
*/

public class StructureDisplay implements ActionListener
{
/**
* System dependent new line string
*/
 static final String SYSTEM_NL = System.getProperty("line.separator");
/**
* margin kept free on each side when fitting a molecule into its field
*/
 static final int MOL_F = 16;

/**
* gap between to neighbour MolDrawings in the grid
* defines both : horizontal and vertical gaps
*/
 static final int GAP_W = 2, GAP_H = 2;

 /**
  * Prompt colours for quality values, chosen in createPromptColor.
  */
 static final Color GOOD_QUAL = new Color(0x3399);
 static final Color MEDM_QUAL = new Color(0x990099);
 static final Color POOR_QUAL = new Color(0x990033);

 private MolCT_t [] molecules = null;  // the molecules
 private StructureDrawing [] drawings_2d = null; // references to 2D drawings
 private Structure3D [] drawings_3d = null;  // references to 3D drawings

 /**
  * Indexed by page slot like the drawing arrays; set by changeEntries for slots with no structure
  * on the current page.
  */
 private boolean [] removed = null;  // flag that a corresponding 2D or 3D
                                     // structure has been removed from the
                                     // content pane due to the frame size

 private int frame_w;          // default width of the frame
 private int frame_h;          // default height of the frame
 private int fld_w;            // width for individual 2D and 3D structures
 private int fld_h;            // height for individual 2D and 3D structures
 private int def_fld_w;        // normal width for individual 2D and 3D structures
 private int def_fld_h;        // normal height for individual 2D and 3D structures

 /**
  * 1-based, like the numbers shown in the prompts.
  */
 private int first_structure;  // number of the first structure on the current page
 private int strucs_per_page;  // number of structures on a full page
 private int rows;             // maximum number of rows
 private int cols;             // maximum number of columns
 private int org_dimension;    // dimension of the molecules as read
                               // may be 2 or 3
 private int show_dimension;   // dimension of the molecules to show
                               // 3 only if a single structure is activated
                               // 2 for all other
 public int min_structures;    // minimum number of structure in the file
 public int num_structures;    // total number of structures
 private int strucs_this_page; // number of structures on the currently displayed page

 private String input_name;    // name of the actual file to display
 private String frame_title;   // title of the display frame

 /**
  * Holds 1-based structure numbers; code subtracts 1 before using them as array indices.
  */
 private int [] index_arr = null; // array calculated from index file
 private char [] elem_keys = null;

 private byte [] quality_arr = null;  // optional array calculated from index file
 private boolean rotate_mol = true;   // optional indicate, whether molecule should be rotated if necessary
 private String [] prompt_arr = null; // optional array of strings to prompt instead of number

 private JFrame parent_frame = null;
 public CloseableJFrame frame = null;

 private JStrucPanel struc_panel = null;
 private JTextField index_field = null;
 private JTextField page_field = null;
 private JButton first_page = null;
 private JButton prev_page = null;
 public JButton next_page = null;
 public JButton last_page = null;

// Inner class for listening for window resizing.
static class Listener extends ComponentAdapter
{
    Listener(StructureDisplay owner){ this.owner=owner; }
    private final StructureDisplay owner;

    public void componentResized(ComponentEvent e)
    {
    	Dimension panel_size;
    	
    	panel_size = owner.frame.getSize();
    	// Removes the decorations and control panel so only the drawing area is divided among the
    	// fields.
    	panel_size.width -= owner.frame_w;
    	panel_size.height -= owner.frame_h;
        // A partial last page of a multi-page file keeps the full grid field size so fields match
        // the other pages.
        if(owner.num_structures > owner.strucs_per_page && owner.strucs_this_page < owner.strucs_per_page) {
            // Field size is panel size minus the gaps, split evenly; e.g. width 400 with 4 columns
            // gives (400 - 2 * 3) / 4 = 98.
            owner.fld_w = (panel_size.width - GAP_W * (owner.cols - 1)) / owner.cols;
            owner.fld_h = (panel_size.height - GAP_H * (owner.rows - 1)) / owner.rows;
        } else if(owner.strucs_this_page > owner.cols) {
            int rows_this_page = 1 + (owner.strucs_this_page-1)/ owner.cols;
            owner.fld_w = (panel_size.width - GAP_W * (owner.cols - 1)) / owner.cols;
            owner.fld_h = (panel_size.height - GAP_H * (rows_this_page - 1)) / rows_this_page;
        } else {
            // A single row shares the whole width among the structures on the page and uses the
            // full height.
            owner.fld_w = (panel_size.width - GAP_W * (owner.strucs_this_page-1)) / owner.strucs_this_page;
            owner.fld_h =  panel_size.height;
        }
    	owner.resizeFrame();
    }
}

// Inner class for listening for mouse events within the drawing panel
static class JStrucPanel extends JPanel implements ActionListener
{
    private final StructureDisplay owner;

    int dimension;
    int mouseX;
    int mouseY;
    boolean overDrawing;
    JPopupMenu struc_popup;
    public JStrucPanel(StructureDisplay owner,int show_dimension)
    {
        this.owner=owner;
        mouseX = 0;
        mouseY = 0;
        dimension = show_dimension;

        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }
    private void setupPopUp()
    {
        JMenuItem mi = null;

        struc_popup = new JPopupMenu();
        if(dimension == 2) {
            mi = GUI.newBldJMenuItem("Copy This Structure To JUME");
            mi.setActionCommand("copy_to_jume");
            mi.addActionListener(this);
            struc_popup.add(mi);
            // disable the copy option if no structure editor frame is available
            if(StructureEditor.jume_frame == null ) {
                mi.setEnabled(false);
            } else {
                mi.setEnabled(overDrawing);     // enable the copy if the mouse is over a drawing
            }

            mi = GUI.newBldJMenuItem("Calculate 3D Coordinates");
            mi.setActionCommand("start_3D");
            mi.addActionListener(this);
            struc_popup.add(mi);
            if( ! StructureEditor.calc3D_loaded) {
                mi.setEnabled(false);
            } else {
                mi.setEnabled(overDrawing);
            }
        }
    }
    public int calcStrucIndex()
    {
        // Slots are numbered row by row; the cell pitch is field size plus gap, so with fld_w 98 a
        // mouseX of 250 falls in column 2.
        int col = Math.min(owner.cols - 1,mouseX / (owner.fld_w + GAP_W));
        int row = Math.min(owner.rows - 1,mouseY / (owner.fld_h + GAP_H));
        int index = col + row * owner.cols;

    	return index;
    }
    public void actionPerformed(ActionEvent e)
    {
		String command = e.getActionCommand();
		if (command.equals("copy_to_jume")) {
            int s2di = calcStrucIndex();

            // A deep copy is passed so edits in the editor do not change the displayed molecule.
            StructureEditor.se.addMolecule((MolCT_t)owner.molecules[s2di].deepClone());
    		StructureEditor.jume_frame.show();

        } else if (command.startsWith("project_to_jume")) {
            StringTokenizer tokens = new StringTokenizer(command);
            String nr;
            int s3di;
            tokens.nextToken(); // skip command string
            // The slot number follows the command word, as built in createFrame.
            nr = tokens.nextToken();
            s3di = Convert.str2int(nr);

            MolCT_t mol_cpy = (MolCT_t)owner.molecules[s3di].deepClone();
            owner.bestProjection(mol_cpy);
            StructureEditor.se.addMolecule(mol_cpy);
    		StructureEditor.jume_frame.show();

        } else if (command.equals("start_3D")) {
            int s2di;
            byte quality = 0;

            s2di = calcStrucIndex();

            if(owner.quality_arr != null) {
                // Converts the page slot to a 0-based structure number; with an index, index_arr
                // holds 1-based numbers in the file.
                int entry = s2di + owner.first_structure - 1;    // calculate structure number
                if(owner.index_arr != null) {               // calculate if index present, convert
                    entry = owner.index_arr[entry] - 1;     // entry index to structure number
                }
                quality = owner.quality_arr[entry];
            }
            StructureEditor.display3D(owner.frame,owner.molecules[s2di],owner.drawings_2d[s2di].getPromptString(),quality);
        }
    }

    public void processMouseEvent(MouseEvent e)
    {
        if(dimension == 3) {    // ignore these events for 3D structures
            return;
        }
        overDrawing = false;    // disable by default
        if(e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED) {
            // The position is stored only on press, so a popup triggered on release still uses the
            // pressed location.
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                mouseX = e.getX();
                mouseY = e.getY();
            }
            // Depending on the platform the popup trigger comes with the press or with the
            // release, so both are checked.
            if (e.isPopupTrigger()) {
                int s2di = calcStrucIndex();
                // disable "copy" and "create 3D" options if molecule structure has been removed
                // or the cell is an empty one of a partial last row
                if(s2di >= owner.removed.length || owner.removed[s2di]) {
                    overDrawing = false;
                } else {
                    overDrawing = true;
                }
                // The menu is rebuilt each time so its enabled states follow the current slot and
                // the loaded libraries.
                setupPopUp();
                struc_popup.show(owner.struc_panel,e.getX(),e.getY());
            }
        }
    } // end of processMouseEvent
} // end of JStrucPanel

 public StructureDisplay(String input,int org_dim)
 {
  this(input,org_dim,null); // default without element keys
 }

 public StructureDisplay(String input,int org_dim,char [] e_keys)
 {
  System.out.println("StructureDisplay called");
// set attributes
  input_name = input;
  org_dimension = org_dim;
  elem_keys = e_keys;       // optional additional list of element keys for filtering

// initialization works

 if(! StructureEditor.calc2D_loaded) {
   StructureEditor.calc2D_loaded = Native.initJNI("Calc2D");
 }
 if(! StructureEditor.calc3D_loaded) {
   StructureEditor.calc3D_loaded = Native.initJNI("Calc3D");
 }

}

public void newFrame(
  JFrame p_frame, String title, int show_dim)
{
 newFrame(
   p_frame,title,show_dim,
   StructureEditor.prefs.dsp_rows, StructureEditor.prefs.dsp_cols,
   StructureEditor.prefs.dsp_fld_w, StructureEditor.prefs.dsp_fld_h,
   true,
   null,  // by default: no prompt strings
   null,  // by default: no quality array
   null);
}

public void newFrame(
  JFrame p_frame, String title, int show_dim,
  String [] txt_arr, byte [] qual_arr, int [] ind_arr)
{
 newFrame(
   p_frame,title,show_dim,
   StructureEditor.prefs.dsp_rows, StructureEditor.prefs.dsp_cols,
   StructureEditor.prefs.dsp_fld_w, StructureEditor.prefs.dsp_fld_h,
   true,txt_arr,qual_arr, ind_arr);
}

public void newFrame(
  JFrame p_frame, String title, int show_dim,
  int dsp_r, int dsp_c, int dsp_w, int dsp_h,boolean rot)
{
 newFrame(
   p_frame,title,show_dim,
   dsp_r, dsp_c, dsp_w, dsp_h, rot, null, null, null);
}

public void newFrame(
  JFrame p_frame, String title, int show_dim,
  int dsp_r, int dsp_c, int dsp_w, int dsp_h,boolean rot,String [] txt_arr,byte [] qual_arr,int [] ind_arr)
{
// set values from Preference window
  rows = dsp_r;
  cols = dsp_c;
  def_fld_w = dsp_w;
  def_fld_h = dsp_h;

  rotate_mol = rot;
  prompt_arr = txt_arr;
  quality_arr = qual_arr;
  index_arr = ind_arr;
  frame_title = title;
  parent_frame = p_frame;
  show_dimension = show_dim;

// calculate number of entries per page
  strucs_per_page = rows * cols;

// check index
  num_structures = (int)countValidIndex();  // check index
  if(num_structures > 0) {
    min_structures = num_structures;
  } else {
    // Without an index only up to one page of entries is counted, so a large file does not have to
    // be read in full before showing the first page.
    min_structures = Molfile.countToLimit(input_name,strucs_per_page);
    System.out.println("mol=" + min_structures);
    if(min_structures < 1) {
        JOptionPane.showMessageDialog(parent_frame,
         "No entries found in file " + input_name,
         "Error",JOptionPane.ERROR_MESSAGE);
        return;
    }
  }

// display without index
  showStructures();

 // With more than one page and no index, the index is built in a background thread; otherwise the
 // counted entries are the total.
 if(num_structures == 0) {
  if(min_structures > strucs_per_page) {
   IndexThread ind_thread = new IndexThread(this,input_name);
   ind_thread.start();

   // display index
     } else {
   num_structures = min_structures;
  }
 }
} // end newFrame

public void closeFrame()
{
  if(frame != null) {
   frame.hide();
  }
} // end closeFrame

public void showFrame()
{
  if(frame != null) {
   frame.show();
  }
} // end showFrame

 public boolean prefsChanged(Preferences prefs)
 {
  // Only a change of rows or columns counts; field sizes do not.
  if(StructureEditor.prefs.dsp_rows != rows) return true;
  if(StructureEditor.prefs.dsp_cols != cols) return true;

  return false;
 }

 public long countValidIndex()
 {
  String ind_name = input_name + ".ind";
  File sdf_file = new File(input_name);
  File ind_file = new File(ind_name);
  long entries = 0;

  if(ind_file.exists()) {
   // The index is used only if it is newer than the structure file; a missing or older index
   // counts as 0 entries.
   if(ind_file.lastModified() > sdf_file.lastModified()) {
    // Each index entry takes 4 bytes, so a 400-byte index holds 100 entries.
    entries = ind_file.length() / 4;
   }
  }
 return entries;
 }

/**
* Find an entry in the index.
* @param which entry
* @return position in the index if found, -1 if not
*/
 public int locateIndex(int which)
 {
  // Linear search over num_structures entries; returns a 0-based position and needs index_arr set.
  for(int i = 0; i < num_structures; ++i) {
   if(index_arr[i] == which) return i;
  }
 return -1;
 }

/**
 * Reads the molfile and constructs 2D or 3D structure drawings,
 * depending on the dimension of the structure, to be displayed in a grid.
 */
 private CloseableJFrame createFrame(BufferedReader bReader)
                                     throws IOException, MolfileException
 {
  int e;    // counter
  int c = 0; // columns
  int r = 0; //  rows

//calculate widths and heights for drawings
  fld_w = def_fld_w;
  if(show_dimension == 2) {
   fld_h = def_fld_h;
// allocate the arrays
   drawings_2d = new StructureDrawing[strucs_this_page];
  } else {
   // 3D fields are square, both sides taken from the default width.
   fld_h = def_fld_w;
   drawings_3d = new Structure3D[strucs_this_page];
  }
  removed = new boolean[strucs_this_page]; // true for removed structure
  molecules = new MolCT_t[strucs_this_page];

// read molecules and create drawings
  DataHandle hn; // used in 2D
  StructureDrawing s2d; // used in 2D
  Structure3D s3d; // used in 3D
  MolCT_t mol_read = null;
  String act_prompt;
  Color act_color;

// create a panel to contain the drawings
  struc_panel = new JStrucPanel(this,show_dimension);
  struc_panel.setLayout(null);

// create a new frame

   Dimension d;
   if(strucs_this_page > cols * rows) { // show a full page
    d = new Dimension(fld_w * cols + GAP_W * (cols - 1),fld_h * rows + GAP_H * (rows - 1));
   } else if(strucs_this_page > cols) {
    // Partial rows round up; e.g. 7 structures in 3 columns need (7 + 2) / 3 = 3 rows.
    d = new Dimension(fld_w * cols + GAP_W * (cols - 1),fld_h * ((strucs_this_page + cols - 1) / cols) + GAP_H * ((strucs_this_page + cols - 1) / cols - 1));
   } else {
    d = new Dimension(fld_w * strucs_this_page + GAP_W * (strucs_this_page - 1),fld_h);
   }
   struc_panel.setPreferredSize(d);

// create again the 2D or 3D structures
   for(e = 0; e < strucs_this_page; ++e) {
// read a molecule
   mol_read = null;
   try{
    // Only the first read gets the reader; later calls go through Molfile.readNext, which
    // continues in the same file.
    mol_read = readMolecule((e==0)?bReader:null);
   } catch (NumberFormatException exp) {
    // A molecule that fails to parse leaves its slot null; fitMolecule then draws nothing for it.
    System.out.println(e + ": " + exp);
   }
   molecules[e] = mol_read; // save a reference to the molecule

   act_prompt = createPromptString(e);
   act_color = createPromptColor(e);
   if(show_dimension == 2) {
// create, if enabled and save a 2D structure drawing
    hn = new DataHandle(mol_read);
    s2d = new StructureDrawing(hn);
    s2d.setPromptColor(act_color);
    s2d.setPromptString(act_prompt);
    s2d.show_all_symbols = false;
    s2d.show_terminal_symbols = true;
    s2d.setBounds(c * (fld_w + GAP_W),r * (fld_h + GAP_H),fld_w,fld_h);
    fitMolecule(s2d,mol_read);
    drawings_2d[e] = s2d;
    struc_panel.add(s2d);

   } // end if 2D
   else { // create a 3D structure
    String [] lbls = new String[] {"Copy A Projection To JUME"};
    String [] cmds = new String[] {"project_to_jume " + Convert.int2str(e)};
    s3d = new Structure3D(struc_panel,cmds,lbls,StructureEditor.prefs.bkg_color);
    s3d.setPromptColor(act_color);
    s3d.setPromptString(act_prompt);
    s3d.init(fld_w,fld_h,mol_read);
    s3d.run(); // start the minimization and rendering
    s3d.setBounds(c * (fld_w + GAP_W),r * (fld_h + GAP_H),fld_w,fld_h);
    drawings_3d[e] = s3d;
    struc_panel.add(s3d);
   }
   removed[e] = false;
// update the counters
   ++c;
   if(c >= cols) {
    c = 0;
    ++r;
   }
  } // end for e

// create frame and set properties
  frame = new CloseableJFrame(frame_title);

// add a control panel, if required

  if(min_structures > strucs_this_page) {
   frame.getContentPane().add(createControlPanel(), BorderLayout.NORTH);
  }

   frame.getContentPane().add(struc_panel,BorderLayout.CENTER);
   frame.pack();
   if(parent_frame != null) {
    GUI.locate(parent_frame,frame,GUI.RIGHT);
   }

// save the orinal values of the frame
  setOriginalSize(struc_panel);

  ComponentListener resize_listener = new Listener(this); // resize on detection of component size changes
  frame.addComponentListener(resize_listener);
  frame.show();

  return frame;
 } // end createFrame

/**
 * Recalculates the bounds of the 2D or 3D structure drawings
 * after the frame has been resized.
 */
 private void resizeFrame()
 {
  int e, eff_structures;
  int c = 0; // columns
  int r = 0; //  rows

// set the correct number of entries to calculate
  eff_structures = num_structures;
  if(num_structures > strucs_per_page) {
   eff_structures = strucs_per_page;
  }

// recalculate size of drawings
   for(e = 0; e < eff_structures; ++e) {
    // 2D drawings are refitted because their scale depends on the field size; 3D drawings only get
    // new bounds.
    if(show_dimension == 2) {
     drawings_2d[e].setBounds(c * (fld_w + GAP_W),r * (fld_h + GAP_H),fld_w,fld_h);
     fitMolecule(drawings_2d[e],molecules[e]);
    } else { // a 3D structure
     drawings_3d[e].setBounds(c * (fld_w + GAP_W),r * (fld_h + GAP_H),fld_w,fld_h);
    } // end if 3D
// update the counters
    ++c;
    if(c >= cols) {
     c = 0;
     ++r;
    }
   } // end for e
  frame.repaint();
  frame.show();
 } // end resizeFrame

/*****************************************************************************
 * Reads the molfile and fills the existing 2D or 3D structure drawings
 * of the grid with the new molecules.
 * Change of page, recalculated drawing here.
 */
 private void changeEntries(int first,BufferedReader bReader)
                            throws MolfileException,IOException
 {
  int e;    // counter
  MolCT_t mol_read = null;
  String act_prompt = "";
  Color act_color;

// read molecules and create drawings

   for(e = 0; e < strucs_per_page;++e) {
// read a molecule corresponding to slot more molecules available
    if(e < strucs_this_page) {
     mol_read = null;
     try{
      mol_read = readMolecule((e==0)?bReader:null);
     } catch (NumberFormatException exp) {
      System.out.println(e + ": " + exp);
     }
     molecules[e] = mol_read; // save a reference to the molecule
     // Prompt and colour use the 0-based number in the whole file, not the slot.
     act_prompt = createPromptString((first - 1 + e));
     act_color = createPromptColor(first - 1 + e);

// fill in empty numbers, if rows remain to be filled
    if(show_dimension == 2) {
     drawings_2d[e].setPromptColor(act_color);
     drawings_2d[e].setPromptString(act_prompt);
     fitMolecule(drawings_2d[e],mol_read);
     if(removed[e])  { // re-insert in the structure panel
      struc_panel.add(drawings_2d[e]);
     }
    } else { // a 3D structure
     drawings_3d[e].setPromptColor(act_color);
     drawings_3d[e].setPromptString(act_prompt);
     drawings_3d[e].changeMol(mol_read);
     if(removed[e])  { // re-insert in the structure panel
      struc_panel.add(drawings_3d[e]);
     }
    }
    removed[e] = false;
   } else { // delete the 2D or 3D structure from the structure panel
    molecules[e] = null;
    if(show_dimension == 2) {
     struc_panel.remove(drawings_2d[e]);
    } else { // a 3D structure
     struc_panel.remove(drawings_3d[e]);
    } // end if 3D
    removed[e] = true; // mark actually removed structures
   }
  } // end for e

  frame.repaint();
  frame.show();
 } // end changeEntries

 private void showStructures()
 {
  showStructures(1);
 }

 private void showStructures(int first_structure)
 {
  System.out.println("showStructures: enter " + first_structure);

  String res="";
  BufferedReader bReader = null;
  String temp_inp_name = input_name + ".temp"; // temporary file name
  int last_structure; // last structure on the page

// for save typing
   this.first_structure = first_structure;

// check, if we can have a valid frame
  JFrame temp_frame = frame;
  // Gives the dialogs a parent even before the display frame exists.
  if(temp_frame == null) {
   temp_frame = new JFrame();
  }
  // The page ends at the last structure counted so far.
  last_structure = Math.min(min_structures,first_structure + strucs_per_page - 1);
  int n_strucs = first_structure - last_structure + 1;

// if a single structure and calculation of 3D coordinates requested
// do it via JNI interface

    if(show_dimension == 3 && org_dimension != 3  && n_strucs == 1) {
      if(StructureEditor.calc3D_loaded) {
        // A single structure without 3D coordinates is computed through the 3D interface; its
        // output goes to the temporary file read below.
        res = JNICalc3D(input_name,temp_inp_name,4,3,0,0,1);
      }
      else {
        res = "Error: Can't calculate atom coordinates, Calc3D not loaded!";
      }

    } else {  // do it via JNI 2D interface

      if(StructureEditor.calc2D_loaded) {
        res = JNICalc2D(input_name,temp_inp_name,first_structure,
                        last_structure,org_dimension,index_arr,elem_keys);
      }
      else {
        res = "Error: Can't calculate atom coordinates, Calc2D not loaded!";
      }
    }

    System.out.println("JNICalc2D: res="+res);

    // Errors and exceptions reported by the native call abort the display; warnings are shown and
    // the display goes on.
    if(res.startsWith("Error")||res.startsWith("Exception"))
    {
     JOptionPane.showMessageDialog(temp_frame,res,"Error",JOptionPane.ERROR_MESSAGE);
     return;
    }
    else if(res.startsWith("Warning"))
    {
           JOptionPane.showMessageDialog(temp_frame,res,"Warning",JOptionPane.WARNING_MESSAGE);
    }

//   read the molfiles
    try
    {
        FileReader fr=null;
        fr = new FileReader(temp_inp_name);
        bReader = new BufferedReader(fr);
        if(num_structures > strucs_per_page) {
            frame_title += "   " + num_structures + " structures";
        }
        // calculate # of structures on this page, so disabling
        // could be decided
        strucs_this_page =  Math.min(last_structure - first_structure + 1,min_structures);
        // The frame and its drawings are built once; later pages reuse them.
        if(frame == null) {
            createFrame(bReader);
        } else {
            changeEntries(first_structure,bReader);
        }
    }
    catch(FileNotFoundException e) {System.out.println(e);}
    catch(IOException e){System.out.println(e);}
    catch(MolfileException e){System.out.println(e);}
    finally
    {
    	// The temporary file is closed and deleted even when reading fails.
    	try {if(bReader != null) bReader.close();}catch(IOException e){}
        File temp_file = new File(temp_inp_name);
        if(temp_file.exists()) {
            temp_file.delete();
        }
    }
 }
/**
 * Create a string to describe the current structure entry
* @param e is the entry number to be test for
* @return string build from entry number, optional index number and reader entry in appended string
 */
 private String createPromptString(int e)
 {
  String prompt = "";
  int entry;

// calculate structure number
    if(index_arr == null) {
      entry = e;
    } else {
      entry = index_arr[e] - 1;
    }

// go on with creating prompt
    if(strucs_this_page > 1 || e > 0) {
        prompt = Convert.int2str(entry+1);
    }
    if(prompt_arr != null) {
        // Prompt strings are looked up by structure number, not by slot.
        prompt = prompt + "   " + prompt_arr[entry];
    }
  return prompt;
 }
/**
 * Create the prompt colour of the current structure entry from its quality
* @param e is the entry number to be test for
* @return colour for the quality of the entry
 */
 private Color createPromptColor(int e)
 {
  Color color = Color.black;
  int entry;

// calculate structure number
    if(index_arr == null) {
      entry = e;
    } else {
      entry = index_arr[e] - 1;
    }

// go on with creating prompt
    if(quality_arr != null) {
        if(quality_arr[entry] == 0) {
          color = GOOD_QUAL;
        } else if(quality_arr[entry] == 1) {
          color = MEDM_QUAL;
        } else {
          color = POOR_QUAL;
        }
    } else {
        color = GOOD_QUAL;
    }
    return color;
 }
/**
* Update the display, change content of the buttons, then initiate the display
* of a new page.
 */
 private void updateDisplay()
 {
  updateDisplay(true);
 }
/**
* Update the display, change content of the buttons, then initiate the display
* of a new page.
 */
 private void updateDisplay(boolean update_index)
 {
  int current_page;
// disable and enable buttons if required
  if(first_structure <= strucs_per_page) {
    first_page.setEnabled(false);
    prev_page.setEnabled(false);
  } else {
    first_page.setEnabled(true);
    prev_page.setEnabled(true);
  }
  if(first_structure + strucs_per_page > num_structures) {
    next_page.setEnabled(false);
    last_page.setEnabled(false);
  } else {
    next_page.setEnabled(true);
    last_page.setEnabled(true);
  }

// show page
  if(cols > 2) {
    current_page = (first_structure - 1) / strucs_per_page + 1;
    page_field.setText(Convert.int2str(current_page));
    // When false, the index typed by the user stays in the field.
    if(update_index) {
      index_field.setText(Convert.int2str(first_structure));
    }
  }

// show structures
  showStructures(first_structure);
 } // end updateDisplay

 private void setOriginalSize(JPanel panel)
 {
  Dimension orig_frame = frame.getSize();
  Dimension orig_panel = panel.getPreferredSize();

  // The difference between frame and panel is the space taken by decorations and the control
  // panel; the resize listener subtracts it to get the panel area.
  frame_w = orig_frame.width - orig_panel.width;
  frame_h = orig_frame.height - orig_panel.height;
 }

// read a molecule from file, with buffered reader or without, if buffered reader reached end of file
 private MolCT_t readMolecule(BufferedReader bReader) throws MolfileException,IOException,NumberFormatException
 {
  MolCT_t mol_read = null;

// read a molecule

  if (bReader != null) {
   mol_read = Molfile.read(bReader,SYSTEM_NL,true,0.0);
  } else {
   mol_read = Molfile.readNext(true);
  }
  // A missing molecule becomes a MolfileException so a short file ends the page read.
  if(mol_read == null) {
   throw new MolfileException("Unexpected eof while reading molecules");
  }

 return mol_read;
 } // end readMolecule

// fits the molecule to the size of its field

 private void fitMolecule(StructureDrawing drawing,MolCT_t molecule)
 {
  boolean rotated = false;


   // The molecule is set before the null check so a slot without a molecule no longer shows the
   // previous one.
   drawing.getDataHandle().setObject(molecule);     // map the molecule into StructureDrawing

    if(molecule == null) {
  return;
    }

  Rectangle ext = molecule.getExtent(false);

  // Both axes start at a scale of 0.6 and only shrink to fit the field minus MOL_F on each side;
  // e.g. fld_w 200 gives mol_w 168, so an extent width of 400 becomes fw = 168 / 400 = 0.42.
  double fw = 0.6,fh = 0.6;

// get External dimension from MolCT_t
  int mol_w = fld_w - MOL_F * 2;
  int mol_h = fld_h - MOL_F * 2;

// rotate the molecule if necessary (if this calculated rectangle is rotated we
// need to re-calculate the extent)

  if(rotate_mol) {
   // Rotation is tried only when the molecule is too tall at the current scale; the extent is read
   // again only if rotate reports a change.
   if(ext.height * fh > mol_h) {
    rotated = molecule.rotate(0.0);
   }
   if(rotated) {
    ext = molecule.getExtent(false);
   }
  }
        if(ext.width * fw > mol_w) fw = (double)mol_w / ext.width;
        if(ext.height * fh > mol_h) fh = (double)mol_h / ext.height;


        double f;
        // The smaller factor is used for both axes so the molecule keeps its aspect ratio.
        if(fw < fh) f = fw; else f = fh;

  // The offset is in unscaled molecule units so that, after scaling by f, the centre of the extent
  // lands on the centre of the field; e.g. fld_w 200, f 0.5, extent x 10 and width 100 gives dx =
  // 200 - 50 - 10 = 140.
  double dx = (double)fld_w / 2 / f - (double)ext.width / 2 - (double)ext.x;
  double dy = (double)fld_h / 2/ f - (double)ext.height / 2- (double)ext.y;
// shift molecule to the origin, but do not save it

  molecule.setOffset((int)dx,(int)dy,false);

  drawing.resetScalingFactor();
  drawing.modifyScalingFactor(f);
 } // end fitMolecule

/**
* Project a 3D molecule onto a plane, chosen by counting atoms with equal
* coordinate pairs, and drop the z coordinate.
* A single atom is placed at the origin.
* @param molecule we want to project
*/
private void bestProjection(MolCT_t molecule)
{
 int i;
 int atoms = molecule.getNumAtoms();
 Atom_t atom;
 int overlap_xy = 0;
 int overlap_yz = 0;
 int overlap_xz = 0;

 // A single atom has no plane to choose, so it is moved to the origin; with zero atoms both loops
 // do nothing.
 if(atoms == 1) {
  atom = molecule.getAtom(0);
  atom.setX(0);
  atom.setY(0);
  atom.setZ(0);
  return;
 }

// itterate on atoms

 for(i = 0; i < atoms; ++i) {
  atom = molecule.getAtom(i);

  if(atom.getX() == atom.getY()) {
   ++overlap_xy;
  }
  if(atom.getX() == atom.getZ()) {
   ++overlap_xz;
  }
  if(atom.getY() == atom.getZ()) {
   ++overlap_yz;
  }
 }

// save molecule with lowest overlap
 for(i = 0; i < atoms; ++i) {
  atom = molecule.getAtom(i);

  // The xy plane is kept unless another plane has fewer equal pairs; z then replaces x (giving the
  // zy plane) or y (giving the xz plane), and ties keep xy.
  if(overlap_xy > overlap_xz || overlap_xy > overlap_yz) {
   if(overlap_xz > overlap_yz) {
    atom.setX(atom.getZ());
   } else {
    atom.setY(atom.getZ());
   }
  }
  atom.setZ(0);
 }
} // end bestProjection

/**
* Create a control panel with the page navigation buttons
* and, for more than two columns, index and page fields
* @return JPanel reference with the panel
*/
 private JPanel createControlPanel()
 {
  JPanel cp = new JPanel();
  JPanel fld_panel;
// create buttons
  first_page = GUI.newImgJButton("First","First page",false);
  first_page.setActionCommand("go_first");
  first_page.addActionListener(this);
  cp.add(first_page);
  prev_page = GUI.newImgJButton("Back","Previous page",false);
  prev_page.setActionCommand("go_back");
  prev_page.addActionListener(this);
  cp.add(prev_page);

  if(cols > 2) {
   JLabel index_label = new JLabel(" Enter Index: ");
   JLabel page_label = new JLabel(" Enter Page: ");
   index_field = new JTextField("1",6);
   index_field.setActionCommand("index_entered");
   index_field.addActionListener(this);
   page_field = new JTextField("1",6);
   page_field.setActionCommand("page_entered");
   page_field.addActionListener(this);
   fld_panel = new JPanel(new GridLayout(0,2));
   fld_panel.add(index_label);
   fld_panel.add(index_field);
   fld_panel.add(page_label);
   fld_panel.add(page_field);
   cp.add(fld_panel);
  }

  next_page = GUI.newImgJButton("Forward","Next page");
  // Next and last stay disabled while num_structures is still 0.
  if(num_structures == 0) {
    next_page.setEnabled(false);
  }
  next_page.setActionCommand("go_next");
  next_page.addActionListener(this);
  cp.add(next_page);
  last_page = GUI.newImgJButton("Last","Last page");
  if(num_structures == 0) {
    last_page.setEnabled(false);
  }
  last_page.setActionCommand("go_last");
  last_page.addActionListener(this);
  cp.add(last_page);
 return cp;
 } // end createControlPanel

 public void actionPerformed(ActionEvent e)
 {
  int ind = 0;
  int index;
  String str;

// parse the action commands
  String command = e.getActionCommand();
    if(command.equals("go_first")) {
      first_structure = 1;
      updateDisplay(true);
    } else if(command.equals("go_back")) {
      first_structure -= strucs_per_page;
      updateDisplay(true);
    } else if(command.equals("index_entered")) {
      str = index_field.getText().trim();
      try {
        ind = Integer.parseInt(str);
        // The entered index is clamped to 1 .. num_structures; input that is not a number is
        // ignored.
        if(ind < 1) {
          ind = 1;
        } else if(ind > num_structures) {
          ind = num_structures;
        }
        index_field.setText(Convert.int2str(ind));

        if(index_arr != null) {
          index = locateIndex(ind) + 1;
        } else {
          index = ind;
        }

        if(index <= strucs_per_page) {
          first_structure = 1;
        } else {
          // Rounds down to the first structure of the page holding index; e.g. 12 per page and
          // index 30 gives 30 - 29 % 12 = 25.
          first_structure = index - (index - 1) % strucs_per_page;
        }
        updateDisplay(false);
      } catch (NumberFormatException excc) {
// do nothing
      }

    } else if(command.equals("page_entered")) {
      str = page_field.getText().trim();
      try {
        ind = Integer.parseInt(str);
// do some check to avoid errors

        if(ind < 1) {
          ind = 1;
        } else if(ind > (num_structures + strucs_per_page - 1) / strucs_per_page){
          ind = (num_structures + strucs_per_page - 1) / strucs_per_page;
        }

// set the text field to the corrected value
        page_field.setText(Convert.int2str(ind));

// go on with work update the display
        first_structure = (ind - 1) * strucs_per_page + 1;
        updateDisplay(true);   // index changed by page change

      } catch (NumberFormatException excc) {
// do nothing
      }
    } else if(command.equals("go_next")) {
      first_structure += strucs_per_page;
      // Past the end, the last page is shown as a full page ending at num_structures.
      if(first_structure > num_structures) {
        first_structure = num_structures - strucs_per_page + 1;
      }
      updateDisplay(true); // index changed by page change

    } else if(command.equals("go_last")) {
      // Start of the last partial page; e.g. 30 structures at 12 per page gives 30 - 6 + 1 = 25,
      // while 24 gives 25, which is then pulled back to a full page starting at 13.
      first_structure = num_structures - num_structures % strucs_per_page + 1;
      if(first_structure > num_structures) {
        first_structure = num_structures - strucs_per_page + 1;
      }
      updateDisplay(true); // index changed by page change
    }
  } // end actionPerformed

  //-----------------------------------------------------------------------------

  static public MolCT_t calc3DCoordinates(MolCT_t in, boolean sproutH)
  {
  	String inp_file = "XXXcalc3DInput.mol";
  	String outp_file = "XXXcalc3DOutput.mol";
  	MolCT_t mol3D = null;
    BufferedWriter bw;
    BufferedReader br;

    // Uses fixed file names in the working directory; returns null if writing, calculating or
    // reading fails.
    try {
      bw = new BufferedWriter(new FileWriter(inp_file));
      Molfile.write(in,SYSTEM_NL,bw);
      bw.close();
  	  JNICalc3D(inp_file,outp_file,4,3,(sproutH)?1:0,0,1);
  	  br = new BufferedReader(new FileReader(outp_file));
  	  mol3D = Molfile.read(br,SYSTEM_NL, false,0.0);
      br.close();
    } catch (IOException e){System.out.println(e);}
    catch (MolfileException e2){System.out.println(e2);}

  	return mol3D;
  }

  public static native String JNICalc2D(String inp_file,String outp_file,int first,int last,
                                          int dim,int[] index_arr,char[] elem_keys);

  public static native String JNICalc3D(String inp_file,String outp_file,int hmin,int hmax,
                                        int gen3D,int pop_size,int crossover);

  public static native String JNIgetClipboardContents();
  public static native void JNIsetClipboardContents(String s);

  /**
  * Display a new 3D Structure given from structure editor in a frame.
  * @param mol molecule to be displayed in 3D
  */

  public void display3D(JFrame parent_frame,MolCT_t mol)
  {
   display3D(parent_frame,mol,"",(byte)0);
  }
  /**
  * Display a new 3D Structure given from structure editor in a frame
  * @param mol molecule to be displayed in 3D
  * @param prmt prompt for mol number, optional
  * @param qual optional quality parameter for colour
  */
  public void display3D(JFrame parent_frame,MolCT_t mol,String prmt,byte qual)
  {

  // A molecule without atoms opens no frame.
  if(mol.getNumAtoms() == 0) {
   return;
  }
  String input = "temp_2d.mol";

    try {
     FileWriter fWriter = new FileWriter("temp_2d.mol");
     BufferedWriter bWriter = new BufferedWriter(fWriter);
     Molfile.write(mol,SYSTEM_NL,bWriter);
     bWriter.close();

     // An empty prompt means no prompt or quality arrays are passed to the new frame.
     if(prmt.equals("")) {
      newFrame(parent_frame,mol.getMolecularFormula(),3);
     }
     else {
      byte [] qual_arr = {qual};
      String [] text_arr = {prmt};
      newFrame(parent_frame,mol.getMolecularFormula(),3,text_arr,qual_arr,null);
     }
    } catch (Exception e) {
      System.out.println(e);
     } finally {
      // The temporary file is deleted even if creating the frame fails.
      File tempFile = new File("temp_2d.mol");
      tempFile.delete();
     }
} // end display3d

} // end class StructureDisplay
