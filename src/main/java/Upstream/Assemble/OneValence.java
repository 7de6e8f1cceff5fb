/*
 * Holds one element's valence record: its name, a second name used by assembly, valency, count,
 * charge and the atoms of that element. The atom list starts as null and is created on the first
 * addAtom call. The copy constructor copies the scalar fields but starts the copy with no atoms,
 * so the two lists grow separately.
 */
package Upstream.Assemble;

import Upstream.MolCT.Atom_t;

import java.io.Serializable;
import java.util.Vector;

/**
 *  this class keeps the number of valencies of a specific element
 *  together with a vector of atoms of this element
 */
class OneValence implements Serializable
{
   static final long   serialVersionUID = 4051878148992331750L;
   String  element_name;
   String  assemble_name;
   byte    valency;
   int     number;
   byte    charge;
   Vector  atoms;
   
   OneValence ( String element_name, int number )
   {
      this.element_name     = element_name;
      this.assemble_name    = null;
      this.valency          = 0;
      this.number           = number;
      this.charge           = 0;
      this.atoms            = null;
   }
   
   OneValence ( OneValence ov )
   {
      this.element_name     = ov.element_name;
      this.assemble_name    = ov.assemble_name;
      this.valency          = ov.valency;
      this.number           = ov.number;
      this.charge           = ov.charge;
      this.atoms            = null;         // not initialized !
   }   
   
   void addAtom ( Atom_t atom )
   {
      if (atom == null)
         return;
      if ( atoms == null )
         atoms = new Vector( 3 );
      atoms.addElement( atom );
   }
   
   Atom_t getAtom ( int i )
   {
      if ( atoms == null )
         return null;
      // An index at or past the end gives null instead of throwing.
      if ( i >= atoms.size() )
         return null;
      return (Atom_t) atoms.elementAt(i);
   }
   
   private String writeAtoms()
   {
      if ( atoms == null )
         return new String( "null" );
       
      // The text starts with the atom count and three spaces, then each atom's text with no
      // separator between them.
      StringBuffer buf = new StringBuffer( atoms.size() + "   " );
      for ( int i=0; i<atoms.size(); i++ )
      {
         Atom_t atom = (Atom_t)atoms.elementAt(i);
         buf.append( atom );
      }
      return buf.toString();
   }
   
   public String toString()
   {
      return element_name + number + " an=" + assemble_name + " v=" + valency + " ch=" + charge + " atoms=" + writeAtoms();
   }
}
