package Upstream.Assemble;

import Upstream.JUME.StructureDrawing;

/**
 *  Fragment Table structure to describe one molecular fragment.
 *  It consists of the drawing component and of min/max occurrence
 *  and overlaps for the respective fragment.<P>
 *
 */


public class Fragment_t {
   public StructureDrawing draw;
   public JOvrCheckBox     ovr_box;
   public JMinMaxFrgField  min_fld;
   public JMinMaxFrgField  max_fld;

 /**
  *  Public constructor to create a Fragment_t structure.
  */
   public Fragment_t ( StructureDrawing sd ) {
      draw      = sd;
      ovr_box   = new JOvrCheckBox();
      // Both fields start at "1", the flag true for the minimum field. Their fragment stays null
      // until setFragment is called, and until then their event handlers do nothing.
      min_fld   = new JMinMaxFrgField( "1", true );
      max_fld   = new JMinMaxFrgField( "1", false );
   }
}
