package Upstream.JUSP;

import Upstream.JUME.DataHandle;
import Upstream.JUSP.Jcamp.SpectraData_t;
import Upstream.Utilities.AboutDialog;
import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.FileChooserTools;
import Upstream.Utilities.GUI;
import Upstream.Utilities.HelpDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This is the main class of the <I>JUSP</I> Applet.
 * Contains the "main" method for running as Application
 * instead of Applet.
 */
public class SpectraViewer extends JApplet implements ActionListener,
	MouseListener, MouseMotionListener
	// ---------------------------------------------------------
{
	// The following constants should be set for each release:
	// -------------------------------------------------------
	static final String VERSION_STRING = "JUSP 1.1 alpha1";

	// The following variables may be set to adopt JUSP's appearance:
	// -------------------------------------------------------------
	/** Color of the Applet part. The background area around the buttons and the
	 footer and control panel are of this color.
	 @see #BACKGROUND_COLOR */
	static final Color APPLET_COLOR = new Color(0xCCCCCC);
	/** Color for the body of the part, around the spectra. */
	static final Color BACKGROUND_COLOR = new Color (0x77AAAA);

	/**
	 * Shared by every instance and replaced on each init() call; main and mainExtern add the
	 * viewer to it only after init() has created it.
	 */
	public static CloseableJFrame jusp_frame = null;


	// Popup Menu Settings: available here in the order of addition:
	// -------------------------------------------------------------
	/** Labels to appear in the popup menu. If you remove a command here, you
	 should also remove it from "popup_command". */
	static final String[] popup_label = {"Show/Hide Grid", "Integral",
		"Absorbtion/Transmission", "Switch Hz/ppm", "Help" };
	/** Internal strings to identify commands. If you remove a command here, you
	 should also remove it from the "popup_label".
	 @see #popup_label */
	static final String[] popup_command = {"grid", "integral", "abstotra",
		"hztoppm", "help" };



	// Variables to be used for the "About..." Dialog
  // ----------------------------------------------
	AboutDialog about_dialog = null; //< created on first use
	HelpDialog help_dialog = null;

	// Initialized during first use of the "Open..." button
	FileChooserTools file_chooser = null;
	
	boolean first_chooser_call = true;


	// The following are the Swing objects used in the GUI
	// ---------------------------------------------------
	JPanel drawing_area = null;
	JButton load_button = null, grid_button = null,
			integral_button = null, abstotra_button = null,
			hztoppm_button = null, undo_button = null, reset_button = null,
			help_button = null;
			
	JPopupMenu popup_menu = null; //< created in load() if standalone
		
	JTextField footer = null, delta = null, header = null;
	SpectraDrawing sd = null;
 	DataHandle handle = null;

	Stack undostack = new Stack();

	
	// Some snapshot variables for zooming (anchor is NULL if
  // outside allowed SpectraDisplay-region)
  // ---------------------------------------
  Point anchor = null; //< First mouse press inside the spectrum region
  Point tmp_pt = null;
  Point exact_anchor; //< Exact position of anchor
  boolean outside = false;
  boolean was_popup = false;

	
	static SpectraViewer sv = null;

	/**
	 * is_applet is cleared by main and mainExtern, is_standalone only by mainExtern; both are
	 * read by init(), so they must be set before it runs.
	 */
	static boolean is_applet = true, is_standalone = true;

	// ------------------------------------------------------------------------
	// The following method is the main for using JUSP as an application:
	// ------------------------------------------------------------------
	public static void main (String[] args) throws IOException
	// ----------------------------------------------------
	{
		sv = new SpectraViewer();
		// Must be set before init(), otherwise no Load button is created.
		is_applet=false;
		
		sv.init();

		if (args.length > 0) {
			File f = new File(args[0]);
			if (f.exists()) {
				sv.load(args[0]);
			} else {
				System.out.println("File "+args[0]+" does not exist");
			}
		} else {
			System.out.println("No argument given");
		}
		
		jusp_frame.getContentPane().add(sv);
		jusp_frame.pack();
		// Standalone window is 750 x 400 pixels.
		jusp_frame.setSize(750,400);
		jusp_frame.setVisible(true);
  }


  public static void mainExtern (SpectraViewer ext_sv, int w, boolean is_visible) {
		is_applet = false;
		// With is_standalone false the frame neither exits nor disposes on close, no About dialog
		// is shown and load() builds no popup menu.
		is_standalone = false;
		sv = ext_sv;
		sv.init();

		jusp_frame.getContentPane().add(sv);
		jusp_frame.pack();
		// Height is half the width, e.g. w = 800 gives 800 x 400.
		jusp_frame.setSize(w, w/2);
		jusp_frame.setVisible(is_visible);
	}

		
	// ------------------------------------------------------------------------
	// Initialization of the GUI:
	// --------------------------
	public void init()
	// ---------------
  {
		// A new frame is built on every call, so init() must run before anything uses jusp_frame.
		jusp_frame = new CloseableJFrame(VERSION_STRING);
		jusp_frame.exitOnClose(is_standalone);
		jusp_frame.disposeOnClose(is_standalone);
		
		if (is_standalone)
			displayAbout();
		System.out.println ("SpectraViewer.init() called, is_applet="+is_applet);
		
		setBackground(APPLET_COLOR);
    	
  		exact_anchor = new Point();

  		handle = new DataHandle(new SpectraData_t());  		
  		sd = new SpectraDrawing (handle); //< The actual Drawing Frame

  		if (!is_applet) {
  			load_button = GUI.newImgJButton("Load", true);
  			load_button.setActionCommand("load");
  			load_button.addActionListener(this);
  		}
  		// Tooltips reuse popup_label[0..3], so reordering that array changes these button texts.
  		grid_button = GUI.newImgJButton("Grid", popup_label[0], false);
    	grid_button.setActionCommand("grid");
    	grid_button.addActionListener(this);
    		
    	integral_button = GUI.newImgJButton("Integral", popup_label[1], false);
    	integral_button.setActionCommand("integral");
    	integral_button.addActionListener(this);
    	abstotra_button = GUI.newImgJButton("Abs_to_Tra", popup_label[2], false);
    	abstotra_button.setActionCommand("abstotra");
    	abstotra_button.addActionListener(this);
    	hztoppm_button = GUI.newImgJButton("Hz_to_ppm", popup_label[3], false);
   		hztoppm_button.setActionCommand("hztoppm");
    	hztoppm_button.addActionListener(this);    		

    	undo_button = GUI.newImgJButton("Undo_Zoom", "Undo Zoom", false);
    	undo_button.setActionCommand("undo");
    	undo_button.addActionListener(this);
    	reset_button = GUI.newImgJButton("Reset_Zoom", "Reset Zoom", false);
    	reset_button.setActionCommand("reset");    		
    	reset_button.addActionListener(this);
    		
    	help_button = GUI.newImgJButton("Help", true);
    	help_button.setActionCommand("help");
    	help_button.addActionListener(this);

    	footer = new JTextField();
    	footer.setEditable(false);
    	footer.setHorizontalAlignment(SwingConstants.CENTER);
    	footer.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

    	delta = new JTextField();
    	delta.setEditable(false);
    	delta.setHorizontalAlignment(SwingConstants.CENTER);
    	delta.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

    	header = new JTextField();
    	header.setEditable(false);
    	header.setBorder(BorderFactory.createEmptyBorder(2,4,2,4));
    	
    	drawing_area = new JPanel(false);    	
    	drawing_area.setLayout(new BorderLayout());
    	    	
    	JPanel command_panel = new JPanel(new GridBagLayout());
    	JPanel header_panel = new JPanel(new BorderLayout());
    	JPanel footer_panel = new JPanel(new GridLayout(1,2,5,5));
    	
    	// Each button takes the next grid column; without the Load button the Grid button lands in
    	// column 0.
    	int pos_count = 0;
    	int top=3, left=3, bottom=0, right=3;
    		
			// The load button only exists when not running as applet
			if (!is_applet)	constrain(command_panel, load_button, pos_count++,
				0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
				0.2, 0.0, top, left, bottom, right);
    		constrain(command_panel, grid_button,        pos_count++, 0, 1, 1,
    			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0,
    			top, left, bottom, right);
    		constrain(command_panel, integral_button,    pos_count++, 0, 1, 1,
    			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0,
    			top, left, bottom, right);
    		constrain(command_panel, abstotra_button,    pos_count++, 0, 1, 1,
    			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0,
    			top, left, bottom, right);
    		constrain(command_panel, hztoppm_button,    pos_count++, 0, 1, 1,
    			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0,
    			top, left, bottom, right);    		
   	  	constrain(command_panel, undo_button,    pos_count++, 0, 1, 1,
   			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0,
   			top, left, bottom, right);    		
    		constrain(command_panel, reset_button,    pos_count++, 0, 1, 1,
    			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0,
    			top, left, bottom, right);
    		constrain(command_panel, help_button,        pos_count++, 0, 1, 1,
        		GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0,
        		top, left, bottom, right);
    		header_panel.add(command_panel, BorderLayout.CENTER);
    		header_panel.add(header, BorderLayout.SOUTH);
    		footer_panel.add(footer);
    		footer_panel.add(delta);
    		footer_panel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    		
    		drawing_area.add(header_panel, BorderLayout.NORTH);    		
    		drawing_area.add(sd, BorderLayout.CENTER);
    		drawing_area.add(footer_panel, BorderLayout.SOUTH);
    		
    		this.getContentPane().add(drawing_area);
    		    		
    		// Listeners sit on sd, so event coordinates are relative to the drawing, which the
    		// 40/30 pixel margins below rely on.
    		sd.addMouseListener(this);
    		sd.addMouseMotionListener(this);
    		    		    		
    		// Popup-Menu wird in load hinzugefügt, sobald ein Spektrum geladen ist
    		
	}


	// ------------------------------------------------------------------------
	// The following method is for actions by the buttons:
	// ---------------------------------------------------  
  public void actionPerformed (ActionEvent e)
  // -----------------------------------------
  {
    String command = e.getActionCommand();
    String unit = sd.x_units;
    if (command.equals("load")) {
    		load();
    } else if (command.equals("grid")) {
    		sd.grid();
    } else if (command.equals("integral")) {
        sd.toggleIntegral();
    } else if (command.equals("abstotra")) {
        sd.convertABSToTRA();
    } else if (command.equals("hztoppm")) {
        sd.convertPPMToHz();    
    } else if (command.equals("reverse")) {
    		sd.convertXAxis();
    } else if (command.equals("undo")) {
  	  		undo();
    } else if (command.equals("reset")) {
    		sd.zoomReset();
    } else if (command.equals("help")) {
    		displayHelp("JUSP_Manual.html", "help_top");
    }
    // Zoom snapshots hold bounds in the unit they were taken in, so a change of unit drops them.
    if (unit != null && !unit.equals(sd.x_units)) {
      undostack.clear();
      undo_button.setEnabled(false);
    }
  }


  // ------------------------------------------------------------------------
	// The following methods are used for the MOUSE LISTENER:
	// ------------------------------------------------------     
  public void mousePressed(MouseEvent e)
  // ------------------------------------
  {
  		// Recorded before any early return so mouseReleased can tell a click from a drag, even
  		// after a popup press.
  		exact_anchor.x = e.getX();
  		exact_anchor.y = e.getY();    	
  		// Depending on the platform the popup trigger arrives on press or on release, so both
  		// handlers check it. was_popup then suppresses the following drag and click.
  		if (e.isPopupTrigger())
  		{
  			if (popup_menu != null)
  			{
  				popup_menu.show(sd, e.getX(), e.getY());  				
  				was_popup=true;
  				return;
  			}
  		}  		

  		int m = e.getModifiers();
  		// Only the first button starts a zoom box.
  		if ( (m & (InputEvent.BUTTON2_MASK|InputEvent.BUTTON3_MASK)) != 0) {
  				return;
  		}

  		if (was_popup) return;

  		handleMousePress(e.getX(), e.getY());
  }


  public void mouseReleased(MouseEvent e)
  // -------------------------------------
  {
    	if (e.isPopupTrigger())
  		{
  			if (popup_menu != null)
  			{
  				popup_menu.show(sd, e.getX(), e.getY());  				
  				was_popup=true;
  				return;
  			}
  		}  		

    	// A release exactly at the press point is left to mouseClicked, which also clears
    	// was_popup.
    	if (e.getX() == exact_anchor.x && e.getY() == exact_anchor.y) return;
  		if (was_popup) { was_popup=false; return; }
  		// Only the first button ends a zoom box, as only its press starts one.
  		if ( (e.getModifiers() & (InputEvent.BUTTON2_MASK|InputEvent.BUTTON3_MASK)) != 0) {
  				return;
  		}
    		
  		// A 5 x 5 box centred on the release point: a release within 2 pixels of the press counts
  		// as a click at the press point, e.g. press (100,50), release (102,48) sets the cursor at
  		// (100,50).
  		Rectangle rect = new Rectangle(e.getX()-2, e.getY()-2, 5, 5);
  		if (rect.contains(exact_anchor)) {
  			handleMouseClick(exact_anchor.x, exact_anchor.y);  		
  			return;
  		}
  		
  		handleMouseRelease(e.getX(), e.getY());  		
  }


  public void mouseClicked(MouseEvent e)
  // ------------------------------------
  {
    	if (e.isPopupTrigger())
  		{
  			System.out.println("mouseClicked: PopupTrigger ?!?!?");
  			return;
  		}  		

  		if (was_popup) { was_popup=false; return; }
  		
  		int m = e.getModifiers();
  		if ( (m & (InputEvent.BUTTON2_MASK|InputEvent.BUTTON3_MASK)) != 0) {
  				return;
  		}

  		handleMouseClick(e.getX(), e.getY());
  }


  /** Show the coordinates + distance to a given cursor (if set) */
  public void mouseMoved(MouseEvent e)
  // ----------------------------------
  {
    SpectraData_t data = (SpectraData_t)handle.getObject();
    Dimension sz = sd.getSize();

    // x shows one more fraction digit than sd.x_format; y shows exactly sd.y_format digits.
    NumberFormat nfx = NumberFormat.getInstance(Locale.ENGLISH);
    nfx.setMaximumFractionDigits(sd.x_format + 1);
    nfx.setMinimumFractionDigits(sd.x_format + 1);
    NumberFormat nfy = NumberFormat.getInstance(Locale.ENGLISH);
    nfy.setMaximumFractionDigits(sd.y_format);
    nfy.setMinimumFractionDigits(sd.y_format);

    // xMax of 0.0 is taken as no spectrum loaded, and the fields are left untouched.
    if (data.xMax != 0.0) {
	    // Inclusive bounds: 40 pixels left, right and bottom, 30 at the top. handleMousePress uses
	    // the same margins but exclusive.
	    if (e.getX() >= SpectraDrawing.LEFT_BORDER && e.getX() <= sz.width - SpectraDrawing.RIGHT_BORDER &&
				e.getY() >= SpectraDrawing.TOP_BORDER && e.getY() <= sz.height - SpectraDrawing.BOTTOM_BORDER)
	    {
		    // y is shown as a percentage of the yMax - yMin range, e.g. world y 2.5 above yMin over
		    // a range of 10 gives 25 %. A zero range gives a non-finite value.
		    footer.setText("x = " + nfx.format(sd.convertPixelxToWorld(e.getX())) + " " + sd.x_units +
            ", y = " + nfy.format(100.0 * (sd.convertPixelyToWorld(e.getY()) - data.yMin)/(data.yMax - data.yMin)) + " %");
        if (sd.pinpt_cursor) {
		    	delta.setText("Cursor x: " + nfx.format(sd.cursor_x) + ", Delta x = " +
		        	nfx.format(Math.abs(sd.convertPixelxToWorld(e.getX()) - sd.cursor_x)) +
		        	" " + sd.x_units);
        } else {
          delta.setText("");
        }
	    }
	    else {
        footer.setText("");
        delta.setText("");
      }
    }
  }


  /** Let the "zoom box" be dragged. */
  public void mouseDragged(MouseEvent e)
  // -------------------------------------------------------------------------------------------------------
  {
  		if (was_popup) return;

  		
  		int m = e.getModifiers();
  		if ( (m & (MouseEvent.BUTTON2_MASK|MouseEvent.BUTTON3_MASK)) != 0) {
  				return;
  		}  		

  		// anchor is null when the press fell outside the spectrum region, so no box is drawn.
  		if (anchor == null) return;

  		if (sd.spec_loaded) {
			  Graphics g = sd.getGraphics();
			  Color bg_color = sd.getBackground();
			  Color fg_color = g.getColor();
			  // In XOR mode drawing the same rectangle twice erases it, so the old box is redrawn
			  // with the previous tmp_pt before tmp_pt moves.
			  g.setXORMode(bg_color);
			  Dimension sz = sd.getSize();

			  // Erase old rectangle, if any:
			  Rectangle rect = createRect(anchor, tmp_pt);
			  g.drawRect(rect.x, rect.y, rect.width, rect.height);

			  // tmp_pt is changed in place, so it must stay a separate object from anchor.
			  tmp_pt.x = e.getX();
			  tmp_pt.y = e.getY();

			  // Draw new rectangle:
			  rect = createRect(anchor, tmp_pt);
			  g.drawRect(rect.x, rect.y, rect.width, rect.height);
			  g.dispose();
			}
  }


  public void mouseEntered(MouseEvent e)
  // ------------------------------------
  {
  		outside = false;
  }


  public void mouseExited(MouseEvent e)
  // -----------------------------------
  {
  		outside = true;	
  }

	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
  
  
  private void handleMousePress(int x, int y)
  // -----------------------------------------
  {
	  Dimension sz = sd.getSize();
	  // A press on the margin clears anchor, which disables both dragging and zooming for this
	  // gesture.
	  if (x > SpectraDrawing.LEFT_BORDER && x < sz.width-SpectraDrawing.RIGHT_BORDER && y > SpectraDrawing.TOP_BORDER && y < sz.height-SpectraDrawing.BOTTOM_BORDER) {
      anchor  = new Point(x,y);
      // A copy, so dragging moves only tmp_pt.
      tmp_pt = new Point(anchor.x, anchor.y);
  	} else {
  		anchor=null;
  		tmp_pt=null;
  	}
  }


  private void handleMouseRelease(int mx, int my)
  // ---------------------------------------------
  {
  		UndoObject u;
    	if (sd.spec_loaded && anchor != null) {
     		// The zoom state is saved before the new box is applied, so undo returns to the view
     		// seen before this zoom.
     		u = new UndoObject(sd.x_fac, sd.y_fac, sd.wz_left, sd.wz_right, sd.wz_bottom,
     			sd.wz_top, sd.wz_min, sd.wz_max, sd.wz_miny, sd.wz_maxy);
				undostack.push(u);

				undo_button.setEnabled(true);
				// The box uses the release point, not the last dragged tmp_pt.
				sd.setZoombox(anchor.x, anchor.y, mx, my);
				updateSd();			
    	}
  }

  
  private void handleMouseClick(int mx, int my)
  // -------------------------------------------
  {		
  		if (sd.spec_loaded)	sd.setCursor(mx,my);
  }


	// ------------------------------------------------------------------------
	// Method for GUI
	// --------------
  void constrain(Container container, Component component, int grid_x,
		   	int grid_y, int grid_width, int grid_height, int fill, int anchor,
				double weight_x, double weight_y, int top, int left, int bottom,
			  int right)
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------------
  {
  	GridBagConstraints gbc = new GridBagConstraints();
  	gbc.gridx = grid_x;
  	gbc.gridy = grid_y;
  	gbc.gridwidth = grid_width;
  	gbc.gridheight = grid_height;
  	gbc.fill = fill;
  	gbc.anchor = anchor;
  	gbc.weightx = weight_x;
  	gbc.weighty = weight_y;
  	// Insets are left at their default when all four are zero.
  	if (top + bottom + left + right > 0) {
	    gbc.insets = new Insets (top, left, bottom, right);
  	}
  	// The container must use a GridBagLayout, otherwise the cast throws ClassCastException.
  	GridBagLayout gbl = (GridBagLayout) container.getLayout();
  	gbl.setConstraints(component, gbc);
  	container.add(component);
  }


  private final void updateSd()
  // ----------------------------
  {
  	Graphics g = sd.getGraphics();
  	sd.update(g);  		
  }


  private Rectangle createRect(Point p1, Point p2)
  // -----------------------------------------------
  {
  	// Normalizes the corners so width and height are never negative, whatever the drag direction,
  	// e.g. (50,80) and (20,30) give x 20, y 30, w 30, h 50.
  	Rectangle rect = new Rectangle(Math.min(p1.x, p2.x),
      	Math.min(p1.y, p2.y),
	  		Math.abs(p1.x - p2.x),
	  		Math.abs(p1.y - p2.y));
  	return rect;
  }
  
  
  String spectrumName = null;
  /** returns the path for the current spectrum or null if none loaded
   */
  public String getFileName () {
	  return spectrumName;
  }  


  /** Choose a file dialog for opening a new file
   */
  public String load () {
  	String fullname = chooseDXFile("Load Spectrum", "Open");
  	if (fullname == null) {
  		return null;
  	}
  	load(fullname);
  	return fullname;
	}


	/**
	 * An exception while loading is printed and shown; spectrumName is set to fullname only after
	 * a load that succeeded.
	 */
	public void load (String fullname) {
  	try {
		  SpectraData_t data = (SpectraData_t)handle.getObject();
		  data.readFile(fullname);
		  sd.onLoad();
		  sd.type = data.spectraType;

		  grid_button.setEnabled(true);

		  integral_button.setEnabled(true);
		  // Buttons are reset on every load. Abs/Tra and Hz/ppm are enabled only for spectraType
		  // prefixes "INFRA" and "NMR".
		  abstotra_button.setEnabled(false);
		  hztoppm_button.setEnabled(false);
		  undo_button.setEnabled(false);
		  reset_button.setEnabled(true);	  
		
		  if (data.spectraType.startsWith("NMR")) hztoppm_button.setEnabled(true);
		  if (data.spectraType.startsWith("INFRA")) abstotra_button.setEnabled(true);

		  header.setText(fullname);

		  if (is_standalone) {
		    JMenuItem mi = null;
		    // A new menu replaces the previous one on each load. Until the first load popup_menu
		    // is null and no popup appears.
		    popup_menu = new JPopupMenu();
		    for (int i=0; i<popup_label.length; ++i)
		    {
		      mi = GUI.newBldJMenuItem (popup_label[i]);
		      mi.setActionCommand (popup_command[i]);
		      mi.addActionListener (this);
		      mi.setEnabled(true);
		      // Items are matched by their label text, so these strings must equal the entries in
		      // popup_label to take effect.
		      if (popup_label[i].equals("Switch Hz/ppm")) {
		      	if (!data.spectraType.startsWith("NMR")) mi.setEnabled(false);
		      }  	
		      if (popup_label[i].equals("Absorbtion/Transmission")) {
		      	if (!data.spectraType.startsWith("INFRA")) mi.setEnabled(false);
		      }  	
		      
		      popup_menu.add(mi);
		    }
		  }  	

		  updateSd();
		  spectrumName = fullname;
  	} catch (Exception e) {
  		System.out.println(e);
      	e.printStackTrace();
  		JOptionPane.showMessageDialog(this, "Can't load " + fullname + ": " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  	}
  }


  private String chooseDXFile (String title, String button) {
  	String dx_prompt = "Jcamp Spectrum-Files";
  	String[] dx_filter = null;
  	
		// The chooser is created on first use with jusp_frame as its parent. first_chooser_call
		// turns false only after show() returns.
		if (file_chooser == null) {
			file_chooser = new FileChooserTools (jusp_frame);
		} else if (first_chooser_call) {
			return null;
		}
		
  	String filename = file_chooser.show (title,
    	button, null, dx_filter, dx_prompt);

  	System.out.println("FileChooser returns "+filename);
  	first_chooser_call = false;
  	return filename;
  }


  /** Restore the zoom state saved before the last zoom */
  public void undo ()
  // -----------------
  {
  	// Restores one saved level. The button is then disabled until the next zoom pushes a new
  	// state.
  	UndoObject u = (UndoObject) undostack.pop();

		sd.undoZoom(u.x_fac, u.y_fac, u.wz_left, u.wz_right,
  		u.wz_bottom, u.wz_top, u.wz_min,
  		u.wz_max, u.wz_miny, u.wz_maxy);
  			
		undo_button.setEnabled(false);
  }


	/** Display JUSP help file */
  // -----------------------  
	private void displayHelp (String file, String which)
	// --------------------------------------------------
	{
		// Created once; its top page always comes from the file passed on the first call.
		if (help_dialog == null) {
			help_dialog = new HelpDialog(jusp_frame, new Dimension(600,400));
			help_dialog.setTopPage (file+"#help_top");
		}
		help_dialog.setPage (file + "#" + which);
		help_dialog.show();
	}


	/** Display JUSP about window */
	private void displayAbout()
	//-------------------------
	{
		if ( about_dialog == null ) {
			about_dialog = new AboutDialog (SpectraViewer.jusp_frame, VERSION_STRING, null);
		}
		// About dialog may be dismissed by clicking.
		about_dialog.setClickAway (true);
		about_dialog.show();
	}
  
}
