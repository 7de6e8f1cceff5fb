/*
 * A modal dialog that edits a Valencer. It holds one field for the number of nitro groups and a
 * table with one element/valency text field per atom. The constructor expands the valencer and
 * fills every field from its current values. OK parses each field back into the valencer by the
 * same index and sets the flag returned by isValid(). Cancel only hides the dialog, though the
 * valencer stays expanded.
 */
package Upstream.Assemble;

import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ValenceDialog extends JDialog
     implements ActionListener
   {

    private JButton ok_button, cancel_button;
    private boolean valid = false;
    private Valencer valencer;
    /**
     * Slot i holds the text field for expanded element i, so updateValencer can write back by
     * index.
     */
    private Vector val_field_vector = null;
    private JTextField nitro_field;

    public ValenceDialog(JFrame parent, Valencer valencer)
      {
      super(parent,"Set Valences",true);
      this.valencer = valencer;
      // Command button box
      ok_button = GUI.newBldJButton("OK");
      cancel_button = GUI.newBldJButton("Cancel");
      ok_button.addActionListener(this);
      cancel_button.addActionListener(this);
      JPanel command_box = new JPanel(new GridLayout(1,0));
      command_box.add(ok_button);
      command_box.add(cancel_button);

      // Valence panel
      JPanel valence_panel = createValencePanel();

      // Nitro panel
      JPanel nitro_panel = new JPanel();
      nitro_panel.add(GUI.newBldJLabel("Number of Nitro groups:"));
      nitro_panel.add(nitro_field = GUI.newPlnJTextField(3));
      nitro_field.setText(String.valueOf(valencer.getNumNitroGroups()));

      // Putting everything together
      JPanel main_pane = new JPanel(new BorderLayout(10,10));
      main_pane.add(nitro_panel, BorderLayout.NORTH);
      main_pane.add(valence_panel, BorderLayout.CENTER);
      main_pane.add(command_box, BorderLayout.SOUTH);
      main_pane.setBorder(BorderFactory.createEmptyBorder(7,7,7,7));
      getContentPane().add("Center", main_pane);
      pack();
      }

    /**
     * Each column shows n/10+1 element/valency pairs, capped at 5. With 23 elements that gives 3
     * columns and (22)/3+1=8 rows, filled column-major: index i+j*8. Column 0 then holds 0..7,
     * column 1 8..15 and column 2 16..22, and the last cell is blank.
     */
    private JPanel createValencePanel()
      {
      valencer.expand();
      int NUM_COL = valencer.getNumElements() / 10 + 1;
      if (NUM_COL > 5)
        NUM_COL = 5;
      // Create GridLayout
      JPanel panel = new JPanel(new GridLayout(0,2*NUM_COL,10,0));
      // Heading of table
      for (int i = 0; i < NUM_COL; i++)
        {
        JLabel label = GUI.newBldJLabel("Element");
        label.setHorizontalAlignment(JLabel.RIGHT);
        panel.add(label);
        panel.add(GUI.newBldJLabel("Valency"));
        }
      // Table content
      val_field_vector = new Vector();
      // Sized up front because fields are stored out of order, column-major, through setElementAt.
      val_field_vector.setSize(valencer.getNumElements());
      int num_rows = (valencer.getNumElements()-1) / NUM_COL + 1;
      for (int i = 0; i < num_rows; i++)
        {
        for (int j = 0; j < NUM_COL; j++)
          {
          int index = i+j*num_rows;
          // Blank labels fill the unused cells so the GridLayout pairs stay aligned.
          if (index >= valencer.getNumElements())
            {
            JLabel label1 = GUI.newPlnJLabel("");
            JLabel label2 = GUI.newPlnJLabel("");
            panel.add(label1);
            panel.add(label2);
            }
          else
            {
            String name = valencer.getElementName(index);
            JLabel label = GUI.newPlnJLabel(name);
            label.setHorizontalAlignment(JLabel.RIGHT);
            JTextField val_field = GUI.newPlnJTextField(2);
            panel.add(label);
            panel.add(val_field);
            val_field.setText(String.valueOf(valencer.getValency(index)));
            val_field_vector.setElementAt(val_field,index);
            }
          }
        }

      return panel;
      }

    private void updateValencer()
      {
      // Update the Valencer with the new values
      for (int i = 0; i < val_field_vector.size(); i++)
        {
        JTextField tf = (JTextField) val_field_vector.elementAt(i);
        // Byte.parseByte throws on text that is not a number in -128..127. Fields before the
        // failing one have already been written.
        byte val = Byte.parseByte(tf.getText());
        valencer.setValency(i,val);
        }
      // Nitro groups
      int num_no2 = Integer.parseInt(nitro_field.getText());
      valencer.setNumNitroGroups(num_no2);
      }

    /**
     * Overrides Component.isValid, which normally reports layout validity, to return the OK flag
     * instead.
     */
    public final boolean isValid()
      {
      return valid;
      }

    public void actionPerformed(ActionEvent e)
      {
      if (e.getSource() == ok_button)
        {
        // a field that holds no number throws here and leaves the dialog open and not valid
        updateValencer();
        valid = true;
        setVisible(false);
        }
      else if (e.getSource() == cancel_button)
        setVisible(false);
      }
    }
