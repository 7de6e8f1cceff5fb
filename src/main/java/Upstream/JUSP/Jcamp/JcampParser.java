/*
 * Reads JCAMP-DX labelled records one by one and keeps a Context for each TITLE…END block on a
 * stack. It reports each block to the registered JcampListener objects as begin, note, data and
 * end events. parse calls parseRecord until the reader has no more records. A DATATYPE record
 * creates a Spectrum, parseSpectrumParameters gathers its header values, and the data record is
 * decoded into point, peak or assignment arrays that go to fireData. Notes seen before a block's
 * begin event wait in its Context and reach each listener right after jcampBegin. An NTUPLES
 * header yields one Spectrum per dependent variable, and each later DATATABLE fills the spectrum
 * whose symbol it names.
 */
package Upstream.JUSP.Jcamp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

public class JcampParser {

  /**
   * Powers of two so they can be OR-ed into check_mask; parseCurve tests NPOINTS, FIRSTX, LASTX
   * and XSEQUENCE against it.
   */
  static final public int NPOINTS = 1;
  static final public int FIRSTX = 2;
  static final public int LASTX = 4;
  static final public int XSEQUENCE = 8;
  static final public int YSEQUENCE = 16;

  /**
   * Shared by all parser instances; 65535 sets the low sixteen bits, so every flag above is on.
   * Clearing a bit, e.g. check_mask &= ~NPOINTS, skips that check.
   */
  static public int check_mask = 65535;

  static public class Point {
    public double x = 0;
    public double y = 0;
    /**
     * Protected, so points are created inside this package or by subclasses and reach callers
     * through a Spectrum.
     */
    protected Point() {
    }
  }

  /**
   * half_width is scaled by xfactor and integral by yfactor once a table is read.
   */
  static public class Peak extends Point {
    public double half_width = 0;
    public double integral = 0;
    public String multiplicity = null;
    protected Peak() {
    }
  }

  static public class Pattern extends Peak {
    protected Pattern() {
    }
  }

  /**
   * Header values and decoded data for one spectrum; the parse methods fill curve_data, peak_data
   * or pattern_data depending on the data record, and isCurve, isPeak and isPattern report which
   * are non-null.
   */
  static public class Spectrum {
    public String data_type = null;
    public String xunits = "";
    public String yunits = "";
    /**
     * Sizes the arrays built by the parse methods, so the NPOINTS record must come before the data
     * record.
     */
    public int npoints = 0;
    /**
     * Raw file values are multiplied by these after decoding; parseCurve also divides by xfactor
     * so its checks work in raw units.
     */
    public double xfactor = 1;
    public double yfactor = 1;
    public double firstx = 0;
    public double lastx = 0;
    /**
     * When no reference is given, parseSpectrumParameters derives it as (sw - offset) * frequency,
     * e.g. sw 10, offset 12 and frequency 400 give -800.
     */
    public double frequency = 1;
    public double reference = 0;
    public double sw = 0;
    public double offset = 0;
    /**
     * parseDataTable matches this against a DATATABLE coding string to pick the target spectrum;
     * parseNTuple overwrites it per dependent variable.
     */
    public String symbol = "Y";
    /**
     * Set by parseFormat to the first run of letters in the data record's format, e.g. XY or XYM,
     * which fixes the field order in the peak readers.
     */
    public String format = "";
    public String data = "";

    protected Point[] curve_data = null;
    protected Peak[] peak_data = null;
    protected Pattern[] pattern_data = null;

    protected Spectrum(String data_type) {
      this.data_type = data_type;
    }

    /**
     * Copies the header values and shares the three data arrays by reference, so a copy made
     * before data is decoded starts with the same arrays.
     */
    protected Spectrum(Spectrum s) {
      data_type = s.data_type;
      xunits = s.xunits;
      yunits = s.yunits;
      npoints = s.npoints;
      xfactor = s.xfactor;
      yfactor = s.yfactor;
      firstx = s.firstx;
      lastx = s.lastx;
      symbol = s.symbol;
      frequency = s.frequency;
      reference = s.reference;
      sw = s.sw;
      offset = s.offset;

      curve_data = s.curve_data;
      peak_data = s.peak_data;
      pattern_data = s.pattern_data;
    }

    public boolean isCurve() {
      return ( curve_data != null );
    }

    public boolean isPeak() {
      return ( peak_data != null );
    }

    public boolean isPattern() {
      return ( pattern_data != null );
    }

    public Point[] getCurve() {
      return curve_data;
    }

    public Peak[] getPeaks() {
      return peak_data;
    }

    public Pattern[] getPattern() {
      return  pattern_data;
    }

    /**
     * Each call returns a fresh enumeration starting at index 0; a null array gives an empty
     * enumeration.
     */
    public Enumeration points() {
      return new PointIterator(curve_data);
    }

    public Enumeration peaks() {
      return new PeakIterator(peak_data);
    }

    public Enumeration pattern() {
      return new PatternIterator(pattern_data);
    }

    /**
     * Walks the array in order; nextElement past the end or on a null array throws
     * NoSuchElementException instead of returning null.
     */
    class PointIterator implements Enumeration {
      Point[] data = null;
      int index = 0;

      public PointIterator(Point[] data) {
        this.data = data;
        index = 0;
      }

      public boolean hasMoreElements() {
        return ( data != null && index < data.length );
      }

      public Object nextElement() {
        if ( data != null && index < data.length )
          return data[index++];
        else
          throw new NoSuchElementException("Curve");
      }
    }

    /**
     * Same contract as PointIterator, over peak entries; the exception message names the table.
     */
    class PeakIterator implements Enumeration {
      Peak[] data = null;
      int index = 0;

      public PeakIterator(Peak[] data) {
        this.data = data;
        index = 0;
      }

      public boolean hasMoreElements() {
        return (data != null && index < data.length);
      }

      public Object nextElement() {
        if (data != null && index < data.length)
          return data[index++];
        else
          throw new NoSuchElementException("Peaks");
      }
    }

    class PatternIterator implements Enumeration {
      Pattern[] data = null;
      int index = 0;

      public PatternIterator(Pattern[] data) {
        this.data = data;
        index = 0;
      }

      public boolean hasMoreElements() {
        return (data != null && index < data.length);
      }

      public Object nextElement() {
        if (data != null && index < data.length)
          return data[index++];
        else
          throw new NoSuchElementException("Pattern");
      }
    }
  }

  static public class Molecule {
    protected Molecule(String data_type) {
    }

    protected Molecule(Molecule s) {
    }
  }

  /**
   * A record name and its trimmed value, delivered to listeners through jcampNote.
   */
  static public class Note {
    public String name = null;
    public String value = null;

    protected Note(String name, String value) {
      this.name = name;
      this.value = value;
    }
  }

  /**
   * State for one TITLE…END block, pushed when TITLE is read and popped at END.
   */
  protected static class Context {
    /**
     * Stack depth at creation: 0 for the outermost block, 1 for a block nested inside it.
     */
    public int level;
    /**
     * One-shot flags that fireBegin and fireEnd clear, so each event fires at most once per block
     * even though fireEnd also calls fireBegin.
     */
    public boolean fire_end= true;
    public boolean fire_begin = true;
    public String data_type = null;
    public Molecule[] molecules = null;
    /**
     * Set once an NTUPLES header names variables; while it is false, parseDataTable rejects
     * DATATABLE records.
     */
    public boolean is_ntuple = false;
    public Spectrum[] spectra = null;
    /**
     * Notes that arrive before the begin event; fireBegin delivers them and then empties the
     * vector.
     */
    public Vector notes = new Vector();

    public Context(int level) {
      this.level = level;
    }

    public int getNumMolecules() {
      return (molecules == null ? 0 : molecules.length);
    }

    public int getNumSpectra() {
      return (spectra == null ? 0 : spectra.length );
    }

    public void addNote(Note note) {
      notes.addElement(note);
    }

    /**
     * Grows the array by one, copies the existing references and stores a copy of m in the new
     * last slot.
     */
    public Molecule addMolecule(Molecule m) {
      Molecule[] old = molecules;
      int num_molecules = getNumMolecules();
      molecules = new Molecule[num_molecules + 1];
      for ( int i = 0; i < num_molecules; i++ )
        molecules[i] = old[i];
      molecules[num_molecules] = new Molecule(m);
      old = null;
      return m;
    }

    /**
     * Grows spectra by one and stores a copy of s. Later edits must go to the returned stored
     * copy, as parseNTuple does, because s itself is not in the array.
     */
    public Spectrum addSpectrum(Spectrum s) {
      Spectrum[] old = spectra;
      int num_spectra = getNumSpectra();
      spectra = new Spectrum[num_spectra + 1];
      for ( int i = 0; i < num_spectra; i++ )
        spectra[i] = old[i];
      spectra[num_spectra] = new Spectrum(s);
      old = null;
      return spectra[num_spectra];
    }
  }

  /**
   * Holds one Context per open block; context always mirrors the top entry, or is null when the
   * stack is empty.
   */
  protected Stack stack = new Stack();
  protected Context context = null;

  /**
   * Source of records; the no-argument constructor leaves it null, so setInputStream must be
   * called before parse.
   */
  protected JcampReader reader = null;

  protected Vector listeners = new Vector();

  public JcampParser() {
  }

  public JcampParser(InputStream in) {
    this(new InputStreamReader(in));
  }

  public JcampParser(Reader in) {
    reader = new JcampReader(in);
  }

  /**
   * Switches to a new source and drops any open blocks; registered listeners are kept, so the same
   * listeners can receive several documents in turn.
   */
  public void setInputStream(Reader in) {
    reader = new JcampReader(in);
    stack.removeAllElements();
    context = null;
  }

  public void addJcampListener(JcampListener listener) {
    listeners.addElement(listener);
  }

  public void removeJcampListener(JcampListener listener) {
    listeners.removeElement(listener);
  }

  /**
   * Sends jcampBegin and then every buffered note to each listener, then clears the buffer and the
   * flag so later calls do nothing. The listener list is cloned so a callback may add or remove
   * listeners without disturbing this loop.
   */
  protected void fireBegin(Context context) {
    if ( context == null || !context.fire_begin )
      return;
    Vector list = (Vector)listeners.clone();
    JcampListener l;
    for ( int i = 0; i < list.size(); i++ ) {
      l = (JcampListener)list.elementAt(i);
      l.jcampBegin(context.data_type);
      for ( int j = 0; j < context.notes.size(); j++ )
        l.jcampNote((Note)context.notes.elementAt(j));
    }
    context.notes.removeAllElements();
    context.fire_begin = false;
  }

  /**
   * Calls fireBegin first, so a block that never reached DATATYPE still gets its begin event and
   * buffered notes before the end event.
   */
  protected void fireEnd(Context context) {
    fireBegin(context);
    if ( context == null || !context.fire_end )
      return;
    Vector list = (Vector)listeners.clone();
    for ( int i = 0; i < list.size(); i++ )
      ((JcampListener)list.elementAt(i)).jcampEnd(context.data_type);
    context.fire_end = false;
  }

  /**
   * Used for notes after the begin event; these go straight to listeners instead of the buffer.
   */
  protected void fireNote(Note note) {
    Vector list = (Vector)listeners.clone();
    for ( int i = 0; i < list.size(); i++ )
      ((JcampListener)list.elementAt(i)).jcampNote(note);
  }

  /**
   * data is the Spectrum whose arrays were just filled; listeners receive the same object the
   * parser keeps.
   */
  protected void fireData(Object data) {
    Vector list = (Vector)listeners.clone();
    for ( int i = 0; i < list.size(); i++ )
      ((JcampListener)list.elementAt(i)).jcampData(data);
  }

  /**
   * Prints the header fields and a sample of the data, assuming the data array holds npoints
   * entries.
   */
  public void print(Spectrum s) {
    System.out.println("DataType:  " + s.data_type);
    if ( s.isCurve() )
      System.out.println("DataClass: Curve");
    if ( s.isPeak() )
      System.out.println("DataClass: PeakTable");
    if ( s.isPattern() )
      System.out.println("DataClass: PeakAssignments");
    System.out.println("Symbol:    " + s.symbol);
    System.out.println("Format:    " + s.format);
    System.out.println("XUnits:    " + s.xunits);
    System.out.println("YUnits:    " + s.yunits);
    System.out.println("Npoints:   " + s.npoints);
    System.out.println("Xfactor:   " + s.xfactor);
    System.out.println("Yfactor:   " + s.yfactor);
    System.out.println("FirstX:    " + s.firstx);
    System.out.println("LastX:     " + s.lastx);
    System.out.println("Frequency: " + s.frequency);
    System.out.println("Offset:    " + s.offset);
    System.out.println("Sw:        " + s.sw);
    System.out.println("Reference: " + s.reference);

    int i;
    // First up to three entries; e.g. npoints 10 prints indices 0 to 2.
    int n = Math.min(s.npoints, 3);
    for ( i = 0; i < n; i++ ) {
      if ( s.isCurve() )
        System.out.print(s.curve_data[i].x + "," + s.curve_data[i].y);
      else if ( s.isPeak() )
        System.out.print(s.peak_data[i].x + "," + s.peak_data[i].y + "," +
                         s.peak_data[i].multiplicity);
      else if ( s.isPattern() )
        System.out.print(s.pattern_data[i].x + "," + s.pattern_data[i].y + "," +
                         s.pattern_data[i].multiplicity);
      System.out.print("\n");
    }

    System.out.println("...\n...\n...");

    // Last up to four entries; with npoints 10 this starts at 6. With fewer than seven points it
    // overlaps the first sample, e.g. npoints 2 prints indices 0 and 1 twice.
    n = Math.max(s.npoints - 4, 0);
    for ( i = n; i < s.npoints; i++ ) {
      if ( s.isCurve() )
        System.out.print(s.curve_data[i].x + "," + s.curve_data[i].y);
      else if ( s.isPeak() )
        System.out.print(s.peak_data[i].x + "," + s.peak_data[i].y + "," + s.peak_data[i].multiplicity);
      else if ( s.isPattern() )
        System.out.print(s.pattern_data[i].x + "," + s.pattern_data[i].y + "," + s.pattern_data[i].multiplicity);
      System.out.print("\n");
    }
  }

  /**
   * Reads every record, then ends the block still open at end of input, if any; fireEnd returns at
   * once when context is null.
   */
  public void parse() throws IOException, NumberFormatException, JcampException {
    while (parseRecord());
    fireEnd(context);
  }

  protected boolean parseRecord() throws IOException, NumberFormatException,
      JcampException {
    String name;
    // A null name means the reader has no more records, which stops parse.
    if ( ( name = reader.nextRecord()) == null)
      return false;
    if (name.equals("TITLE")) {
      // Each TITLE opens a new block; the title is held as a note until the begin event, so
      // listeners see it after jcampBegin.
      stack.push(new Context(stack.size()));
      context = (Context)stack.peek();
      context.addNote(new Note(name, reader.readData().trim()));
    }
    else if (name.equals("END")) {
      // END with no open block is ignored.
      if (!stack.empty()) {
        fireEnd(context);
        stack.pop();
        // the enclosing block, if any, is current again
        context = stack.empty() ? null : (Context)stack.peek();
      }
    }
    else if (name.equals("JCAMPCS")) {
      // Like DATATYPE and the records below, this relies on a preceding TITLE having set context.
      context.data_type = "STRUCTURE";
      fireBegin(context);
    }
    else if (name.equals("DATATYPE")) {
      // The type is upper-cased, so the substring tests below ignore case; e.g. NMR SPECTRUM or
      // PEAK TABLE creates a Spectrum, LINK does not.
      String type = reader.readString().toUpperCase();
      context.data_type = type;
      fireBegin(context);
      if (type.indexOf("SPECTRUM") > -1 || type.indexOf("FID") > -1 ||
          type.indexOf("TABLE") > -1 ||
          type.indexOf("ASSIGNMENTS") > -1) {
        context.addSpectrum(new Spectrum(type));
      }
    }
    else if (name.equals("NTUPLES") || name.equals("VARNAME")) {
      // Both names start an NTUPLES header, and parseNTuple reads the following records itself.
      // Records that no branch here or parseSpectrumParameters claims become notes: buffered in
      // the Context before the begin event, sent at once after it.
      return parseNTuple(name);
    }
    else if (parseSpectrumParameters(name))
      return true;
    else if ( context.fire_begin )
      context.addNote(new Note(name, reader.readData().trim()));
    else
      fireNote(new Note(name, reader.readData().trim()));
    return true;
  }

  protected boolean parseSpectrumParameters(String name) throws IOException,
      NumberFormatException, JcampException {
    // Header records seen before any Spectrum exists return false and become notes in parseRecord.
    if ( context.getNumSpectra() == 0 )
      return false;
    boolean consumed = true;
    // Single-valued header records always go to the first spectrum; NTUPLES spectra take their
    // values from parseNTuple instead.
    Spectrum s = context.spectra[0];
    if (name.equals("XUNITS"))
      s.xunits = reader.readString().toUpperCase();
    else if (name.equals("YUNITS"))
      s.yunits = reader.readString().toUpperCase();
    else if (name.equals("NPOINTS"))
      s.npoints = reader.readInt();
    else if (name.equals("XFACTOR"))
      s.xfactor = reader.readDouble();
    else if (name.equals("YFACTOR"))
      s.yfactor = reader.readDouble();
    else if (name.equals("FIRSTX"))
      s.firstx = reader.readDouble();
    else if (name.equals("LASTX"))
      s.lastx = reader.readDouble();
    else if (name.equals(".OBSERVEFREQUENCY") || name.equals(".OBSERVEDFREQUENCY")) {
      // consumed becomes false, so parseRecord also passes the record on as a note after the value
      // is stored.
      s.frequency = reader.readDouble();
      consumed = false;
    }
    else if (name.equals("$REFERENCEPOINT")) {
      s.reference = reader.readDouble();
      consumed = false;
    }
    else if (name.equals("$OFFSET"))
      s.offset = reader.readDouble();
    else if (name.equals("$SW"))
      s.sw = reader.readDouble();
    else if (name.equals("XYDATA") && context.data_type.indexOf("MASS") < 0) {
      // XYDATA is decoded as a compressed curve unless the data type mentions MASS.
      s = context.spectra[0];
      s.format = parseFormat(reader.readString());
      // A header value of exactly 0 can't be told apart from no value, so it is also recomputed.
      if ( s.reference == 0 )
        s.reference = (s.sw - s.offset) * s.frequency;
      consumed = parseCurve(s);
      // parseCurve either returns true or throws, so listeners only get data that decoded in full.
      if ( consumed )
        fireData(s);
    }
    else if (name.equals("XYPOINTS") || name.equals("PEAKTABLE") ||
             (name.equals("XYDATA") && context.data_type.indexOf("MASS") >= 0 &&
              context.data_type.indexOf("SPECTRUM") > 0)) {
      // Peak-style records are XYPOINTS, PEAKTABLE, and XYDATA in a mass spectrum. The SPECTRUM
      // test uses > 0, so it matches only when SPECTRUM is not at the start of the type, as in
      // MASS SPECTRUM.
      s = context.spectra[0];
      s.format = parseFormat(reader.readString());
      if ( s.reference == 0 )
        s.reference = (s.sw - s.offset) * s.frequency;
      consumed = parsePeakTable(s);
      if ( consumed )
        fireData(s);
    }
    else if (name.equals("PEAKASSIGNMENTS")) {
      s = context.spectra[0];
      s.format = parseFormat(reader.readString());
      if ( s.reference == 0 )
        s.reference = (s.sw - s.offset) * s.frequency;
      consumed = parsePeakAssignments(s);
      if ( consumed )
        fireData(s);
    }
    else if (name.equals("DATATABLE")) {
      // In an NTUPLES block any spectrum may receive a data table, so the reference is derived for
      // each of them.
      for ( int i = 0; i < context.getNumSpectra(); i++ ) {
        s = context.spectra[i];
        if ( s.reference == 0 )
          s.reference = (s.sw - s.offset) * s.frequency;
      }
      // Returns false when the block is not an NTUPLES block or no spectrum matches, and the
      // record then becomes a note.
      consumed = parseDataTable(name);
    }
    else
      consumed = false;
    return consumed;
  }

  /**
   * Reads NTUPLES variable lists until a PAGE, DATATABLE or ENDNTUPLES record or end of input.
   * Only true goes back to parseRecord, so the record that stops the loop is not handled further.
   */
  protected boolean parseNTuple(String name) throws IOException,
      NumberFormatException, JcampException {
    String[] varname = null;
    String[] vartype = null;
    String[] symbol = null;
    String[] units = null;

    double[] first = null;
    double[] last = null;
    double[] factor = null;
    int[] vardim = null;

    int i;
    int j = 0;
    int n = 0;
    Spectrum s;
    if (name != null && name.equals("ENDNTUPLES"))
      return true;
    // Each list is comma-separated and indexed by variable column; other record names are ignored
    // here.
    for (;
         name != null && !name.equals("PAGE") && !name.equals("DATATABLE") &&
         !name.equals("ENDNTUPLES");
         name = reader.nextRecord()) {
      if (name.equals("VARNAME"))
        varname = reader.readStringList(",");
      else if (name.equals("VARTYPE"))
        vartype = reader.readStringList(",");
      else if (name.equals("SYMBOL"))
        symbol = reader.readStringList(",");
      else if (name.equals("UNITS"))
        units = reader.readStringList(",");
      else if (name.equals("VARDIM"))
        vardim = reader.readIntList(",");
      else if (name.equals("FIRST"))
        first = reader.readDoubleList(",");
      else if (name.equals("LAST"))
        last = reader.readDoubleList(",");
      else if (name.equals("FACTOR"))
        factor = reader.readDoubleList(",");
    }
    // Expects VARNAME, VARTYPE, UNITS, SYMBOL, VARDIM, FIRST, LAST and FACTOR all present, and a
    // Spectrum already created by DATATYPE.
    if ( varname.length > 0 )
      context.is_ntuple = true;
    s = context.spectra[0];
    // Pairs each INDEPENDENT column with the DEPENDENT columns right after it. E.g. types
    // INDEPENDENT, DEPENDENT, DEPENDENT, PAGE yield two spectra that share x column 0 and take y
    // from columns 1 and 2.
    for (i = 0; i < vartype.length; i++) {
      if (vartype[i].equals("INDEPENDENT")) {
        for (j = i + 1; j < vartype.length && vartype[j].equals("DEPENDENT");
             j++) {
          // The first pair reuses spectra[0]; later pairs append a copy of the previous spectrum,
          // so fields not set below carry over.
          if ( n == 0 )
            s = context.spectra[0];
          else if ( n > 0 )
            s = context.addSpectrum(s);
          s.xunits = units[i];
          s.yunits = units[j];
          s.symbol = symbol[j];
          s.npoints = vardim[i];
          s.firstx = first[i];
          s.lastx = last[i];
          s.xfactor = factor[i];
          s.yfactor = factor[j];
          n++;
        }
        // Steps past the dependent columns just paired, so the loop's i++ lands on the first
        // column after them.
        i = j - 1;
      }
    }
    return true;
  }

  /**
   * Decodes a DATATABLE in an NTUPLES block as one curve into the spectrum whose symbol occurs in
   * the coding string.
   */
  protected boolean parseDataTable(String name) throws IOException,
      NumberFormatException, JcampException {
    if ( name.equals("DATATABLE") && context.is_ntuple ) {
      boolean consumed = false;
      String coding = reader.readString().toUpperCase();
      int i;
      // Only the part before the first comma is kept as coding, e.g. (X++(R..R)) from (X++(R..R)),
      // XYDATA.
      if ( ( i = coding.indexOf(",") ) > 0 ) {
        name = coding.substring(i + 1).trim(); 
        coding = coding.substring(0, i).trim();
      }
      Spectrum s = null;
      for ( i = 0; i < context.getNumSpectra() && s == null; i++ ) {
        if ( coding.indexOf(context.spectra[i].symbol) >= 0 )
          s = context.spectra[i];
      }
      if ( s == null )
        return false;
      // parseFormat keeps only the first run of letters, here X.
      s.format = parseFormat(coding);
      consumed = parseCurve(s);
      if ( consumed )
        fireData(s);
      return consumed;
    }
    else
      return false;
  }

  /**
   * Skips leading non-letters and returns the first run of letters, upper-cased: (XY..XY) gives
   * XY, (XYM) gives XYM, and a string without letters gives an empty string.
   */
  protected String parseFormat(String format) throws IOException {
    int i = 0;
    format = format.toUpperCase();
    int n = format.length();
    StringBuffer buffer = new StringBuffer();

    while (i < n && !Character.isLetter(format.charAt(i)))
      i++;
    while (i < n && Character.isLetter(format.charAt(i))) {
      buffer.append(format.charAt(i));
      i++;
    }
    return buffer.toString();
  }

  /**
   * Guards every store into the fixed-size array; n >= p.length means the data holds more points
   * than NPOINTS declared.
   */
  private static void checkPointIndex(Point[] p, int n) throws JcampException {
    if (n < 0 || n >= p.length)
      throw new JcampException("Found more data points than the " + p.length +
                               " specified in the header.");
  }

  /**
   * Decodes a compressed curve line by line into p in raw units, then scales by xfactor and
   * yfactor at the end. Each line starts with an x value, followed by squeezed, difference, packed
   * or missing y tokens, each optionally followed by a duplicate count. Only the first x of each
   * line is read; the other x values come from it and xstep.
   */
  protected boolean parseCurve(Spectrum s) throws IOException,
      NumberFormatException, JcampException {
    // eps is half a step, the tolerance for x checks; xcheck holds the expected starting x of the
    // next line.
    double eps = .5, xcheck = 0;
    s.curve_data = null;
    if (s.npoints < 0)
      throw new JcampException("Invalid number of data points: " + s.npoints);
    Point[] p = new Point[s.npoints];

    int n = 0; // actual number of data points
    // k counts lines plus one, so k == 2 marks the first line. mode keeps the class of the last
    // token, which the next line's checks inspect.
    int k = 1, mode = 0, nx, ny, dup = 1;
    double x0;

    double xfactor = s.xfactor;
    double yfactor = s.yfactor;
    // Step between points in raw units: firstx 0, lastx 1000, npoints 11 and xfactor 0.5 give 1000
    // / 10 / 0.5 = 200, so epsx is 100.
    double xstep = (s.lastx - s.firstx) / (s.npoints - 1) / xfactor;
    double epsx = eps * Math.abs(xstep);

    int c;

    // The loop runs while peek() returns a positive character; a negative value ends the data, as
    // the breaks below show.
    while ( (c = reader.peek()) > 0) {

      if (Character.isWhitespace( (char)c)) {
        while ( (c > 0) && Character.isWhitespace( (char)c))
          c = reader.read();
        // at the next record read() has pushed back its '#' already and returns EOR
        if (c >= 0)
          reader.unread(c);
      }
      if (c < 0)
        break;
      x0 = reader.readDouble();
      k++;
      ny = 0;
      nx = 0;
      // The first x must match firstx in raw units within half a step; with the numbers above, x0
      // must lie within 100 of 0.
      if (k == 2 && (check_mask & FIRSTX) != 0) {
        // compared unscaled, as epsx and the x-sequence check are
        if (Math.abs(x0 - s.firstx / xfactor) > epsx)
          throw new JcampException("First x-value found in spectrum does not coincide with the value specified in the header.");
      }
      if (k > 2) {
        // After a line that ends in a plain value, the next line should start one step past its
        // last point: last x 118 with xstep 2 expects 120. After DIF or DUP the next line repeats
        // the last point, so it should start at that same x.
        if ( (check_mask & XSEQUENCE) != 0) {
          if (! (JcampReader.isDIF(mode) || JcampReader.isDUP(mode)))
            xcheck += xstep;
          if (Math.abs(x0 - xcheck) > epsx) {
            throw new JcampException("X-Sequence check failed, found " + x0 +
                                     ", expected " + xcheck +
                                     ". Data may be corrupted.");
          }
        }
        // a line following DIF/DUP data repeats the previous line's last point
        if (JcampReader.isDIF(mode) || JcampReader.isDUP(mode)) {
          // Drops the repeated point so the first value on this line overwrites it: if the last
          // line left n at 10, p[9] is written again instead of p[10].
          n--;
        }
      }
      // Skips separators between the x value and the first y token.
      c = reader.read();
      while ( (c > 0) && (c == ' ' || c == ',' || c == '\n'))
        c = reader.read();
      if (c >= 0)
        reader.unread(c);
      c = reader.peek();
      while ( (c > 0) && (c != '\n')) {
        // Each token is classified before it is read, and the class decides how its value is
        // decoded.
        mode = reader.peekASDFClass();
        dup = 1;
        if (!JcampReader.isSQUEEZED(mode)) {
          if (JcampReader.isDIF(mode)) {
            // A difference adds to the previous y, and a duplicate count applies it again for each
            // repetition: previous y 10, difference 5 and count 3 give 15, 20 and 25.
            double y = reader.readPseudoDigit();
            if (JcampReader.isDUP(reader.peekASDFClass())) {
              dup = reader.readPseudoDigit();
            }
            for (ny = 0; ny < dup; ny++) {
              checkPointIndex(p, n);
              if (n == 0)
                throw new JcampException("Difference data without a preceding value.");
              p[n] = new Point();
              // nx counts points already placed on this line, so with x0 100 and xstep 2 the third
              // point gets x 104.
              p[n].x = x0 + nx * xstep;
              p[n].y = p[n - 1].y + y;
              nx++;
              n++;
            }
          }
          else if (JcampReader.isPACKED(mode)) {
            // A packed value is a plain number read whole; a duplicate count repeats the same y.
            double y = reader.readDouble();
            if (JcampReader.isDUP(reader.peekASDFClass())) {
              dup = reader.readPseudoDigit();
            }
            for (ny = 0; ny < dup; ny++) {
              checkPointIndex(p, n);
              p[n] = new Point();
              p[n].x = x0 + nx * xstep;
              p[n].y = y;
              nx++;
              n++;
            }
          }
          else if (JcampReader.isMISSING(mode)) {
            // A missing value repeats the previous y, or 0 at the start of the array.
            double y = (n > 0 ? p[n - 1].y : 0);
            if (JcampReader.isDUP(reader.peekASDFClass())) {
              dup = reader.readPseudoDigit();
            }
            for (ny = 0; ny < dup; ny++) {
              checkPointIndex(p, n);
              p[n] = new Point();
              p[n].x = x0 + nx * xstep;
              p[n].y = y;
              nx++;
              n++;
            }
          }
          else {
            throw new JcampException("Illegal character encountered");
          }
        }
        else {
          // A squeezed token is an absolute y; a duplicate count repeats it.
          double y = reader.readPseudoDigit();
          if (JcampReader.isDUP(reader.peekASDFClass())) {
            dup = reader.readPseudoDigit();
          }
          for (ny = 0; ny < dup; ny++) {
            checkPointIndex(p, n);
            p[n] = new Point();
            p[n].x = x0 + nx * xstep;
            p[n].y = y;
            nx++;
            n++;
          }
        }
        // Skips spaces and commas but not newlines, so the inner loop stops at the end of the
        // line.
        c = reader.read();
        while ( (c > 0) && (c == ' ' || c == ','))
          c = reader.read();
        // at the next record read() has pushed back its '#' already and returns EOR
        if (c >= 0)
          reader.unread(c);
      }
      if (c < 0)
        break;
      // Keeps the last point's x as the base for the next line's sequence check.
      if (k >= 2 && n > 0) {
        xcheck = p[n - 1].x;
      }
    }
    // With NPOINTS checking on, any count mismatch fails, including too few points, which would
    // otherwise leave null entries in p.
    if ((check_mask & NPOINTS) != 0 && s.npoints != n) {
      throw new JcampException("Found " + n + " data points, expected " + s.npoints);
    }

    // The last-x check only prints; a mismatch doesn't stop parsing.
    if ((check_mask & LASTX) != 0 && n > 0) {
      System.out.println("lastx=" + ( p [n - 1].x * xfactor ) + "  " + "expected=" + s.lastx);

      if (Math.abs(p[n - 1].x * xfactor - s.lastx) > epsx){
        System.out.println("Last x-value found in spectrum does not coincide with the value specified in the header.");
      }
    }
    // Scaling comes last, so every earlier comparison ran in raw units; e.g. raw x 200 with
    // xfactor 0.5 becomes 100.
    for (nx = 0; nx < n; nx++) {
      p[nx].x *= xfactor;
      p[nx].y *= yfactor;
    }
    s.curve_data = p;

    return true;
  }

  protected boolean parsePeakTable(Spectrum s) throws IOException,
      NumberFormatException, JcampException {
    int n = s.format.length(), i;
    s.peak_data = null;
    if (s.npoints < 0)
      throw new JcampException("Invalid number of data points: " + s.npoints);
    Peak[] p = new Peak[s.npoints];
    for (i = 0; i < s.npoints; i++) {
      p[i] = new Peak();
      for (int j = 0; j < n; j++) {
        switch (s.format.charAt(j)) {
          case 'X': p[i].x = reader.readDouble();
            break;
          case 'Y': p[i].y = reader.readDouble();
            break;
          case 'W': p[i].half_width = reader.readDouble();
            break;
          case 'I': p[i].integral = reader.readDouble();
            break;
          case 'A': break;
          case 'M': p[i].multiplicity = reader.readString();
            break;
        }
      }
    }
    // Width scales with x and integral with y, while multiplicity stays as read; e.g. xfactor 0.1
    // turns raw x 1234 into 123.4.
    for (i = 0; i < s.npoints; i++) {
      p[i].x *= s.xfactor;
      p[i].y *= s.yfactor;
      p[i].half_width *= s.xfactor;
      p[i].integral *= s.yfactor;
    }
    s.peak_data = p;
    return true;
  }

  /**
   * Same field reading and scaling as parsePeakTable, into Pattern entries.
   */
  protected boolean parsePeakAssignments(Spectrum s) throws IOException,
      NumberFormatException, JcampException {
    int n = s.format.length(), i;
    s.pattern_data = null;
    if (s.npoints < 0)
      throw new JcampException("Invalid number of data points: " + s.npoints);
    Pattern[] p = new Pattern[s.npoints];
    for (i = 0; i < s.npoints; i++) {
      p[i] = new Pattern();
      for (int j = 0; j < n; j++) {
        switch (s.format.charAt(j)) {
          case 'X': p[i].x = reader.readDouble();
            break;
          case 'Y': p[i].y = reader.readDouble();
            break;
          case 'W': p[i].half_width = reader.readDouble();
            break;
          case 'I': p[i].integral = reader.readDouble();
            break;
          case 'A':
            break;
          case 'M':
          {
            // Unlike the peak table, the assignment reader reads a comma delimiter before the
            // multiplicity string.
            reader.readDelimiter(",");
            p[i].multiplicity = reader.readString();
            break;
          }
        }
      }
    }
    for (i = 0; i < s.npoints; i++) {
      p[i].x *= s.xfactor;
      p[i].y *= s.yfactor;
      p[i].half_width *= s.xfactor;
      p[i].integral *= s.yfactor;
    }
    s.pattern_data = p;
    return true;
  }
}
