/*
 * Stand-in for the ranking kernels CompareNMR, AnalyzeNMR and TLogP, which can't be had (reached
 * through kernels.c). CompareNMR predicts 1H or 13C shifts from a small table of increments by
 * atom environment and gives the mean deviation from the target shifts; AnalyzeNMR picks the
 * peaks of a JCAMP-DX NMR spectrum; TLogP applies the linear regression of a model
 * (Data/<model>/b_linreg: slope and intercept) to the CDK's XLogP. Each ranking kernel writes a
 * ranking file: per SD entry "code value text", code = error * 10 + quality.
 */

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import Upstream.JUSP.Jcamp.SpectraData_t;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class NMRKernel {

	/** One predicted or target signal: shift, number of nuclei and multiplicity code. */
	static class Signal {
		double shift;
		int count;
		int pattern;

		Signal(double shift, int count, int pattern) {
			this.shift = shift;
			this.count = count;
			this.pattern = pattern;
		}
	}

	static IAtomContainer prepare(String molfile) throws Exception {
		IAtomContainer mol = Kernels.readMolecule(molfile);
		AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
		new Aromaticity(ElectronDonation.daylight(), Cycles.all()).apply(mol);
		return mol;
	}

	static int hydrogens(IAtom a) {
		return (a.getImplicitHydrogenCount() == null) ? 0 : a.getImplicitHydrogenCount();
	}

	static boolean hasBond(IAtomContainer mol, IAtom a, IBond.Order order, String element) {
		for (IBond b : mol.getConnectedBondsList(a))
			if (b.getOrder() == order && b.getOther(a).getSymbol().equals(element))
				return true;
		return false;
	}

	static boolean isCarbonyl(IAtomContainer mol, IAtom a) {
		return a.getSymbol().equals("C") && hasBond(mol, a, IBond.Order.DOUBLE, "O");
	}

	static IBond.Order maxOrder(IAtomContainer mol, IAtom a) {
		IBond.Order max = IBond.Order.SINGLE;
		for (IBond b : mol.getConnectedBondsList(a))
			if (!b.isAromatic() && b.getOrder().numeric() > max.numeric())
				max = b.getOrder();
		return max;
	}

	/** 1H shift of the hydrogens on atom a. */
	static double hydrogenShift(IAtomContainer mol, IAtom a) {
		List<IAtom> nbs = mol.getConnectedAtomsList(a);
		if (a.getSymbol().equals("O")) {
			for (IAtom n : nbs)
				if (isCarbonyl(mol, n))
					return 11.5;
				else if (n.isAromatic())
					return 5.5;
			return 2.0;
		}
		if (a.getSymbol().equals("N")) {
			for (IAtom n : nbs)
				if (isCarbonyl(mol, n))
					return 7.0;
			return 1.5;
		}
		if (!a.getSymbol().equals("C"))
			return 1.6;
		if (a.isAromatic())
			return 7.26;
		if (isCarbonyl(mol, a))
			return 9.7;
		IBond.Order order = maxOrder(mol, a);
		if (order == IBond.Order.DOUBLE)
			return 5.3;
		if (order == IBond.Order.TRIPLE)
			return 2.5;
		double shift = new double[] {1.5, 1.5, 1.3, 0.9, 0.2}[hydrogens(a)];
		for (IAtom n : nbs) {
			switch (n.getSymbol()) {
				case "O": shift += 2.4; break;
				case "N": shift += 1.6; break;
				case "F": shift += 3.4; break;
				case "Cl": shift += 2.1; break;
				case "Br": shift += 2.0; break;
				case "I": shift += 1.8; break;
				case "S": shift += 1.4; break;
				case "C":
					if (n.isAromatic()) shift += 1.4;
					else if (isCarbonyl(mol, n)) shift += 1.2;
					else if (maxOrder(mol, n) == IBond.Order.TRIPLE) shift += 1.0;
					else if (maxOrder(mol, n) == IBond.Order.DOUBLE) shift += 0.8;
					break;
			}
		}
		return shift;
	}

	/** 13C shift of carbon a; sp3 carbons by Grant and Paul's alpha, beta and gamma increments. */
	static double carbonShift(IAtomContainer mol, IAtom a, int[] dist) {
		List<IAtom> nbs = mol.getConnectedAtomsList(a);
		if (isCarbonyl(mol, a)) {
			for (IAtom n : nbs)
				if (n.getSymbol().equals("O") && mol.getBond(a, n).getOrder() == IBond.Order.SINGLE)
					return 175;
				else if (n.getSymbol().equals("N"))
					return 170;
			return (hydrogens(a) > 0) ? 200 : 207;
		}
		if (hasBond(mol, a, IBond.Order.TRIPLE, "N"))
			return 118;
		if (a.isAromatic()) {
			double shift = 128.5;
			for (IAtom n : nbs)
				if (!n.isAromatic())
					shift += n.getSymbol().equals("O") ? 28 : n.getSymbol().equals("N") ? 18 : n.getSymbol().equals("Cl") ? 6 : 9;
			return shift;
		}
		IBond.Order order = maxOrder(mol, a);
		if (order == IBond.Order.DOUBLE)
			return 113 + 10 * (nbs.size() - 1);
		if (order == IBond.Order.TRIPLE)
			return 75;
		double shift = -2.3;
		for (int i = 0; i < mol.getAtomCount(); i++) {
			if (dist[i] < 1 || dist[i] > 3)
				continue;
			double[] inc;
			switch (mol.getAtom(i).getSymbol()) {
				case "O": inc = new double[] {49, 10, -6}; break;
				case "N": inc = new double[] {28, 11, -5}; break;
				case "F": inc = new double[] {70, 8, -7}; break;
				case "Cl": inc = new double[] {31, 11, -4}; break;
				case "Br": inc = new double[] {20, 11, -3}; break;
				case "S": inc = new double[] {11, 12, -3}; break;
				default: inc = new double[] {9.1, 9.4, -2.5};
			}
			shift += inc[dist[i] - 1];
		}
		return shift;
	}

	static int[] distances(int[][] adj, int from) {
		int[] dist = new int[adj.length];
		java.util.Arrays.fill(dist, -1);
		dist[from] = 0;
		List<Integer> queue = new ArrayList<>(Collections.singletonList(from));
		for (int q = 0; q < queue.size(); q++)
			for (int n : adj[queue.get(q)])
				if (dist[n] < 0) {
					dist[n] = dist[queue.get(q)] + 1;
					queue.add(n);
				}
		return dist;
	}

	/**
	 * The predicted signals of a structure, symmetry-equivalent atoms merged. tech 0: 1H with
	 * the n+1 multiplicity (1 s .. 4 q, 100 m); 1: 13C with the number of hydrogens; 2: APT
	 * (0 C/CH2, 1 CH/CH3); 3: broadband.
	 */
	static List<Signal> predict(IAtomContainer mol, int tech) {
		int[][] adj = GraphUtil.toAdjList(mol);
		long[] sym = Canon.symmetry(mol, adj);
		List<Signal> signals = new ArrayList<>();
		List<Long> classes = new ArrayList<>();
		for (int i = 0; i < mol.getAtomCount(); i++) {
			IAtom a = mol.getAtom(i);
			Signal s;
			if (tech == 0) {
				if (hydrogens(a) == 0)
					continue;
				int n = 0;
				if (a.getSymbol().equals("C"))
					for (IAtom nb : mol.getConnectedAtomsList(a))
						if (nb.getSymbol().equals("C"))
							n += hydrogens(nb);
				s = new Signal(hydrogenShift(mol, a), hydrogens(a), (n < 4) ? n + 1 : 100);
			} else {
				if (!a.getSymbol().equals("C"))
					continue;
				int h = hydrogens(a);
				s = new Signal(carbonShift(mol, a, distances(adj, i)), 1, (tech == 1) ? h : (tech == 2) ? h % 2 : 100);
			}
			int k = classes.indexOf(sym[i]);
			if (k >= 0) {
				signals.get(k).count += s.count;
			} else {
				classes.add(sym[i]);
				signals.add(s);
			}
		}
		return signals;
	}

	static List<double[]> expand(List<Signal> signals) {
		List<double[]> units = new ArrayList<>();
		for (Signal s : signals)
			for (int i = 0; i < Math.max(1, s.count); i++)
				units.add(new double[] {s.shift, s.pattern});
		units.sort((x, y) -> Double.compare(x[0], y[0]));
		return units;
	}

	/** Mean deviation of the target from the prediction; a multiplicity that differs adds a penalty. */
	static double meanDeviation(List<Signal> predicted, List<Signal> target, double penalty) {
		List<double[]> p = expand(predicted), t = expand(target);
		double sum = 0;
		boolean[] used = new boolean[p.size()];
		for (int i = 0; i < t.size(); i++) {
			int best = -1;
			if (p.size() == t.size()) {
				best = i;
			} else {
				for (int j = 0; j < p.size(); j++)
					if (!used[j] && (best < 0 || Math.abs(p.get(j)[0] - t.get(i)[0]) < Math.abs(p.get(best)[0] - t.get(i)[0])))
						best = j;
				if (best < 0)
					best = nearest(p, t.get(i)[0]);
			}
			used[best] = true;
			sum += Math.abs(p.get(best)[0] - t.get(i)[0]);
			if (t.get(i)[1] != 100 && t.get(i)[1] != p.get(best)[1])
				sum += penalty;
		}
		return sum / t.size();
	}

	static int nearest(List<double[]> p, double shift) {
		int best = 0;
		for (int j = 1; j < p.size(); j++)
			if (Math.abs(p.get(j)[0] - shift) < Math.abs(p.get(best)[0] - shift))
				best = j;
		return best;
	}

	public static String compareNMR(Object caller, String input, String output, short tech, short count,
			float[] shifts, short[] integrals, short[] patterns) {
		Kernels.aborted = false;
		List<Signal> target = new ArrayList<>();
		int nuclei = 0;
		for (int i = 0; i < count; i++) {
			target.add(new Signal(shifts[i], integrals[i], patterns[i]));
			nuclei += Math.max(1, integrals[i]);
		}
		if (target.isEmpty())
			return "Error: no target shifts";
		double penalty = (tech == 0) ? 0.2 : 5;
		try (PrintWriter out = new PrintWriter(output, "ISO-8859-1")) {
			List<String> entries = Kernels.readEntries(input);
			for (int e = 0; e < entries.size(); e++) {
				if (Kernels.stopRequested())
					return "Calculation stopped by the user";
				Kernels.callbackShow(caller, "Structure " + (e + 1) + " of " + entries.size());
				List<Signal> predicted;
				try {
					predicted = predict(prepare(entries.get(e)), tech);
				} catch (Exception ex) {
					out.print("40 Invalid structure\n");
					continue;
				}
				if (predicted.isEmpty()) {
					out.print("30 No " + ((tech == 0) ? "hydrogens" : "carbons") + "\n");
					continue;
				}
				double dev = meanDeviation(predicted, target, penalty);
				int quality = (dev < 2 * penalty) ? 0 : 1;
				int n = expand(predicted).size();
				if (n == nuclei)
					out.print(String.format(Locale.ENGLISH, "%d %.3f ppm\n", quality, dev));
				else
					out.print(String.format(Locale.ENGLISH, "1%d %.3f Integrals: %d predicted, %d given\n", quality, dev, n, nuclei));
			}
			return "Ranking complete: " + entries.size() + " structures";
		} catch (IOException ex) {
			return "Error: " + ex.getMessage();
		}
	}

	public static String analyzeNMR(String sdPath, String jcampPath, String resPath, short tech) {
		try {
			SpectraData_t data = new SpectraData_t();
			data.readFile(jcampPath);
			if (data.xData == null)
				return "Error: no spectrum in " + jcampPath;
			int n = data.xData.length;
			double[] ppm = new double[n];
			for (int i = 0; i < n; i++)
				ppm[i] = data.hz ? (data.xData[i] - data.referencePoint) / data.frequency : data.xData[i];
			double max = 0;
			for (double y : data.yData)
				max = Math.max(max, Math.abs(y));
			// lines of a multiplet lie within 20 Hz of each other
			double join = (tech == 0) ? ((data.frequency > 1) ? 20 / data.frequency : 0.1) : 0;
			List<List<Integer>> groups = new ArrayList<>();
			double last = Double.NaN;
			for (int i = 1; i < n - 1; i++) {
				double y = Math.abs(data.yData[i]);
				if (y < 0.05 * max || y < Math.abs(data.yData[i - 1]) || y <= Math.abs(data.yData[i + 1]))
					continue;
				if (groups.isEmpty() || Math.abs(ppm[i] - last) > join)
					groups.add(new ArrayList<>());
				groups.get(groups.size() - 1).add(i);
				last = ppm[i];
			}
			// each group's area, from the minimum before its first line to the one after its last
			double[] area = new double[groups.size()];
			double total = 0;
			for (int g = 0; g < groups.size(); g++) {
				List<Integer> lines = groups.get(g);
				int from = lines.get(0), to = lines.get(lines.size() - 1);
				while (from > 0 && Math.abs(data.yData[from - 1]) < Math.abs(data.yData[from]))
					from--;
				while (to < n - 1 && Math.abs(data.yData[to + 1]) < Math.abs(data.yData[to]))
					to++;
				for (int i = from; i <= to; i++)
					area[g] += Math.abs(data.yData[i]);
				total += area[g];
			}
			int nuclei = 0;
			try {
				IAtomContainer mol = prepare(Kernels.readEntries(sdPath).get(0));
				for (IAtom a : mol.atoms())
					nuclei += (tech == 0) ? hydrogens(a) : a.getSymbol().equals("C") ? 1 : 0;
			} catch (Exception e) {
				nuclei = 0;
			}
			double smallest = Double.MAX_VALUE;
			for (double a : area)
				smallest = Math.min(smallest, a);
			try (PrintWriter out = new PrintWriter(resPath, "ISO-8859-1")) {
				out.print("shift integral pattern\n");
				for (int g = 0; g < groups.size(); g++) {
					List<Integer> lines = groups.get(g);
					double shift = 0, weight = 0;
					for (int i : lines) {
						shift += ppm[i] * Math.abs(data.yData[i]);
						weight += Math.abs(data.yData[i]);
					}
					int integral = (int)Math.max(1, Math.round((nuclei > 0) ? area[g] / total * nuclei : area[g] / smallest));
					int pattern = (tech == 0) ? ((lines.size() <= 4) ? lines.size() : 6)
						: (tech == 2) ? ((data.yData[lines.get(0)] > 0) ? 0 : 1) : 0;
					out.print(String.format(Locale.ENGLISH, "%.2f %d %d\n", shift / weight, integral, pattern));
				}
			}
			return "Analysis complete: " + groups.size() + " signals";
		} catch (Exception e) {
			return "Error: " + e;
		}
	}

	public static String useModel(Object caller, String model, String input, String output, String format,
			char opt1, char opt2) {
		Kernels.aborted = false;
		try {
			String[] reg = Files.readAllLines(Paths.get("Data", model, "b_linreg")).get(0).trim().split("\\s+");
			double slope = Double.parseDouble(reg[0]), intercept = Double.parseDouble(reg[1]);
			List<String> entries = Kernels.readEntries(input);
			try (PrintWriter out = new PrintWriter(output, "ISO-8859-1")) {
				for (int e = 0; e < entries.size(); e++) {
					if (Kernels.stopRequested())
						return "Calculation stopped by the user";
					Kernels.callbackShow(caller, "Structure " + (e + 1) + " of " + entries.size());
					try {
						double logKow = slope * xlogp(entries.get(e)) + intercept;
						out.print(String.format(Locale.ENGLISH, "0 %.2f\n", logKow));
					} catch (Exception ex) {
						out.print("40 Invalid structure\n");
					}
				}
			}
			return "Ranking complete: " + entries.size() + " structures";
		} catch (Exception e) {
			return "Error: " + e;
		}
	}

	static double xlogp(String molfile) throws Exception {
		IAtomContainer mol = prepare(molfile);
		AtomContainerManipulator.convertImplicitToExplicitHydrogens(mol);
		return ((DoubleResult)new XLogPDescriptor().calculate(mol).getValue()).doubleValue();
	}
}
