/*
 * Vicinal hydrogen constraint with a min/max count, rendered as a compact tag or as one assemble
 * line.
 */
package Upstream.Assemble.AtomTagConstraint;

import java.io.Serializable;

public class VicinalATC implements ATC, Serializable {
  static final long serialVersionUID = -8073750338883629363L;
  
  public byte min = 1,
              max = 1;
  
  public VicinalATC() {
    min = 1;
  }

  public Object clone() {
    VicinalATC new_atc = new VicinalATC();
    
    new_atc.min = min;
    new_atc.max = max;
    
    return new_atc;
  }

  public String asString() {
    // min 1 and max 2 give "<Vh1 2>".
    return "<Vh"+String.valueOf(min)+" "+String.valueOf(max)+">";
  }

  public String makeAssembleLine(int atom_index, Object x) {
    StringBuffer buf = new StringBuffer("Vicinal hydrogen atom tag: ");
    
    buf.append(String.valueOf(atom_index));
    
    // When both bounds are -1, min is set to 0 on this object itself; a negative bound is dropped,
    // and the comma appears only when both print, so that case yields "Vicinal hydrogen atom tag:
    // 6 min:0".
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
