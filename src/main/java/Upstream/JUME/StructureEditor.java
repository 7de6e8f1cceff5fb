package Upstream.JUME;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;
import Upstream.MolCT.MolCT_t;
import Upstream.MolCT.Molfile;
import Upstream.MolCT.MolfileInfo_t;
import Upstream.Utilities.AboutDialog;
import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.Convert;
import Upstream.Utilities.FileChooserTools;
import Upstream.Utilities.GUI;
import Upstream.Utilities.HelpDialog;
import Upstream.Utilities.Native;
import Upstream.Utilities.UndoStack;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * JUME front-end.
 */
public class StructureEditor extends JApplet implements ActionListener, MouseListener, MouseMotionListener, KeyListener {

	static final String VERSION_STRING = "JUME 1.1";
	static final String SYSTEM_NL = System.getProperty("line.separator");
	public static CloseableJFrame jume_frame = null;
	
	static AbstractButton atom_button[], mode_button[];
	
	static final byte DRAW_MODE = 0, MOVE_MODE = 1, DELETE_MODE = 2, SELECT_MODE = 33;
	static final Color APPLET_COLOR = new Color((204<<16)+(204<<8)+204);	
				
	static final byte RECTANGLE_MODE = 0, LASSO_MODE = 1;	

	static final String[] popup_label = { "Show/Hide All Symbols", "Show/Hide Terminal Symbols", "Copy (Ctrl-C)", "Paste (Ctrl-V)" };
	static final String[] popup_cmnd = { "all_symb", "terminal_symb", "copy", "paste" };
	
	UndoStack undo_stack;
		
	HelpDialog help_dialog = null;
	JFrame template_dialog = null;
	AboutDialog about_dialog = null;
	FileChooserTools file_chooser = null;
	boolean first_chooser_call = true;
	
	GridBagLayout gridbag;
	
	JPanel drawing_area;
	JPanel button_panel;
	JButton clear_button, center_button, template_button, mirrorx_button, mirrory_button, rotate_button, option_button, save_button, load_button, undo_button, redo_button, help_button;
	JComboBox atom_field;
		
	JTextField mol_form; 
	JPopupMenu popup_menu;

	byte current_bondattr;
	String current_atom;
	byte input_mode, select_mode, sub_mode;
	byte charge_incr = 0;	
	
	private StructureDrawing sd;
	private DataHandle handle;
	
	Point[] lookup_table = null;
	int lookup_table_size;
	
	String template_name = null;		

	Point anchor = null;
	Point tmp_pt = null;
	Point exact_anchor;
	boolean outside = false;	
	Atom_t tmp_atom = null;
	Bond_t tmp_bond = null;
	Polygon lasso = null;
	boolean tmp_selection;
	boolean was_popup = false;	
			
	static StructureEditor se = null;
	static boolean is_applet = true;
	static boolean is_standalone = true;

	public boolean for_assemble = false;
	
	public static boolean calc2D_loaded = false;
	public static boolean calc3D_loaded = false;
	public static boolean cutil_loaded = false;
	
	public static boolean rankKow_loaded = false;
	public static boolean rankHNMR_loaded = false;
	public static boolean rankCNMR_loaded = false;
	public static boolean rankIR_loaded = false;
	public static boolean rankMS_loaded = false;
		
	public static Preferences prefs = null;
	
	public static MolCT_t molecule = null;
	
	static ActionListener ext_listener = null;
	static String[] ext_popup_cmnd, ext_popup_label;
	
	public StructureEditor() {
		if (!cutil_loaded) {
			cutil_loaded = Native.initJNI("Cutil");
		}
	}

	public static void main(String [] args) {
					
		is_applet = false;
		 		
		se = new StructureEditor();
	
   jume_frame = new CloseableJFrame(VERSION_STRING);

   jume_frame.exitOnClose(is_standalone);
   jume_frame.disposeOnClose(is_standalone);
   
		se.init();
		se.setTemplateName("Templates.sdf");
		
		se.initPreferences(null);
				
		jume_frame.getContentPane().add("Center", se);

		jume_frame.pack();
		jume_frame.setVisible(true);
	}
	
	public static void mainExtern(StructureEditor ext_se, ActionListener listener, String[] cmd_txt, String[] popup_txt) {
		mainExtern(ext_se, listener, cmd_txt, popup_txt, false);
	}
	
	public static void mainExtern(StructureEditor ext_se, ActionListener listener, String[] cmd_txt, String[] popup_txt, boolean show_all) {
		mainExtern(ext_se, listener, cmd_txt, popup_txt, show_all, true);
	}
	
	public static void mainExtern(StructureEditor ext_se, ActionListener listener, String[] cmd_txt, String[] popup_txt, boolean show_all, boolean is_visible) {		
			
		is_applet = false;
		is_standalone = false;
		
		se = ext_se;
		ext_listener = listener;
		ext_popup_cmnd = cmd_txt;
		ext_popup_label = popup_txt;
		
		jume_frame = new CloseableJFrame(VERSION_STRING);

   jume_frame.exitOnClose(is_standalone);
   jume_frame.disposeOnClose(is_standalone);
		
		se.init();
		se.sd.show_all_symbols = show_all;
		
		jume_frame.getContentPane().add("Center", se);
		
		jume_frame.pack();
		jume_frame.setVisible(is_visible);
	}
	
	public void setMenuBar(JMenuBar menu_bar) {
		setJMenuBar(menu_bar);
	}
	
	public DataHandle getHandle() {
		return handle;
	}
		
	/**
	 * Initialize applet (add components, create and add panels) and prepare everything for operation.
	 */
	public void init() {
		
		if (is_standalone) {
			displayAbout();
		}
		
		if (!calc2D_loaded) {
			calc2D_loaded = Native.initJNI("Calc2D");
		}
		if (!calc3D_loaded) {
			calc3D_loaded = Native.initJNI("Calc3D");
		}
		
		exact_anchor = new Point();
		
		handle = new DataHandle(new MolCT_t());
		
		undo_stack = new UndoStack(20);
		
		sd = new StructureDrawing(handle);
		clear_button = GUI.newImgJButton("Clear", false);
		clear_button.addActionListener(this);
		center_button = GUI.newImgJButton("Center", false);
		center_button.addActionListener(this);
		if (!is_applet) {
			save_button = GUI.newImgJButton("Save", false);
			save_button.addActionListener(this);
			load_button = GUI.newImgJButton("Load", true);
			load_button.addActionListener(this);
			template_button = GUI.newImgJButton("Templates", true);
			template_button.addActionListener(this);
		}
		undo_button = GUI.newImgJButton("Undo", false);
		undo_button.addActionListener(this);
		redo_button = GUI.newImgJButton("Redo", false);
		redo_button.addActionListener(this);
		mirrorx_button = GUI.newImgJButton("MirrorX", false);
		mirrorx_button.addActionListener(this);
		mirrory_button = GUI.newImgJButton("MirrorY", false);
		mirrory_button.addActionListener(this);		
		rotate_button = GUI.newImgJButton("Rotate", false);
		rotate_button.addActionListener(this);		
		help_button = GUI.newImgJButton("Help", true);
		help_button.addActionListener(this);		
		mol_form = GUI.newPlnJTextField();
		mol_form.setEditable(false);
				
		JPanel mode_panel = createModePanel();
		JPanel select_panel = createSelectPanel();
	
		current_bondattr = 1;
		JPanel bond_panel = createBondPanel();
		current_atom = "C";
		JPanel atom_panel = createAtomPanel();
				
		gridbag = new GridBagLayout();
		
		JPanel command_panel = new JPanel(false);
		JPanel main_panel = new JPanel(false);
		
		getContentPane().setLayout(new BorderLayout(3, 5));
		
		getContentPane().add(command_panel, "North");
		getContentPane().add(main_panel, "West");
		
		drawing_area = new JPanel(false);
		drawing_area.setLayout(new BorderLayout());
		drawing_area.add("Center", sd);
		drawing_area.add("South", mol_form);
			
		getContentPane().add(drawing_area, "Center");
		
		command_panel.setLayout(gridbag);
		main_panel.setLayout(gridbag);
		
		int pos_count = 0;
		
		int top = 3;
		int left = 3;
		int bottom = 0;
		int right	= 3;
		
		if (save_button != null) {
			constrain(command_panel, load_button, pos_count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
			constrain(command_panel, save_button, pos_count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
			constrain(command_panel, template_button, pos_count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		}
		
		constrain(command_panel, clear_button, pos_count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(command_panel, undo_button, pos_count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(command_panel, redo_button, pos_count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(command_panel, center_button, pos_count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(command_panel, mirrorx_button, pos_count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(command_panel, mirrory_button, pos_count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(command_panel, rotate_button, pos_count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(command_panel, help_button, pos_count++, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		
		pos_count = 0;
		top = 0;
		
		constrain(main_panel, mode_panel, 0, pos_count++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.0, 0.0, top, left, bottom, right);
		constrain(main_panel, atom_panel, 0, pos_count++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.0, 0.0, top + 5, left, bottom, right);
		constrain(main_panel, bond_panel, 0, pos_count++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.0, 0.0, top + 5, left, bottom, right);
		constrain(main_panel, select_panel, 0, pos_count++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.0, 0.0, top + 5, left, bottom, right);

		setInputMode(DRAW_MODE);
		select_mode = RECTANGLE_MODE;
		
		sd.addMouseListener(this);
		sd.addMouseMotionListener(this);
		sd.addKeyListener(this);
	}
	
	public void initPreferences(String path){
		prefs = new Preferences(path);
	}
	
	public void setMolecule(MolCT_t mol) {
		
		pushUndoStack((MolCT_t)handle.getObject());
		handle.setObject(mol);
		((MolCT_t)handle.getObject()).calcAllDoubleBondAttributes();
		center();
	}
	
	public void addMolecule(MolCT_t mol) {
		
		pushUndoStack(molecule);
		
		molecule = (MolCT_t)handle.getObject();
		
		if(molecule.getNumAtoms() == 0) {
			handle.setObject(mol);
		} else {
			molecule.addMolecule(mol, false);
			setInputMode(MOVE_MODE);
		}
		((MolCT_t)handle.getObject()).calcAllDoubleBondAttributes();
		center();
		updateSd();
	}
	
	public void setTemplateName(String template_name) {
		this.template_name = template_name;
	}

	private JPanel createModePanel() {
		String[] mode_string = { "Draw", "Move", "Delete" };
		mode_button = new AbstractButton[mode_string.length];
				
		ActionListener modePanelListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals(mode_string[0])) {
					setInputMode(DRAW_MODE);
				}
				else if (e.getActionCommand().equals(mode_string[1])) {
					setInputMode(MOVE_MODE);
				}
				else if (e.getActionCommand().equals(mode_string[2])) {
					setInputMode(DELETE_MODE);
				}
			}
		};
		
		JPanel panel = GUI.newBorderedJPanel("Main Modes");
		panel.setLayout(new GridLayout(1, 0, 0, 0));
		
		Insets inset = new Insets(1, 1, 1, 1);
		for (int i = 0; i < mode_string.length; i++)	{
		  String name = mode_string[i];
		  JToggleButton tb = GUI.newImgJToggleButton(name, true, true);
		  if (name.equals("Move")) tb.setToolTipText("Move/Select");	  
			mode_button[i] = tb;
			tb.setMargin(inset); 			
			tb.setSelected((i == 0));			
			tb.setActionCommand(name);  		
			tb.addActionListener(modePanelListener);
			panel.add(tb);
		}		
		
		return panel;
	}
		
	private void updateAtomPanel()	{
		AbstractButton current_button = null;		
		
		for (int i = 0; i < atom_button.length; i++) {
			atom_button[i].setSelected(false);
			if (charge_incr != 0) {
				if (charge_incr == 1 && atom_button[i].getActionCommand().equals("ChargeP")) { 
				  current_button = atom_button[i];
				}
				else if (charge_incr == -1 && atom_button[i].getActionCommand().equals("ChargeN")) {
				  current_button = atom_button[i];
				}		
			}
			else {
			  if(atom_button[i].getActionCommand().equals(current_atom)) {
				  current_button = atom_button[i];
			  }
			}
		}				

		if (current_button != null) {
		  current_button.setSelected(true);
	  }
		
		String new_text;
		if (charge_incr == 0) {
			new_text = current_atom;
		}
		else if (charge_incr > 0) {
			new_text = "Charge +";
		}
		else {
			new_text = "Charge -";
		}
	
		atom_field.setSelectedItem(new_text);
	}
	
	private JPanel createAtomPanel() {
		String[][] atom_string = { { "C", "N", "O" }, { "S", "Cl", "Br" }, { "R", "ChargeP", "ChargeN" }  };
		String[] combo_box_string = { "NO2", "COOH", "Ph" };
		int num_atoms = atom_string.length * atom_string[0].length;
		
		atom_button = new AbstractButton[num_atoms];
	
		ActionListener atomPanelListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		  	setCurrentAtom(e.getActionCommand());
			}
		};
		
		JPanel panel = GUI.newBorderedJPanel("Atoms");
		panel.setLayout(new GridLayout(0, 1, 0, 2));
		
		Insets inset = new Insets(1, 1, 1, 1);
		JPanel box = null;
		int counter = 0;
		
		for (int i = 0; i < atom_string.length; i++)	{
			box = new JPanel(false);
			box.setLayout(new GridLayout(1, 0, 0, 0));
			
			for (int j = 0; j < atom_string[i].length; j++) {	  	  		
				String atom_name = atom_string[i][j];
				JToggleButton tb = GUI.newImgJToggleButton(atom_name, false, true);
				atom_button[counter] = tb;
				tb.setMargin(inset);
			  
				if (counter == 0)	{
					tb.setSelected(true);
			  }
				else {
					tb.setSelected(false);
				}
	  	
				tb.setActionCommand(atom_name);  		
				tb.addActionListener(atomPanelListener);
				box.add(tb);		
		
				counter++;
			}
			panel.add(box);				
		}
		
		atom_field = new JComboBox<>(combo_box_string);
		atom_field.setEditable(true); 
		atom_field.setEditor(new AtomComboBoxEditor(this));
		atom_field.setSelectedItem("C");
		panel.add(atom_field);
		atom_field.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {									
					setCurrentAtom((String)atom_field.getSelectedItem());
				}
			});		
			
		panel.invalidate();
		panel.validate();
		
		return panel;
	}
	
	private JPanel createBondPanel() {
		String[] bond_string = { "Normal", "Up", "Down" };	
	
		ActionListener bondPanelListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  if (e.getActionCommand().equals(bond_string[0])) { 
		  		current_bondattr = 1;
			  }
			  else if (e.getActionCommand().equals(bond_string[1])) {
			  	current_bondattr = 4;
			  }
			  else if (e.getActionCommand().equals(bond_string[2])) {
			  	current_bondattr = 5;
			  }
			  setInputMode(DRAW_MODE);
			}
		};
		
		JPanel panel = GUI.newBorderedJPanel("Bonds");
		panel.setLayout(new GridLayout(1, 0, 0, 0));
		
		Insets inset = new Insets(1, 1, 1, 1);
		ButtonGroup grp = new ButtonGroup();
		
		for (int i = 0; i < bond_string.length; i++) {
			JToggleButton tb = GUI.newImgJToggleButton(bond_string[i], true, true);
			grp.add(tb);
			tb.setMargin(inset); 
			if (i == 0) {
			  tb.setSelected(true);
			}
			else {
			  tb.setSelected(false);
			}
	  	
			tb.setActionCommand(bond_string[i]);  		
			tb.addActionListener(bondPanelListener);
			panel.add(tb);
		}
		
		return panel;
	}

	private JPanel createSelectPanel() {
		String[] select_string = { "Rectangle", "Lasso" };	
	
		ActionListener selectPanelListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  if (e.getActionCommand().equals(select_string[0])) { 
		  		select_mode = RECTANGLE_MODE;
			  }
			  else if (e.getActionCommand().equals(select_string[1])) {
			  	select_mode = LASSO_MODE;
			  }
			}
		};
		
		JPanel panel = GUI.newBorderedJPanel("Select Modes");
		panel.setLayout(new GridLayout(1, 0, 0, 0));
		
		Insets inset = new Insets(1, 1, 1, 1);
		ButtonGroup grp = new ButtonGroup();
		
		for (int i = 0; i < select_string.length; i++) {
			JToggleButton tb = GUI.newImgJToggleButton(select_string[i], true, true);
			grp.add(tb);
			tb.setMargin(inset); 
			if (i == 0) {
			  tb.setSelected(true);
			}
			else {
			  tb.setSelected(false);
			}
	  	
			tb.setActionCommand(select_string[i]);  		
			tb.addActionListener(selectPanelListener);
			panel.add(tb);
		}
		
		return panel;
	}
	
	private void setupPopUp() {		
		
		boolean no_mol = true;
		molecule = (MolCT_t)handle.getObject();
		if (molecule.getNumAtoms() > 0) {
			no_mol = false;
		}
		
		JMenuItem mi = null;
		popup_menu = new JPopupMenu();
	
		int i;
		for (i = 0; i < popup_label.length; i++) {
			
			if (i == 0) {
				if (sd.show_all_symbols) {
					mi = GUI.newBldJMenuItem("Hide All Symbols");
				}
				else {
					mi = GUI.newBldJMenuItem("Show All Symbols");
				}
			}
			else if (i == 1) {	
				if (sd.show_terminal_symbols && !sd.show_all_symbols) {
					mi = GUI.newBldJMenuItem("Hide Terminal Symbols");
				}
				else {
					mi = GUI.newBldJMenuItem("Show Terminal Symbols");
				}
			}			
			else {
			  mi = GUI.newBldJMenuItem(popup_label[i]);
			}
			mi.setActionCommand(popup_cmnd[i]);
			mi.addActionListener(this);
			popup_menu.add(mi);
		}
		
		if (ext_listener != null) {
			for (i = 0; i < ext_popup_label.length; i++) {
				mi = GUI.newBldJMenuItem(ext_popup_label[i]);
				mi.setActionCommand(ext_popup_cmnd[i]);
				mi.addActionListener(ext_listener);
				popup_menu.add(mi);
				if (no_mol) mi.setEnabled(false);
			}
		}
		
		if (calc3D_loaded) {
			mi = GUI.newBldJMenuItem("Calculate 3D Coordinates");
			mi.setActionCommand("start_3D");
			mi.addActionListener(this);
			popup_menu.add(mi);
			if (no_mol) mi.setEnabled(false);
		}
	}
	
	private void setInputMode(byte mode) {	
		input_mode = mode;
		molecule = (MolCT_t)handle.getObject();	
		
		mode_button[0].setSelected(false);
		mode_button[1].setSelected(false);
		mode_button[2].setSelected(false);			
			
		switch (mode) {
			case DRAW_MODE:
				mode_button[0].setSelected(true);
				sd.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				molecule.setSelected(false);
				sd.clearMoveOffset();
				updateSd();
				break;
				
			case MOVE_MODE:
				mode_button[1].setSelected(true);
				sd.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
			  
			case DELETE_MODE:
				mode_button[2].setSelected(true);
				sd.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));		  		  	
				molecule.setSelected(false);
				sd.clearMoveOffset();			
				updateSd();
				break;
		}

	}
	
	private Rectangle createRect(Point p1, Point p2) {
		
		Rectangle rect = new Rectangle(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p1.x - p2.x), Math.abs(p1.y - p2.y));
		
		return rect;
	}

	public final void pushUndoStack(MolCT_t mol) {
		MolCT_t new_mol = (MolCT_t)mol.deepClone();
		
		undo_stack.push(new_mol, false);
		if(!undo_button.isEnabled()) undo_button.setEnabled(true);
		if(redo_button.isEnabled()) redo_button.setEnabled(false);
	}
		
	public void actionPerformed(ActionEvent e) {
			
		molecule = (MolCT_t)handle.getObject();
				
		String command = e.getActionCommand();
	
		if (e.getSource() == atom_field) { 
			return;
		}
		else if (e.getSource() == save_button) {
			save();
		}
		else if (e.getSource() == load_button) {
			load();
			center();
		}
		else if (e.getSource() == clear_button) {			
			pushUndoStack(molecule);
			handle.setObject(molecule = new MolCT_t());
			updateSd();
		}
		else if (e.getSource() == template_button) {
			displayTemplates();
		}
		else if (e.getSource() == center_button) {
			pushUndoStack(molecule);
			center();
		}				
		else if (e.getSource() == mirrorx_button) {
			pushUndoStack(molecule);
			molecule.mirrorX();
			updateSd();
		}		
		else if (e.getSource() == mirrory_button) {
			pushUndoStack(molecule);
			molecule.mirrorY();
			updateSd();
		}
		else if (e.getSource() == rotate_button) {
			String defStr = "Rotate";
			String n = JOptionPane.showInputDialog(jume_frame, "Enter the angle in degrees", "Rotate Molecule", JOptionPane.PLAIN_MESSAGE);
			if (n != null && !n.equals("")) {
				float nf = Convert.str2float(n);
				pushUndoStack(molecule);
				molecule.rotate(nf);
				updateSd();				
			}
		}			
		else if (e.getSource() == undo_button) {
			if( undo_stack.isOnTop() ){
				MolCT_t new_mol = (MolCT_t)molecule.deepClone();
				undo_stack.setForUndo(new_mol, false);
			}
			molecule = (MolCT_t)undo_stack.pop();
			if(!redo_button.isEnabled()) redo_button.setEnabled(true);
			if(undo_stack.isEmpty()) undo_button.setEnabled(false);
			if(molecule == null) return;
			handle.setObject(molecule);
			molecule.calcAllDoubleBondAttributes();
			updateSd();
		}
		else if (e.getSource() == redo_button) {
			molecule = (MolCT_t)undo_stack.undoPop();
			if(undo_stack.isOnTop()) redo_button.setEnabled(false);
			undo_button.setEnabled(true);
			if(molecule == null) return;
			handle.setObject(molecule);
			molecule.calcAllDoubleBondAttributes();
			updateSd();
		}
		else if (e.getSource() == help_button) {
			displayHelp("JUME_Manual.html", "help_top");
		}
		
		else if (command.equals("redraw")) {
			updateSd();
		}
		
		else if (command.equals("indices")) {
			sd.highlight_labels = true;
			showIndices();
		}
		
		else if (command.equals("all_symb")) showHideAllSymbols();
		
		else if (command.equals("terminal_symb")) showHideTerminalSymbols();
		
		else if (command.equals("start_3D")) {
			
			System.out.println("StructureEditor.actionPerformed: start_3D");
			
			display3D(jume_frame, molecule);
		}
		
		else if (command.equals("copy")) {
			copyToClipboard();
		}
		
		else if (command.equals("paste")) {
			pasteFromClipboard();
		}
	}
	
	public void showHideAllSymbols() {
		
		sd.show_all_symbols = !sd.show_all_symbols;
		sd.show_terminal_symbols = false;
		updateSd();
	}
	
	public void showHideTerminalSymbols() {
		if (sd.show_terminal_symbols && !sd.show_all_symbols) {
			sd.show_terminal_symbols = false;			
		}
		else {
			sd.show_terminal_symbols = true;		
		}
		
		sd.show_all_symbols = false;
		updateSd();
	}
	
	public void show3D() {
		display3D(jume_frame, (MolCT_t)handle.getObject());
	}
	
	public void mousePressed(MouseEvent e)	{
		
		exact_anchor.x = e.getX();
		exact_anchor.y = e.getY();
		
		if (e.isPopupTrigger()) {
			setupPopUp();
			popup_menu.show(sd, e.getX(), e.getY());									
			was_popup = true;
			return;		
		}
	
		int m = e.getModifiers();
		if ((m & InputEvent.BUTTON2_MASK) != 0) return;
		if ((m & InputEvent.BUTTON3_MASK) != 0) return;			
		
		if (was_popup) {
			return;
		}
	
		handleMousePress(e.getX(), e.getY());
	}
	
	public void mouseReleased(MouseEvent e)	{

		if (e.isPopupTrigger()) {
			setupPopUp();
			popup_menu.show(sd, e.getX(), e.getY());						
			was_popup = true;
			return;		
		}
		
		if(was_popup) {
			was_popup = false;
			return;
		}
	
		if(e.getX() == exact_anchor.x && e.getY() == exact_anchor.y) {
		  return;
		}
		
		if (was_popup) {
			was_popup = false;
			return;
		}
	
		Rectangle rect = new Rectangle(e.getX()-2, e.getY()-2, 5, 5);
				
		if (rect.contains(exact_anchor)) {
			handleMouseClick(exact_anchor.x, exact_anchor.y);
			return;
		}
		
		handleMouseRelease(e.getX(),e.getY());
	}
	
	public void mouseClicked(MouseEvent e) {
		if (e.isPopupTrigger()) {
			return;
		}
		else if (was_popup) {
			was_popup = false;
			return;
		}
	
		int m = e.getModifiers();
		if ((m & InputEvent.BUTTON2_MASK) != 0) return;
		if ((m & InputEvent.BUTTON3_MASK) != 0) return;			
		
		handleMouseClick(e.getX(), e.getY());	
	}
	
	public void mouseMoved(MouseEvent e)	{				
		molecule = (MolCT_t)handle.getObject();
		
		Bond_t bond = null;
		Atom_t atom = molecule.atomAt(e.getX(), e.getY());
		if (atom != null && tmp_atom == atom) {
			return;
		}
		else if (atom == null) {
			bond = molecule.bondAt(e.getX(), e.getY());
		}
		
		if (bond != null && tmp_bond == bond) {
			return;
		}
	
		if (tmp_atom != null) {
			if (tmp_atom.getSymbol().equals("C")) {
				sd.drawAtom(tmp_atom, sd.getBackground(), true);				
				sd.drawAroundAtom(tmp_atom, null, false);
				sd.drawLabel(tmp_atom, null, false);
			}
			else {
			  sd.drawAtom(tmp_atom, null, false);
			}
			tmp_atom = null;
		}
	
		if (tmp_bond != null) {
			sd.drawBond(tmp_bond, null);
			tmp_bond = null;
		}
	
		if (atom != null) {	
			tmp_atom = atom;
			sd.drawAtom(atom, StructureDrawing.HIGHLIGHT_COLOR, true);
		}
		else if (bond != null) {
			tmp_bond = bond;
			sd.drawBond(bond, StructureDrawing.HIGHLIGHT_COLOR);
		}			
	}
		
	public void mouseDragged(MouseEvent e)	{
	
		if (was_popup) return;
		if (anchor == null) return;
		
		int m = e.getModifiers();
		if ((m & InputEvent.BUTTON2_MASK) != 0) return;
		if ((m & InputEvent.BUTTON3_MASK) != 0) return;			
		
	  Graphics g = sd.getGraphics();
		Color bg_color = sd.getBackground(); 
		Color old_color = g.getColor();
		
		g.setColor(StructureDrawing.DRAGGER_COLOR);
		
		if (input_mode == DRAW_MODE || select_mode == RECTANGLE_MODE && (input_mode == DELETE_MODE || input_mode == MOVE_MODE && sub_mode == SELECT_MODE)) {
			g.setXORMode(bg_color);
		}
		
		if (input_mode == DRAW_MODE) {
			g.drawLine(anchor.x, anchor.y, tmp_pt.x, tmp_pt.y);
		}
		else if (select_mode == RECTANGLE_MODE && (input_mode == DELETE_MODE || (input_mode == MOVE_MODE && sub_mode == SELECT_MODE))) {		
			Rectangle rect = createRect(anchor, tmp_pt);
											
			g.drawLine(anchor.x, anchor.y, tmp_pt.x, anchor.y+1);
			g.drawLine(tmp_pt.x, anchor.y+1, tmp_pt.x+1, tmp_pt.y);

			g.drawLine(tmp_pt.x+1, tmp_pt.y, anchor.x-1, tmp_pt.y+1);
			g.drawLine(anchor.x-1, tmp_pt.y+1, anchor.x, anchor.y);
		}
		
		tmp_pt.x = e.getX();
		tmp_pt.y = e.getY();		
		
		if (input_mode == DRAW_MODE) {	
			g.drawLine(anchor.x, anchor.y, tmp_pt.x, tmp_pt.y);
		}	
		else if (input_mode == DELETE_MODE || (input_mode == MOVE_MODE && sub_mode == SELECT_MODE)) {	
			if (select_mode == RECTANGLE_MODE) {
				Rectangle rect = createRect(anchor, tmp_pt);
				
				g.drawLine(anchor.x, anchor.y, tmp_pt.x, anchor.y+1);
				g.drawLine(tmp_pt.x, anchor.y+1, tmp_pt.x+1, tmp_pt.y);

				g.drawLine(tmp_pt.x+1, tmp_pt.y, anchor.x-1, tmp_pt.y+1);
				g.drawLine(anchor.x-1, tmp_pt.y+1, anchor.x, anchor.y);
			}
			else {
				lasso.addPoint(tmp_pt.x, tmp_pt.y);
				
				g.drawLine(anchor.x, anchor.y, tmp_pt.x, tmp_pt.y);
				anchor.x = tmp_pt.x;
				anchor.y = tmp_pt.y;
			}			
		}
		else if (input_mode == MOVE_MODE && sub_mode == MOVE_MODE) {	
			sd.setMoveOffset(tmp_pt.x - anchor.x, tmp_pt.y - anchor.y);
			sd.repaint();
		}
	}
		
	public void mouseEntered(MouseEvent e) {			
		
		outside = false;
		sd.requestFocus();
	}
	
	public void mouseExited(MouseEvent e)	{
		outside = true;
	}
	
	public void keyPressed(KeyEvent e) {
    }
		
	public void keyReleased(KeyEvent e) {
	}
	
	public void keyTyped(KeyEvent e) {		
		
		final char CTRL_C = '\u0003';
		final char CTRL_V = '\u0016';
								
		char c = e.getKeyChar();

		if (c == CTRL_V) {
			pasteFromClipboard();
		}
		else if (c == CTRL_C) {
			copyToClipboard();
		}
	}
		
	private void handleMousePress(int mx, int my) {
	  molecule = (MolCT_t)handle.getObject();
	  
		anchor = new Point(mx, my);
		
		if (input_mode == DRAW_MODE) {
			Atom_t atom = molecule.atomAt(mx, my);
			
			if (atom != null) {	
				anchor = new Point(atom.getX(), atom.getY());
			} 			
		}
		else if (input_mode == DELETE_MODE) {
			if (select_mode == LASSO_MODE) {
				lasso = new Polygon();
				lasso.addPoint(anchor.x, anchor.y);
			}
		}
		else if (input_mode == MOVE_MODE) {
			Atom_t atom = molecule.atomAt(mx, my);
			
			if (atom == null) {
				sub_mode = SELECT_MODE;
			}
			else {
				tmp_selection = atom.isSelected();
				atom.setSelected(true);
				sub_mode = MOVE_MODE;
			}
			
			// lasso
			if (sub_mode == SELECT_MODE && select_mode == LASSO_MODE) {
				lasso = new Polygon();
				lasso.addPoint(anchor.x, anchor.y);
			}
		}
	
		tmp_pt = new Point(anchor.x, anchor.y);		
	
		if (input_mode == DRAW_MODE) {
	  	if (lookup_table == null) {
	  		fillLookupTable();
	  	}

			for (int i = 0; i < lookup_table_size; i++) {
				Graphics g = sd.getGraphics();
				g.setColor(StructureDrawing.TEMP_COLOR);

				int xx = anchor.x + lookup_table[i].x;
				int yy = anchor.y + lookup_table[i].y;

				if (i % 4 == 2) {
			  	g.drawOval(xx, yy, 1, 1);
			  }
				else {
			  	g.drawOval(xx-1, yy-1, 2, 2);
			  }
			}		
		}	
	}

	private void handleMouseRelease(int mx, int my) {
	  molecule = (MolCT_t)handle.getObject();
	  
		if (anchor != null && !outside && input_mode == DRAW_MODE) {	
			pushUndoStack(molecule);
			
			Atom_t atom1 =	molecule.atomAt(anchor.x, anchor.y);
	
			if (atom1 == null) {
			  atom1 = molecule.addAtom(current_atom, anchor.x, anchor.y, 0);
			}
	
	 		Atom_t atom2 =	molecule.atomAt(mx,my);
	
			if (atom2 == null) {
			  Point new_pt = new Point(mx, my);
			  snapToFixedLocation(anchor, new_pt);
			  atom2 = molecule.addAtom(current_atom, new_pt.x, new_pt.y, 0);
	    }
	
			if (atom1 != atom2) {
				Bond_t bond = molecule.getBond(atom1, atom2);
				if (bond != null) {
				  molecule.deleteBond(atom1, atom2, bond);
				}
			  
			  bond = molecule.connectAtoms(atom1, atom2, Bond_t.SINGLE_BOND);
			  bond.setAttr(current_bondattr);	  
			  molecule.calcAllDoubleBondAttributes();
			}
	  }
		else if (anchor != null && !outside && input_mode == DELETE_MODE) {
			Rectangle rect = null;
			if (select_mode == RECTANGLE_MODE) {
				rect = createRect(anchor, tmp_pt);
			}
			
			pushUndoStack(molecule);
			
			for (int i=molecule.getNumAtoms(); i>0; i--) {
				Atom_t atom = molecule.getAtom(i-1);

				if ((select_mode == RECTANGLE_MODE && rect.contains(atom.getX(), atom.getY())) || 
						(select_mode == LASSO_MODE && lasso.contains(atom.getX(), atom.getY()))) {
					molecule.deleteAtom(atom);
				}
			}
			
			molecule.calcAllDoubleBondAttributes();
		}
		else if (anchor != null && input_mode == MOVE_MODE) {
			if (sub_mode == SELECT_MODE) {
				Rectangle rect = null;
				if (select_mode == RECTANGLE_MODE) {
					rect = createRect(anchor, new Point(mx,my));
				}
				
				pushUndoStack(molecule);
				
				for (int i=0; i<molecule.getNumAtoms(); i++) {
					Atom_t atom = molecule.getAtom(i);

					if ((select_mode == RECTANGLE_MODE && rect.contains(atom.getX(), atom.getY())) || 
							(select_mode == LASSO_MODE && lasso.contains(atom.getX(), atom.getY()))) {
						atom.toggleSelected();
					}
				}
				
				lasso = null;		
			}
			else {
			  Atom_t atom = molecule.atomAt(anchor.x, anchor.y);
			  if (atom != null)	{
					atom.setSelected(tmp_selection);
				}
				
				pushUndoStack(molecule);
				atom.setSelected(true);
			  
			  if (!outside) {						
					molecule.mergeMovedAtoms(mx - anchor.x, my - anchor.y);				
					molecule.setOffset(mx - anchor.x, my - anchor.y, true);
					molecule.calcAllDoubleBondAttributes();
			  }
			  sd.clearMoveOffset();
			  if (atom != null)	{
					atom.setSelected(tmp_selection);
				}
			}
		}

		anchor = null;
		tmp_pt = null;
		
		updateSd();
	}

	private void handleMouseClick(int mx, int my) {
	  molecule = (MolCT_t)handle.getObject();
	  
		Atom_t atom = molecule.atomAt(mx, my);
		Bond_t bond = (atom == null ? molecule.bondAt(mx, my) : null);
	
		if (input_mode == DRAW_MODE) {
			pushUndoStack(molecule);
			
			if (atom != null) {
			  if (charge_incr == 0) {
			  	atom.setSymbol(current_atom);
			  	atom.setCharge((byte)0); 
		  	}
			  else if (atom.getAtomicNo() < 0) {
			  	getToolkit().beep();
	      }
			  else {
					int charge = (int)atom.getCharge() + charge_incr;
					if (Math.abs(charge) > 2) {
					  getToolkit().beep();
					}
					else {
			  		atom.setCharge((byte)charge);
			  	}
		    }
		  } 
			else if (bond != null) {
				// cycle single -> double -> triple -> (dative) -> single
				switch (bond.getType()) {
					case Bond_t.SINGLE_BOND:
						bond.setType(Bond_t.DOUBLE_BOND); 
				  	break;
				  	
					case Bond_t.DOUBLE_BOND:
						bond.setType(Bond_t.TRIPLE_BOND); 
				  	break;
				  	
					case Bond_t.TRIPLE_BOND:
						bond.setType((for_assemble ? Bond_t.ANY_BOND : Bond_t.SINGLE_BOND));
				  	break;
				  	
					case Bond_t.ANY_BOND:
						bond.setType(Bond_t.SINGLE_BOND); 
				  	break;
				  	
					default:
				}
				
				if (bond.getType() == Bond_t.DOUBLE_BOND) {
					bond.setAttr(molecule.calcBondAttr(bond));
				}
				else if (bond.getType() == Bond_t.SINGLE_BOND) {
			  		bond.setAttr(current_bondattr);
			  }			
			}
			else {			
			  molecule.addAtom(current_atom, mx, my, 0);
			}
			updateSd();
		} 
		else if (input_mode == DELETE_MODE) {
			if (atom != null || bond != null) {
				pushUndoStack(molecule);
				
				if (atom != null)	{
			  		molecule.deleteAtom(atom);
				}
			  else if (bond != null) {
			  	molecule.deleteBond(bond);
		    }
			  updateSd();
			}
		}
		else if (input_mode == MOVE_MODE) {
			if (atom != null) {
				atom.setSelected(tmp_selection);
			}
			
			pushUndoStack(molecule);
			if (atom != null) {
			  atom.setSelected(!tmp_selection);
			}
			else if (molecule.getNumSelectedAtoms() == 0) {
			  molecule.setSelected(true);
			}
			else {
			  molecule.setSelected(false);
			}				
			
			updateSd();
		}		
	}
	
	private void copyToClipboard() {
		StringWriter sw = new StringWriter();
		
		try {
			MolCT_t mol = (MolCT_t)handle.getObject();
			Molfile.write(mol, SYSTEM_NL, sw);
			StructureDisplay.JNIsetClipboardContents(sw.toString());
		}
		catch (Exception e) {
			System.out.println(e);
		}
	}
	
	private void pasteFromClipboard() {
		String res = StructureDisplay.JNIgetClipboardContents();
		StringReader sr = new StringReader(res);
		
		try {
			MolCT_t mol = Molfile.read(sr, SYSTEM_NL, true, 0.0);		
			addMolecule(mol);
		}
		catch (Exception e) {
			System.out.println(e);
		}		
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(500, 440);
	}
		
	void constrain(Container container, Component component, int grid_x, int grid_y, int grid_width,
			int grid_height, int fill, int anchor, double weight_x, double weight_y, int top, int left, int bottom, int right) {
				
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = grid_x;
		gbc.gridy = grid_y;
		gbc.gridwidth = grid_width;
		gbc.gridheight = grid_height;
		gbc.fill = fill;
		gbc.anchor = anchor;	 			
		gbc.weightx = weight_x;
		gbc.weighty = weight_y;
		
		if( (top+bottom+left+right) > 0 )
	    gbc.insets = new Insets(top,left,bottom,right);	
			
		GridBagLayout gbl = (GridBagLayout)container.getLayout(); 
		gbl.setConstraints(component, gbc);
		container.add(component);
	}

	private void fillLookupTable() {
      		
			lookup_table_size = 16;
			lookup_table = new Point[lookup_table_size];

			int p = 0;
			int bl = 40;
			lookup_table[p++] = new Point(bl, 0);  
			lookup_table[p++] = new Point((int)Math.round(bl*Math.cos(Math.PI/6.0)), (int)Math.round(bl*Math.sin(Math.PI/6.0)));
			lookup_table[p++] = new Point((int)Math.round(bl*Math.cos(Math.PI/4.0)), (int)Math.round(bl*Math.sin(Math.PI/4.0)));
			lookup_table[p++] = new Point((int)Math.round(bl*Math.cos(Math.PI/3.0)), (int)Math.round(bl*Math.sin(Math.PI/3.0)));
		
			for (int i = 0; i < 4; i++) {
		  	lookup_table[i+4] = new Point(lookup_table[i].y, -lookup_table[i].x);
			}
	
			for (int i = 0; i < 4; i++) {
		  	lookup_table[i+8] = new Point(-lookup_table[i].x, -lookup_table[i].y);	
			}
	
			for (int i = 0; i < 4; i++) {
		  	lookup_table[i+12] = new Point(-lookup_table[i].y, lookup_table[i].x);
			}
	}

	/**
	 *	Sets the atom symbol or charge increment used when drawing.
	 */
	protected void setCurrentAtom(String new_symbol) {
		        	
		if (new_symbol.length() > 0 && Character.isLowerCase(new_symbol.charAt(0))) {
	    StringBuffer tmp = new StringBuffer(new_symbol);
	    char first = Character.toUpperCase(tmp.charAt(0));
	    tmp.setCharAt(0, first);
	    new_symbol = tmp.toString();
		}
		
	  if ((new_symbol.length() != 0) && (Atom_t.convertSymbolToAtomicNo(new_symbol) != 0)) {
			current_atom = new_symbol;
			charge_incr = 0;
		}
	  else  {
		  if (new_symbol.equals("ChargeP") || 
		  		new_symbol.equals("Charge +") || 
					new_symbol.equals("+")) {
			  charge_incr = 1;
			  current_atom = "C";
		  }
		  else if (new_symbol.equals("ChargeN") || 
		  					new_symbol.equals("Charge -") || 
							  new_symbol.equals("-")) {
		  charge_incr = -1;
		  current_atom = "C";
		  }		  
		  else if (new_symbol.equals("No2")) {
		  	current_atom = "NO2";
		  	charge_incr = 0;	  
		  }
		  else if (new_symbol.equals("Cooh")) {
		  	current_atom = "COOH";
		  	charge_incr = 0;
		  }
		  else {
	      getToolkit().beep();	
	      current_atom = "C";
		  }
		}

		updateAtomPanel();
		setInputMode(DRAW_MODE);
	}
	
	private void snapToFixedLocation(Point anchor, Point newpt) {
	  if (lookup_table == null) {
	  	fillLookupTable();
	  }

		int mindelta = Integer.MAX_VALUE;
		int mini = -1;
	
		for (int i = 0; i < lookup_table_size; i++) {
		  int dx = newpt.x - (anchor.x + lookup_table[i].x);
		  int dy = newpt.y - (anchor.y + lookup_table[i].y);
		  int delta = dx * dx + dy * dy;
	  
		  if (delta < mindelta) {
	   		mindelta = delta;
	   		mini = i;	  
	  	}
		}
		newpt.x = anchor.x + lookup_table[mini].x;
		newpt.y = anchor.y + lookup_table[mini].y;
	}
	
	public void showLabels(boolean show) {
		sd.show_labels = show;
	}
	
	public void toggleLabels() {
		sd.show_labels = !sd.show_labels;
	}
	
	public void highlightLabels(boolean hl) {
		sd.highlight_labels = hl;
	}
	
	public void clearLabels() {
		molecule = (MolCT_t)handle.getObject();
		
		for (int i = 0; i < molecule.getNumAtoms(); i++) {
			Atom_t atom = molecule.getAtom(i);
			atom.label = null;
		}	
	}
	
	public void showIndices() {
	
		molecule = (MolCT_t)handle.getObject();
		
		for (int i = 0; i < molecule.getNumAtoms(); i++)	{
	  	Atom_t atom = molecule.getAtom(i);
	  	atom.label = String.valueOf(atom.getUid());
		}
		
		sd.show_labels = true;
		updateSd();	
	}
	private void center() {
	  molecule = (MolCT_t)handle.getObject();
	  
		Rectangle ext = molecule.getExtent(true);
		if (ext.width == 0 && ext.height == 0) return;
		
		Rectangle r = sd.getBounds();
	
		int center2_x = 2 * ext.x + ext.width;
		int center2_y = 2 * ext.y + ext.height;
	
		molecule.setOffset((r.width - center2_x) / 2, (r.height - center2_y) / 2, false);
		updateSd();	
	}

	public final void updateSd() {
	
		tmp_bond = null;
		tmp_atom = null;
	
		sd.repaint();
		
	  molecule = (MolCT_t)handle.getObject();
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		if(molecule.getNumAtoms() > 0)
			mol_form.setText(" " + molecule.getMolecularFormula() + "       " + nf.format(molecule.getMolecularWeight()));
		else
			mol_form.setText("Molecular Formula and Weight");
		if (save_button != null) save_button.setEnabled(molecule.getNumAtoms() > 0);
		center_button.setEnabled(molecule.getNumAtoms() > 0);
		clear_button.setEnabled(molecule.getNumAtoms() > 0);
		mirrorx_button.setEnabled(molecule.getNumAtoms() > 0);
		mirrory_button.setEnabled(molecule.getNumAtoms() > 0);
		rotate_button.setEnabled(molecule.getNumAtoms() > 0);
	}
	
	private void save() {
		String fullname = chooseMolFile("Save Structure", "Save");
		save(fullname);
	}
	
	public void save(String fullname) {
		if (fullname == null) return;

	
		try {
			FileWriter fWriter = new FileWriter(fullname);
			BufferedWriter bWriter = new BufferedWriter(fWriter);
			
			Molfile.write((MolCT_t)handle.getObject(), SYSTEM_NL, bWriter);
			bWriter.close();
		}
		catch(Exception e) { System.out.println(e); }
	}
	
	private void load() {
		load(null, null, 0, 0, 0, 0, true, true);		
	}
	
	public void load(boolean load_in_editor) {
		load(null, null, 0, 0, 0, 0, true, load_in_editor);		
	}
	
	public void load(boolean load_in_editor, boolean replace) {
		load(null, null, 0, 0, 0, 0, true, load_in_editor, replace);		
	}
	
	public void load(String filename) {
		load(null, filename, 0, 0, 0, 0, true, true);		
	}
	
	public void load(String filename, boolean replace) {
		load(null, filename, 0, 0, 0, 0, true, true, replace);		
	}

	private void load(String title, String filename, int rows, int columns, int fld_w, int fld_h, boolean rotate_mol, boolean load_in_editor) {
		load(title, filename, rows, columns, fld_w, fld_h, rotate_mol, load_in_editor, false);		
	}
	
	private void load(String title, String filename, int rows, int columns, int fld_w, int fld_h, boolean rotate_mol, boolean load_in_editor, boolean replace) {
		BufferedReader bReader = null;
		String temp_2d = "temp_2d.sdf";
		MolfileInfo_t sdf_info = new MolfileInfo_t();	
		String res = "";
		
		if (filename == null) {	
			if (load_in_editor) {
				filename = chooseMolFile("Load Structure", "Open");
			}
			else {
			  filename = chooseMolFile("Open Structure File", "Open");
			}
		}
		
		if (filename == null) return;
		
		if (title == null) title = filename;
	
		try {
			FileReader fReader = new FileReader(filename);
			bReader = new BufferedReader(fReader);
				
			sdf_info.limit = 1;
			Molfile.getInformation(sdf_info, bReader, SYSTEM_NL);
			bReader.close();
		
			if (sdf_info.entries == 1 && sdf_info.dimensions != 3 && load_in_editor) {
				if (sdf_info.dimensions == 0) {
					res = StructureDisplay.JNICalc2D(filename, temp_2d, 1, 1, 0, null, null);
					filename = temp_2d;
					if (res.startsWith("Error")) {
						JOptionPane.showMessageDialog(jume_frame, res, "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				
				fReader = new FileReader(filename);
				bReader = new BufferedReader(fReader);
			
				MolCT_t mol = Molfile.read(bReader, SYSTEM_NL, true, 0.0);		
				if (replace) {
					setMolecule(mol);
				}
				else {
					addMolecule(mol);
				}
				bReader.close();
				
				if (sdf_info.dimensions == 0) {
					File tempFile = new File(temp_2d);
					tempFile.delete();
				}
			}
			else {
				int show_dimension = sdf_info.dimensions;
				if (show_dimension < 2) show_dimension = 2;
				StructureDisplay stru_disp = new StructureDisplay(filename, sdf_info.dimensions);
		
				if (rows == 0) {
		  		stru_disp.newFrame(jume_frame, title, show_dimension);
				}
				else {
		  		stru_disp.newFrame(jume_frame, title, show_dimension, rows, columns, fld_w, fld_h, rotate_mol);
				}
				
				if (filename.equals(template_name)) {
					template_dialog = stru_disp.frame;
				}		
			}
		}
		catch(Exception e) { System.out.println(e); }
	}
	
  private String chooseMolFile(String title, String button) {
  	
  	String sdf_prompt = "MDL Mol- or Structure-Files";
  	String[] sdf_filter = { "mol", "sdf", "sd" };
  	  	
    if (file_chooser == null) {
    	file_chooser = new FileChooserTools(jume_frame);
    }
    else if (first_chooser_call) {
    	return (null);
    }
        
    String filename = file_chooser.show(title, button, null, sdf_filter, sdf_prompt); 
    first_chooser_call = false;
    return (filename);
  }
  
  public static void display3D(JFrame parent_frame, MolCT_t mol) {
  	display3D(parent_frame, mol, "", (byte)0);
  }
  
  public static void display3D(JFrame parent_frame, MolCT_t mol, String prmt, byte qual) {
  	if (mol.getNumAtoms() == 0) return;
  	
  	String input = "temp_2d.mol";		
  	
  	try { 			
			FileWriter fWriter = new FileWriter(input);
			BufferedWriter bWriter = new BufferedWriter(fWriter);
			Molfile.write(mol, SYSTEM_NL, bWriter);
			bWriter.close();
	
			StructureDisplay stru_disp = new StructureDisplay(input, 2);
			if (prmt.equals("")) {
		  	stru_disp.newFrame(parent_frame, mol.getMolecularFormula(), 3);
		  }
			else {
				byte[] qual_arr = { qual };
				String[] text_arr = { prmt };
			 	stru_disp.newFrame(parent_frame, mol.getMolecularFormula(), 3, text_arr, qual_arr, null);
			}
		}
		catch(Exception e) { 
			System.out.println(e); 
		}
		finally {
			File tempFile = new File(input);
			tempFile.delete();
		}
  }
  
	public void displayHelp(String file, String which) {

		if (help_dialog == null) {
			help_dialog = new HelpDialog(new JFrame(), new Dimension(600, 400));
			help_dialog.setTopPage(file + "#help_top");
			GUI.locate(jume_frame, help_dialog, GUI.RIGHT);
		}
		help_dialog.setPage(file + "#" + which);
		help_dialog.show();
  }
  
	private void displayAbout() {
		if (about_dialog == null) {
		  about_dialog = new AboutDialog(jume_frame, VERSION_STRING, null);
		}

		about_dialog.setClickAway(true);
		about_dialog.show();	
	}
	
  private void displayTemplates() {
  	if (template_name == null) {
  		return;
  	}
  		
		if (template_dialog == null) {
			StructureEditor editor = this;
			String title = "Templates";
			String filename = template_name;
			int rows = 4, columns = 2, fld_w = 140, fld_h = 98;
			boolean rotate_mol = false;
			boolean load_in_editor = false;
			
			load("Templates", filename, 4, 2, 140, 98, false, false, false);
			GUI.locate(jume_frame, template_dialog, GUI.RIGHT);
		}
		else {
			template_dialog.show();
		}
	}
}
