/*
 * Stores and loads the free-text comment kept with a model as a plain text file. write replaces
 * the file with the given text, and read returns its lines, each followed by a newline, or a fixed
 * notice when nothing was read.
 */
package Upstream.IRCheck;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Read and save model comments
 */
public class IRCheckInfo
{

  public static void write ( String info_path, String info )
  {
    try
    {
      FileWriter fWriter = new FileWriter ( info_path );
      BufferedWriter bWriter = new BufferedWriter ( fWriter );
      bWriter.write ( info );
      bWriter.close();
    }
    catch ( Exception e )
    {
      // Failures are only printed, so a caller of write cannot tell whether the text was saved.
      System.out.println ( e );
    }
  }

  public static String read ( String info_path )
  {
    String buffer, info = "";
    File info_file = new File ( info_path );
    if ( info_file.exists() )
    {
      try
      {
        FileReader fReader = new FileReader ( info_path );
        BufferedReader bReader = new BufferedReader ( fReader );
        while ( true )
        {
          buffer = bReader.readLine();
          if ( buffer == null )
          {
            break;
          }
          // Each line gets a trailing newline, so a file with lines "a" and "b" comes back as
          // "a\nb\n".
          info = info + buffer + "\n";
        }
        bReader.close();
      }
      catch ( Exception e )
      {
        System.out.println ( e );
      }
    }
    // A missing file, an empty file or a read error before the first line all leave the string
    // empty and get the same notice.
    if ( info.equals ( "" ) )
    {
      info = "No information saved for this model!";
    }
    return info;
  }

} // IRCheckInfo ()
