/*
 * A text field that, on losing focus, clears its text and beeps when the text fails
 * Convert.isPosInt; empty text is left alone.
 */
package Upstream.Utilities;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class JPosNumField extends JTextField {
//---------------------------------------------------------------------------
public JPosNumField(int columns) {
  super(columns);
  enableEvents(AWTEvent.FOCUS_EVENT_MASK);
}
//---------------------------------------------------------------------------
public JPosNumField(String s) {
  super(s);
  enableEvents(AWTEvent.FOCUS_EVENT_MASK);
}
//---------------------------------------------------------------------------
// Filter out all but Positive Integers when focus is lost
public void processFocusEvent(FocusEvent e) {
  super.processFocusEvent(e);
  if (e.getID() == FocusEvent.FOCUS_LOST) {
    String str = getText();
    if (str.length() < 1) return;  // we accept empties
    // The check runs only on focus loss, so invalid text can stay in the field while the user is
    // typing.
    if (!Convert.isPosInt(str)) {
      getToolkit().beep();
      setText("");
      repaint();
    }
  }
}
//---------------------------------------------------------------------------
}
