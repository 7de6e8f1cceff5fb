package Upstream.Utilities;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
Follow an activated link of the help pane through the HelpDialog,
so that it enters the history for Back and Forward.
*/
public class Hyperactive implements HyperlinkListener {
HelpDialog help_dialog;

public Hyperactive(HelpDialog dialog) {
  help_dialog = dialog;
}
//-------------------------------------------------------------
public void hyperlinkUpdate(HyperlinkEvent e) {
  if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
    help_dialog.setPageFromUrl(e.getURL().toString(), true);
  }
}
//-------------------------------------------------------------
}  /* End of Hyperactive */
