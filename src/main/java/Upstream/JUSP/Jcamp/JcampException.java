package Upstream.JUSP.Jcamp;

/**
 * Exception class used by the JCAMP package.
 * 
 */
public class JcampException extends Exception
{
   /**
    * Constructor.
   **/
   public JcampException()
   {
      super();
   }

   /**
    * Constructor.
    * 
    * @param msg exception message
   **/
   public JcampException(String msg)
   {
      // The message is kept by Exception and returned by getMessage().
      super(msg);
   }
}
