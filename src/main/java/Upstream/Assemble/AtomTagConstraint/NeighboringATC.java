/*
 * Constraint on neighbouring atoms: an element (or ALL), bond order, hydrogen count, hybridization
 * and a min/max count, rendered as a compact tag or as one assemble line.
 */
package Upstream.Assemble.AtomTagConstraint;

import java.io.Serializable;

public class NeighboringATC implements ATC, Serializable {
  static final long serialVersionUID = -7375846981465233693L;
  
  public final static String ALL_STRING = "ALL";

  /**
   * Only bond values 1, 2 and 3 are printed, so any other value, such as the default 15, writes no
   * bond mark; num_hydrogens -1 means no hydrogen count.
   */
  public byte bond = 15,
              num_hydrogens = -1;
  public byte hybridization = SP_ANY;
  public byte min = 1,
              max = 1;

  public String element = new String(ALL_STRING);

  public NeighboringATC() {
    min = 1;
  }

  public Object clone() {
    NeighboringATC new_atc = new NeighboringATC();
    
    new_atc.min = min;
    new_atc.max = max;
    new_atc.bond = bond;
    new_atc.num_hydrogens = num_hydrogens;
    new_atc.hybridization = hybridization;

    new_atc.element = new String(element);
    
    return new_atc;
  }

  public String asString() {
    StringBuffer buf = new StringBuffer();

    buf.append("<");

    // Tag marks are '-' for 1, '=' for 2 and '+' for 3, so a double bond to O with H0, any
    // hybridization, min 1 and max 1 gives "<=O H011>".
    if(bond == 1) {
      buf.append("-");
    }
    else if(bond == 2) {
      buf.append("=");
    }
    else if(bond == 3) {
      buf.append("+");
    }

    buf.append(element + " ");

    if(num_hydrogens != -1) {
      buf.append("H" + String.valueOf(num_hydrogens));
    }
    if(hybridization != SP_ANY) {
      buf.append("sp" + String.valueOf(hybridization));
    }
    buf.append(String.valueOf(min)+String.valueOf(max));

    buf.append(">");

    return buf.toString();
  }

  public String makeAssembleLine(int atom_index, Object x) {
    StringBuffer buf = new StringBuffer("Neighboring atom tag: ");

    buf.append(String.valueOf(atom_index));
  
    buf.append(" (" + element + ")");

    // Optional parts follow in the order H, SP, B, each after a comma, e.g. "Neighboring atom tag:
    // 3 (O), H:0, B:2, min:1, max:1".
    if(num_hydrogens >= 0) {
      buf.append(", H:" + String.valueOf(num_hydrogens));
    }

    if(hybridization != SP_ANY) {
      buf.append(", SP:" + String.valueOf(hybridization));
    }
    if(bond == 1) {
      buf.append(", B:1");
    }
    else if(bond == 2) {
      buf.append(", B:2");
    }
    else if(bond == 3) {
      buf.append(", B:3");
    }

    // When both counts are -1, min is set to 0 on this object itself, and later calls see that
    // value too.
    if(min==-1 && max==-1) {
      min = 0;
    }
    
    if(min >= 0) {
      buf.append(", min:" + String.valueOf(min));
    }

    if(max >=0) {
      buf.append(", max:" + String.valueOf(max));
    }

    return buf.toString();
  }
}
