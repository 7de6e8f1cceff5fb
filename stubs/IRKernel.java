/*
 * Stand-in for the IRCheck kernel, which can't be had (reached through kernels.c and Kernels).
 * A model IRData/<name>/ holds mol_form, the training structures as an SD file, and jcamp_data,
 * their spectra on one wavenumber grid, a line each. A structure's spectrum is predicted from
 * the training structures at least as similar (Tanimoto on the CDK's circular fingerprints) as
 * the structure correlation, weighted by similarity, and correlated with the measured one.
 */

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;

import Upstream.JUSP.Jcamp.JcampListener;
import Upstream.JUSP.Jcamp.JcampParser;

import org.openscience.cdk.fingerprint.CircularFingerprinter;
import org.openscience.cdk.similarity.Tanimoto;

public class IRKernel {

	static final double GRID_FIRST = 400, GRID_LAST = 4000, GRID_STEP = 4;
	static final int GRID_SIZE = (int)((GRID_LAST - GRID_FIRST) / GRID_STEP) + 1;

	/** The curve spectra of a JCAMP-DX file, in order, as given by the programs' own parser. */
	static List<JcampParser.Spectrum> readJcamp(String path) throws Exception {
		List<JcampParser.Spectrum> spectra = new ArrayList<>();
		JcampParser parser = new JcampParser(new FileReader(path));
		parser.addJcampListener(new JcampListener() {
			public void jcampBegin(String title) {}
			public void jcampEnd(String title) {}
			public void jcampNote(JcampParser.Note note) {}
			public void jcampData(Object data) {
				if (data instanceof JcampParser.Spectrum && ((JcampParser.Spectrum)data).isCurve())
					spectra.add((JcampParser.Spectrum)data);
			}
		});
		parser.parse();
		return spectra;
	}

	/** A spectrum on the grid, as absorbance scaled to a maximum of 1. */
	static double[] onGrid(JcampParser.Spectrum s) {
		JcampParser.Point[] p = s.getCurve().clone();
		Arrays.sort(p, (a, b) -> Double.compare(a.x, b.x));
		double max = 0;
		for (JcampParser.Point q : p)
			max = Math.max(max, q.y);
		boolean trans = s.yunits.startsWith("TRANS");
		double[] g = new double[GRID_SIZE];
		int j = 0;
		for (int i = 0; i < GRID_SIZE; i++) {
			double x = GRID_FIRST + i * GRID_STEP;
			while (j < p.length - 2 && p[j + 1].x < x)
				j++;
			if (p.length < 2 || x < p[0].x || x > p[p.length - 1].x)
				continue;
			double t = (p[j + 1].x == p[j].x) ? 0 : (x - p[j].x) / (p[j + 1].x - p[j].x);
			double y = p[j].y + t * (p[j + 1].y - p[j].y);
			g[i] = trans ? 1 - y / max : y;
		}
		double top = Arrays.stream(g).max().orElse(0);
		if (top > 0)
			for (int i = 0; i < GRID_SIZE; i++)
				g[i] /= top;
		return g;
	}

	static BitSet fingerprint(String molfile) throws Exception {
		return new CircularFingerprinter().getBitFingerprint(Kernels.readMolecule(molfile)).asBitSet();
	}

	/** Pearson correlation ('L', as a linear regression gives it) or the uncentred one ('l'). */
	static double correlate(double[] a, double[] b, boolean centred) {
		double ma = 0, mb = 0;
		if (centred) {
			ma = Arrays.stream(a).average().orElse(0);
			mb = Arrays.stream(b).average().orElse(0);
		}
		double ab = 0, aa = 0, bb = 0;
		for (int i = 0; i < a.length; i++) {
			ab += (a[i] - ma) * (b[i] - mb);
			aa += (a[i] - ma) * (a[i] - ma);
			bb += (b[i] - mb) * (b[i] - mb);
		}
		return (aa == 0 || bb == 0) ? 0 : ab / Math.sqrt(aa * bb);
	}

	public static String newModel(Object caller, String name, String sdPath, String logProg, String jcampPath,
			String startModel, String logPath, char presentation, char cleanDir) {
		Kernels.aborted = false;
		try {
			List<String> entries = new ArrayList<>();
			List<String> spectra = new ArrayList<>();
			if (startModel != null && !startModel.equals("")) {
				entries.addAll(Kernels.readEntries("IRData" + File.separator + startModel + File.separator + "mol_form"));
				spectra.addAll(Files.readAllLines(Paths.get("IRData", startModel, "jcamp_data")));
			}
			int merged = entries.size();
			List<String> added = Kernels.readEntries(sdPath);
			List<JcampParser.Spectrum> measured = readJcamp(jcampPath);
			if (added.size() != measured.size())
				return "Error: " + added.size() + " structures in " + sdPath + " but " + measured.size()
					+ " spectra in " + jcampPath;
			for (int i = 0; i < added.size(); i++) {
				if (Kernels.stopRequested())
					return "Calculation stopped by the user";
				Kernels.callbackShow(caller, "Structure " + (i + 1) + " of " + added.size());
				fingerprint(added.get(i));
				StringBuilder line = new StringBuilder();
				for (double y : onGrid(measured.get(i)))
					line.append(String.format(Locale.ENGLISH, "%.4f ", y));
				entries.add(added.get(i));
				spectra.add(line.toString().trim());
			}
			String dir = "IRData" + File.separator + name + File.separator;
			try (PrintWriter sd = new PrintWriter(dir + "mol_form", "ISO-8859-1");
					PrintWriter jd = new PrintWriter(dir + "jcamp_data", "ISO-8859-1")) {
				for (int i = 0; i < entries.size(); i++) {
					sd.print(entries.get(i) + "$$$$\n");
					jd.print(spectra.get(i) + "\n");
				}
			}
			return "Model: " + name + "\nStructures: " + entries.size() + " (" + merged + " from the start model)\n"
				+ "Spectra: " + (int)GRID_FIRST + " - " + (int)GRID_LAST + " 1/cm\nSource: " + sdPath + "\n" + jcampPath;
		} catch (Exception e) {
			return "Error: " + e;
		}
	}

	public static String useIRModel(Object caller, String model, float struCorr, float specCorr, String sdPath,
			String out, String jcampPath, char presentation, char regr) {
		Kernels.aborted = false;
		try {
			List<String> training = Kernels.readEntries("IRData" + File.separator + model + File.separator + "mol_form");
			List<String> lines = Files.readAllLines(Paths.get("IRData", model, "jcamp_data"));
			List<BitSet> fps = new ArrayList<>();
			for (String entry : training)
				fps.add(fingerprint(entry));
			List<JcampParser.Spectrum> measured = readJcamp(jcampPath);
			if (measured.isEmpty())
				return "Error: no spectrum in " + jcampPath;
			double[] target = onGrid(measured.get(0));
			List<String> entries = Kernels.readEntries(sdPath);
			double[] corr = new double[entries.size()];
			StringBuilder rank = new StringBuilder();
			for (int i = 0; i < entries.size(); i++) {
				if (Kernels.stopRequested())
					return "Calculation stopped by the user";
				Kernels.callbackShow(caller, "Structure " + (i + 1) + " of " + entries.size());
				corr[i] = Double.NaN;
				double[] predicted = new double[GRID_SIZE];
				double weight = 0;
				int used = 0;
				BitSet fp;
				try {
					fp = fingerprint(entries.get(i));
				} catch (Exception e) {
					rank.append("40 Invalid structure\n");
					continue;
				}
				for (int t = 0; t < training.size(); t++) {
					double sim = Tanimoto.calculate(fp, fps.get(t));
					if (sim < struCorr)
						continue;
					String[] y = lines.get(t).trim().split(" ");
					for (int k = 0; k < GRID_SIZE; k++)
						predicted[k] += sim * Double.parseDouble(y[k]);
					weight += sim;
					used++;
				}
				if (used == 0) {
					rank.append("30 No similar structure in model " + model + "\n");
					continue;
				}
				corr[i] = correlate(predicted, target, regr == 'L');
				rank.append(String.format(Locale.ENGLISH, "%d %.4f from %d structures\n",
					(corr[i] >= specCorr) ? 0 : 1, corr[i], used));
			}
			Files.write(Paths.get(out), rank.toString().getBytes("ISO-8859-1"));
			Integer[] order = new Integer[entries.size()];
			for (int i = 0; i < order.length; i++)
				order[i] = i;
			Arrays.sort(order, (a, b) -> Double.compare(Double.isNaN(corr[b]) ? -2 : corr[b], Double.isNaN(corr[a]) ? -2 : corr[a]));
			StringBuilder res = new StringBuilder("Model: " + model + "\nStructures: " + entries.size() + "\n");
			for (int i : order)
				res.append(Double.isNaN(corr[i]) ? String.format("Structure %d: no value%n", i + 1)
					: String.format(Locale.ENGLISH, "Structure %d: correlation %.3f%n", i + 1, corr[i]));
			return res.append("Output: ").append(out).toString();
		} catch (Exception e) {
			return "Error: " + e;
		}
	}
}
