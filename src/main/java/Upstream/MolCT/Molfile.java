/*
 * Reads and writes molecules in the molfile text format, and scans or copies multi-entry files
 * whose entries end with "$$$$" lines. A call to read wraps its Reader in the static lReader and
 * parses the first entry through readNext; later readNext calls keep consuming that same reader,
 * so read must come first. readNext fills a MolCT_t from the header, counts line, atom and bond
 * blocks and "M" property lines, and can collapse abbreviated groups into single atoms. write
 * serializes a deep clone, expanding those groups again and dividing coordinates by 40, the length
 * default reading gives the first bond.
 */
package Upstream.MolCT;

import Upstream.Utilities.Convert;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.StringTokenizer;

/**
 * <p>Description: Public Class for reading from and writing to molfiles</p>
 * <br>
 * <br>read  from Java InputStream or Reader
 * <br>write to Java OutputStream or Writer
 */

public class Molfile {

    /**
     * Line separator of the running system; used by the Reader overload of read and by rewrite and
     * countToLimit.
     */
    static final String SYSTEM_NL = System.getProperty("line.separator");

    /* maximum number of atoms / bonds that can be read or written */
    static final int MAX_ATOMS      = 256;
    /* maximum number of entries in a property line (M  CHG, M  ISO, ...) */
    static final int MAX_PROPERTIES = 8;


    /**
     * Constant true, so each read and getInformation call wraps its Reader in a new
     * LineNumberReader.
     */
    static final boolean newlReader = true;

    /**
     * Shared by read, readNext and checkAtomNr: read replaces it, readNext continues from wherever
     * the last call stopped, and checkAtomNr reports its current line number. It is null until
     * read has run.
     */
    static LineNumberReader lReader = null;

    public static MolCT_t read(InputStream is, String nl, boolean condenseSA)
	    throws IOException, MolfileException, NumberFormatException {
	InputStreamReader isReader = new InputStreamReader(is);

	// Scale 0 selects default scaling, where the first bond comes out 40 units long.
	return read(isReader, nl, condenseSA, 0);
    }

    public static MolCT_t read(Reader r, boolean condenseSA, double scale_it)
	    throws IOException, MolfileException, NumberFormatException {
	return read(r, SYSTEM_NL, condenseSA, scale_it);
    }

    public static MolCT_t read(Reader r, String nl, boolean condenseSA, double scale_it)
	    throws IOException, MolfileException, NumberFormatException {
	if (newlReader){
	    // LineNumberReader ends a line at \n, \r or \r\n, so it serves any separator nl
	    lReader = new LineNumberReader(r);
	}
	// firstEntry true makes a missing header an error instead of a normal end of input.
	return readNext(condenseSA,true,scale_it);
    }

    public static MolCT_t readNext(boolean condenseSA)
	    throws IOException, MolfileException, NumberFormatException {
	// firstEntry false lets a clean end of file after the last entry return null, so callers can
	// loop until null.
	return readNext(condenseSA,false,0);
    }

    public static MolCT_t readNext(boolean condenseSA, boolean firstEntry, double scale_it)
	    throws IOException, MolfileException, NumberFormatException {
	int atoms, bonds, nSuperAtoms = 0, nAtomLists = 0;
	int superAtmInd[] = null, frstAtmInd[] = null;
	boolean foundM_END = false;
	// Raw file coordinates are kept here because atoms are created at the origin and only get
	// scaled integer coordinates once the first bond's length is known.
	float xV[] = new float[MAX_ATOMS];
	float yV[] = new float[MAX_ATOMS];
	float zV[] = new float[MAX_ATOMS];
	StringTokenizer tokens;
	String word, buffer;
	MolCT_t molecule = new MolCT_t();

	String nameBuffer, orgBuffer;
	Atom_t atom, neighbor;
	Bond_t bond;

	nameBuffer = lReader.readLine();
	orgBuffer = lReader.readLine();
	molecule.comment = lReader.readLine();
	// Any of the three header lines missing is treated as end of input.
	if ((nameBuffer == null) || (orgBuffer == null) || (molecule.comment == null))
	    if (firstEntry) {
		throw new MolfileException("Unexpected eof at begin of header",
					   lReader.getLineNumber());
	    } else {
		return null;
	    }
	if ((buffer = lReader.readLine()) == null)
	    throw new MolfileException("Unexpected eof at begin of molecule",
				       lReader.getLineNumber());

	tokens = new StringTokenizer(buffer);
	word = tokens.nextToken();
	atoms = bonds = Convert.str2int(word);
	// Both counts may be run together in one token; e.g. "12011" gives atoms 12011/1000 = 12 and
	// bonds 12011 - 12000 = 11.
	if (word.length() > 3) {
	    atoms = bonds/1000;
	    bonds -= 1000*atoms;
	} else {
	    word = tokens.nextToken();
	    bonds = Convert.str2int(word);
	}
	// Larger molecules would overflow the coordinate arrays, which hold MAX_ATOMS entries.
	if ((atoms > MAX_ATOMS) || (bonds > MAX_ATOMS))
	    throw new MolfileException("Too many atoms or bonds to read molecule");

	for (int i = 0; i < atoms; i++) {
	    if ((buffer = lReader.readLine()) == null)
		throw new MolfileException("Unexpected eof at begin of atom block");
	    tokens = new StringTokenizer(buffer);
	    word = tokens.nextToken();
	    float x = Convert.str2float(word);
	    word = tokens.nextToken();
	    float y = Convert.str2float(word);
	    word = tokens.nextToken();
	    float z = Convert.str2float(word);
	    word = tokens.nextToken();
	    // The atom starts at the origin; its coordinates are set after the bond block.
	    atom = molecule.addAtom(word,0,0,0);
	    xV[i] = x;
	    yV[i] = y;
	    zV[i] = z;

	    word = tokens.nextToken();
	    int mass_d = Convert.str2int(word);
	    // Mass differences outside -3..4 are read as 0.
	    if ((mass_d < -3) || (mass_d > 4)) mass_d = 0;
	    atom.setIsotope((byte)mass_d);

	    word = tokens.nextToken();
	    int charge = Convert.str2int(word);
	    // The charge code runs inversely: 1..3 give +3..+1, 5..7 give -1..-3, and 0, 4 or any
	    // other code give no charge. A later "M  CHG" line overrides this value.
	    switch (charge) {
	    case 1:   atom.setCharge((byte)(+3)); break;
	    case 2:   atom.setCharge((byte)(+2)); break;
	    case 3:   atom.setCharge((byte)(+1)); break;
	    case 5:   atom.setCharge((byte)(-1)); break;
	    case 6:   atom.setCharge((byte)(-2)); break;
	    case 7:   atom.setCharge((byte)(-3)); break;
	    default:  atom.setCharge((byte)0);    break;
	    }

	    word = tokens.nextToken();
	    int stereo = Convert.str2int(word);
	    switch (stereo) {
	    case 1:  atom.setStereo(Atom_t.STEREO_ODD);
		break;
	    case 2:  atom.setStereo(Atom_t.STEREO_EVEN);
		break;
	    case 3:  atom.setStereo(Atom_t.STEREO_EITHER);
		break;
	    default: atom.setStereo(Atom_t.STEREO_NONE);
		break;
	    }

	    word = tokens.nextToken();
	    int hydro = Convert.str2int(word);
	    if (hydro != 0)
		atom.setFixHydrogens((byte)(hydro-1)); // stored as hydrogen count plus one

	    word = tokens.nextToken();
	    // The token between the hydrogen count and the valence is skipped unread.
	    word = tokens.nextToken();
	    int valence = Convert.str2int(word);
	    if (valence != 0)
		atom.setFixValence((byte)valence);
	}

	for (int i = 0; i < bonds; i++) {
	    if ((buffer = lReader.readLine()) == null)
		throw new MolfileException("Unexpected eof at begin of bond block");
	    tokens = new StringTokenizer(buffer);
	    word = tokens.nextToken();
	    int from = Convert.str2int(word);
	    int to = from;
	    // Same run-together form as the counts line; e.g. "12013" gives from 12 and to 13.
	    if (word.length() > 3) {
		from = to/1000;
		to -= from*1000;
	    } else {
		word = tokens.nextToken();
		to   = Convert.str2int(word);
	    }

	    word = tokens.nextToken();
	    byte bdType = (byte)Convert.str2int(word);
	    // Types 1 to 3 are kept, 4 is stored as 5, and anything else falls back to 1; write maps 5
	    // back to 4.
	    switch (bdType) {
	    case 1: bdType = 1;
		break;
	    case 2: bdType = 2;
		break;
	    case 3: bdType = 3;
		break;
	    case 4: bdType = 5;
		break;
	    default: bdType = 1;
		break;
	    }

	    word = tokens.nextToken();
	    byte bdAttr;
	    int stereo = Convert.str2int(word);
	    // Stereo 1 becomes attribute 5 and 6 becomes 4; write reverses both.
	    switch (stereo) {
	    case 1:  bdAttr = 5;
		break;
	    case 6:  bdAttr = 4;
		break;
	    default: bdAttr = 1;
		break;
	    }

	    if (tokens.hasMoreTokens()) {           // optional drawing field
		word = tokens.nextToken();
		int draw = Convert.str2int(word);
		// Draw values 2 and 3 replace the stereo attribute, so a bond carrying both keeps the
		// drawing one.
		switch (draw) {
		case 2:  bdAttr = 2;
		    break;
		case 3:  bdAttr = 3;
		    break;
		default:
		    break;
		}
	    }

	    // Both ends are checked before getAtom, which counts from 0 while file atom numbers start
	    // at 1.
	    checkAtomNr(from, atoms);
	    checkAtomNr(to, atoms);
	    bond = molecule.connectAtoms(molecule.getAtom(from-1),molecule.getAtom(to-1),bdType);
	    bond.setAttr(bdAttr);
	}

	// Without bonds there is no reference length, so every atom stays at the origin.
	if (bonds > 0) {
	    //============= scale coordinates ===============

	    bond = molecule.getBond(0);
	    // Indexing the raw arrays by uid - 1 relies on atom uids matching their 1-based order in
	    // the atom block.
	    int a1 = bond.atom1.getUid() - 1;
	    int a2 = bond.atom2.getUid() - 1;
	    double l =
		Math.sqrt((xV[a1]-xV[a2])*(xV[a1]-xV[a2]) +
			  (yV[a1]-yV[a2])*(yV[a1]-yV[a2]) +
			  (zV[a1]-zV[a2])*(zV[a1]-zV[a2]));
	    // A zero-length first bond would otherwise cause a division by zero below.
	    if (l==0.0) l = 0.000001f;

	    // By default each coordinate is divided by length/40, making the first bond 40 units; e.g.
	    // length 1.5 gives l = 0.0375 and x = 3.0 becomes 80. Otherwise coordinates are multiplied
	    // by scale_it, e.g. 1.5 * 20 = 30. Results are truncated to int.
	    if (scale_it==0) l/=40.0; else l=1.0/scale_it;
	    for (int i = 0; i < atoms; i++) {
		atom = molecule.getAtom(i);
		atom.x = (int)(xV[i]/l);
		atom.y = (int)(yV[i]/l);
		atom.z = (int)(zV[i]/l);
	    }
	}

	while (true) {
	    // Running out of lines is an error only before "M  END"; after it, end of file closes the
	    // entry just as "$$$$" does.
	    if (((buffer = lReader.readLine()) == null) && !foundM_END)
		throw new MolfileException("Unexpected eof at begin of properties block");
	    if (buffer != null) {
		// An empty line would make nextToken throw, so it gets an empty word that matches no case.
		if (buffer.equals(""))
		    word = "";
		else {
		    tokens = new StringTokenizer(buffer);
		    word = tokens.nextToken();
		}
	    }

	    // Reading continues past "M  END" up to "$$$$", so any data lines after the properties are
	    // consumed and ignored.
	    if ((buffer == null) || (word.equals("$$$$")))
		break;
	    else if (word.equals("M")) {
		word = tokens.nextToken();
		if (word.equals("END")) {
		    foundM_END = true;
		} else if (word.equals("CHG")) {
		    word = tokens.nextToken();
		    int nAtoms = Convert.str2int(word);
		    for (int i = 0; i < nAtoms; i++) {
			word = tokens.nextToken();
			int atomNr = Convert.str2int(word);
			word = tokens.nextToken();
			int charge = Convert.str2int(word);
			checkAtomNr(atomNr, atoms);
			// Unlike the atom block's charge code, the charge value is stored exactly as given.
			molecule.getAtom(atomNr-1).setCharge((byte)charge);
		    }
		} else if (word.equals("ISO")) {
		    word = tokens.nextToken();
		    int nAtoms = Convert.str2int(word);
		    for (int i = 0; i < nAtoms; i++) {
			word = tokens.nextToken();
			int atomNr = Convert.str2int(word);
			word = tokens.nextToken();
			int mass_d = Convert.str2int(word);
			checkAtomNr(atomNr, atoms);
			molecule.getAtom(atomNr-1).setIsotope((byte)mass_d);
		    }
		} else if (word.equals("RAD")) {
		    word = tokens.nextToken();
		    int nAtoms = Convert.str2int(word);
		    for (int i = 0; i < nAtoms; i++) {
			word = tokens.nextToken();
			int atomNr = Convert.str2int(word);
			word = tokens.nextToken();
			int radical = Convert.str2int(word);
			checkAtomNr(atomNr, atoms);
			atom = molecule.getAtom(atomNr-1);
			// Code 1 becomes BIRADICAL, 2 becomes RADICAL, and 3, 0 or any other code becomes
			// NORADICAL; write turns the first two back into 2 and 1.
			switch (radical) {
			case 1:
			    atom.setRadical(Atom_t.BIRADICAL);
			    break;
			case 2:
			    atom.setRadical(Atom_t.RADICAL);
			    break;
			case 3: case 0: default:
			    atom.setRadical(Atom_t.NORADICAL);
			    break;
			}
		    }
		} else if (word.equals("STY") && condenseSA) {
		    // Only entries typed SUP are counted, each entry being an index token followed by a
		    // type token; e.g. "M  STY  2   1 SUP   2 DAT" adds 1. All super-atom lines are
		    // ignored when condenseSA is false.
		    word = tokens.nextToken();
		    int nAtoms = Convert.str2int(word);
		    int ns = nAtoms;
		    for (int i = 0; i < nAtoms; i++) {
			word = tokens.nextToken();
			word = tokens.nextToken();
			if (!word.equals("SUP")) ns--;
		    }
		    if (ns > 0) nSuperAtoms += ns;
		} else if (word.equals("SAL") && condenseSA) {
		    // The arrays are sized from the STY total seen so far, so STY lines must come before
		    // the first SAL line, and more SAL lists than that total throw.
		    if (superAtmInd == null) {
			superAtmInd = new int[nSuperAtoms];
			frstAtmInd  = new int[nSuperAtoms];
		    }
		    if (nAtomLists >= superAtmInd.length)
			throw new MolfileException("Incomplete super atom information",
						   lReader.getLineNumber());
		    word = tokens.nextToken();
		    superAtmInd[nAtomLists] = Convert.str2int(word);
		    word = tokens.nextToken();
		    int nAtoms = Convert.str2int(word);
		    for (int i = 0; i < nAtoms; i++) {
			word = tokens.nextToken();
			int atomNr = Convert.str2int(word);
			checkAtomNr(atomNr, atoms);
			// The first listed atom is remembered as the one that will represent the group, while
			// every listed atom is marked -98 for removal.
			if (i == 0) frstAtmInd[nAtomLists] = atomNr;
			atom = molecule.getAtom(atomNr-1);
			atom.atomic_no = -98;
		    }
		    nAtomLists++;
		} else if (word.equals("SMT") && condenseSA) {
		    word = tokens.nextToken();
		    int atomNr = Convert.str2int(word), frstAtm = 0;
		    // Looks up the list whose group index matches; an SMT line before its SAL line, or
		    // with an unknown index, leaves frstAtm at 0 and throws.
		    for (int i = 0; (superAtmInd != null) && (i < nAtomLists); i++) {
			if (superAtmInd[i] == atomNr) {
			    frstAtm = frstAtmInd[i];
			    break;
			}
		    }
		    if (frstAtm == 0)
			throw new MolfileException("Incomplete super atom information");
		    atom = molecule.getAtom(frstAtm-1);
		    word = tokens.nextToken();
		    // Overwriting -98 on the first atom keeps it when the marked atoms are deleted, now
		    // carrying a negative code for the abbreviation: -1 NO2, -2 COOH, -3 Ph, -99 any other
		    // name.
		    if      (word.equals("NO2"))  atom.atomic_no = -1;
		    else if (word.equals("COOH")) atom.atomic_no = -2;
		    else if (word.equals("Ph"))   atom.atomic_no = -3;
		    else                          atom.atomic_no = -99;
		}
	    }
	}

	if ((nSuperAtoms > 0) && condenseSA) {
	    // Every SUP group counted from STY lines must have had its own SAL list.
	    if (nSuperAtoms != nAtomLists)
		throw new MolfileException("Incomplete super atom information"+
					   "   nSA: "+nSuperAtoms+"   nAL:"+nAtomLists);
	    // Walks from the highest index down; only atoms still marked -98 are removed, so each
	    // group's first atom remains as the single atom for that group.
	    for (int i = atoms; i > 0; i--) {
		neighbor = molecule.getAtom(i-1);
		if (neighbor.atomic_no == -98) {
		    molecule.deleteAtom(neighbor);
		}
	    }
	}
	return molecule;
    }

    private static void checkAtomNr(int atomNr, int atoms) throws MolfileException {
	// Valid atom numbers run from 1 to the atom count inclusive.
	if ((atomNr < 1) || (atomNr > atoms))
	    throw new MolfileException("Atom number "+atomNr+" out of range",
				       lReader.getLineNumber());
    }

    /**
     * Copies the lines of entries first_structure to last_structure, counted from 1, into
     * output_name, each entry including its closing "$$$$" line. With first 2 and last 3, writing
     * starts once the first "$$$$" raises entry to 2 and the loop ends when the third raises it to
     * 4. Returns a status text instead of throwing.
     */
    public static String rewrite (String input_name, String output_name,
				  int first_structure, int last_structure) {
	int entry = 1;
	BufferedReader bReader = null;
	BufferedWriter bWriter = null;

	try {
	    FileReader fReader = new FileReader(input_name);
	    bReader = new BufferedReader(fReader);
	    // This local reader is separate from the static lReader, so rewrite leaves a read in
	    // progress undisturbed.
	    LineNumberReader lReader = new LineNumberReader(bReader);

	    FileWriter fWriter = new FileWriter(output_name);
	    bWriter = new BufferedWriter(fWriter);

	    while (entry <= last_structure) {
		String buffer = lReader.readLine();
		if (buffer == null)
		    return "Error unexpected EOF";
		if (entry >= first_structure) {
		    bWriter.write(buffer);
		    bWriter.write(SYSTEM_NL);
		}
		if (buffer.equals("$$$$")) entry++;
	    }
	    return "Molfile.rewite terminated";
	} catch (Exception e){
	    return "Exception: "+e;
	} finally {
	    try {
		bReader.close();
	    } catch (Exception e) {
		System.out.println(e);
	    }
	    try {
		// Closing the buffered writer also flushes whatever it still holds.
		bWriter.close();
	    } catch (Exception e) {
		System.out.println(e);
	    }
	}
    }

    /**
     * Counts "$$$$" lines only, skipping the header checks; any failure prints the exception and
     * returns 0.
     */
    public static int countToLimit (String fName, int limit) {
	MolfileInfo_t info = new MolfileInfo_t();
	try {
	    FileReader fReader = new FileReader(fName);
	    BufferedReader bReader = new BufferedReader(fReader);

	    info.limit = limit;
	    getInformation(info, bReader, SYSTEM_NL, false);
	    bReader.close();
	}
	catch (Exception e) {
	    System.out.println(e);
	    return 0;
	}
	return info.entries;
    }

    public static void getInformation(MolfileInfo_t info, InputStream is, String nl)
	    throws IOException, MolfileException {
	InputStreamReader isReader = new InputStreamReader(is);
	getInformation(info, isReader, nl, true);
    }

    public static void getInformation(MolfileInfo_t info, Reader r, String nl)
	    throws IOException, MolfileException {
	getInformation(info, r, nl, true);
    }

    /**
     * With full_info the header and counts line are checked and dimensions are taken from the
     * first two atoms; the rest of the input is then scanned to count entries. Uses its own
     * LineNumberReader, leaving the static reader untouched.
     */
    public static void getInformation(MolfileInfo_t info ,Reader r, String nl, boolean full_info)
	    throws IOException, MolfileException {
	LineNumberReader lReader = null;
	StringTokenizer tokens;
	String buffer, word;

	if (newlReader) {
	    // LineNumberReader ends a line at \n, \r or \r\n, so it serves any separator nl
	    lReader = new LineNumberReader(r);
	}

	if (full_info) {
	    String nameBuffer = lReader.readLine();
	    String orgBuffer = lReader.readLine();
	    String info_ln = lReader.readLine();

	    if ((nameBuffer == null) || (orgBuffer == null) || (info_ln == null)) {
		throw new MolfileException("Unexpected eof at begin of header",
					   lReader.getLineNumber());
	    }

	    if ((buffer = lReader.readLine()) == null)
		throw new MolfileException("Unexpected eof at begin of molecule",
					   lReader.getLineNumber());

	    tokens = new StringTokenizer(buffer);
	    word = tokens.nextToken();
	    int atoms, bonds;
	    atoms = bonds = Convert.str2int(word);
	    if (word.length() > 3) {
		atoms = bonds/1000;
		bonds -= 1000*atoms;
	    } else {
		word = tokens.nextToken();
		bonds = Convert.str2int(word);
	    }
	    if ((atoms > MAX_ATOMS) || (bonds > MAX_ATOMS)) {
		throw new MolfileException("Too many atoms or bonds to read molecule");
	    }

	    // A single atom is reported as 1 dimension without reading its coordinates.
	    if (atoms == 1) {
		info.dimensions = 1;
	    } else {
		if ((buffer = lReader.readLine()) == null)
		    throw new MolfileException("Unexpected eof at begin of atom block");

		tokens = new StringTokenizer(buffer);
		word = tokens.nextToken();
		float x1 = Convert.str2float(word);
		word = tokens.nextToken();
		float y1 = Convert.str2float(word);
		word = tokens.nextToken();
		float z1 = Convert.str2float(word);

		if ((buffer = lReader.readLine()) == null)
		    throw new MolfileException("Unexpected eof at begin of atom block");

		tokens = new StringTokenizer(buffer);
		word = tokens.nextToken();
		float x2 = Convert.str2float(word);
		word = tokens.nextToken();
		float y2 = Convert.str2float(word);
		word = tokens.nextToken();
		float z2 = Convert.str2float(word);

		// Only the first two atoms are compared: differing z gives 3, identical x, y and z give 0,
		// and anything else gives 2.
		if (z1-z2 != 0) {
		    info.dimensions = 3;
		} else if (x1-x2 == 0 && y1-y2 == 0) {
		    info.dimensions = 0;
		} else {
		    info.dimensions = 2;
		}
	    }
	}

	// Entries are added to info.entries; with limit > 0 the scan stops once entries exceeds it,
	// e.g. limit 5 stops right after the sixth "$$$$" with entries 6.
	boolean mEndFound = false;
	do {
	    buffer = lReader.readLine();
	    if (buffer == null)
		break;
	    if (buffer.equals("$$$$")) {
		info.entries++;
	    } else if (buffer.equals("M  END") || buffer.equals("M END")) {
		mEndFound = true;
	    }
	} while ((info.limit <= 0) || (info.entries <= info.limit));
	// A lone molfile without any "$$$$" line still counts as one entry if its "M  END" line was
	// seen.
	if (mEndFound && info.entries==0) {
	    info.entries = 1;
	}
    }



    public static void write(MolCT_t orgMol, String nl, OutputStream os)
	    throws IOException, MolfileException {
	OutputStreamWriter osWriter = new OutputStreamWriter(os);
	write(orgMol, nl, osWriter, false);
    }

    public static void write(MolCT_t orgMol, String nl, Writer w)
	    throws IOException, MolfileException {
	write(orgMol, nl, w, false);
    }

    public static void write(MolCT_t orgMol, String nl, Writer w, boolean ass_out)
	    throws IOException, MolfileException {
	int i, j, nStart = 0, nEnd = 0, nAtoms;
	Atom_t atom;
	Bond_t bond;
	int atoms, bonds, nSuperAtoms;
	long index = 1;
	SuperAtom_t superAtoms = null;

	if (w == null) {
	    throw new MolfileException("Can't write molfile (writer == null)");
	} else {
	    // The clone is what gets expanded, so the caller's molecule keeps its condensed groups.
	    MolCT_t molecule = (MolCT_t)orgMol.deepClone();
	    w.write("Entry "+index+nl);

	    // Header lines: the entry name, a program line with the current date, and an empty comment
	    // line.
	    w.write("Pp JUME     "+Convert.shortDate()+"2D 1   1.00000     0.00000"+
		    "     0"+nl);
	    w.write(nl);
	    nSuperAtoms = molecule.getNumSuperAtoms();
	    if (nSuperAtoms > 0) {
		superAtoms = new SuperAtom_t(nSuperAtoms);
		// Expansion happens before counting, so the atom and bond counts include the expanded
		// group atoms.
		superAtoms.expand(molecule, nSuperAtoms);
	    }
	    atoms = molecule.getNumAtoms();
	    bonds = molecule.getNumBonds();

	    w.write(Convert.int2fixStrR(atoms,3," ")+Convert.int2fixStrR(bonds,3," ")+
		    "  0  0  0  0  0  0  0  0  0 V2000"+nl);

	    if ((atoms > MAX_ATOMS) || (bonds > MAX_ATOMS)) {
		throw new MolfileException("Too many atoms or bonds to write molecule");
	    }

	    for (i = 0; i < atoms; i++) {
		atom = molecule.getAtom(i);
		int charge = atom.getCharge();
		int mass_d = atom.getIsotope();
		// Same clamp as on reading.
		if ((mass_d < -3) || (mass_d > 4)) mass_d = 0;
		// Inverse of read's charge code; e.g. -1 is written as 5.
		switch (charge) {
		case -3: charge = 0x07; break;
		case -2: charge = 0x06; break;
		case -1: charge = 0x05; break;
		case 1: charge = 0x03; break;
		case 2: charge = 0x02; break;
		case 3: charge = 0x01; break;
		default: charge = 0x00; break;
		}
		// Dividing by 40 undoes default read scaling; e.g. x = 80 is written as "    2.0000".
		w.write(Convert.float2fixStrR(atom.x/40.0f,10,4)+
			Convert.float2fixStrR(atom.y/40.0f,10,4)+
			Convert.float2fixStrR(atom.z/40.0f,10,4)+" "+
			Convert.str2fixStrL(atom.getSymbol(),3," ")+
			Convert.int2fixStrR(mass_d,2," ")+
			Convert.int2fixStrR(charge,3," "));

		int stereo;
		// Stored stereo values 7, 8 and 9 become parity codes 1, 2 and 3; anything else is written
		// as 0.
		switch (atom.getStereo()) {
		case 8: stereo = 2; break;
		case 7: stereo = 1; break;
		case 9:     stereo = 3; break;
		default: stereo = 0; break;
		}

		w.write(Convert.int2fixStrR(stereo,3," ")+"  0  0  0  0  0  0  0  0  0"+nl);
	    }
	    for (i = 0; i < bonds; i++) {
		bond = molecule.getBond(i);
		int bdType;
		// Type 5 is written as 4, reversing read; unknown types fall back to 1.
		switch (bond.bond_type) {
		case 1:  bdType = 1; break;
		case 2:  bdType = 2; break;
		case 3:  bdType = 3; break;
		case 5:  bdType = 4; break;
		default: bdType = 1; break;
		}
		int draw;
		// Attributes 2 and 3 go to the drawing field, while 4 and 5 become stereo 6 and 1 below,
		// each the inverse of read.
		switch (bond.bond_attr) {
		case 2:
		    draw = 2;
		    break;
		case 3:
		    draw = 3;
			break;
		default:
		    draw = 0;
		    break;
		}

		int stereo;
		switch (bond.bond_attr) {
		case 4:
		    stereo = 6;
		    break;
		case 5:
		    stereo = 1;
		    break;
		default:
		    stereo = 0;
		    break;
		}
		// Bond ends are written by uid, which must equal each atom's 1-based position in the atom
		// block for the file to be consistent.
		w.write(Convert.int2fixStrR(bond.atom1.uid,3," ")+
			Convert.int2fixStrR(bond.atom2.uid,3," ")+
			Convert.int2fixStrR(bdType,3," ")+
			Convert.int2fixStrR(stereo,3," ")+
			Convert.int2fixStrR(draw,3," ")+nl);
	    }

	    //============ for molfile-V2000 only =====================

	    nAtoms = 0;
	    for (i = 0; i < atoms; i++) {
		atom = molecule.getAtom(i);
		if (atom.getCharge() != 0) nAtoms++;
	    }

	    // All charged atoms go on one "M  CHG" line, so more than MAX_PROPERTIES is refused rather
	    // than split.
	    if (nAtoms > MAX_PROPERTIES) {
		throw new MolfileException("Too many charged atoms in molecule "+
					   "(maximum is "+MAX_PROPERTIES+")");
	    }
	    if (nAtoms > 0) {
		w.write("M  CHG"+Convert.int2fixStrR(nAtoms,3," "));
		for (i = 0; i < atoms; i++) {
		    atom = molecule.getAtom(i);
		    if (atom.getCharge() != 0) {
			w.write(Convert.int2fixStrR(atom.uid,3," ")+
				Convert.int2fixStrR(atom.getCharge(),3," "));
		    }
		}
		w.write(nl);
	    }

	    nAtoms = 0;
	    for (i = 0; i < atoms; i++) {
		atom = molecule.getAtom(i);
		if (atom.getIsotope() != 0) nAtoms++;
	    }
	    if (nAtoms > MAX_PROPERTIES) {
		throw new MolfileException("Too many isotopes in molecule "+
					   "(maximum is "+MAX_PROPERTIES+")");
	    }
	    if (nAtoms > 0) {
		w.write("M  ISO"+Convert.int2fixStrR(nAtoms,3," "));
		for (i = 0; i < atoms; i++) {
		    atom = molecule.getAtom(i);
		    if (atom.getIsotope() != 0) {
			w.write(Convert.int2fixStrR(atom.uid,3," ")+
				Convert.int2fixStrR(atom.getIsotope(),3," "));
		    }
		}
		w.write(nl);
	    }

	    nAtoms = 0;
	    for (i = 0; i < atoms; i++) {
		atom = molecule.getAtom(i);
		if (atom.getRadical() != Atom_t.NORADICAL) nAtoms++;
	    }
	    if (nAtoms > MAX_PROPERTIES) {
		throw new MolfileException("Too many radicals in molecule "+
					   "(maximum is "+MAX_PROPERTIES+")");
	    }
	    if (nAtoms > 0) {
		w.write("M  RAD"+Convert.int2fixStrR(nAtoms,3," "));
		for (i = 0; i < atoms; i++) {
		    atom = molecule.getAtom(i);
		    if (atom.getRadical() != Atom_t.NORADICAL) {
			int radical;
			// Radical 1 is written as 2 and 2 as 1, the codes read converts from.
			switch (atom.getRadical()) {
			case 1:
			    radical = 2;
			    break;
			case 2:
			    radical = 1;
			    break;
			default:
			    radical = 0;
			    break;
			}
			w.write(Convert.int2fixStrR(atom.uid,3," ")+
				Convert.int2fixStrR(radical,3," "));
		    }
		}
		w.write(nl);
	    }

	    if (nSuperAtoms > 0) {
		int nSA = nSuperAtoms;
		// STY lines hold at most MAX_PROPERTIES groups; e.g. 10 groups give one line with indexes
		// 1 to 8 and a second with 9 and 10.
		while (nSA > 0) {
		    w.write("M  STY");
		    if (nSA > MAX_PROPERTIES) nEnd += MAX_PROPERTIES;
		    else nEnd += nSA;
		    w.write(Convert.int2fixStrR(nEnd-nStart,3," "));
		    for (i = nStart; i < nEnd; i++) {
			w.write(Convert.int2fixStrR(i+1,4," ")+" SUP");
			nSA--;
		    }
		    nStart += MAX_PROPERTIES;
		    w.write(nl);
		}
		// each list takes 16 slots: the count followed by the entries
		for (i = 0; i < nSuperAtoms; i++) {
		    w.write("M  SAL"+Convert.int2fixStrR(i+1,4," "));
		    nAtoms = superAtoms.atomLists[i*16];
		    w.write(Convert.int2fixStrR(nAtoms,3," "));
		    for (j = 0; j < nAtoms; j++) {
			w.write(Convert.int2fixStrR(superAtoms.atomLists[i*16+1+j],4,
						    " "));
		    }
		    w.write(nl);
		}
		for (i = 0; i < nSuperAtoms; i++) {
		    w.write("M  SBL"+Convert.int2fixStrR(i+1,4," "));
		    nAtoms = superAtoms.bondLists[i*16];
		    w.write(Convert.int2fixStrR(nAtoms,3," "));
		    for (j = 0; j < nAtoms; j++) {
			w.write(Convert.int2fixStrR(superAtoms.bondLists[i*16+1+j],4,
						    " "));
		    }
		    w.write(nl);
		}
		for (i = 0; i < nSuperAtoms; i++) {
		    w.write("M  SMT"+Convert.int2fixStrR(i+1,4," ")+" "+
			    superAtoms.names[i]+nl);
		}
		// Each group's connecting bond and its vector, the vector scaled down by 40 like atom
		// coordinates.
		for (i = 0; i < nSuperAtoms; i++) {
		    w.write("M  SBV"+Convert.int2fixStrR(i+1,4," ")+
			    Convert.int2fixStrR(superAtoms.cnctBonds[i],4," ")+
			    Convert.float2fixStrR(superAtoms.xVector[i]/40.0f,10,4)+
			    Convert.float2fixStrR(superAtoms.yVector[i]/40.0f,10,4)+
			    nl);
		}
	    }
	    w.write("M  END"+nl);

	    // The writer is closed here, so nothing, such as a "$$$$" line, can be appended through it
	    // after "M  END".
	    w.close();
	}
    }

}
