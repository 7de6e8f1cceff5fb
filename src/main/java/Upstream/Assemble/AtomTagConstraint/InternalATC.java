/*
 * Stateless internal unsaturation marker: its tag is "<#>" and its assemble line holds only the
 * atom index, e.g. "Internal unsaturation: 7".
 */
package Upstream.Assemble.AtomTagConstraint;

import java.io.Serializable;

public class InternalATC implements ATC, Serializable {
  static final long serialVersionUID = -3108375742230127963L;

  public Object clone() {
    return new InternalATC();
  }

  public String asString() {
    return "<#>";
  }

  public String makeAssembleLine(int atom_index, Object x) {
    return "Internal unsaturation: "+String.valueOf(atom_index);
  }
}
