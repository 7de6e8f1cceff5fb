package Upstream.Utilities;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class FileChooserTools extends JFileChooser {

	Component p_comp;

	public FileChooserTools(Component parent) {

		// save parent
		p_comp = parent;
		
		// establish the current directory
		String working_path = System.getProperty("user.dir");
		File working_dir = new File(working_path);
		this.setCurrentDirectory(working_dir);

	}
	
	public String show(String title, String custom_abt, String def_file) {
		return show(title, custom_abt, def_file, null, "");
	}
	
	public String show(String title, String custom_abt, String def_file, String[] filter_str, String filter_cmt) {
		
		String filepath = null;
		
		// set the dialog title
		setDialogTitle(title);

		// reset the filter
		resetChoosableFileFilters();
		
		// set the initial filename
		if (def_file != null) {
			File d_file = new File(def_file);
			setSelectedFile(d_file);
		}
		
		// set the filter
		if (filter_str != null) {
			FileFilterTools filter = new FileFilterTools(filter_str, filter_cmt);
			addChoosableFileFilter(filter);  
			// The new filter is both offered as a choice and made the active one.
			this.setFileFilter(filter);
		}
		
		// show the dialog
		int res = showDialog(p_comp, custom_abt);
		
		// return the path if OK was clicked
		if (res == JFileChooser.APPROVE_OPTION) {
			File file = getSelectedFile();
			filepath = file.getPath();
		}
		// null when the dialog was cancelled, closed or failed.
		return filepath;
	}
}
