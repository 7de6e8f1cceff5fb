/*
 * Builds a Swing dialog with six tabs, one per kind of atom tag constraint, and turns the inputs
 * on the selected tab into a new constraint object. The tab order in the constructor must match
 * the byte constants, because displayHelp and makeATC both switch on the selected tab index to
 * pick the pane's help text or builder. The Add, Remove Selected and Remove All buttons only
 * forward action commands to the listener given to the constructor; Hide and Help are handled by
 * the dialog itself. Each min/max field pair is linked both ways through setThatField. Numeric
 * text that fails to parse as a byte becomes -1 in the built constraint.
 */
package Upstream.Assemble;

import Upstream.Assemble.AtomTagConstraint.ATC;
import Upstream.Assemble.AtomTagConstraint.AlfabetaATC;
import Upstream.Assemble.AtomTagConstraint.CycleATC;
import Upstream.Assemble.AtomTagConstraint.HybridATC;
import Upstream.Assemble.AtomTagConstraint.InternalATC;
import Upstream.Assemble.AtomTagConstraint.NeighboringATC;
import Upstream.Assemble.AtomTagConstraint.VicinalATC;
import Upstream.Utilities.GUI;
import Upstream.Utilities.JMinMaxField;
import Upstream.Utilities.JPosNumField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

public class ATCDialog
	extends JDialog
	implements ActionListener  {

	/**
	 * These values are tab indices: the tabs are added at 0 through 5 in this same order, and
	 * displayHelp and makeATC use them as switch cases on getSelectedIndex.
	 */
	static final byte NEIGHBOR_ATC = 0;
	static final byte CYCLE_ATC = 1;
	static final byte VICINAL_ATC = 2;
	static final byte ALFABETA_ATC = 3;
	static final byte HYBRID_ATC = 4;
	static final byte INTERNAL_ATC = 5;
	/**
	 * Sizes min_field and max_field. The HYBRID_ATC and INTERNAL_ATC slots are never filled,
	 * because those panes have no min/max inputs.
	 */
	static final byte NUM_ATCs = 6;

	private JTabbedPane tabbed_pane;
	
	private JButton rem_all_button;
	private JButton rem_button;
	private JButton add_button;
	private JButton hide_button;
	private JButton help_button;


	/**
	 * Indexed by the tab constants. Only the Neighbor, Cycle, Vicinal and Alfa-beta panes store a
	 * field here.
	 */
	private JMinMaxField[] min_field = new JMinMaxField[ATCDialog.NUM_ATCs];
	private JMinMaxField[] max_field = new JMinMaxField[ATCDialog.NUM_ATCs];


	/**
	 * Bond choice on the Neighbor tab. All four buttons share one ButtonGroup, and "any" leaves
	 * the bond of the built constraint unset.
	 */
	private JRadioButton bond_any;
	private JRadioButton bond_single;
	private JRadioButton bond_double;
	private JRadioButton bond_triple;

	/**
	 * Hybridization of the neighbor atom on the Neighbor tab. These are separate from
	 * hyb_sp3..hyb_sp1, which belong to the Hybridization tab and have no "any" option.
	 */
	private JRadioButton hybn_any;
	private JRadioButton hybn_sp3;
	private JRadioButton hybn_sp2;
	private JRadioButton hybn_sp1;

	private JTextField element_field;
	private JPosNumField hydrogen_field;

	/**
	 * Cycle size range on the Cycle tab. These start empty, unlike the count fields, so by default
	 * makeCycleATC stores -1 for both bounds.
	 */
	private JMinMaxField mincycle_field;
	private JMinMaxField maxcycle_field;

	private JTextField branch_field;
	
	/**
	 * Hybridization of the tagged atom itself on the Hybridization tab, where one of the three
	 * buttons is always preselected.
	 */
	private JRadioButton hyb_sp3;
	private JRadioButton hyb_sp2;
	private JRadioButton hyb_sp1;
	
	/**
	 * The commander receives the Remove All, Remove Selected and Add clicks. It tells them apart
	 * by their action command strings.
	 */
	public ATCDialog(
		ActionListener commander) {
		
		setTitle("Atom Tag Constraints");
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		/* Ok, let's create some gui widgets */
		/*************************************/


		/* The button box at the bottom */
		Box command_box = new Box(BoxLayout.X_AXIS);

		rem_all_button = GUI.newBldJButton("Remove All");
		rem_button = GUI.newBldJButton("Remove Selected");
		add_button = GUI.newBldJButton("Add");
		hide_button = GUI.newBldJButton("Hide");
		help_button = GUI.newBldJButton("Help");

		/* Listeners */
		rem_all_button.addActionListener(commander);
		// The command strings are the only data sent to the commander. The commander has to read
		// the dialog, for example through makeATC, to learn what to add.
		rem_all_button.setActionCommand("atc_remove_all");
		rem_button.addActionListener(commander);
		rem_button.setActionCommand("atc_remove");
		add_button.addActionListener(commander);
		add_button.setActionCommand("atc_add");
		// Hide and Help go to this dialog's own actionPerformed instead of the commander.
		hide_button.addActionListener(this);
		help_button.addActionListener(this);
		
		/* Assemble */
		command_box.add(Box.createGlue());
		// Glue before, between and after the buttons shares the spare width evenly across the row.
		command_box.add(rem_all_button);
		command_box.add(Box.createGlue());
		command_box.add(rem_button);
		command_box.add(Box.createGlue());
		command_box.add(add_button);
		command_box.add(Box.createGlue());
		command_box.add(hide_button);
		command_box.add(Box.createGlue());
		command_box.add(help_button);
		command_box.add(Box.createGlue());
		

		/* Tabbed pane */
		tabbed_pane = GUI.newBldJTabbedPane(SwingConstants.LEFT);
		// The order of these add calls sets each tab's index. Inserting or reordering a tab here
		// also requires changing the byte constants.
		tabbed_pane.add(createNeighboringPane(), "Neighbor");
		tabbed_pane.add(createCyclePane(), "Cycle Size");
		tabbed_pane.add(createVicinalPane(), "Vicinal H");
		tabbed_pane.add(createAlfabetaPane(), "Alfa-beta Unsat");
		tabbed_pane.add(createHybridPane(), "Hybridization");
		tabbed_pane.add(createInternalPane(), "Internal Unsat");
		// The Neighbor tab (index 0) is shown first, so makeATC and displayHelp start on the
		// neighbor case.
		tabbed_pane.setSelectedIndex(0);

		/* Assemble main pane */
		JPanel main_pane = new JPanel(new BorderLayout(10, 10));
		// The tabs fill the centre and the button row sits below, with 10-pixel gaps and a
		// 10-pixel empty border around both.
		main_pane.add("Center", tabbed_pane);
		main_pane.add("South", command_box);
		main_pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		

		// The assembled panel goes in the centre of the dialog's content pane.
		getContentPane().add("Center", main_pane);

	}

	/***********************************************************************/
	/* Creates JRadioButton, adds it to a ButtonGroup, and to a JPanel     */
	/***********************************************************************/

	private final JRadioButton createBldJRadioButton(String title, JPanel panel, ButtonGroup group) {

		// Putting the button in the group makes it mutually exclusive with the others. Adding it
		// to the panel places it left to right in creation order.
		JRadioButton button = GUI.newBldJRadioButton(title);

		group.add(button);
		panel.add(button);

		return button;
	}

	/***********************************************************************/
	/* Creates a line with a label to the left and an input field to the   */
	/* right. It is assumed the GridBagLayout will be used.                */
	/***********************************************************************/

	private void createTextLine(JPanel parent, String label, JTextField tf, int row) {

		// Three-pixel padding on every side. The sum of 12 is positive, so constrain sets Insets.
		int top = 3, left = 3, bottom = 3, right = 3;

		JLabel jlabel = GUI.newBldJLabel(label, SwingConstants.LEFT);
		// The label goes in column 0 anchored EAST and the field in column 1 anchored WEST, so
		// labels and fields meet at the column boundary. With zero weights, extra space is not
		// handed to either column.
		constrain(parent, jlabel, 0, row, 1, 1, GridBagConstraints.VERTICAL,
			GridBagConstraints.EAST, 0, 0, top, left, bottom, right);

		constrain(parent, tf, 1, row, 1, 1, GridBagConstraints.VERTICAL, 
			GridBagConstraints.WEST, 0, 0, top, left, bottom, right);
	}

	/***********************************************************************/
	/* Creates a line with a label to the left and a layout of radio buttons */
	/* to the right. It is assumed the GridBagLayout will be used.         */
	/***********************************************************************/

	private void createRadioButtonLine(JPanel parent, String label, JPanel flow, int row) {

		// All padding is zero. The sum is 0, so constrain keeps the default insets of
		// GridBagConstraints.
		int top = 0, left = 0, bottom = 0, right = 0;

		/* the label */
		JLabel jlabel = GUI.newBldJLabel(label, SwingConstants.RIGHT);
		// Fill NONE keeps the radio-button row at its preferred size instead of stretching it
		// across the cell.
		constrain(parent, jlabel, 0, row, 1, 1, GridBagConstraints.NONE,
			GridBagConstraints.EAST, 0, 0, top, left, bottom, right);

		/* input field */
		constrain(parent, flow, 1, row, 1, 1, GridBagConstraints.NONE, 
			GridBagConstraints.WEST, 0,0, top,left,bottom,right);
	}

	/***********************************************************************/
	/* Builds a panel with fields for neighboring atom tag constraints     */
	/***********************************************************************/

	private JPanel createNeighboringPane() {

		JPanel bond_flow, hyb_flow, panel;
		ButtonGroup bond_group, hyb_group;

		/* Element */
		element_field = GUI.newPlnJTextField("ALL",3);

		/* Hydrogen */
		hydrogen_field = new JPosNumField(3);

		/* Min, Max */
		min_field[NEIGHBOR_ATC] = new JMinMaxField("1", true);
		// Both bounds default to "1", so an unchanged tab asks for exactly one matching neighbor.
		max_field[NEIGHBOR_ATC] = new JMinMaxField("1", false);

		/* They need to know each other, so they are always positioned correctly */
		min_field[NEIGHBOR_ATC].setThatField(max_field[NEIGHBOR_ATC]);
		// Each field gets a reference to its partner. Both calls are needed for the link to work
		// in both directions.
		max_field[NEIGHBOR_ATC].setThatField(min_field[NEIGHBOR_ATC]);

		/* Bond */
		bond_flow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bond_group = new ButtonGroup();
		bond_any = createBldJRadioButton("any", bond_flow, bond_group);
		bond_single = createBldJRadioButton("single", bond_flow, bond_group);
		bond_double = createBldJRadioButton("double", bond_flow, bond_group);
		bond_triple = createBldJRadioButton("triple", bond_flow, bond_group);
		// With "any" preselected, none of the bond branches in makeNeighboringATC match, and bond
		// keeps its initial value.
		bond_any.setSelected(true);

		/* Hybridization */
		hyb_flow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		hyb_group = new ButtonGroup();
		hybn_any = createBldJRadioButton("any", hyb_flow, hyb_group);
		hybn_sp3 = createBldJRadioButton("sp3", hyb_flow, hyb_group);
		hybn_sp2 = createBldJRadioButton("sp2", hyb_flow, hyb_group);
		hybn_sp1 = createBldJRadioButton("sp1", hyb_flow, hyb_group);
		// With "any" preselected, hybridization in makeNeighboringATC is left unset unless sp3,
		// sp2 or sp1 is chosen.
		hybn_any.setSelected(true);

		/* Assemble the panel */
		/**********************/
		panel = new JPanel(new GridBagLayout());

		/* Element */
		createTextLine(panel, "Elements", element_field, 0);

		/* Hydrogen */
		createTextLine(panel, "Num Hydrogens", hydrogen_field, 1);

		/* Hybridization */
		createRadioButtonLine(panel, "Hybridization", hyb_flow, 2);
		
		/* bond */
		createRadioButtonLine(panel, "Bond", bond_flow, 3);

		/* Min, Max */
		createTextLine(panel, "Min", min_field[NEIGHBOR_ATC], 4);
		// Rows 0 to 5 stack elements, hydrogens, hybridization, bond, min and max from top to
		// bottom.
		createTextLine(panel, "Max", max_field[NEIGHBOR_ATC], 5);

		return panel;
	}

	/***********************************************************************/
	/* Builds a panel with fields for cycle atom tag constraints           */
	/***********************************************************************/

	private JPanel createCyclePane() {

		JPanel panel;


		/* Cycle size */
		mincycle_field = new JMinMaxField("", true);
		// Empty defaults make Byte.parseByte fail, so an untouched cycle size bound becomes -1,
		// which means no limit.
		maxcycle_field = new JMinMaxField("", false);

		/* They need to know each other, so they are always positioned correctly */
		mincycle_field.setThatField(maxcycle_field);
		maxcycle_field.setThatField(mincycle_field);

		/* Min, Max */
		min_field[CYCLE_ATC] = new JMinMaxField("1", true);
		max_field[CYCLE_ATC] = new JMinMaxField("1", false);

		/* They need to know each other, so they are always positioned correctly */
		min_field[CYCLE_ATC].setThatField(max_field[CYCLE_ATC]);
		max_field[CYCLE_ATC].setThatField(min_field[CYCLE_ATC]);

		/* Assemble the panel */
		/**********************/
		panel = new JPanel(new GridBagLayout());

		/* Min, Max */
		createTextLine(panel, "Min Cycle", mincycle_field, 0);
		createTextLine(panel, "Max Cycle", maxcycle_field, 1);
		
		// The count fields take rows 2 and 3, below the cycle size range in rows 0 and 1.
		createTextLine(panel, "Min", min_field[CYCLE_ATC], 2);
		createTextLine(panel, "Max", max_field[CYCLE_ATC], 3);


		return panel;
	}


	/***********************************************************************/
	/* Builds a panel with fields for vicinal hydrogen atom tag constraints */
	/***********************************************************************/

	private JPanel createVicinalPane() {

		JPanel panel;

		/* min, max */
		min_field[VICINAL_ATC] = new JMinMaxField("1", true);
		// Default bounds of 1 and 1, as on the Neighbor and Alfa-beta tabs.
		max_field[VICINAL_ATC] = new JMinMaxField("1", false);

		/* They need to know each other, so they are always positioned correctly */
		min_field[VICINAL_ATC].setThatField(max_field[VICINAL_ATC]);
		max_field[VICINAL_ATC].setThatField(min_field[VICINAL_ATC]);

		/* Assemble the panel */
		/**********************/
		panel = new JPanel(new GridBagLayout());

		/* Min, Max */
		createTextLine(panel, "Min", min_field[VICINAL_ATC], 0);
		createTextLine(panel, "Max", max_field[VICINAL_ATC], 1);

		return panel;
	}
	
	/***********************************************************************/
	/* Builds a panel with fields for alfa-beta unsaturation atom tag constraints */
	/***********************************************************************/

	private JPanel createAlfabetaPane() {

		JPanel panel;

		/* min, max */
		min_field[ALFABETA_ATC] = new JMinMaxField("1", true);
		// Default bounds of 1 and 1.
		max_field[ALFABETA_ATC] = new JMinMaxField("1", false);

		/* They need to know each other, so they are always positioned correctly */
		min_field[ALFABETA_ATC].setThatField(max_field[ALFABETA_ATC]);
		max_field[ALFABETA_ATC].setThatField(min_field[ALFABETA_ATC]);

		/* Assemble the panel */
		/**********************/
		panel = new JPanel(new GridBagLayout());

		/* Min, Max */
		createTextLine(panel, "Min", min_field[ALFABETA_ATC], 0);
		createTextLine(panel, "Max", max_field[ALFABETA_ATC], 1);

		return panel;
	}

	/***********************************************************************/
	/* Builds a panel with fields for hybridization atom tag constraints */
	/***********************************************************************/

	private JPanel createHybridPane() {

		JPanel flow, panel;
		ButtonGroup group;
		
		/* Hybridization */
		flow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		group = new ButtonGroup();
		hyb_sp3 = createBldJRadioButton("sp3", flow, group);
		hyb_sp2 = createBldJRadioButton("sp2", flow, group);
		hyb_sp1 = createBldJRadioButton("sp1", flow, group);
		// Preselecting sp3 means that unless code clears it, one of the three branches in
		// makeHybridATC always matches.
		hyb_sp3.setSelected(true);

		/* Assemble the panel */
		/**********************/
		panel = new JPanel(new GridBagLayout());

		/* Hybridization */
		createRadioButtonLine(panel, "Hybridization", flow, 0);

		return panel;
	}

	/***********************************************************************/
	/* Builds a panel for the intenal unsaturation atom tag constraint     */
	/***********************************************************************/

	private JPanel createInternalPane() {

		// The panel uses its default FlowLayout, which centres the single label.
		JPanel panel = new JPanel();
		JLabel jlabel = GUI.newBldJLabel("No Parameters", SwingConstants.CENTER);
		panel.add(jlabel);

		return panel;
	}

	/*********************************************************************/
	/* A manager for GUI actions (to show or hide the dialog)            */
	/*********************************************************************/

	public void actionPerformed(ActionEvent e) {

		// Only Hide and Help register this dialog as a listener. Clicks on the other buttons go
		// only to the commander.
		if (e.getSource() == add_button) {

			/* Add clicked. Can't handle this directly because there is not
			 * enough info. the molecule lies in the commander */

		} else if (e.getSource() == hide_button) {

			/* Hide the dialog */
			setVisible(false);

		} else if (e.getSource() == help_button) {

			/* Display context sensitive help */
			displayHelp();
		}
	}

	/*********************************************************************/
	/* Display some help                                                 */
	/*********************************************************************/

	private void displayHelp() {
		String help_text;


		// The selected tab index picks the help text, using the same constants as makeATC.
		switch (tabbed_pane.getSelectedIndex()) {

			case ATCDialog.NEIGHBOR_ATC:

				help_text = createNeighborHelpString();
				break;
			case ATCDialog.CYCLE_ATC:

				help_text = createCycleHelpString();
				break;
			case ATCDialog.VICINAL_ATC:

				help_text = createVicinalHelpString();
				break;
			case ATCDialog.ALFABETA_ATC:

				help_text = createAlfabetaHelpString();
				break;
			case ATCDialog.HYBRID_ATC:

				help_text = createHybridHelpString();
				break;
			case ATCDialog.INTERNAL_ATC:

				help_text = createInternalHelpString();
				break;
			default:
				// Reached only when the index is outside 0 to 5, for example -1 when no tab is
				// selected.
				help_text = new String("Huu?");
				break;
		}

		// A modal information box parented to this dialog. It blocks until the user closes it.
		JOptionPane.showMessageDialog(this, help_text, "HELP", JOptionPane.INFORMATION_MESSAGE);
	}

	/*********************************************************************/
	/* Various help messages */
	/*********************************************************************/

	private String createNeighborHelpString() {

		// Each paragraph of this text matches one row of the Neighbor pane. Edit both together.
		return("Neighboring Atom Tag Constraint\n" +
			"(Specify properties of atoms attached to tagged atom)\n" +
			"\n" +
			"Elements: Specify the element symbol or ar space-separated list of symbols.\n" +
			"To specify any element (except H), use 'ALL'.\n" +
			"Num Hydrogens: the number of hydrogens the attached atom has.\n" +
			"Hybridization: Specify hybridization of attached atoms.\n" +
			"Bond: Specify bond type to attached atoms.\n" +
			"Min, Max: Specify minimum and/or maximum number of attached atoms with\n" +
			"above specified properties. Either min or max can be omitted.\n" +
			"\n" +
			"Note: You can add more than one Neighboring Atom Tag to an atom.\n");
	}

	private String createCycleHelpString() {

		return("Cycle Atom Tag Constraint\n" +
			"(Specify the size and number of cycles the tagged atom is part of)\n" +
			"\n" +
			"Min Cycle, Max Cycle: The minimal and maximal size of the cycle.\n" +
			"Both  parameters are optional.\n" +
			"Min, Max: The minimal and maximal number of cycles the atom is part of.\n" +
			"Either Min or Max is optional.\n" +
			"\n" +
			"Note: You can add more than one Cycle Tag to an atom.\n");
	}
	
	private String createBranchHelpString() {

		return("Branch Atom Tag Constraint\n" +
			"(Specify compostion of a branch attached to tagged atom)\n" +
			"\n" +
			"Branch: Specify composition (molecular formula) of branch.\n" +
			"If hydrogens are omitted, the branch can have an arbitrary\n" +
			"degree of unsaturation.\n" +
			"Min, Max: The minimal and maximal number of above specified branches.\n" +
			"Either Min or Max is optional.\n" +
			"\n" +
			"Note: You can add more than one Cycle Tag to an atom.\n");
	}
	
	private String createVicinalHelpString() {

		return("Vicinal Hydrogen Atom Tag Constraint\n" +
			"(Specify the number of hydrogens of all neighbors together)\n" +
			"\n" +
			"Min, Max: The minimal and maximal number of vicinal hydrogens.\n" +
			"Either Min or Max is optional.\n");
	}
	
	private String createAlfabetaHelpString() {

		return("Alfa-beta Unsaturation Atom Tag Constraint\n" +
			"(Specify the presence or absence of doubly or triply bonded\n" +
			"pairs of neighboring atoms)\n" +
			"\n" +
			"Min, Max: The minimal and maximal number of specified atom pairs.\n" +
			"Either Min or Max is optional.\n");
	}
	
	private String createHybridHelpString() {

		return("Hybridization Atom Tag Constraint\n" +
			"(Specify the hybridization of tagged atom)\n" +
			"\n" +
			"Select one of sp3, sp2, or sp.");
	}
	
	private String createInternalHelpString() {

		return("Internal Unsaturation Atom Tag Constraint\n" +
			"(Specify whether additional bonds are allowed within substructure)\n" +
			"\n" +
			"This tag is a bit special. It has no arguments and applies to the\n" +
			"whole fragment the tagged atom belongs to. One tag is enough for\n" +
			"the whole fragment.");
	}

	/*********************************************************************/
	/* Change the system according to this state change                  */
	/*********************************************************************/

	public void stateChanged(ChangeEvent e) {

		// Only logs the event source to standard output. Nothing in the dialog changes.
		System.out.println("stateChanged " + e.getSource());
	}

	/***********************************************************************/
	/* A utility for cleaner GridBagLayout building                        */
	/***********************************************************************/
	
	void constrain(Container container, Component component, int grid_x, int grid_y,
		int grid_width, int grid_height, int fill, int anchor,
		double weight_x, double weight_y, int top, int left, int bottom, int right) {

		// A fresh constraints object is made for each component, so settings never carry over from
		// one call to the next.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = grid_x;
		gbc.gridy = grid_y;
		gbc.gridwidth = grid_width;
		gbc.gridheight = grid_height;
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = weight_x;
		gbc.weighty = weight_y;
		// A zero sum means all four insets are zero, which is already the default. For example, 3,
		// 3, 3, 3 gives 12 and sets the insets, while 0, 0, 0, 0 skips this.
		if (top + bottom + left + right > 0) {
			gbc.insets = new Insets(top, left, bottom, right);
		}

		// The container must already use a GridBagLayout. Otherwise this cast throws
		// ClassCastException.
		GridBagLayout gbl = (GridBagLayout) container.getLayout();
		// The constraints are registered before the component is added, so the layout has them
		// when the component joins the container.
		gbl.setConstraints(component, gbc);
		container.add(component);
	}
	
	/***********************************************************************/
	/* Create an atom tag constraint from this dialog box and user input   */
	/* A standard switch/case to members                                   */
	/***********************************************************************/
	
	public ATC makeATC() {
		
		/* Depending on which tab is selected */
		switch (tabbed_pane.getSelectedIndex()) {
		
			// Each case returns straight away, so no break is needed. An index outside the six
			// cases falls through to return null.
			case NEIGHBOR_ATC:
			
				return(makeNeighboringATC());
				
			case CYCLE_ATC:
			
				return(makeCycleATC());

			case VICINAL_ATC:
			
				return(makeVicinalATC());

			case ALFABETA_ATC:
			
				return(makeAlfabetaATC());

			case HYBRID_ATC:
			
				return(makeHybridATC());

			case INTERNAL_ATC:
			
				return(makeInternalATC());
		}

		return(null);
	}
	
	/***********************************************************************/
	/* Create a Neighboring Atom Tag Constraint from user input            */
	/***********************************************************************/
	
	private NeighboringATC makeNeighboringATC() {
	
		// Fields not assigned below keep whatever initial values NeighboringATC gives them.
		NeighboringATC atc = new NeighboringATC();

	
		/* Handle elements */
		atc.element = element_field.getText().trim();
		// A blank or whitespace-only entry becomes "ALL". The help text says this stands for any
		// element except H.
		if (atc.element.length() == 0) {
			atc.element = "ALL";
		}
		/* Number of hydrogens attached to the neighbor */
		try {
			// Input that cannot be parsed, such as an empty field or "300" (above the byte maximum
			// of 127), is silently ignored. In that case num_hydrogens keeps its initial value
			// instead of being set to -1.
			atc.num_hydrogens = Byte.parseByte(hydrogen_field.getText());
		} catch (NumberFormatException nfe) {}
		
		/* Bond to neighbor: 1 single, 2 double, 3 triple */
		if (bond_single.isSelected()) {
			// The bond codes are 1, 2 and 3. When "any" is selected, no branch matches and bond
			// keeps its initial value.
			atc.bond = 1;
		} else if (bond_double.isSelected()) {
			atc.bond = 2;
		} else if (bond_triple.isSelected()) {
			atc.bond = 3;
		}

		/* Hybridization: 3 sp3, 2 sp2, 1 sp */
		if (hybn_sp3.isSelected()) {
			// The ATC.SP_ constants are stored for the chosen button. "any" leaves the field
			// unchanged.
			atc.hybridization = ATC.SP_3;
		} else if (hybn_sp2.isSelected()) {
			atc.hybridization = ATC.SP_2;
		} else if (hybn_sp1.isSelected()) {
			atc.hybridization = ATC.SP_1;
		}

		/* Min, max elements */
		try {
			// Byte.parseByte does not trim spaces, so " 2" fails just like "" or "200". Each such
			// case stores -1, which marks a bound as omitted. For example, "5" gives min 5, while
			// an empty field gives -1.
			atc.min = Byte.parseByte(min_field[NEIGHBOR_ATC].getText());
		} catch (NumberFormatException nfe) {
			atc.min = -1;
		}
		try {
			atc.max = Byte.parseByte(max_field[NEIGHBOR_ATC].getText());
		} catch (NumberFormatException nfe) {
			atc.max = -1;
		}
		
		return(atc);
	}
	
	/***********************************************************************/
	/* Create a Cycle Atom Tag Constraint from user input                  */
	/***********************************************************************/
	
	private CycleATC makeCycleATC() {
	
		CycleATC atc = new CycleATC();

		/* min, max ringsize */
		try {
			// The cycle size bounds follow the same rule as the counts. An empty field, which is
			// the default, gives -1.
			atc.min_cycle = Byte.parseByte(mincycle_field.getText());
		} catch (NumberFormatException nfe) {
			atc.min_cycle = -1;
		}
		try {
			atc.max_cycle = Byte.parseByte(maxcycle_field.getText());
		} catch (NumberFormatException nfe) {
			atc.max_cycle = -1;
		}
		
		/* Min, max elements */
		try {
			// Number of cycles, parsed the same way. Non-numeric or out-of-byte-range text gives
			// -1.
			atc.min = Byte.parseByte(min_field[CYCLE_ATC].getText());
		} catch (NumberFormatException nfe) {
			atc.min = -1;
		}
		try {
			atc.max = Byte.parseByte(max_field[CYCLE_ATC].getText());
		} catch (NumberFormatException nfe) {
			atc.max = -1;
		}

		return(atc);
	}
	
	/***********************************************************************/
	/* Create a Vicinal Atom Tag Constraint from user input                */
	/***********************************************************************/
	
	private VicinalATC makeVicinalATC() {
	
		VicinalATC atc = new VicinalATC();

		try {
			// Bounds on the total vicinal hydrogen count. A bound that fails to parse becomes -1.
			atc.min = Byte.parseByte(min_field[VICINAL_ATC].getText());
		} catch (NumberFormatException nfe) {
			atc.min = -1;
		}
		try {
			atc.max = Byte.parseByte(max_field[VICINAL_ATC].getText());
		} catch (NumberFormatException nfe) {
			atc.max = -1;
		}
		
		return(atc);
	}

	/***********************************************************************/
	/* Create a Alfabeta Atom Tag Constraint from user input               */
	/***********************************************************************/
	
	private AlfabetaATC makeAlfabetaATC() {
	
		AlfabetaATC atc = new AlfabetaATC();

		try {
			// Bounds on the number of unsaturated neighbor pairs. A bound that fails to parse
			// becomes -1.
			atc.min = Byte.parseByte(min_field[ALFABETA_ATC].getText());
		} catch (NumberFormatException nfe) {
			atc.min = -1;
		}
		try {
			atc.max = Byte.parseByte(max_field[ALFABETA_ATC].getText());
		} catch (NumberFormatException nfe) {
			atc.max = -1;
		}
		
		return(atc);
	}
	
	/***********************************************************************/
	/* Create an Hybridization Atom Tag Constraint from user input         */
	/***********************************************************************/
	
	private HybridATC makeHybridATC() {
	
		HybridATC atc = new HybridATC();

		// There is no "any" option here. Because one button is preselected, normal use always sets
		// hybridization.
		if (hyb_sp3.isSelected()) {
			atc.hybridization = ATC.SP_3;
		} else if (hyb_sp2.isSelected()) {
			atc.hybridization = ATC.SP_2;
		} else if (hyb_sp1.isSelected()) {
			atc.hybridization = ATC.SP_1;
		}

		return(atc);
	}
	
	/***********************************************************************/
	/* Create an Internal Atom Tag Constraint from user input              */
	/***********************************************************************/
	
	private InternalATC makeInternalATC() {
	
		// This constraint takes no user input, so it is returned as constructed.
		InternalATC atc = new InternalATC();

		return(atc);
	}
}
