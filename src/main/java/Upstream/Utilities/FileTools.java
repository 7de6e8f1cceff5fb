package Upstream.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

// FileTools is a collection of useful methods
// to facilitate program independent file handling

public class FileTools {

	final static String SYSTEM_NL = System.getProperty("line.separator");

	/**
	 * A depth counter shared by list, deleteAllFiles and deleteEmptyDirs; it starts at -1 so a
	 * top-level call runs at level 0.
	 */
	static int indentLevel = -1;

	// Appends "line" to the file with the name "fName"
	// - inserts system specific line ending-sign
	// - creates the file if "fName" didn't exist before
	public static void appendLine(String fName, String line) throws IOException {
		appendLine(fName, line, false);
	}

	// as above; if "only_new" is set, nothing is written when the file already contains "line"
	public static void appendLine(String fName, String line, boolean only_new) throws IOException {

		// The whole file is read into memory and rewritten; readLine strips line endings, so every
		// line ends with SYSTEM_NL afterwards.
		String contents = "";

		File file = new File(fName);
		if (file.exists()) {
			FileReader fReader = new FileReader(fName);
			BufferedReader bReader = new BufferedReader(fReader);
			String thisLine;
			while ((thisLine = bReader.readLine()) != null) {
				if (only_new && thisLine.equals(line)) {
					bReader.close();
					fReader.close();
					// With only_new, returning here leaves the file unwritten and untouched.
					return;
				}
				contents += thisLine + SYSTEM_NL;
			}
			bReader.close();
			fReader.close();
		}

		contents += line + SYSTEM_NL;

		// FileWriter truncates the file and writes it back using the platform default encoding.
		FileWriter fWriter = new FileWriter(fName);
		BufferedWriter bWriter = new BufferedWriter(fWriter);

		bWriter.write(contents, 0, contents.length());
		bWriter.close();
		fWriter.close();
	}

	public static void mkdir(String dirName) throws IOException {

		File file = new File(dirName);
		// Creates only the last path level; fails if it already exists or its parent is missing.
		if (!file.mkdir()) throw new IOException("Can't create directory: " + dirName);
	}

	// delete an empty file or directory
	public static void delete(String name) throws IOException {

		File file = new File(name);
		// File.delete fails on a non-empty directory, so this only removes empty ones.
		if (!file.delete()) throw new IOException("Can't delete file or directory: " + name);
	}

	// method: deletes all files contained in a directory hierarchy but doesn't delete empty subdirs
	public static void deleteAllFiles(String dirName) throws IOException {

		String[] names = new String[0];
		String temp;

		indentLevel = indentLevel + 1;

		File path = new File(dirName);
		if (!path.isDirectory()) throw new IOException("No such directory: " + path);
		names = path.list();

		for (int i = 0; i < names.length; i++) {
			String fname = dirName + File.separator + names[i];
			File fpath = new File(fname);
			if (fpath.isDirectory()) {
				temp = fpath.getPath();
				// Subdirectories are only descended into; they remain, empty, after this call.
				deleteAllFiles(temp);// recurse into subdirectory
			} else {
				if (!fpath.delete()) throw new IOException("Can't delete file: " + fname);
			}
		}
		indentLevel = indentLevel - 1;
	}

	// delete all (empty) subdirs in a directory tree, except the directory itself
	public static void deleteEmptyDirs(String dirName) throws IOException {

		String[] names = new String[0];
		String temp;

		indentLevel = indentLevel + 1;

		// assemble a path to the file which has an absolute or relative filename
		File path = new File(dirName);
		if (!path.isDirectory()) throw new IOException("No such directory: " + path);

		// for the given directory, list all present filenames
		names = path.list();
		for (int i = 0; i < names.length; i++) {
			String fname = dirName + File.separator + names[i];
			File fpath = new File(fname);
			// check if fname is a file or a directory:
			if (fpath.isDirectory()) {
				temp = fpath.getPath();
				// Depth first, so children go before their parent; each subdirectory must be empty
				// by then or the delete throws.
				deleteEmptyDirs(temp); // delete subdirectories of the subdirectory
				File tempPath = new File(temp);
				// then delete the subdirectory itself:
				if (!tempPath.delete()) throw new IOException("Can't delete directory: " + fname);
			}
		}
		indentLevel = indentLevel - 1;
	}

	// delete all contents of a directory, but not the directory itself
	public static void deleteAllExcl(String dirName) throws IOException {

		// assemble a path to the directory
		File path = new File(dirName);
		if (!path.isDirectory()) throw new IOException("No such directory: " + dirName);

		// Order matters: files must be gone before deleteEmptyDirs can remove the directories
		// bottom-up.
		deleteAllFiles(dirName);
		deleteEmptyDirs(dirName);
	}

	// delete a directory and all its contents
	public static void deleteAllIncl(String dirName) throws IOException {

		// clear non-empty directories
		deleteAllExcl(dirName);

		// assemble a path to current directory
		File path = new File(dirName);

		// and finally, delete directory itself:
		if (!path.delete()) throw new IOException("Can't delete directory: " + dirName);
	}

	// walks a directory tree, printing an indentation per entry and level
	public static void list(String dirName) {

		String[] names = new String[0];
		String temp;

		indentLevel = indentLevel + 1;
		File path = new File(dirName);
		names = path.list();
		for ( int i=0; names != null && i<names.length; i++ ) {
			for ( int indent=0; indent<indentLevel; indent++ ) {
				System.out.print("     ");
			}
			System.out.println(names[i]);
			String fname = dirName + File.separator + names[i];
			File fpath = new File(fname);
			if ( fpath.isDirectory() ) {
				temp = fpath.getPath();
				list(temp);
			}
		}
		indentLevel = indentLevel - 1;
	}

	// returns: number of subdirectories present in "dirName"
	public static int countDirs(String dirName) {

		String[] names = new String[0];
		int dirs = 0;

		File path = new File(dirName);
		names = path.list();
		for ( int i=0; names != null && i<names.length; i++ ) {
			String fname = dirName + File.separator + names[i];
			File fpath = new File(fname);
			// Counts direct children only, not nested subdirectories.
			if ( fpath.isDirectory() ) dirs++;
		}
		return dirs;
	}

}
