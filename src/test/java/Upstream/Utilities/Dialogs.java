package Upstream.Utilities;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Answers a job's modal dialogs as a user does who closes them with the window's close button. */
public class Dialogs {

	/** Runs job on a thread of its own and closes each modal dialog it shows; gives the messages of the option panes among them. */
	public static List<String> closing(Runnable job) throws Exception {
		List<String> shown = new ArrayList<>();
		Thread t = new Thread(job);
		t.start();
		while (t.isAlive()) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && ((Dialog)w).isModal() && w.isShowing()) {
					if (w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
						shown.add(String.valueOf(((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage()));
					w.dispose();
				}
		}
		return shown;
	}
}
