/*
 * A frame that handles its own close button. On closing it notifies an optional listener with a
 * preset command and hides itself. It then disposes of itself or exits the JVM if the two flags
 * set after construction ask for it.
 */
package Upstream.Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

// Closeable Java Frame
public class CloseableJFrame extends JFrame implements WindowListener {

	boolean exit_on_close = false;
	boolean dispose_on_close = false;
	String close_command = "";
	ActionListener commander = null;

	public CloseableJFrame() {
		super();
		addWindowListener(this);
	}

	public CloseableJFrame(String title) {
		super(title);
		addWindowListener(this);
	}

	public CloseableJFrame(String title, String close_cmd, ActionListener cmdr) {
		super(title);
		addWindowListener(this);
		commander = cmdr;
		close_command = close_cmd;
	}

	public void exitOnClose(boolean value) {
		exit_on_close = value;
	}

	public void disposeOnClose(boolean value) {
		dispose_on_close = value;
	}

	/**
	 * The listener is called while the frame is still visible. When both flags are set, dispose
	 * runs before System.exit.
	 */
	public void windowClosing(WindowEvent e) {
		if (commander != null) {
			ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, close_command);
			commander.actionPerformed(ae);
		}
		hide();
		if (dispose_on_close) dispose();
		if (exit_on_close) System.exit(0);
	}

	public void windowClosed(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
}
