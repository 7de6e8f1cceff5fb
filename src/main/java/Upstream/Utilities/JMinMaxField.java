/*
 * A text field meant for one end of a numeric range, paired with a partner field through
 * setThatField. When the field loses focus it checks its own text with Convert.isPosInt. If the
 * check fails it beeps and clears the text. If both fields hold accepted numbers and the pair is
 * out of order, the partner's text is overwritten so that min never exceeds max.
 */
package Upstream.Utilities;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class JMinMaxField extends JTextField {
/**
 * Public results of the last focus event: both are reset to -1 on each event and are filled only
 * when a focus loss finds text to parse.
 */
public int thisInt;
public int thatInt;
int index;
boolean isMin; // act as MIN otherwise act as MAX
/**
 * Stays null until setThatField is called, and it is dereferenced on every focus loss, so the
 * pairing must be made before the field can lose focus.
 */
JMinMaxField that;
//---------------------------------------------------------------------------
public JMinMaxField(String s, int col, boolean isMn) {
  super(s, col);
  isMin = isMn;
  enableEvents(AWTEvent.FOCUS_EVENT_MASK);
}
//---------------------------------------------------------------------------
public JMinMaxField(int col, boolean isMn) {
  super(col);
  isMin = isMn;
  enableEvents(AWTEvent.FOCUS_EVENT_MASK);
}
//---------------------------------------------------------------------------
public JMinMaxField(String s, boolean isMn) {
  super(s, GUI.FIELD_COL);
  isMin = isMn;
  enableEvents(AWTEvent.FOCUS_EVENT_MASK);
}
//---------------------------------------------------------------------------
public void setThatField(JMinMaxField t) {
  that = t;
}
//---------------------------------------------------------------------------
public void setIntText(int text_val) {
  String str = "";
  // Negative values show as an empty field: -1 gives "", while 0 gives "0".
  if (text_val >= 0) {
    str = str + text_val;
  }
  setText(str);
}
//---------------------------------------------------------------------------
public void processFocusEvent(FocusEvent e) {
  super.processFocusEvent(e);
  // This reset also runs on FOCUS_GAINED, so thisInt and thatInt stay -1 until the next focus
  // loss.
  thisInt = -1;
  thatInt = -1;
// On leaving this field, keep the paired field consistent with it
  if (e.getID() == FocusEvent.FOCUS_LOST) {
    String thatStr = that.getText();
    if (thatStr.length() > 0) {
      thatInt  = Convert.str2int(thatStr);
    }
    String thisStr = getText();
    if (thisStr.length() > 0) {
      if (Convert.isPosInt(thisStr)) {
        thisInt  = Convert.str2int(thisStr);
        if (Convert.isPosInt(thatStr)) {
          if (isMin) {
            // Example: on a min field, this=7 and partner max=5 sets the partner to 7.
            if (thisInt > thatInt) {
              thatInt = thisInt;
              thatStr = Convert.int2str(thatInt);
              that.setText(thatStr);
              that.repaint();
            }
          } else {
            // On a max field, this=3 and partner min=5 sets the partner to 3.
            if (thisInt < thatInt) {
              thatInt = thisInt;
              thatStr = Convert.int2str(thatInt);
              that.setText(thatStr);
              that.repaint();
            }
          }
        }
      } else {
        // Rejected text is cleared and the partner is left unchanged.
        getToolkit().beep();
        setText("");
        repaint();
      }
    }
  }
}
//---------------------------------------------------------------------------
}
