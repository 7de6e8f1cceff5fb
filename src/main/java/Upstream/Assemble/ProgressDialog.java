/*
 * Modeless dialog with an info line and a single button. setInfo and setButton change their texts
 * while a calculation runs. Pressing the button calls the project's abort only when its label
 * reads "Abort". In every case the press hides the dialog.
 */
package Upstream.Assemble;

import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
  *  Dialog to be placed over the Assemble Panel which displays some feedback
  *  after starting up the Assemble Thread.
  *  When the button is labelled "Abort", selecting it aborts the
  *  Execute-Threads.
  *
  */
class ProgressDialog extends JDialog implements ActionListener
{
   JButton  abort_button   = GUI.newBldJButton( "Close" );
   /**
    * The long placeholder text sets the label's width when pack runs in the constructor.
    */
   JLabel   info_label     = GUI.newPlnJLabel( "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX" );
   Project  master;

   ProgressDialog( JFrame parent, String title, Project master )
   {
      super( parent, title, false);
      this.master     = master;

      // The window's close control does nothing, so only the button or code can dismiss the
      // dialog.
      setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
      abort_button.addActionListener( this );
      info_label.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
      getContentPane().add( info_label, BorderLayout.CENTER );
      getContentPane().add( abort_button, BorderLayout.SOUTH );
      pack();
   }

   public void setButton ( String label )
   {
      abort_button.setText( label );
   }

   public void setInfo ( String info )
   {
      info_label.setText( info );
   }

   public void actionPerformed (ActionEvent e) {
      if ( abort_button.getText().equals("Abort") )
      {
         System.out.println ( "Abort pressed" );
         master.abort();
      }
      hide();
   }
}
