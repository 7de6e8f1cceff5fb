/*
 * Swing panel for editing the valency of each element and the nitro group count held by a
 * Valencer. The constructor builds the element grid first, then the nitro field, and then applies
 * the starting nitro count. handleNitroChanged raises the typed count to the Valencer's minimum
 * and disables the valency fields of the free O and N atoms that each nitro group claims. When too
 * few are free, it shows an error dialog and rolls back. updateValencer writes the checked count
 * and every parseable valency back to the Valencer.
 */
package Upstream.Assemble;

import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ValencyPanel extends JPanel {
	private Valencer               valencer;
	/**
	 * Both vectors are indexed by element index in the Valencer's order, and they stay null when
	 * there are no elements.
	 */
	private Vector                 val_field_vector = null,
         		                   val_label_vector = null;
	private JTextField             nitro_field;
	/**
	 * This is the last accepted nitro count; it is -1 before the first check so that check is not
	 * cut short as unchanged.
	 */
	private int                    num_no2 = -1;

	
	/**
	* Constructor. The nitro group count field sits above a grid of
	* element / valency fields.
	*/
	public ValencyPanel(Valencer valencer) {
		this.valencer = valencer;
		// The grid is built before the nitro count is applied, because handleNitroChanged resets
		// the count to 0 while the field vectors are still null.
		JPanel valence_panel = createValencePanel();
		JPanel nitro_panel = new JPanel();

    nitro_panel.add(GUI.newBldJLabel("Number of Nitro groups:"));
    nitro_panel.add(nitro_field = GUI.newPlnJTextField(3));
    nitro_field.setText(String.valueOf(valencer.getNumNitroGroups())); 
 	nitro_field.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		  handleNitroChanged();
		}
	  });
    // Entering the field selects its text for overtyping, and leaving it applies the value as
    // Enter does.
    nitro_field.addMouseListener(new MouseAdapter() {
		public void mouseEntered(MouseEvent e) {
		  handleMouseEntered();
		}
		public void mouseExited(MouseEvent e) {
		  handleMouseExited();
		}
	  });
    handleNitroChanged();
    
    setLayout(new BorderLayout(10,10));
    add(nitro_panel,      BorderLayout.NORTH);
    add(valence_panel,    BorderLayout.CENTER);
    setBorder(BorderFactory.createCompoundBorder( 
                     BorderFactory.createTitledBorder(" Set Valencies "),
	                 BorderFactory.createEmptyBorder(3,3,3,3)));

	}

	//-----------------------------------------------------------------------------
	public void handleMouseEntered() {
	  nitro_field.requestFocus();
      nitro_field.selectAll();
	}

	//-----------------------------------------------------------------------------
	public void handleMouseExited() {
      handleNitroChanged();
	}

	//-----------------------------------------------------------------------------
	public void handleNitroChanged() {
      int    temp_no2 = 0,
             old_no2;
      String no2txt = nitro_field.getText().trim();

      // Text that is not an integer is ignored, which keeps the previous count and field states.
      try {
        temp_no2 = Integer.parseInt(no2txt);
      }
      catch(NumberFormatException e) {
		return;
      }

      if(temp_no2 == num_no2) {
      	return;
      }

	  System.out.println("temp_no2=" + temp_no2 + 
								"  min_no2=" + valencer.getMinNitroGroups());
      old_no2 = num_no2;
      // The count never drops below the Valencer's minimum: typing 0 with a minimum of 1 stores 1
      // and rewrites the field.
      num_no2 = Math.max(temp_no2, valencer.getMinNitroGroups());

      if(num_no2 > temp_no2) {
  	    nitro_field.setText(String.valueOf(num_no2));
      }

      // Each nitro group claims two O atoms and one N atom.
      int req_o = num_no2*2, req_n = num_no2;

      if(val_field_vector == null) {
        num_no2 = 0;
  	    nitro_field.setText(String.valueOf(num_no2));
        return;
      }

      // Elements are walked in order: the first req_o free O and first req_n free N have their
      // fields disabled and the rest are enabled again, so lowering the count frees fields. With a
      // count of 1 and free O at indexes 2, 5 and 7, indexes 2 and 5 are disabled and 7 is
      // enabled; elements with associated atoms are skipped.
      for(int i=0; i<val_field_vector.size(); i++) {
        JTextField tf = (JTextField)(val_field_vector.elementAt(i));
        JLabel     lf = (JLabel) (val_label_vector.elementAt(i));
        String     name = valencer.getElementName(i);

        // If the oxygen is not connected to other atoms

        if(name.equals("O")) {
          if(valencer.hasAssociatedAtoms(i)) {
            continue;
          }
          
          tf.setEnabled(req_o <= 0);
          lf.setEnabled(req_o <= 0);
        	req_o--;
        }

        // If the nitrogen is not connected to other atoms

        if(name.equals("N")) {
          if(valencer.hasAssociatedAtoms(i)) {
            continue;
          }
          
          tf.setEnabled(req_n <= 0);
          lf.setEnabled(req_n <= 0);
        	req_n--;
        }
      }

      // Leftover demand means there are too few free atoms, so the previous count is put back in
      // the field and rerun, which brings the field states back in line with it.
      if(req_o > 0 || req_n > 0) {
	  	JOptionPane.showMessageDialog(null,"not enough free 'O' or 'N' for " + 
		                                    num_no2 + " nitro groups",
                                             "Input Error", JOptionPane.ERROR_MESSAGE);
        nitro_field.setText(String.valueOf(old_no2));
        handleNitroChanged();
      } 
	}

	//-----------------------------------------------------------------------------
	private JPanel createValencePanel() {
	int      i, j, index, num_rows, abs_charge;
	// expand is called before any element count is read.
	valencer.expand();
	// There is one El/Val column per five elements plus one, capped at 5 and raised to 2 when
	// there is more than one element, so 12 elements give 3 columns and 3 elements give 2.
	int      NUM_COL = (valencer.getNumElements() / 5 + 1 > 5 ? 5 :
		                    valencer.getNumElements() / 5 + 1);
	NUM_COL = NUM_COL < 2 && valencer.getNumElements() > 1 ? 2 : NUM_COL;
	// Each column takes two grid cells, one for the label and one for the field, and 0 rows lets
	// GridLayout add rows as needed.
	JPanel              panel = new JPanel(new GridLayout(0,NUM_COL*2,10,0));
	JLabel              head_label, label;
	String              name;
	JTextField          val_field;

	if(valencer.getNumElements()==0) 
	    return panel;

	for(i=0; i<NUM_COL; i++) {
	    head_label = GUI.newBldJLabel("El");
	    head_label.setHorizontalAlignment(SwingConstants.RIGHT);
	    panel.add(head_label);
	    panel.add(GUI.newBldJLabel("Val"));
	}

	val_field_vector = new Vector();
	// The vectors are sized up front so setElementAt can place each field by element index while
	// the grid is filled out of order.
	val_field_vector.setSize(valencer.getNumElements());
	val_label_vector = new Vector();
	val_label_vector.setSize(valencer.getNumElements());
	num_rows = (valencer.getNumElements() - 1) / NUM_COL + 1;
// Compute how many rows are needed of the grid

	for(i=0; i<num_rows; i++) {
	    for(j=0; j<NUM_COL; j++) {
		// The grid is filled column by column: with 12 elements, 3 columns and 4 rows, row 0 shows
		// elements 0, 4 and 8, and cells past the last element get two empty labels to keep the
		// grid aligned.
		index = i + j * num_rows; 
		if(index >= valencer.getNumElements()) {
		    panel.add(GUI.newPlnJLabel(""));
		    panel.add(GUI.newPlnJLabel(""));
		}
		else {
		    name = valencer.getElementName(index);
		    // A charge follows the name, with its size shown only when above 1, so -2 on O gives
		    // "O 2-" and +1 on Na gives "Na+".
		    if(valencer.getCharge(index) != 0) {
			abs_charge = Math.abs(valencer.getCharge(index));
			if(abs_charge > 1)
			    name += " " + abs_charge;
			name += valencer.getCharge(index) > 0 ? "+" : "-";
		    }
		    label = GUI.newPlnJLabel(name);
		    label.setHorizontalAlignment(SwingConstants.RIGHT);
		    val_field = GUI.newPlnJTextField(2);
		    panel.add(label);
		    panel.add(val_field);
		    val_field.setText(String.valueOf(valencer.getValency(index)));
// Write a valence string
		    if(valencer.hasAssociatedAtoms(index)) {
			// Elements tied to associated atoms show their valency but cannot be edited.
			val_field.setEnabled(false);
			label.setEnabled(false);
		    }
		    val_field_vector.setElementAt(val_field, index);
		    val_label_vector.setElementAt(label, index);
		}
	    }
	}
	return panel;
    }

	//-----------------------------------------------------------------------------
    public void updateValencer() {
      int    i;

      // The typed count is checked as Enter checks it, and the checked count is stored.
      handleNitroChanged();
      valencer.setNumNitroGroups(num_no2);

      if(val_field_vector == null) {
        return;
      }

      // Disabled fields are parsed and written back just like enabled ones.
      for(i=0; i<val_field_vector.size(); i++) {
        JTextField tf = (JTextField)(val_field_vector.elementAt(i));
        // A field that holds no integer in -128..127 keeps the element's valency.
        try {
          valencer.setValency(i, Byte.parseByte(tf.getText().trim()));
        }
        catch(NumberFormatException e) {}
      }
    }
}
