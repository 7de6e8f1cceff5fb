/*
 * Tests RankingInput's H NMR, C NMR, log Kow and IR rankings, its spectrum analysis and abort, its
 * display of the target spectrum, and RankingViewerGUI. One RankingInput and one three-isomer SD
 * file are built before any test and shared by all. Commands are sent on the event thread, each
 * ranking runs in its own RankingThread, and order waits for that thread before it reads the
 * ranked entry numbers.
 */
package Upstream.Ranking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import Upstream.JUME.StructureDrawing;
import Upstream.JUME.StructureEditor;
import Upstream.JUSP.SpectraViewer;
import Upstream.Utilities.FileChooserTools;

/**
 * Starts behind Assemble's ranking registration, where Rank Output opens RankingInput. Runs in
 * run/, where the log Kow model Data/Default lies.
 */
public class RankingTest {

	/**
	 * Shared by all tests, so each test sets the input fields it needs.
	 */
	static RankingInput ri;
	static String isomers;

	/** An error dialog of the program would otherwise hold a test for good. */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void open() throws Exception {
		new StructureEditor().initPreferences(null);
		ri = new RankingInput(new RankingInitializer());
		// propan-1-ol, propan-2-ol, methoxyethane
		String[] sd = new String(Files.readAllBytes(new File("IRData/training.sdf").toPath())).split("(?<=\\$\\$\\$\\$\n)");
		isomers = write(".sdf", sd[1] + sd[2] + sd[3]);
	}

	static String write(String ext, String text) throws Exception {
		File f = File.createTempFile("rank", ext);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	static void command(String cmd) throws Exception {
		SwingUtilities.invokeAndWait(() -> ri.actionPerformed(new ActionEvent(ri, 0, cmd)));
	}

	/**
	 * Waits at most 30 seconds and then returns ind_arr, even if the thread is still running.
	 */
	static int[] order(RankingThread thread, RankingData data) throws Exception {
		thread.join(30000);
		return data.ind_arr;
	}

	@Test
	public void hNmrRankingPutsTheEnteredIsomerFirst() throws Exception {
		ri.hnmr_inp_fld.setText(isomers);
		ri.hnmr_tgt_area.setText("  4.0\t1\tm\n  2.0\t1\ts\n  1.2\t6\td\n");
		command("calc_hnmr");
		// Propan-2-ol, entry 2, fits the 6 H doublet and the 1 H multiplet, so it ranks first.
		assertEquals(2, order(ri.hnmr_thread, ri.h_data)[0]);
	}

	@Test
	public void cNmrRankingPutsTheEnteredIsomerFirst() throws Exception {
		ri.cnmr_inp_fld.setText(isomers);
		// propan-1-ol, where equal deviations would put the last entry first
		ri.cnmr_tgt_area.setText("  64.2\t1\tCH2\n  25.8\t1\tCH2\n  10.0\t1\tCH3\n");
		command("calc_cnmr");
		assertEquals(1, order(ri.cnmr_thread, ri.c_data)[0]);
	}

	@Test
	public void logKowRanksByDistanceToTheTarget() throws Exception {
		ri.kow_inp_fld.setText(isomers);
		// the model gives 0.14, 0.25 and 0.32; equal values would give the order 3, 2, 1
		ri.kow_tgt_fld.setText("0.21");
		command("calc_kow");
		// The distances to 0.21 are 0.07, 0.04 and 0.11, so entry 2 is nearest, then 1, then 3.
		assertArrayEquals(new int[] {2, 1, 3}, order(ri.kow_thread, ri.k_data));
	}

	@Test
	public void abortEndsTheRunOnceWithoutAResult() throws Exception {
		// 300 copies make 900 entries, so the run lasts long enough to be aborted.
		ri.hnmr_inp_fld.setText(write(".sdf", new String(Files.readAllBytes(new File(isomers).toPath())).repeat(300)));
		ri.hnmr_tgt_area.setText("  4.0\t1\tm\n  2.0\t1\ts\n  1.2\t6\td\n");
		// Result frames from earlier tests are closed, so only a new one would be counted.
		for (Frame f : Frame.getFrames())
			if (f.getTitle().contains(" Result"))
				f.dispose();
		command("calc_hnmr");
		while (ri.hnmr_thread.prog_dlg == null || !ri.hnmr_thread.prog_dlg.isShowing())
			Thread.sleep(10);
		SwingUtilities.invokeLater(() -> ri.hnmr_thread.prog_dlg.actionPerformed(new ActionEvent(ri, 0, "abort")));
		int stops = 0, results = 0;
		// Polls every 100 ms until the thread has been dead for 20 polls in a row. Each modal
		// dialog showing counts as a stop message and each result frame as a result, and each is
		// closed once counted.
		for (int quiet = 0; quiet < 20; quiet = ri.hnmr_thread.isAlive() ? 0 : quiet + 1) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof java.awt.Dialog && ((java.awt.Dialog)w).isModal() && w.isShowing()) {
					stops++;
					w.dispose();
				} else if (w instanceof Frame && w.isShowing() && ((Frame)w).getTitle().contains(" Result")) {
					results++;
					w.dispose();
				}
		}
		assertEquals(1, stops);
		assertEquals(0, results);
	}

	/** A spectrum of Lorentzian lines (Hz, relative height) at 100 MHz, 0 to 1000 Hz. */
	static String hSpectrum(double... lines) {
		StringBuilder sb = new StringBuilder("##TITLE=h\n##JCAMP-DX=4.24\n##DATA TYPE=NMR SPECTRUM\n##XUNITS=HZ\n"
			+ "##YUNITS=ARBITRARY UNITS\n##.OBSERVE FREQUENCY=100\n##XFACTOR=1\n##YFACTOR=1\n##FIRSTX=0\n"
			+ "##LASTX=1000\n##NPOINTS=4001\n##XYDATA=(X++(Y..Y))\n");
		for (int i = 0; i < 4001; i += 8) {
			sb.append(i * 0.25);
			for (int j = i; j < Math.min(4001, i + 8); j++) {
				double y = 0.001;
				for (int k = 0; k < lines.length; k += 2)
					y += lines[k + 1] / (1 + Math.pow((j * 0.25 - lines[k]) / 0.8, 2));
				sb.append(String.format(Locale.ENGLISH, " %.5f", y));
			}
			sb.append('\n');
		}
		return sb.append("##END=\n").toString();
	}

	static void analyse(String spectrum) throws Exception {
		String path = write(".dx", spectrum);
		// The chooser is replaced so it returns the written file without showing a dialog.
		ri.file_chooser = new FileChooserTools(ri) {
			public String show(String title, String button, String def, String[] filter, String comment) {
				return path;
			}
		};
		ri.hnmr_inp_fld.setText(isomers);
		command("anlyse_hnmr");
	}

	@Test
	public void analysingASpectrumFillsTheTargetList() throws Exception {
		// propan-1-ol at 100 MHz: CH3 t 0.94, CH2 sextet 1.57, OH s 2.2, OCH2 t 3.58
		analyse(hSpectrum(88, 0.75, 94, 1.5, 100, 0.75, 142, 0.0625, 148, 0.3125, 154, 0.625, 160, 0.625, 166, 0.3125,
			172, 0.0625, 220, 1, 352, 0.5, 358, 1, 364, 0.5));
		// The target list is given in falling ppm with two decimals, a proton count and a
		// multiplicity, and the sextet at 1.57 is listed as q.
		assertEquals("  3.58\t2\tt\n  2.20\t1\ts\n  1.57\t2\tq\n  0.94\t3\tt\n", ri.hnmr_tgt_area.getText());
	}

	@Test
	public void analysisWithoutPeaksLeavesAnEmptyList() throws Exception {
		ri.hnmr_tgt_area.setText("  1.00\t1\ts\n");
		analyse(hSpectrum());
		// A flat spectrum finds no peaks, so the earlier entry is cleared rather than kept.
		assertEquals("", ri.hnmr_tgt_area.getText());
	}

	/** The IR spectrum of propan-2-ol against the Default model; ethene has no similar structure. */
	@Test
	public void irRankingPutsTheMeasuredIsomerFirst() throws Exception {
		String dx = new String(Files.readAllBytes(new File("IRData/training.dx").toPath())).split("(?=##TITLE=)")[2];
		ri.ir_inp_fld.setText(write(".sdf", new String(Files.readAllBytes(new File(isomers).toPath()))
			+ "ethene\n\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n"
			+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    1.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n  1  2  2  0  0  0  0\nM  END\n$$$$\n"));
		ri.ir_tgt_fld.setText(write(".dx", dx));
		ri.model_combo_ir.setSelectedItem("Default");
		command("calc_ir");
		// by default a structure without a prediction stands in front
		int[] order = order(ri.ir_thread, ri.i_data);
		assertEquals(4, order[0]);
		assertEquals(2, order[1]);
		// txt_arr is zero-based, so index 3 holds the text for ethene, entry 4.
		assertEquals("No similar structure in model Default", ri.i_data.txt_arr[3]);
	}

	/** Show opens the target's file in the embedded spectrum viewer. */
	@Test
	public void showingTheTargetOpensItsSpectrum() throws Exception {
		String dx = write(".dx", hSpectrum(220, 1));
		ri.hnmr_tgt_fld.setText(dx);
		command("show_spec_h");
		List<String> texts = new ArrayList<>();
		// The fields are read on the event thread, after the show command has run there.
		SwingUtilities.invokeAndWait(() -> collect(SpectraViewer.jusp_frame, JTextField.class, field -> texts.add(field.getText())));
		assertTrue(SpectraViewer.jusp_frame.isVisible());
		// the header names the file once it is loaded
		assertTrue(texts.toString(), texts.contains(dx));
	}

	@Test
	public void viewerOrdersAnSdFileByARankingFile() throws Exception {
		// The values 5, 1 and 3 ppm belong to entries 1, 2 and 3, so ascending order gives 2, 3,
		// 1.
		String crk = write(".crk", "0 5.000 ppm\n0 1.000 ppm\n0 3.000 ppm\n");
		RankingViewerGUI viewer = new RankingViewerGUI();
		SwingUtilities.invokeAndWait(() -> {
			viewer.initGUI();
			viewer.sdf_fld.setText(isomers);
			viewer.rnk_fld.setText(crk);
			viewer.actionPerformed(new ActionEvent(viewer, 0, "rank"));
		});
		List<String> prompts = new ArrayList<>();
		// Polls for up to ten seconds until the result frame shows its drawings.
		for (int i = 0; i < 100 && prompts.isEmpty(); i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f.isVisible() && f.getTitle().startsWith("NMR Ranking Result"))
					collect(f, StructureDrawing.class, drawing -> prompts.add(drawing.getPromptString()));
		}
		assertEquals(3, prompts.size());
		assertTrue(prompts.toString(), prompts.get(0).startsWith("2 ") && prompts.get(1).startsWith("3 ") && prompts.get(2).startsWith("1 "));
		// Viewing the ranking leaves the ranking file in place.
		assertTrue(new File(crk).exists());
	}

	/**
	 * Unlike find in the structure tests, a matching component is not searched inside; only
	 * non-matching containers are searched further.
	 */
	static <T> void collect(java.awt.Container c, Class<T> type, java.util.function.Consumer<T> found) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.accept(type.cast(child));
			else if (child instanceof java.awt.Container)
				collect((java.awt.Container)child, type, found);
		}
	}
}
