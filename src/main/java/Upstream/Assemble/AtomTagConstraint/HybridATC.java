/*
 * Hybridization constraint that is written out as a neighbour-count line. SP_3, SP_2 and SP_1
 * become 4, 3 and 2 neighbours, listed against the elements that are present in the element vector
 * passed as x.
 */
package Upstream.Assemble.AtomTagConstraint;

import Upstream.MolCT.ElementTable_t;
import Upstream.MolCT.ElementVector_t;

import java.io.Serializable;

public class HybridATC implements ATC, Serializable {
  static final long serialVersionUID = 3580478640886037481L;
  
  public byte hybridization = SP_3;

  public Object clone() {
    HybridATC new_atc = new HybridATC();
    
    new_atc.hybridization = hybridization;

    return new_atc;
  }

  public String asString() {
        return "<sp"+String.valueOf(hybridization)+">";
  }

  public String makeAssembleLine(int atom_index, Object x) {
    int num_neighbors=0;

    // Any other value, SP_ANY included, leaves the count at 0, which gives "min:0, max:0".
    if(hybridization == SP_3) {
      num_neighbors = 4;
    }
    else if(hybridization == SP_2) {
      num_neighbors = 3;
    }
    else if(hybridization == SP_1) {
      num_neighbors = 2;
    }
    // x has to be an ElementVector_t, since any other type fails with ClassCastException; for SP_2
    // with elements C, O and H at atom 5, the line is "Neighboring atom tag: 5 (C O H), min:3,
    // max:3".
    String el_str = constructElementString((ElementVector_t)x);

    return "Neighboring atom tag: "+atom_index+" "+el_str+
                                            ", min:"+num_neighbors+", max:"+num_neighbors;
  }

 
 /**
 * Create the parenthesized string of elements present, with hydrogen
 * last, such as "(Cl Br C H)".
 * @param ev  The element vector.
 * @return A String with a string of syntax as above 
 */	
    private String constructElementString(ElementVector_t ev)
    {
    boolean first = true;
    StringBuffer buf = new StringBuffer("(");
      
      // Index 0 is skipped and index 1 is held back so it can be appended last; the first flag
      // keeps a space from being written before the first symbol.
      for(int i=2; i<ElementTable_t.SIZE; i++) {
      	if(ev.getNumber(i) > 0) {
        	if(!first) {
          		buf.append(" ");
          	}
		    buf.append(ev.getSymbol(i));
	    	first = false;
        }
	  }
	  
	  if(ev.getNumber(1) > 0) {
	    if(!first) {
	        buf.append(" ");
	    }
	    buf.append(ev.getSymbol(1));
	  }
	  buf.append(")");
      System.out.println("Buf="+buf);
	  return buf.toString();
	}
}
