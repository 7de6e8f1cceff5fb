package Upstream.Assemble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

import Upstream.Assemble.AtomTagConstraint.AtcManager;
import Upstream.Assemble.AtomTagConstraint.NeighboringATC;
import Upstream.MolCT.Atom_t;
import Upstream.MolCT.MolCT_t;
import Upstream.MolCT.Molfile;
import Upstream.Utilities.Dialogs;
import Upstream.Utilities.FileChooserTools;
import Upstream.Utilities.FileTools;
import Upstream.Utilities.Versions;

/**
 * The input AssembleGUI writes, run through the generator run/Assemble.BC as ExecuteAssemble
 * starts it: by its absolute path, with the file names in quotes.
 */
public class GeneratorTest {

	static Process start(String dat, String out) throws Exception {
		return new ProcessBuilder(new File("Assemble.BC").getAbsolutePath(), "\"" + dat + "\"", "\"" + out + "\"")
			.redirectErrorStream(true).start();
	}

	static List<String> run(String dat, String out) throws Exception {
		Process p = start(dat, out);
		List<String> lines = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line;
			while ((line = r.readLine()) != null)
				lines.add(line);
		}
		p.waitFor();
		return lines;
	}

	/** The version main sets, once in a run. */
	static void normalVersion() {
		try {
			Versions.setVersion(Versions.NORMAL_VERSION);
		} catch (IllegalArgumentException alreadySet) {
		}
	}

	static String tempCore() throws Exception {
		return Files.createTempDirectory("assemble").resolve("assemble").toString();
	}

	/** Writes the input as Calculate does to core.dat. */
	static void writeInput(AssembleGUI gui, String formula, String core) throws Exception {
		gui.inp_data.mol_form = formula;
		gui.inp_data.valencer.parseInputData(formula, gui.inp_data);
		gui.inp_data.valencer.generateAssembleNames();
		gui.writeAssembleInput(core, false);
	}

	/** Writes the input as Calculate does to core.dat and returns what the generator prints. */
	static List<String> calculate(AssembleGUI gui, String formula, String core) throws Exception {
		writeInput(gui, formula, core);
		return run(core + ".dat", core + ".out");
	}

	/** The generator's closing count line. */
	static String calculate(AssembleGUI gui, String formula) throws Exception {
		List<String> lines = calculate(gui, formula, tempCore());
		return lines.get(lines.size() - 2);
	}

	@Test
	public void formulaAloneGivesEveryIsomer() throws Exception {
		assertEquals("Number of structures: 2", calculate(new AssembleGUI(), "C4H10"));
		assertEquals("Number of structures: 3", calculate(new AssembleGUI(), "C3H8O"));
		assertEquals("Number of structures: 5", calculate(new AssembleGUI(), "C6H14"));
	}

	/** O=C~C: the carbonyl fixed, its carbon open through an any-bond. */
	static MolCT_t carbonyl() {
		MolCT_t frag = new MolCT_t();
		Atom_t c = frag.addAtom("C", 0, 0, 0), o = frag.addAtom("O", 0, 40, 0), c2 = frag.addAtom("C", 40, 0, 0);
		frag.connectAtoms(c, o, (byte)2);
		frag.connectAtoms(c, c2, (byte)15);
		return frag;
	}

	@Test
	public void fragmentKeepsItsBonds() throws Exception {
		AssembleGUI gui = new AssembleGUI();
		gui.inp_data.frgd_vector.addElement(new FragData_t(carbonyl()));
		assertEquals("Number of structures: 3", calculate(gui, "C4H8O"));
	}

	/** Import Data: a data file whose Goodlist holds C=O, its open valencies filled with R atoms. */
	@Test(timeout = 30000)
	public void importedDataCalculates() throws Exception {
		File dir = Files.createTempDirectory("import").toFile();
		MolCT_t co = new MolCT_t();
		co.connectAtoms(co.addAtom("C", 0, 0, 0), co.addAtom("O", 0, 40, 0), (byte)2);
		File good = new File(dir, "good.mol");
		try (BufferedWriter w = Files.newBufferedWriter(good.toPath())) {
			Molfile.write(co, "\n", w);
		}
		File dat = new File(dir, "import.dat");
		Files.write(dat.toPath(), ("Mol_Form: C5H10O\nAtom: C H: 3 min: 2 max: 2\nAtom: O\nC13_Signals: min: 5 max: 5\n"
			+ "Goodlist: " + good + "\n").getBytes());
		ImportData import_data = new ImportData();
		import_data.first_chooser_call = false;
		import_data.file_chooser = new FileChooserTools(null) {
			@Override
			public String show(String title, String button, String def_file, String[] filter, String comment) {
				return dat.getPath();
			}
		};
		// the window as main builds it, the registration dialog closed unregistered
		normalVersion();
		AssembleGUI gui = new AssembleGUI();
		Dialogs.closing(gui::initGUI);
		try {
			import_data.load(gui.frame, gui);
			// two methyls and five distinct carbons around a ketone: pentan-2-one
			assertEquals("Number of structures: 1", calculate(gui, gui.inp_data.mol_form));
		} finally {
			gui.frame.dispose();
			FileTools.deleteAllIncl(dir.getPath());
		}
	}

	@Test
	public void constraintLinesNarrowTheOutput() throws Exception {
		AssembleGUI gui = new AssembleGUI();
		gui.inp_data.rgs_min = 1;
		AtomHbr_t hydroxy = new AtomHbr_t();
		hydroxy.atm = "O";
		hydroxy.hdr = 1;
		hydroxy.min = 1;
		gui.inp_data.atom_vector.addElement(hydroxy);
		// cyclic alcohols: cyclobutanol, cyclopropylmethanol, 1- and 2-methylcyclopropanol
		assertEquals("Number of structures: 4", calculate(gui, "C4H8O"));
		FragData_t forbidden = new FragData_t(carbonyl());
		forbidden.min = 0;
		forbidden.max = 0;
		gui = new AssembleGUI();
		gui.inp_data.frgd_vector.addElement(forbidden);
		assertEquals("Number of structures: 23", calculate(gui, "C4H8O"));
	}

	/** Postprocess: a sub-project of a C4H8O master, its .dat written as Calculate writes it. */
	@Test
	public void subProjectKeepsWhatItsFragmentBuildsInAMaster() throws Exception {
		AssembleGUI gui = new AssembleGUI();
		// as at the program's start, the project manager makes the projects folder
		ProjectManager pm = new ProjectManager(null, gui);
		File master = Files.createTempDirectory(new File(pm.getBasicProjectDir()).toPath(), "master").toFile();
		try {
			calculate(new AssembleGUI(), "C4H8O", master + "/assemble");
			new File(master, "sub").mkdir();
			Field field = AssembleGUI.class.getDeclaredField("project_manager");
			field.setAccessible(true);
			field.set(gui, pm);
			pm.reopenProject(master.getName() + "/sub");
			// a fragment added in a sub-project always overlaps
			FragData_t frag = new FragData_t(carbonyl());
			frag.overlap = true;
			gui.inp_data.frgd_vector.addElement(frag);
			gui.inp_data.mol_form = "C4H8O";
			gui.writeAssembleInput(pm.getCoreName(), pm.isSubProject());
			List<String> lines = run(pm.getCoreName() + ".dat", pm.getCoreName() + ".out");
			// butanal, 2-methylpropanal and butanone, as the master with this fragment builds them
			assertEquals("Editor has passed 3 structures", lines.get(lines.size() - 2));
			String sd = new String(Files.readAllBytes(new File(pm.getCoreName() + ".out").toPath()));
			assertEquals(3, sd.split("\\$\\$\\$\\$").length - 1);
		} finally {
			FileTools.deleteAllIncl(master.getPath());
		}
	}

	/** ALL names every neighbour but hydrogen: C4H10 with a carbon of one neighbour, C~C. */
	@Test
	public void allNeighbourTagCountsNoHydrogens() throws Exception {
		MolCT_t frag = new MolCT_t();
		Atom_t c = frag.addAtom("C", 0, 0, 0);
		frag.connectAtoms(c, frag.addAtom("C", 40, 0, 0), (byte)15);
		AtcManager tags = new AtcManager();
		tags.add(new NeighboringATC());
		c.atc_manager = tags;
		AssembleGUI gui = new AssembleGUI();
		gui.inp_data.frgd_vector.addElement(new FragData_t(frag));
		assertEquals("Number of structures: 2", calculate(gui, "C4H10"));
	}

	/** One nitro group as the valency panel of Calculate sets it: only nitroethane is left. */
	@Test(timeout = 20000)
	public void nitroGroupTakesItsOAndN() throws Exception {
		AssembleGUI gui = new AssembleGUI();
		gui.inp_data.mol_form = "C2H5NO2";
		Valencer valencer = gui.inp_data.valencer;
		valencer.parseInputData("C2H5NO2", gui.inp_data);
		valencer.setNumNitroGroups(1);
		// a shortfall of free O or N would stop here on its error dialog
		new ValencyPanel(valencer).updateValencer();
		valencer.generateAssembleNames();
		String core = tempCore();
		gui.writeAssembleInput(core, false);
		List<String> lines = run(core + ".dat", core + ".out");
		assertEquals("Number of structures: 1", lines.get(lines.size() - 2));
	}

	/** A long run reports each structure as it comes, and an abort keeps those written. */
	@Test(timeout = 60000)
	public void abortedRunKeepsTheStructuresReported() throws Exception {
		String core = tempCore();
		writeInput(new AssembleGUI(), "C8H8O2", core);
		Process p = start(core + ".dat", core + ".out");
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		assertTrue(r.readLine().startsWith("Initialized"));
		assertEquals("Structure: 1, assembled", r.readLine());
		p.destroy();
		p.waitFor();
		assertTrue(new String(Files.readAllBytes(new File(core + ".out").toPath())).contains("$$$$"));
	}

	@Test
	public void unsupportedLineGivesNoCount() throws Exception {
		AssembleGUI gui = new AssembleGUI();
		gui.inp_data.strain_arr[0] = true;
		List<String> lines = calculate(gui, "C4H10", tempCore());
		assertEquals("[Error: input line not supported: Strain 1:]", lines.toString());
	}

	@Test
	public void substructureWithSuperAtomIsExpanded() throws Exception {
		MolCT_t frag = new MolCT_t();
		Atom_t ph = frag.addAtom("Ph", 0, 0, 0), c = frag.addAtom("C", 40, 0, 0);
		frag.connectAtoms(ph, c, (byte)1);
		FragData_t sub = new FragData_t(frag);
		sub.min = 0;
		AssembleGUI gui = new AssembleGUI();
		gui.inp_data.frgd_vector.addElement(sub);
		gui.inp_data.mol_form = "C7H8";
		gui.inp_data.valencer.parseInputData("C7H8", gui.inp_data);
		String core = tempCore();
		gui.writeAssembleInput(core, false);
		// expanded before saturation, the phenyl's carbons keep their hydrogens: 5 and the methyl's 3
		String mol = new String(Files.readAllBytes(new File(core + "_sub_1.mol").toPath()));
		assertEquals(mol, 8, mol.split(" H   0").length - 1);
	}

	@Test
	public void checkInputRejectsAtomsBeyondTheFormula() throws Exception {
		normalVersion();
		AssembleGUI gui = new AssembleGUI();
		Field field = AssembleGUI.class.getDeclaredField("project_manager");
		field.setAccessible(true);
		field.set(gui, new ProjectManager(null, gui));
		gui.inp_data.mol_form = "C4H8O";
		gui.inp_data.frgd_vector.addElement(new FragData_t(carbonyl()));
		assertEquals(0, gui.checkInput());
		AtomHbr_t nitrogen = new AtomHbr_t();
		nitrogen.atm = "N";
		nitrogen.min = 1;
		gui.inp_data.atom_vector.addElement(nitrogen);
		assertEquals(5, gui.checkInput());
	}

	/** The generator as Calculate starts it, on a project folder whose path has a blank. */
	@Test(timeout = 30000)
	public void calculationRunsInAFolderWithABlank() throws Exception {
		String core = Files.createTempDirectory("with blank").resolve("assemble").toString();
		writeInput(new AssembleGUI(), "C4H10", core);
		List<String> shown = new ArrayList<>();
		Project project = new Project("blank", null) {
			public void setState(byte state) {}
			public void setInfo(String info) {}
			public void showResults(String input) { shown.add(input); }
			public void hideProgressDialog() {}
		};
		Dialogs.closing(new ExecuteAssemble(new File("Assemble.BC").getAbsolutePath(), core + ".dat", core + ".out",
			core + ".incmpl", null, project)::run);
		assertEquals(2, project.getNumStructures());
		assertEquals("[" + core + ".out]", shown.toString());
	}

	@Test(timeout = 30000)
	public void closedDialogKeepsTheOutput() throws Exception {
		ProjectManager pm = new ProjectManager(null, new AssembleGUI());
		File dir = Files.createTempDirectory(new File(pm.getBasicProjectDir()).toPath(), "keep").toFile();
		try {
			pm.reopenProject(dir.getName());
			File out = new File(pm.getCoreName() + ".out");
			Files.write(out.toPath(), "$$$$\n".getBytes());
			Dialogs.closing(() -> pm.deleteOutput(true));
			assertTrue(out.exists());
		} finally {
			FileTools.deleteAllIncl(dir.getPath());
		}
	}

	/** Two F- of a fragment share one placeholder name, which takes both from the formula's F. */
	@Test
	public void chargedAtomsLeaveTheFormulaOnePerAtom() {
		MolCT_t frag = new MolCT_t();
		for (int i = 0; i < 2; i++)
			frag.addAtom("F", 40 * i, 0, 0).setCharge((byte)-1);
		InputData_t data = new InputData_t();
		data.frgd_vector.addElement(new FragData_t(frag));
		Valencer valencer = new Valencer();
		valencer.parseInputData("C2H6F2", data);
		valencer.generateAssembleNames();
		assertEquals("C2H6Ja2", valencer.writeModifiedMolform("C2H6F2"));
	}

	@Test
	public void valencyFieldWithoutANumberKeepsItsValency() throws Exception {
		Valencer valencer = new Valencer();
		valencer.parseInputData("C2H6SN2", new InputData_t());
		ValencyPanel panel = new ValencyPanel(valencer);
		List<JTextField> fields = new ArrayList<>();
		collect(panel, fields);
		// the nitro count first, then the atoms' fields: the first N's, then the second N's
		fields.get(1).setText("");
		fields.get(3).setText(" 4 ");
		panel.updateValencer();
		assertEquals(3, valencer.getValency(0));
		assertEquals(4, valencer.getValency(1));
	}

	static void collect(Container c, List<JTextField> found) {
		for (Component child : c.getComponents())
			if (child instanceof JTextField)
				found.add((JTextField)child);
			else if (child instanceof Container)
				collect((Container)child, found);
	}
}
