package Upstream.Assemble;

import Upstream.MolCT.MolCT_t;

import java.io.Serializable;

/**
 *  Simple record structure to hold options which belong to a particular
 *  fragment. Current options are overlaps (TRUE/FALSE) and
 *  min/max occurrence of the fragment.<P>
 *
 */
public class FragData_t implements Serializable {
   static final long     serialVersionUID = -2102815141952304153L;
   public    MolCT_t     mol;
   public    int         min;
   public    int         max;
   public    boolean     overlap;

 /**
  *  Public constructor to create a fragment data structure.
  */
   public FragData_t( MolCT_t mol_ct ) {
      // The defaults describe a fragment that occurs exactly once without overlaps; readMolecules
      // overrides them for badlist entries.
      mol     = mol_ct;
      min     = 1;
      max     = 1;
      overlap = false;
   }
}
