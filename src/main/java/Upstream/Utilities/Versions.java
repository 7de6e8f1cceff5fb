/*
 * Holds edition settings for the whole process, which the rest of the program reads through static
 * getters. setVersion must succeed once before any getter is called; until then every getter
 * throws IllegalArgumentException, and a second successful call is refused the same way. Each
 * edition setter assigns a heavy-atom limit, an about message, a flag and an optional list of
 * molecular formulas. A field that a setter leaves out keeps its initial value, so only the
 * normal, internal and custom editions allow registration.
 */
package Upstream.Utilities;

public class Versions
{
  public static final int NO_VERSION        = 0;
  public static final int NORMAL_VERSION    = 1;
  public static final int STUDENT_VERSION   = 2;
  public static final int BOOK1_VERSION     = 3;
  public static final int BOOK2_VERSION     = 4;
  public static final int DEMOONLY_VERSION  = 5;
  public static final int NOVARTIS_VERSION  = 6;
  public static final int INTERNAL_VERSION  = 7;

  /**
   * NO_VERSION also serves as the not-yet-set marker tested by setVersion and checkVersion.
   */
  private static int current_version = NO_VERSION;
  private static boolean allow_register = false;
  private static int num_heavy_atoms = 1;
  private static String [] molform_list = null;
  private static String [] about_msg = null;
  private static String version_flag = "";

  public static void setVersion(int version)
  {
    if (current_version != NO_VERSION) throw new IllegalArgumentException("Version Already Set");

    switch(version)
    {
      case NORMAL_VERSION:    setNormalValues();         break;
      case STUDENT_VERSION:   setStudentValues();        break;
      case BOOK1_VERSION  :   setBook1Values();          break;
      case BOOK2_VERSION  :   setBook2Values();          break;
      case DEMOONLY_VERSION:  setDemoonlyValues();       break;
      case NOVARTIS_VERSION:  setNovartisValues();       break;
      // The internal edition reuses the normal settings and differs only in the value that
      // getVersion returns.
      case INTERNAL_VERSION:  setNormalValues();         break;
      // Thrown before any setter runs and before current_version is assigned, so nothing changes
      // and setVersion can still be called again.
      default: throw new IllegalArgumentException("Unknown Version");
    }
    current_version = version;
  }

  public static int getVersion()
  {
    checkVersion();
    return current_version;
  }

  public static int getNumHeavyAtoms()
  {
    checkVersion();
    return num_heavy_atoms;
  }

  public static String [] getMolFormList()
  {
    checkVersion();
    // Returns the stored array itself, so a caller's changes are seen by every later caller; it is
    // null in every edition except the second book edition.
    return molform_list;
  }

  public static String [] getAboutMsg()
  {
    checkVersion();
    return about_msg;
  }

  public static String getVersionFlag()
  {
    checkVersion();
    // Empty for the normal and internal editions, whose setter never assigns it.
    return version_flag;
  }

  public static boolean allowRegister()
  {
    checkVersion();
    return allow_register;
  }

  private static void checkVersion()
  {
    if (current_version == NO_VERSION) throw new IllegalArgumentException("Version Not Set");
  }

/*****************************************************************************/

  private static void setNormalValues()
  {
    allow_register    = true;
    num_heavy_atoms   = 10;
    molform_list      = null;
    about_msg         = null;
  }

/*****************************************************************************/

  private static void setDemoonlyValues()
  {
    // allow_register is not assigned here and stays false, so the demo edition cannot register.
    num_heavy_atoms   = 10;
    molform_list      = null;

    about_msg = new String [] { "This program version is a demo version only.",
                                "It is restricted to 10 heavy atoms and printing is not supported.",
                                "",
                                "Distributor: Example Distribution, Sampletown (info@distributor.example)"
                              };
    version_flag = "D";
  }

/*****************************************************************************/

  private static void setNovartisValues()
  {
    // The custom edition allows registration, as its about text says; its flag begins with a
    // space, unlike the other flags.
    allow_register = true;
    num_heavy_atoms   = 15;
    molform_list      = null;
    about_msg = new String [] { "This is a Custom Version of NmrPrediction, limited to 15 heavy atoms.",
                                "This limit can be removed through entering a registration code."
                              };
    version_flag = " C1";
  }

/*****************************************************************************/

  private static void setStudentValues()
  {
    // The student and both book editions share the 15-atom limit and leave allow_register false.
    num_heavy_atoms   = 15;
    molform_list      = null;

    about_msg = new String [] { "This program version is special student version",
                                "and is not for resale. It is limited to 15 heavy atoms"
                              };
    version_flag = "ST";
  }

/*****************************************************************************/

  private static void setBook1Values()
  {
    num_heavy_atoms   = 15;
    molform_list      = null;

    about_msg = new String [] { "This program version is an add-on to the book",
                                "'Structure Determination of Organic Compounds - Tables of Spectral Data'",
                                "and is not for resale. It is limited to 15 heavy atoms"
                              };
    version_flag = "SP";
  }

/*****************************************************************************/

  private static void setBook2Values()
  {

    num_heavy_atoms = 15;

    about_msg =   new String [] { "This program version is an add-on to the book",
                                  "'Computer Aided Structure Elucidation'",
                                  "(Sample et al., Wiley-VCH, Weinheim)",
                                  "and is not for resale. It is limited to 15 heavy atoms"
                                };

    version_flag = "VCH";

    // Each entry gives element symbols with their counts, separated by spaces, e.g. C3 H9 O N;
    // callers get the list through getMolFormList.
    molform_list = new String [] {  "C3 H9 O N",
                                    "C5 H8 O2",
                                    "C8 H10 O2",
                                    "C14 H9 Cl5",
                                    "C6 H10 O2",
                                    "C6 H16 O2",
                                    "C8 H8 O3",
                                    "C12 H14 N2 O",
                                    "C13 H14 O2",
                                    "C10 H14 N2",
                                    "C8 H5 F3 O2 S",
                                    "C17 H19 N O3",
                                    "C8 H17 O4 P",
                                    "C7 H12 O2",
                                    "C20 H25 N O3",
                                    "C16 H22 O11",
                                    "C11 H11 N O2",
                                    "C18 H16 O2"
                               };
  }

/*****************************************************************************/

}
