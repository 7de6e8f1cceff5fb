/*
 * Checks that Structure3D draws a two-atom molecule into an offscreen image and that a horizontal
 * mouse drag rotates the atoms' own stored coordinates. The test calls init, run and paint in that
 * order, then sends a press and a drag straight to the component and reads the atoms back.
 */
package Upstream.JUME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import Upstream.JUME.GUI3D.Structure3D;
import Upstream.MolCT.Atom_t;
import Upstream.MolCT.MolCT_t;

public class Structure3DTest {

	@Test
	public void drawsMoleculeAndDragRotatesIt() {
		MolCT_t mol = new MolCT_t();
		Atom_t c = mol.addAtom("C", 0, 0, 0);
		Atom_t o = mol.addAtom("O", 40, 0, 30);
		mol.connectAtoms(c, o, (byte)2);
		Structure3D s3d = new Structure3D(e -> {}, new String[] {"cmd"}, new String[] {"lbl"}, Color.white);
		s3d.init(100, 100, mol);
		s3d.run();
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		s3d.paint(img.getGraphics());
		int dark = 0;
		// Only the interior is scanned, leaving out a one-pixel border, and any pixel that differs
		// from the white background counts as drawn.
		for (int x = 1; x < 99; x++)
			for (int y = 1; y < 99; y++)
				if (img.getRGB(x, y) != Color.white.getRGB())
					dark++;
		assertNotEquals(0, dark);

		int x0 = o.getX(), z0 = o.getZ();
		s3d.dispatchEvent(new MouseEvent(s3d, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 50, 1, false, MouseEvent.BUTTON1));
		s3d.dispatchEvent(new MouseEvent(s3d, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 90, 50, 1, false, MouseEvent.BUTTON1));
		assertNotEquals(x0, o.getX());
		assertNotEquals(z0, o.getZ());
		// The oxygen starts 40 across and 30 deep from the carbon, so its distance in the x-z
		// plane is hypot(40, 30) = 50; a turn about the vertical axis keeps that distance, and the
		// 1.5 tolerance covers the rounding of the integer coordinates.
		assertEquals(50.0, Math.hypot(o.getX() - c.getX(), o.getZ() - c.getZ()), 1.5);
	}
}
