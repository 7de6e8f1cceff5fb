package Upstream.MolCT;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

/**
   Atom (node) of molecular graph, part of MolCT_t object.
 */

public class Atom_t implements Serializable {

  /** 
    Stereo attributes.
   */
  static final long serialVersionUID = 3822520513868218784L;
  public static final byte STEREO_NONE = 0;
  public static final byte STEREO_S = 1;
  public static final byte STEREO_R = 2;
  public static final byte STEREO_ANY = 3;
  public static final byte STEREO_PRO_R = 4;
  public static final byte STEREO_PRO_S = 5;
  public static final byte STEREO_PRO_ANY = 6;
  public static final byte STEREO_ODD = 7;
  public static final byte STEREO_EVEN = 8;
  public static final byte STEREO_EITHER = 9;

  /**
   Radicals 
    */
  public static final byte NORADICAL = 0;
  public static final byte RADICAL = 1;
  public static final byte BIRADICAL = 2;
  
  /**
    Determine number of implicit hydrogens.
   */
  
  private final static byte H_RECOMPUTE = (byte)-3; // hydrogens not yet computed
  private final static byte H_ANY       = (byte)-2; // Any number of hydrogens is allowed
  public  final static byte H_ERROR     = (byte)-1; // Don't know / error (more hydrogens than fitting)
  
  /**
    Fake atoms
    */
  public static final byte NO2  	= (byte)-1;
  public static final byte COOH 	= (byte)-2;
  public static final byte PH   	= (byte)-3;
  public static final byte ANY_SA_ATOM   	= (byte)-98;
  public static final byte UNKNOWN_SA   	= (byte)-99;
  
  public static final byte SO2  	= (byte)-11;
  public static final byte CF3  	= (byte)-12;
  public static final byte NC   	= (byte)-13;
  public static final byte CN   	= (byte)-14;
  public static final byte CHO  	= (byte)-15;
  public static final byte OOH  	= (byte)-16;
  public static final byte OSO3Na  	= (byte)-17;

  // Attributes

  /** Owning molecule */
  private MolCT_t parent;
  
  /** The UID is used for connecting bonds with atoms. */
  protected short uid;
  
  /** Vector of the Bond_t objects */
  protected Vector bonds;
  
  /** 
    Atomic number and X,Y,Z coordinates.
    */
  protected short atomic_no;
  protected int x;
  protected int y;
  protected int z;
  
  /** Selection for bulk operations. */  
  protected boolean selected;
  
  /**
   isotope of this atom.
   */
  protected byte isotope;

  /** Charge */
  protected byte charge;

  /** Stereo-chemistry */
  protected byte stereo;

  /** 
  Radical status
   */
  protected byte radical;

  /** Fix valence */
  protected byte fix_val;
  
  /**
    Fix number of hydrogens
   */
  protected byte fix_hdr;
    
  /** Symbol associated with atom 
  * it may be used for example for abbreviation atoms
   */
  public String label;

  /** 
    Rectangle showing where was symbol last painted. 
   */
  public transient Rectangle symbol_rect;
  
  /**
    Number of implicit hydrogens calculated on demand.
   */
  private transient byte num_hydrogens = H_RECOMPUTE;
  
  /** User manager for atomic connections */
  public AtcManagerInterface atc_manager;
  
  Atom_t( MolCT_t parent, short atomic_no )
  { this( parent, atomic_no, 0, 0, 0 );
  } // Atom_t

  Atom_t( MolCT_t parent, short atomic_no, int x, int y, int z )
  { this.parent   = parent;
    // The bond list starts empty and is never null, so getNumBonds works on a fresh atom.
    this.bonds  = new Vector (4, 4);
    this.atomic_no  = atomic_no;
    this.isotope = 0;
    this.fix_val = 0;
    // getFixHydrogens reports -1 until setFixHydrogens is called.
    this.fix_hdr = (byte)-1;
    this.x = x;
    this.y = y;
    this.z = z;
    this.selected = false;
    this.label = null;
    this.symbol_rect = null;
    this.atc_manager = null;
  } // Atom_t
  
  /**
   * This is a structural comparison. Atomic number, isotope, coordinates, selection, bond count,
   * charge, radical and manager must match. Stereo, label, fixed valence, fixed hydrogens, uid and
   * the bonded partners are not compared.
   */
  boolean isSame (Object o) {
    if (o==this) return true;
    if (!(o instanceof Atom_t)) return false;
    Atom_t a=(Atom_t)o;
    if (atomic_no != a.atomic_no) {
      return false;
    }
    if (isotope != a.isotope) {
      return false;
    }
    if (x != a.x) {
      return false;
    }
    if (y != a.y) {
      return false;
    }
    if (z != a.z) {
      return false;
    }
    if (selected != a.selected) {
      return false;
    }
    if (getNumBonds() != a.getNumBonds()) {
      return false;
    }
    if (getCharge() != a.getCharge()) {
      return false;
    }
    if (getIsotope() != a.getIsotope()) {
      return false;
    }
    if (getRadical() != a.getRadical()) {
      return false;
    }
    // A missing manager matches only another missing one. Otherwise the manager decides, and it
    // may receive null.
    if (atc_manager==null)
      return a.atc_manager==null;
    return atc_manager.isSame (a.atc_manager);
  }

  /* Inquiry Access methods */
  
  /** 
    Get x position.
   */
  public final int getX()
  { return x;
  } // getX

  /** 
     get y position 
   */
  public final int getY()
  { return y;
  } // getY

  /** 
     get z position 
   */
  public final int getZ()
  { return z;
  } // getZ

  /** 
     set x position 
   */
  public final void setX(int x)
  { this.x = x;
  } // setX

  /** 
     set y position 
   */
  public final void setY(int y)
  { this.y = y;
  } // setY

  /** 
     set z position 
   */
  public final void setZ(int z)
  { this.z = z;
  } // setZ

  /**
    Number of bonds connected to this atom 
   */
  public final int getNumBonds()
  { return bonds.size();
  } // getNumBonds

  /** 
    True if this atom is selected for bulk operations.
   */
  public final boolean isSelected()
  { return selected;
  } // isSelected

  /** 
    Get Bond_t object of i-th bond connected to this atom.
   */
  public final Bond_t getBond(int i)
  { return (Bond_t) bonds.elementAt(i);
  } // getBond

  /**
    Get stored atomic no.
   */
  public final short getAtomicNo()
  { return atomic_no;
  } // getAtomicNo

  /**
   Get isotope.
   */
  public final byte getIsotope()
  { return isotope;
  } // getIsotope

  /**
    Get charge of this atom.
   */
  public final byte getCharge()
  { return charge;
  } // getCharge
  
  /**
    Get stereo attribute of this atom.
   */
  public final byte getStereo()
  { return stereo;
  } // getStereo

  /**
    Get radical flags.
   */
  public final byte getRadical()
  { return radical;
  } // getRadical

  /**
    Get UID of this atom.
   */
  public final short getUid()
  { return uid;
  } // getUid
  
  /**
    Get table valency.
   */
  public final byte getValency(int i)
  { if (atomic_no < 0) return (i == 0) ? (byte)1 : (byte)-1;
    // Only real elements reach the table. Fake atoms (negative numbers) answer above with 1 at
    // index 0 and -1 afterwards, which ends the valency loops after one entry.
    return ElementTable_t.getTable().getValency (atomic_no, i);
  } // getValency

  /**
   Get n-th neigh 
   */
  public final Atom_t getNeighbor (int i) {
    // An out-of-range i yields null instead of throwing, but a negative i still throws from the
    // Vector.
    if (getNumBonds()<=i) return null;
    Bond_t bond=getBond (i);
    return bond.getNeighbor (this);
  }

  public boolean hasAnyBonds()
  { for (int i=0; i<getNumBonds(); ++i)
      if (getBond(i).getType() == Bond_t.ANY_BOND)
        return true;
    return false;
  } // hasAnyBonds
  
  /* Modification methods */
  
  /**
     Get symbol of this atom.
     */
  public final String getSymbol()
    { if (atomic_no == 1 && isotope==2) return "D";
    // Only deuterium is rendered from the isotope. Other hydrogen isotopes, including the tritium
    // set by setSymbol("T"), get the plain table symbol.
    return convertAtomicNoToSymbol (atomic_no);
    }

  /** 
    Set symbol of this atom.
   */
  public final void setSymbol (String symbol)
  { if (symbol.equals("D")) // Deuterium atom backdoor
    { atomic_no = 1;
      isotope = 2;
    }
    else if (symbol.equals("T")) // Tritium atom backdoor
    { atomic_no = 1;
      isotope = 3;
    }
    else
    { atomic_no = Atom_t.convertSymbolToAtomicNo (symbol);
      // Any other symbol resets the isotope, so switching from "D" back to "H" clears the 2.
      isotope = 0;
    } // if-then-else
    setRecompute();
  } // setSymbol

  /** 
    Set charge.
   */
  public final void setCharge (byte charge)
  { this.charge = charge;
    // Every setter that feeds the hydrogen computation invalidates the cache; coordinate and
    // selection setters do not.
    setRecompute();
  } // setCharge
  
  final void setIsotope (byte isotope)
  { this.isotope = isotope;
    setRecompute();
  } // setIsotope
  
  /** 
    Set stereo attributes
   */
  final void setStereo (byte stereo)
  { this.stereo = stereo; 
    setRecompute();
  } // setStereo

  /** 
    Set radical
   */
  final void setRadical(byte radical)
  { this.radical = radical;
    setRecompute();
  } // setRadical

  final void setFixValence(byte fix_val)
  { this.fix_val = fix_val;
    setRecompute();
  } // setFixValence

  /**
   * Unlike the other attribute setters, this keeps the cached hydrogen count.
   * computeImplicitHydrogens reads fix_val but not fix_hdr.
   */
  final void setFixHydrogens(byte fix_hdr)
    { this.fix_hdr = fix_hdr;
    }

  final void setUid(short uid)
  { this.uid = uid;
  } // setUid

  public final void toggleSelected()
  { selected = !selected;
  } // toggleSelected

  public final void setSelected(boolean s)
  { selected = s;
  } // setSelected

  public final int getFixHydrogens()
  { return fix_hdr;
  } // getFixHydrogens

  final void insertBond (Bond_t bond)
  { bonds.addElement( bond );
    setRecompute();
  } // insertBond

  /**
   * removeElement drops the first equal element, and since Bond_t does not override equals this is
   * by identity. A bond not in the list is ignored. Only this atom's count is reset.
   */
  final void removeBond (Bond_t bond)
  { bonds.removeElement( bond );
    setRecompute();
  } // removeBond
    
  
  /**
   Hydrogen manipulation.
   */
  

  /**
  * Get the number of implicit hydrogens,
  * computing it if needed.
  */
  public byte getImplicitHydrogens()
  { if (num_hydrogens==H_RECOMPUTE)
    { byte nh=computeImplicitHydrogens();
      // A negative result means the explicit bonds exceed the chosen valence. It is cached as
      // H_ERROR, so later calls do not recompute it.
      if (nh < 0) nh = H_ERROR;
      setHydrogens (nh);
    }
    // Being transient, this field is reset by MolCT_t.readObject after deserialization.
    return num_hydrogens;  
  } // getImplicitHydrogens

  /**
   * Besides dropping this atom's cache, this flags the owning molecule. An atom without a parent
   * only resets its own count.
   */
  void setRecompute() {
    num_hydrogens=H_RECOMPUTE;
    if (parent != null) parent.recompute = true;
  } // setRecompute
  
  
  /** 
  * Set number of implicit hydrogens.
  */
  private void setHydrogens( byte nh)
  { // out-of-range values are stored as error
    // Stored values stay within -3..15. Anything outside, such as 16 or -5, becomes H_ERROR.
    if (nh < H_RECOMPUTE || nh > 15) nh = H_ERROR;
    num_hydrogens=nh;
  } // setHydrogens

  /**
   * Compute sum of explicit bond valencies and radicals
   */
  private byte computeExplicitValency() {
    // The sum is kept in tenths of a valence unit. Example: two aromatic bonds and one single bond
    // give 15+15+10 = 40, i.e. 4. Being a byte, totals above 127 tenths wrap negative (13 single
    // bonds give 130).
    byte valency = 0;
    for( int i = 0; i < getNumBonds(); i ++) {
      valency += getBond(i).getValencyCount();
    }
    if (getNumBonds() == 1 && getBond(0).getType() == Bond_t.AROMATIC_BOND) {
      // a lone aromatic bond is rounded up to a double bond
      valency += 5;
    }
    // A radical takes one valence unit (10 tenths), lowering the hydrogen count by one.
    if (radical != NORADICAL) valency += 10;
    // This is tested after summing, so an atom whose first table valency is negative reports -1
    // whatever its bonds.
    if (getValency (0) < 0) return (byte)-1; /* dummy atom */    
    // Integer division truncates, so three aromatic bonds give 45 tenths, i.e. 4.
    valency/=10;
    return valency;
  }
  
  /**
   * Smallest table valency, adjusted for charge, that covers the explicit valency.
   */
  public byte computeMinimalValidValency() {
    return computeMinimalValidValency (computeExplicitValency());
  }
    
  private byte computeMinimalValidValency (byte explicit_valency) {
    ElementTable_t et=ElementTable_t.getTable();
    byte  valid = 0;
    boolean app_min=false;
    
    // Table valencies are tried in order, and the first whose charge-adjusted value covers
    // explicit_valency is returned. The loop test sees the raw table value, and the charge times a
    // per-valency table increment is added afterwards. If the table runs out first, the
    // non-positive entry that ended the loop is returned, so the hydrogen count comes out
    // negative.
    for( int i = 0; (valid=getValency(i))>0 && i<5; i ++) {
      if (atomic_no>0 && charge>0) valid+=charge*et.getPositiveAdd(atomic_no,i);
      else if (atomic_no>0 && charge<0) valid+=(byte)(-charge)*et.getNegativeAdd(atomic_no,i);
      if (valid>=explicit_valency) {app_min=true; break;}
    }
    return valid;
  }
  
  /* Computation */

  /**
  * Compute the number of hydrogens
  * necessary to complete the valences
  * of this atom.
  */
  protected byte computeImplicitHydrogens()
  { byte valid;
    byte explicit_valency = computeExplicitValency();
    // A nonzero fixed valence replaces the table lookup entirely, charge adjustment included.
    if (fix_val!=0) valid=fix_val;
    else valid=computeMinimalValidValency(explicit_valency);  
    // This writes the cache without the range check in setHydrogens. getImplicitHydrogens then
    // overwrites it with the checked value.
    num_hydrogens = (byte)(valid - explicit_valency);
    return num_hydrogens;
  } // computeHydrogens

  /* Input / Output methods */
  
  public String toString()
  { StringBuffer rv = new StringBuffer(20);
    // Example: uid 3, atomic number 6, selected, at (10, 20, 0) with two bonds gives "3: 6 S  (10,
    // 20, 0)  2| " followed by each bond's text.
    String sel = selected ? " S " : "   ";
    rv.append( "" + uid + ": " + atomic_no + sel + " (" + x + ", " + y + ", " + 
               z + ")  " + bonds.size() + "| ");
    for (int i= 0; i < bonds.size(); i++)
    { rv.append( bonds.elementAt(i) );
    } // for
    return rv.toString();
  } // toString

  /* Static Information methods */
  
  /**
    Assign symbol to given atomic number.
   */
  private static String convertAtomicNoToSymbol( short atomic_no )
  { if (atomic_no < 0)
    { switch( atomic_no )
      { case NO2:
		  return "NO2";
		case COOH:
		  return "COOH";
        case PH:
          return "Ph";

          case SO2: return "SO2";
          case CF3: return "CF3";
          case NC: return "NC";
          case CN: return "CN";
          case CHO: return "CHO";
          case OOH: return "OOH";
          case OSO3Na: return "OSO3Na";

        // Negative numbers without a case, such as ANY_SA_ATOM and UNKNOWN_SA, print as "?".
        default:   return "?";
      } // switch(atomic_no)
    } // if (atomic_no < 0)
    return ElementTable_t.getTable().getAtomicSymbol( atomic_no );
  } // convertAtomicNoToSymbol

  /**
    Compute atomic number from symbol.
   */
  public static short convertSymbolToAtomicNo( String symbol )
  { if (symbol.equals("NO2")) return NO2;
    if (symbol.equals("COOH")) return COOH;
    if (symbol.equals("Ph")) return PH;
    // Only the atomic number is returned here; setSymbol handles "D" and "T" itself and sets their
    // isotopes.
    if (symbol.equals("D")) return (byte)1; // Deuterium hack
    
    if (symbol.equals("SO2")) return SO2;
    if (symbol.equals("CF3")) return CF3;
    if (symbol.equals("NC")) return NC;
    if (symbol.equals("CN")) return CN;
    if (symbol.equals("CHO")) return CHO;
    if (symbol.equals("OOH")) return OOH;
    if (symbol.equals("OSO3Na")) return OSO3Na;
    
    return ElementTable_t.getTable().getAtomicNumber( symbol );
  } // convertSymbolToAtomicNo

} // Atom_t
