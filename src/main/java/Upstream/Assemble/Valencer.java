package Upstream.Assemble;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.ElementTable_t;
import Upstream.MolCT.ElementVector_t;

import java.io.Serializable;
import java.util.Vector;

/**
  * This class stores the valencies of the elements used in the assembly.
  * The valencies are determined from the molecular formulas.
  * This class is used in the valence dialog where the user can preset or
  * interactively modify the valencies of the atoms.
  */


public class Valencer
   implements Serializable
  {

    /**
     * Changing this value makes stored Valencer objects unreadable.
     */
    static final long serialVersionUID = 1068777644052112663L;

    private static transient String unique_elements[] = 
      { "Ja", "Jb", "Jc", "Jd", "Je", "Jf", "Jg", "Jh", "Ji", "Jj",
        "Jk", "Jl", "Jm", "Jn", "Jo", "Jp", "Jq", "Jr", "Js", "Jt",
        "Ju", "Jv", "Jw", "Jx", "Jy", "Jz"};

    private Vector elements = new Vector(10);
    private boolean expanded = false;
    private String molform = new String("");
    private int num_no2 = 0, min_num_no2;

    public static transient String NITRO_SYMBOL = "Qq";

    public int getNumElements()
      {
      return elements.size();
      }

    private OneValence getOneValence(int i)
      {
      return (OneValence) elements.elementAt(i);
      }

     /**
       * Returns element name like N,O, Fe.
       */

    public String getElementName(int i)
      {
      return getOneValence(i).element_name;
      }

     /**
       * Returns the assemble name of the element,
       * which is different from the element name
       * if the element is of variable valency
       * like N, O.
       */

    public String getAssembleName(int i)
      {
      return getOneValence(i).assemble_name;
      }

    public byte getValency(int i)
      {
      return getOneValence(i).valency;
      }

    public byte getCharge(int i)
      {
      return getOneValence(i).charge;
      }

    public void setValency(int i, byte valency)
      {
      getOneValence(i).valency = valency;
      }

    public boolean hasAssociatedAtoms(int i)
      {
      // Only the first associated atom is checked.
      Atom_t atom = getOneValence(i).getAtom(0);
      return (atom != null);
      }

    private void setUntouched(Vector v)
      {
      for (int i = 0; i < v.size(); i++)
        {
        OneValence ov = (OneValence) v.elementAt(i);
        ov.atoms = null;
        }
      }

    /**
     * The argument is an atomic number, not an index into the element list.
     */
    public boolean isVariableElement(int i)
      {
      return (ElementTable_t.getTable().numberOfValencies(i) > 1);
      }

    public int getNumNitroGroups()
      {
      return num_no2;
      }

    public void setNumNitroGroups(int i)
      {
      num_no2 = i;
      }

    public int getMinNitroGroups()
      {
      return min_num_no2;
      }

    public void parseInputData(String molform, InputData_t inp_data)
      {
      ElementTable_t el_tab = ElementTable_t.getTable();
      this.molform = molform;
      elements.removeAllElements();
      expanded = false;
      ElementVector_t ev = new ElementVector_t(molform);
      // Atomic numbers 0 to 154 are scanned. Only elements with more than one valency that occur
      // in the formula get an entry, starting at the table's first valency.
      for (int i = 0; i < ElementTable_t.SIZE; i++)
        {
        if (!isVariableElement(i))
          continue;
        int n = ev.getNumber(i);
        if (n > 0)
          {
          OneValence ov = new OneValence(el_tab.getAtomicSymbol(i),n);
          elements.addElement(ov);
          ov.valency = el_tab.getValency(i,0);
          }
        }
      // Order matters: charged atoms are added before presetFragValues expands the list and
      // matches preset atoms against it.
      scanForChargedAtoms(inp_data.frgd_vector);
      presetFragValues(inp_data.frgd_vector);      
      }
      
    /*  This method scans the fragment database for charged atoms of
          elements with a fixed valency, like Cl-.
          Each one found is entered as a fixed valency with its
          respective charge. */
      
    private void scanForChargedAtoms(Vector frgd_vector)
      {
      ElementTable_t el_tab = ElementTable_t.getTable();
      // For all fragments in the database
      for (int i = 0; i < frgd_vector.size(); i++)
        {
        FragData_t frag_data = (FragData_t) frgd_vector.elementAt(i);
        // Fragments with max 0 are skipped.
        if (frag_data.max == 0)
          continue;
        // For all atoms in the fragment
        for (int j = 0; j < frag_data.mol.getNumAtoms(); j++)
          {
          Atom_t atom = frag_data.mol.getAtom(j);
          if (atom.getCharge() != 0 && !isVariableElement(atom.getAtomicNo()))
            {
            OneValence ov = new OneValence(atom.getSymbol(),1);
            elements.addElement(ov);
            ov.valency = el_tab.getValency(atom.getAtomicNo(),0);
            ov.charge = atom.getCharge();
            }  
          }
        }  
      }  
        
    /** This method looks for preset atoms in the fragment database
     *  and tries to maintain the preset valency.
     *  First, it sets the valency to the minimum that the
     *  atom needs in the fragment database.
     *  Then, for those atoms in the local list of fixed valencies
     *  whose valencies are determined by the fragment database,
     *  we set the same valency in the OneValence object.
     */

    private void presetFragValues(Vector frgd_vector)
      {
      Vector frag_val = new Vector(10);
      // Expand so that each entry stands for one atom and can take one preset atom.
      expand();
      min_num_no2 = 0;
      // For all fragments in the database
      for (int i = 0; i < frgd_vector.size(); i++)
        {
        FragData_t frag_data = (FragData_t) frgd_vector.elementAt(i);
        if (frag_data.max == 0)
          continue;
        // For all atoms in the fragment
        for (int j = 0; j < frag_data.mol.getNumAtoms(); j++)
          {
          Atom_t atom = frag_data.mol.getAtom(j);
          if ("R".equals(atom.getSymbol()))
            continue;
          // Minimum number of nitro groups fixed in database
          if (atom.getAtomicNo() == -1)
            min_num_no2 += frag_data.min;
          // Determine minimum necessary valency
          byte val = atom.computeMinimalValidValency();
          if (frag_data.min != 0)
            {
            // Each preset atom claims frag_data.min entries of its element.
            OneValence ov = new OneValence(atom.getSymbol(),frag_data.min);
            ov.valency = val;
            ov.addAtom(atom);
            ov.charge = atom.getCharge();
            frag_val.addElement(ov);
            }
          }
        }

      // Clearing atoms marks every entry as unassigned. Below, an entry with atoms == null is
      // free, and each one is claimed at most once.
      setUntouched(elements);
      for (int i = 0; i < frag_val.size(); i++)
        {
        OneValence ov = (OneValence) frag_val.elementAt(i);
        int number = ov.number;  // "Copy" these elements
        for (int j = 0; j < elements.size(); j++)
          {
          OneValence v = getOneValence(j);
          // An entry matches on element name when it is uncharged or carries the same charge. A
          // match takes over the preset valency, atom and charge.
          if (v.atoms == null && ov.element_name.equals(v.element_name) &&
              (v.charge == 0 || ov.charge == v.charge))
            {
            v.valency = ov.valency;
            v.addAtom(ov.getAtom(0));
            v.charge = ov.charge;
            if (--number == 0)
              break;
            }
          }
        }
      System.out.println("MinNitro="+min_num_no2);
      // The user value is raised to the database minimum but never lowered.
      if (num_no2 < min_num_no2)
        num_no2 = min_num_no2;
      }




    /* This method incorporates the nitro groups into the molecular formula.
    *  The method requires charges and valencies to be preset.
    */

    public String writeModifiedMolform(String molform)
      {
      StringBuffer buf = new StringBuffer("");
      buf.append(writeStandardSymbols(molform));      
      // Each nitro group uses two O and one N. With num_no2 = 2, an O entry of 5 is written as O1,
      // an N entry of 2 is dropped, and Qq2 is appended.
      int req_o = num_no2*2;
      int req_n = num_no2;
      for (int i = 0; i < elements.size(); i++)
        {
        OneValence v = (OneValence) elements.elementAt(i);
        if (v.assemble_name.equals("O"))
          {
          if (v.number > req_o)
            buf.append(v.assemble_name).append(v.number - req_o);  
          }  
        else if (v.assemble_name.equals("N"))
          {
          if (v.number > req_n)
            buf.append(v.assemble_name).append(v.number - req_n);
          }  
        else 
        buf.append(v.assemble_name).append(v.number);
        }
      if (num_no2 > 0)
        buf.append(NITRO_SYMBOL).append(num_no2);
      return buf.toString();
      }
      
      
    private String writeStandardSymbols(String molform)
      {     
      StringBuffer mol_form = new StringBuffer("");
      boolean with_space = false;
      ElementVector_t ev = new ElementVector_t(molform);
      ElementTable_t e_tab = ElementTable_t.getTable();
      // First C, then H ....
      int corr = getNumCharged(e_tab.getAtomicSymbol(6));
      mol_form.append(ev.writeSymbol(6,0,false,corr));
      // Write number of Hydrogen atoms
      mol_form.append(ev.writeSymbol(1,0,false,0));
      // Now write the remaining elements
      for (int i = 0; i < ElementTable_t.SIZE; i++)
        {
        int at_num = e_tab.getAlphabetic(i);
        if (at_num == 1 || at_num == 6 || at_num >= ElementTable_t.SIZE)
          continue;
        // Variable-valency elements are skipped here because writeModifiedMolform writes them from
        // the element list.
        if (e_tab.numberOfValencies(at_num) > 1)
          continue;
        if (ev.e[at_num] != 0)
          {
          corr = getNumCharged(e_tab.getAtomicSymbol(at_num));
          mol_form.append(ev.writeSymbol(at_num,0,false,corr));
          }
        }
      return mol_form.toString();
      }      


    /** Replaces the symbols of the associated atoms with their assemble names.
      For nitro groups the name "Qq" is substituted. */

    public void substituteAtomNames(Vector frgd_vector)
      {
      for (int i = 0; i < elements.size(); i++)
        {
        OneValence ov = getOneValence(i);
        if (ov.atoms != null)
          {
          for (int j = 0; j < ov.atoms.size(); j++)
            {
            Atom_t atom = (Atom_t) ov.atoms.elementAt(j);
            atom.setSymbol(ov.assemble_name);
            }
          }
        }
      substituteNitroName(frgd_vector);  
      }

    /** Substitutes the nitro symbol for the nitro group atoms
      * in the fragment database. */
      
    public void substituteNitroName(Vector frgd_vector)
      {
      ElementTable_t.getTable();  
      for (int i = 0; i < frgd_vector.size(); i++)
        {
        FragData_t frag_data = (FragData_t) frgd_vector.elementAt(i);
        if (frag_data.max == 0)
          continue;
        // For all atoms in the fragment
        for (int j = 0; j < frag_data.mol.getNumAtoms(); j++)
          {
          Atom_t atom = frag_data.mol.getAtom(j);
          if (atom.getAtomicNo() == -1)
            atom.setSymbol(NITRO_SYMBOL);
          }  
        }  
      }  

      
    
    /**
      *  Returns the number of charged atoms with the same element (symbol) as the
      *  supplied element, e.g. Cl- and Cl+. */

    public int getNumCharged(String symbol)
      {
      int counter = 0;
      for (int i = 0; i < elements.size(); i++)
        {
        OneValence ov = getOneValence(i);
        if (ov.charge != 0 && ov.element_name.equals(symbol))
          counter += ov.number;
        }
      return counter;
      }  
      

    public void reduce()
      {
      // The expanded flag keeps reduce and expand idempotent.
      if (!expanded)
        return;
      // Entries with the same element name, valency and charge are merged into one, counting them
      // and keeping their atoms.
      elements = reduceValencies(elements);
      expanded = false;
      }

    private Vector reduceValencies(Vector vec)
      {
      Vector red = new Vector(10);
      for (int i = 0; i < vec.size(); i++)
        {
        // For each OneValence object in vec
        OneValence ov = (OneValence) vec.elementAt(i);
        // Search for the corresponding OneValence object in red
        OneValence nov = searchFor(red,ov);
        if (nov == null) // Not found ?
          { // then create one
          nov = new OneValence(ov);
          red.addElement(nov);
          }
        else // found ?
          nov.number++;
        nov.addAtom(ov.getAtom(0));
        }
      return red;
      }

    public void expand()
      {
      if (expanded)
        return;
      elements = expandValencies(elements);
      expanded = true;
      }

    private Vector expandValencies(Vector vec)
      {
      Vector ex = new Vector(10);
      for (int i = 0; i < vec.size(); i++)
        {
        // For each OneValence object in vec
        OneValence ov = (OneValence) vec.elementAt(i);
        // Each entry is split into number entries of one atom each. Atom j goes to the j-th copy.
        for (int j = 0; j < ov.number; j++)
          {
          OneValence nov = new OneValence(ov);
          nov.number = 1;
          nov.addAtom(ov.getAtom(j));
          ex.addElement(nov);
          }
        }
      return ex;
      }

    private OneValence searchFor(Vector vec, OneValence ov)
      {
      for (int i = 0; i < vec.size(); i++)
        {
        OneValence v = (OneValence) vec.elementAt(i);
        if (ov.element_name.equals(v.element_name) && ov.valency == v.valency &&
            ov.charge == v.charge)
          return v;
        }
      return null;
      }


     /**
       * Returns a character array containing the assemble names
       * and element name+valency or element name + charge for valencies != periodic valencies.
       */

    public char[] generateElementArray()
      {
      StringBuffer str_buf = new StringBuffer("");
      for (int i = 0; i < elements.size(); i++)
        {
        OneValence v = (OneValence) elements.elementAt(i);
        // Only charged atoms or atoms with a non-standard valency are written
        if (v.charge == 0 && v.element_name.equals(v.assemble_name))
          continue;
        String charge_str = "  ";
        if (v.charge != 0)
          charge_str = Math.abs(v.charge) + ((v.charge > 0) ? "+" : "-");
        // Each record is four two-character fields: assemble name, element name, charge and
        // valency. A chloride entry gives "ClCl1-1 ".
        addTwoChar(str_buf,v.assemble_name);
        addTwoChar(str_buf,v.element_name);
        addTwoChar(str_buf,charge_str);
        addTwoChar(str_buf,String.valueOf(v.valency));
        }
      return str_buf.toString().toCharArray();
      }

    private void addTwoChar(StringBuffer str_buf, String name)
      {
      // Shorter strings are padded with blanks, and longer ones are cut to two characters.
      if (name.length() > 0)
        str_buf.append(name.charAt(0));
      else
        str_buf.append(' ');
      if (name.length() > 1)
        str_buf.append(name.charAt(1));
      else
        str_buf.append(' ');
      }


    /** Assigns the assemble names: the element name for the standard valency,
      * otherwise one of the unique placeholder names. */

    public void generateAssembleNames()
      {
      // Reduce first so each distinct element, valency and charge group gets one name.
      reduce();
      ElementTable_t et = ElementTable_t.getTable();
      int e = 0;
      for (int i = 0; i < elements.size(); i++)
        {
        // After the 26th placeholder the counter wraps back to Ja.
        if (e >= unique_elements.length)
          e = 0;
        OneValence v = getOneValence(i);        
        // The standard valency is the table's first valency for that element.
        if (v.valency == et.getValency(et.getAtomicNumber(v.element_name),0))
           v.assemble_name = v.element_name;
        else   
          v.assemble_name = unique_elements[e++];
        }  
      System.out.print("generateAssembleNames: '");
      System.out.print(generateElementArray());
      System.out.println("'");     
      }


    public String toString()
      {
      StringBuffer buffer = new StringBuffer("Valencer: ");
      for (int i = 0; i < elements.size(); i++)
        buffer.append(getOneValence(i).toString()).append(" ");
      return buffer.toString();
      }
   }
