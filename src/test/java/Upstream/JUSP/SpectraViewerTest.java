/*
 * Tests the spectrum viewer and its JCAMP-DX parser on synthetic spectra written as text. Before
 * each test, main opens an IR file and the display is sized to 710 by 300. Every painting, mouse
 * and action call runs through edt, so it finishes on the Swing event thread before the test
 * asserts. The drag, command and load helpers each end with a repaint at that size, which keeps
 * the display's scale current for later pixel conversions. The parser tests listen to begin and
 * end events directly, and loads that may show dialogs go through Dialogs.closing, which returns
 * the texts shown.
 */
package Upstream.JUSP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Locale;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import Upstream.JUSP.Jcamp.JcampListener;
import Upstream.JUSP.Jcamp.JcampParser;
import Upstream.JUSP.Jcamp.SpectraData_t;
import Upstream.Utilities.Dialogs;

public class SpectraViewerTest {

	/**
	 * The viewer that main leaves in SpectraViewer.sv, taken afresh before each test.
	 */
	SpectraViewer sv;

	/** A JCAMP-DX block of n points from x0 in steps of dx with Gaussian peaks (x, height, width). */
	static String jcamp(String type, String xunits, int n, double x0, double dx, String extra, double... peaks) {
		// LASTX is derived as x0 + (n - 1) * dx, and the extra text goes in just before the data
		// table.
		StringBuilder sb = new StringBuilder("##TITLE=test\n##JCAMP-DX=4.24\n##DATA TYPE=" + type
			+ "\n##XUNITS=" + xunits + "\n##YUNITS=ABSORBANCE\n##XFACTOR=1\n##YFACTOR=1\n##FIRSTX=" + x0
			+ "\n##LASTX=" + (x0 + (n - 1) * dx) + "\n##NPOINTS=" + n + "\n" + extra + "##XYDATA=(X++(Y..Y))\n");
		// Each data line starts with its first x and holds up to five y values. For example, n =
		// 361 gives 73 lines, and the last line holds one value for point 360.
		for (int i = 0; i < n; i += 5) {
			sb.append(x0 + i * dx);
			for (int j = i; j < Math.min(n, i + 5); j++) {
				// Each point is a baseline of 0.05 plus, for each peak, height * exp(-((x -
				// centre) / width)^2).
				double x = x0 + j * dx, y = 0.05;
				for (int p = 0; p < peaks.length; p += 3)
					y += peaks[p + 1] * Math.exp(-Math.pow((x - peaks[p]) / peaks[p + 2], 2));
				// Locale.ENGLISH keeps the decimal point whatever the default locale is.
				sb.append(String.format(Locale.ENGLISH, " %.4f", y));
			}
			sb.append('\n');
		}
		return sb.append("##END=\n").toString();
	}

	static String write(String text) throws Exception {
		File f = File.createTempFile("spec", ".dx");
		try (FileWriter w = new FileWriter(f)) { w.write(text); }
		return f.getPath();
	}

	/**
	 * IR runs over 361 points from 400 to 4000 (400 + 360 * 10) with peaks at 1700 and 2950. NMR
	 * runs over 101 points from 0 to 1000 Hz at 100 MHz, which is 0 to 10 ppm. NMR_PPM runs from 0
	 * to 10 ppm with one peak at 3.
	 */
	static final String IR = jcamp("INFRARED SPECTRUM", "1/CM", 361, 400, 10, "", 1700, 0.8, 30, 2950, 0.5, 40);
	static final String NMR = jcamp("NMR SPECTRUM", "HZ", 101, 0, 10, "##.OBSERVE FREQUENCY=100\n", 300, 100, 8, 700, 50, 8);
	static final String NMR_PPM = jcamp("NMR SPECTRUM", "PPM", 101, 0, 0.1, "##.OBSERVE FREQUENCY=400\n", 3, 100, 0.08);

	@Before
	public void open() throws Exception {
		SpectraViewer.main(new String[] {write(IR)});
		sv = SpectraViewer.sv;
		edt(() -> {
			// The size is set and passed to updateDimensions on the event thread before the first
			// painting.
			sv.sd.setSize(710, 300);
			sv.sd.updateDimensions(sv.sd.getSize());
		});
		paint();
	}

	/** Runs on the event thread, as the viewer's own painting does. */
	static void edt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void paint() {
		image();
	}

	BufferedImage image() {
		BufferedImage img = new BufferedImage(710, 300, BufferedImage.TYPE_INT_RGB);
		// the shown frame may lay the panel out anew, so each picture is taken at the test's size
		edt(() -> {
			sv.sd.setSize(710, 300);
			sv.sd.paint(img.getGraphics());
		});
		return img;
	}

	/**
	 * Counts the pixels that differ over the full 710 by 300 area, so both images must be at least
	 * that large.
	 */
	static int differ(BufferedImage a, BufferedImage b) {
		int diff = 0;
		for (int x = 0; x < 710; x++)
			for (int y = 0; y < 300; y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					diff++;
		return diff;
	}

	/**
	 * A single button-1 event at (x, y) that has the display as its source.
	 */
	MouseEvent mouse(int id, int x, int y) {
		return new MouseEvent(sv.sd, id, 0, InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	void drag(int x1, int y1, int x2, int y2) {
		edt(() -> {
			// Press, drag and release run in one event-thread task, so no painting can fall
			// between them.
			sv.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x1, y1));
			sv.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x2, y2));
			sv.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x2, y2));
		});
		paint();
	}

	void command(String cmd) {
		edt(() -> sv.actionPerformed(new ActionEvent(sv, 0, cmd)));
		paint();
	}

	void load(String text) throws Exception {
		String path = write(text);
		edt(() -> sv.load(path));
		paint();
	}

	SpectraData_t data() {
		return (SpectraData_t)sv.handle.getObject();
	}

	@Test
	public void opensSpectrumAndEnablesItsPopupItems() throws Exception {
		assertTrue(sv.sd.spec_loaded);
		assertEquals(361, data().xData.length);
		// The IR file ends at 4000, which becomes the top of the x range.
		assertEquals(4000, sv.sd.wz_max, 1e-6);
		JMenuItem absTra = (JMenuItem)sv.popup_menu.getComponent(2);
		assertTrue(absTra.isEnabled());
		load(NMR);
		absTra = (JMenuItem)sv.popup_menu.getComponent(2);
		// Item 2 turns off once an NMR spectrum is loaded, while item 3 is enabled for it.
		assertFalse(absTra.isEnabled());
		assertTrue(((JMenuItem)sv.popup_menu.getComponent(3)).isEnabled());
	}

	@Test(timeout = 20000)
	public void dragZoomsUndoAndResetRestore() {
		double left = sv.sd.wz_left, right = sv.sd.wz_right, top = sv.sd.wz_top;
		drag(200, 100, 400, 200);
		// The zoomed range must lie strictly inside the old one, with left > wz_max and wz_min >
		// right, so for this IR plot x falls from left to right.
		assertTrue(sv.sd.wz_max < left && sv.sd.wz_min > right);
		assertTrue(sv.sd.wz_top < top);
		command("undo");
		assertEquals(left, sv.sd.wz_left, 1e-9);
		assertEquals(top, sv.sd.wz_top, 1e-9);
		// A purely vertical drag, which reset must undo along with everything else.
		drag(300, 100, 300, 250);
		command("reset");
		assertEquals(left, sv.sd.wz_left, 1e-9);
		assertEquals(right, sv.sd.wz_right, 1e-9);
	}

	@Test
	public void pixelAndWorldYAreInverse() {
		sv.sd.wz_bottom = 0.2;
		// convertWorldyToPixel returns an int, so the round trip may be off by a rounding, and the
		// test allows 2 / y_fac.
		assertEquals(0.5, sv.sd.convertPixelyToWorld(sv.sd.convertWorldyToPixel(0.5)), 2 / sv.sd.y_fac);
	}

	@Test
	public void hzPpmSwitchesBackAndResetWithoutDrift() throws Exception {
		load(NMR);
		double[] ppm = data().xData.clone();
		// The file is in Hz from 0 to 1000 at 100 MHz, and loading stores it in ppm, so the last
		// point is 1000 / 100 = 10.
		assertEquals(10.0, ppm[ppm.length - 1], 1e-9);
		command("hztoppm");
		assertEquals(1000.0, data().xData[100], 1e-9);
		command("hztoppm");
		// Two switches back to back must give the same ppm values again within 1e-9, with no drift
		// from the repeated conversion.
		assertArrayEquals(ppm, data().xData, 1e-9);
		command("reset");
		assertArrayEquals(ppm, data().xData, 1e-9);
	}

	@Test
	public void resetReturnsToTheFileUnitAndAUnitChangeDropsUndo() throws Exception {
		load(NMR_PPM);
		double[] ppm = data().xData.clone();
		command("reset");
		assertArrayEquals(ppm, data().xData, 1e-9);
		assertEquals(10.0, sv.sd.wz_max, 1e-6);
		drag(200, 100, 400, 200);
		assertTrue(sv.undo_button.isEnabled());
		command("hztoppm");
		// After a unit change the undo button is off, since the undo history was recorded in the
		// old unit.
		assertFalse(sv.undo_button.isEnabled());
		drag(200, 100, 400, 200);
		command("reset");
		// Reset restores the unit the file was written in, and undo stays off.
		assertEquals("PPM", sv.sd.x_units);
		assertArrayEquals(ppm, data().xData, 1e-9);
		assertFalse(sv.undo_button.isEnabled());
	}

	@Test
	public void integralAndGridChangeTheDrawing() {
		BufferedImage plain = image();
		command("integral");
		BufferedImage integral = image();
		assertTrue(differ(plain, integral) > 50);
		command("grid");
		assertTrue(differ(integral, image()) > 50);
	}

	@Test
	public void absTraTurnsTheCurveAndItsLabelAndBack() {
		BufferedImage abs = image();
		// The signed pixel span from yMin to yMax, whose sign gives the direction the curve
		// points.
		int up = sv.sd.convertWorldyToPixel(data().yMax) - sv.sd.convertWorldyToPixel(data().yMin);
		command("abstotra");
		assertEquals("TRANSMITTANCE", sv.sd.y_units);
		// A negative product means that span changed sign, so the curve is drawn upside down.
		assertTrue(up * (sv.sd.convertWorldyToPixel(data().yMax) - sv.sd.convertWorldyToPixel(data().yMin)) < 0);
		assertTrue(differ(abs, image()) > 50);
		command("abstotra");
		assertEquals("ABSORBANCE", sv.sd.y_units);
		// Switching back gives a picture identical to the first.
		assertEquals(0, differ(abs, image()));
	}

	@Test
	public void clickPicksPeakAndReadOutShowsDecimals() {
		// The pixel is computed where the click is handled, so a repaint at another size can't
		// come between.
		edt(() -> sv.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, sv.sd.convertWorldxToPixel(1690), 150)));
		assertTrue(sv.sd.pinpt_cursor);
		assertEquals(1700, sv.sd.cursor_x, 1e-9);
		edt(() -> sv.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 300, sv.sd.convertWorldyToPixel((data().yMin + data().yMax) / 2))));
		// The midpoint between yMin and yMax reads as about 50 %.
		assertEquals(50, Double.parseDouble(sv.footer.getText().replaceAll(".*y = (.*) %", "$1")), 1);
		// A drag across the low band from y 250 to 280 zooms in far enough that the readout needs
		// decimals.
		drag(100, 250, 600, 280);
		edt(() -> sv.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 300, 200)));
		assertNotEquals(0, sv.sd.y_format);
		assertTrue(sv.footer.getText(), sv.footer.getText().matches("x = .*, y = -?[0-9]+\\.[0-9]+ %"));
	}

	@Test(timeout = 20000)
	public void fileThatIsNotJcampLeavesViewerUsable() throws Exception {
		// A failed load must leave the viewer able to load the next file, and the timeout stops a
		// hang.
		load("just some text\n");
		load(IR);
		assertEquals(361, data().xData.length);
	}

	@Test
	public void endRightAfterXYDataIsSeen() throws Exception {
		int[] ends = new int[1];
		JcampParser parser = new JcampParser(new StringReader(IR + NMR));
		parser.addJcampListener(new JcampListener() {
			public void jcampBegin(String title) {}
			public void jcampEnd(String title) { ends[0]++; }
			public void jcampNote(JcampParser.Note note) {}
			public void jcampData(Object data) {}
		});
		parser.parse();
		// IR followed by NMR must report one end for each block.
		assertEquals(2, ends[0]);
	}

	@Test
	public void recordsAfterANestedBlockBelongToTheEnclosingOne() throws Exception {
		java.util.List<String> events = new java.util.ArrayList<>();
		// An outer block declared as a link holds the IR block, and its DATA TYPE and END come
		// after the nested END.
		JcampParser parser = new JcampParser(new StringReader("##TITLE=link\n##JCAMP-DX=5.00\n" + IR + "##DATA TYPE=LINK\n##END=\n"));
		JcampListener listener = new JcampListener() {
			public void jcampBegin(String type) { events.add("begin " + type); }
			public void jcampEnd(String type) { events.add("end " + type); }
			public void jcampNote(JcampParser.Note note) {}
			public void jcampData(Object data) {}
		};
		parser.addJcampListener(listener);
		parser.parse();
		assertEquals("[begin INFRARED SPECTRUM, end INFRARED SPECTRUM, begin LINK, end LINK]", events.toString());
		// a comment after the last value of each data line, then two blocks in a row
		events.clear();
		// The regex appends a "$$ c" comment to every line that starts with a digit, which covers
		// each data line, and a second IR block follows directly.
		parser = new JcampParser(new StringReader(IR.replaceAll("(?m)^(\\d.*)$", "$1 \\$\\$ c") + IR));
		parser.addJcampListener(listener);
		parser.parse();
		assertEquals("[begin INFRARED SPECTRUM, end INFRARED SPECTRUM, begin INFRARED SPECTRUM, end INFRARED SPECTRUM]", events.toString());
	}

	/** Loads as the Load button does, closing each dialog shown; gives the texts shown. */
	java.util.List<String> loadClosingDialogs(String text) throws Exception {
		String path = write(text);
		return Dialogs.closing(() -> edt(() -> sv.load(path)));
	}

	/**
	 * Five points from 4003 down to 3963, with x scaled by XFACTOR 10 and all y values on one
	 * line.
	 */
	static final String SCALED_X = "##TITLE=x\n##JCAMP-DX=4.24\n##DATA TYPE=INFRARED SPECTRUM\n##XUNITS=1/CM\n"
		+ "##YUNITS=ABSORBANCE\n##XFACTOR=10\n##YFACTOR=1\n##FIRSTX=4003\n##LASTX=3963\n##NPOINTS=5\n"
		+ "##XYDATA=(X++(Y..Y))\n400 1 2 3 4 5\n";

	@Test(timeout = 20000)
	public void xFactorAboveOneAndDataUpToTheFileEndRead() throws Exception {
		// the first x, 4003 in the header, stands in the file as 400 times the factor 10
		assertEquals("[]", loadClosingDialogs(SCALED_X + "##END=\n").toString());
		assertEquals(5, data().xData.length);
		// Dropping the END record and the final newline must still give all five values, with the
		// last y equal to 5.
		assertEquals("[]", loadClosingDialogs(SCALED_X.replace("4 5\n", "4 5")).toString());
		assertEquals(5, data().yData[4], 0.001);
	}

	@Test(timeout = 20000)
	public void failedLoadIsShownAndKeepsTheLoadedFile() throws Exception {
		String loaded = sv.getFileName();
		// NPOINTS = 3 disagrees with the five values, so the load must fail with one message.
		java.util.List<String> shown = loadClosingDialogs(SCALED_X.replace("NPOINTS=5", "NPOINTS=3"));
		assertTrue(shown.toString(), shown.size() == 1 && shown.get(0).startsWith("Can't load"));
		assertEquals(loaded, sv.getFileName());
	}

	@Test(timeout = 20000)
	public void plotNarrowerThanALabelPaints() {
		edt(() -> {
			sv.sd.setSize(90, 300);
			sv.sd.paint(new BufferedImage(90, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
		});
	}
}
