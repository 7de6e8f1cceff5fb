/*
 * Positions windows and dialogs relative to a parent window or the screen, and builds Swing
 * components that share the class's font, focus-painting and rollover settings. The stagger and
 * locate methods read the screen size and window bounds, work out a top-left point, and then clamp
 * it so the new window stays on screen. The locate overloads hand that work to getLoc, and
 * centerOnScreen hands it to getCenterLoc. The component factories only set properties on the
 * component they create. The image-based ones load a GIF named by the upper-cased name from
 * ICON_PATH. No mutable state is kept, so the methods can be called in any order.
 */
package Upstream.Utilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

/*
This stuff is okay for standalone app, but questionable
for an applet.  Consider an array of frames.
*/
public class GUI {
// default field columns and font size
public static final int FIELD_COL = 3;
/**
 * Base point size for every Font constant below; the BIG_ variants use twice this, so 24 points
 * while it is 12.
 */
public static final int FONT_SIZE = 12;
// For locate
public static final byte TOP = 1;
/**
 * Together with TOP, these values pick a branch in getLoc; any other byte puts the window at
 * (0,0), and that result skips the screen clamp.
 */
public static final byte LEFT = 2;
public static final byte BOTTOM = 3;
public static final byte RIGHT = 4;
public static final byte CENTER = 5;

// fonts suitable for the platform
public static final Font PLAIN_FONT = new Font("SansSerif", Font.PLAIN, FONT_SIZE);
public static final Font BOLD_FONT = new Font("SansSerif", Font.BOLD, FONT_SIZE);
/**
 * Bold at 2*FONT_SIZE. The Serif and Monospaced groups below repeat the same plain, bold and
 * double-size pattern on the other Java logical font families.
 */
public static final Font BIG_FONT = new Font("SansSerif", Font.BOLD, 2*FONT_SIZE);
public static final Font SERIF_FONT = new Font("Serif", Font.PLAIN, FONT_SIZE);
public static final Font BOLD_SERIF = new Font("Serif", Font.BOLD, FONT_SIZE);
public static final Font BIG_SERIF = new Font("Serif", Font.BOLD, 2*FONT_SIZE);
/**
 * Uses the Monospaced logical family, which each platform maps to a fixed-width font.
 */
public static final Font PROP_FONT = new Font("Monospaced", Font.PLAIN, FONT_SIZE);
public static final Font FAT_PROP = new Font("Monospaced", Font.BOLD, FONT_SIZE);
public static final Font BIG_PROP = new Font("Monospaced", Font.BOLD, 2*FONT_SIZE);

// Currently paintFocus should be false, ow causes "Obstructive Focus".
//  paintFocus inhibits the L+F
public static final boolean PAINT_FOCUS = false;
/**
 * Both flags are applied to every button, check box, radio button and toggle button made here, but
 * not to labels, combo boxes, tabbed panes or menus.
 */
public static final boolean ROLLOVER = false;

/**
 * Relative path, so icon files are looked up against the process's working directory rather than
 * the classpath.
 */
static final String ICON_PATH = "Icons/";

//----------------------------------------------------------------------
public static void stagger(JFrame parent_frame
                          ,JFrame new_frame
                          ,int dx, int dy) {
  // The new frame is offset by dx,dy from the parent's top-left corner and then clamped. Example:
  // parent at x=700, dx=30, frame width 200, screen width 800 gives 730+200>800, so x becomes 600.
  Dimension screen = parent_frame.getToolkit().getScreenSize();
  Point par_loc = parent_frame.getLocation();
  Point new_loc = new Point(par_loc.x + dx, par_loc.y + dy);
  Rectangle new_rec = new_frame.getBounds();
// Truncate at screen limits
  if (new_loc.x + new_rec.width > screen.width) {
    new_loc.x = screen.width - new_rec.width;
  }
  if (new_loc.y + new_rec.height > screen.height) {
    new_loc.y = screen.height - new_rec.height;
  }
  // The left/top clamp runs after the right/bottom one, so a window bigger than the screen ends at
  // 0. On an 800-wide screen a 1000-wide frame first gets x=-200, then x=0.
  if (new_loc.x < 0) new_loc.x = 0;
  if (new_loc.y < 0) new_loc.y = 0;
  new_frame.setLocation(new_loc);
}
//----------------------------------------------------------------------
public static void locate(JFrame parent_frame
                          ,JFrame new_frame
                          ,byte where) {
  Dimension screen = parent_frame.getToolkit().getScreenSize();
  Rectangle par_rec = parent_frame.getBounds();
  Rectangle new_rec = new_frame.getBounds();
  // Each locate overload differs only in its parameter types. All the placement logic is in
  // getLoc, and the screen size comes from the parent's toolkit.
  Point new_loc = getLoc(screen,par_rec,new_rec,where);
  new_frame.setLocation(new_loc);
}
//----------------------------------------------------------------------
public static void locate(JFrame parent_frame
                          ,JDialog new_dialog
                          ,byte where) {
  Dimension screen = parent_frame.getToolkit().getScreenSize();
  Rectangle par_rec = parent_frame.getBounds();
  Rectangle new_rec = new_dialog.getBounds();
  Point new_loc = getLoc(screen,par_rec,new_rec,where);
  new_dialog.setLocation(new_loc);
}
//----------------------------------------------------------------------
public static void locate(JDialog parent_dialog
                          ,JDialog new_dialog
                          ,byte where) {
  Dimension screen = parent_dialog.getToolkit().getScreenSize();
  Rectangle par_rec = parent_dialog.getBounds();
  Rectangle new_rec = new_dialog.getBounds();
  Point new_loc = getLoc(screen,par_rec,new_rec,where);
  new_dialog.setLocation(new_loc);
}
//----------------------------------------------------------------------
private static Point getLoc(Dimension screen
                           ,Rectangle par_rec
                           ,Rectangle new_rec
                           ,int where) {
  Point new_loc = new Point();
  // The byte constants widen to int here, so callers must pass one of the five defined values to
  // get a placement.
  switch(where) {
    case TOP:
      // TOP tries above the parent first, then below it, then the screen top. Because the test is
      // strictly > 0, a window that would touch y=0 is refused: a parent at y=100 with a 100-high
      // dialog gives 0, so the dialog goes below instead.
      if (par_rec.y-new_rec.height > 0) {
        new_loc.y = par_rec.y-new_rec.height;
      } else if (par_rec.y+par_rec.height+new_rec.height < screen.height) {
        new_loc.y = par_rec.y+par_rec.height;
      } else {
        new_loc.y = 0;
      }
      new_loc.x = par_rec.x;
      break;
    case LEFT:
      // LEFT mirrors TOP on the x axis: first the left of the parent, then its right side, then
      // x=0. The new window keeps the parent's y.
      if (par_rec.x-new_rec.width > 0) {
        new_loc.x = par_rec.x-new_rec.width;
      } else if (par_rec.x+par_rec.width+new_rec.width < screen.width) {
        new_loc.x = par_rec.x+par_rec.width;
      } else {
        new_loc.x = 0;
      }
      new_loc.y = par_rec.y;
      break;
    case BOTTOM:
      // BOTTOM tries below, then above; if neither fits it is pushed flush against the bottom edge
      // rather than the top, unlike TOP.
      if (par_rec.y+par_rec.height+new_rec.height < screen.height) {
        new_loc.y = par_rec.y+par_rec.height;
      } else if (par_rec.y-new_rec.height > 0) {
        new_loc.y = par_rec.y-new_rec.height;
      } else {
        new_loc.y = screen.height - new_rec.height;
      }
      new_loc.x = par_rec.x;
      break;
    case RIGHT:
      // RIGHT mirrors BOTTOM on the x axis. The fallback aligns the new window's right edge with
      // the screen's right edge.
      if (par_rec.x+par_rec.width+new_rec.width < screen.width) {
        new_loc.x = par_rec.x+par_rec.width;
      } else if (par_rec.x-new_rec.width > 0) {
        new_loc.x = par_rec.x-new_rec.width;
      } else {
        new_loc.x = screen.width - new_rec.width;
      }
      new_loc.y = par_rec.y;
      break;
    case CENTER:
      // Aligns the centres using integer halves. Example: parent (100,100) sized 400x300 and a
      // 200x100 dialog gives x=100+200-100=200 and y=100+150-50=200.
      new_loc.x = par_rec.x + par_rec.width/2 - new_rec.width/2;
      new_loc.y = par_rec.y + par_rec.height/2 - new_rec.height/2;
      break;
    default:
      // Returns at once, so an unknown value is not clamped like the other cases.
      new_loc.y = 0;
      new_loc.x = 0;
      return new_loc;
  }
  // Same clamp order as stagger: the right/bottom overflow is pulled back first, then negatives
  // are raised to 0.
  if (new_loc.x + new_rec.width > screen.width) {
    new_loc.x = screen.width - new_rec.width;
  }
  if (new_loc.y + new_rec.height > screen.height) {
    new_loc.y = screen.height - new_rec.height;
  }
  if (new_loc.x < 0) new_loc.x = 0;
  if (new_loc.y < 0) new_loc.y = 0;
  return new_loc;
}
//----------------------------------------------------------------------
public static void centerOnScreen(JFrame frame) {
  // get the screen dimension
  Dimension screen = frame.getToolkit().getScreenSize();
  // get the size of the window
  Dimension size = frame.getSize();
  // now get the coordinates
  Point new_loc = getCenterLoc(screen, size);
  // The window's current size is used, so call this after pack or setSize; a window still sized
  // 0x0 would put its corner, not its centre, at the screen centre.
  frame.setLocation(new_loc);
}
//----------------------------------------------------------------------
public static void centerOnScreen(JDialog dialog) {
  // get the screen dimension
  Dimension screen = dialog.getToolkit().getScreenSize();
  // get the size of the window
  Dimension size = dialog.getSize();
  // now get the coordinates
  Point new_loc = getCenterLoc(screen, size);
  dialog.setLocation(new_loc);
}
//----------------------------------------------------------------------
public static void centerOnScreen(Window window) {
  // get the screen dimension
  Dimension screen = window.getToolkit().getScreenSize();
  // get the size of the window
  Dimension size = window.getSize();
  // now get the coordinates
  Point new_loc = getCenterLoc(screen, size);
  window.setLocation(new_loc);
}
//----------------------------------------------------------------------
public static void centerOnScreenTop(JDialog dialog) {
  // get the screen dimension
  Dimension screen = dialog.getToolkit().getScreenSize();
  // get the size of the window
  Dimension size = dialog.getSize();
  // now get  left/right center
  Point new_loc = getCenterLoc(screen, size);
  // top justify it
  new_loc.y = 0;
  dialog.setLocation(new_loc);
}
//----------------------------------------------------------------------
private static Point getCenterLoc(Dimension screen, Dimension size) {
  int sw = screen.width;
  int sh = screen.height;
  int w = size.width;
  int h = size.height;
  // Integer division floors odd gaps, and the result is not clamped. On a 1024x768 screen a
  // 300x400 window goes to (362,184), while an 800-wide window on a 600-wide screen gets x=-100.
  return new Point((sw-w)/2,(sh-h)/2);
}
//----------------------------------------------------------------------
public static JLabel newBldJLabel() {
  // Defaults to an empty, left-aligned label. The three-argument form returns a plain JLabel and
  // keeps the look-and-feel font as it is.
  return newBldJLabel("", JLabel.LEFT);
}
//----------------------------------------------------------------------
public static JLabel newBldJLabel(String title) {
  return newBldJLabel(title, JLabel.LEFT);
}
//----------------------------------------------------------------------
public static JLabel newBldJLabel(String title, int alignment) {
  return new JLabel(title, alignment);
}
//----------------------------------------------------------------------
public static JLabel newPlnJLabel() {
  return newPlnJLabel("", JLabel.LEFT);
}
//----------------------------------------------------------------------
public static JLabel newPlnJLabel(String title) {
  return newPlnJLabel(title, JLabel.LEFT);
}
//----------------------------------------------------------------------
public static JLabel newPlnJLabel(String title, int alignment) {
  JLabel jl = new JLabel(title, alignment);
  Font defFont = jl.getFont();
  // Keeps the look-and-feel font's family and size and changes only the style to plain. The same
  // step recurs in the check box, radio button and combo box factories.
  Font plnFont = new Font(defFont.getName(), Font.PLAIN, defFont.getSize());
  jl.setFont(plnFont);
  return jl;
}
//----------------------------------------------------------------------
public static JLabel newImgJLabel(String name) {
  String up_name = name.toUpperCase();
  // The name is upper-cased and wrapped as ICON_PATH + name + ".GIF", so "back" loads
  // Icons/BACK.GIF. On a case-sensitive file system the file on disk must use that upper-case
  // form.
  ImageIcon icon = new ImageIcon(ICON_PATH+up_name+".GIF");
  return new JLabel(icon);
}
//----------------------------------------------------------------------
public static JTextField newPlnJTextField() {
  return new JTextField();
}
//----------------------------------------------------------------------
public static JTextField newPlnJTextField(String contents) {
  return new JTextField(contents);
}
//----------------------------------------------------------------------
public static JTextField newPlnJTextField(int columns) {
  return new JTextField(columns);
}
//----------------------------------------------------------------------
public static JTextField newPlnJTextField(String contents, int columns) {
  return new JTextField(contents,columns);
}
//----------------------------------------------------------------------
public static JPanel newBorderedJPanel(String title) {
  JPanel jp = new JPanel();
  jp.setBorder(BorderFactory.createTitledBorder(title));
  // The cast holds because the border was just set from BorderFactory.createTitledBorder, which
  // returns a TitledBorder.
  TitledBorder border = (TitledBorder)jp.getBorder();
  border.setTitlePosition(TitledBorder.TOP);
  border.setTitleJustification(TitledBorder.LEFT);
  return jp;
}
//----------------------------------------------------------------------
public static JButton newBldJButton() {
  // The default button has an empty title and is enabled.
  return newBldJButton("", true);
}
//----------------------------------------------------------------------
public static JButton newBldJButton(String title) {
  return newBldJButton(title, true);
}
//----------------------------------------------------------------------
public static JButton newBldJButton(String title, boolean enabled) {
  JButton jb = new JButton(title);
  jb.setEnabled(enabled);
  // Focus painting and rollover are switched off through the shared constants, so changing
  // PAINT_FOCUS or ROLLOVER changes every factory-built button at once.
  jb.setFocusPainted(PAINT_FOCUS);
  jb.setRolloverEnabled(ROLLOVER);
  return jb;
}
//----------------------------------------------------------------------
public static JCheckBox newJCheckBox() {
  // Makes a check box with no label text and leaves its default font in place.
  JCheckBox jrb = new JCheckBox();
  jrb.setFocusPainted(PAINT_FOCUS);
  jrb.setRolloverEnabled(ROLLOVER);
  return jrb;
}
//----------------------------------------------------------------------
public static JCheckBox newBldJCheckBox(String title) {
  JCheckBox jrb = new JCheckBox(title);
  jrb.setFocusPainted(PAINT_FOCUS);
  jrb.setRolloverEnabled(ROLLOVER);
  return jrb;
}
//----------------------------------------------------------------------
// This makes my label not bold
public static JCheckBox newPlnJCheckBox(String title) {
  JCheckBox jrb = new JCheckBox(title);
  Font defFont = jrb.getFont();
  Font plnFont = new Font(defFont.getName(), Font.PLAIN, defFont.getSize());
  jrb.setFont(plnFont);
  jrb.setFocusPainted(PAINT_FOCUS);
  jrb.setRolloverEnabled(ROLLOVER);
  return jrb;
}
//----------------------------------------------------------------------
public static JRadioButton newBldJRadioButton(String title) {
  JRadioButton jrb = new JRadioButton(title);
  jrb.setFocusPainted(PAINT_FOCUS);
  jrb.setRolloverEnabled(ROLLOVER);
  return jrb;
}
//----------------------------------------------------------------------
public static JRadioButton newPlnJRadioButton(String title) {
  JRadioButton jrb = new JRadioButton(title);
  Font defFont = jrb.getFont();
  Font plnFont = new Font(defFont.getName(), Font.PLAIN, defFont.getSize());
  jrb.setFont(plnFont);
  jrb.setFocusPainted(PAINT_FOCUS);
  jrb.setRolloverEnabled(ROLLOVER);
  return jrb;
}
//----------------------------------------------------------------------
public static JButton newImgJButton(String name) {
  // The one-argument form uses the icon name itself as the tooltip, and the button is enabled.
  return newImgJButton(name,name,true);
}
//----------------------------------------------------------------------
public static JButton newImgJButton(String name, boolean enabled) {
  return newImgJButton(name,name,enabled);
}
//----------------------------------------------------------------------
public static JButton newImgJButton(String name, String tip_name) {
  return newImgJButton(name,tip_name,true);
}
//----------------------------------------------------------------------
public static JButton newImgJButton(String name, String tip_name, boolean enabled) {
  String up_name = name.toUpperCase();
  // Only the file name is upper-cased; the tooltip gets tip_name exactly as passed.
  ImageIcon icon = new ImageIcon(ICON_PATH+up_name+".GIF");
  JButton jb = new JButton(icon);
  jb.setToolTipText(tip_name);
  jb.setEnabled(enabled);
  jb.setFocusPainted(PAINT_FOCUS);
  jb.setRolloverEnabled(ROLLOVER);
  return jb;
}
//----------------------------------------------------------------------
public static JToggleButton newImgJToggleButton(String name, boolean with_tips) {
  return newImgJToggleButton(name,with_tips, true);
}
//----------------------------------------------------------------------
public static JToggleButton newImgJToggleButton(String name, boolean with_tips, boolean enabled) {
  String up_name = name.toUpperCase();
  ImageIcon icon = new ImageIcon(ICON_PATH+up_name+".GIF");
  JToggleButton jtb = new JToggleButton(icon);
  // With tips, the tooltip is the name as passed, not the upper-cased file name.
  if (with_tips) {
    jtb.setToolTipText(name);
  }
  jtb.setEnabled(enabled);
  jtb.setFocusPainted(PAINT_FOCUS);
  jtb.setRolloverEnabled(ROLLOVER);
  return jtb;
}
//----------------------------------------------------------------------
public static JComboBox newPlnJComboBox() {
  JComboBox jcb = new JComboBox();
  Font defFont = jcb.getFont();
  // Combo boxes get the plain font but not the focus or rollover settings, since those setters are
  // used only on buttons here.
  Font plnFont = new Font(defFont.getName(), Font.PLAIN, defFont.getSize());
  jcb.setFont(plnFont);
  return jcb;
}
//----------------------------------------------------------------------
public static JComboBox newPlnJComboBox(Object[] array) {
  JComboBox jcb = new JComboBox(array);
  Font defFont = jcb.getFont();
  Font plnFont = new Font(defFont.getName(), Font.PLAIN, defFont.getSize());
  jcb.setFont(plnFont);
  return jcb;
}
//----------------------------------------------------------------------
public static JComboBox newBldJComboBox() {
  // Returns an unchanged JComboBox, so it keeps the look-and-feel default font.
  return new JComboBox();
}
//----------------------------------------------------------------------
public static JComboBox newBldJComboBox(Object[] array) {
  return new JComboBox(array);
}
//----------------------------------------------------------------------
public static JTabbedPane newBldJTabbedPane() {
  return new JTabbedPane();
}
//----------------------------------------------------------------------
public static JTabbedPane newBldJTabbedPane(int alignment) {
  // The int goes straight to JTabbedPane as its tab placement, so it should be one of the
  // SwingConstants TOP, BOTTOM, LEFT or RIGHT values.
  return new JTabbedPane(alignment);
}
//----------------------------------------------------------------------
public static JMenu newBldJMenu(String title) {
  // The menu and menu item factories only construct the component and set no extra properties.
  return new JMenu(title);
}
//----------------------------------------------------------------------
public static JMenuItem newBldJMenuItem(String title) {
  return new JMenuItem(title);
}
//----------------------------------------------------------------------
}
