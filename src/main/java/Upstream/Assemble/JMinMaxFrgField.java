package Upstream.Assemble;

import Upstream.Utilities.Convert;
import Upstream.Utilities.JMinMaxField;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;

public class JMinMaxFrgField extends JMinMaxField
{
   Fragment_t     frag       = null;

   public JMinMaxFrgField( String s, int col, boolean isMn ) {
      super( s, col, isMn );
      // Enables focus events so processFocusEvent runs even when no listener is registered.
      enableEvents(AWTEvent.FOCUS_EVENT_MASK);
   }

   public JMinMaxFrgField( int col, boolean isMn ) {
      super( col, isMn );
      enableEvents(AWTEvent.FOCUS_EVENT_MASK);
   }

   public JMinMaxFrgField( String s, boolean isMn ) {
      super( s, isMn );
      enableEvents(AWTEvent.FOCUS_EVENT_MASK);
   }

 /**
  *  Method to set the fragment which belongs to this MinMax field
  */
   public void setFragment ( Fragment_t frg ) {
      frag = frg;
   }

 /**
  *  On focus loss, keep the maximum equal to this value (at least 1)
  *  if the fragment does not allow overlaps
  */
   public void processFocusEvent ( FocusEvent e )
   {
      // The superclass handling runs first; the check below reads thisInt after it.
      super.processFocusEvent( e );
      if (e.getID() == FocusEvent.FOCUS_LOST)
      {
         if ( frag != null && !frag.ovr_box.isSelected() )
         {
            // For a fragment without overlaps, min and max are tied: a value below 1 becomes 1,
            // e.g. 0 sets both fields to "1".
            if ( thisInt < 1 )
            {
               thisInt = 1;
               frag.min_fld.setText( "1" );
            }
            frag.max_fld.setText ( Convert.int2str( thisInt ) );
         }
      }
   }
}
