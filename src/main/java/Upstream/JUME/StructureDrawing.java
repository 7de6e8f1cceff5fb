/*
 * Renders the molecule held by a DataHandle into an offscreen image, which paint then copies to
 * the panel. Atoms are drawn first: each visible symbol, its hydrogen count and its charge, and
 * the box they cover is stored in the atom's symbol_rect. Bonds come next, clipped against those
 * boxes, then labels, the no-coordinates message and the prompt. All bonds reuse one BondOffset
 * scratch object. While a MoveOffset is set, selected atoms and the bond ends that touch them are
 * drawn shifted, which previews a drag without changing the atom coordinates.
 */
package Upstream.JUME;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;
import Upstream.MolCT.MolCT_t;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class StructureDrawing extends JPanel {
    // move_offset and BondOffset are needed for dragging
    class MoveOffset {
	/**
	 * movex/movey hold the drag displacement for selected atoms. drawBond fills o1x/o1y and
	 * o2x/o2y for each bond with that displacement or 0, depending on whether the bond's first or
	 * second atom is selected.
	 */
	int movex = 0;
	int movey = 0;
	int o1x = 0;
	int o1y = 0;
	int o2x = 0;
	int o2y = 0;

	public String toString() {
	    return new StringBuffer("mx=").append(movex).append(" my=")
		.append(movey).append("    o1x=").append(o1x).append
		(" o1y=").append(o1y).append("    o2x=").append(o2x).append
		(" o2y=").append(o2y).toString();
	}
    }

    // used for multiple bonds
    class BondOffset {
	/**
	 * a1 and a2 are the scaled centre-line ends; the l and r points are the ends of the two
	 * parallel side lines. applyClipping can replace any of them with new Point objects, and
	 * setPoints then writes into those objects.
	 */
	private Point a1;
	private Point a2;
	private Point a1l;
	private Point a2l;
	private Point a1r;
	private Point a2r;
	private Bond_t bond = null;
	private boolean dont_draw = false;
		
	BondOffset() {
	    a1 = new Point();
	    a2 = new Point();
	    a1l = new Point();
	    a1r = new Point();
	    a2l = new Point();
	    a2r = new Point();
	}

	final void setBond(Bond_t bond) {
	    this.bond = bond;
	}
		
	/**
	 * Coordinates are scaled here once, so later offset and clipping work is all in screen pixels.
	 */
	final void setPoints(int x1, int y1, int x2, int y2) {
	    a1.x = scale(x1);
	    a1.y = scale(y1);
	    a2.x = scale(x2);
	    a2.y = scale(y2);
	    
	    // Only calculateBondOffsets overwrites this marker. Plain single bonds keep it, and
	    // applyClipping then clips just the centre line. bo is shared by all bonds, so setPoints
	    // must run before every bond, and it clears what the last bond left in dont_draw.
	    a1l.x = Integer.MAX_VALUE; // marks that no offsets have been calculated
	    dont_draw = false;
	}

	/**
	 * The perpendicular offset is normalised to 40 * offset pixels whatever the bond length.
	 * Example: a1=(0,0), a2=(100,0), offset 0.10 gives norm_fac 0.4, doff=(0,4) and, when
	 * shortened, ds=(2.4,0). That yields a1r=(2,4), a1l=(2,-4), a2r=(98,4), a2l=(98,-4). Only the
	 * side lines are shortened; a1 and a2 stay put.
	 */
	private void calculateBondOffsets(double offset) {
	    double SHORTEN_VAL = 0.06;
	    // Both ends on one pixel would divide by zero below, so the bond is marked undrawable and
	    // a1l keeps the no-offsets marker.
	    if (a1.x == a2.x && a1.y == a2.y) {
		System.out.println("calculateBondOffsets: dist = 0");
		dont_draw = true;
		return;
	    }
	    dont_draw = false;
	    double r_x = a2.x - a1.x;
	    double r_y = a2.y - a1.y;
	    // to keep the distance between atom1 and atom2 equal for different multiple bonds
	    double norm_fac = 40.0 / Math.sqrt(r_x * r_x + r_y * r_y);
	    double doff_x = -r_y * offset * norm_fac;
	    double doff_y = r_x * offset * norm_fac;

	    // triple bonds and non-centered double bonds are shortened
	    double ds_x = 0.0;
	    double ds_y = 0.0;
	    if (bond.getType() == Bond_t.TRIPLE_BOND ||
		bond.getAttr() != Bond_t.MIDDLE_BOND) {
		ds_x = r_x * SHORTEN_VAL * norm_fac;
		ds_y = r_y * SHORTEN_VAL * norm_fac;
	    }
	    
	    a1r.x = (int) Math.round(a1.x + doff_x + ds_x);
	    a1r.y = (int) Math.round(a1.y + doff_y + ds_y);
	    a1l.x = (int) Math.round(a1.x - doff_x + ds_x);
	    a1l.y = (int) Math.round(a1.y - doff_y + ds_y);
		
	    a2r.x = (int) Math.round(a2.x + doff_x - ds_x);
	    a2r.y = (int) Math.round(a2.y + doff_y - ds_y);
	    a2l.x = (int) Math.round(a2.x - doff_x - ds_x);
	    a2l.y = (int) Math.round(a2.y - doff_y - ds_y);
	}

	/**
	 * Clipping runs only when at least one end shows a symbol. If both symbol boxes exist and
	 * overlap, the bond is dropped. The boxes were laid out with the drag shift already applied,
	 * so the ends are shifted to match before clipping. Each clipped end is then shifted back,
	 * because drawOffsetLine adds the shift again.
	 */
	private void applyClipping() {
	    if (dont_draw) return;
	    boolean show_symbol_1 = showSymbol(bond.getAtom1());
	    boolean show_symbol_2 = showSymbol(bond.getAtom2());
	    
	    if (show_symbol_1 || show_symbol_2) {
		Rectangle r1 = bond.getAtom1().symbol_rect;
		Rectangle r2 = bond.getAtom2().symbol_rect;
		if (r1 != null && r2 != null) {
		    dont_draw = r1.intersects(r2);
		} else {
		    dont_draw = false;
		}
		if (dont_draw) return;

		Point t1 = a1;
		Point t1l = a1l;
		Point t1r = a1r;
		Point t2 = a2;
		Point t2l = a2l;
		Point t2r = a2r;

		// clip against the moved positions
		if (move_offset != null) {
		    t1 = new Point(a1.x + move_offset.o1x,
				   a1.y + move_offset.o1y);
		    t1l = new Point(a1l.x + move_offset.o1x,
				    a1l.y + move_offset.o1y);
		    t1r = new Point(a1r.x + move_offset.o1x,
				    a1r.y + move_offset.o1y);

		    t2 = new Point(a2.x + move_offset.o2x,
				   a2.y + move_offset.o2y);
		    t2l = new Point(a2l.x + move_offset.o2x,
				    a2l.y + move_offset.o2y);
		    t2r = new Point(a2r.x + move_offset.o2x,
				    a2r.y + move_offset.o2y);
		}

		if (show_symbol_1) {
		    a1 = calcClipping(t1, r1, t2);
		    // A single bond still holds the MAX_VALUE marker in a1l.x, so only its centre line is
		    // clipped.
		    if (a1l.x != Integer.MAX_VALUE) { // i.e. multiple bond
			a1r = calcClipping(t1r, r1, t2r);
			a1l = calcClipping(t1l, r1, t2l);
		    }
		}
		if (show_symbol_2) {
		    a2 = calcClipping(t2, r2, t1);
		    if (a1l.x != Integer.MAX_VALUE) { // i.e. multiple bond
			a2r = calcClipping(t2r, r2, t1r);
			a2l = calcClipping(t2l, r2, t1l);
		    }
		}
		
		// undo the move offset, it is added again when drawing
		if (move_offset != null) {
		    if (show_symbol_1) {
			a1.translate(-move_offset.o1x, -move_offset.o1y);
			a1l.translate(-move_offset.o1x, -move_offset.o1y);
			a1r.translate(-move_offset.o1x, -move_offset.o1y);
		    }
		    if (show_symbol_2) {
			a2.translate(-move_offset.o2x, -move_offset.o2y);
			a2l.translate(-move_offset.o2x, -move_offset.o2y);
			a2r.translate(-move_offset.o2x, -move_offset.o2y);
		    }
		}
	    }
	}

	/** p1 is the atom tail, p2 is the head of the bond vector
	 */
	private Point calcClipping(Point p1, Rectangle r, Point p2) {
	    // Returns the point where the segment from p1 toward p2 leaves rectangle r. It takes the
	    // crossing with the vertical edge (dvx,dvy) and with the horizontal edge (dhx,dhy), and
	    // keeps the nearer one. 10E9 stands in when the segment never moves along that axis.
	    // Example: p1=(10,10), p2=(50,30), r=(0,0,20,20) gives dv=(10,5) and dh=(20,10), so the
	    // result is (20,15). If p2 also lies inside r, p1 is returned unchanged.
	    if (r == null) return new Point(p1); // atom without symbol
	    if (r.contains(p2)) return new Point(p1); // no clipping

	    double dvx = 10E9;
	    double dvy = 10E9;
	    if (Math.abs(p2.x - p1.x) > 0) {
		if (p2.x > p1.x) {
		    dvx = (r.x + r.width) - p1.x;
		} else {
		    dvx = r.x - p1.x;
		}
		dvy = dvx * (p2.y - p1.y) / (p2.x - p1.x);
	    }
	    double dhx = 10E9;
	    double dhy = 10E9;
	    if (Math.abs(p2.y - p1.y) > 0) {
		if (p2.y > p1.y) {
		    dhy = (r.y + r.height) - p1.y;
		} else {
		    dhy = r.y - p1.y;
		}
		dhx = dhy * (p2.x - p1.x) / (p2.y - p1.y);
	    }
	    Point pt;
	    if (Math.abs(dhx) > Math.abs(dvx)) {
		pt = new Point(p1.x + (int) Math.round(dvx), p1.y + (int) Math.round(dvy));
	    } else {
		pt = new Point(p1.x + (int) Math.round(dhx), p1.y + (int) Math.round(dhy));
	    }
	    return pt;
	}
    }

    static final Color DEFAULT_COLOR = Color.black;
    static final Color SELECT_COLOR = Color.red;

    /** Color for highlighting labels, or any thing else nescessary. */
    static final Color HIGHLIGHT_COLOR = Color.white;

    /** Color for cursors and handles (such as atom and bond
     * handles). */
    static final Color DRAGGER_COLOR = Color.blue;

    /** The color for temporary additions to the on-screen
     * composition. */
    static final Color TEMP_COLOR = Color.yellow;

    /**
     * The single-int Color constructor ignores the top byte, so these colours are opaque despite
     * the leading 00.
     */
    static final Color LABEL_COLOR = new Color(0x00CC0000);
    static final Color LABEL_BG_COLOR = new Color(0x00FFFFBB);
    static final Color ANYBOND_COLOR = new Color(0x00828282);

    private DataHandle handle; // molecule handle
    private java.awt.Font symbol_font;
    private java.awt.Font index_font;
    private java.awt.Font label_font;
    private java.awt.FontMetrics symbol_fm;
    private java.awt.FontMetrics label_fm;
    /**
     * The offscreen buffer is kept and reused until the panel size changes; imgwidth and imgheight
     * record the size it was made for.
     */
    private Image offscreen = null;
    private int imgwidth, imgheight;
    /**
     * One BondOffset serves every bond, so bonds must be drawn one at a time and each must start
     * with setPoints.
     */
    private BondOffset bo;
    /**
     * Null means no drag is in progress; drawAtom, drawBond, applyClipping and the offset drawing
     * helpers all test for it.
     */
    private MoveOffset move_offset;

    /** The scaling factor for drawing the molecule. Default is 1.0. */
    private double scaling_factor = 1.0;

    private String prompt = "";
    private Color prompt_color = Color.black;
    public boolean show_labels = false;
    public boolean highlight_labels = false;
    public boolean show_terminal_symbols = true;
    public boolean show_all_symbols = false;
    public boolean show_any_bonds = true;

    public StructureDrawing(DataHandle handle) {
	// Swing double buffering is turned off because paint already composes the whole picture in its
	// own offscreen image.
	super(false);
	this.handle = handle;
	setFonts();

	move_offset = null;
	setBackground(StructureEditor.prefs.bkg_color);
	bo = new BondOffset();
    }

    public DataHandle getDataHandle() { return handle; }

    public void update(Graphics g) {
	// The background is not cleared first, since paint fills the full area itself.
	paint(g);
    }
    
    public void paint(Graphics g) {
	Dimension sz = this.getSize();
	// With a zero width or height the method returns before making any image.
	if ((sz.width == 0) || (sz.height == 0)) return;

	// The assignments inside the call update the cached size in the same step as the new image is
	// made.
	if (offscreen == null || imgwidth != sz.width || imgheight != sz.height) {
	    offscreen = createImage(imgwidth = sz.width, imgheight = sz.height);
	}
	Graphics offscreen_g = offscreen.getGraphics();
	offscreen_g.setColor(StructureEditor.prefs.bkg_color);
	offscreen_g.fillRect(0, 0, sz.width, sz.height);

	// The background is reset on each paint so that a changed preference colour takes effect.
	setBackground(StructureEditor.prefs.bkg_color);
	Rectangle r = getBounds();
	offscreen_g.setColor(java.awt.Color.black);
	offscreen_g.drawRect(0, 0, r.width - 1, r.height - 1);

	// The handle's object is cast to MolCT_t, so it must hold a molecule or null.
	MolCT_t molecule = (MolCT_t) handle.getObject();
	// a molecule that failed to parse leaves an empty field
	if (molecule == null) {
	    offscreen_g.dispose();
	    g.drawImage(offscreen, 0, 0, StructureEditor.prefs.bkg_color, this);
	    return;
	}

	boolean no_coordinates = false;
	// More than one atom with an extent of zero width and height means every atom sits on the same
	// point, so there is nothing to lay out.
	Rectangle ext = molecule.getExtent(false);
	if (molecule.getNumAtoms() > 1 && ext.width == 0 && ext.height == 0) {
	    no_coordinates = true;
	}

	// Atoms must be drawn before bonds, because bond clipping reads the symbol_rect values set in
	// drawAtom.
	for (int i = 0; i < molecule.getNumAtoms(); i++) {
	    drawAtom(offscreen_g, molecule.getAtom(i), null, false);
	}

	for (int i = 0; i < molecule.getNumBonds(); i++) {
	    drawBond(offscreen_g, molecule.getBond(i), null);
	}
	if (show_labels) {
	    drawLabels(offscreen_g, false);
	}
	if (no_coordinates) {
	    String err_str;
	    if (molecule.comment.equals("")) {
		err_str = "No drawing coordinates!";
	    } else {
		err_str = molecule.comment;
	    }
	    // A message that fills the molecule's comment takes the place of the default text.
	    drawErrorString(err_str, molecule.getAtom(0), offscreen_g);
	}
	if (!prompt.equals("")) {
	    drawPromptString(offscreen_g);
	}
	offscreen_g.dispose();

	g.drawImage(offscreen, 0, 0, StructureEditor.prefs.bkg_color, this);

    }
    
    // apply the scaling factor to a coordinate
    private final int scale(int value) {
	// The cast truncates toward zero, so a factor of 0.75 maps 7 to 5.
	return (int) (value * scaling_factor);
    }

    public void resetScalingFactor() {
	scaling_factor = 1.0;
	setFonts();
    }

    public void modifyScalingFactor(double modifier) {
	// The change compounds: two calls with 1.25 give a factor of 1.5625.
	scaling_factor *= modifier;
	    setFonts();
    }

    public void setScalingFactor(double factor) {
	scaling_factor = factor;
	setFonts();
    }

    public double getScalingFactor() {
	return scaling_factor;
    }

    private void setFonts() {
	// Fonts have only two sizes, switched at a factor of 1.0; text does not grow further with
	// larger factors.
	if (scaling_factor >= 1.0) {
	    symbol_font = new java.awt.Font("Helvetica", java.awt.Font.BOLD, 15);
	} else {
	    symbol_font = new java.awt.Font("Helvetica", java.awt.Font.BOLD, 9);
	}
	if (scaling_factor >= 1.0) {
	    index_font = new java.awt.Font("Helvetica", java.awt.Font.BOLD, 10);
	} else {
	    index_font = new java.awt.Font("Helvetica", java.awt.Font.BOLD, 6);
	}
	if (scaling_factor >= 1.0) {
	    label_font = new java.awt.Font("Helvetica", java.awt.Font.PLAIN, 12);
	} else {
	    label_font = new java.awt.Font("Helvetica", java.awt.Font.PLAIN, 8);
	}
    }

    /** Should the symbol of this atom be displayed. */
    private boolean showSymbol(Atom_t atom) {
	// Checks run in order, and the first match shows the symbol. Carbon is hidden only when it has
	// bonds, no charge and no radical, and it is not a terminal atom while show_terminal_symbols
	// is set.
	if (show_all_symbols) return true;
	if (!atom.getSymbol().equals("C")) return true;
	if (atom.getNumBonds() == 0) return true;
	if (atom.getCharge() != 0) return true;
	if (atom.getRadical() != Atom_t.NORADICAL) return true;
	if (show_terminal_symbols && atom.getNumBonds() == 1) return true;
	return false;
    }

    protected void drawAroundAtom(Atom_t atom, Color color, boolean forced) {
	// The atom and its bonds are drawn straight onto the panel's Graphics in one colour, outside
	// the offscreen buffer, so the next paint replaces them.
	drawAtom(atom, color, forced);
	for (int i = 0; i < atom.getNumBonds(); i++) {
	    drawBond(atom.getBond(i), color);
	}
    }

    protected void drawAtom(Atom_t atom, Color color, boolean forced) {
	// Borrows the panel's Graphics and disposes of it after drawing.
	Graphics g = getGraphics();
	drawAtom(g, atom, color, forced);
	g.dispose();
    }

    private void drawAtom(Graphics g, Atom_t atom, Color color, boolean forced) {
	// symbol_fm is set here as a side effect, and drawErrorSymbol reads it.
	g.setFont(symbol_font);
	symbol_fm = g.getFontMetrics(symbol_font);
	java.awt.Rectangle r = null;

	if (color == null) {
	    // A selected atom is forced, so its symbol shows even where showSymbol would hide it.
	    if (atom.isSelected()) {
		g.setColor(SELECT_COLOR);
		forced = true;
	    } else {
		g.setColor(DEFAULT_COLOR);
	    }
	} else {
	    g.setColor(color);
	}
	String symbol = atom.getSymbol();

	// A hidden symbol returns early with no symbol box, so no old box clips its bonds.
	if (!showSymbol(atom) && forced == false) {
	    atom.symbol_rect = null;
	    // do not draw symbol, only implicit hydrogens error
	    int ih = atom.getImplicitHydrogens();
	    if (ih == -1) {
		drawErrorSymbol(atom, g);
	    }
	    return;
	}

	boolean super_plus = false;

	if (atom.getAtomicNo() < 0) {
	    // Atomic numbers -1 and -2 keep only the first character of the symbol and get fixed
	    // suffixes below: O with a subscript 2 for -1, and OOH or HOO for -2.
	    if (atom.getAtomicNo() == -1 ||
		atom.getAtomicNo() == -2) {
		super_plus = true;
	    }
	}

	if (super_plus) {
	    symbol = String.valueOf(symbol.charAt(0));
	}
	int cw = symbol_fm.stringWidth(symbol);
	int ch = symbol_fm.getAscent();
	// The symbol is centred on the atom horizontally; its baseline sits half an ascent below the
	// atom's y.
	int loc_x = scale(atom.getX()) - cw / 2;
	int loc_y = scale(atom.getY()) + (ch / 2) - 1;
	int width_symbol = symbol_fm.stringWidth(symbol);
	int width_h = 0;
	int width_ihs = 0;
	// The subscript drops and the charge rises by 30% of the ascent; an ascent of 11 gives 3
	// pixels.
	int ss_incr = (int) (ch * 0.3);

	boolean to_left = false;
	FontMetrics index_fm = g.getFontMetrics(index_font);

	// Moving the text also moves the box built from it, so clipping follows the dragged symbol.
	if (move_offset != null && atom.isSelected()) {
	    loc_x += move_offset.movex;
	    loc_y += move_offset.movey;
	}

	g.drawString(symbol, loc_x, loc_y);
	// The box starts at the baseline minus the ascent and covers only the symbol; the hydrogens
	// and charge widen it below.
	r = new Rectangle(loc_x, loc_y - ch, width_symbol, ch);

	int ih = atom.getImplicitHydrogens();
	if (ih == -1) {
	    drawErrorSymbol(atom, g);
	}
	if ((ih > 0) || super_plus) {
	    int sum_x = 0;
	    
	    // position hydrogens pointing away from attached atoms
	    for (int i = 0; i < atom.getNumBonds(); i++) {
		// Hydrogens go on the side away from the mean neighbour x. Example: an atom at x=100 with
		// neighbours at 140 and 160 has a mean of 150, so to_left is set and the hydrogens are
		// drawn before the symbol.
		Atom_t neighbor = atom.getBond(i).getNeighbor(atom);
		sum_x += neighbor.getX();
	    }
	    // The guard skips the division when sum_x is zero, which includes the case of an atom with
	    // no bonds.
	    if (sum_x != 0) sum_x /= atom.getNumBonds();
	    to_left = atom.getNumBonds() > 0 && sum_x > atom.getX();

	    String h = "H";
	    if (atom.getAtomicNo() == -2) {
		h = to_left ? "HOO" : "OOH";
		ih = 1;
	    } else if (atom.getAtomicNo() == -1) {
		h = "O";
		ih = 2;
	    }
	    String ihs = null;
	    width_h = symbol_fm.stringWidth(h);
	    if (ih > 1) {
		ihs = String.valueOf(ih);
		width_ihs = index_fm.stringWidth(ihs);
	    }
	    // Only a plain H is greyed, and only when not forced; the grey stays set for the charge
	    // drawn after it.
	    if (h.equals("H") && !forced && atom.hasAnyBonds()) {
		g.setColor(ANYBOND_COLOR);
	    }
	    if (to_left) {
		// When placed on the left, the H and its count sit just before loc_x, so the box's x is
		// moved left as well as widened.
		g.drawString(h, loc_x - width_h - width_ihs, loc_y);
		if (ih > 1) {
		    g.setFont(index_font);
		    g.drawString(ihs, loc_x - width_ihs, loc_y + ss_incr);
		    g.setFont(symbol_font);
		    r.height += ss_incr;
		}
		r.x = loc_x - width_h - width_ihs;
		r.width += width_h + width_ihs;
	    } else {
		g.drawString(h, loc_x + width_symbol, loc_y);
		if (ih > 1) {
		    g.setFont(index_font);
		    g.drawString(ihs, loc_x + width_symbol + width_h,
				 loc_y + ss_incr);
		    g.setFont(symbol_font);
		    r.height += ss_incr;
		}
		r.width += width_h + width_ihs;
	    }
	}
	if (atom.getCharge() != 0) {
	    StringBuffer buf = new StringBuffer();
	    // A magnitude of 1 shows only the sign: +1 gives "+", and -2 gives "2-".
	    char sign = atom.getCharge() > 0 ? '+' : '-';
	    
	    if (Math.abs(atom.getCharge()) != 1) {
		buf.append(Math.abs(atom.getCharge()));
	    }
	    buf.append(sign);
	    g.setFont(index_font);
	    // The charge follows the H when the hydrogens are on the right; otherwise it sits straight
	    // after the symbol.
	    int delta_x = to_left ? 0 : width_h;
	    g.drawString(buf.toString(), loc_x + width_symbol + delta_x, loc_y - ss_incr);
	    g.setFont(symbol_font);
	    int charge_width = index_fm.stringWidth(buf.toString());
	    // The charge and the subscript share one column, so the box grows only by the part of the
	    // charge wider than the subscript.
	    if (charge_width > width_ihs) {
		r.width += (charge_width - width_ihs);
	    }
	}
	if (r != null) {
	    // The padding moves the box 2 pixels left and adds 3 to its width and 2 to its height,
	    // leaving a margin around the text before bonds are clipped to it.
	    r.height += 2;
	    r.width += 3;
	    r.x -= 2;
	}
	atom.symbol_rect = r;
    }

    private void drawErrorSymbol(Atom_t atom, Graphics g) {
	// Draws a yellow X centred on the atom and then restores the caller's colour. It uses
	// symbol_fm, so it must run after that field is set.
	String error_symbol = "X";
	int cw = symbol_fm.stringWidth(error_symbol);
	int ch = symbol_fm.getAscent();
	int loc_x = scale(atom.getX()) - cw / 2;
	int loc_y = scale(atom.getY()) + (ch / 2) - 1;
	Color orig_color = g.getColor();
	g.setColor(TEMP_COLOR);
	g.drawString(error_symbol, loc_x, loc_y);
	g.setColor(orig_color);
    }

    private void drawErrorString(String err_str, Atom_t atom, Graphics g) {
	Rectangle bds = getBounds();
	symbol_fm = g.getFontMetrics(symbol_font);
	// The text is centred in the panel bounds and takes no position from the atom.
	int cw = symbol_fm.stringWidth(err_str);
	int ch = symbol_fm.getAscent();
	int loc_x = bds.width/2 - cw / 2;
	int loc_y = bds.height/2 + (ch / 2);
	g.setFont(symbol_font);
	g.setColor(TEMP_COLOR);
	g.drawString(err_str, loc_x, loc_y);
    }

    private void drawPromptString(Graphics g) {
	symbol_fm = g.getFontMetrics(symbol_font);
	// The prompt sits in the top-left corner, inset by one ascent across and 1.5 ascents down to
	// the baseline.
	int ch = symbol_fm.getAscent();
	int loc_x = ch;
	int loc_y = (int) (1.5d * ch);
	g.setFont(symbol_font);
	g.setColor(prompt_color);
	g.drawString(prompt, loc_x, loc_y);
    }

    public void setPromptColor(Color given_color) {
	prompt_color = given_color;
    }

    public void setPromptString(String given_prompt) {
	prompt = given_prompt;
    }

    public Color getPromptColor() {
	return prompt_color;
    }

    public String getPromptString() {
	return prompt;
    }

    protected void drawBond(Bond_t bond, Color color) {
	Graphics g = getGraphics();
	drawBond(g, bond, color);
	g.dispose();
    }

    private void drawBond(Graphics g, Bond_t bond, Color color) {
	if (color == null) {
	    // Selection takes priority over the grey used for any-bonds.
	    if (bond.isSelected()) {
		g.setColor(SELECT_COLOR);
	    } else if (bond.getType() == Bond_t.ANY_BOND) {
		g.setColor(ANYBOND_COLOR);
	    } else {
		g.setColor(DEFAULT_COLOR);
	    }
	} else {
	    g.setColor(color);
	}

	// The two end offsets are set per bond because a bond with only one selected atom stretches
	// while being dragged.
	if (move_offset != null) {
	    if (bond.getAtom1().isSelected()) {
		move_offset.o1x = move_offset.movex;
		move_offset.o1y = move_offset.movey; 
	    } else {
		move_offset.o1x = 0;
		move_offset.o1y = 0;
	    }
	    if (bond.getAtom2().isSelected()) { 
		move_offset.o2x = move_offset.movex;
		move_offset.o2y = move_offset.movey;
	    } else {
		move_offset.o2x = 0;
		move_offset.o2y = 0;
	    }
	}

	Atom_t a1 = bond.getAtom1();
	Atom_t a2 = bond.getAtom2();

	bo.setPoints(a1.getX(), a1.getY(), a2.getX(), a2.getY());
	bo.setBond(bond);
	// Bond types not listed here draw nothing.
	switch (bond.getType()) {
	    case Bond_t.SINGLE_BOND:
	    case Bond_t.AROMATIC_BOND:
	    case Bond_t.ANY_BOND:
		drawSingleBond(g, bo);
		break;
	    case Bond_t.DOUBLE_BOND:
		drawDoubleBond(g, bo);
		break;
	    case Bond_t.TRIPLE_BOND:
		drawTripleBond(g, bo);
		break;
	}
    }

    private final void drawOffsetLine(Graphics g, int p1x, int p1y, int p2x, int p2y) {
	if (move_offset != null) {
	    // The start point takes atom 1's shift and the end point atom 2's, so callers must pass
	    // the atom-1 end first.
	    g.drawLine(p1x + move_offset.o1x, p1y + move_offset.o1y,
		       p2x + move_offset.o2x, p2y + move_offset.o2y);
	} else {
	    g.drawLine(p1x, p1y, p2x, p2y);
	}
    }

    /** if <code>up</code> is <code>true</code> then the triangle is
     * filled, otherwise it is empty.*/
    private void drawFilledOffsetPolygon(Graphics g, boolean up, int p1x, int p1y,
				int p2x, int p2y, int p3x, int p3y) {
	// The first vertex takes atom 1's shift and the other two take atom 2's; the outline is drawn
	// and then, for an up wedge, filled.
	Polygon poly = new Polygon();
	if (move_offset != null) {
	    poly.addPoint(p1x + move_offset.o1x, p1y + move_offset.o1y);
	    poly.addPoint(p2x + move_offset.o2x, p2y + move_offset.o2y);
	    poly.addPoint(p3x + move_offset.o2x, p3y + move_offset.o2y);
	} else {
	    poly.addPoint(p1x, p1y);
	    poly.addPoint(p2x, p2y);
	    poly.addPoint(p3x, p3y);
	}
	g.drawPolygon(poly);
	if (up) g.fillPolygon(poly);
    }

    private void drawSingleBond(Graphics g, BondOffset bo) {
	// A plain line is clipped and drawn. A wedge has its point at atom 1 and its wide end between
	// a2l and a2r, each 40 * 0.11 = 4.4 pixels from the centre line at a factor of 1.
	if (bo.bond.getAttr() != Bond_t.WEDGE_UP &&
	    bo.bond.getAttr() != Bond_t.WEDGE_DOWN) {
	    bo.applyClipping();
	    if (bo.dont_draw) return;

	    drawOffsetLine(g, bo.a1.x, bo.a1.y, bo.a2.x, bo.a2.y);
	} else {
	    bo.calculateBondOffsets(scaling_factor * 0.11);
	    bo.applyClipping();
	    if (bo.dont_draw) return;

	    drawFilledOffsetPolygon(g, bo.bond.getAttr() == Bond_t.WEDGE_UP,
				    bo.a1.x, bo.a1.y, bo.a2l.x, bo.a2l.y,
				    bo.a2r.x, bo.a2r.y);
	}
    }

    private void drawDoubleBond(Graphics g, BondOffset bo) {
	bo.calculateBondOffsets(scaling_factor * (bo.bond.getAttr() == Bond_t.MIDDLE_BOND ? 0.10d : 0.13d));
	bo.applyClipping();
	if (bo.dont_draw) return;

	if (bo.bond.getAttr() == Bond_t.MIDDLE_BOND) {
	    drawOffsetLine(g, bo.a1r.x, bo.a1r.y, bo.a2r.x, bo.a2r.y);
	    drawOffsetLine(g, bo.a1l.x, bo.a1l.y, bo.a2l.x, bo.a2l.y);
	} else {
	    drawOffsetLine(g, bo.a1.x, bo.a1.y, bo.a2.x, bo.a2.y);
	    if (bo.bond.getAttr() == Bond_t.LEFT_BOND) {
		drawOffsetLine(g, bo.a1l.x, bo.a1l.y, bo.a2l.x, bo.a2l.y);
	    } else {
		drawOffsetLine(g, bo.a1r.x, bo.a1r.y, bo.a2r.x, bo.a2r.y);
	    }
	}
    }

    private void drawTripleBond(Graphics g, BondOffset bo) {
	// Side lines sit 4.8 pixels from the centre at a factor of 1 and are shortened; the centre
	// line keeps its full length.
	bo.calculateBondOffsets(scaling_factor * 0.12);
	bo.applyClipping();
	if (bo.dont_draw) return;

	drawOffsetLine(g, bo.a1r.x, bo.a1r.y, bo.a2r.x, bo.a2r.y);
	drawOffsetLine(g, bo.a1l.x, bo.a1l.y, bo.a2l.x, bo.a2l.y);
	drawOffsetLine(g, bo.a1.x, bo.a1.y, bo.a2.x, bo.a2.y);
    }

    public void setMoveOffset(int x, int y) {
	// The object is created on the first call and then reused; drawBond fills its per-end fields.
	if (move_offset == null) {
	    move_offset = new MoveOffset();
	}
	move_offset.movex = x;
	move_offset.movey = y;
    }

    public void clearMoveOffset() {
	// Clearing the offset ends the drag preview, so later drawing uses the stored coordinates.
	move_offset = null;
    }

    /** @param atom The atom that label has to be drawn
     * @param color The color to use. It this is null the default
     * label color is used.
     * @param forced the label is placed as if the symbol were shown
     * if this is true. */
    public void drawLabel(Atom_t atom, Color color, boolean forced) {
	// Does nothing while labels are hidden; otherwise the label is drawn straight onto the panel
	// in the given colour or LABEL_COLOR.
	if (!this.show_labels) return;

	Graphics g = getGraphics();
	symbol_fm = g.getFontMetrics(symbol_font);
	label_fm = g.getFontMetrics(label_font);
	if (color == null) {
	    g.setColor(LABEL_COLOR);
	} else {
	    g.setColor(color);
	}
	g.setFont(label_font);
	drawLabel(g, atom, forced);
	g.dispose();
    }

    private void drawLabel(Graphics g, Atom_t atom, boolean forced) {
	// The label starts 5 units right of the atom centre. If the symbol shows, it moves just past
	// the symbol box, or past the symbol's width when no box is stored. findFreeSpace's result is
	// unscaled, so it is scaled here.
	if (atom.label == null || atom.label.length() == 0) return;
	int loc_x = scale(atom.getX()) + 5;
	int loc_y = scale(findFreeSpace(atom));
	if (showSymbol(atom) || forced) {
	    if (atom.symbol_rect == null) {
		loc_x += symbol_fm.stringWidth(atom.getSymbol()) - 5;
	    } else {
		loc_x = atom.symbol_rect.x + atom.symbol_rect.width + 5;
	    }
	}
	if (highlight_labels) {
	    Color color = g.getColor();
	    g.setColor(LABEL_BG_COLOR);
	    int cw = label_fm.stringWidth(atom.label);
	    int ch = label_fm.getAscent();
	    g.fillRoundRect(loc_x - 1, loc_y - ch + 1, cw + 2, ch + 2, 3, 3);
	    g.setColor(color);
	}
	g.drawString(atom.label, loc_x, loc_y);
    }

    private void drawLabels(Graphics g, boolean forced) {
	MolCT_t molecule = (MolCT_t) handle.getObject();
	// The metrics fields must be set before drawLabel, which reads them for placement and
	// highlighting.
	symbol_fm = g.getFontMetrics(symbol_font);
	g.getColor();
	g.setColor(LABEL_COLOR);
	g.setFont(label_font);
	label_fm = g.getFontMetrics(label_font);
	for (int i = 0; i < molecule.getNumAtoms(); i++) {
	    Atom_t atom = molecule.getAtom(i);
	    drawLabel(g, atom, forced);
	}
    }

    private int findFreeSpace(Atom_t atom) {
	// Picks a label baseline 5 units below the atom, moved 10 up or down away from bonded atoms
	// that lie to its right. At most three such neighbours are kept: the loop stops once num
	// reaches 3, so nn is never overrun.
	Atom_t[] nn = new Atom_t[3];
	int num = 0;
	int corr = 5; // correction for neighbouring atom
	int offset = 10; // basic offset
	final int MIN_SPACE = 12; //  minimum difference in pixels before +10 or -10 is used
	for (int i = 0; i < atom.getNumBonds(); i++) {
	    Bond_t bond = atom.getBond(i);
	    Atom_t n_atom = bond.getNeighbor(atom);
	    if (n_atom.getX() > atom.getX()) nn[num++] = n_atom;
	    if (num > 2) break;
	}
	int ay = atom.getY();
	int yy = ay + corr;
	if (num == 0) return yy;
	if (num == 1) {
	    // The threshold scales with the bond length in units of 40, rounded: a length of 40 gives
	    // 12 and 80 gives 24. Example: atom y=100 and a neighbour at y=108 with length 40 give
	    // diff 8, which is within 12, so the result is 105 - 10 = 95.
	    int min_space = MIN_SPACE * (int) Math.round(MolCT_t.calcBondLength(atom, nn[0]) / 40.0);
	    int diff = (nn[0].getY() - ay);
	    if (Math.abs(diff) > min_space) {
		return yy;
	    } else if (diff < 0) {
		return yy + offset;
	    } else {
		return yy - offset;
	    }
	} else if (num == 2) {
	    // Two neighbours both level or below send the label up, and both above send it down.
	    // Otherwise the closer neighbour decides: d1=-30, d2=+5 with threshold 12 returns yy + 10.
	    if (nn[0].getY() - ay >= 0 && nn[1].getY() - ay >= 0) return yy - offset;
	    if (nn[0].getY() - ay < 0 && nn[1].getY() - ay < 0) return yy + offset;
	    int min_space = MIN_SPACE * (int) Math.round(MolCT_t.calcBondLength(atom, nn[0]) / 40.0);
	    int d1 = nn[0].getY() - ay;
	    int d2 = nn[1].getY() - ay;
	    int ad1 = Math.abs(d1);
	    int ad2 = Math.abs(d2);
	    if (ad1 > min_space && ad2 > min_space) {
		return yy;
	    } else if (ad1 < min_space && ad2 < min_space) {
		return yy - offset;
	    } else if (ad1 > ad2) {
		return (d2 > 0 ? yy + offset : yy - offset);
	    } else {
		return (d1 > 0 ? yy + offset : yy - offset);
	    }
	} else { // num == 3
	    // With three neighbours the label moves only when all lie on the same side; a mixed set
	    // keeps the base position.
	    if (nn[0].getY() - ay >= 0 && nn[1].getY() - ay >= 0
		&& nn[2].getY() - ay >= 0) {
		return yy - offset;
	    } else if (nn[0].getY() - ay < 0 && nn[1].getY() - ay < 0
		       && nn[2].getY() - ay < 0) {
		return yy + offset;
	    } else {
		return yy;
	    }
	}
    }
}
