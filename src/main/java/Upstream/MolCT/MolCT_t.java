package Upstream.MolCT;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Vector;

/**
 * Class modeling an entire molecule. 
 */

public class MolCT_t implements Serializable{

	/**
	 * Fields marked transient (comment, formula, weight, recompute flag, cycle manager) are not
	 * written when the molecule is serialized; only the atom and bond vectors are.
	 */
	static final long serialVersionUID = 3535083284681857704L;
	
    final static int
	ATOM_DELTA=100,
	BOND_DELTA=100;
	
    public static final int
	BOND_LENGTH=40;
	
	public transient String comment="";
     
	/** Molecule data: vectors of atoms and bonds*/
	private Vector atoms,  bonds;
	
	/** Recompute data: the molecular formula and MW which is
	  * recomputed only on request
	  */
	private transient double mol_wght;
    
    private transient String mol_form;
	
	public transient boolean recompute= true;

    private transient CycleManager cm;
	
// Constructor
	
	public MolCT_t() {
		// Atom and bond uids are 1-based positions in these vectors, so uid == index + 1 must hold
		// after every insert or delete; deepClone, addMolecule and visitNeighbor index by it.
		atoms= new Vector(10, 10);
		bonds= new Vector(10, 10);
		this.recompute= true;
	}
	
    /**
     * Order-sensitive comparison: atoms and bonds are matched by position, so the same molecule
     * with atoms stored in a different order is reported as different.
     */
    public boolean isSame(Object ob)
    {
        if (!(ob instanceof MolCT_t))
            return false;
        if (ob == this)
            return true;

        MolCT_t m = (MolCT_t) ob;

        if (this.getNumAtoms() != m.getNumAtoms())
             return false;
        if (this.getNumBonds() != m.getNumBonds())
             return false;

        for (int i=0; i<this.getNumAtoms(); i++)
            if (!this.getAtom(i).isSame(m.getAtom(i)))
               return false;

        for (int i=0; i<this.getNumBonds(); i++)
            if (!this.getBond(i).isSame(m.getBond(i)))
               return false;

         return true;
    }// isSame

    public Object deepClone()
    {
        MolCT_t new_ct = new MolCT_t();

        // One slot larger than the atom count because uids start at 1; slot 0 stays unused and the
        // array maps an old uid to its copy.
        Atom_t node[] = new Atom_t[this.getNumAtoms() +1];
        for (int i=0; i<this.getNumAtoms(); i++)
        {
            Atom_t atom= getAtom(i);
            Atom_t new_atom= new_ct.addAtom(atom);
            node[atom.uid] = new_atom;
        }//for i

        for (int i=0; i<this.getNumBonds(); i++)
        {
            Bond_t bond = getBond(i);
            short uid1= bond.getAtom1().uid;
            short uid2= bond.getAtom2().uid;
            // Bonds are rebuilt between the copies found through the old uids, so the copied bond
            // keeps its atom1/atom2 direction, type, attribute and selection.
            Bond_t new_bond= new_ct.connectAtoms(node[uid1], node[uid2],bond.getType());
            new_bond.setAttr(bond.getAttr());
            new_bond.setSelected(bond.isSelected());
        }//for i

        return new_ct;

    }//deepClone

    /** Field initializers do not run on deserialization: the transient formula and each
      * atom's hydrogen count are recomputed on request.
      */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (int i=0; i<getNumAtoms(); i++)
            getAtom(i).setRecompute();
        this.recompute= true;
    }//readObject

	/** Add an atom at the end of the list of existing atoms. The new
	  * atom assumes the atomic number and position of the specified atom, along
      * with all other Atom_t properties.
	  */
	private Atom_t addAtom(Atom_t atom) {
		Atom_t new_atom= addAtom(atom.atomic_no, atom.getX(), atom.getY(), atom.getZ());
		new_atom.setSelected(atom.isSelected());
		new_atom.setIsotope(atom.getIsotope());
		new_atom.setCharge(atom.getCharge());
		new_atom.setStereo(atom.getStereo());
		new_atom.setRadical(atom.getRadical());
        // also copy the query properties
        new_atom.label= (atom.label==null)?null:new String(atom.label);
        new_atom.atc_manager= (atom.atc_manager==null)?null:
                                (AtcManagerInterface)atom.atc_manager.clone();

		return new_atom;
	}// addAtom()
    
	/** Add an atom at the end of the list of existing atoms. The new
      * atom assumes the symbol of the specified element along with its
      * position. The 'atomic_no' field of the atom will depend on the
      * symbol.
     */
	public Atom_t addAtom(String symbol, int x, int y, int z) {
		// Created as carbon first; setSymbol then replaces the atomic number to match the symbol.
		Atom_t atom= addAtom((short) 6, x, y, z);
        // 'setSymbol' modifies the atomic_no
		atom.setSymbol(symbol);
		return atom;
	}//addAtom()
    
	/** Add an atom at the end of the list of existing atoms.
	  */
	public Atom_t addAtom(short at_no, int x, int y, int z) {
		Atom_t atom= new Atom_t(this, at_no, x, y, z);
		atoms.addElement(atom);
		// Set after appending, so the uid equals the new size, i.e. its index + 1.
		atom.setUid((short) atoms.size());
		recompute= true;
		return atom;
	}// addAtom()
    
	/** Add an atom at the origin (0,0,0).
	  */
	public Atom_t addAtom(short at_no) {
		return addAtom(at_no, 0, 0, 0);
	}// addAtom()
	
	/** Remove a specified atom, along with all its bonds.
      * <P> Returns 'true' if deletion was successful.
	  */
	public boolean deleteAtom(Atom_t atom) {
		// The atom is removed from the list before its bonds, and a false return leaves the
		// molecule unchanged when the atom is not in it.
		if (!atoms.removeElement(atom))
			return false;
		// delete all bonds
		for (int i= atom.bonds.size(); i > 0; i--) {
			Bond_t bond= atom.getBond(i-1);
			Atom_t atom2= bond.getNeighbor(atom);
			deleteBond(atom, atom2, bond); // need to delete bonds from neighbors
		}// for i
		// Re-assign all uid's
		for (int i= 0; i < atoms.size(); i++) {
			getAtom(i).setUid((short) (i+1));
		}//for i
		recompute= true;
		return true;
	}// deleteAtom()
	
	/** Connect two atoms with a bond of the specified type. If the atoms
      * were already connected, the previous bond is deleted.
      * <P> The new bond is returned, or null if the bonds could not be
      * added.
	  */
	public Bond_t connectAtoms(Atom_t atom1, Atom_t atom2, byte bond_type) {
		if (atom1 == atom2) {
			return null; // cannot connect atom to itself
		} else {
			// Removing any existing bond first guarantees at most one bond per atom pair; the
			// replacement is appended with a new uid at the end.
			Bond_t bond= deleteBond(atom1, atom2); // delete previous bond
			if (bond != null) {
				System.out.println("Warning: atoms already connected");
			}
			bond= new Bond_t(this, atom1, atom2, bond_type);
			bonds.addElement(bond);
			bond.setUid((short) bonds.size());
			atom1.insertBond(bond);
			atom2.insertBond(bond);
			atom1.setRecompute();
			atom2.setRecompute();
			recompute= true;
			return bond;
		}// else
	}// connectAtoms()
	
	/** Add a complete MolCT_t with optional overlap with current molecule.
      * All existing atoms and bonds are deselected first. If overlap is not
      * given, the added atoms are selected and the second molecule is displaced
      * to the right of the first molecule, with its top aligned to it.
	  */
	public void addMolecule(MolCT_t mol2, boolean overlap) {
        Atom_t node2[] = new Atom_t[mol2.getNumAtoms() +1];
        int shift=0, corr_x=0, corr_y=0;
        // Everything is deselected first so that, when not overlapping, only the newly added atoms
        // end up selected.
        this.setSelected(false);
        if (!overlap) // displace mol2 to the right of mol1
        {
            // Worked example: mol1 spans x 0..200 (shift 200), mol2 starts at x 50 and y 30 while
            // mol1 starts at y 10; each added atom moves by 200 - 50 + 80 in x and by -20 in y.
            // mol2's left edge thus lands 80 units right of mol1's right edge, with the top edges
            // aligned. With an empty mol1 its extent is (0,0,0,0) and the shift is 0.
            Rectangle r1 = this.getExtent(false);
            shift = r1.x + r1.width;
            Rectangle r2 = mol2.getExtent(false);
            corr_x= r2.x;
            corr_y= r2.y - r1.y;
        }

		for (int i=0; i<mol2.getNumAtoms(); i++) {
            Atom_t atom2= mol2.getAtom(i);
            Atom_t new_atom2= this.addAtom(atom2);
            node2[atom2.uid] = new_atom2;
		}// for i
        for (int i=0; i<mol2.getNumBonds(); i++) {
            Bond_t bond2 = mol2.getBond(i);
            short uid1= bond2.getAtom1().uid;
            short uid2= bond2.getAtom2().uid;
            // node2 is indexed by mol2's uids, which must equal index + 1 in mol2.
            Bond_t new_bond2= this.connectAtoms(node2[uid1], node2[uid2],bond2.getType());
            new_bond2.setAttr(bond2.getAttr());
            new_bond2.setSelected(bond2.isSelected());
        }//for i
        if (!overlap)
        {
            // Starts at 1 because slot 0 of node2 is never filled.
            for (int i=1; i<node2.length; i++)
            {
                Atom_t atom = node2[i];
                atom.setSelected(true);
                atom.setX(atom.getX()+ shift - corr_x +80);
                atom.setY(atom.getY()- corr_y);
            }
        }
	}// addMolecule()
	
	/** Returns the bond connecting two atoms, or null if not connected.
	  */
	public Bond_t getBond(Atom_t atom1, Atom_t atom2) {
		for (int i= 0; i < atom1.getNumBonds(); i++) {
			Bond_t bond= atom1.getBond(i);
			if (bond.getNeighbor(atom1) == atom2) {
				return bond;
			 }
		}// for i
		return null;
	}// getBond()
	
	/** Delete the bond between the two atoms.
      * <P> Returns the just deleted bond, or null if the atoms are not
      * connected.
	  */
	public Bond_t deleteBond(Atom_t atom1, Atom_t atom2) {
		return deleteBond(atom1, atom2, null);
	}// deleteBond()

	/** Delete a given bond. 
      * <P> Returns the just deleted bond, or null if the bond could not
      * be found.
      */
    public Bond_t deleteBond(Bond_t bond)
    {
        if (bond == null)
            return null;
        else
            return deleteBond(bond.getAtom1(), bond.getAtom2(), bond);
    }
	
	/** Delete the bond between the two atoms. If no bond is passed,
      * the bond connecting the two atoms is looked up.
      * <P> Returns the just deleted bond, or null if the bond could not
      * be found.
	  */
	public Bond_t deleteBond(Atom_t atom1, Atom_t atom2, Bond_t bond) {
        int i;
        if (bond == null)
        {
  		    bond= getBond(atom1, atom2);
		    if (bond == null)
			    return null;
        }

		// A bond not in the list is still removed from both atoms, and uids are renumbered either
		// way.
		bonds.removeElement(bond);
		atom1.removeBond(bond); // delete in neighbors
		atom2.removeBond(bond);
		atom1.setRecompute();
		atom2.setRecompute();
		// Re-assign all uid's
		for (i= 0; i < bonds.size(); i++) {
			getBond(i).setUid((short) (i+1));
		}//for i
		recompute= true;
		return bond;
	}// deleteBond()
	
	/** Set the offset for all points. If 'selected_only' is true,
	  * modify only the selected points. All other points will
	  * remain unchanged.
	  */
	public void setOffset(int x, int y, boolean selected_only) {
		// for all points...
		for (int i= 0; i < getNumAtoms(); i++) {
			Atom_t atom= getAtom(i);
			if (!selected_only || atom.isSelected()) {
				atom.x += x;
				atom.y += y;
			}// if
		}// for i
	}// setOffset()
	
	/** Return the number of atoms.
	  */
	public final int getNumAtoms() {
		return atoms.size();
	}// getNumAtoms()
	
	/** Return the i-th atom, or null if out of bounds.
	  */
	public final Atom_t getAtom(int i) {
		// Only the upper bound yields null; a negative index reaches Vector.elementAt, which
		// throws.
		if (i >= getNumAtoms()) {
			return null;
		} else {
			return (Atom_t) atoms.elementAt(i);
		}// else
	}// getAtom()
	
	/** Return the number of bonds.
	  */
	public final int getNumBonds() {
		return bonds.size();
	}// getNumBonds()
	
	/** Return the i-th bond, or null if out of bounds.
	  */
	public final Bond_t getBond(int i) {
		if (i >= getNumBonds()) {
			return null;
		} else {
			return (Bond_t) bonds.elementAt(i);
		}// else
	}// getBond()
	
	/** Return the number of super atoms, i.e., atomic_no < 0
	  */
	public final int getNumSuperAtoms() {
		int count= 0;
		for (int i= 0; i < atoms.size(); i++) {
			if (getAtom(i).atomic_no < 0) {
				count++;
			}// if
		}// for i
		return count;
	}// getNumSuperAtoms()
	
	/** Return the number of selected atoms.
	  */
	public int getNumSelectedAtoms() {
		int count= 0;
		for (int i= 0; i < atoms.size(); i++) {
			if (getAtom(i).isSelected()) {
				count++;
			}//if
		}// for i
		return count;
	}// getNumSelectedAtoms()
	
	/** Return a reference to the atom at coordinates (x,y).
	  */
	public Atom_t atomAt(int x, int y) {
		long mindelta= Long.MAX_VALUE;
		Atom_t min_atom= null;
		for (int i= 0; i < atoms.size(); i++) {
			Atom_t atom= getAtom(i);
			int dx= x-atom.getX();
			int dy= y-atom.getY();
			long delta= dx*dx+dy*dy;
			// Squared distance below 100 means within 10 units; the nearest atom in that radius
			// wins, and null is returned if none is.
			if (delta < 100L && delta < mindelta) {
				mindelta= delta;
				min_atom= atom;
			}// if
		}// for i
		return( min_atom);
	}// atomAt()
	
	/** Return a reference to the bond closest to coordinates (x,y).
	  */
	public Bond_t bondAt(int x, int y) {
		// compute squared distance from line defined through its end points
		double mindelta= Double.MAX_VALUE;
		Bond_t min_bond= null;
		for (int i= 0; i < bonds.size(); i++) {
			Bond_t bond= getBond(i);
			double rx= bond.getAtom2().getX()-bond.getAtom1().getX();
			double ry= bond.getAtom2().getY()-bond.getAtom1().getY();
			double px= x-bond.getAtom1().getX();
			double py= y-bond.getAtom1().getY();
			double rnorm= rx*rx+ry*ry;
			double pnorm= px*px+py*py;
			double scprod= px*rx+py*ry; // scalar product
			// scprod is the projection of the click onto the bond scaled by its length squared;
			// outside 0..rnorm the foot of the perpendicular lies beyond an end atom, so the bond
			// is ignored.
			if ((scprod < 0) || (scprod > rnorm)) {
				// atom is outside line segment
				continue; // select another bond
			}// if
			// Squared perpendicular distance. Example: bond (0,0)-(40,0), click (20,5): rnorm
			// 1600, scprod 800, pnorm 425, delta 425 - 400 = 25, which is within the 100 limit.
			// For a bond whose two atoms coincide, rnorm is 0, delta is NaN and the bond never
			// matches.
			double delta= pnorm-(scprod*scprod)/rnorm;
			if ((delta < 100.0) && (delta < mindelta)) {
				mindelta= delta;
				min_bond= bond;
			}// if
		}// for i
		return( min_bond);
	}// bondAt()
	
	/** Find and merge atoms that have been moved and overlap
      * with atoms that have not been moved.
      * <P> Returns the number of atoms that have been merged.
	  */
	public int mergeMovedAtoms(int offset_x, int offset_y) {
		int count= 0;
		Atom_t atom, atom2;
		// Runs backwards because a merge deletes the current atom, which would shift the indices
		// of later atoms.
		for (int i= getNumAtoms(); i > 0; i--) {
			atom= getAtom(i-1);
			if (atom.isSelected()) {
				// Adding the offset gives the position before the move, so the offset must be the
				// negative of the applied displacement; only an unselected (unmoved) atom found
				// there is merged.
				atom2= atomAt(atom.getX()+offset_x, atom.getY()+offset_y); // equivalent atom prior to moving
				if ((atom2 != null) && (!atom2.isSelected())) {
					// merge the atoms
					mergeAtoms(atom2, atom);
					count++;
				}//if
			}//if
		}// for i
		return count;
	}// mergeMovedAtoms()

	/** Merges two atoms: atom_m is moved into atom, i.e., all of atom_m's bonds
      * are connected to atom, and atom_m is deleted.
	  */
	private void mergeAtoms(Atom_t atom, Atom_t atom_m) {
		Atom_t atom_n; // neighbor atom
		Bond_t bond, bond_n; // new bond between atom_n and atom
		for (int i= 0; i < atom_m.getNumBonds(); i++) {
			bond= atom_m.getBond(i);
			atom_n= bond.getNeighbor(atom_m);
			// Skips the bond to the surviving atom itself and any neighbor already bonded to it,
			// so no duplicate bond is created.
			if ((atom_n != atom) && (getBond(atom_n, atom) == null)) { // don't yet exist bond between neighbors
				// Keeps the original bond direction: if the neighbor was atom1 it stays atom1 in
				// the new bond.
				if (bond.getAtom1() == atom_n) {
					bond_n= connectAtoms(atom_n, atom, bond.getType()); 
				} else {
					bond_n= connectAtoms(atom, atom_n, bond.getType()); 
				}//else
				bond_n.setAttr(bond.getAttr());
			}//if
		}//for i
		// Deleting atom_m also removes all its old bonds and renumbers uids.
		deleteAtom(atom_m);
		recompute= true;
	}// mergeAtoms()
	
	/** Returns the extent of the molecule. If no atoms exist, a rectangle of
      * zero width and height will be returned, starting at (0,0).
      * <P> If 'selected_only' is 'true', the extent of selected atoms only is
	  * returned, or the extent of all atoms if no atoms are selected.
	  * <P> No accounting is made for the absolute drawing size at this point,
      * only atom coordinates are considered.
	  */
	public Rectangle getExtent(boolean selected_only) {
		if (getNumAtoms() == 0) {
			return (new Rectangle(0, 0, 0, 0));
		}//if
		int maxx= Integer.MIN_VALUE;
		int minx= Integer.MAX_VALUE;
		int maxy= Integer.MIN_VALUE;
		int miny= Integer.MAX_VALUE;
		// don't select if there are no selected atoms
		if (getNumSelectedAtoms() == 0) {
			 selected_only= false;
		}//if
		for (int i= 0; i < getNumAtoms(); i++) {
			Atom_t atom= getAtom(i);
			if ((!selected_only) || (atom.isSelected())) {
				if (atom.getX() > maxx) {
					maxx= atom.getX();
				}//if
				if (atom.getX() < minx) {
					minx= atom.getX();
				}//if
				if (atom.getY() > maxy) {
					maxy= atom.getY();
				}//if
				if (atom.getY() < miny) {
					miny= atom.getY();
				}//if
			}//if
		}// for i
		// width and height are at least 1
		return (new Rectangle(minx, miny, Math.max(maxx-minx, 1), Math.max(maxy-miny, 1)));
	}// getExtent()
	
	/** Mirrors in x-direction; the selected atoms are mirrored, or all atoms
	  * if none are selected.
	  */
	public void mirrorX() {
		mirrorXorY(true);
	}// mirrorX()
	
	/** Mirrors in y-direction; the selected atoms are mirrored, or all atoms
	  * if none are selected.
	  */
	public void mirrorY() {
		mirrorXorY(false);
	}// mirrorY()
	
	/** Mirrors in x- or y-direction, respectively; the selected atoms are mirrored,
	  * or all atoms if none are selected.
	  */
	private void mirrorXorY(boolean mirror_x) {
		// 1. find extreme atoms along x or y direction
		Rectangle ext = this.getExtent(true);
		// mirror_x flips y coordinates about the horizontal centre line. Example: y range 10..31,
		// height 21, centre 10 + 10 = 20, so y' = 40 - y maps 10 to 30 and 31 to 9.
		int center= mirror_x ?
                ext.y + ext.height/2: ext.x + ext.width/2;
		// mirror positions
        int all_atoms = getNumAtoms();
        int slct_atoms = getNumSelectedAtoms();
		for (int i= 0; i < all_atoms; i++) {
			Atom_t atom= getAtom(i);
			if ((slct_atoms > 0) && (!atom.selected)) {
				continue; // atom not selected
			}//if
			if (mirror_x) {
				atom.y= 2*center-atom.y;
			} else {
				atom.x= 2*center-atom.x;
			}//else
		}//for i
		// swap the cw / ccw bond attributes
		for (int i= 0; i < this.getNumBonds(); i++) {
			Bond_t bond= getBond(i);
            // bond only mirrored if both atoms are, or if no explicitly selected atoms exist
			if (slct_atoms != 0 && (!bond.getAtom1().selected || !bond.getAtom2().selected)) {
				continue; // atom not selected
			}//if
			// Mirroring reverses the drawing sense, so attributes 2 and 3 are swapped; other
			// values stay.
			if (bond.getAttr() == Bond_t.RIGHT_BOND) {
				bond.setAttr(Bond_t.LEFT_BOND);
			} else if (bond.getAttr() == Bond_t.LEFT_BOND) {
				bond.setAttr(Bond_t.RIGHT_BOND);
			}//else if
		}//for i
	}// mirrorXorY()
	
     /** Rotates the selected atoms, or all atoms if none are selected, by 'alpha'
       * degrees around their center. If no explicit angle is given, the atoms are
       * rotated in steps of 30 degrees to the position which minimizes their vertical
       * extension; false is returned if no such rotation reduces it.
     */
	public boolean rotate(double alpha) {
		// 1. find extreme atoms along x and y direction
        double x[] = null, y[] = null;
		Point mCtr= new Point(); // a new molecular center
        int all_atoms= getNumAtoms();
        int slct_atoms = getNumSelectedAtoms();
        int used_atoms;
        if (slct_atoms > 0)
            used_atoms= slct_atoms;
        else
            used_atoms = all_atoms;

        // Arrays hold only the atoms to rotate, in atom order; the write-back loop below must use
        // the same filter to stay aligned.
        x = new double[used_atoms];
        y = new double[used_atoms];

        int j=0;
        for (int i= 0; i < all_atoms; i++)
        {
            Atom_t atom= getAtom(i);
            if ((slct_atoms > 0) && (!atom.selected))
                continue; // atom not selected
            x[j]= atom.getX();
            y[j]= atom.getY();
            j++;
        }//for i

		// center of the used atoms
        double xMax = getMax(x, used_atoms);
		// Centre of the bounding box of the used atoms, rounded to integer coordinates.
		mCtr.x=(int)Math.round((xMax+getMin(x, used_atoms))/2);
        double yMax = getMax(y, used_atoms);
		mCtr.y= (int)Math.round((yMax+getMin(y, used_atoms))/2);

        if (alpha != 0)
            alpha = alpha/180*Math.PI;
        else
        {
            // find new orientation with minimal vertical extension by looping
            // over stepwise rotations of 1/6 PI
            double hyMin = yMax-getMin(y, used_atoms);
            // Cumulative rotations tried: PI/6, PI/3, PI/2, then a PI step to 3/2 PI (= -PI/2),
            // then 5/3 PI (= -PI/3) and 11/6 PI (= -PI/6). The strict < keeps the earliest angle
            // on ties.
            rotateCoordinates(x,y,mCtr, used_atoms, Math.PI/6);
            double hy = getMax(y, used_atoms)-getMin(y, used_atoms);
            if (hy<hyMin) { hyMin=hy; alpha=Math.PI/6;}
            rotateCoordinates(x,y,mCtr, used_atoms, Math.PI/6);
            hy = getMax(y, used_atoms)-getMin(y, used_atoms);
            if (hy<hyMin) { hyMin=hy; alpha=Math.PI/3;}
            rotateCoordinates(x,y,mCtr, used_atoms, Math.PI/6);
            hy = getMax(y, used_atoms)-getMin(y, used_atoms);
            if (hy<hyMin) { hyMin=hy; alpha=Math.PI/2;}
            rotateCoordinates(x,y,mCtr, used_atoms, Math.PI);
            hy = getMax(y, used_atoms)-getMin(y, used_atoms);
            if (hy<hyMin) { hyMin=hy; alpha=-Math.PI/2;}
            rotateCoordinates(x,y,mCtr, used_atoms, Math.PI/6);
            hy = getMax(y, used_atoms)-getMin(y, used_atoms);
            if (hy<hyMin) { hyMin=hy; alpha=-Math.PI/3;}
            rotateCoordinates(x,y,mCtr, used_atoms, Math.PI/6);
            hy = getMax(y, used_atoms)-getMin(y, used_atoms);
            if (hy<hyMin) { hyMin=hy; alpha=-Math.PI/6;}
            // alpha is still 0 only if no step reduced the height; the atoms are then left
            // untouched.
            if (alpha == 0) // no better orientation found -> no rotation
                return false;
            // the coordinates have already been rotated by a total of 5/3 PI
            alpha += Math.PI/6;
        }

        if (alpha != 0)
            rotateCoordinates(x,y,mCtr, used_atoms, alpha);

        j=0;
        for (int i= 0; i < all_atoms; i++)
        {
            Atom_t atom= getAtom(i);
            if ((slct_atoms > 0) && (!atom.selected))
                continue; // atom not selected
            atom.x = (int)Math.round(x[j]);
            atom.y = (int)Math.round(y[j]);
            j++;
        }//for i
        return true;
	}// rotate()

    /** transforms points stored in x and y arrays
     */
    private void rotateCoordinates(double[] x, double[] y, Point c, int count, double angle)
    {
        double xd, yd, r, alpha;

        for (int i=0; i<count; i++)
        {
            xd= x[i]-c.x; yd= y[i]-c.y;
            r= Math.sqrt(xd*xd+yd*yd);
            if (r != 0)
            {
                // asin only covers -PI/2..PI/2; the two branches fold points with negative xd into
                // the left half-plane, giving the full polar angle. Example: xd = -1, yd = 0 gives
                // PI. Points exactly at the centre (r == 0) stay where they are.
                alpha= Math.asin(yd/r);
                if (xd<0 && yd>=0)
                    alpha= Math.PI - alpha;
                else if (xd<0 && yd<0)
                    alpha= -Math.PI - alpha;
                alpha+= angle;
                x[i]= c.x + r*Math.cos(alpha);
                y[i]= c.y + r*Math.sin(alpha);
            }//if
        }//for i
    }//rotateCoordinates

    private double getMax(double[] value, int count)
    {
        // The sentinels assume coordinates within +/-1000000; with count 0 the sentinel itself is
        // returned.
        double max = -1000000;
        for (int i=0; i<count; i++)
            if (value[i]>max)
                max= value[i];
        return max;
    }//getMax
    private double getMin(double[] value, int count)
    {
        double min = 1000000;
        for (int i=0; i<count; i++)
            if (value[i]<min)
                min= value[i];
        return min;
    }//getMin

	/** Sets the selection state of all atoms and bonds to new value.
	  */
	public void setSelected(boolean state) {
		for (int i= 0; i < getNumAtoms(); i++) {
			getAtom(i).setSelected(state);
		}//for i;
		for (int i= 0; i < getNumBonds(); i++) {
			getBond(i).setSelected(state);
		}//for i;
	}// setSelected()

	/** Computes and stores the molecular formula and weight. This method should be
	  * called only when editing has finished, e.g., when the prompt is redrawn. This
	  * is to avoid that too much computation time is spent if a large molecule is
	  * grown atom by atom.
	  */
	protected void computeMolecularFormula() {
		int i, k, charge= 0;
		StringBuffer buffer= new StringBuffer(50);
		boolean valency_error= false;
		ElementTable_t element_table = ElementTable_t.getTable();
		mol_wght= 0;

		// Used entries in table:
		// 1 - Hydrogen 6 - Carbon
		// 155 - Deuterium
		// 156 - Tritium
		short table[]= new short[79+79];
		for (i= 0; i < getNumAtoms(); i++) {
			Atom_t atom= getAtom(i);
			if (atom.atomic_no < 0) { // superatoms
				// Each superatom code adds a fixed set of element counts; unlisted negative codes
				// add nothing to the formula.
				switch (atom.atomic_no) {
					case -17:
						table[8]+=4; // O x 4
						table[16]++; // S
						table[11]++; // Na
						break;
					case -16:
						table[8]+=2; // O x 2
						table[1]++; // H
						break;
					case -15:
						table[6]++; // C
						table[8]++; // O
						table[1]++; // H
						break;
					case -14:
						table[6]++; // C
						table[7]+=2; // N x 2
						break;
					case -13:
						table[6]++; // C
						table[7]++; // N
						break;
					case -12:
						table[6]++; // C
						table[9]+=3; // F x 3
						break;
					case -11:
						table[16]++; // S
						table[8]+=2; // O x 2
						break;
					case -3:
						table[6]+=6; // C x 6
						table[1]+=5; // H x 5
						break;
					case -2:
						table[6]++; // C
						table[8]+=2; // O x 2
						table[1]++; // H
						break;
					case -1:
						table[7]++; // N
						table[8]+=2; // O x 2
						break;
					default:
						break;
				}//switch
			} else if (atom.atomic_no == 1) { // hydrogen isotopes
				if (atom.isotope == 2) {
					table[155]++;
				} else if (atom.isotope == 3) {
					table[156]++;
				} else {
					table[atom.atomic_no]++;
				}//else
			} else {
				table[atom.atomic_no]++;
			}// else
			// add implicit hydrogen
			k= atom.getImplicitHydrogens();
			if (k > 0) {
				table[1]+= k;
			}//if
			if (k < 0) {
				valency_error= true;
			}//if
			// add charge
			charge+= atom.getCharge();
		}// for i
		// Hill form
		if (table[6] > 0) {
			buffer.append(element_table.getAtomicSymbol(6));
			if (table[6] > 1) {
				buffer.append(table[6]);
			}//if
			buffer.append(" ");
			mol_wght+= table[6]*element_table.getAtomicWeight(6);
		}//if
		if (table[1] > 0) {
			buffer.append(element_table.getAtomicSymbol(1));
			if (table[1] > 1) {
				buffer.append(table[1]);
			}//if
			buffer.append(" ");
            mol_wght+= table[1]*element_table.getAtomicWeight(1);
		}//if
		String symbol;
		for (i= 0; i < 79+79; i++) {
			if (i == 6 || i == 1) {
				continue;
			} else if (table[i] != 0) {
				if (i == 155) {
					symbol= "D";
					// Deuterium and tritium use fixed weights instead of the element table.
					mol_wght+= table[i]*2.014;
				} else if (i == 156) {
					symbol= "T";
					mol_wght+= table[i]*3.02;
				} else {
					symbol= element_table.getAtomicSymbol(i);
					mol_wght+= table[i]*element_table.getAtomicWeight(i);
				}//else
				buffer.append(symbol);
				if (table[i] > 1) {
					buffer.append(table[i]);
				}//if
				buffer.append(" ");
			}//else if
		}//for i
		// A magnitude of 1 is written as the sign alone; -2 becomes "2-".
		if (charge != 0) {
			if (Math.abs(charge) != 1) {
				buffer.append(Math.abs(charge));
			}//if
			if (charge > 0)
				buffer.append("+");
			else
				buffer.append("-");
		}//if
		if (valency_error) {
			buffer.append(" (VALENCY ERROR)");
		}//if
		mol_form= buffer.toString();
		// Cleared here so the getters reuse the cached formula and weight until the next edit sets
		// the flag again.
		this.recompute= false;
	}// computeMolecularFormula()
    
	/** Returns the molecular formula of the molecule.
	  */
	public String getMolecularFormula() {
		if (recompute) {
			computeMolecularFormula();
		}//if
	    return mol_form;
    }//getMolecularFormula()
	
	/** Returns the molecular weight of the molecule.
	  */
	public double getMolecularWeight() {
		if (recompute) {
			computeMolecularFormula();
		}//if
	    return mol_wght;
    }//getMolecularWeight()
	
	/** Presently returns only atoms and bonds.
	  */
	public String toString() {
		StringBuffer rv= new StringBuffer(100);
		rv.append(atoms.size());
		rv.append(" ");
		rv.append(bonds.size());
		rv.append('\n');
		for (int i= 0; i < atoms.size(); i++) {
			Atom_t atom= getAtom(i);
			rv.append(atom.uid+": "+atom.toString());
			rv.append('\n');
		}// for i
		for (int i= 0; i < bonds.size(); i++) {
			Bond_t bond= getBond(i);
			rv.append(bond.uid+": "+bond.toString());
			rv.append('\n');
		}// for i
		return (rv.toString());
	}// toString()
	
	/** a useful utility
	  */
	public static double calcBondLength(Bond_t  bond)
	{
		return calcBondLength(bond.getAtom1(), bond.getAtom2());
	}//calcBondLength
	public static double calcBondLength(Atom_t a1, Atom_t a2)
	{
		int x, y;
		x= a1.getX() - a2.getX();
		y= a1.getY() - a2.getY();
		// Only x and y are used; z is ignored.
		return Math.sqrt(x*x+y*y);
	}//calcBondLength
	
	/** Collects the rings of the molecule in the cycle manager 'cm' by
      * walking along all paths through the atoms.
	  */
	public void findRingAtoms () {
		System.out.println("findRingAtoms: enter");
		cm= new CycleManager();
        int i;
		// iterate over all atoms belonging to a molecule
		BitSet handled= new BitSet(getNumAtoms()); //"handled" is true if the ring atoms have been determined
		try {
			for (i= 0; i < getNumAtoms(); i++) {
				if (handled.get(i))
					continue; // skip if fragment already properly evaluated
				// A simple path cannot exceed the atom count, so this array is long enough for any
				// track.
				short[] current_track= new short [getNumAtoms()]; // max. no. of atoms in ring
				BitSet visited= new BitSet(); // in the track
				visitNeighbor(i, -1, 0, current_track, visited, handled);
			} // for i (iterating through the atoms)
		} // try
		catch(RuntimeException e){System.out.println(e);}
		(cm).removeDuplicates();
        System.out.println(cm.toString());
	} //findRingAtoms

	/** recursion method called upon by findRingAtoms
	  */
	private void visitNeighbor (int index, int prev_index, int cur_pos,
			short[] current_track, BitSet visited, BitSet handled) {
		int i, num_n, nindex;
		Atom_t neighbor;
		handled.set(index);
		visited.set(index);
		current_track[cur_pos]= (short) (index);
		num_n= getAtom(index).getNumBonds(); // num neighbors
		for (i=0; i<num_n; i++) {
			neighbor= getAtom(index).getNeighbor(i);
			// Relies on uid == index + 1.
			nindex= neighbor.getUid()-1; // neighbor internal index
			// Skips the bond just traversed; otherwise every bond would be reported as a two-atom
			// ring.
			if ( nindex==prev_index) //can't handle the previous atom
				continue;
			// A neighbor already on the current path closes a ring from its position up to
			// cur_pos.
			if (visited.get(nindex)) {
				// complete track rotated around; new ring conformer found
				cm.storeCycle(nindex, cur_pos, current_track);
			} else
				// not yet visited -> advance the track
				visitNeighbor(nindex, index, cur_pos+1, current_track, visited, handled);
		}// for
		// recursion ended, i.e., all neighbors visited
		visited.clear(index);
	} //visitNeighbor

    private String pct(short[] track)
    {
        StringBuffer buf=new StringBuffer("[");
        if (track!=null) {
            for (int i=0; i<track.length; i++) {
                buf.append(track[i]);
            }//for i
        }
        buf.append("]");
        return buf.toString();
    }//pct

	private void solutionFound (int nindex, int cur_pos, int[] current_track) {
		System.out.print("\tRing found: nindex="+nindex);
		for (int i=0; i<=cur_pos; i++)
			System.out.print(" " + current_track[i]);
		System.out.println();
	}

	/** Determines the rings of the molecule and sets the attribute of every
	  * double bond, i.e., whether it is drawn cw or ccw with respect to its
	  * ring or substituents.
	  */
	public void calcAllDoubleBondAttributes() {
		findRingAtoms();
		for (int i= 0; i < getNumBonds(); i++) {
			Bond_t bond= getBond(i);
			if (bond.getType() == Bond_t.DOUBLE_BOND) {
				bond.setAttr(calcBondAttr(bond));
			}//if
		}//for i
	}// calcAllDoubleBondAttributes()
	
	/** Returns the attribute of a double bond from the side on which the center
	  * of its ring, or else of its neighbor atoms, lies: 1 if undetermined,
	  * 2 or 3 otherwise. Requires findRingAtoms() to have been called.
	  */
	public byte calcBondAttr(Bond_t bond) {
		short[] ring;
		int counter=0, side, i;
		Atom_t atom, atom_x, atom_n;
		int a1x, a1y, a2x, a2y, vc_prod;
		int sum_x= 0, sum_y= 0;
		// find ring
		ring= cm.findBestRing((bond).getAtom1().getUid()-1, (bond).getAtom2().getUid()-1);
		// find ring atoms along specified path
        System.out.println("ring: "+pct(ring));
		if (ring != null) {
			int n= ring.length;
			counter= n;
			for (i=0; i<n; i++) {
                sum_x+=getAtom(ring[i]).getX();
                sum_y+=getAtom(ring[i]).getY();
			}//for i
		}// if
		else {
			for (side=0; side<2; side++) {
				atom = (side==0)? (bond).getAtom1() : (bond).getAtom2();
				atom_x= (side==0)? (bond).getAtom2() : (bond).getAtom1() ;
				// A terminal end atom that is not carbon leaves the side undetermined.
				if (atom.getNumBonds()==1 && atom.getAtomicNo()!=6)
					return (byte) 1;
				// determine center without mother atom
				for (i=0; i<atom.getNumBonds(); i++) {
					atom_n= atom.getBond(i).getNeighbor(atom);
					// Only superatoms or neighbors whose getValency(0) exceeds 1 count toward the
					// centre; the partner atom of the bond is excluded.
					if (atom_n != atom_x
						&& (atom_n.getAtomicNo() < 0 || atom_n.getValency(0) > 1)) {
						sum_x+=atom_n.getX();
						sum_y+=atom_n.getY();
						counter++;
					}//if
				}//for i
			}//for side
			if (counter == 0) {
				return (byte) 1;
			}//if
		}//else
		// the centricity is the average of the x's and the y's
		sum_x/= counter;
		sum_y/= counter;
		// determine the side via the vector product
        a1x= (bond).getAtom1().getX();
        a1y= (bond).getAtom1().getY();

        a2x= (bond).getAtom2().getX();
        a2y= (bond).getAtom2().getY();

		// The sign of the cross product gives the side of the centre relative to atom1->atom2.
		// Example: bond (0,0)-(40,0), centre (20,10): 40*10 - 0*20 = 400 > 0, giving 3; a centre
		// on the bond line gives 1.
		vc_prod= (a2x-a1x)*(sum_y-a1y) - (a2y-a1y)*(sum_x-a1x);
		if (vc_prod == 0)
			return (byte) 1;
		else if (vc_prod < 0)
			return (byte) 2;
		else
			return (byte) 3;
	}// calcBondAttr()
	
} // MolCT_t class
