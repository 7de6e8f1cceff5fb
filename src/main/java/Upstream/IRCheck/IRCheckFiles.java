/*
 * Static helpers that inspect a data directory whose subdirectories are models. A subdirectory
 * counts as a model when completeModel finds both a mol_form and a jcamp_data entry in it. The
 * directory named glob_dir is never counted. countModels sizes the array that getModels fills,
 * with start_dir placed first, while checkModels tests that both the global directory and the
 * start model are present.
 */
package Upstream.IRCheck;

import java.io.File;

/**
 * Package of auxiliary functions
 */
public class IRCheckFiles
{

  /**
   * Returns start_dir at index 0, followed by every other complete model subdirectory in listing
   * order. The array length comes from countModels, which counts start_dir among the models. For a
   * directory holding glob, start, A and B, with start, A and B complete, countModels gives 3 and
   * the result is {start, A, B}.
   */
  public static String[] getModels ( String dir_name, String glob_dir, String start_dir )
  {
    int i, found = 0, models = countModels ( dir_name, glob_dir );
    String fname;
    String[] names = new String[0], model_names = new String[models];
    File fpath, path = new File ( dir_name );
    names = path.list();
    model_names[0] = start_dir; // 0 - position for default model
    for ( i = 0; i < names.length; i++ )
    {
      fname = dir_name + File.separator + names[i];
      fpath = new File ( fname );
      if ( fpath.isDirectory() && !names[i].equals ( glob_dir ) && !names[i].equals ( start_dir ) && completeModel ( fname, "mol_form", "jcamp_data" ) )
      {
        // Pre-increment keeps slot 0 for the start model, so the first match lands at index 1.
        model_names[++found] = names[i];
      }
    }
    return model_names;
  }
  
  /**
   * Counts complete model subdirectories other than glob_dir, including start_dir whenever it is
   * complete.
   */
  public static int countModels ( String dir_name, String glob_dir )
  {
    int i, models = 0;
    String fname;
    String[] names = new String[0];
    File fpath, path = new File ( dir_name );
    names = path.list();
    for ( i = 0; i < names.length; i++ )
    {
      fname = dir_name + File.separator + names[i];
      fpath = new File ( fname );
      if ( fpath.isDirectory() && !names[i].equals ( glob_dir ) && completeModel ( fname, "mol_form", "jcamp_data" ) )
      {
        models++;
      }
    }
    return models;
  }

  /**
   * Returns false when dir_name does not exist. Otherwise it returns true only if a glob_dir
   * subdirectory exists, whose contents are not checked, and start_dir is a subdirectory holding
   * both model files.
   */
  public static boolean checkModels ( String dir_name, String glob_dir, String start_dir )
  {
    int i;
    String fname;
    String[] names = null;
    boolean start_found = false, glob_found = false;
    File fpath;
    File path = new File ( dir_name );
    if ( !path.exists() )
    {
      return false;
    }
    names = path.list();
    for ( i = 0; i < names.length; i++ )
    {
      fname = dir_name + File.separator + names[i];
      fpath = new File ( fname );
      if ( fpath.isDirectory() )
      {
        if ( names[i].equals ( glob_dir ) )
        {
          glob_found = true;
        }
        else if ( names[i].equals ( start_dir ) && completeModel ( fname, "mol_form", "jcamp_data" ) )
        {
          start_found = true;
        }
      }
    }
    if ( glob_found && start_found )
    {
      return true;
    }
    else
    {
      return false;
    }
  } // checkModels ()

  /**
   * True only when both named entries exist in dir_name; either may be a file or a directory,
   * since only existence is tested.
   */
  public static boolean completeModel ( String dir_name, String first_file, String last_file )
  {
    String fname;
    File fpath;
    boolean first_found = false, last_found = false;
    fname = dir_name + File.separator + first_file;
    fpath = new File ( fname );
    if ( fpath.exists() )
    {
      first_found = true;
    }
    fname = dir_name + File.separator + last_file;
    fpath = new File ( fname );
    if ( fpath.exists() )
    {
      last_found = true;
    }
    if ( first_found && last_found )
    {
      return true;
    }
    else
    {
      return false;
    }
  } // completeModel ()

  /**
   * Delete selected file
   * @param imp_name
   * @return
   */
  public static boolean deleteFile ( String imp_name )
  {
    File file = new File ( imp_name );
    if ( !file.exists() )
    {
      return false;
    }
    // True is returned whenever the path existed, whatever delete() itself reports.
    file.delete();
    return true;
  } // deleteFile ()

} // IRCheckFiles ()
