/*
 * Drives the structure editor and the paged structure display through their public calls. It
 * covers loading molfiles that have no coordinates, comparing offscreen pictures pixel by pixel,
 * paging an SD file nine entries at a time, projecting a 3D view back into the editor, and copy
 * and paste. One StructureEditor is built before any test runs and is shared by the editor tests,
 * each of which first sets an empty molecule. Helpers build chain molfiles, write them to
 * temporary files, search Swing component trees and paint a molecule offscreen.
 */
package Upstream.JUME;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import Upstream.JUME.GUI3D.Structure3D;
import Upstream.MolCT.MolCT_t;
import Upstream.MolCT.MolCTTest;
import Upstream.MolCT.Molfile;

public class StructureKernelsTest {

	/**
	 * Shared by every test that uses the editor, so each of those tests replaces the molecule
	 * before it loads anything.
	 */
	static StructureEditor se;

	@BeforeClass
	public static void startEditor() {
		// Built once for the class, run through mainExtern with empty arrays, and given its
		// preferences before the first test.
		se = new StructureEditor();
		StructureEditor.mainExtern(se, null, new String[0], new String[0], false, false);
		se.initPreferences(null);
	}

	/**
	 * Builds a V2000 molfile that places every atom at 0,0,0 and joins atoms i and i+1 by a single
	 * bond. For example ("ethanol", "C", "C", "O") gives a counts line of 3 atoms and 2 bonds and
	 * the bonds 1-2 and 2-3. The all-zero coordinates let tests check that the loader lays the
	 * atoms out.
	 */
	static String molfile(String title, String... chain) {
		StringBuilder sb = new StringBuilder(title + "\n  test\n\n");
		sb.append(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000\n", chain.length, chain.length - 1));
		for (String atom : chain)
			sb.append(String.format("    0.0000    0.0000    0.0000 %-3s 0  0  0  0  0  0  0  0  0  0  0  0\n", atom));
		for (int i = 1; i < chain.length; i++)
			sb.append(String.format("%3d%3d  1  0  0  0  0\n", i, i + 1));
		return sb.append("M  END\n").toString();
	}

	static File write(String text) throws Exception {
		File f = File.createTempFile("kern", ".sdf");
		try (FileWriter w = new FileWriter(f)) { w.write(text); }
		return f;
	}

	/**
	 * Walks the tree depth first and adds each component of the given type in component order. A
	 * matching component that is itself a container is searched too, so nested matches are also
	 * found. It returns the list it was given, so a call can start from a new list inline.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				find((Container)child, type, found);
		}
		return found;
	}

	/**
	 * Gives the prompt of each drawing on the display's current page in layout order, which tells
	 * which entries the page shows.
	 */
	static List<String> prompts(StructureDisplay disp) {
		List<String> p = new ArrayList<>();
		for (StructureDrawing d : find(disp.frame.getContentPane(), StructureDrawing.class, new ArrayList<>()))
			p.add(d.getPromptString());
		return p;
	}

	/** The configuration of a molfile, as SMILES in the file's atom order. */
	static String smiles(String molfile) throws Exception {
		try (MDLV2000Reader r = new MDLV2000Reader(new StringReader(molfile))) {
			// The Stereo flavour keeps the chirality that the wedges define, so two files give
			// equal strings only when their configurations match.
			return new SmilesGenerator(SmiFlavor.Stereo).create(r.read(SilentChemObjectBuilder.getInstance().newAtomContainer()));
		}
	}

	/** The editor's molecule as Save writes it. */
	static String saved() throws Exception {
		StringWriter sw = new StringWriter();
		Molfile.write((MolCT_t)se.getHandle().getObject(), StructureEditor.SYSTEM_NL, sw);
		return sw.toString();
	}

	/**
	 * Puts a StructureDrawing in a frame that addNotify makes displayable without showing it,
	 * paints it at 300 by 300 into an image and disposes the frame. It returns the 90000 pixels
	 * row by row, so two molecules can be compared with assertArrayEquals.
	 */
	static int[] paint(MolCT_t mol) {
		StructureDrawing d = new StructureDrawing(new DataHandle(mol));
		JFrame frame = new JFrame();
		frame.add(d);
		frame.addNotify();
		d.setSize(300, 300);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		d.paint(img.getGraphics());
		frame.dispose();
		return img.getRGB(0, 0, 300, 300, null, 0, 300);
	}

	@Test
	public void molfileWithoutCoordinatesGets2DCoordinates() throws Exception {
		se.setMolecule(new MolCT_t());
		se.load(write(molfile("ethanol", "C", "C", "O")).getPath());
		MolCT_t mol = (MolCT_t)se.getHandle().getObject();
		assertEquals("C2 H6 O ", mol.getMolecularFormula());
		// All atoms came in at one point, so a nonzero width shows that the loader gave them 2D
		// positions.
		assertTrue(mol.getExtent(false).width > 0);
	}

	@Test
	public void aromaticMolfileWithoutCoordinatesIsLaidOutAndDrawn() throws Exception {
		// String.replace changes every bond line, so all five chain bonds become type 4. The
		// counts line "  6  5" becomes "  6  6", and a sixth type 4 bond from atom 6 back to atom
		// 1 closes the ring before M  END.
		String benzene = molfile("benzene", "C", "C", "C", "C", "C", "C").replace("  1  0  0  0  0\n", "  4  0  0  0  0\n")
			.replace("  6  5  0", "  6  6  0").replace("M  END", "  6  1  4  0  0  0  0\nM  END");
		se.setMolecule(new MolCT_t());
		se.load(write(benzene).getPath());
		MolCT_t mol = (MolCT_t)se.getHandle().getObject();
		assertEquals("C6 H6 ", mol.getMolecularFormula());
		Set<Point> points = new HashSet<>();
		for (int i = 0; i < mol.getNumAtoms(); i++)
			points.add(new Point(mol.getAtom(i).getX(), mol.getAtom(i).getY()));
		// Six distinct points means no two ring atoms were left on the same spot.
		assertEquals(6, points.size());
		int[] aromatic = paint(mol);
		for (int i = 0; i < mol.getNumBonds(); i++)
			mol.getBond(i).setType((byte)1);
		// After every bond is set to single the picture is identical, so the aromatic ring is
		// drawn exactly as single bonds.
		assertArrayEquals(paint(mol), aromatic);
	}

	@Test
	public void bondAfterAnUndrawnDoubleBondIsDrawn() throws Exception {
		// Atoms 0 and 1 both sit at the origin, which makes a zero-length double bond, while atoms
		// 2 and 3 form a visible single bond along y = 80. The two molecules differ only in which
		// bond is added first.
		MolCT_t first = new MolCT_t(), last = new MolCT_t();
		for (MolCT_t mol : new MolCT_t[] {first, last}) {
			mol.addAtom("C", 0, 0, 0);
			mol.addAtom("C", 0, 0, 0);
			mol.addAtom("C", 0, 80, 0);
			mol.addAtom("C", 80, 80, 0);
		}
		first.connectAtoms(first.getAtom(0), first.getAtom(1), (byte)2);
		first.connectAtoms(first.getAtom(2), first.getAtom(3), (byte)1);
		last.connectAtoms(last.getAtom(2), last.getAtom(3), (byte)1);
		last.connectAtoms(last.getAtom(0), last.getAtom(1), (byte)2);
		// Equal pictures show that the later single bond is drawn whether or not the zero-length
		// double bond comes before it.
		assertArrayEquals(paint(last), paint(first));
	}

	@Test
	public void sdFileOfTwentyPagesNineAtATimeWithIndex() throws Exception {
		StringBuilder sd = new StringBuilder();
		for (int i = 0; i < 20; i++)
			sd.append(molfile("entry " + i, ("C ".repeat(i / 2) + "C C " + (i % 2 == 0 ? "O" : "N")).split(" "))).append("$$$$\n");
		File f = write(sd.toString());
		StructureDisplay disp = new StructureDisplay(f.getPath(), 0);
		disp.newFrame(null, "twenty", 2, 3, 3, 100, 100, false);
		// The display counts entries in the background, so the test polls for up to ten seconds
		// until all 20 are known.
		for (int i = 0; i < 100 && disp.num_structures != 20; i++)
			Thread.sleep(100);
		assertEquals(20, disp.num_structures);
		// An 80-byte index for 20 entries means four bytes per entry.
		assertTrue(new File(f.getPath() + ".ind").length() == 80);
		assertEquals(9, prompts(disp).size());

		List<JTextField> fields = find(disp.frame.getContentPane(), JTextField.class, new ArrayList<>());
		JTextField index = fields.get(0), page = fields.get(1);
		page.setText("7");
		page.postActionEvent();
		// Twenty entries at nine per page make pages 1-9, 10-18 and 19-20, so a request for page 7
		// is cut back to the last page, 3.
		assertEquals("3", page.getText());
		assertEquals("[19, 20]", prompts(disp).toString());
		index.setText("11");
		index.postActionEvent();
		// Entry 11 lies on page two, which starts at entry 10 and is a full page of nine.
		assertTrue(prompts(disp).contains("11"));
		assertEquals(9, prompts(disp).size());
		StructureDrawing first = find(disp.frame.getContentPane(), StructureDrawing.class, new ArrayList<>()).get(0);
		assertEquals("10", first.getPromptString());
		// The prompt is one-based, so "10" is entry index 9: six carbons and an amine nitrogen.
		assertEquals("C6 H15 N ", ((MolCT_t)first.getDataHandle().getObject()).getMolecularFormula());
		disp.frame.dispose();
	}

	/** A ranking's order: the index field finds an entry that heads the second page. */
	@Test
	public void indexInARankingOrderShowsItsPage() throws Exception {
		StringBuilder sd = new StringBuilder();
		int[] order = new int[12];
		for (int i = 0; i < 12; i++) {
			sd.append(molfile("entry " + i, "C", "O")).append("$$$$\n");
			// The order lists entries 12, 11, down to 1, so entry 3 stands in position 10, which
			// is the first slot of page two at nine per page.
			order[i] = 12 - i;
		}
		StructureDisplay disp = new StructureDisplay(write(sd.toString()).getPath(), 0);
		disp.newFrame(null, "ranked", 2, 3, 3, 100, 100, false, null, null, order);
		for (int i = 0; i < 100 && disp.num_structures != 12; i++)
			Thread.sleep(100);
		JTextField index = find(disp.frame.getContentPane(), JTextField.class, new ArrayList<>()).get(0);
		// entry 3 stands tenth in this order
		index.setText("3");
		index.postActionEvent();
		assertTrue(prompts(disp).toString(), prompts(disp).contains("3"));
		disp.frame.dispose();
	}

	@Test
	public void pageFieldAllowsNoEmptyPage() throws Exception {
		StringBuilder sd = new StringBuilder();
		for (int i = 0; i < 18; i++)
			sd.append(molfile("entry " + i, "C", "O")).append("$$$$\n");
		StructureDisplay disp = new StructureDisplay(write(sd.toString()).getPath(), 0);
		disp.newFrame(null, "eighteen", 2, 3, 3, 100, 100, false);
		for (int i = 0; i < 100 && disp.num_structures != 18; i++)
			Thread.sleep(100);
		JTextField page = find(disp.frame.getContentPane(), JTextField.class, new ArrayList<>()).get(1);
		page.setText("3");
		page.postActionEvent();
		// Eighteen entries fill exactly two pages of nine, so page 3 would be empty and the field
		// falls back to 2.
		assertEquals("2", page.getText());
		disp.frame.dispose();
	}

	@Test
	public void threeDCoordinatesAndProjectionBackToEditor() throws Exception {
		se.setMolecule(new MolCT_t());
		se.load(write(molfile("propanol", "C", "C", "C", "O")).getPath());
		StructureEditor.display3D(null, (MolCT_t)se.getHandle().getObject());
		Structure3D s3d = null;
		// The last Structure3D found in any visible frame is taken as the window that display3D
		// just opened.
		for (Frame fr : Frame.getFrames())
			if (fr.isVisible())
				for (Structure3D s : find(fr, Structure3D.class, new ArrayList<>()))
					s3d = s;
		assertTrue(s3d != null);
		s3d.rotate(0.5, 0.5);
		((ActionListener)s3d.getParent()).actionPerformed(new ActionEvent(s3d, 0, "project_to_jume 0"));
		MolCT_t mol = (MolCT_t)se.getHandle().getObject();
		// The four projected atoms are added after the four loaded ones, which doubles the
		// propanol formula C3 H8 O. Every projected atom has z = 0, and atoms 4 and 5 keep
		// distinct x values.
		assertEquals(8, mol.getNumAtoms());
		assertEquals("C6 H16 O2 ", mol.getMolecularFormula());
		for (int i = 4; i < 8; i++)
			assertEquals(0, mol.getAtom(i).getZ());
		assertNotEquals(mol.getAtom(4).getX(), mol.getAtom(5).getX());
	}

	@Test
	public void copyAndPasteKeepTheConfigurationThatSaveKeeps() throws Exception {
		se.setMolecule(new MolCT_t());
		se.load(write(MolCTTest.WEDGED).getPath());
		assertEquals(smiles(MolCTTest.WEDGED), smiles(saved()));
		se.actionPerformed(new ActionEvent(se, 0, "copy"));
		assertEquals(smiles(MolCTTest.WEDGED), smiles(StructureDisplay.JNIgetClipboardContents()));
		// The editor still holds the loaded molecule, so pasting adds a second copy: 6 + 6 atoms,
		// with the two charged nitrogens giving 2+.
		se.actionPerformed(new ActionEvent(se, 0, "paste"));
		MolCT_t mol = (MolCT_t)se.getHandle().getObject();
		assertEquals(12, mol.getNumAtoms());
		assertEquals("C8 H18 N2 Cl2 2+", mol.getMolecularFormula());

		se.setMolecule(new MolCT_t());
		// Pasting into an empty molecule from text set directly on the clipboard must keep the
		// configuration that Save writes.
		StructureDisplay.JNIsetClipboardContents(MolCTTest.WEDGED);
		se.actionPerformed(new ActionEvent(se, 0, "paste"));
		assertEquals(smiles(MolCTTest.WEDGED), smiles(saved()));
	}
}
