package Upstream.JUSP.Jcamp;

import java.util.EventListener;

/**
 * Interface to be implemented by classes that use the JCAMP parser.
 * 
*/
public interface JcampListener extends EventListener
{
   /**
    * Method to be called at the beginning of a JCAMP record.
    * 
    * @param title experiment title
   **/
   public void jcampBegin(final String title);
   
   /**
    * Method to be called at the end of a JCAMP record.
    * 
    * @param title experiment title
   **/
   public void jcampEnd(final String title);
   
   /**
    * Method called to process a note.
    * 
    * @param note note object
   **/
   public void jcampNote(final JcampParser.Note note);
   
   /**
    * Method called to process a data object.
    * 
    * @param data data object
   **/
   public void jcampData(final Object data);
}
