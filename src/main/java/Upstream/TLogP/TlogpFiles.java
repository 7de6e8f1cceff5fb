/*
 * Scans a directory for subdirectories holding a complete model, one where both a mol_form and a
 * b_linreg file exist. checkModels confirms that the global directory and a complete default model
 * are present. countModels sizes the name list, and getModels fills it with the default name
 * first. Every call lists the directory again, so results follow its current contents.
 */
package Upstream.TLogP;

import java.io.File;

// the class for TLOGP
public class TlogpFiles {

	// Methode: Liest ein welche Modelle eingelesen wurden
	public static String[] getModels(String dirName, String globName, String defName) {
		String[] names = new String[0];
		int m, models;

		m = 0;
		// countModels skips only globName, so its count includes the default directory when that
		// is complete. The default takes index 0, and the loop fills index 1 upward with the other
		// complete models. Example: glob, default, A complete and B lacking b_linreg give a count
		// of 2 and the list [default, A].
		models = countModels(dirName, globName);
		String[] modelNames = new String[models];
		File path = new File(dirName);
		names = path.list();
		modelNames[0] = defName;
		for (int i = 0; i < names.length; i++) {
			String fname = dirName + File.separator + names[i];
			File fpath = new File(fname);
			if (fpath.isDirectory() && !names[i].equals(globName) && !names[i].equals(defName) && completeModel(fname, "mol_form", "b_linreg")) {
				m++;
				modelNames[m] = names[i];
			}
		}
		return modelNames;
	}

	// returns: number of models present in "dirName"
	public static int countModels(String dirName, String globName) {
		String[] names = new String[0];
		int models = 0;

		File path = new File(dirName);
		names = path.list();
		for (int i = 0; i < names.length; i++) {
			String fname = dirName + File.separator + names[i];
			File fpath = new File(fname);
			if (fpath.isDirectory() && !names[i].equals(globName) && completeModel(fname, "mol_form", "b_linreg"))
				models = models + 1;
		}
		return models;
	}

	// returns: true if "dirName" contains the directory "globName"
	// and a complete model in the directory "defName"
	public static boolean checkModels(String dirName, String globName, String defName) {
		String[] names = null;
		boolean defFound = false;
		boolean globFound = false;

		File path = new File(dirName);
		if (!path.exists())
			return false;
		names = path.list();
		for (int i = 0; i < names.length; i++) {
			String fname = dirName + File.separator + names[i];
			File fpath = new File(fname);
			if (fpath.isDirectory()) {
				if (names[i].equals(globName)) globFound = true;
				else if (names[i].equals(defName) && completeModel(fname, "mol_form", "b_linreg")) defFound = true;
			}
		}
		if (globFound && defFound) return true;
		else return false;
	}

	// returns: true if file dirName/firstFile and dirName/lastFile exists
	public static boolean completeModel(String dirName, String firstFile, String lastFile) {
		boolean firstFound = false;
		boolean lastFound = false;

		String fname = dirName + File.separator + firstFile;
		File fpath = new File(fname);
		// Only existence is tested, so an empty file, or a directory with either name, still
		// counts as present.
		if (fpath.exists()) firstFound = true;
		fname = dirName + File.separator + lastFile;
		fpath = new File(fname);
		if (fpath.exists()) lastFound = true;
		if (firstFound && lastFound) return true;
		else return false;
	}

	// returns: false if the file doesn't exist, true otherwise
	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (!file.exists()) return false;
		// The boolean from delete() is discarded, so true means only that the path existed
		// beforehand.
		file.delete();
		return true;
	}
}
