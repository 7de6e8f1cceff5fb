/*
 * Stand-in for the native kernels, which can't be had: kernels.c forwards every JNI call of the
 * programs to a static method here. The structure kernels (2D and 3D coordinates, clipboard,
 * index) are here; the IR, NMR and log Kow kernels in IRKernel and NMRKernel. The work is
 * handed on to the Chemistry Development Kit where it does it.
 */

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import Upstream.MolCT.ElementTable_t;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class Kernels {

	static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();
	static final String FIXED_VALENCE = "fixed valence";

	/** set by abortKernel, read by the running kernel */
	static volatile boolean aborted = false;

	public static void abortKernel(Object caller) {
		aborted = true;
	}

	static boolean stopRequested() {
		return aborted;
	}

	/** Progress to the caller's CallbackShow(String), as the kernels report it. */
	static void callbackShow(Object caller, String text) {
		for (Class<?> c = caller.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Method m = c.getDeclaredMethod("CallbackShow", String.class);
				m.setAccessible(true);
				m.invoke(caller, text);
				return;
			} catch (NoSuchMethodException e) {
				continue;
			} catch (Exception e) {
				return;
			}
		}
	}

	/** The entries of an SD file, each up to its "$$$$" line (excluded). */
	static List<String> readEntries(String path) throws IOException {
		List<String> entries = new ArrayList<>();
		StringBuilder entry = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1)) {
			if (line.startsWith("$$$$")) {
				entries.add(entry.toString());
				entry.setLength(0);
			} else {
				entry.append(line).append('\n');
			}
		}
		if (entry.toString().trim().length() > 0)
			entries.add(entry.toString());
		return entries;
	}

	static IAtomContainer readMolecule(String molfile) throws Exception {
		try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(molfile))) {
			return reader.read(BUILDER.newAtomContainer());
		}
	}

	/**
	 * The molfile of a molecule, with the title and the data items of the entry it came from.
	 * The valence column, which the programs read as a fixed valence, holds the atom's fixed
	 * valence property or 0.
	 */
	static String writeMolecule(IAtomContainer mol, String entry) throws Exception {
		StringWriter sw = new StringWriter();
		try (MDLV2000Writer writer = new MDLV2000Writer(sw)) {
			writer.setWriteAromaticBondTypes(true);
			writer.write(mol);
		}
		String[] lines = sw.toString().split("\n", -1);
		lines[0] = entry.substring(0, Math.max(0, entry.indexOf('\n')));
		for (int i = 0; i < mol.getAtomCount(); i++) {
			Integer fixed = mol.getAtom(i).getProperty(FIXED_VALENCE);
			String line = lines[4 + i];
			lines[4 + i] = line.substring(0, 48) + String.format("%3d", (fixed == null) ? 0 : fixed) + line.substring(51);
		}
		String text = String.join("\n", lines);
		int end = entry.indexOf("M  END");
		String data = (end < 0) ? "" : entry.substring(entry.indexOf('\n', end) + 1);
		return text + data;
	}

	/**
	 * Maps the generator's placeholder symbols back: each 8-char record of the keys gives the
	 * placeholder (2), the element (2), the charge (2, e.g. "1-") and the valency (2). The
	 * nitro placeholder Qq becomes a nitro group.
	 */
	static void applyElementKeys(IAtomContainer mol, char[] keys) {
		String k = (keys == null) ? "" : new String(keys);
		for (int i = 0; i < mol.getAtomCount(); i++) {
			IAtom atom = mol.getAtom(i);
			String sym = (atom instanceof org.openscience.cdk.interfaces.IPseudoAtom)
				? ((org.openscience.cdk.interfaces.IPseudoAtom)atom).getLabel() : atom.getSymbol();
			if ("Qq".equals(sym)) {
				IAtom n = replace(mol, atom, "N", 1);
				IAtom o1 = BUILDER.newInstance(IAtom.class, "O"), o2 = BUILDER.newInstance(IAtom.class, "O");
				o2.setFormalCharge(-1);
				mol.addAtom(o1);
				mol.addAtom(o2);
				mol.addBond(BUILDER.newInstance(IBond.class, n, o1, IBond.Order.DOUBLE));
				mol.addBond(BUILDER.newInstance(IBond.class, n, o2, IBond.Order.SINGLE));
				continue;
			}
			for (int r = 0; r + 8 <= k.length(); r += 8) {
				if (k.substring(r, r + 2).trim().equals(sym)) {
					String charge = k.substring(r + 4, r + 6).trim();
					int q = charge.isEmpty() ? 0 : Integer.parseInt(charge.substring(0, charge.length() - 1));
					IAtom real = replace(mol, atom, k.substring(r + 2, r + 4).trim(), charge.endsWith("-") ? -q : q);
					int valency = Integer.parseInt(k.substring(r + 6, r + 8).trim());
					if (q == 0 && valency != ElementTable_t.getTable().getValency(real.getAtomicNumber(), 0))
						real.setProperty(FIXED_VALENCE, valency);
					break;
				}
			}
		}
	}

	private static IAtom replace(IAtomContainer mol, IAtom atom, String element, int charge) {
		IAtom real = BUILDER.newInstance(IAtom.class, element);
		real.setFormalCharge(charge);
		real.setPoint2d(atom.getPoint2d());
		mol.setAtom(mol.indexOf(atom), real);
		return mol.getAtom(mol.indexOf(real));
	}

	public static String calc2D(String inp, String outp, int first, int last, int dim, int[] index, char[] keys) {
		List<String> entries;
		try {
			entries = readEntries(inp);
		} catch (IOException e) {
			return "Error: can't read " + inp;
		}
		int count = (index != null) ? Math.min(index.length, entries.size()) : entries.size();
		StringBuilder out = new StringBuilder();
		int failed = 0;
		for (int k = first; k <= Math.min(last, count); k++) {
			String entry = entries.get(((index != null) ? index[k - 1] : k) - 1);
			try {
				if (dim == 3) {
					out.append(entry);
				} else {
					IAtomContainer mol = readMolecule(entry);
					applyElementKeys(mol, keys);
					new StructureDiagramGenerator().generateCoordinates(mol);
					out.append(writeMolecule(mol, entry));
				}
			} catch (Exception e) {
				failed++;
				out.append(entry);
			}
			out.append("$$$$\n");
		}
		try {
			Files.write(Paths.get(outp), out.toString().getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			return "Error: can't write " + outp;
		}
		return (failed > 0) ? "Warning: " + failed + " structure(s) without 2D coordinates" : "";
	}

	public static String calc3D(String inp, String outp, int hmin, int hmax, int gen3D, int pop, int cross) {
		try {
			String entry = readEntries(inp).get(0);
			IAtomContainer mol = readMolecule(entry);
			AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
			mol = ModelBuilder3D.getInstance(BUILDER).generate3DCoordinates(mol, false);
			for (IAtom atom : mol.atoms())
				atom.setPoint2d(null);
			Files.write(Paths.get(outp), (writeMolecule(mol, entry) + "$$$$\n").getBytes(StandardCharsets.ISO_8859_1));
			return "";
		} catch (Exception e) {
			return "Error: no 3D coordinates: " + e.getMessage();
		}
	}

	public static String getClipboardContents() {
		try {
			Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			return (text == null) ? "" : text.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static void setClipboardContents(String s) {
		StringSelection sel = new StringSelection(s);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
	}

	/** Writes path.ind: each entry's start offset, 4 bytes. Returns the count, or -2..-4. */
	public static long createIndex(String path) {
		byte[] sd;
		try {
			sd = Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			return -2;
		}
		List<Integer> starts = new ArrayList<>();
		int pos = 0;
		while (pos < sd.length) {
			int start = pos;
			boolean content = false;
			while (pos < sd.length) {
				int eol = pos;
				while (eol < sd.length && sd[eol] != '\n')
					eol++;
				boolean sep = eol - pos >= 4 && sd[pos] == '$' && sd[pos + 1] == '$' && sd[pos + 2] == '$' && sd[pos + 3] == '$';
				content |= !sep && new String(sd, pos, eol - pos, StandardCharsets.ISO_8859_1).trim().length() > 0;
				pos = eol + 1;
				if (sep)
					break;
			}
			if (content)
				starts.add(start);
		}
		DataOutputStream out;
		try {
			out = new DataOutputStream(new FileOutputStream(path + ".ind"));
		} catch (IOException e) {
			return -3;
		}
		try (DataOutputStream o = out) {
			for (int start : starts)
				o.writeInt(start);
		} catch (IOException e) {
			return -4;
		}
		return starts.size();
	}
}
