/*
 * Stand-in for the external structure generator, which can't be had. Run by Assemble as
 * Assemble.BC "<core>.dat" "<core>.out" (run/Assemble.BC starts it). It reads the .dat and its
 * fragment molfile as AssembleGUI.writeAssembleInput writes them, enumerates every constitutional
 * isomer of the formula that keeps the fragments (atoms, fixed bonds, explicit hydrogens, open
 * valences), keeps those meeting every constraint line, and writes them as an SD file. A
 * sub-project (Editor input structures:) filters the master's output instead. Isomorphic
 * intermediates and results are told apart by the CDK's canonical SMILES.
 */

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import Upstream.MolCT.ElementTable_t;
import Upstream.MolCT.ElementVector_t;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class AssembleGenerator {

	/** A structure over the heavy atoms: symbols, valencies, hydrogens, bond orders. */
	static class Mol {
		String[] sym;
		int[] val, h;
		int[][] ord;

		Mol(int n) {
			sym = new String[n];
			val = new int[n];
			h = new int[n];
			ord = new int[n][n];
		}

		int n() { return sym.length; }

		int sum(int i) {
			int s = 0;
			for (int o : ord[i])
				s += o;
			return s;
		}
	}

	static final SmilesGenerator SMILES = new SmilesGenerator(SmiFlavor.Canonical);

	Map<String, Integer> valency = new LinkedHashMap<>();
	List<String> constraints = new ArrayList<>();
	Set<String> fixedLines = new HashSet<>();
	String formula, fragments, editorInput, editorOutput;
	int found = 0;

	public static void main(String[] args) throws Exception {
		long start = System.currentTimeMillis();
		AssembleGenerator gen = new AssembleGenerator();
		String error = gen.read(unquote(args[0]));
		if (error != null) {
			System.out.println(error);
			return;
		}
		System.out.println("Initialized " + unquote(args[0]));
		try (PrintWriter out = new PrintWriter(unquote(args[1]), "ISO-8859-1")) {
			if (gen.editorInput != null) {
				int passed = gen.filter(out);
				System.out.println("Editor has passed " + passed + " structures");
			} else {
				gen.generate(out);
				System.out.println("Number of structures: " + gen.found);
			}
		}
		System.out.println("Total computation time: " + (System.currentTimeMillis() - start) / 1000.0 + " s");
	}

	/** Assemble passes its file names in quotes, which reach here as they are. */
	static String unquote(String s) {
		return s.replace("\"", "");
	}

	/** Reads the .dat; returns a message for a line it can't honour, or null. */
	String read(String dat) throws IOException {
		try (BufferedReader r = new BufferedReader(new FileReader(dat))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty())
					continue;
				if (line.startsWith("Fragments:"))
					fragments = line.substring(10).trim();
				else if (line.startsWith("Molecular formula:"))
					formula = line.substring(18).trim();
				else if (line.startsWith("Editor input structures:"))
					editorInput = line.substring(24).trim();
				else if (line.startsWith("Editor output structures:"))
					editorOutput = line.substring(25).trim();
				else if (line.startsWith("New element:")) {
					String[] f = line.substring(12).trim().split("\\s+");
					valency.put(f[0], Integer.parseInt(f[1]));
				} else if (line.startsWith("Fixed bond:"))
					fixedLines.add(line.substring(11).trim().replaceAll("\\s+", " "));
				else if (line.matches("(Neighboring|Cycle|Alfa-beta unsaturation|Vicinal hydrogen|Branch) atom tag: .*")
						|| line.matches("(Rings|Cycles|Double bonds|Triple bonds|Topological symmetry|Atom|CSizes|Substructures"
							+ "|Proton: hetero|Proton: cyclopropyl|Proton: vinyl-aromatic)\\b.*"))
					constraints.add(line);
				else
					return "Error: input line not supported: " + line;
			}
		}
		if (editorInput == null && formula == null)
			return "Error: no molecular formula";
		return null;
	}

	int valencyOf(String sym) {
		if (valency.containsKey(sym))
			return valency.get(sym);
		ElementTable_t t = ElementTable_t.getTable();
		return t.getValency(t.getAtomicNumber(sym), 0);
	}

	/** The molfile's atoms and bonds: symbols and, per bond, {atom1, atom2, order} (0-based). */
	static List<int[]> readMolfile(String path, List<String> atoms) throws IOException {
		List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(path), java.nio.charset.StandardCharsets.ISO_8859_1);
		return parseMolfile(lines, 0, atoms);
	}

	static List<int[]> parseMolfile(List<String> lines, int first, List<String> atoms) {
		String counts = lines.get(first + 3);
		int na = Integer.parseInt(counts.substring(0, 3).trim()), nb = Integer.parseInt(counts.substring(3, 6).trim());
		for (int i = 0; i < na; i++)
			atoms.add(lines.get(first + 4 + i).substring(31, 34).trim());
		List<int[]> bonds = new ArrayList<>();
		for (int i = 0; i < nb; i++) {
			String l = lines.get(first + 4 + na + i);
			bonds.add(new int[] {Integer.parseInt(l.substring(0, 3).trim()) - 1, Integer.parseInt(l.substring(3, 6).trim()) - 1,
				Integer.parseInt(l.substring(6, 9).trim())});
		}
		return bonds;
	}

	// ---- generation ----

	int n;
	int[] cap, cls, explicitH;
	boolean[] closed;
	boolean[][] fixed;
	int[] molIndex; // heavy atom -> index in the fragment molfile

	void generate(PrintWriter out) throws Exception {
		List<String> atoms = new ArrayList<>();
		List<int[]> bonds = readMolfile(fragments, atoms);
		// heavy atoms in molfile order; hydrogens fix the count of the atom they are bound to
		List<Integer> heavy = new ArrayList<>();
		int[] toHeavy = new int[atoms.size()];
		for (int i = 0; i < atoms.size(); i++) {
			toHeavy[i] = atoms.get(i).equals("H") ? -1 : heavy.size();
			if (toHeavy[i] >= 0)
				heavy.add(i);
		}
		n = heavy.size();
		Mol start = new Mol(n);
		molIndex = new int[n];
		explicitH = new int[n];
		boolean[] anyBond = new boolean[n], bonded = new boolean[n];
		fixed = new boolean[n][n];
		for (int i = 0; i < n; i++) {
			molIndex[i] = heavy.get(i);
			start.sym[i] = atoms.get(heavy.get(i));
			start.val[i] = valencyOf(start.sym[i]);
		}
		for (int[] b : bonds) {
			int a1 = toHeavy[b[0]], a2 = toHeavy[b[1]];
			if (a1 < 0 || a2 < 0) {
				explicitH[(a1 < 0) ? a2 : a1]++;
				bonded[(a1 < 0) ? a2 : a1] = true;
				continue;
			}
			start.ord[a1][a2] = start.ord[a2][a1] = b[2];
			bonded[a1] = bonded[a2] = true;
			// a bond of the molfile that no "Fixed bond:" line names is an any-bond: order free
			boolean isFixed = fixedLines.contains((b[0] + 1) + " " + (b[1] + 1))
				|| fixedLines.contains((b[1] + 1) + " " + (b[0] + 1));
			fixed[a1][a2] = fixed[a2][a1] = isFixed;
			if (!isFixed)
				anyBond[a1] = anyBond[a2] = true;
		}
		// the formula gives the hydrogens and must match the heavy atoms
		ElementVector_t ev = new ElementVector_t(formula);
		ElementVector_t have = new ElementVector_t();
		for (String s : start.sym)
			have.e[ElementTable_t.getTable().getAtomicNumber(s)]++;
		int hTotal = ev.e[1];
		ev.e[1] = 0;
		if (ev.err != 0 || !ev.equals(have)) {
			System.out.println("Error: fragments do not match the molecular formula " + formula);
			return;
		}
		// an atom of a fragment without any-bonds is saturated: its hydrogens are those given
		closed = new boolean[n];
		cap = new int[n];
		int units = -hTotal;
		List<String> classes = new ArrayList<>();
		cls = new int[n];
		Set<Integer> tagged = taggedAtoms();
		for (int i = 0; i < n; i++) {
			closed[i] = bonded[i] && !anyBond[i];
			cap[i] = start.val[i] - (closed[i] ? explicitH[i] : 0);
			units += start.val[i];
			String c = start.sym[i] + "/" + closed[i] + "/" + cap[i] + (tagged.contains(i) ? "/" + i : "");
			if (!classes.contains(c))
				classes.add(c);
			cls[i] = classes.indexOf(c) + 1;
			if (start.sum(i) > cap[i]) {
				System.out.println("Error: valency exceeded in the fragments");
				return;
			}
		}
		int steps = units / 2;
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				steps -= start.ord[i][j];
		if (units < 0 || units % 2 != 0 || steps < 0) {
			return;
		}
		// depth first, so that each structure is reported and written as soon as it is complete
		if (feasible(start, steps))
			extend(start, steps, new HashSet<>(), new HashSet<>(), out);
	}

	/** Adds the remaining bond increments; isomorphic intermediates are extended once. */
	void extend(Mol m, int steps, Set<String> extended, Set<String> written, PrintWriter out) throws Exception {
		if (steps == 0) {
			for (int i = 0; i < n; i++)
				m.h[i] = closed[i] ? explicitH[i] : m.val[i] - m.sum(i);
			if (accept(m) && written.add(key(m, symbolClasses(m), false))) {
				found++;
				write(out, m, "Structure " + found);
				System.out.println("Structure: " + found + ", assembled");
			}
			return;
		}
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++) {
				if (fixed[i][j] || m.ord[i][j] >= 3 || m.sum(i) >= cap[i] || m.sum(j) >= cap[j])
					continue;
				Mol e = copy(m);
				e.ord[i][j]++;
				e.ord[j][i]++;
				if (feasible(e, steps - 1) && extended.add(key(e, cls, true)))
					extend(e, steps - 1, extended, written, out);
			}
	}

	static Mol copy(Mol m) {
		Mol c = new Mol(m.n());
		c.sym = m.sym;
		c.val = m.val;
		for (int i = 0; i < m.n(); i++)
			c.ord[i] = m.ord[i].clone();
		return c;
	}

	/** Whether the structure can still be completed in the given number of bond increments. */
	boolean feasible(Mol m, int steps) {
		int room = 0, need = 0;
		for (int i = 0; i < n; i++) {
			int free = cap[i] - m.sum(i);
			room += free;
			if (closed[i]) {
				if (free > steps)
					return false;
				need += free;
			}
		}
		return need <= 2 * steps && room >= 2 * steps && components(m) - 1 <= steps;
	}

	static int components(Mol m) {
		int[] comp = new int[m.n()];
		java.util.Arrays.fill(comp, -1);
		int c = 0;
		for (int s = 0; s < m.n(); s++) {
			if (comp[s] >= 0)
				continue;
			List<Integer> stack = new ArrayList<>(List.of(s));
			comp[s] = c;
			while (!stack.isEmpty()) {
				int a = stack.remove(stack.size() - 1);
				for (int b = 0; b < m.n(); b++)
					if (m.ord[a][b] > 0 && comp[b] < 0) {
						comp[b] = c;
						stack.add(b);
					}
			}
			c++;
		}
		return c;
	}

	int[] symbolClasses(Mol m) {
		List<String> syms = new ArrayList<>();
		int[] c = new int[m.n()];
		for (int i = 0; i < m.n(); i++) {
			if (!syms.contains(m.sym[i]))
				syms.add(m.sym[i]);
			c[i] = syms.indexOf(m.sym[i]) + 1;
		}
		return c;
	}

	/**
	 * Canonical SMILES of the structure, each atom's class as its element. A multiple bond, and
	 * with withFixed each fixed bond, becomes a linking atom of its own element, so that the
	 * canonical labelling sees bond orders and maps fixed bonds only onto fixed bonds.
	 */
	String key(Mol m, int[] classes, boolean withFixed) throws Exception {
		IAtomContainer mol = SilentChemObjectBuilder.getInstance().newAtomContainer();
		for (int i = 0; i < m.n(); i++)
			mol.addAtom(atom(mol, classes[i]));
		for (int i = 0; i < m.n(); i++)
			for (int j = i + 1; j < m.n(); j++) {
				if (m.ord[i][j] == 0)
					continue;
				boolean isFixed = withFixed && fixed[i][j];
				if (isFixed || m.ord[i][j] > 1) {
					IAtom x = atom(mol, (isFixed ? 99 : 95) + m.ord[i][j]);
					mol.addAtom(x);
					mol.addBond(i, mol.getAtomCount() - 1, IBond.Order.SINGLE);
					mol.addBond(j, mol.getAtomCount() - 1, IBond.Order.SINGLE);
				} else {
					mol.addBond(i, j, IBond.Order.SINGLE);
				}
			}
		return SMILES.create(mol);
	}

	static IAtom atom(IAtomContainer mol, int cls) {
		IAtom a = mol.getBuilder().newInstance(IAtom.class, Elements.ofNumber(cls + 1).symbol());
		a.setImplicitHydrogenCount(0);
		return a;
	}

	static void write(PrintWriter out, Mol m, String title) {
		int nb = 0;
		for (int i = 0; i < m.n(); i++)
			for (int j = i + 1; j < m.n(); j++)
				if (m.ord[i][j] > 0)
					nb++;
		out.print(title + "\n  generated\n\n");
		out.print(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000\n", m.n(), nb));
		for (int i = 0; i < m.n(); i++)
			out.print(String.format("    0.0000    0.0000    0.0000 %-3s 0  0  0  0  0  0  0  0  0  0  0  0\n", m.sym[i]));
		for (int i = 0; i < m.n(); i++)
			for (int j = i + 1; j < m.n(); j++)
				if (m.ord[i][j] > 0)
					out.print(String.format("%3d%3d%3d  0  0  0  0\n", i + 1, j + 1, m.ord[i][j]));
		out.print("M  END\n$$$$\n");
		out.flush();
	}

	// ---- sub-projects ----

	int filter(PrintWriter out) throws Exception {
		List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(editorInput), java.nio.charset.StandardCharsets.ISO_8859_1);
		int passed = 0, first = 0, count = 0;
		for (int l = 0; l < lines.size(); l++) {
			if (!lines.get(l).startsWith("$$$$"))
				continue;
			List<String> atoms = new ArrayList<>();
			List<int[]> bonds = parseMolfile(lines, first, atoms);
			Mol m = new Mol(atoms.size());
			for (int i = 0; i < m.n(); i++) {
				m.sym[i] = atoms.get(i);
				m.val[i] = valencyOf(m.sym[i]);
			}
			for (int[] b : bonds)
				m.ord[b[0]][b[1]] = m.ord[b[1]][b[0]] = b[2];
			for (int i = 0; i < m.n(); i++)
				m.h[i] = Math.max(0, m.val[i] - m.sum(i));
			System.out.println("Processed: " + (++count));
			if (accept(m)) {
				passed++;
				write(out, m, lines.get(first));
			}
			first = l + 1;
		}
		return passed;
	}

	// ---- constraints ----

	static final Pattern MIN = Pattern.compile("min:\\s*(\\d+)"), MAX = Pattern.compile("max:\\s*(\\d+)");

	static int value(String line, String key, int none) {
		Matcher m = Pattern.compile("\\b" + key + ":\\s*(\\d+)").matcher(line);
		return m.find() ? Integer.parseInt(m.group(1)) : none;
	}

	static boolean within(String line, int count) {
		Matcher min = MIN.matcher(line), max = MAX.matcher(line);
		return (!min.find() || count >= Integer.parseInt(min.group(1))) && (!max.find() || count <= Integer.parseInt(max.group(1)));
	}

	/** The heavy atom a tag line names: its number counts the fragment molfile's atoms. */
	int tagAtom(String line) {
		int k = Integer.parseInt(line.replaceAll("^.*atom tag: (\\d+).*$", "$1")) - 1;
		if (molIndex != null)
			for (int i = 0; i < molIndex.length; i++)
				if (molIndex[i] == k)
					return i;
		return k;
	}

	Set<Integer> taggedAtoms() {
		Set<Integer> t = new HashSet<>();
		for (String c : constraints)
			if (c.contains("atom tag:"))
				t.add(Integer.parseInt(c.replaceAll("^.*atom tag: (\\d+).*$", "$1")) - 1);
		Set<Integer> heavy = new HashSet<>();
		for (int i = 0; i < n; i++)
			if (t.contains(molIndex[i]))
				heavy.add(i);
		return heavy;
	}

	boolean accept(Mol m) throws Exception {
		List<List<Integer>> cycles = cycles(m);
		for (String c : constraints)
			if (!within(c, count(m, c, cycles)))
				return false;
		return true;
	}

	static int pi(Mol m, int i) {
		int p = 0;
		for (int o : m.ord[i])
			p += Math.max(0, o - 1);
		return p;
	}

	static int hybridization(Mol m, int i) {
		int p = pi(m, i);
		return (p == 0) ? 3 : (p == 1) ? 2 : 1;
	}

	int count(Mol m, String c, List<List<Integer>> cycles) throws Exception {
		int n = m.n(), count = 0;
		if (c.startsWith("Rings")) {
			int bonds = 0;
			for (int i = 0; i < n; i++)
				for (int j = i + 1; j < n; j++)
					if (m.ord[i][j] > 0)
						bonds++;
			return bonds - n + components(m);
		}
		if (c.startsWith("Cycles"))
			return cycles.size();
		if (c.startsWith("Double bonds") || c.startsWith("Triple bonds")) {
			int order = c.startsWith("Double") ? 2 : 3;
			for (int i = 0; i < n; i++)
				for (int j = i + 1; j < n; j++)
					if (m.ord[i][j] == order)
						count++;
			return count;
		}
		if (c.startsWith("Proton:")) {
			for (int i = 0; i < n; i++) {
				if (!m.sym[i].equals("C"))
					continue;
				boolean counts = false;
				if (c.contains("hetero"))
					for (int j = 0; j < n; j++)
						counts |= m.ord[i][j] > 0 && (m.sym[j].equals("O") || m.sym[j].equals("N"));
				else if (c.contains("cyclopropyl"))
					for (List<Integer> cy : cycles)
						counts |= cy.size() == 3 && cy.contains(i);
				else
					counts = pi(m, i) > 0;
				if (counts)
					count += m.h[i];
			}
			return count;
		}
		if (c.startsWith("Topological symmetry")) {
			IAtomContainer mol = SilentChemObjectBuilder.getInstance().newAtomContainer();
			int[] classes = symbolClasses(m);
			for (int i = 0; i < n; i++) {
				IAtom a = atom(mol, classes[i]);
				a.setImplicitHydrogenCount(m.h[i]);
				mol.addAtom(a);
			}
			for (int i = 0; i < n; i++)
				for (int j = i + 1; j < n; j++)
					if (m.ord[i][j] > 0)
						mol.addBond(i, j, IBond.Order.values()[m.ord[i][j] - 1]);
			long[] sym = Canon.symmetry(mol, GraphUtil.toAdjList(mol));
			Set<Long> carbons = new HashSet<>();
			for (int i = 0; i < n; i++)
				if (m.sym[i].equals("C"))
					carbons.add(sym[i]);
			return carbons.size();
		}
		if (c.startsWith("Atom:")) {
			String el = c.substring(5).trim().split("[\\s,]+")[0];
			int h = value(c, "H", -1), sp = value(c, "SP", -1);
			for (int i = 0; i < n; i++)
				if (m.sym[i].equals(el) && (h < 0 || m.h[i] == h) && (sp < 0 || hybridization(m, i) == sp))
					count++;
			return count;
		}
		if (c.startsWith("CSizes:") || c.startsWith("Cycle atom tag:")) {
			int lo = value(c, "minsize", 0), hi = value(c, "maxsize", Integer.MAX_VALUE);
			int a = c.startsWith("Cycle") ? tagAtom(c) : -1;
			for (List<Integer> cy : cycles)
				if (cy.size() >= lo && cy.size() <= hi && (a < 0 || cy.contains(a)))
					count++;
			return count;
		}
		if (c.startsWith("Substructures:"))
			return matches(m, c.substring(14).trim().split("\\s+")[0]);
		int a = tagAtom(c);
		if (c.startsWith("Vicinal hydrogen")) {
			for (int j = 0; j < n; j++)
				if (m.ord[a][j] > 0)
					count += m.h[j];
			return count;
		}
		if (c.startsWith("Alfa-beta")) {
			for (int j = 0; j < n; j++)
				if (m.ord[a][j] > 0)
					for (int k = 0; k < n; k++)
						if (k != a && m.ord[j][k] > 1) {
							count++;
							break;
						}
			return count;
		}
		if (c.startsWith("Branch")) {
			ElementVector_t want = new ElementVector_t(c.replaceAll("^.*formula: ([^,\\s]+).*$", "$1"));
			for (int j = 0; j < n; j++) {
				if (m.ord[a][j] == 0)
					continue;
				BitSet branch = reach(m, j, a);
				boolean ring = false;
				for (int k = 0; k < n; k++)
					ring |= k != j && m.ord[a][k] > 0 && branch.get(k);
				ElementVector_t ev = new ElementVector_t();
				for (int k = branch.nextSetBit(0); k >= 0; k = branch.nextSetBit(k + 1)) {
					ev.e[ElementTable_t.getTable().getAtomicNumber(m.sym[k])]++;
					ev.e[1] += m.h[k];
				}
				if (!ring && ev.equals(want))
					count++;
			}
			return count;
		}
		// Neighboring atom tag: the neighbours of the listed elements; hydrogens only if H is listed
		String list = c.replaceAll("^.*\\((.*)\\).*$", "$1");
		List<String> els = List.of(list.trim().split("\\s+"));
		boolean all = list.trim().equals("ALL");
		int h = value(c, "H", -1), sp = value(c, "SP", -1), b = value(c, "B", -1);
		for (int j = 0; j < n; j++)
			if (m.ord[a][j] > 0 && (all || els.contains(m.sym[j])) && (h < 0 || m.h[j] == h)
					&& (sp < 0 || hybridization(m, j) == sp) && (b < 0 || m.ord[a][j] == b))
				count++;
		if (els.contains("H") && h < 0 && sp < 0 && b <= 1)
			count += m.h[a];
		return count;
	}

	static BitSet reach(Mol m, int from, int without) {
		BitSet seen = new BitSet();
		List<Integer> stack = new ArrayList<>(List.of(from));
		seen.set(from);
		while (!stack.isEmpty()) {
			int x = stack.remove(stack.size() - 1);
			for (int y = 0; y < m.n(); y++)
				if (y != without && m.ord[x][y] > 0 && !seen.get(y)) {
					seen.set(y);
					stack.add(y);
				}
		}
		return seen;
	}

	/** Every simple cycle, once each, as its atoms from the smallest index. */
	static List<List<Integer>> cycles(Mol m) {
		List<List<Integer>> found = new ArrayList<>();
		for (int s = 0; s < m.n(); s++)
			extend(m, s, new ArrayList<>(List.of(s)), found);
		return found;
	}

	static void extend(Mol m, int s, List<Integer> path, List<List<Integer>> found) {
		int last = path.get(path.size() - 1);
		for (int j = s + 1; j < m.n(); j++) {
			if (m.ord[last][j] == 0)
				continue;
			if (!path.contains(j)) {
				path.add(j);
				extend(m, s, path, found);
				path.remove(path.size() - 1);
			}
		}
		// closing back to the start, each cycle once: its second atom below its last
		if (path.size() >= 3 && m.ord[last][s] > 0 && path.get(1) < last)
			found.add(new ArrayList<>(path));
	}

	/**
	 * Occurrences of a substructure molfile, bond orders as drawn; an atom with explicit hydrogens
	 * keeps their count. Counted as the most that share no atom, as the copies of a fragment that
	 * a master run builds, so that a sub-project keeps the structures that run gives.
	 */
	int matches(Mol m, String file) throws IOException {
		List<String> atoms = new ArrayList<>();
		List<int[]> bonds = readMolfile(file, atoms);
		List<Integer> heavy = new ArrayList<>();
		for (int i = 0; i < atoms.size(); i++)
			if (!atoms.get(i).equals("H"))
				heavy.add(i);
		int p = heavy.size();
		int[][] pord = new int[p][p];
		int[] ph = new int[p];
		boolean[] bonded = new boolean[p];
		for (int[] b : bonds) {
			int a1 = heavy.indexOf(b[0]), a2 = heavy.indexOf(b[1]);
			if (a1 < 0 || a2 < 0) {
				ph[(a1 < 0) ? a2 : a1]++;
				bonded[(a1 < 0) ? a2 : a1] = true;
			} else {
				pord[a1][a2] = pord[a2][a1] = b[2];
				bonded[a1] = bonded[a2] = true;
			}
		}
		Set<BitSet> sets = new HashSet<>();
		match(m, atoms, heavy, pord, ph, bonded, new int[p], 0, sets);
		return disjoint(new ArrayList<>(sets), 0, new BitSet(), 0, 0);
	}

	/** The largest number of the sets from k on that share no atom with used or each other. */
	static int disjoint(List<BitSet> sets, int k, BitSet used, int count, int best) {
		if (count + sets.size() - k <= best)
			return best;
		if (k == sets.size())
			return count;
		if (!sets.get(k).intersects(used)) {
			BitSet u = (BitSet)used.clone();
			u.or(sets.get(k));
			best = disjoint(sets, k + 1, u, count + 1, best);
		}
		return disjoint(sets, k + 1, used, count, best);
	}

	void match(Mol m, List<String> atoms, List<Integer> heavy, int[][] pord, int[] ph, boolean[] bonded, int[] map, int k, Set<BitSet> sets) {
		if (k == map.length) {
			BitSet s = new BitSet();
			for (int x : map)
				s.set(x);
			sets.add(s);
			return;
		}
		for (int t = 0; t < m.n(); t++) {
			boolean ok = m.sym[t].equals(atoms.get(heavy.get(k))) && (!bonded[k] || ph[k] == 0 || m.h[t] == ph[k]);
			for (int q = 0; q < k && ok; q++)
				ok = map[q] != t && (pord[k][q] == 0 || m.ord[t][map[q]] == pord[k][q]);
			if (ok) {
				map[k] = t;
				match(m, atoms, heavy, pord, ph, bonded, map, k + 1, sets);
			}
		}
	}
}
