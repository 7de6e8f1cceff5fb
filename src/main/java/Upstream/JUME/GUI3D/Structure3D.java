/*
 * Draws a molecule's atoms and bonds as seen along the z axis, scaled and centred to fit the
 * panel. A mouse drag turns the molecule about its centre and writes the turned coordinates back
 * into the atoms, so the atoms always hold what is drawn. The popup forwards its commands to the
 * listener with this panel as the event source. changeMol must come before rotate can do anything,
 * since rotate works on the centred copy that changeMol builds.
 */
package Upstream.JUME.GUI3D;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;
import Upstream.MolCT.MolCT_t;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Draws the 3D coordinates of a molecule projected onto the screen plane, fitted to the
 * component's size. A drag rotates the molecule itself, so its x and y coordinates always
 * hold the projection shown. The popup sends its commands to the given listener.
 */
public class Structure3D extends JPanel
	{
	/**
	 * Pixels kept free on each side when the drawing is fitted to the panel.
	 */
	static final int MARGIN = 16;

	private ActionListener listener;
	private JPopupMenu popup = new JPopupMenu();
	private Color bkg;
	private Color prompt_color = Color.black;
	private String prompt = "";
	private Font symbol_font = new Font("Helvetica", Font.PLAIN, 12);
	private MolCT_t mol = null;
	private double[][] coords; // atom coordinates relative to the centre, kept exact while rotating
	/**
	 * Mouse position at the last press or drag event, so each drag step turns the molecule only by
	 * the movement since then.
	 */
	private int drag_x, drag_y;

	public Structure3D(ActionListener _listener, String[] _cmds, String[] _lbls, Color _bkg)
		{
		listener = _listener;
		bkg = _bkg;
		setLayout(null);
		// _cmds must have at least as many entries as _lbls.
		for(int i = 0; i < _lbls.length; i++)
			{
			JMenuItem mi = new JMenuItem(_lbls[i]);
			mi.setActionCommand(_cmds[i]);
			mi.addActionListener(new ActionListener()
				{
				// The command is sent again with this panel as the source, so the listener gets
				// the panel and not the menu item.
				public void actionPerformed(ActionEvent e)
					{ listener.actionPerformed(new ActionEvent(Structure3D.this, e.getID(), e.getActionCommand())); }
				});
			popup.add(mi);
			}
		MouseAdapter mouse = new MouseAdapter()
			{
			public void mousePressed(MouseEvent e)
				{
				drag_x = e.getX();
				drag_y = e.getY();
				// Swing reports the popup trigger on press on some platforms and on release on
				// others, so both handlers check it.
				checkPopup(e);
				}
			public void mouseReleased(MouseEvent e)
				{ checkPopup(e); }
			public void mouseDragged(MouseEvent e)
				{
				if(popup.isVisible())
					{ return; }
				// 0.01 radian per pixel: a 10 pixel drag to the right turns the molecule by 0.1
				// radian about the screen's y axis, and vertical movement turns it about the x
				// axis.
				rotate((e.getY() - drag_y) * 0.01, (e.getX() - drag_x) * 0.01);
				drag_x = e.getX();
				drag_y = e.getY();
				}
			};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		}

	private void checkPopup(MouseEvent e)
		{
		// Without a molecule there is nothing for the commands to act on, so the popup stays
		// hidden.
		if(e.isPopupTrigger() && mol != null)
			{ popup.show(this, e.getX(), e.getY()); }
		}

	public void setPromptColor(Color _color)
		{ prompt_color = _color; }

	public void setPromptString(String _prompt)
		{ prompt = _prompt; }

	public void init(int _w, int _h, MolCT_t _mol)
		{
		setSize(_w, _h);
		changeMol(_mol);
		}

	/**
	 * Nothing runs in the background: the drawing follows each change at once.
	 */
	public void run()
		{ repaint(); }

	public void changeMol(MolCT_t _mol)
		{
		mol = _mol;
		// For a null or empty molecule coords stays null, and rotate then returns at once.
		coords = null;
		if(mol != null && mol.getNumAtoms() > 0)
			{
			int n = mol.getNumAtoms();
			double[] centre = new double[3];
			coords = new double[n][3];
			for(int i = 0; i < n; i++)
				{
				Atom_t a = mol.getAtom(i);
				coords[i][0] = a.getX();
				coords[i][1] = a.getY();
				coords[i][2] = a.getZ();
				// The centre is built as a running mean. For two atoms with x = 0 and x = 10,
				// centre x is 0/2 + 10/2 = 5.
				for(int k = 0; k < 3; k++)
					{ centre[k] += coords[i][k] / n; }
				}
			// Moving the centre to the origin makes rotate turn the molecule about its own centre
			// and not about the origin of its input coordinates.
			for(int i = 0; i < n; i++)
				for(int k = 0; k < 3; k++)
					{ coords[i][k] -= centre[k]; }
			}
		repaint();
		}

	/**
	 * Rotates the molecule by _ax about the screen's x axis and by _ay about its y axis.
	 */
	public void rotate(double _ax, double _ay)
		{
		if(coords == null)
			{ return; }
		// The turn about x is applied first, to y and z, and its new z then enters the turn about
		// y.
		double cx = Math.cos(_ax), sx = Math.sin(_ax), cy = Math.cos(_ay), sy = Math.sin(_ay);
		for(int i = 0; i < coords.length; i++)
			{
			double[] c = coords[i];
			double y = c[1] * cx - c[2] * sx;
			double z = c[1] * sx + c[2] * cx;
			double x = c[0] * cy + z * sy;
			c[2] = z * cy - c[0] * sy;
			c[0] = x;
			c[1] = y;
			Atom_t a = mol.getAtom(i);
			// The atoms get rounded values, but coords keeps the exact ones, so rounding errors do
			// not build up over many drag steps.
			a.setX((int) Math.round(c[0]));
			a.setY((int) Math.round(c[1]));
			a.setZ((int) Math.round(c[2]));
			}
		repaint();
		}

	public void paint(Graphics g)
		{
		int w = getWidth(), h = getHeight();
		g.setColor(bkg);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.black);
		g.drawRect(0, 0, w - 1, h - 1);
		g.setFont(symbol_font);
		FontMetrics fm = g.getFontMetrics();
		if(mol != null && mol.getNumAtoms() > 0)
			{
			// This is the bounding box of the projected x and y, which is used to fit the drawing.
			int minx = Integer.MAX_VALUE, miny = Integer.MAX_VALUE, maxx = Integer.MIN_VALUE, maxy = Integer.MIN_VALUE;
			for(int i = 0; i < mol.getNumAtoms(); i++)
				{
				Atom_t a = mol.getAtom(i);
				minx = Math.min(minx, a.getX());
				maxx = Math.max(maxx, a.getX());
				miny = Math.min(miny, a.getY());
				maxy = Math.max(maxy, a.getY());
				}
			// Math.max(1, …) keeps a single atom or a row of atoms from dividing by zero. For
			// example, a 200×100 panel with x from 0 to 100 and y from 0 to 20 gives min(168/100,
			// 68/20) = 1.68.
			double f = Math.min((w - 2.0 * MARGIN) / Math.max(1, maxx - minx), (h - 2.0 * MARGIN) / Math.max(1, maxy - miny));
			// With the cap at 1.5, the example above draws at 1.5, and a small molecule is not
			// enlarged past that.
			f = Math.min(f, 1.5);
			// This centres the box. In the example, ox = 100 − 1.5·50 = 25.
			double ox = w / 2.0 - f * (minx + maxx) / 2.0, oy = h / 2.0 - f * (miny + maxy) / 2.0;
			Bond3D b3 = new Bond3D();
			for(int i = 0; i < mol.getNumBonds(); i++)
				{
				Bond_t b = mol.getBond(i);
				Atom_t a1 = b.getAtom1(), a2 = b.getAtom2();
				// Double and triple bonds get the two side lines from Bond3D, and every type
				// except double also gets the centre line. A triple bond therefore shows three
				// lines and a single bond one.
				if(b.getType() == Bond_t.DOUBLE_BOND || b.getType() == Bond_t.TRIPLE_BOND)
					{
					b3.calc(b);
					g.drawLine((int) (ox + f * b3.a1rx), (int) (oy + f * b3.a1ry), (int) (ox + f * b3.a2rx), (int) (oy + f * b3.a2ry));
					g.drawLine((int) (ox + f * b3.a1lx), (int) (oy + f * b3.a1ly), (int) (ox + f * b3.a2lx), (int) (oy + f * b3.a2ly));
					}
				if(b.getType() != Bond_t.DOUBLE_BOND)
					{ g.drawLine((int) (ox + f * a1.getX()), (int) (oy + f * a1.getY()), (int) (ox + f * a2.getX()), (int) (oy + f * a2.getY())); }
				}
			for(int i = 0; i < mol.getNumAtoms(); i++)
				{
				Atom_t a = mol.getAtom(i);
				// Carbon is left unlabelled unless it has no bonds.
				if(a.getAtomicNo() == 6 && a.getNumBonds() > 0)
					{ continue; }
				String sym = a.getSymbol();
				int x = (int) (ox + f * a.getX()) - fm.stringWidth(sym) / 2;
				int y = (int) (oy + f * a.getY()) + fm.getAscent() / 2;
				// The background rectangle covers the bond lines under the symbol so the symbol
				// can be read.
				g.setColor(bkg);
				g.fillRect(x, y - fm.getAscent(), fm.stringWidth(sym), fm.getAscent());
				g.setColor(Color.black);
				g.drawString(sym, x, y);
				}
			}
		// The prompt is drawn last, above the molecule, in the top left corner.
		if(!prompt.equals(""))
			{
			g.setColor(prompt_color);
			g.drawString(prompt, fm.getAscent(), (int) (1.5 * fm.getAscent()));
			}
		}
	}
