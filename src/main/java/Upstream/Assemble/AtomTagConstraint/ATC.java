/*
 * Contract for atom tag constraints: a short tag string, one assemble line for an atom index, and
 * a copy of itself.
 */
package Upstream.Assemble.AtomTagConstraint;

public interface ATC {
  public static final byte SP_ANY = 0,
                           SP_1   = 1,
                           SP_2   = 2,
                           SP_3   = 3;

  public String asString();
  
  public String makeAssembleLine(int atom_index, Object x);
  public Object clone();
}
