/*
 * Checks and records a registration made of user, organisation, city and a ten-letter key derived
 * from those values plus a pruned program version. isRegistered reads the four values from the
 * file at reg_path and compares the stored key with calculateKey. register opens the modal
 * RegisterDialog, which copies its text fields into this object's public fields and sets success
 * only when the typed key matches; register then writes the file. makeKey opens the same dialog in
 * a key-making mode that computes keys and appends a log line instead of writing the file.
 */
package Upstream.Utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Security
{
  /**
   * Separates the four lines that register writes; readLine in isRegistered accepts any common
   * line ending, so the file reads back on every platform.
   */
  static final String SYSTEM_NL = System.getProperty("line.separator");

  public String user;
  public String org;
  public String city;
  public String key;
  public String vers;

  /**
   * Path of the registration file; the no-argument constructor leaves it empty, so set it before
   * calling isRegistered or register.
   */
  public String reg_path;

  /**
   * Set by the dialog's register action and read by register after the modal dialog has closed;
   * Not Yet leaves it unchanged.
   */
  boolean success = false;

/*****************************************************************************/

  static class RegisterDialog extends JDialog implements ActionListener
  {
    /**
     * Owning Security object whose public fields the dialog fills and whose calculateKey it calls.
     */
    private final Security security;

    /**
     * Pixel insets: the GAP values separate a field from its label and the two buttons from each
     * other, while the SPC values pad the outer edges and the top of each label and button row.
     */
    static final int GAP_W = 2;
    static final int GAP_H = 0;

    static final int SPC_W = 16;
    static final int SPC_H = 8;

    JTextField vers_fld;
    JTextField name_fld;
    JTextField org_fld;
    JTextField city_fld;
    JTextField key_fld;

    public RegisterDialog(Security security, JFrame parent, String title)
    {
      // Registration mode: no version field, an editable key field, and Not Yet and Register
      // buttons.
      this(security, parent, title, false, null);
    }

/*****************************************************************************/

    public RegisterDialog(Security security,
                          JFrame parent,
                          String title,
                          boolean make_key,
                          WindowListener wl)
    {
      // The dialog is modal, so the show call at the end of this constructor blocks until hide
      // runs; this is what lets register read success right after construction.
      super(parent, title, true);
      this.security = security;

      vers_fld = null;
      name_fld = null;
      org_fld  = null;
      city_fld = null;
      key_fld  = null;

      if (wl != null) addWindowListener(wl);

      JPanel input_panel = new JPanel(new GridBagLayout());
      JLabel vers_label = new JLabel("Version");
      JLabel name_label = new JLabel("Name");
      JLabel org_label  = new JLabel("Organisation");
      JLabel city_label = new JLabel("City");
      JLabel key_label  = new JLabel("Key");

      // The version field exists only in key-making mode; checkInput tests it for null to tell the
      // two modes apart.
      if (make_key) vers_fld = new JTextField();
      name_fld = new JTextField();
      org_fld  = new JTextField();
      city_fld = new JTextField();
      key_fld  = new JTextField();
      if (make_key) key_fld.setEditable(false);  // key is calculated, not typed

      JButton first_btn  = null;
      JButton second_btn = null;

      if (make_key)
      {
        first_btn = GUI.newBldJButton("Calculate");
        first_btn.setActionCommand("calculate");
        first_btn.addActionListener(this);

        second_btn = GUI.newBldJButton("Save");
        second_btn.setActionCommand("save");
        second_btn.addActionListener(this);
      }
      else
      {
        first_btn = GUI.newBldJButton("Not Yet");
        first_btn.setActionCommand("cancel");
        first_btn.addActionListener(this);

        second_btn = GUI.newBldJButton("Register");
        second_btn.setActionCommand("register");
        second_btn.addActionListener(this);
      }

      // Each label and each field takes its own row spanning both columns, so y advances after
      // every add; in registration mode the rows start with Name.
      int y = 0;
      if (make_key)
      {
        constrain(input_panel, vers_label, 0, y++, 2, SPC_W,     SPC_H, SPC_W,     GAP_H);
        constrain(input_panel, vers_fld,   0, y++, 2, SPC_W,     GAP_H, SPC_W,     GAP_H);
      }
      constrain(input_panel,   name_label, 0, y++, 2, SPC_W,     SPC_H, SPC_W,     GAP_H);
      constrain(input_panel,   name_fld,   0, y++, 2, SPC_W,     GAP_H, SPC_W,     GAP_H);
      constrain(input_panel,   org_label,  0, y++, 2, SPC_W,     SPC_H, SPC_W,     GAP_H);
      constrain(input_panel,   org_fld,    0, y++, 2, SPC_W,     GAP_H, SPC_W,     GAP_H);
      constrain(input_panel,   city_label, 0, y++, 2, SPC_W,     SPC_H, SPC_W,     GAP_H);
      constrain(input_panel,   city_fld,   0, y++, 2, SPC_W,     GAP_H, SPC_W,     GAP_H);
      constrain(input_panel,   key_label,  0, y++, 2, SPC_W,     SPC_H, SPC_W,     GAP_H);
      constrain(input_panel,   key_fld,    0, y++, 2, SPC_W,     GAP_H, SPC_W,     GAP_H);
      // Both buttons share the last row, one column each, which is why y is not advanced for them.
      constrain(input_panel,   first_btn,  0, y,   1, SPC_W,     SPC_H, GAP_W,     SPC_H);
      constrain(input_panel,   second_btn, 1, y,   1, GAP_W,     SPC_H, SPC_W,     SPC_H);

      getContentPane().add("Center", input_panel);
      setResizable(false);
      pack();

      GUI.centerOnScreenTop(this);
      show();
    }

/*****************************************************************************/

    void constrain(Container container,
                   Component component,
                   int grid_x, int grid_y, int width,
                   int left, int top, int right, int bottom)
    {
      // Components fill their cell horizontally but do not grow with the window, because both
      // weights are zero.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx         = grid_x;
      gbc.gridy         = grid_y;
      gbc.gridwidth     = width;
      gbc.gridheight    = 1;
      gbc.fill          = GridBagConstraints.HORIZONTAL;
      gbc.anchor        = GridBagConstraints.WEST;
      gbc.weightx       = 0.0;
      gbc.weighty       = 0.0;
      // Insets takes top, left, bottom, right, so the arguments are reordered from this method's
      // left, top, right, bottom parameters.
      gbc.insets        = new Insets(top, left, bottom, right);

      // The cast requires the container to use a GridBagLayout, as input_panel does.
      GridBagLayout gbl = (GridBagLayout)container.getLayout();
      gbl.setConstraints(component, gbc);
      container.add(component);
    }

/*****************************************************************************/

/* Implements ActionListener interface */

    public void actionPerformed(ActionEvent e)
    {
      // cancel and register come from the registration-mode buttons, calculate and save from the
      // key-making buttons.
      String command = e.getActionCommand();
      if (command.equals("cancel"))
      {
        hide();
      }
      else if (command.equals("register"))
      {
        // The dialog closes only on a matching key; a wrong key leaves it open for another try
        // after the error message.
        security.success = checkRegistry();
        if (security.success) hide();
      }
      else if (command.equals("calculate"))
      {
        boolean input_ok = checkInput();
        if (!input_ok) return;
        // checkInput has just stored the pruned version and the name fields into security, so the
        // key matches what is on screen.
        String key = security.calculateKey();
        key_fld.setText(key);
      }
      else if (command.equals("save"))
      {
        boolean input_ok = checkInput();
        if (!input_ok) return;
        saveRegistry();
      }
    }

/*****************************************************************************/

    private boolean saveRegistry()
    {
      // Logs the raw version text rather than the pruned value used for the key; vers_fld exists
      // here because Save is only offered in key-making mode.
      String version = vers_fld.getText();

      String date = Convert.sortableDate();
      // One tab-separated log line: version, user, organisation, city, then the date from
      // Convert.sortableDate.
      String registry = version+"\t"+security.user+"\t"+security.org+"\t"+security.city+"\t"+date;

      try
      {
        // Save never closes the dialog; an append error is only printed.
        FileTools.appendLine("KeyMakerLog", registry, true);
      }
      catch (Exception e)
      {
        System.out.println(e);
      }
      return false;
    }

/*****************************************************************************/

    private boolean checkRegistry()
    {
      // checkInput copies the four fields into security first, and calculateKey then combines them
      // with the version given to the Security constructor, because this mode has no version
      // field.
      boolean input_ok = checkInput();
      if (!input_ok) return false;

      String calc_key = security.calculateKey();

      if (security.key.equals(calc_key)) return true;

      JOptionPane.showMessageDialog(new JFrame(), "This key is not correct!", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }

/******************************************************************************/

    private boolean checkInput()
    {
      boolean input_ok = true;
      String where = "?";

      // Only in key-making mode; in registration mode the version set by the Security constructor
      // stays in use.
      if (vers_fld != null)
      {
        String version = vers_fld.getText();
        // Splits on whitespace; the text needs at least a title and a version number, e.g. "Prog
        // 1.2.3".
        StringTokenizer tokens = new StringTokenizer(version);
        if (tokens.countTokens() < 2)
        {
          JOptionPane.showMessageDialog(new JFrame(),
                                        "Full versions must contain 2 tokens,\npre-releases must contain 3 tokens!",
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
          return false;
        }
        // Stores the pruned form in security.vers, which calculateKey reads.
        security.setPrunedVers(version); // only to save into field
      }

      // The fields are copied before validation, so rejected input is still left in security.
      security.user = name_fld.getText();
      security.org  = org_fld.getText();
      security.city = city_fld.getText();
      security.key  = key_fld.getText();

      // The key is not required here; registration compares it afterwards and key-making
      // overwrites it.
      if (security.user.equals("") || security.org.equals("") || security.city.equals(""))
      {
        JOptionPane.showMessageDialog(new JFrame(), "All fields must contain valid input!", "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // Each of the three fields is scanned for character codes below 32 or above 127; when
      // several fields fail, where names the last one checked, e.g. a bad Name together with a bad
      // City reports City.
      for (int i = 0; i < security.user.length(); i++)
      {
        if (security.user.charAt(i) < 32 || security.user.charAt(i) > 127)
        {
          input_ok = false;
          where = "Name";
          break;
        }
      }

      for (int i = 0; i < security.org.length(); i++)
      {
        if (security.org.charAt(i) < 32 || security.org.charAt(i) > 127)
        {
          input_ok = false;
          where = "Organisation";
          break;
        }
      }

      for (int i = 0; i < security.city.length(); i++)
      {
        if (security.city.charAt(i) < 32 || security.city.charAt(i) > 127)
        {
          input_ok = false;
          where = "City";
          break;
        }
      }

      if (!input_ok)
      {
        JOptionPane.showMessageDialog(new JFrame(), "Special characters in "+where+" not allowed!", "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      return true;
    }

  }     // end of class RegisterDialog

/*****************************************************************************/
/**
 * Constructor.
 */

public Security()
{
  // The remaining public fields stay null until isRegistered or the dialog assigns them.
  vers     = "";
  reg_path = "";
}

/*****************************************************************************/
/**
 * Constructor.
 */

public Security(String version, String path)
{
  // The key depends on the pruned form, so versions that differ only in their last component share
  // keys.
  setPrunedVers(version);
  reg_path = path;
}

/*****************************************************************************/
/**
 * Checks if a registration file exists and if it has the correct contents.
 */

public boolean isRegistered()
{
  // Reset first so that a missing file leaves empty strings rather than values from an earlier
  // call.
  user  = "";
  org   = "";
  city  = "";
  key  = "";

  File reg_file = new File(reg_path);
  if (!reg_file.exists()) return false;

  FileReader fReader = null;
  LineNumberReader lReader = null;

  try
  {
    fReader = new FileReader(reg_path);
    lReader = new LineNumberReader(fReader);

    // Read in the same order that register writes them: user, organisation, city, key.
    user  = lReader.readLine();
    org   = lReader.readLine();
    city  = lReader.readLine();
    key   = lReader.readLine();
  }
  catch (Exception e)
  {
    System.out.println(e);
  }
  finally
  {
    try { if (fReader != null) fReader.close(); } catch (IOException e) { }
  }

  // a truncated registration file yields null lines
  if (user == null || org == null || city == null || key == null) return false;

  if (user.equals("") || org.equals("") || city.equals("") || key.equals("")) return false;

  // Recomputed from the values just read and the pruned version, so a file made for another user
  // or another version fails the check.
  String calc_key = calculateKey();

  if (key.equals(calc_key)) return true;

  return false;
}

/*****************************************************************************/
/**
 * Invokes dialog for program registration.
 */

public boolean register(JFrame parent)
{
  // The first whitespace token of the version becomes the dialog title, e.g. "Prog" from "Prog
  // 1.2".
  StringTokenizer tokens = new StringTokenizer(vers);
  String title = tokens.nextToken();
  // Blocks until the modal dialog is hidden; by then the dialog has stored the entered values and
  // success in this object.
  new Security.RegisterDialog(this, parent, "Register "+title);

  if (success)
  {
    FileWriter fWriter = null;
    try
    {
      // Replaces any existing file; the key is written last with no trailing separator, and
      // readLine still returns it as a full line.
      fWriter = new FileWriter(reg_path);
      fWriter.write(user);
      fWriter.write(SYSTEM_NL);
      fWriter.write(org);
      fWriter.write(SYSTEM_NL);
      fWriter.write(city);
      fWriter.write(SYSTEM_NL);
      fWriter.write(key);
    }
    catch (Exception e)
    {
      System.out.println(e);
    }
    finally
    {
      try { if (fWriter != null) fWriter.close(); } catch (IOException e) { }
    }
  }

  return success;
}

/*****************************************************************************/
/**
 * Invokes dialog for key making purposes.
 */

public void makeKey(JFrame parent, WindowListener wl)
{
  // Key-making mode: a version field, a read-only key field, and Calculate and Save buttons; the
  // window listener lets the caller react to the dialog's window events.
  new Security.RegisterDialog(this, parent, "KeyMaker", true, wl);
}

/*****************************************************************************/
/**
 * Derives a key of upper case letters from version, user, organisation and city.
 */

private String calculateKey()
{
  final int KEY_L = 10;
  String key = "";

  // The version comes first, so the same user, organisation and city give different keys for
  // different pruned versions.
  String reg = vers+user+org+city;
  int l = reg.length();

  int [] i_arr = new int[KEY_L];
  for (int i = 0; i < KEY_L; i++) i_arr[i] = 0;

  for (int i = 0; i < l; i++)
  {
    // Characters are spread round-robin over the ten slots, each adding its code plus its position
    // modulo 9; e.g. for "AB", slot 0 gets 65 and slot 1 gets 66 + 1 = 67.
    i_arr[i % KEY_L] += reg.charAt(i) + i % 9;
  }

  char c;
  for (int i = 0; i < KEY_L; i++)
  {
    // Maps each sum to a letter from A to Z: continuing the example, 65 % 26 = 13 gives N and 67 %
    // 26 = 15 gives P, while untouched slots stay at 0 and give A, for NPAAAAAAAA.
    int j = 65 + i_arr[i] % 26;
    c = (char) j;
    key += Convert.char2str(c);
  }

  return key;
}

/*****************************************************************************/
/**
 * Stores the version used for the key, without its last version component.
 */

public void setPrunedVers(String full_version)
{
  int last_dot = 0;
  int dot = 0;

  String title = "";
  String version = "";

  // The first token is the title and the second the version number; with a third token, as in
  // "Prog 1.2.3 beta", vers becomes "Prog 1.2.3 pre" and keeps every version component.
  StringTokenizer tokens = new StringTokenizer(full_version);
  if (tokens.hasMoreTokens()) title   = tokens.nextToken();
  if (tokens.hasMoreTokens()) version = tokens.nextToken();

  // With two tokens or fewer, dots are counted anywhere after the first character and the last one
  // is remembered; e.g. "Prog 1.2.3" has two dots, the last at index 8, so vers becomes "Prog
  // 1.2", while "Prog 1.2" has one dot and stays whole.
  if (! tokens.hasMoreTokens())   // pre-releases have more than 2 tokens
  {
    for (int i = 1; i < full_version.length(); i++)
    {
      if (full_version.charAt(i) == '.') { dot++; last_dot = i; }
    }
    if (dot > 1)                  // cut off the part after the last dot
    {
      vers = full_version.substring(0, last_dot);
    }
    else vers = full_version;
  }
  else vers = title+" "+version+" pre";
}

/*****************************************************************************/

}
