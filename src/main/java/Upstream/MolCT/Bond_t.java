package Upstream.MolCT;

import java.io.Serializable;

/**
   Bond between two atoms of a molecular graph.
 */

public class Bond_t implements Serializable
  {
  /**
   * Changing this value makes previously serialized bonds unreadable, because deserialization
   * rejects them with an InvalidClassException.
   */
  static final long serialVersionUID = 3078170471525288810L; 
  /**
   * Types 0..15 index the 16-entry table in getValencyCount, so a type outside that range throws
   * there.
   */
  public static final byte INVISIBLE_BOND     	= (byte)0;
  public static final byte SINGLE_BOND		= (byte)1;
  public static final byte DOUBLE_BOND		= (byte)2;
  public static final byte TRIPLE_BOND		= (byte)3;
  public static final byte QUADRUPLE_BOND     = (byte)4;
  public static final byte AROMATIC_BOND      = (byte)5;
  public static final byte STEREOUP_BOND      = (byte)6;
  public static final byte STEREODOWN_BOND	= (byte)7;
  public static final byte STEREOEITHER_BOND      = (byte)8;
  public static final byte COORDINATIVE_BOND      = (byte)9;
  public static final byte COMPLEX_BOND	= (byte)10;
  public static final byte PI_BOND	= (byte)11;
  public static final byte HALF_BOND  = (byte)12;
  public static final byte IONIC_BOND  = (byte)13;
  public static final byte QUERY_BOND  = (byte)14;
  public static final byte ANY_BOND  = (byte)15;
  
  /**
   * Attribute values live in bond_attr, separate from the type. NORMAL_BOND and MIDDLE_BOND are
   * the same value, 1.
   */
  public static final byte NORMAL_BOND    = (byte)1; // *--*
  public static final byte MIDDLE_BOND    = (byte)1; // *--*
  public static final byte LEFT_BOND  	= (byte)2; // *-<*
  public static final byte RIGHT_BOND 	= (byte)3; // *->*
  public static final byte WEDGE_UP   	= (byte)4; // Solid wedge
  public static final byte WEDGE_DOWN 	= (byte)5; // /////

  /**
   Owning molecule.
   */
  private MolCT_t parent;
  
  /** uid needed for loading and saving model */
  protected short uid;
  
  /** Atoms joined by this bond */
  protected Atom_t atom1;
  protected Atom_t atom2;
  
  /** Bond and attribute type */
  protected byte bond_type;
  protected byte bond_attr;
  
  /** Selection for bulk operations */  
  protected boolean selected;
  
  /**
    Create a bond of the given type between two atoms.
   */
  Bond_t( MolCT_t parent, Atom_t ma_atom, Atom_t atom2, byte n_bond )
  { this.parent  = parent;
    // The constructor only records the two atoms. It does not add itself to either atom's bond
    // list or reset their hydrogen counts.
    this.atom1 = ma_atom;
    this.atom2 = atom2; 
    this.bond_type = n_bond;
    this.bond_attr = NORMAL_BOND;
    this.selected = false;
  } // Bond_t

  int getValencyCount() {
    // Working in tenths keeps aromatic (15) and half (5) bonds integral until Atom_t divides the
    // sum by 10. Types with no entry (invisible, coordinative, complex, pi, ionic, query) count 0.
    byte count[] = new byte[16];
    // valency contribution per bond type, in tenths
    count[SINGLE_BOND]=10;
    count[DOUBLE_BOND]=20;
    count[TRIPLE_BOND]=30;
    count[QUADRUPLE_BOND]=40;
    count[AROMATIC_BOND]=15;
    count[STEREOUP_BOND]=count[SINGLE_BOND];
    count[STEREODOWN_BOND]=count[SINGLE_BOND];
    count[STEREOEITHER_BOND]=count[SINGLE_BOND];
    count[HALF_BOND]=5;
    count[ANY_BOND]=count[SINGLE_BOND];
    return count[getType()];
  }
  
  /**
   * Only type, attribute and selection are compared. The joined atoms and the uid are not checked,
   * so bonds between different atoms can match.
   */
  boolean isSame (Object o) {
    if (o==this) return true;
    if (!(o instanceof Bond_t)) return false;
    Bond_t b=(Bond_t)o;
    if (bond_type != b.bond_type) {
      return false;
    }
    if (bond_attr != b.bond_attr) {
      return false;
    }
    if (selected != b.selected) {
      return false;
    }
    return true;
  }

  /** 
     set UID of this bond 
     */
  final void setUid( short uid )
  { this.uid = uid;
  } // setUid

  /** 
     get UID of this bond 
     */
  public final int getUid()
  { return uid;
  } // getUid

  /** 
     set selected flag of this bond 
     */
  public final void setSelected( boolean v )
  { this.selected = v;
  } // setSelected

  /** 
     toggle selected flag of this bond 
     */
  public final void toggleSelected()
  { this.selected = !this.selected;
  } // toggleSelected

  /**
    Assign new bond attribute to this object.
   */
  public final void setAttr( byte new_attr )
  { bond_attr = new_attr;
  } // setAttr

  /**
    Assign new bond type to this object.
   */
  public final void setType( byte new_type )
  { bond_type = new_type;

    // implicit hydrogens of both atoms must be recomputed

    atom1.setRecompute ();
    atom2.setRecompute ();

  } // setType

  /** Access methods */

  /** 
    Get UID of 1st atom of the bond.
   */
  public final short getAtomUid1()
  { return atom1.uid;
  } // getAtomUid1

  /** 
    Get UID of 2nd atom of the bond.
   */
  public final short getAtomUid2()
  { return atom2.uid;
  } // getAtomUid2

  /**
    Get 1st Atom_t interested in bond.
   */
  public final Atom_t getAtom1()
  { return atom1;
  } // getAtom1

  /**
    Get 2nd Atom_t interested in bond.
   */
  public final Atom_t getAtom2()
  { return atom2;
  } // getAtom2

  /** 
    Get bond type.
   */
  public final byte getType()
  { return bond_type;
  } // getType

  /**
    Get bond attr (rendering / aligning hint).
   */
  public final byte getAttr()
  { return bond_attr;
  } // getAttr

  /**
    True if bond is selected for bulk operation.
   */
  public final boolean isSelected()
  { return selected;
  } // isSelected

  /**
    Get neighbor of given atom.
   */
  public Atom_t getNeighbor( Atom_t ma_atom )
  { if (ma_atom == atom1) return atom2;
    if (ma_atom == atom2) return atom1;
    return null;
  } // getNeighbor

  /**
   * Example: a selected bond of type 2 between atoms with uid 3 and 4 prints "(S 3-4 2)".
   */
  public String toString()
  { String sel = ( selected ? "S " : "  ");
    return new String ("(" + sel + atom1.uid + "-" + atom2.uid + " " 
		       + bond_type + ")");
  } // toString

} // Bond_t
