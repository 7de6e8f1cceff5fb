package Upstream.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
Display HTML files in a JEditorPane window,
with top, back and forward buttons that use icons.
<p>
On creation top_page is unset.
Once set you cannot unset it.
setTopPage does not set page.
*/
public class HelpDialog extends JDialog implements ActionListener {
JEditorPane ep;
JScrollPane esp;
String base_dir;
String top_page=null;
// history maintains position and dynamic undo, unlimited in size
PreUndoStack history_stack = new PreUndoStack(0);
int history_pos=0;
JButton top_button;
JButton back_button;
JButton forward_button;

public HelpDialog(JFrame parent) {
  // The default scroll area is 300 by 400.
  this(parent, new Dimension(300, 400));
}
//-------------------------------------------------------------
public HelpDialog(JFrame parent, Dimension dim) {
  // Modeless. File names passed to setPage and setTopPage resolve against base_dir, which starts
  // as the working directory.
  super(parent,"Help Dialog",false);
  base_dir = System.getProperty("user.dir");
  JPanel button_panel = new JPanel();
  // All three buttons start disabled. Top is enabled by the first top page, back and forward by
  // history moves. The icons are Icons/TOP.GIF, BACK.GIF and FORWARD.GIF.
  top_button = createImgButton(button_panel, "Top", false);
  back_button = createImgButton(button_panel, "Back", false);
  forward_button = createImgButton(button_panel, "Forward", false);
  ep = new JEditorPane();
  ep.setEditable(false);
  ep.addHyperlinkListener(new Hyperactive(this));
  esp = new JScrollPane(ep);
  esp.setPreferredSize(dim);
  esp.setMinimumSize(new Dimension(10, 10));
  getContentPane().add(esp, BorderLayout.CENTER);
  getContentPane().add(button_panel, BorderLayout.NORTH);
  pack();
}
//-------------------------------------------------------------
public void setPreferredSize(Dimension dim) {
  // Resizes the scroll pane only; the dialog was packed once in the constructor and is not
  // repacked here.
  esp.setPreferredSize(dim);
}
//-------------------------------------------------------------
// pass in button panel so that buttons have different names in different panels
JButton createImgButton(JPanel parent, String label, boolean enabled) {
  // The label doubles as the tooltip text.
  JButton img_button = GUI.newImgJButton(label,enabled);
  parent.add(img_button);
  img_button.addActionListener(this);
  img_button.setEnabled(enabled);
  return img_button;
}
//-------------------------------------------------------------
public void setBaseDir(String dir) {
  base_dir = dir;
}
//-------------------------------------------------------------
public void setTopPage(String filename) {
  setTopPage(filename, base_dir);
}
//-------------------------------------------------------------
public void setTopPage(String filename, String dirname) {
  String fullname = createFullName(filename,dirname);
  setTopPageInternal(fullname);
}
//-------------------------------------------------------------
public void setTopPageInternal(String fullname) {
  String url_name = createUrlName(fullname);
  setTopPageFromUrl(url_name);
}
//-------------------------------------------------------------
public void setTopPageFromUrl(String url_name) {
  top_page = url_name;
// Enable the top button after a top page has been defined
  if (!top_button.isEnabled()) {
    top_button.setEnabled(true);
  }
}
//-------------------------------------------------------------
public void setPage(String filename) {
  setPage(filename, base_dir);
}
//-------------------------------------------------------------
public void setPage(String filename, String dirname) {
  String fullname = createFullName(filename,dirname);
  setPageInternal(fullname);
}
//-------------------------------------------------------------
private void setPageInternal(String fullname) {
  String url_name = createUrlName(fullname);
  setPageFromUrl(url_name, true);
}
//-------------------------------------------------------------
public void setPageFromUrl(String url_name, boolean toHistory) {
  try {
    // A malformed URL throws before anything changes. If loading fails, the title has already
    // changed but the URL is neither pushed nor made the top page. Errors are printed, not
    // rethrown.
    URL helpURL = new URL(url_name);
    setTitle(url_name);
    ep.setPage(helpURL);
    // Back and forward pass false, so moving through history never truncates it.
    if (toHistory) {
      pushOnHistoryStack(url_name);
    }
/* The top page is only set from here if it isn't set yet.
*/
    if (top_page == null) {
      setTopPageFromUrl(url_name);
    }
  } catch (Exception e) {
    System.out.println(e);
  }
}
//-------------------------------------------------------------
// Support for Flat file
private String createFullName(String filename, String dirname) {
  // Example: dir "docs" and "index.html" give "docs/index.html" on Unix. A null dirname becomes
  // the text "null".
  return dirname + System.getProperty("file.separator") + filename;
}
//-------------------------------------------------------------
// I must present a full file path to my url_name
private String createUrlName(String fullname) {
  // Example: "/docs/index.html" gives "file:/docs/index.html".
  return "file:" + fullname;
}
//-------------------------------------------------------------
// history push
// After creation back and forward buttons are off.
// Back is lit once there is a page before the current one.
// A push drops any forward history, so forward is reset.
//
private void pushOnHistoryStack(Object o) {
  history_stack.push(o);
  // isEmpty means no page before the current one, so back lights only from the second page on.
  if (!back_button.isEnabled() && !history_stack.isEmpty()) {
    back_button.setEnabled(true);
  }
  if (forward_button.isEnabled()) {
    forward_button.setEnabled(false);
  }
}
//-------------------------------------------------------------
public void actionPerformed(ActionEvent e) {
  if (e.getSource() == top_button) {
    setPageFromUrl(top_page, true);
  } else if (e.getSource() == back_button) {
    // pop returns the previous page and moves the position back, keeping later entries for
    // forward.
    String url_name = (String)history_stack.pop();
    if (history_stack.isEmpty()) {
      back_button.setEnabled(false);
    }
    if (!forward_button.isEnabled()) {
      forward_button.setEnabled(true);
    }
    setPageFromUrl(url_name, false);
  } else if (e.getSource() == forward_button) {
    // undoPop returns the next page; forward goes dark once the newest entry is reached.
    String url_name = (String)history_stack.undoPop();
    if (history_stack.isOnTop()) {
      forward_button.setEnabled(false);
    }
    back_button.setEnabled(true);
    setPageFromUrl(url_name, false);
  }
}
//-------------------------------------------------------------
}  /* End of HelpDialog */
