package Upstream.Assemble;

import java.io.Serializable;
import java.util.Vector;

/**
 *  Record structure to describe one input data set. It consists of the
 *  promoted molecular formula, options to check for strain, fragments,
 *  minima and maxima of rings, cycles, double- and triple bonds and
 *  further counts, and an AtomHbr_t record for every element which shall
 *  occur in this data set.<P>
 *
 */

public class InputData_t implements Serializable
{
   /**
    * Fixed ID for serialized instances; incompatible field changes need a new value.
    */
   static final long serialVersionUID    = 6775810865703223125L;
   final int      num                    = 7;

   public String  mol_form;
   /**
    * num sets the number of strain options.
    */
   public boolean[] strain_arr           = new boolean[num];
   public Vector  frgd_vector            = new Vector( 8, 8 );
   public Vector  atom_vector            = new Vector( 8, 8 );
   public Vector  cycle_vector           = new Vector( 8, 8 );

   public int     rgs_min, rgs_max;
   public int     cyc_min, cyc_max;
   public int     dbd_min, dbd_max;
   public int     tbd_min, tbd_max;
   public int     hth_min, hth_max;
   public int     cph_min, cph_max;
   public int     vnh_min, vnh_max;
   public int     sym_min, sym_max;
   public Valencer valencer;

 /**
  *  Public constructor to create an InputData_t structure.
  */
   public InputData_t()
   {
      mol_form = "";
      for ( int i=0; i<num; i++ )
         strain_arr[i] = false;
      // -1 marks a bound as not set, the same convention MinMax_t uses.
      rgs_min = -1; rgs_max = -1;
      cyc_min = -1; cyc_max = -1;
      dbd_min = -1; dbd_max = -1;
      tbd_min = -1; tbd_max = -1;
      hth_min = -1; hth_max = -1;
      cph_min = -1; cph_max = -1;
      vnh_min = -1; vnh_max = -1;
      sym_min = -1; sym_max = -1;
      valencer = new Valencer();
   }

 /**
  *  Override toString method.
  */
   public String toString() {
      // String.valueOf prints "null" instead of throwing when mol_form is null.
      return new StringBuffer (String.valueOf(mol_form)).append("   ").append(valencer).toString();
   }

}
