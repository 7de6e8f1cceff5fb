/*
 * Keeps an ordered list of atom tag constraints and passes calls on to each of them. asString
 * joins their tags, writeAssembleOutput writes one line per constraint, clone copies each
 * constraint through its own clone, and isSame compares two lists by their tag strings in order.
 */
package Upstream.Assemble.AtomTagConstraint;

import Upstream.MolCT.AtcManagerInterface;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Vector;

public class AtcManager implements Serializable, AtcManagerInterface
{
	// must have for java to read/write its back properly.
	static final long serialVersionUID = 5868231468812387632L;
	   
    private Vector atcs;

	public AtcManager()
    {
      this(3);
    }

	public AtcManager(int initial_size)
	{
	  // The vector grows by three slots at a time.
	  atcs = new Vector(initial_size, 3);
	}
	
	public int getNumAtcs()
	{
		return atcs.size();
	}
	
	public ATC getAtc(int index)
	{
	  // An index past the end yields null rather than throwing, but a negative index still reaches
	  // elementAt and throws.
	  if (atcs.size() <= index) {
	    return null;
	  }
	  
	  return (ATC)atcs.elementAt(index);
	}
	
	public void add(Object atc)
	{
	  // There is no type check here: an element that is not an ATC fails with ClassCastException
	  // only when asString, writeAssembleOutput or clone casts it.
	  atcs.addElement(atc);
	}

	public void deleteAll()
	{
	  atcs.removeAllElements();
	}
	
	public String asString()
	{
	  StringBuffer buf = new StringBuffer();
	  
	  for(int i=0; i<atcs.size(); i++) {
	    ATC atc = (ATC)atcs.elementAt(i);
		buf.append(atc.asString());
	  }
	  
	  return buf.toString();
	}

    public void writeAssembleOutput(int atom_index, String nl, Writer w, Object x) 
      throws IOException
    {
      for(int i=0; i<atcs.size(); i++) {
        ATC atc = (ATC)atcs.elementAt(i);
        // x is handed unchanged to every constraint, and HybridATC casts it to ElementVector_t, so
        // the caller has to pass that type when such a constraint is present.
        w.write(atc.makeAssembleLine(atom_index, x) + nl);
			}
    }
	
	public boolean isSame(Object o)
	{
	  if(o == this) {
	  	return true;
	  }

	  if(!(o instanceof AtcManager)) {
	  	return false;
	  }

	  AtcManager atcm = (AtcManager)o;
	
      if(atcs.size() != atcm.atcs.size())
        return false;

	  // the constraints must read the same, in the same order
	  for(int i=0; i<atcs.size(); i++) {
	    // Two constraints with the same tag text count as equal even if their classes differ.
	    if(!getAtc(i).asString().equals(atcm.getAtc(i).asString()))
	      return false;
	  }
	      
	  return true;
	}

	public Object clone()
    {
      // Because each constraint is cloned, the copy shares no constraint objects with this list.
      AtcManager new_manager = new AtcManager(atcs.size());

      for(int i=0; i<atcs.size(); i++) {
        ATC atc = (ATC)atcs.elementAt(i);
        new_manager.add((ATC)atc.clone());
      }

      return new_manager;
    }
}
