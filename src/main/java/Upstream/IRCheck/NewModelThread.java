/*
 * Runs the native model-building kernel for one model off the calling thread and reports the
 * outcome in the IRCheckGUI window. The constructor fixes the model directory under
 * IRCheckGUI.DATA_STR. run empties and recreates that directory and calls JNINewModel, then sorts
 * the returned text by prefix into an error dialog, a stop message for the status field, or a
 * result window whose text is also saved as the model's info file. While the kernel works, it
 * calls CallbackShow to put progress text into the same status field. run then resets the status
 * field and buttons.
 */
package Upstream.IRCheck;

import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.FileTools;
import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * New model thread
 */

//==============================================================================
class NewModelThread extends Thread
{
  /**
   * Passed to JNINewModel as its name, comment, path_mf and start_mod arguments respectively.
   */
  String mod = null, inp = null, jmp = null, aux = null;
  String dir_path = null;
  JTextField field = null;
  static final Color APPLET_COLOR = new Color ( 0xCCCCCC );

//  @method native
  public native String JNINewModel ( String name, String comment, String log_prog_name, String path_mf, String start_mod, String log_path, char presentation, char clean_dir );

//  @method native
  public native void JNIAbortKernel();

  NewModelThread ( String mod, String inp, String jmp, String aux )
  {
    this.mod = mod;
    this.inp = inp;
    this.jmp = jmp;
    this.aux = aux;
    // The model's own data directory, which run recreates and where displayResult writes the info
    // file.
    this.dir_path = IRCheckGUI.DATA_STR + File.separator + this.mod;
  } // NewModelThread()

  @Override
  public void run()
  {
    String res, idle_text = "Idle";

    try
    {
      File dir = new File ( this.dir_path );
      // An earlier model of the same name is deleted first, so the kernel starts from an empty
      // directory.
      if ( dir.exists() )
      {
        FileTools.deleteAllIncl ( this.dir_path );
      }
      FileTools.mkdir ( this.dir_path );
      res = JNINewModel ( this.mod, this.inp, "", this.jmp, this.aux, "", '2', 'l' );
      // The kernel reports failure and user abort through prefixes of its returned text rather
      // than exceptions. Only the success branch refreshes the model combos.
      if ( res.startsWith ( "Error" ) )
      {
        JOptionPane.showMessageDialog ( IRCheckGUI.frame, res, "Error", JOptionPane.ERROR_MESSAGE );
      }
      else if ( res.startsWith ( "Calculation stopped" ) )
      {
        // An aborted run leaves its stop message in the status field instead of "Idle".
        idle_text = res;
      }
      else
      {
        this.displayResult ( res );
        IRCheckGUI.updateCombos ( false, this.mod );
      }
    }
    catch ( Exception exc )
    {
      System.out.println ( exc );
    }

    // Reached after success, error, abort or a caught exception alike, so abort is disabled and
    // both calculate buttons come back.
    IRCheckGUI.new_status_fld.setText ( idle_text );
    IRCheckGUI.new_status_fld.repaint();
    IRCheckGUI.new_abort_btn.setEnabled ( false );
    IRCheckGUI.new_calc_btn.setEnabled ( true );
    IRCheckGUI.use_calc_btn.setEnabled ( true );
  }

  // Called from native code
  private void CallbackSpin ( String text )
  {

  }

  // Called from native code to report progress
  private void CallbackShow ( String text )
  {
    // Invoked on this worker thread while the kernel is still running.
    IRCheckGUI.new_status_fld.setText ( text );
    IRCheckGUI.new_status_fld.repaint();
  }

  private void displayResult ( String res )
  {
    String info_path, title;
    // The shared counter numbers the windows, e.g. the third modeling result shown is titled
    // "IRCheck Modeling Result 3".
    IRCheckGUI.num_mod_res++;
    title = "IRCheck Modeling Result " + IRCheckGUI.num_mod_res;
    CloseableJFrame result_frame = new CloseableJFrame ( title );
    info_path = this.dir_path + File.separator + IRCheckGUI.INFO_STR;
    // The result text becomes the model's stored info, which IRCheckInfo.read can then return.
    IRCheckInfo.write ( info_path, res );
    JTextArea ta = new JTextArea ( 10, 40 );
    ta.setFont ( GUI.FAT_PROP );
    ta.setMargin ( new Insets ( 15, 25, 20, 25 ) );
    ta.setEditable ( false );
    ta.setMinimumSize ( new Dimension ( 340, 200 ) );
    ta.setBackground ( APPLET_COLOR );
    ta.append ( res );
    result_frame.getContentPane().add ( ta, BorderLayout.CENTER );
    result_frame.disposeOnClose ( true );
    result_frame.setResizable ( false );
    result_frame.pack();
    GUI.locate ( IRCheckGUI.frame, result_frame, GUI.CENTER );
    result_frame.setVisible ( true );
  }

} // NewModelThread
