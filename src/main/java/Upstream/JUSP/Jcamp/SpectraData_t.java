/*
 * Collects one spectrum into public fields: the point arrays xData and yData, their ranges, units,
 * type and scaling values. readFile tries the formats in a fixed order: first a tab-separated UV
 * table whose first cell is "spectrum #", then a SpecSim XY plot, and only then a JCAMP file,
 * stopping at the first reader that accepts the file. readStringBuffer sends text straight to the
 * JCAMP route. On that route the object registers itself with JcampParser, whose callbacks fill
 * the fields, and jcampData keeps only the first data block of each parse. A successful read
 * overwrites the fields its route sets and leaves every other field as it was.
 */
package Upstream.JUSP.Jcamp;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

//JCAMP Listener
public class SpectraData_t
    implements JcampListener
{
    public String title;
    public String x_units;
    public String y_units;
    public String spectraType;
    public String dataClass;

    public int nPoints;

    public double xFactor;
    public double yFactor;
    public double firstX;
    public double lastX;
    public double frequency;
    public double referencePoint;
    public double xMax;
    public double xMin;
    public double yMin;
    public double yMax;
    public double xRef;

    public double[] xData;
    public double[] yData;

    /**
     * True when x values are in hertz; prepNMR sets it from the unit text and the SpecSim reader
     * forces it true.
     */
    public boolean hz;

    private boolean print_it = false;
    private String ioString;
    /**
     * readIt resets this before each parse and the first jcampData call sets it, so later data
     * blocks of the same parse are ignored.
     */
    private boolean first_spectrum_read = false;
    /**
     * Holds the parse start, then the time of the first data block; jcampData prints elapsed
     * milliseconds against it.
     */
    private long start_time;

    /**
     * Starts with one point at (10, 10) so the arrays are never null before a read, and with empty
     * x_units, spectraType and dataClass so equals and startsWith calls on them do not meet null
     * before input sets them.
     */
    public SpectraData_t() {
	xData = new double[1];
	yData = new double[1];
	xData[0] = 10;
	yData[0] = 10;
	x_units = "";
	spectraType = "";
	dataClass = "";
    }

    public void jcampBegin(String type) {
	ioString = "-------- Begin of " + type + " --------";
	optionalPrint();
	// The block type, such as "NMR SPECTRUM", later selects the prep step in jcampData.
	spectraType = type;
    }

    public void jcampEnd(String type) {
	ioString = "-------- End of   " + type + " --------";
	optionalPrint();
    }

    public void jcampNote(JcampParser.Note note){
	ioString = "Note: '" + note.name + "' Value: '" + note.value + "'";
	optionalPrint();
	// Only the TITLE note is kept; other notes are just traced.
	if (note.name.equals("TITLE"))
	    title = note.value;
    }

    public void jcampData(Object data) {
	System.out.println("enter jcampData: first_spectrum_read = " + first_spectrum_read);
	if (first_spectrum_read) {
	    System.out.println("Time: " + (System.currentTimeMillis() - start_time));
	    return;
	}
	// The flag is set before the type check, so the first block ends reading even when it is not a
	// spectrum.
	first_spectrum_read = true;
	System.out.println("Time: " + (System.currentTimeMillis() - start_time));
	start_time = System.currentTimeMillis();
	if (data instanceof JcampParser.Spectrum) {
	    JcampParser.Spectrum s = (JcampParser.Spectrum) data;
	    x_units = s.xunits;
	    y_units = s.yunits;
	    nPoints = s.npoints;
	    xFactor = s.xfactor;
	    yFactor = s.yfactor;
	    firstX = s.firstx;
	    lastX = s.lastx;
	    frequency = s.frequency;
	    referencePoint = s.reference;
	    // Fresh arrays sized by the declared point count replace earlier data, and the
	    // enumerations below fill them by index.
	    xData = new double[nPoints];
	    yData = new double[nPoints];

	    ioString = "type..........." + spectraType;
	    optionalPrint();
	    ioString = "x_units.........." + s.xunits;
	    optionalPrint();
	    ioString = "y_units.........." + s.yunits;
	    optionalPrint();
	    ioString = "nPoints........." + s.npoints;
	    optionalPrint();
	    ioString = "xFactor........." + s.xfactor;
	    optionalPrint();
	    ioString = "yFactor........." + s.yfactor;
	    optionalPrint();
	    ioString = "firstX.........." + s.firstx;
	    optionalPrint();
	    ioString = "lastX..........." + s.lastx;
	    optionalPrint();
	    ioString = "frequency......." + s.frequency;
	    optionalPrint();
	    ioString = "referencePoint.." + s.reference;
	    optionalPrint();

	    if (s.isCurve()) {
		ioString = "dataClass......." + "Curve";
		optionalPrint();
		JcampParser.Point p = null;
		// Ranges are tracked by index, starting at entry 0: for y values 3, 1, 5, iminy ends at 1
		// and imaxy at 2, giving yMin 1 and yMax 5.
		int i = 0;
		int iminy = 0;
		int imaxy = 0;
		int iminx = 0;
		int imaxx = 0;
		dataClass = "Curve";
		for (Enumeration e = s.points(); e.hasMoreElements(); i++) {
		    p = (JcampParser.Point) e.nextElement();
		    ioString = p.x +","+ p.y;
		    xData[i] = p.x;
		    yData[i] = p.y;
		    if (yData[i] < yData[iminy])
			iminy = i;
		    if (yData[i] > yData[imaxy])
			imaxy = i;
		    if (xData[i] < xData[iminx])
			iminx = i;
		    if (xData[i] > xData[imaxx])
			imaxx = i;
		}
		yMin = yData[iminy];
		yMax = yData[imaxy];
		xMin = xData[iminx];
		xMax = xData[imaxx];

		// The ranges are already final here; prepNMR only derives hz from the units and prepIR
		// does nothing.
		if (spectraType.equals("NMR SPECTRUM"))
		    prepNMR();
		else if (spectraType.equals("INFRARED SPECTRUM"))
		    prepIR();

		ioString = "yMin: " + yMin;
		optionalPrint();
		ioString = "yMax: " + yMax;
		optionalPrint();
		ioString = "xMin: " + xMin;
		optionalPrint();
		ioString = "xMax: " + xMax;
		optionalPrint();
	    }
	    else if (s.isPeak()) {
		ioString = "dataClass......." + "PeakTable";
		optionalPrint();
		JcampParser.Peak p = null;
		int i = 0;
		int iminy = 0;
		int imaxy = 0;
		int iminx = 0;
		int imaxx = 0;
		dataClass = "PeakTable";
		for (Enumeration e = s.peaks(); e.hasMoreElements(); i++) {
		    p = (JcampParser.Peak) e.nextElement();
		    ioString = p.x + "," + p.y;
		    xData[i] = p.x;
		    yData[i] = p.y;
		    if (yData[i] < yData[iminy])
			iminy = i;
		    if (yData[i] > yData[imaxy])
			imaxy = i;
		    if (xData[i] < xData[iminx])
			iminx = i;
		    if (xData[i] > xData[imaxx])
			imaxx = i;
		    if (p.multiplicity != null)
			ioString += "," + p.multiplicity;
		    optionalPrint();
		}
		// prepMS only replaces the unit labels, so calling it before the ranges are copied does
		// not change them.
		if (spectraType.equals("MASS SPECTRUM"))
		    prepMS();
		yMin = yData[iminy];
		yMax = yData[imaxy];
		xMin = xData[iminx];
		xMax = xData[imaxx];
		ioString = "yMin: " + yMin;
		optionalPrint();
		ioString = "yMax: " + yMax;
		optionalPrint();
		ioString = "xMin: " + xMin;
		optionalPrint();
		ioString = "xMax: " + xMax;
		optionalPrint();
	    }
	    else if (s.isPattern()) {
		ioString = "dataClass......." + "PeakAssignments";
		optionalPrint();
		JcampParser.Pattern p = null;
		for (Enumeration e = s.pattern(); e.hasMoreElements();) {
		    p = (JcampParser.Pattern)e.nextElement();
		    ioString = p.x +","+ p.y;
		    if (p.multiplicity != null)
			ioString += ","+ p.multiplicity;
		    optionalPrint();
		}
	    }
	}
	if (data instanceof JcampParser.Molecule) {
	    JcampParser.Molecule molecule = (JcampParser.Molecule) data;
	}
    }

    /**
     * Units starting with "H", such as "HZ", mark the x axis as hertz; anything else, such as
     * "PPM", clears hz.
     */
    public void prepNMR() {
	if (x_units.startsWith("H"))
	    hz = true;
	else
	    hz = false;
    }

    public void prepIR() {
    }

    /**
     * Mass spectrum peak tables get these fixed axis labels, whatever the file declared.
     */
    public void prepMS() {
	x_units = "M/Z";
	y_units = "RELATIVE ABUNDANCE";
    }
    public void readStringBuffer(String buf) throws Exception{
	readIt(buf, false);
    }

    /**
     * Each probe opens the file itself and, on a mismatch, returns false after reading only the
     * first line, so this order decides which format wins; a file matching neither probe goes to
     * the JCAMP parser.
     */
    public void readFile(String fullname) throws Exception{
	if (readUvData(fullname))
	    return;
       if (readXyData(fullname))
	   return;
	readIt(fullname, true);
    }

    private void readIt(String data, boolean is_filename) throws Exception{
	Reader reader = null;
	if (is_filename)
	    reader = new FileReader(data);
	else 
	    reader = new StringReader(data);
	JcampParser parser = new JcampParser(reader);
       parser.addJcampListener(this);
       try {
	   // Both resets must come before parse, since the parser calls jcampData during parse and
	   // that method reads them.
	   start_time = System.currentTimeMillis();
	   first_spectrum_read = false;
	   parser.parse();
       } catch (java.io.IOException e) {
	   System.out.println("IOException: " + e.getMessage());
	   throw e;
       } catch (NumberFormatException e){
	   System.out.println("NumberFormatException: " + e.getMessage());
	   throw e;
       } catch (JcampException e) {
	   System.out.println("JcampException: " + e.getMessage());
	   throw e;
	} finally {
	    reader.close();
	}

       System.out.println("Spectrum with " + nPoints + " points read");
       parser.removeJcampListener(this);
   }

    /**
     * Expects a header line, a line with point count and spectrometer MHz, two skipped lines, then
     * one "x y" pair per line.
     */
    boolean readXyData(String fullname) throws IOException {
	FileReader fr = new FileReader(fullname);
	LineNumberReader lnr = new LineNumberReader(fr);
	String line = lnr.readLine();
	if (line == null || !(line.trim().startsWith("SPECSIM XY PLOT"))){
	    lnr.close();
	    return false;
	}

	System.out.println("Reading xy values from SpecSim PLOT file " + fullname);
 	line = lnr.readLine();
 	StringTokenizer tok = new StringTokenizer(line);
	int num_points = Integer.parseInt(tok.nextToken());
	double mhz = Double.valueOf(tok.nextToken()).doubleValue();

	x_units = "HZ";
	y_units = "Arbitrary";
	spectraType = "NMR SPECTRUM";
	title = "SpecSim Plot";
	frequency = mhz;
	referencePoint = 0.;
	xRef = 0.;
	hz = true;
	dataClass = "Curve";

	nPoints = num_points;
	xData = new double[nPoints];
	yData = new double[nPoints];

	line = lnr.readLine();
	line = lnr.readLine();
	double maxX = -Double.MAX_VALUE;
	double minX = Double.MAX_VALUE;
	double maxY = -Double.MAX_VALUE;
	double minY = Double.MAX_VALUE;
	for (int i = 0; i < num_points; i++) {
	    line = lnr.readLine();
	    tok = new StringTokenizer(line);
	    String xval = tok.nextToken();
	    String yval = tok.nextToken();

	    // x is scaled by the MHz value, so 1.5 at 400 MHz becomes 600, matching the HZ units set
	    // above.
	    xData[i] = Double.valueOf(xval).doubleValue() * mhz;
	    yData[i] = Double.valueOf(yval).doubleValue();
	    if (xData[i] > maxX) maxX = xData[i];
	    if (xData[i] < minX) minX = xData[i];
	    if (yData[i] > maxY) maxY = yData[i];
	    if (yData[i] < minY) minY = yData[i];
	}

	xMax = maxX;
	xMin = minX;
	yMax = maxY;
	yMin = minY;
	System.out.println("minX=" + minX + ",  maxX=" + maxX);
	System.out.println("minY=" + minY + ",  maxY=" + maxY);
	lnr.close();
	return true;
    }

    /**
     * Reads a tab-separated table: the header row starts with "spectrum #" and has one cell per
     * spectrum, and each later row has a label cell followed by one value per spectrum; the user
     * picks which spectrum column to load.
     */
    boolean readUvData(String fullname) throws IOException {
	FileReader fr = new FileReader(fullname);
	LineNumberReader lnr = new LineNumberReader(fr);
	String line = lnr.readLine();
	// an empty file or a blank first line is no UV table, and the next probe is tried
	StringTokenizer tok = new StringTokenizer((line == null) ? "" : line, "\t");
	String word = tok.hasMoreTokens() ? tok.nextToken() : "";
	if (!(word.equals("spectrum #"))){
	    lnr.close();
	    return false;
	}

	// count is the number of header cells after the label and bounds the spectrum number the user
	// may choose; word ends on the last of them.
	int count = 0;
	while (tok.hasMoreTokens()) {
	    count++;
	    word = tok.nextToken();
	}
	int maxSpectra = Integer.parseInt(word);
	int selectedSpectrum = 0;
	// A cancelled dialog gives null, which parseInt rejects, so it ends in the same IOException as
	// bad text.
	String inputValue = JOptionPane.showInputDialog("Spectrum number (max=" + count + ")");
	try {
	    selectedSpectrum = Integer.parseInt(inputValue);
	} catch(NumberFormatException e){
	    throw new IOException("Illegal spectrum number");
	}
	if (selectedSpectrum > count || selectedSpectrum < 1)
	    throw new IOException("Illegal spectrum number");

	line = lnr.readLine();
	line = lnr.readLine();
	
	// The points row is expected on the third line, or on the fourth if the third carries another
	// label.
	if (!(line.startsWith("# points")))
	    line = lnr.readLine();

	// Column selectedSpectrum + 1 holds the chosen spectrum because column 1 is the label: with
	// spectrum 2, "# points\t100\t250" gives 250.
	int numPoints = getSelectedSpectrumIntProperty(selectedSpectrum, line, "# points");
	nPoints = numPoints;
	xData = new double[nPoints];
	yData = new double[nPoints];

	line = lnr.readLine();
	int zeroShift = getSelectedSpectrumIntProperty(selectedSpectrum, line, "zero shift");   
	firstX = zeroShift;
	line = lnr.readLine();
	int endPoint = getSelectedSpectrumIntProperty(selectedSpectrum, line, "end point") ;   
	lastX = endPoint;
	line = lnr.readLine();
	line = lnr.readLine();
	 
	double amplitude = getSelectedSpectrumDoubleProperty(selectedSpectrum, line, "max amplitude") ;   
	yMin = 10000;
	yMax = -100000;
	
	// x values step by one from the zero shift, so a zeroShift of 200 gives x 200, 201, 202 and so
	// on.
	for (int i = 0; i < numPoints; i++) {
	    line = lnr.readLine();
	    double point = getSelectedSpectrumDoubleProperty(selectedSpectrum, line, null);
	    xData[i] = (double)zeroShift + i;
	    yData[i] = point;
	    if (point > yMax) yMax = point;
	    if (point < yMin) yMin = point;
	}
	lnr.close();
	xMin = zeroShift;
	xMax = endPoint;
	// The lower bound is pinned at zero after the loop, replacing the smallest value found.
	yMin = 0.;
	frequency = 1;
	referencePoint = zeroShift;
	xFactor = 1;
	yFactor = 1;
	x_units = "nm";
	y_units = "Absorption";
	spectraType = "UV";
	dataClass = "Curve";
	title = "from Excel Table";
	return true;
    }

    /**
     * Returns field number sel (counting from 1) of a tab-separated line. Because delimiters are
     * returned, a tab met where a field is expected marks an empty field and comes back as "\t",
     * as does a field past the end of the line. For "a\t\tc" and sel 3: "a" and its tab are taken,
     * then the bare tab as field 2, then "c".
     */
    private String getSelectedToken(int sel, String str){
	StringTokenizer tok = new StringTokenizer(str, "\t", true);
	String word = null;
	for (int i = 0; i < sel; i++){
	    if (tok.hasMoreTokens())
		word = tok.nextToken();
	    else
		word = "\t";
	    if (!(word.equals("\t")) && tok.hasMoreTokens())
		tok.nextToken();  // skip "\t" delimiter
	}
	return word;
    }
	
    /**
     * When comment is given, the first cell must equal it, otherwise an IOException names the
     * missing label; an empty cell comes back as a tab and fails parseInt with
     * NumberFormatException.
     */
    private int getSelectedSpectrumIntProperty(int selectedSpectrum, String line, String comment) throws IOException {
	if (comment != null){
	    String word = getSelectedToken(1, line);
	    if (!word.equals(comment))
		throw(new IOException(comment + " missing"));
	}
	String word = getSelectedToken(selectedSpectrum + 1, line);
	return Integer.parseInt(word);
    }

    /**
     * Works like the int version; data rows pass null to skip the label check.
     */
    private double getSelectedSpectrumDoubleProperty(int selectedSpectrum, String line, String comment) throws IOException {
	if (comment != null){
	    String word = getSelectedToken(1, line);
	    if (!word.equals(comment))
		throw(new IOException(comment + " missing"));
	}
	String word = getSelectedToken(selectedSpectrum + 1, line);
	return Double.valueOf(word).doubleValue();
    }

    /**
     * Every trace line passes through here by first storing its text in ioString; output happens
     * only when print_it is true.
     */
    public void optionalPrint(){
    if (print_it)
	 System.out.println(ioString);
    }
}
