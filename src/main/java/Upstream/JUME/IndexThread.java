/*
 * Builds an index for an SD-file through a native call on its own thread and passes the entry
 * count to a StructureDisplay. A negative count becomes a message through getErrString, and zero
 * is reported as an empty file. A positive count sets the display's structure counts, extends its
 * window title and enables its paging buttons when they exist.
 */
package Upstream.JUME;

import javax.swing.JOptionPane;

/**
 * Index thread
 */

//==============================================================================
public class IndexThread extends Thread
{
  String sdf_name = null;
  StructureDisplay struc_disp = null;

// @method native
  public static native long JNICreateIndex ( String path );

  public IndexThread ( StructureDisplay sd, String file_name )
  {
    this.struc_disp = sd;
    this.sdf_name = file_name;
  } // IndexThread()

  @Override
  public void run()
  {
    long entries = JNICreateIndex ( this.sdf_name );

    if ( entries < 0 )
    {
      String err_str = getErrString ( entries );
      JOptionPane.showMessageDialog ( null, err_str, "Error", JOptionPane.ERROR_MESSAGE );
    }
    else if ( entries == 0 )
    {
      JOptionPane.showMessageDialog ( null, "Error: SD-file " + this.sdf_name + " is empty", "Error", JOptionPane.ERROR_MESSAGE );
    }
    else
    {
      // Both counts get the entry total; 250 entries set each to 250 and append "   250
      // structures" to the title.
      this.struc_disp.num_structures = this.struc_disp.min_structures = (int) entries;

      if ( this.struc_disp.frame != null )
      {
        String title = this.struc_disp.frame.getTitle();
        this.struc_disp.frame.setTitle ( title + "   " + entries + " structures" );
      }

      // Only next_page is tested for null, so last_page must exist whenever next_page does.
      if ( this.struc_disp.next_page != null )
      {
        this.struc_disp.next_page.setEnabled ( true );
        this.struc_disp.last_page.setEnabled ( true );
      }
    }
  } // run()

  // Maps a negative native error code to a message
  private String getErrString ( long err )
  {
    String err_str = new String ( "" );

    // Codes -1 to -4 and -10 have fixed texts; any other value, e.g. -5, falls to the default
    // message carrying its number.
    switch ( (int) err )
    {
      case -10:
        err_str = "Error: JNI environment not defined";
        break;
      case -4:
        err_str = "Error: Can't write to index file";
        break;
      case -3:
        err_str = "Error: Can't open index file";
        break;
      case -2:
        err_str = "Error: Can't open sd-file";
        break;
      case -1:
        err_str = "Error: Not enough memory";
        break;
      default:
        err_str = "Error in index file. Code: " + err;
        break;
    }

    return err_str;
  } // getErrString()

  private void CallbackSpin ( String text )
  {
    return;
  } // CallbackSpin()

  private void CallbackShow ( String text )
  {
    // Progress text from the native code only goes to standard output here.
    System.out.println ( text );
    return;
  } // CallbackShow()

} // IndexThread()
