/*
 * Ring membership constraint: optional ring size limits plus a min/max count, rendered as a
 * compact tag or as one assemble line.
 */
package Upstream.Assemble.AtomTagConstraint;

import java.io.Serializable;

public class CycleATC implements ATC, Serializable {
  static final long serialVersionUID = 627463824138092924L;

  /**
   * A value of -1 means there is no ring size limit, and such a bound is left out of the assemble
   * line.
   */
  public byte min_cycle = -1,
              max_cycle = -1;
  public byte min = 1,
              max = 1;
  
  public CycleATC() {
    min_cycle = -1;
    min = 1;
  }

  public Object clone() {
    CycleATC new_atc = new CycleATC();
    
    new_atc.min = min;
    new_atc.max = max;
    new_atc.min_cycle = min_cycle;
    new_atc.max_cycle = max_cycle;
    
    return new_atc;
  }

  public String asString() {
    // min_cycle 5, max_cycle 6, min 1 and max 1 give "<Cy5 6 11>".
    return "<Cy"+String.valueOf(min_cycle)+" "+String.valueOf(max_cycle)+" "+String.valueOf(min)+String.valueOf(max)+">";
  }

  public String makeAssembleLine(int atom_index, Object x) {
    StringBuffer buf = new StringBuffer("Cycle atom tag: ");
    
    buf.append(String.valueOf(atom_index));
    
    // Each ring size bound carries its own trailing comma, e.g. "Cycle atom tag: 2 minsize:5,
    // maxsize:6, min:1, max:1".
    if(min_cycle >= 0) {
      buf.append(" minsize:"+String.valueOf(min_cycle)+",");
    }

    if(max_cycle >=0) {
      buf.append(" maxsize:"+String.valueOf(max_cycle)+",");
    }
    
    // When both counts are -1, min is set to 0 on this object, and later calls see that value too.
    if(min==-1 && max==-1) {
      min = 0;
    }
    
    if(min >= 0) {
      buf.append(" min:" + String.valueOf(min));
      
      if(max >= 0) {
        buf.append(",");
      }
    }

    if(max >=0) {
      buf.append(" max:" + String.valueOf(max));
    }

    return buf.toString();
  }
}
