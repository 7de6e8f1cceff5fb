/*
 * Constraint on a branch formula attached to an atom, with a min/max occurrence count, rendered as
 * a compact tag or as one assemble line.
 */
package Upstream.Assemble.AtomTagConstraint;

import java.io.Serializable;

public class BranchATC implements ATC, Serializable {
  static final long serialVersionUID = -2008755712193328614L;
  
  public String branch = null;
  public byte min = 1,
              max = 1;
  
  public BranchATC() {
    min = 1;
  }

  public Object clone() {
    BranchATC new_atc = new BranchATC();
    
    new_atc.min = min;
    new_atc.max = max;
    new_atc.branch = new String(branch);
    
    return new_atc;
  }

  public String asString() {
    // Branch "CH3" with min 1 and max 1 gives "<BrCH3 11>".
    return "<Br"+branch+" "+String.valueOf(min)+String.valueOf(max)+">";
  }

  public String makeAssembleLine(int atom_index, Object x) {
    StringBuffer buf = new StringBuffer("Branch atom tag: ");
    
    buf.append(String.valueOf(atom_index));
    buf.append(" formula: " + branch);
    
    // When both bounds are -1, min becomes 0 on this object itself, and each bound that is not
    // negative is then written after a comma, e.g. "Branch atom tag: 4 formula: CH3, min:1,
    // max:1".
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
