package Upstream.Assemble;

import Upstream.Utilities.Convert;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

public class JOvrCheckBox extends JCheckBox
{
   Fragment_t  frag         = null;
   
   public JOvrCheckBox ()
   {
      super();
      // Enables mouse events so processMouseEvent runs without a listener.
      enableEvents( AWTEvent.MOUSE_EVENT_MASK );
   }
   
 /**
  *  Method to set the fragment which belongs to this check box
  */
   public void setFragment ( Fragment_t frg )
   {
      frag = frg;
   }
   
 /**
  *  Override process Mouse Events: Adapt drawing to state of overlaps and
  *  if overlap was deselected, then ensure valid settings for the min-max
  *  fields.
  */
   public void processMouseEvent ( MouseEvent e )
   {
      super.processMouseEvent( e );
      // The superclass runs first, so isSelected() reports the state after the click. Toggling
      // with the keyboard does not pass through here.
      if ( e.getID() == MouseEvent.MOUSE_RELEASED )
      {
         if ( frag != null )
         {
            // With overlaps, labels and bonds are hidden and max becomes editable. Without
            // overlaps, max is hidden and set equal to min (at least 1), the same rule
            // JMinMaxFrgField applies.
            if ( isSelected() )
            {
               frag.draw.show_labels    = false;
               frag.draw.show_any_bonds = false;
               frag.max_fld.setVisible( true );
            }
            else
            {
               frag.draw.show_labels    = true;
               frag.draw.show_any_bonds = true;
               frag.max_fld.setVisible( false );
               
               int thisInt = Convert.str2int( frag.min_fld.getText() );
               if ( thisInt < 1 )
               {
                  thisInt = 1;
                  frag.min_fld.setText( "1" );
               }
               frag.max_fld.setText ( Convert.int2str( thisInt ) );
            }
            frag.draw.repaint();
         }   
      }
   }
}
