package Upstream.Assemble;

/**
 *  Record structure to describe a min-max pair.
 *  <P>
 */
public class MinMax_t
{
   public int  min;
   public int  max;
   
   public MinMax_t ()
   {
      // -1 marks both bounds as not set.
      this( -1,-1 );
   }
   
   public MinMax_t ( int minInit, int maxInit )
   {
      min = minInit;
      max = maxInit;
   }
}
