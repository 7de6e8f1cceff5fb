/*
 * Tests the help dialog's link history, the extension filter, fixed-decimal formatting and the
 * recursive folder listing, checking only what each one shows from outside: window title, button
 * state, accept results, returned strings and printed output. Tests that need files first build
 * them in a new temporary folder.
 */
package Upstream.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void helpPaneFollowsLinkAndBackReturns() throws Exception {
		File dir = Files.createTempDirectory("help").toFile();
		File first = new File(dir, "first.html"), second = new File(dir, "second.html");
		try (FileWriter w = new FileWriter(first)) { w.write("<html><body><a href=\"second.html\">on</a></body></html>"); }
		try (FileWriter w = new FileWriter(second)) { w.write("<html><body>second</body></html>"); }
		HelpDialog help = new HelpDialog(new JFrame());
		help.setPage("first.html", dir.getPath());
		URL link = second.toURI().toURL();
		// The ACTIVATED event goes straight to the editor pane, so the dialog's link listener runs
		// without a mouse click; the title is then expected to be the link's URL.
		help.ep.fireHyperlinkUpdate(new HyperlinkEvent(help.ep, HyperlinkEvent.EventType.ACTIVATED, link));
		assertEquals(link.toString(), help.getTitle());
		assertTrue(help.back_button.isEnabled());
		help.back_button.doClick();
		// After Back, the title is expected in the form "file:" plus the file path, not the URL
		// form seen after following the link.
		assertEquals("file:" + first.getPath(), help.getTitle());
		help.forward_button.doClick();
		assertEquals(link.toString(), help.getTitle());
		help.dispose();
	}

	@Test
	public void fileFilterTakesListedExtensionsAndFolders() throws Exception {
		FileFilterTools filter = new FileFilterTools(new String[] {"mol", "sdf"}, "Structures");
		File dir = Files.createTempDirectory("filter").toFile();
		assertTrue(filter.accept(new File(dir, "a.sdf")));
		// An upper-case extension is still accepted, and so is a folder.
		assertTrue(filter.accept(new File(dir, "B.SDF")));
		assertTrue(filter.accept(dir));
		assertFalse(filter.accept(new File(dir, "a.txt")));
		// A file named just "sdf", with no dot, is rejected, so the bare name ending is not enough
		// to match.
		assertFalse(filter.accept(new File(dir, "sdf")));
	}

	@Test
	public void fixedDecimalsRoundAndKeepWholeNumbers() {
		// Rounding 9.996 to two decimals carries into the whole part, giving "10.00".
		assertEquals("10.00", Convert.float2fixStrR(9.996, 0, 2));
		// A width of 6 pads on the left, so "2.35" becomes "  2.35".
		assertEquals("  2.35", Convert.float2fixStrR(2.346, 6, 2));
		// With zero decimals, whole numbers come out with no decimal point.
		assertEquals("5", Convert.float2fixStrR(5, 0, 0));
		assertEquals("123", Convert.float2fixStrR(123, 0, 0));
	}

	@Test
	public void listPrintsEachEntryAtItsLevel() throws Exception {
		File dir = Files.createTempDirectory("list").toFile();
		new File(dir, "sub").mkdir();
		new File(dir, "sub/a.txt").createNewFile();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer so the listing can be compared; the finally block
		// restores it even if list throws.
		System.setOut(new PrintStream(printed, true));
		try {
			FileTools.list(dir.getPath());
		} finally {
			System.setOut(out);
		}
		String nl = System.lineSeparator();
		// The top folder itself is not printed: "sub" appears at level zero and its file is
		// indented by five spaces.
		assertEquals("sub" + nl + "     a.txt" + nl, printed.toString());
		FileTools.deleteAllIncl(dir.getPath());
	}
}
