/*
 * Tests the IR kernel through the JNI entry points of its threads, using three entries of the
 * training set copied into temporary files. Model tests create and then delete their own folders
 * under IRData. One test drives the GUI with its dialogs closed automatically. The threads are not
 * started; their JNI methods are called directly.
 */
package Upstream.IRCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import Upstream.Utilities.Dialogs;
import Upstream.Utilities.FileTools;
import Upstream.Utilities.Native;

/** Runs in run/, with the shipped training set IRData/training.* and the model IRData/Default. */
public class IRKernelTest {

	static String sd3, dx3, dxPropan2ol;

	@BeforeClass
	public static void threeIsomers() throws Exception {
		// The native library must be loaded before any JNI method is called.
		assertTrue(Native.initJNI("IRCheck"));
		// entries 2 to 4 of the training set: propan-1-ol, propan-2-ol, methoxyethane
		String[] sd = new String(Files.readAllBytes(Paths.get("IRData/training.sdf"))).split("(?<=\\$\\$\\$\\$\n)");
		// The lookahead split keeps each "##TITLE=" at the start of its record.
		String[] dx = new String(Files.readAllBytes(Paths.get("IRData/training.dx"))).split("(?=##TITLE=)");
		sd3 = write(".sdf", sd[1] + sd[2] + sd[3]);
		dx3 = write(".dx", dx[1] + dx[2] + dx[3]);
		dxPropan2ol = write(".dx", dx[2]);
	}

	static String write(String ext, String text) throws Exception {
		File f = File.createTempFile("irtest", ext);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	@Test
	public void newModelFromThreeStructuresAndTheirSpectra() throws Exception {
		// The model folder is created before the kernel writes into it.
		new File("IRData/Test3").mkdir();
		try {
			NewModelThread thread = new NewModelThread("Test3", sd3, dx3, "");
			String res = thread.JNINewModel("Test3", sd3, "", dx3, "", "", '2', 'l');
			assertTrue(res, res.startsWith("Model: Test3"));
			// One jcamp_data line for each of the three spectra.
			assertEquals(3, Files.readAllLines(Paths.get("IRData/Test3/jcamp_data")).size());
			// the new model knows each of its structures by its own spectrum
			String out = write(".irk", "");
			String used = new UseModelThread("Test3", 0.9f, 0.8f, sd3, out, dxPropan2ol, false)
				.JNIUseIRModel("Test3", 0.9f, 0.8f, sd3, out, dxPropan2ol, '2', 'L');
			// Propan-2-ol is the second structure of sd3, so its own spectrum should match it
			// exactly.
			assertTrue(used, used.split("\n")[2].startsWith("Structure 2: correlation 1.000"));
			assertTrue(Arrays.asList(IRCheckFiles.getModels("IRData", "Global", "Default")).contains("Test3"));
			// Merging Default into the model raises jcamp_data from 3 lines to 12.
			String merged = thread.JNINewModel("Test3", sd3, "", dx3, "Default", "", '2', 'l');
			assertEquals(12, Files.readAllLines(Paths.get("IRData/Test3/jcamp_data")).size());
			// Three structures with only one spectrum must be refused.
			String error = thread.JNINewModel("Test3", sd3, "", dxPropan2ol, "", "", '2', 'l');
			assertTrue(error, error.startsWith("Error"));
		} finally {
			FileTools.deleteAllIncl("IRData/Test3");
		}
	}

	@Test
	public void usingTheModelPutsTheMeasuredStructureFirst() throws Exception {
		String out = write(".irk", "");
		UseModelThread thread = new UseModelThread("Default", 0.9f, 0.8f, sd3, out, dxPropan2ol, false);
		String res = thread.JNIUseIRModel("Default", 0.9f, 0.8f, sd3, out, dxPropan2ol, '2', 'L');
		assertTrue(res, res.split("\n")[2].startsWith("Structure 2: correlation 1.000"));
		List<String> rank = Files.readAllLines(Paths.get(out));
		assertEquals(3, rank.size());
		// Three lines for three structures: the first rank line starts "0 1.0000" and the second
		// starts "1 ".
		assertTrue(rank.get(1), rank.get(1).startsWith("0 1.0000"));
		assertTrue(rank.get(2), rank.get(2).startsWith("1 "));
		thread.JNIUseIRModel("Default", 1.0f, 0.8f, write(".sdf", "ethene\n\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n"
			+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    1.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n  1  2  2  0  0  0  0\nM  END\n$$$$\n"),
			out, dxPropan2ol, '2', 'l');
		// With ethene and a threshold of 1.0, only the start of the first output line is checked.
		assertTrue(Files.readAllLines(Paths.get(out)).get(0).startsWith("30 "));
	}

	/** Aborts from its first progress report, as the Abort button does while the kernel runs. */
	static class AbortingThread extends NewModelThread {
		AbortingThread() { super("Test4", sd3, dx3, ""); }
		private void CallbackShow(String text) { JNIAbortKernel(); }
	}

	@Test
	public void abortStopsTheKernel() throws Exception {
		new File("IRData/Test4").mkdir();
		try {
			String res = new AbortingThread().JNINewModel("Test4", sd3, "", dx3, "", "", '2', 'l');
			// A stopped run must leave no model data behind.
			assertTrue(res, res.startsWith("Calculation stopped"));
			assertTrue(!new File("IRData/Test4/jcamp_data").exists());
		} finally {
			FileTools.deleteAllIncl("IRData/Test4");
		}
	}

	@Test(timeout = 60000)
	public void closedDialogsDeleteNoModelAndDefaultIsReservedInAnyCase() throws Exception {
		new File("IRData/Kept").mkdir();
		for (String f : new String[] {"jcamp_data", "mod_info", "mol_form"})
			Files.copy(Paths.get("IRData/Default", f), Paths.get("IRData/Kept", f));
		IRCheckGUI gui = new IRCheckGUI();
		Dialogs.closing(gui::initGUI);
		try {
			IRCheckGUI.del_mod_combo.setSelectedItem("Kept");
			// When the dialogs are closed without answering, the model's files stay in place.
			Dialogs.closing(() -> gui.actionPerformed(new ActionEvent(this, 0, "delete_model")));
			assertTrue(new File("IRData/Kept/mol_form").exists());
			// "default" differs from Default only in case and must still be refused as reserved.
			IRCheckGUI.new_mod_fld.setText("default");
			List<String> shown = Dialogs.closing(() -> gui.actionPerformed(new ActionEvent(this, 0, "new_model")));
			assertTrue(shown.toString(), shown.get(0).contains("reserved"));
		} finally {
			IRCheckGUI.frame.dispose();
			FileTools.deleteAllIncl("IRData/Kept");
		}
	}
}
