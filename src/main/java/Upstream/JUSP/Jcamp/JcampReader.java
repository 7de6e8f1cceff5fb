/*
 * Reads JCAMP text one character at a time over a LineNumberReader, with a small pushback buffer
 * and a column counter that lets it spot a record start, a "##" beginning at column 1. rawRead()
 * returns pushed-back characters first and keeps the column current. read() filters that stream:
 * it drops a carriage return before a line feed, joins lines ending in '=', skips "$$" comments
 * and returns EOR at the next record. nextRecord() moves past the next "##", fills the shared
 * label and operator buffers and stops just after the '='. The value readers (readNumber,
 * readDouble, readString, the list readers, readPseudoDigit) then consume that record's value
 * through read() until EOR.
 */
package Upstream.JUSP.Jcamp;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.StringTokenizer;

/**
 * Reader for NMR data in JCAMP format.
*/
public class JcampReader extends LineNumberReader
{

   /**
    * Constant used to indicate end of file situation.
    */
   public static int EOF = -1;

   /**
    * Constant used to indicate termination of a record.
    */
   public static int EOR = -2;
   /**
    * Pushback storage, filled from the end toward index 0: pos == buf.length means it is empty and
    * pos == 0 means it is full, so at most 8 characters can be pending. It is set to null by
    * close(), which ensureOpen() checks.
    */
   private char buf[];
   /**
    * Index of the next pushed-back character to hand out; unread() decrements it and rawRead()
    * increments it.
    */
   private int pos;
   /**
    * Set to 0 after a line feed and raised by each raw read, so the first character of a line is
    * read at column 1; the record test depends on this.
    */
   private int column;
   /**
    * Record label built by nextRecord(): uppercased letters, digits, '$' and at most the first
    * '.', with every other character dropped.
    */
   protected StringBuffer label = new StringBuffer();
   /**
    * Operator characters found between the label and '=' by nextRecord(); '?' and '&' are both
    * stored as '&'.
    */
   protected StringBuffer operator = new StringBuffer();

   /**
    * Character-class values held in asdf_char_classes and compared by equality only.
    */
   protected final static byte DIGIT     = 3;
   protected final static byte SIGN      = 5;
   protected final static byte DOT       = 7;
   protected final static byte MISSING   = 9;
   protected final static byte SPACE     = 11;
   protected final static byte COMMA     = 13;

   /**
    * Also the value of every class-table entry the static block never sets, because Java
    * zero-fills new arrays.
    */
   protected final static byte ERROR     = 0;
   /**
    * Marks pseudo-digit table entries that have no digit value.
    */
   protected final static byte NIL       = 127;
   /**
    * PACKED and AFFN are never stored in the class table; isPACKED() instead groups the SIGN, DOT
    * and DIGIT classes.
    */
   protected final static byte SQUEEZED  = 1;
   protected final static byte PACKED    = 2;
   protected final static byte DIF       = 4;
   protected final static byte AFFN      = 8;
   protected final static byte DUP       = 16;

   // Character classes and pseudo-digit values of the ASCII Symbolic Data Form (ASDF)
   protected final static byte[] asdf_char_classes = new byte[128];
   /**
    * Signed digit value for each character code, read only through decodeASDFPseudoDigit(), which
    * checks the class first.
    */
   protected final static byte[] asdf_pseudo_digits = new byte[128];

   /**
    * Runs once when the class is loaded and fills both tables by character code from 0 to 127;
    * entries not listed here stay 0.
    */
   static
   {
      asdf_char_classes[32] = SPACE;
      asdf_char_classes[37] = DIF;
      asdf_char_classes[43] = SIGN;
      asdf_char_classes[44] = COMMA;
      asdf_char_classes[45] = SIGN;
      asdf_char_classes[46] = DOT;
      asdf_char_classes[48] = DIGIT;
      asdf_char_classes[49] = DIGIT;
      asdf_char_classes[50] = DIGIT;
      asdf_char_classes[51] = DIGIT;
      asdf_char_classes[52] = DIGIT;
      asdf_char_classes[53] = DIGIT;
      asdf_char_classes[54] = DIGIT;
      asdf_char_classes[55] = DIGIT;
      asdf_char_classes[56] = DIGIT;
      asdf_char_classes[57] = DIGIT;
      asdf_char_classes[63] = MISSING;
      asdf_char_classes[64] = SQUEEZED;
      asdf_char_classes[65] = SQUEEZED;
      asdf_char_classes[66] = SQUEEZED;
      asdf_char_classes[67] = SQUEEZED;
      asdf_char_classes[68] = SQUEEZED;
      asdf_char_classes[69] = SQUEEZED;
      asdf_char_classes[70] = SQUEEZED;
      asdf_char_classes[71] = SQUEEZED;
      asdf_char_classes[72] = SQUEEZED;
      asdf_char_classes[73] = SQUEEZED;
      asdf_char_classes[74] = DIF;
      asdf_char_classes[75] = DIF;
      asdf_char_classes[76] = DIF;
      asdf_char_classes[77] = DIF;
      asdf_char_classes[78] = DIF;
      asdf_char_classes[79] = DIF;
      asdf_char_classes[80] = DIF;
      asdf_char_classes[81] = DIF;
      asdf_char_classes[82] = DIF;
      asdf_char_classes[83] = DUP;
      asdf_char_classes[84] = DUP;
      asdf_char_classes[85] = DUP;
      asdf_char_classes[86] = DUP;
      asdf_char_classes[87] = DUP;
      asdf_char_classes[88] = DUP;
      asdf_char_classes[89] = DUP;
      asdf_char_classes[90] = DUP;
      asdf_char_classes[97] = SQUEEZED;
      asdf_char_classes[98] = SQUEEZED;
      asdf_char_classes[99] = SQUEEZED;
      asdf_char_classes[100] = SQUEEZED;
      asdf_char_classes[101] = SQUEEZED;
      asdf_char_classes[102] = SQUEEZED;
      asdf_char_classes[103] = SQUEEZED;
      asdf_char_classes[104] = SQUEEZED;
      asdf_char_classes[105] = SQUEEZED;
      asdf_char_classes[106] = DIF;
      asdf_char_classes[107] = DIF;
      asdf_char_classes[108] = DIF;
      asdf_char_classes[109] = DIF;
      asdf_char_classes[110] = DIF;
      asdf_char_classes[111] = DIF;
      asdf_char_classes[112] = DIF;
      asdf_char_classes[113] = DIF;
      asdf_char_classes[114] = DIF;
      asdf_char_classes[115] = DUP;

      // NIL entries keep codes that are not pseudo-digits from passing for digit values.
      asdf_pseudo_digits[0] = NIL;
      asdf_pseudo_digits[1] = NIL;
      asdf_pseudo_digits[2] = NIL;
      asdf_pseudo_digits[3] = NIL;
      asdf_pseudo_digits[4] = NIL;
      asdf_pseudo_digits[5] = NIL;
      asdf_pseudo_digits[6] = NIL;
      asdf_pseudo_digits[7] = NIL;
      asdf_pseudo_digits[8] = NIL;
      asdf_pseudo_digits[9] = NIL;
      asdf_pseudo_digits[10] = NIL;
      asdf_pseudo_digits[11] = NIL;
      asdf_pseudo_digits[12] = NIL;
      asdf_pseudo_digits[13] = NIL;
      asdf_pseudo_digits[14] = NIL;
      asdf_pseudo_digits[15] = NIL;
      asdf_pseudo_digits[16] = NIL;
      asdf_pseudo_digits[17] = NIL;
      asdf_pseudo_digits[18] = NIL;
      asdf_pseudo_digits[19] = NIL;
      asdf_pseudo_digits[20] = NIL;
      asdf_pseudo_digits[21] = NIL;
      asdf_pseudo_digits[22] = NIL;
      asdf_pseudo_digits[23] = NIL;
      asdf_pseudo_digits[24] = NIL;
      asdf_pseudo_digits[25] = NIL;
      asdf_pseudo_digits[26] = NIL;
      asdf_pseudo_digits[27] = NIL;
      asdf_pseudo_digits[28] = NIL;
      asdf_pseudo_digits[29] = NIL;
      asdf_pseudo_digits[30] = NIL;
      asdf_pseudo_digits[31] = NIL;
      asdf_pseudo_digits[32] = NIL;
      asdf_pseudo_digits[33] = NIL;
      asdf_pseudo_digits[34] = NIL;
      asdf_pseudo_digits[35] = NIL;
      asdf_pseudo_digits[36] = NIL;
      asdf_pseudo_digits[38] = NIL;
      asdf_pseudo_digits[39] = NIL;
      asdf_pseudo_digits[40] = NIL;
      asdf_pseudo_digits[41] = NIL;
      asdf_pseudo_digits[42] = NIL;
      asdf_pseudo_digits[43] = NIL;
      asdf_pseudo_digits[44] = NIL;
      asdf_pseudo_digits[45] = NIL;
      asdf_pseudo_digits[46] = NIL;
      asdf_pseudo_digits[47] = NIL;
      asdf_pseudo_digits[49] = 1;
      asdf_pseudo_digits[50] = 2;
      asdf_pseudo_digits[51] = 3;
      asdf_pseudo_digits[52] = 4;
      asdf_pseudo_digits[53] = 5;
      asdf_pseudo_digits[54] = 6;
      asdf_pseudo_digits[55] = 7;
      asdf_pseudo_digits[56] = 8;
      asdf_pseudo_digits[57] = 9;
      asdf_pseudo_digits[58] = NIL;
      asdf_pseudo_digits[59] = NIL;
      asdf_pseudo_digits[60] = NIL;
      asdf_pseudo_digits[61] = NIL;
      asdf_pseudo_digits[62] = NIL;
      asdf_pseudo_digits[63] = NIL;
      asdf_pseudo_digits[65] = 1;
      asdf_pseudo_digits[66] = 2;
      asdf_pseudo_digits[67] = 3;
      asdf_pseudo_digits[68] = 4;
      asdf_pseudo_digits[69] = 5;
      asdf_pseudo_digits[70] = 6;
      asdf_pseudo_digits[71] = 7;
      asdf_pseudo_digits[72] = 8;
      asdf_pseudo_digits[73] = 9;
      asdf_pseudo_digits[74] = 1;
      asdf_pseudo_digits[75] = 2;
      asdf_pseudo_digits[76] = 3;
      asdf_pseudo_digits[77] = 4;
      asdf_pseudo_digits[78] = 5;
      asdf_pseudo_digits[79] = 6;
      asdf_pseudo_digits[80] = 7;
      asdf_pseudo_digits[81] = 8;
      asdf_pseudo_digits[82] = 9;
      asdf_pseudo_digits[83] = 1;
      asdf_pseudo_digits[84] = 2;
      asdf_pseudo_digits[85] = 3;
      asdf_pseudo_digits[86] = 4;
      asdf_pseudo_digits[87] = 5;
      asdf_pseudo_digits[88] = 6;
      asdf_pseudo_digits[89] = 7;
      asdf_pseudo_digits[90] = 8;
      asdf_pseudo_digits[91] = NIL;
      asdf_pseudo_digits[92] = NIL;
      asdf_pseudo_digits[93] = NIL;
      asdf_pseudo_digits[94] = NIL;
      asdf_pseudo_digits[95] = NIL;
      asdf_pseudo_digits[96] = NIL;
      asdf_pseudo_digits[97] = -1;
      asdf_pseudo_digits[98] = -2;
      asdf_pseudo_digits[99] = -3;
      asdf_pseudo_digits[100] = -4;
      asdf_pseudo_digits[101] = -5;
      asdf_pseudo_digits[102] = -6;
      asdf_pseudo_digits[103] = -7;
      asdf_pseudo_digits[104] = -8;
      asdf_pseudo_digits[105] = -9;
      asdf_pseudo_digits[106] = -1;
      asdf_pseudo_digits[107] = -2;
      asdf_pseudo_digits[108] = -3;
      asdf_pseudo_digits[109] = -4;
      asdf_pseudo_digits[110] = -5;
      asdf_pseudo_digits[111] = -6;
      asdf_pseudo_digits[112] = -7;
      asdf_pseudo_digits[113] = -8;
      asdf_pseudo_digits[114] = -9;
      asdf_pseudo_digits[115] = 9;
      asdf_pseudo_digits[116] = NIL;
      asdf_pseudo_digits[117] = NIL;
      asdf_pseudo_digits[118] = NIL;
      asdf_pseudo_digits[119] = NIL;
      asdf_pseudo_digits[120] = NIL;
      asdf_pseudo_digits[121] = NIL;
      asdf_pseudo_digits[122] = NIL;
      asdf_pseudo_digits[123] = NIL;
      asdf_pseudo_digits[124] = NIL;
      asdf_pseudo_digits[125] = NIL;
      asdf_pseudo_digits[126] = NIL;
      asdf_pseudo_digits[127] = NIL;
   }

   /**
    * The range check guards the array index: EOF (-1), EOR (-2) and codes above 127 all map to
    * ERROR.
    */
   public static int getASDFClass(int ch)
   {
      if (ch < 0 || ch > 127)
         return ERROR;
      return asdf_char_classes[ch];
   }

   /**
    * The argument is a class value, such as one returned by getASDFClass() or peekASDFClass(), not
    * a raw character.
    */
   public static boolean isSQUEEZED(int ch)
   {
      return ch == SQUEEZED;
   }

   public static boolean isDIF(int ch)
   {
      return ch == DIF;
   }

   public static boolean isDUP(int ch)
   {
      return ch == DUP;
   }

   /**
    * A class that can occur inside a plain number (sign, decimal point or digit) counts as packed.
    */
   public static boolean isPACKED(int ch)
   {
      return ch == SIGN || ch == DOT || ch == DIGIT;
   }

   public static boolean isMISSING(int ch)
   {
      return ch == MISSING;
   }

   public int decodeASDFPseudoDigit(int ch)
      throws NumberFormatException
   {
      if (ch < 0 || ch > 127 ||
         (asdf_char_classes[ch] != DIGIT
         && asdf_char_classes[ch] != SQUEEZED
         && asdf_char_classes[ch] != DIF
         && asdf_char_classes[ch] != DUP))
         throw new NumberFormatException("Illegal pseudo-digit '"+(char)ch+"' at line "+(getLineNumber()+1)+" encountered !");
      return (int)asdf_pseudo_digits[ch];
   }

   /**
    * Constructor.
    * 
    * @param in reader
   **/
   public JcampReader(Reader in)
   {
      // Setting pos to the buffer length starts the pushback buffer empty.
      super(in);
      buf = new char[8];
      pos = buf.length;
      column = 0;
   }

   public int getColumn()
   {
      return column;
   }

   /**
    * The buffer reference doubles as the open flag, since close() sets it to null.
    */
   private void ensureOpen()
      throws IOException
   {
      if (buf == null)
         throw new IOException("Stream closed");
   }

   /**
    * Pushed-back characters are served before the underlying reader, so they are not counted again
    * as lines. EOF also raises the column, but read() stops at EOF anyway.
    */
   protected int rawRead()
      throws IOException
   {
      synchronized (lock)
      {
         ensureOpen();
         int ch = (pos < buf.length) ? (int)buf[pos++] : super.read();
         column = (ch == '\n') ? 0 : column + 1;
         return ch;
      }
   }

   /**
    * Pushes back a character at the current reading position.
    * 
    * @param ch character to push back
    * @throws IOException if the stream is closed or the pushback buffer is full
   **/
   public void unread(int ch)
      throws IOException
   {
      // Walking the column back lets a re-read character get its old column again. For example,
      // '#' read at column 1 and pushed back leaves column 0, so the next rawRead() sees it at
      // column 1 again and the "##" test still matches.
      synchronized (lock)
      {
         ensureOpen();
         if (pos == 0)
         {
            throw new IOException("Pushback buffer overflow");
         }
         else
         {
            if (column > 0)
               column--;
            buf[--pos] = (char)ch;
            return;
         }
      }
   }

   /**
    * Reads a character from the input stream, skipping carriage returns before line feeds,
    * line continuations and $$ comments.
    * 
    * @return read character, EOR at the start of the next record or EOF
   **/
   public int read()
      throws IOException
   {
      synchronized (lock)
      {
         int ch;
         while ((ch = rawRead()) != EOF)
         {
            // The first '#' is pushed back, so every later read() returns EOR again until
            // skipToNextRecord() or readLine() consumes the marker.
            if (column == 1 && ch == '#' && peek() == '#')
            {
               unread(ch);
               return EOR;
            }
            else if ((ch == '\r' || ch == 0) && peek() == '\n')
            {
               continue;
            }
            else if (ch == '=' && peek() == '\n')
            {
               ch = read();
            }
            else if (ch == '$' && peek() == '$')
            {
               while ((ch = rawRead()) != -1 && ch != '\n')
                  ;
               // the line feed after a comment still ends its line
               if (ch == '\n')
                  return ch;
            }
            else
               return ch;
         }
         return EOF;
      }
   }

   /**
    * Reads a line of data from the input stream, stripping line terminator characters.
    * 
    * @return string read
   **/
   public String readLine()
      throws IOException
   {
      // Returns one logical line with '=' continuations joined, or null at EOF or when the line
      // starts a new record. A "$$" comment at column 1 is skipped, and the line after it is
      // returned instead.
      synchronized (lock)
      {
         int ch = rawRead();
         int nextChar = -1;
         if (ch == -1)
            return null;
         if (column == 1 && ch == '#' && peek() == '#')
         {
            unread(ch);
            return null;
         }
         else if (column == 1 && ch == '$' && peek() == '$')
         {
            while ((ch = rawRead()) != -1 && ch != '\n')
               ;
         }
         else
         {
            // Pushed back so the loop below reads it again through rawRead() at the same column.
            unread(ch);
         }
         StringBuffer buffer = new StringBuffer();
         while ((ch = rawRead()) != -1)
         {
            nextChar = -1;
            // nextChar is set only when a '#' at column 1 is followed by something other than '#';
            // that peeked character sits in the pushback buffer.
            if (column == 1 && ch == '#' && (nextChar = peek()) == '#')
            {
               unread(ch);
               break;
            }
            // an empty line ends here, before super.readLine() would read the next one
            if (ch == '\n')
               break;
            buffer.append((char)ch);
            // super.readLine() reads straight from the underlying stream and skips the pushback
            // buffer, so any character still pushed back must be moved into the result first or it
            // would come out of order.
            if (nextChar != -1)
               buffer.append((char)rawRead());
            // Reads the rest of the line from the underlying stream. The column is then reset by
            // hand, because these characters bypass rawRead().
            buffer.append(super.readLine());
            column = 0;
            // A trailing '=' marks a continuation: it is removed and the next line is appended, so
            // "AB=" followed by "CD" gives "ABCD".
            if (buffer.charAt(buffer.length() - 1) != '=')
               break;
            buffer.setLength(buffer.length() - 1);
         }
         return buffer.toString();
      }
   }

   /**
    * Collects characters until read() returns EOF or EOR, both negative, so the result is the rest
    * of the current record's value, line feeds included.
    */
   protected String readData()
      throws IOException
   {
      StringBuffer buffer = new StringBuffer();
      int ch;
      while ((ch = read()) >= 0)
         buffer.append((char)ch);
      return buffer.toString();
   }

   /**
    * Skips an invalid delimiter and returns the characters if any.
    * 
    * @param del delimiter string; may be null
    * @return string that was erroneously read
    * @throws java.io.IOException 
   **/
   public String readDelimiter(final String del)
      throws IOException
   {
      // Skips whitespace and any character found in del. The first other character is pushed back,
      // while EOF and EOR are not.
      synchronized (lock)
      {
         StringBuffer buffer = new StringBuffer();
         int ch;
         if (del != null && del.length() > 0)
         {
            while ((ch = read()) >= 0 && (Character.isWhitespace((char)ch) || del.indexOf(ch) >= 0))
               buffer.append((char)ch);
         }
         else
         {
            while ((ch = read()) >= 0 && Character.isWhitespace((char)ch))
               buffer.append((char)ch);
         }
         if (ch >= 0)
            unread(ch);
         return buffer.toString();
      }
   }

   /**
    * Skips everything up to a digit, sign or '.', then returns that character followed by any run
    * of digits. "-12.5" yields "-12" and leaves ".5" for readDouble(). The result is empty if the
    * record or file ends first.
    */
   protected String readNumber()
      throws IOException
   {

      /**
       *  The BNF grammar for real numbers in JCAMP-DX is as follows:<br>
       *  &lt;real&gt; ::= &lt;sign&gt;&lt;whole&gt;[.&lt;decim&gt;][&lt;expon&gt;]|<br>
       *<pre>.&lt;decim&gt;[&lt;expon&gt;]<br>
       *<br>
       *  &lt;expon&gt; ::= &lt;esign&gt;&lt;edigit&gt;[[&lt;edigit&gt;]&lt;edigit&gt;]<br>
       *<br>
       *  &lt;edigit&gt; ::= '0'|'1'|'2'|'3'|'4'|'5'|'6'|'7'|'8'|'9'<br>
       *<br>
       *  &lt;whole&gt;  ::= &lt;digit&gt;{&lt;digit&gt;}<br>
       *<br>
       *  &lt;decim&gt;  ::= &lt;digit&gt;{&lt;digit&gt;}<br>
       *<br>
       *  &lt;sign&gt;   ::= [+|-|<cr>]<br>
       *<br>
       *  &lt;esign&gt;  ::= [+|-|<cr>]<br>
       *</pre>
       *  The syntax for reference position designators in JCAMP-DX is as follows:<br>
       *  &lt;ref_des&gt; ::= &lt;letter&gt;&lt;number&gt;.&lt;number&gt;<br>
       *<br>
       *  &lt;letter&gt;  ::= 'A' | 'B' | 'C' | 'D' | 'E' | 'F' | ... 'X' | 'Y' | 'Z' | 'a' | ...<br>
       *<br>
       *  &lt;digit&gt; ::= '0'|'1'|'2'|'3'|'4'|'5'|'6'|'7'|'8'|'9'<br>
       *<br>
       *  &lt;number&gt; ::= &lt;digit&gt;{&lt;digit&gt;}<br>
      **/
      synchronized (lock)
      {
         StringBuffer buffer = new StringBuffer();
         int ch;
         while ((ch = read()) >= 0 && !Character.isDigit((char)ch) && ch != '-' && ch != '+' && ch != '.')
         {
         }
         if (ch >= 0)
         {
            buffer.append((char)ch);
            while ((ch = read()) >= 0 && Character.isDigit((char)ch))
            {
               buffer.append((char)ch);
            }
            if (ch >= 0)
               unread(ch);
            return buffer.toString();
         }
         return buffer.toString();
      }
   }

   /**
    * Parses an integer value from the stream; skips any characters that cannot be fit into an integer token.
    * 
    * @return parsed value
    * @throws NumberFormatException
   **/
   public int readInt()
      throws IOException, NumberFormatException
   {
      // readNumber() gives only a sign and digits. An empty string or a lone sign fails to parse,
      // and the error is thrown again with the 1-based line number.
      synchronized (lock)
      {
         Integer value = null;
         try
         {
            value = new Integer(readNumber());
         }
         catch (NumberFormatException e)
         {
            throw new NumberFormatException("Error parsing '"+e.getMessage()+"' at line "+(getLineNumber()+1)+", expecting an integer value !");
         }
         return value;
      }
   }

   public float readFloat()
      throws IOException, NumberFormatException
   {
      // Narrows the double result, so precision beyond a float is lost.
      return (float)readDouble();
   }

   /**
    * Parses a float value from the stream; skips any characters that cannot be fit into an integer token.
    * 
    * @return parsed value
    * @throws NumberFormatException
   **/
   public double readDouble()
      throws IOException, NumberFormatException
   {
      synchronized (lock)
      {

         /**
          *  The BNF grammar for real numbers in JCAMP-DX is as follows:<br>
          *  &lt;real&gt; ::= &lt;sign&gt;&lt;whole&gt;[.&lt;decim&gt;][&lt;expon&gt;]|<br>
          *<pre>.&lt;decim&gt;[&lt;expon&gt;]<br>
          *<br>
          *  &lt;expon&gt; ::= &lt;esign&gt;&lt;edigit&gt;[[&lt;edigit&gt;]&lt;edigit&gt;]<br>
          *<br>
          *  &lt;edigit&gt; ::= '0'|'1'|'2'|'3'|'4'|'5'|'6'|'7'|'8'|'9'<br>
          *<br>
          *  &lt;whole&gt;  ::= &lt;digit&gt;{&lt;digit&gt;}<br>
          *<br>
          *  &lt;decim&gt;  ::= &lt;digit&gt;{&lt;digit&gt;}<br>
          *<br>
          *  &lt;sign&gt;   ::= [+|-|<cr>]<br>
          *<br>
          *  &lt;esign&gt;  ::= [+|-|<cr>]<br>
          *</pre>
          *  The syntax for reference position designators in JCAMP-DX is as follows:<br>
          *  &lt;ref_des&gt; ::= &lt;letter&gt;&lt;number&gt;.&lt;number&gt;<br>
          *<br>
          *  &lt;letter&gt;  ::= 'A' | 'B' | 'C' | 'D' | 'E' | 'F' | ... 'X' | 'Y' | 'Z' | 'a' | ...<br>
          *<br>
          *  &lt;digit&gt; ::= '0'|'1'|'2'|'3'|'4'|'5'|'6'|'7'|'8'|'9'<br>
          *<br>
          *  &lt;number&gt; ::= &lt;digit&gt;{&lt;digit&gt;}<br>
         **/
         StringBuffer buffer = new StringBuffer();
         // Builds the text from pieces: for "-12.5E+03" it collects "-12", then ".5", then "E+03",
         // and parses -12500.0. An exponent letter is kept only when a sign follows; otherwise it
         // is pushed back, so "1E5" yields 1.0 and leaves "E5" in the stream.
         int ch, sign;
         buffer.append(readNumber());
         ch = read();
         if (ch == '.')
         {
            buffer.append((char)ch);
            buffer.append(readNumber());
            ch = read();
         }
         if (ch == 'E' || ch == 'e' || ch == 'D' || ch == 'd')
         {
            sign = peek();
            if (sign == '+' || sign == '-')
            {
               buffer.append((char)ch);
               buffer.append(readNumber());
               ch = read();
            }
         }
         // The character after the number is pushed back for the next reader.
         if (ch >= 0)
            unread(ch);
         double value = 0;
         try
         {
            value = Double.valueOf(buffer.toString()).doubleValue();
         }
         catch (NumberFormatException e)
         {
            throw new NumberFormatException("Error parsing '"+e.getMessage()+"' at line "+(getLineNumber()+1)+", expecting a float value !");
         }
         return value;
      }
   }

   /**
    * Skips leading whitespace. A value starting with '<' is read up to '>', possibly across lines,
    * with neither bracket kept; any other value is read to the end of its line. The result is
    * trimmed, and empty at EOF or EOR.
    */
   public String readString()
      throws IOException
   {
      synchronized (lock)
      {
         StringBuffer buffer = new StringBuffer();
         int ch;
         while ((ch = read()) >= 0 && Character.isWhitespace((char)ch))
         {
         }
         if (ch >= 0)
         {
            if (ch == '<')
            {
               while ((ch = read()) >= 0 && ch != '>')
               {
                  buffer.append((char)ch);
               }
            }
            else
            {
               buffer.append((char)ch);
               while ((ch = read()) >= 0 && ch != '\n')
               {
                  buffer.append((char)ch);
               }
            }
            return buffer.toString().trim();
         }
         return buffer.toString();
      }
   }

   /**
    * Reads the rest of the record and splits it on any character in delimiter, trimming each
    * token. With "," the text "a, b,c" gives three items. The result is null when nothing or only
    * delimiters remain.
    */
   public String[] readStringList(final String delimiter)
      throws IOException
   {
      String text = readData();
      if (text.length() == 0)
         return null;
      StringTokenizer tokenizer = new StringTokenizer(text, delimiter);
      int numTokens = tokenizer.countTokens();
      if (numTokens == 0)
         return null;
      String[] list = new String[numTokens];
      numTokens = 0;
      while (tokenizer.hasMoreTokens())
         list[numTokens++] = tokenizer.nextToken().trim();
      return list;
   }

   /**
    * Each trimmed item must be a whole integer. The first bad item aborts the parse with a 1-based
    * line number in the message.
    */
   public int[] readIntList(final String delimiter)
      throws IOException, NumberFormatException
   {
      String[] items = readStringList(delimiter);
      if (items == null || items.length == 0)
         return null;
      int[] list = new int[items.length];
      for (int i = 0; i < items.length; i++)
      {
         try
         {
            list[i] = Integer.valueOf(items[i]).intValue();
         }
         catch (NumberFormatException e)
         {
            throw new NumberFormatException("Error parsing '"+e.getMessage()+"' at line "+(getLineNumber()+1)+", expecting an integer value !");
         }
      }
      return list;
   }

   /**
    * Same as readIntList() but with Double parsing, so exponents are accepted inside items.
    */
   public double[] readDoubleList(final String delimiter)
      throws IOException, NumberFormatException
   {
      String items[] = readStringList(delimiter);
      if (items == null || items.length == 0)
         return null;
      double[] list = new double[items.length];
      for (int i = 0; i < items.length; i++)
      {
         try
         {
            list[i] = Double.valueOf(items[i]).doubleValue();
         }
         catch (NumberFormatException e)
         {
            throw new NumberFormatException("Error parsing '"+e.getMessage()+"' at line "+(getLineNumber()+1)+", expecting a float value !");
         }
      }
      return list;
   }

   /**
    * Decodes one value: optional whitespace, an optional sign, one pseudo-digit that carries its
    * own sign from the table, then plain digits. EOF or EOR gives 0.
    */
   public int readPseudoDigit()
      throws IOException, NumberFormatException
   {
      synchronized (lock)
      {
         int ch;
         int c = 0;
         while ((ch = read()) >= 0 && Character.isWhitespace((char)ch)) ;
         switch (ch)
         {
            case -2:
            case -1:
               return c;
            case '+':
               ch = read();
               c = decodeASDFPseudoDigit(ch);
               break;
            case '-':
               ch = read();
               c = -decodeASDFPseudoDigit(ch);
               break;
            default:
               c = decodeASDFPseudoDigit(ch);
         }
         // Later digits are added with the sign of the first digit: "-123" gives -1, then -12,
         // then -123.
         if (c < 0)
         {
            while ((ch = read()) >= 0 && Character.isDigit((char)ch))
               c = c*10 - decodeASDFPseudoDigit(ch);
         }
         else
         {
            while ((ch = read()) >= 0 && Character.isDigit((char)ch))
               c = c*10 + decodeASDFPseudoDigit(ch);
         }
         // EOR and EOF are not pushed back; at EOR the '#' is already back in the buffer
         if (ch >= 0)
            unread(ch);
         return c;
      }
   }

   /**
    * Reports the class of the next raw character without consuming it. It does not skip comments
    * or detect EOR, returns EOF itself, and gives ERROR for codes above 127.
    */
   public int peekASDFClass()
      throws IOException
   {
      synchronized (lock)
      {
         int ch = rawRead();
         if (ch < 0)
            return ch;
         unread(ch);
         return (ch > 127) ? ERROR : asdf_char_classes[ch];
      }
   }

   /**
    * Tells whether this stream is ready to be read.
   **/
   public boolean ready()
      throws IOException
   {
      synchronized (lock)
      {
         ensureOpen();
         // Pending pushed-back characters make the stream ready even when the underlying reader
         // has nothing buffered.
         return pos < buf.length || super.ready();
      }
   }

   /**
    * Tells whether this stream supports the mark() operation, not.
   **/
   public boolean markSupported()
   {
      // mark() and reset() are reported as unsupported; the pushback buffer and the column are
      // kept outside the underlying reader's mark.
      return false;
   }

   /**
    * Closes the stream and releases any system resources associated with it. Once the stream has been closed, further read(), ready(), mark(), or reset() invocations will throw an IOException. Closing a previously closed stream has no effect.
   **/
   public void close()
      throws IOException
   {
      super.close();
      // Clearing the buffer makes later reads fail in ensureOpen().
      buf = null;
   }


   /**
    * Peeks at next character in input stream.
   **/
   protected int peek()
      throws IOException
   {
      synchronized (lock)
      {
         // Reads through rawRead(), so the peeked character is not filtered for comments,
         // continuations or EOR.
         int ch = rawRead();
         // EOF is not pushed back, so the next read sees EOF again
         if (ch >= 0)
            unread(ch);
         return ch;
      }
   }

   /**
    * Scans raw characters until a "##" at column 1. Inside the test, read() consumes the second
    * '#', so both are gone on return. Returns '#' when a marker was found and EOF otherwise.
    */
   protected int skipToNextRecord()
      throws IOException
   {
      int ch;
      while ((ch = rawRead()) != EOF)
      {
         if (column == 1 && ch == '#' && peek() == '#' && ((ch = read()) == '#' || ch == -1))
            break;
      }
      return (ch);
   }

   public String nextRecord()
      throws IOException
   {
      // Counts dots so that only the first '.' in a label is kept.
      int dotCount = 0;
      int ch;
      label.setLength(0);
      operator.setLength(0);
      if ((ch = skipToNextRecord()) == -1)
         return null;
      // The label ends at '=', '?', '&' or '|'. "##.OBSERVE FREQUENCY=" gives ".OBSERVEFREQUENCY",
      // because the space is dropped.
      while ((ch = rawRead()) != -1 && ch != '=' && ch != '?' && ch != '&' && ch != '|')
      {
         ch = Character.toUpperCase((char)ch);
         if (Character.isLetterOrDigit((char)ch) || ch == '$' || (ch == '.' && ++dotCount == 1))
            label.append((char)ch);
      }
      // If the file ends inside the label, whatever label was read is still returned, or null if
      // none was.
      if (ch == -1)
         return (label.length() == 0) ? null : label.toString();
      // The stop character is pushed back so the operator loop below records it.
      unread(ch);
      // Collects operator characters up to '='. The reader is left just after '=', where the value
      // readers start.
      while ((ch = rawRead()) != -1 && ch != '=')
      {
         switch (ch)
         {
            case '?':
            case '&':
               operator.append('&');
               break;
            case '|':
               operator.append('|');
         }
      }
      // Returns null when the label is empty or no '=' was found before EOF.
      return (label.length() == 0 || ch == -1) ? null : label.toString();
   }

   /**
    * Holds only the operators of the last nextRecord() call, since that call clears the buffer
    * first.
    */
   public String getOperator()
   {
      return operator.toString();
   }
}
