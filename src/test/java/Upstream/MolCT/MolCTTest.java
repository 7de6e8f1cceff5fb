/*
 * Tests the molecule model through molfile reading and writing, formula and weight, charged atoms'
 * hydrogens, element-vector formulas with placeholders, and a round trip through the undo stack.
 * The two V2000 fixtures are joined with the platform line separator, so the default reader reads
 * them as they stand. WEDGED is public so that the editor tests can load it.
 */
package Upstream.MolCT;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import Upstream.Utilities.UndoStack;

public class MolCTTest {

	/**
	 * The fixtures use the platform separator, and the CRLF test swaps it to check another
	 * separator.
	 */
	static final String NL = System.getProperty("line.separator");

	/**
	 * Three atoms and two single bonds with all z values zero, so the file counts as 2D.
	 */
	static final String ETHANOL = String.join(NL,
		"ethanol", "  test", "",
		"  3  2  0  0  0  0  0  0  0  0999 V2000",
		"    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
		"    1.2990    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
		"    2.5981    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
		"  1  2  1  0  0  0  0",
		"  2  3  1  0  0  0  0",
		"M  END", "");

	/** [NH3+][C@](C=C)(C)Cl, its wedges in the file's own convention. */
	public static final String WEDGED = String.join(NL,
		"wedged", "  test", "",
		"  6  5  0  0  1  0  0  0  0  0999 V2000",
		"   -0.0000    0.0000    0.0000 N   0  3  0  0  0  0  0  0  0  0  0  0",
		"    0.0000    1.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
		"    1.5000    1.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
		"    2.2500    2.7990    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
		"    0.0000    3.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
		"   -1.5000    1.5000    0.0000 Cl  0  0  0  0  0  0  0  0  0  0  0  0",
		"  2  1  1  1  0  0  0",
		"  2  3  1  0  0  0  0",
		"  3  4  2  0  0  0  0",
		"  2  5  1  0  0  0  0",
		"  2  6  1  6  0  0  0",
		"M  END", "");

	static MolCT_t read(String molfile) throws Exception {
		return Molfile.read(new StringReader(molfile), false, 0);
	}

	@Test
	public void molfileGivesFormulaAndWeight() throws Exception {
		MolCT_t mol = read(ETHANOL);
		assertEquals("C2 H6 O ", mol.getMolecularFormula());
		// The weight is 2 * 12.011 + 6 * 1.008 + 15.999, about 46.07.
		assertEquals(46.07, mol.getMolecularWeight(), 0.01);
	}

	@Test
	public void molfileWithOtherLineSeparatorReads() throws Exception {
		String crlf = ETHANOL.replace(NL, "\r\n");
		// With the separator passed explicitly, CRLF text reads the same, and getInformation sees
		// one entry with z always zero, so it reports two dimensions.
		assertEquals("C2 H6 O ", Molfile.read(new StringReader(crlf), "\r\n", false, 0).getMolecularFormula());
		MolfileInfo_t info = new MolfileInfo_t();
		Molfile.getInformation(info, new StringReader(crlf), "\r\n");
		assertEquals(1, info.entries);
		assertEquals(2, info.dimensions);
	}

	@Test
	public void chargedAtomsGetTheirValencies() {
		MolCT_t mol = new MolCT_t();
		Atom_t n = mol.addAtom("N", 0, 0, 0);
		n.setCharge((byte)1);
		for (int i = 0; i < 4; i++)
			mol.connectAtoms(n, mol.addAtom("C", 40 * i, 40, 0), (byte)1);
		Atom_t o = mol.addAtom("O", 0, 80, 0);
		o.setCharge((byte)-1);
		mol.connectAtoms(o, mol.addAtom("C", 40, 80, 0), (byte)1);
		// N+ with four carbons and O- with one carbon both have their valence filled and get no
		// implicit hydrogens. Each of the five carbons is a methyl, which gives 15 H.
		assertEquals(0, n.getImplicitHydrogens());
		assertEquals(0, o.getImplicitHydrogens());
		assertEquals("C5 H15 N O ", mol.getMolecularFormula());
	}

	@Test
	public void modifiedFormulaWithPlaceholdersParsesBack() {
		ElementVector_t ev = new ElementVector_t("C6H5JaQq2Cl");
		assertEquals(0, ev.err);
		// Written out, Cl comes before the placeholder symbols Ja and Qq.
		assertEquals("C6H5ClJaQq2", ev.toString(false, false));
		// The other written form must parse back to the same vector.
		assertEquals(ev.toString(false, false), new ElementVector_t(ev.toString(false, true)).toString(false, false));
		// An unknown symbol gives a nonzero error code.
		assertEquals(2, new ElementVector_t("Xx2").err);
	}

	@Test
	public void moleculeSurvivesUndoWithItsFormula() throws Exception {
		UndoStack stack = new UndoStack(20);
		stack.push(read(ETHANOL), true);
		MolCT_t back = (MolCT_t)stack.pop();
		assertEquals("C2 H6 O ", back.getMolecularFormula());
		// The popped molecule still has its formula and its three implicit hydrogens on the
		// terminal carbon.
		assertEquals(3, back.getAtom(0).getImplicitHydrogens());
	}

	@Test
	public void savedMolfileReadsBackWithAtomsBondsAndWedges() throws Exception {
		MolCT_t mol = read(WEDGED);
		StringWriter saved = new StringWriter();
		Molfile.write(mol, NL, saved);
		MolCT_t back = read(saved.toString());
		assertEquals(mol.getMolecularFormula(), back.getMolecularFormula());
		assertEquals(mol.getNumAtoms(), back.getNumAtoms());
		for (int i = 0; i < mol.getNumAtoms(); i++) {
			// Coordinates survive the write and read exactly, not just within a tolerance.
			assertEquals(mol.getAtom(i).getX(), back.getAtom(i).getX());
			assertEquals(mol.getAtom(i).getY(), back.getAtom(i).getY());
		}
		assertEquals(5, mol.getNumBonds());
		// The first bond, stored with stereo flag 1, reads as Bond_t.WEDGE_DOWN.
		assertEquals(Bond_t.WEDGE_DOWN, mol.getBond(0).getAttr());
		for (int i = 0; i < mol.getNumBonds(); i++) {
			assertEquals(mol.getBond(i).toString(), back.getBond(i).toString());
			assertEquals(mol.getBond(i).getAttr(), back.getBond(i).getAttr());
		}
	}
}
