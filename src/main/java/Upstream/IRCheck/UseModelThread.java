/*
 * Applies an existing model through the native kernel on a worker thread and shows the text it
 * returns. run maps the regr flag to a method character and calls JNIUseIRModel with the two
 * correction values and the input and output paths. It then routes the reply by prefix to an error
 * dialog, the status field, or a numbered result window. CallbackShow lets the kernel write
 * progress into the use status field while it runs, and run finishes by resetting that field and
 * the buttons.
 */
package Upstream.IRCheck;

import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Model use thread
 */

//==============================================================================
class UseModelThread extends Thread
{
  /**
   * Correction values handed unchanged to JNIUseIRModel as stru_corr and spec_corr.
   */
  float stru_corr = 0f, spec_corr = 0f;
  /**
   * inp_sdf, out and inp_jmp go to the sdf_path, out_path and iSpec_path parameters.
   */
  String mod = null, inp_sdf = null, out = null, inp_jmp = null;
  JTextField field = null;
  boolean regr = false;
  static final Color APPLET_COLOR = new Color ( 0xCCCCCC );

// @method native
  public native String JNIUseIRModel ( String name, float stru_corr, float spec_corr, String sdf_path, String out_path, String iSpec_path, char presentation, char regr );
// @method native
  public native void JNIAbortKernel();

  UseModelThread ( String mod, float stru_c, float spec_c, String input_s, String out, String input_j, boolean regr )
  {
    this.mod = mod;
    this.stru_corr = stru_c;
    this.spec_corr = spec_c;
    this.inp_sdf = input_s;
    this.out = out;
    this.inp_jmp = input_j;
    this.regr = regr;
  } // UseModelThread ()

  @Override
  public void run()
  {
    String res, idle_text = "Idle";
    char method = 'l';

    try
    {
      // regr selects 'L' instead of the default 'l' for the native regr character.
      if ( this.regr )
      {
        method = 'L';
      }
      res = JNIUseIRModel ( this.mod, this.stru_corr, this.spec_corr, this.inp_sdf, this.out, this.inp_jmp, '2', method );
      // Same prefix rules as NewModelThread, but on success nothing is saved and no combos are
      // refreshed.
      if ( res.startsWith ( "Error" ) )
      {
        JOptionPane.showMessageDialog ( IRCheckGUI.frame, res, "Error", JOptionPane.ERROR_MESSAGE );
      }
      else if ( res.startsWith ( "Calculation stopped" ) )
      {
        idle_text = res;
      }
      else
      {
        this.displayResult ( res );
      }
    }
    catch ( Exception exc )
    {
      System.out.println ( exc );
    }

    // Reached after any branch, including a caught exception, so abort is disabled and the
    // calculate buttons of both panels come back.
    IRCheckGUI.use_status_fld.setText ( idle_text );
    IRCheckGUI.use_status_fld.repaint();
    IRCheckGUI.use_abort_btn.setEnabled ( false );
    IRCheckGUI.use_calc_btn.setEnabled ( true );
    IRCheckGUI.new_calc_btn.setEnabled ( true );
  }

  // Called from native code
  private void CallbackSpin ( String text )
  {
  }

  // Called from native code to report progress
  private void CallbackShow ( String text )
  {
    IRCheckGUI.use_status_fld.setText ( text );
    IRCheckGUI.use_status_fld.repaint();
  }

  private void displayResult ( String res )
  {  
    // Each shown result bumps the shared IRCheckGUI.num_check_res, so titles run "IRCheck Result
    // 1", "IRCheck Result 2" and so on.
    IRCheckGUI.num_check_res++;
    String title = "IRCheck Result " + IRCheckGUI.num_check_res;
    CloseableJFrame result_frame = new CloseableJFrame ( title );
    // A smaller window than the modeling result, with 6 rows and a 240 by 140 minimum size.
    JTextArea ta = new JTextArea ( 6, 40 );
    ta.setFont ( GUI.FAT_PROP );
    ta.setMargin ( new Insets ( 15, 25, 20, 25 ) );
    ta.setMinimumSize ( new Dimension ( 240, 140 ) );
    ta.setEditable ( false );
    ta.setBackground ( APPLET_COLOR );
    ta.append ( res );
    result_frame.getContentPane().add ( ta, BorderLayout.CENTER );
    result_frame.disposeOnClose ( true );
    result_frame.setResizable ( false );
    result_frame.pack();
    GUI.locate ( IRCheckGUI.frame, result_frame, GUI.CENTER );
    result_frame.setVisible ( true );
  }

} // UseModelThread ()
