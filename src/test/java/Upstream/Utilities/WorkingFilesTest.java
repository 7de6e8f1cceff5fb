/*
 * Checks the files in the working folder. Each manual's HTML must carry every anchor its program
 * opens, and each template SD file must read through Molfile as a fixed number of non-empty
 * structures with a positive extent.
 */
package Upstream.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import Upstream.MolCT.MolCT_t;
import Upstream.MolCT.Molfile;

/** The files the programs read from their working folder, run/, where the tests run. */
public class WorkingFilesTest {

	static void assertAnchors(String manual, String... anchors) throws Exception {
		// The path is relative to the working folder, and the check is a plain substring search
		// for name="anchor", so only that exact attribute form passes.
		String html = new String(Files.readAllBytes(Paths.get(manual)));
		for (String anchor : anchors)
			assertTrue(manual + " #" + anchor, html.contains("name=\"" + anchor + "\""));
	}

	@Test
	public void manualsHoldEveryAnchorTheirProgramOpens() throws Exception {
		assertAnchors("JUME_Manual.html", "help_top");
		assertAnchors("JUSP_Manual.html", "help_top");
		assertAnchors("Assemble_Manual.html", "help_top", "help_conts", "help_menu", "help_fields");
		assertAnchors("IRCheck_Manual.html", "help_top", "help_conts", "help_check", "help_new", "help_del", "help_inf");
	}

	@Test
	public void templatesReadWithMolfile() throws Exception {
		for (String name : new String[] {"Templates.sdf", "AssembleTemplates.sdf"}) {
			Molfile.read(new FileReader(name), false, 0);
			int n = 1;
			MolCT_t mol;
			// Reading stops at null or at the first structure with no atoms; n starts at 1 and is
			// expected to end at 8.
			while ((mol = Molfile.readNext(false)) != null && mol.getNumAtoms() > 0) {
				assertTrue(mol.getExtent(false).width > 0);
				n++;
			}
			assertEquals(name, 8, n);
		}
	}
}
