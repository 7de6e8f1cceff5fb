/*
 * Alfa-beta unsaturation constraint with a min/max count, rendered as a compact tag or as one
 * assemble line.
 */
package Upstream.Assemble.AtomTagConstraint;

import java.io.Serializable;

public class AlfabetaATC implements ATC, Serializable {
  static final long serialVersionUID = 5769246962514311010L;
  
  public byte min = 1,
              max = 1;
  
  public AlfabetaATC() {
    min = 1;
  }

  public Object clone() {
    AlfabetaATC new_atc = new AlfabetaATC();
    
    new_atc.min = min;
    new_atc.max = max;
    
    return new_atc;
  }

  public String asString() {
    // The digits are joined with no separator, so min 1 and max 2 give "<=12>".
    return "<=" + String.valueOf(min) + String.valueOf(max) + ">";
  }

  public String makeAssembleLine(int atom_index, Object x) {
    StringBuffer buf = new StringBuffer("Alfa-beta unsaturation atom tag: ");
    
    buf.append(String.valueOf(atom_index));
    
    // When both bounds are -1, min is set to 0 on this object itself, so the line reads " min:0"
    // and later calls and asString also see 0.
    if(min==-1 && max==-1) {
      min = 0;
    }
    
    // A negative bound is left out, and the comma is written only when both bounds print, e.g.
    // "Alfa-beta unsaturation atom tag: 3 min:1, max:2".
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
