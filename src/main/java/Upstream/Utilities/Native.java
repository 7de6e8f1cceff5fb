package Upstream.Utilities;

import java.io.File;

/**
Provide support for system dependent executables and JNI libraries.
<p>
Provide a system specific ending for needed binaries.
*/

public class Native {
public final static String SYSTEM_NAME = System.getProperty("os.name");
public static String exe_ext = "";
//----------------------------------------------------------------------

public static boolean initExe(String core_name) {
  // Sets exe_ext as a side effect even when the file is missing; other systems use no ending.
  // Example: "tool" on Windows checks "tool.EXE" relative to the working directory.
  boolean found = false;
/*
Annotation for OSX is .MacOS
Irix is .Irix
Windows is .EXE
*/
  if        (SYSTEM_NAME.startsWith("Mac")) {
    exe_ext = ".MacOS";
    File exe_file = new File(core_name+exe_ext);
    if (exe_file.exists()) {
      found = true;
    }
  } else if (SYSTEM_NAME.startsWith("Irix")) {
    exe_ext = ".Irix";
    File exe_file = new File(core_name+exe_ext);
    if (exe_file.exists()) {
      found = true;
    }
  } else if (SYSTEM_NAME.startsWith("Windows")) {
    exe_ext = ".EXE";
    File exe_file = new File(core_name+exe_ext);
    if (exe_file.exists()) {
      found = true;
    }
  } else {
    exe_ext = "";
    found = new File(core_name).exists();
  }
  return found;
}
//----------------------------------------------------------------------
/**
Invoke this static call to init any native libraries.
@param   libName  load THIS NAMED lib
@return  true if the library was loaded, false on an unsatisfied link error
*/
public static boolean initJNI(String libName) {
  boolean found = false;
  try {
    // Only UnsatisfiedLinkError yields false; any other error or exception propagates.
    System.loadLibrary(libName);
    found = true;
  } catch (UnsatisfiedLinkError e) {
// error reporting is external
  }
  return found;
}
//----------------------------------------------------------------------
}
