/*
 * Replaces super atoms, meaning atoms with atomic number -1, -2 or -3, by real atoms and bonds,
 * and records what each one became. expand walks the molecule's atoms; for each super atom it
 * stores the name, the offset from its first bonded neighbor and that bond's uid. It then turns
 * the atom itself into the central N or C and adds the remaining atoms at its position.
 * repositionAtom moves each added atom along the stored offset rotated by a fixed angle, so the
 * group points away from its neighbor. The constructor must size the arrays for every super atom
 * expand will meet, and each offset is stored before the expand helpers call repositionAtom, which
 * reads it.
 */
package Upstream.MolCT;

/**
 * SuperAtom_t.java
 *   provides mapping of 'superatoms' to their constituing elements
 */
 
public class SuperAtom_t
{
    // public attributes
    public static final byte LIST = 16;
    
    // protected attributes
    protected int[] xVector = null;
    /**
     * Per super atom, in the order expand meets them: its x and y offset from the bonded neighbor,
     * read by repositionAtom as a direction.
     */
    protected int[] yVector = null;
    /**
     * uid of the bond to the neighbor, or 0 when the super atom has no bonds.
     */
    protected int[] cnctBonds = null;
    /**
     * One block of LIST ints per super atom: slot 0 holds the count, the following slots 1-based
     * atom indices; bondLists stores bond numbers the same way.
     */
    protected int[] atomLists = null;
    protected int[] bondLists = null;
    /**
     * Symbol of each super atom, read before its atomic number is overwritten.
     */
    protected String[] names = null;
    
    /**
     * nSA must be at least the number of super atoms expand will process, or the array writes go
     * out of bounds; each block holds at most LIST-1 entries.
     */
    public SuperAtom_t(int nSA)
    {
        xVector = new int[nSA];
        yVector = new int[nSA];
        cnctBonds = new int[nSA];
        atomLists = new int[nSA * LIST];
        bondLists = new int[nSA * LIST];
        names = new String[nSA];
    }

    // expand super atoms
    public void expand(MolCT_t molecule, int nSA)
    {
        // Super atom index
        int sa = 0;

        // store atom info, expand atom
        for (int i = 0; i < molecule.getNumAtoms(); i++)
        {
            // getNumAtoms is re-read on each pass, so atoms added by an expansion are visited as
            // well, but they carry positive atomic numbers and are passed over.
            Atom_t atom = molecule.getAtom(i);
            
            if (atom.atomic_no < 0)
            {
                names[sa] = atom.getSymbol();
                
                // With bonds, the vector points from the neighbor to the super atom: an atom at
                // (100,50) with a neighbor at (60,50) gives (40,0). A lone super atom uses (1,1)
                // instead.
                if (atom.getNumBonds() > 0)
                {
                    Bond_t bond = atom.getBond(0);
                    Atom_t ngbr = bond.getNeighbor(atom);
                    
                    xVector[sa] = atom.x - ngbr.x;
                    yVector[sa] = atom.y - ngbr.y;
                    cnctBonds[sa] = bond.uid;
                }
                else
                {
                    xVector[sa] = 1;
                    yVector[sa] = 1;
                    cnctBonds[sa] = 0;
                }
                
                // A negative value other than -1 to -3 keeps its recorded name and offset but adds
                // no atoms, and it still takes a super atom index.
                switch (atom.atomic_no)
                {
                    case -3: // Phenyl
                        expandPhenyl(molecule, i, sa);
                        break;
                    
                    case -2: // CO2H
                        expandAcid(molecule, i, sa);
                        break;
                    
                    case -1: // NO2
                        expandNitro(molecule, i, sa);
                        break;
                }
                
                sa++;
            }
        }
    }
    
    /**
     * Turns the super atom into N and adds two O atoms one unit length away at plus and minus uP,
     * about 60 degrees, each joined by a double bond.
     */
    private void expandNitro(MolCT_t molecule, int atomIndex, int sa)
    {
        // super atom size
        final double R = 1.0;
        final double uP = 1.047200;
        
        int atoms = molecule.getNumAtoms();
        
        // atoms of super atom
        atomLists[sa * LIST] = 3;
        
        Atom_t atom = molecule.getAtom(atomIndex);
        // The atomic number is no longer negative, so this atom is never expanded again.
        atom.atomic_no = (short)7;
        // Stored indices are 1-based: the existing atom is atomIndex+1 and each added atom is the
        // prior atom count plus one, so they match the molecule only if addAtom appends at the
        // end.
        atomLists[sa * LIST + 1] = atomIndex + 1;
        atoms++;
        
        // Each new atom starts at the central atom's position, and repositionAtom then shifts it
        // relative to that position.
        Atom_t oxy1 = molecule.addAtom((short)8, atom.x, atom.y, atom.z);
        repositionAtom(oxy1, R, uP, sa);
        atomLists[sa * LIST + 2] = atoms;
        atoms++;
        
        Atom_t oxy2 = molecule.addAtom((short)8, atom.x, atom.y, atom.z);
        repositionAtom(oxy2, R, -uP, sa);
        atomLists[sa * LIST + 3] = atoms;
        
        // bonds of super atom
        int bonds = molecule.getNumBonds();
        
        // Bond numbers follow the same rule: the prior bond count plus one for each connectAtoms
        // call.
        bondLists[sa * LIST] = 2;
        
        bonds++;
        Bond_t newBond = molecule.connectAtoms(atom, oxy1, Bond_t.DOUBLE_BOND);
        bondLists[sa * LIST + 1] = bonds;
        
        bonds++;
        newBond = molecule.connectAtoms(atom, oxy2, Bond_t.DOUBLE_BOND);
        bondLists[sa * LIST + 2] = bonds;
    }
    
    /**
     * Uses the nitro layout with C at the center: the O at -60 degrees gets a double bond and the
     * O at +60 degrees a single bond, and no H atom is added.
     */
    private void expandAcid(MolCT_t molecule, int atomIndex, int sa)
    {
        // super atom size
        final double R = 1.0;
        final double uP = -1.047200;
        
        int atoms = molecule.getNumAtoms();
        
        // atoms of super atom
        atomLists[sa * LIST] = 3;
        
        Atom_t atom = molecule.getAtom(atomIndex);
        atom.atomic_no = (short)6;
        atomLists[sa * LIST + 1] = atomIndex + 1;
        atoms++;
        
        Atom_t oxy1 = molecule.addAtom((short)8, atom.x, atom.y, atom.z);
        repositionAtom(oxy1, R, uP, sa);
        atomLists[sa * LIST + 2] = atoms;
        atoms++;
        
        Atom_t oxy2 = molecule.addAtom((short)8, atom.x, atom.y, atom.z);
        repositionAtom(oxy2, R, -uP, sa);
        atomLists[sa * LIST + 3] = atoms;
        
        // bonds of super atom
        int bonds = molecule.getNumBonds();
        
        bondLists[sa * LIST] = 2;
        
        bonds++;
        Bond_t newBond = molecule.connectAtoms(atom, oxy1, Bond_t.DOUBLE_BOND);
        bondLists[sa * LIST + 1] = bonds;
        
        bonds++;
        newBond = molecule.connectAtoms(atom, oxy2, Bond_t.SINGLE_BOND);
        bondLists[sa * LIST + 2] = bonds;
    }
    
    private void expandPhenyl(MolCT_t molecule, int atomIndex, int sa)
    {
        // super atom size
        final double R = 1.0;
        // The constants lay out a regular hexagon of unit side with the super atom as one vertex:
        // the adjacent pair at distance 1 and about 60 degrees, the next pair at about the square
        // root of 3 and 30 degrees, and the far vertex at 2 on the axis.
        final double sR = 1.7321;
        final double lP = 0.5236;
        final double mP = 1.0472;
        final double sP = 2.0; 
        
        int atoms = molecule.getNumAtoms();
        
        // atoms of super atom
        atomLists[sa * LIST] = 6;
        
        Atom_t atom = molecule.getAtom(atomIndex);
        atom.atomic_no = (short)6;
        atomLists[sa * LIST + 1] = atomIndex + 1;
        atoms++;
        
        Atom_t c2 = molecule.addAtom((short)6, atom.x, atom.y, atom.z);
        repositionAtom(c2, R, mP, sa);
        atomLists[sa * LIST + 2] = atoms;
        atoms++;
        
        Atom_t c3 = molecule.addAtom((short)6, atom.x, atom.y, atom.z);
        repositionAtom(c3, sR, lP, sa);
        atomLists[sa * LIST + 3] = atoms;  
        atoms++;
        
        Atom_t c4 = molecule.addAtom((short)6, atom.x, atom.y, atom.z);
        repositionAtom(c4, sP, 0.0, sa);
        atomLists[sa * LIST + 4] = atoms;
        atoms++;
        
        Atom_t c3_ = molecule.addAtom((short)6, atom.x, atom.y, atom.z);
        repositionAtom(c3_, sR, -lP, sa);
        atomLists[sa * LIST + 5] = atoms;
        atoms++;
        
        Atom_t c2_ = molecule.addAtom((short)6, atom.x, atom.y, atom.z);
        repositionAtom(c2_, R, -mP, sa);
        atomLists[sa * LIST + 6] = atoms;
        
        // bonds of super atom
        int bonds = molecule.getNumBonds();
        
        // Six ring bonds alternate double and single starting from the super atom; the double ones
        // get LEFT_BOND, and the last bond closes the ring back to the super atom.
        bondLists[sa * LIST] = 6;
        
        bonds++;
        Bond_t newBond = molecule.connectAtoms(atom, c2, Bond_t.DOUBLE_BOND);
        newBond.setAttr(Bond_t.LEFT_BOND);
        bondLists[sa * LIST + 1] = bonds;

        bonds++;
        newBond = molecule.connectAtoms(c2, c3, Bond_t.SINGLE_BOND);
        bondLists[sa * LIST + 2] = bonds;
        
        bonds++;
        newBond = molecule.connectAtoms(c3, c4, Bond_t.DOUBLE_BOND);
        newBond.setAttr(Bond_t.LEFT_BOND);
        bondLists[sa * LIST + 3] = bonds;
        
        bonds++;
        newBond = molecule.connectAtoms(c4, c3_, Bond_t.SINGLE_BOND);
        bondLists[sa * LIST + 4] = bonds;
        
        bonds++;
        newBond = molecule.connectAtoms(c3_, c2_, Bond_t.DOUBLE_BOND);
        newBond.setAttr(Bond_t.LEFT_BOND);
        bondLists[sa * LIST + 5] = bonds;
        
        bonds++;
        newBond = molecule.connectAtoms(c2_, atom, Bond_t.SINGLE_BOND);
        bondLists[sa * LIST + 6] = bonds;
    }
    
    private void repositionAtom(Atom_t atom, double r, double angle, int sa)
    {
        // align atom
        double quotient = yVector[sa]/Math.sqrt(yVector[sa]*yVector[sa] + xVector[sa]*xVector[sa]);
        // asin returns an angle between -90 and 90 degrees, and mirroring it for a negative x
        // recovers the full direction. A zero offset makes the quotient NaN, the int casts then
        // give 0, and the atom stays on the center.
        double alpha = Math.asin(quotient);
        
        if (xVector[sa] < 0)
            alpha = Math.PI  - alpha;
        
        // reposition atom
        final double unitLength = 40.0;
        // Distances are r times 40 coordinate units. With offset (40,0), an angle of 1.0472 and r
        // 1, dx is just under 20 and dy about 34.6, so truncation moves the atom by (19,34).
        double radius = unitLength;
        alpha +=  angle;
        radius *= r;
        
        // calc new atom position
        double dx = radius * Math.cos(alpha);
        double dy = radius * Math.sin(alpha);
            
        // set new atom coordinates
        atom.x += (int)dx;
        atom.y += (int)dy;
    }
}
