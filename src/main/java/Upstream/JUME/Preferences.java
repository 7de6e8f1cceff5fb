/*
 * Holds the settings of a structure display (rows, columns, field size and a background color) in
 * static fields, loads them from a whitespace-separated key and value file and writes them back.
 * The constructor must run first: it sets the defaults and pref_path, which read, write and the
 * panel all use. createPanel builds a Swing editor whose combo boxes, color button and scaled
 * screen preview work on pending choices. Only Save copies those choices into dsp_rows, dsp_cols
 * and bkg_color. The modal color dialog changes only act_color.
 */
package Upstream.JUME;

import Upstream.Utilities.Convert;
import Upstream.Utilities.GUI;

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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.colorchooser.DefaultColorSelectionModel;

public class Preferences {

	/**
	 * Default for both act_color and bkg_color; the Default button also restores it.
	 */
	static final Color BKG_C = new Color(  119,  170,  170 ) ;

	static final int ROWS  = 3 ;
	static final int COLS  = 3 ;
	/**
	 * With FLD_H, sets how many rows and columns fit on the screen and the cell size in the
	 * preview.
	 */
	static final int FLD_W = 200;		// ~ width of a text field
	static final int FLD_H = 140;		// ~ height of a text field

	public static int   dsp_rows  ;		// display rows

	public static int   dsp_cols  ;		// display columns

	public static int   dsp_fld_h ;		// display field height

	public static int   dsp_fld_w ;		// display field width

	/**
	 * Pending color, shown by the color button and the preview; bkg_color is the committed one,
	 * restored on Cancel and written on Save.
	 */
	public static Color act_color ;		// chosen color for display

	public static Color bkg_color ;		// background color for display

	private static String pref_path; 	//Path of the preferences file.
	
	/**
	 * Last panel built by createPanel; the color dialog repaints through it after OK.
	 */
	private static JPanel jume_panel ;

	/**
	 * Each construction resets every static setting to its default before reading, so the file
	 * only overrides keys it contains. A null path skips both reading and saving.
	 */
	Preferences(String path) {
		pref_path  = path ;
		dsp_rows   = ROWS ;
		dsp_cols   = COLS ;
		dsp_fld_h  = FLD_H ;
		dsp_fld_w  = FLD_W ;
		act_color  = BKG_C ;
		bkg_color  = BKG_C ;
		
		if (pref_path != null) {this.read();}
		
	}

	/**
	 * Each line is a key and a value, with unknown keys ignored. A line with fewer tokens than its
	 * key needs makes nextToken throw; the catch prints it and the remaining lines are skipped,
	 * but values already read are kept.
	 */
	void read() {
		File pref_file = new File(pref_path);
		String line;
		if (pref_file.exists()) {
			try {
				FileReader f_reader = new FileReader(pref_path);
				BufferedReader b_reader = new BufferedReader(f_reader);
				while ((line = b_reader.readLine()) != null) {

					StringTokenizer tokens = new StringTokenizer(line);
					String key = tokens.nextToken();
					String num_str = tokens.nextToken();
					
					if (key.equals("DisplayRows")) {
						dsp_rows = Convert.str2int(num_str);
					} else if (key.equals("DisplayColumns")) {
						dsp_cols = Convert.str2int(num_str);
					} else if (key.equals("DisplayFieldWidth")) {
						dsp_fld_w = Convert.str2int(num_str);
					} else if (key.equals("DisplayFieldHeight")) {
						dsp_fld_h = Convert.str2int(num_str);
					} else if (key.equals("BackgroundColor")) {
						// Needs three more integers, for example "BackgroundColor 119 170 170".
						int red, green, blue;				
						red = Convert.str2int(num_str);		
						num_str = tokens.nextToken();
						green = Convert.str2int(num_str);	
						num_str = tokens.nextToken();
						blue = Convert.str2int(num_str);
						// Sets both colors so the panel opens showing the saved color as its
						// pending one.
						act_color = bkg_color = new Color(red, green, blue);
					}
				}
				b_reader.close();
				f_reader.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Rewrites the whole file as five lines, in the same format that read parses; any exception is
	 * printed and ignored.
	 */
	void write() {
		File pref_file = new File(pref_path);
		if(pref_file != null) {
			try {
				FileWriter f_writer = new FileWriter(pref_path);
				BufferedWriter b_writer = new BufferedWriter(f_writer);
				StringBuffer record;
				
				b_writer.write("DisplayRows " + dsp_rows);
				b_writer.newLine();
				b_writer.write("DisplayColumns " + dsp_cols);
				b_writer.newLine();
				b_writer.write("DisplayFieldWidth " + dsp_fld_w);
				b_writer.newLine();
				b_writer.write("DisplayFieldHeight " + dsp_fld_h);
				b_writer.newLine();
				record = new StringBuffer("BackgroundColor ");
				record.append(bkg_color.getRed());
				record.append(" ");
				record.append(bkg_color.getGreen());
				record.append(" ");
				record.append(bkg_color.getBlue());
				b_writer.write(record.toString());
				b_writer.newLine();
				
				b_writer.close();
				f_writer.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Each call builds a new panel and replaces jume_panel. parent_frm supplies the screen size
	 * and owns the color dialog; parent_dlg is hidden by Save and Cancel.
	 */
	public JPanel createPanel(JFrame parent_frm, JDialog parent_dlg) {
		jume_panel = new PrefPanel(this, parent_frm, parent_dlg);
		return jume_panel;
	}
	
	private static class PrefPanel extends JPanel implements ActionListener {

		private final Preferences prefs;

		/**
		 * Title-bar height in unscaled pixels; CMD_H is the full command area, which is also taken
		 * off the screen height when counting rows.
		 */
		final int    TIT_H = 20 ;

		final int    CMD_H = 80 ;

		final Color  DARK_GR_COLOR  = new Color( 0xaaaaaa ) ;

		final Color  LIGHT_GR_COLOR = new Color( 0xe2e2e2 ) ;

		final int    GAP_W = 2 ;		// gap width

		final int    GAP_H = 2 ;		// gap height 

		final int    SPC_W = 12 ;		// space width

		final int    SPC_H = 10 ;		// space height

		final int    GBCH = GridBagConstraints.HORIZONTAL ;

		final int    GBCC = GridBagConstraints.CENTER ;

		final int    GBCE = GridBagConstraints.EAST ;

		final int    GBCW = GridBagConstraints.WEST ;

		final int    GBSW = GridBagConstraints.SOUTHWEST ;

		/**
		 * Divisor for the preview: a 1920x1080 screen is drawn 384x216.
		 */
		int    scl = 5 ;				// scale
		
		Dimension  screen = null ;

		JComboBox  rowCmb = null ;

		JComboBox  colCmb = null ;

		JButton  rgbBtn = null ;

		JFrame	parent_frame = null ;
		
		JDialog  parent_dialog = null ;
		
		ColorDialog  color_dialog = null ;
		
		/**
		 * Built once per panel, on the first color click, then reused.
		 */
		private static class ColorDialog extends JDialog implements ActionListener {

			private final PrefPanel panel;

			DefaultColorSelectionModel dcsm = null ;

			/**
			 * Modal, so setVisible(true) blocks until OK or Cancel. The selection model is seeded
			 * from act_color here and again each time the dialog is shown.
			 */
			private ColorDialog(PrefPanel panel, JFrame parent) {
				super(parent, true);
				this.panel = panel;
				JColorChooser jcc ;

				dcsm = new DefaultColorSelectionModel(act_color) ;
				jcc = new JColorChooser(dcsm) ;

				JButton aplBtn, cclBtn ;
   
				aplBtn = GUI.newBldJButton("OK") ;
				aplBtn.setActionCommand("apply") ;
				aplBtn.addActionListener(this) ;
   
				cclBtn = GUI.newBldJButton("Cancel") ;
				cclBtn.setActionCommand("cancel") ;
				cclBtn.addActionListener(this) ;
   
				JPanel cmdPnl, pickPnl ;
   
				cmdPnl  = new JPanel(new GridLayout(1, 0, panel.GAP_W*6, 0)) ;
				cmdPnl.setBorder(BorderFactory.createEmptyBorder(panel.SPC_H, panel.GAP_H, 0, 0)) ;
   
				cmdPnl.add(aplBtn) ;
				cmdPnl.add(cclBtn) ;
   
				pickPnl = new JPanel(new BorderLayout()) ;
				pickPnl.setBorder(BorderFactory.createEmptyBorder(panel.SPC_H, panel.SPC_W, panel.SPC_H, panel.SPC_W)) ;
   
				pickPnl.add(jcc,"Center") ;
				pickPnl.add(cmdPnl,"South") ;
   
				this.getContentPane().add(pickPnl) ;
   
				pack() ;
			}

			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand() ;

				if (command.equals("apply")) {
					// Stores the choice in act_color only; bkg_color waits for Save. Repainting
					// jume_panel updates the preview.
					act_color = dcsm.getSelectedColor() ;
					panel.rgbBtn.setBackground(act_color);
					jume_panel.repaint() ;
					this.setVisible(false) ;
				} else if (command.equals("cancel")) {
					this.setVisible(false) ;
				}
			}
		}

		private static class ScreenPanel extends JPanel {

			private final PrefPanel panel;

			private ScreenPanel(PrefPanel panel) {
				this.panel = panel;
			}

			/**
			 * Skips the default clear, since paint fills the whole area itself first.
			 */
			public void update(Graphics g) { 
				paint(g) ; 
			}

			/**
			 * Reads the combo boxes, not dsp_rows or dsp_cols, so the preview shows unsaved
			 * choices. With r=c=3 and scl=5 the command strip is 120x16 and the title band 4 high.
			 * The grid starts at y=16 and is 84 high, with row lines at y=44 and 72 and column
			 * lines at x=40 and 80.
			 */
			public void paint(Graphics g) {
				String  rowStr, colStr ;
				int     r, c ;

				rowStr = (String)panel.rowCmb.getSelectedItem() ;
				colStr = (String)panel.colCmb.getSelectedItem() ;

				r = Convert.str2int(rowStr) ;
				c = Convert.str2int(colStr) ;

				g.setColor(Color.white) ;
				g.fillRect(0, 0, panel.screen.width/panel.scl, panel.screen.height/panel.scl) ;

				g.setColor(panel.LIGHT_GR_COLOR) ;
				g.fillRect(0, 0, c*FLD_W/panel.scl, panel.CMD_H/panel.scl) ;

				g.setColor(panel.DARK_GR_COLOR) ;
				g.fillRect(0, 0, c*FLD_W/panel.scl, panel.TIT_H/panel.scl) ;

				g.setColor(act_color) ;
				g.fillRect(0, panel.CMD_H/panel.scl, c*FLD_W/panel.scl, r*FLD_H/panel.scl) ;

				g.setColor(Color.black) ;
				g.drawRect(0, 0, panel.screen.width/panel.scl, panel.screen.height/panel.scl) ;

				g.drawRect(0, 0, c*FLD_W/panel.scl, panel.CMD_H/panel.scl) ;
				g.drawLine(0, panel.TIT_H/panel.scl, c*FLD_W/panel.scl, panel.TIT_H/panel.scl) ;
				g.drawRect(0, panel.CMD_H/panel.scl, c*FLD_W/panel.scl, r*FLD_H/panel.scl) ;

				int  i ;

				for (i=1 ; i<r ; ++i) {
					g.drawLine(0, (panel.CMD_H+FLD_H*i)/panel.scl, c*FLD_W/panel.scl, (panel.CMD_H+FLD_H*i)/panel.scl) ;
				}

				for (i=1 ; i<c ; ++i) {
					g.drawLine(FLD_W*i/panel.scl, panel.CMD_H/panel.scl, FLD_W*i/panel.scl, (panel.CMD_H+FLD_H*r)/panel.scl) ;
				}
			}
		}

		/**
		 * Offers 2 up to as many rows and columns as fit the screen. For 1920x1080:
		 * max_rows=(1080-80)/140=7 gives "2".."7", and max_cols=1920/200=9 gives "2".."9". A max
		 * below 1 would make an array size negative and throw.
		 */
		PrefPanel(Preferences prefs, JFrame parent_frm, JDialog parent_dlg) {
			super(new GridBagLayout()) ;
			this.prefs = prefs;
			parent_frame = parent_frm ;
			parent_dialog = parent_dlg;
			screen = parent_frame.getToolkit().getScreenSize() ;
			int  max_rows = (screen.height - CMD_H)/FLD_H ;
			int  max_cols = screen.width/FLD_W ;

			String  rowsChoice[] = new String[max_rows - 1] ;
			String  colsChoice[] = new String[max_cols - 1] ;
			int     i ;

			for (i=2 ; i<=max_rows ; i++)
				rowsChoice[i-2] = Convert.int2str(i) ;

			for (i=2 ; i<=max_cols ; i++)
				colsChoice[i-2] = Convert.int2str(i) ;

			JLabel cmtLbl, rowLbl, colLbl, rgbLbl ;

			cmtLbl = GUI.newBldJLabel("Structure Display") ;
			rowLbl = GUI.newPlnJLabel("Rows") ;
			colLbl = GUI.newPlnJLabel("Columns") ;
			rgbLbl = GUI.newPlnJLabel("Color") ;

			rowCmb = GUI.newPlnJComboBox(rowsChoice) ;
			rowCmb.addActionListener(this) ;

			colCmb = GUI.newPlnJComboBox(colsChoice) ;
			colCmb.addActionListener(this) ;
			
			// These selections fire comboBoxChanged, so the preview repaints with the loaded
			// values.
			rowCmb.setSelectedItem(Convert.int2str(dsp_rows)) ;
			colCmb.setSelectedItem(Convert.int2str(dsp_cols)) ;

			rgbBtn = GUI.newBldJButton("   ") ;
			rgbBtn.setBackground(act_color) ;
			rgbBtn.setActionCommand("color") ;
			rgbBtn.addActionListener(this) ;

			JPanel scrPnl = new ScreenPanel(this) ;
			Dimension d ;
			// One pixel larger than the scaled screen, because drawRect's outline reaches x+width
			// and y+height.
			d = new Dimension(1+screen.width/scl, 1+screen.height/scl) ;
			scrPnl.setPreferredSize(d) ;

			JButton defBtn, sveBtn, cclBtn ;

			defBtn = GUI.newBldJButton("Default") ;
			defBtn.setActionCommand("default") ;
			defBtn.addActionListener(this) ;

			sveBtn = GUI.newBldJButton("Save") ;
			sveBtn.setActionCommand("save") ;
			sveBtn.addActionListener(this) ;

			cclBtn = GUI.newBldJButton("Cancel") ;
			cclBtn.setActionCommand("cancel") ;
			cclBtn.addActionListener(this) ;

			JPanel cmdPnl ;
			cmdPnl = new JPanel(new GridLayout(1, 0, GAP_W*6, 0)) ;
			cmdPnl.add(defBtn) ;
			cmdPnl.add(sveBtn) ;
			cmdPnl.add(cclBtn) ;
   
			// Column 0 stacks the labels and controls in rows 0 to 6. The preview takes column 1
			// over rows 1 to 8, and the command buttons span both columns in row 9. The last four
			// arguments are left, top, right and bottom insets.
			constrain(this, cmtLbl, 0, 0, 2, 1, GBCH, GBCW, 0.0, 0.0, SPC_W,   SPC_H,   SPC_W,   GAP_H) ;
			constrain(this, colLbl, 0, 1, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W,   SPC_H,   GAP_H,   GAP_H) ;
			constrain(this, colCmb, 0, 2, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W,   GAP_H,   GAP_H,   GAP_H) ;
			constrain(this, rowLbl, 0, 3, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W,   SPC_H,   GAP_H,   GAP_H) ;
			constrain(this, rowCmb, 0, 4, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W,   GAP_H,   GAP_H,   GAP_H) ;
			constrain(this, rgbLbl, 0, 5, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W,   SPC_H,   GAP_H,   GAP_H) ;
			constrain(this, rgbBtn, 0, 6, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W,   GAP_H,   GAP_H,   GAP_H) ;

			constrain(this, scrPnl, 1, 1, 1, 8, GBCH, GBSW, 0.0, 0.0, SPC_W,   SPC_H,   SPC_W,   GAP_H) ;
			constrain(this, cmdPnl, 0, 9, 2, 1, GBCH, GBCW, 0.0, 0.0, SPC_W,   SPC_H,   SPC_W,   SPC_H) ;
		}

		/**
		 * Reorders the edge arguments into Insets(top, left, bottom, right). The container's
		 * layout must be a GridBagLayout, or the cast throws.
		 */
		void constrain(Container container, Component component, int grid_x, int grid_y, int grid_width, int grid_height, int fill, int anchor, double weight_x, double weight_y, int left, int top, int right, int bottom) {
			GridBagConstraints gbc = new GridBagConstraints() ;

			gbc.gridx = grid_x;
			gbc.gridy = grid_y;
			gbc.gridwidth = grid_width;
			gbc.gridheight = grid_height;
			gbc.fill = fill;
			gbc.anchor = anchor;
			gbc.weightx = weight_x;
			gbc.weighty = weight_y;
			gbc.insets = new Insets(top, left, bottom, right);
			GridBagLayout gbl = (GridBagLayout) container.getLayout() ;
			gbl.setConstraints(component, gbc) ;
			container.add(component);
		} 

		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();

			// JComboBox's default action command; either combo box only needs a preview repaint.
			if (command.equals("comboBoxChanged")) {
				this.repaint() ;				
			} else if (command.equals("color")) {
				// The dialog is seeded with the current color, as Default or Cancel may have
				// changed it.
				if (color_dialog == null) {
					color_dialog = new ColorDialog(this, parent_frame) ;
				}
				// seeded with the current color, as Default or Cancel may have changed it
				color_dialog.dcsm.setSelectedColor(act_color) ;
				color_dialog.setVisible(true) ;
			} else if (command.equals("default")) {
				// Resets only the pending choices; nothing is committed until Save.
				act_color = BKG_C ;
				rgbBtn.setBackground(act_color);
				rowCmb.setSelectedItem(Convert.int2str(ROWS)) ;
				colCmb.setSelectedItem(Convert.int2str(COLS)) ;
				this.repaint() ;
			} else if (command.equals("cancel")) {
				// Restores the committed values and hides the dialog without writing the file.
				act_color = bkg_color ;
				rgbBtn.setBackground(act_color);
				rowCmb.setSelectedItem(Convert.int2str(dsp_rows)) ;
				colCmb.setSelectedItem(Convert.int2str(dsp_cols)) ;
				parent_dialog.setVisible(false);
			} else if (command.equals("save")) {
				String  rowStr, colStr ;

				rowStr = (String)rowCmb.getSelectedItem() ;
				colStr = (String)colCmb.getSelectedItem() ;

				// Commits the pending choices, then saves them only when a file path was given.
				dsp_rows = Convert.str2int(rowStr) ;
				dsp_cols = Convert.str2int(colStr) ;
				bkg_color = act_color ;
				parent_dialog.setVisible(false);
				if (pref_path != null) {this.prefs.write();}
			}
		}
	}
}
