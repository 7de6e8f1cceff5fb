package Upstream.MolCT;

import java.util.Arrays;

/**
 * Singleton table of the elements, indexed by atomic number 0..154. 1..105 are the real
 * elements, 106 is the rest R, 107..132 the placeholders Ja..Jz that Assemble gives to
 * elements of a non-standard valency, and 133 the nitro group Qq. 0 and 134..154 are unused.
 */
public class ElementTable_t {

	public static final int SIZE= 155;

	// symbol, atomic weight, valencies (ascending, the first is the standard one); O is listed
	// with its valency twice, as Assemble's valencer offers only elements of several valencies
	// and its nitro groups take their O from that list
	private static final String DATA=
		"H 1.008 1;He 4.003 0;Li 6.941 1;Be 9.012 2;B 10.81 3;C 12.011 4;N 14.007 3,5;"
		+ "O 15.999 2,2;F 18.998 1;Ne 20.180 0;Na 22.990 1;Mg 24.305 2;Al 26.982 3;Si 28.086 4;"
		+ "P 30.974 3,5;S 32.065 2,4,6;Cl 35.453 1,3,5,7;Ar 39.948 0;K 39.098 1;Ca 40.078 2;"
		+ "Sc 44.956 3;Ti 47.867 4;V 50.942 5;Cr 51.996 3;Mn 54.938 2;Fe 55.845 2,3;Co 58.933 2,3;"
		+ "Ni 58.693 2;Cu 63.546 1,2;Zn 65.38 2;Ga 69.723 3;Ge 72.63 4;As 74.922 3,5;"
		+ "Se 78.96 2,4,6;Br 79.904 1,3,5,7;Kr 83.798 0;Rb 85.468 1;Sr 87.62 2;Y 88.906 3;"
		+ "Zr 91.224 4;Nb 92.906 5;Mo 95.96 6;Tc 98 7;Ru 101.07 3;Rh 102.906 3;Pd 106.42 2;"
		+ "Ag 107.868 1;Cd 112.411 2;In 114.818 3;Sn 118.71 2,4;Sb 121.76 3,5;Te 127.6 2,4,6;"
		+ "I 126.904 1,3,5,7;Xe 131.293 0;Cs 132.905 1;Ba 137.327 2;La 138.905 3;Ce 140.116 3;"
		+ "Pr 140.908 3;Nd 144.242 3;Pm 145 3;Sm 150.36 3;Eu 151.964 3;Gd 157.25 3;Tb 158.925 3;"
		+ "Dy 162.5 3;Ho 164.93 3;Er 167.259 3;Tm 168.934 3;Yb 173.054 3;Lu 174.967 3;"
		+ "Hf 178.49 4;Ta 180.948 5;W 183.84 6;Re 186.207 7;Os 190.23 4;Ir 192.217 4;"
		+ "Pt 195.084 2,4;Au 196.967 1,3;Hg 200.59 1,2;Tl 204.383 1,3;Pb 207.2 2,4;Bi 208.98 3,5;"
		+ "Po 209 2,4;At 210 1;Rn 222 0;Fr 223 1;Ra 226 2;Ac 227 3;Th 232.038 4;Pa 231.036 5;"
		+ "U 238.029 6;Np 237 5;Pu 244 4;Am 243 3;Cm 247 3;Bk 247 3;Cf 251 3;Es 252 3;Fm 257 3;"
		+ "Md 258 3;No 259 2;Lr 262 3;Rf 267 4;Db 268 5;R 0 1";

	private static ElementTable_t table= null;

	private String[] symbols= new String[SIZE];
	private double[] weights= new double[SIZE];
	private byte[][] valencies= new byte[SIZE][];
	private byte[] positive_add= new byte[SIZE];
	private byte[] negative_add= new byte[SIZE];
	private int[] alphabetic= new int[SIZE];

	private ElementTable_t() {
		String[] entries= DATA.split(";");
		Arrays.fill(symbols, "");
		symbols[0]= "?";
		for (int i= 0; i < SIZE; i++) {
			valencies[i]= new byte[] {-1};
		}
		for (int i= 0; i < entries.length; i++) {
			String[] field= entries[i].split(" ");
			String[] val= field[2].split(",");
			symbols[i+1]= field[0];
			weights[i+1]= Double.parseDouble(field[1]);
			valencies[i+1]= new byte[val.length];
			for (int j= 0; j < val.length; j++) {
				valencies[i+1][j]= Byte.parseByte(val[j]);
			}
			// A cation of groups 15 to 17 takes one bond more (N+, O+), an anion one less (O-);
			// carbon loses one either way, metals and boron group elements the reverse (B-).
			int group= getGroup(i+1);
			if (group == 18 || i+1 > 105) {
				continue;
			} else if (group >= 15) {
				positive_add[i+1]= 1;
				negative_add[i+1]= -1;
			} else if (group == 14) {
				positive_add[i+1]= -1;
				negative_add[i+1]= -1;
			} else {
				positive_add[i+1]= -1;
				negative_add[i+1]= 1;
			}
		}
		// the placeholders Ja..Jz are dummies, their valency comes from Assemble's valencer
		for (int i= 0; i < 26; i++) {
			symbols[107+i]= "J" + (char)('a'+i);
		}
		symbols[133]= "Qq";
		valencies[133]= new byte[] {1};
		Integer[] order= new Integer[SIZE];
		for (int i= 0; i < SIZE; i++) {
			order[i]= i;
		}
		// the symbols sorted alphabetically; unused slots sort last and map to 155
		Arrays.sort(order, (a, b) -> sortKey(a).compareTo(sortKey(b)));
		for (int i= 0; i < SIZE; i++) {
			alphabetic[i]= (symbols[order[i]].length() == 0 || order[i] == 0) ? SIZE : order[i];
		}
	}

	private String sortKey(int i) {
		return (symbols[i].length() == 0 || i == 0) ? "~" : symbols[i];
	}

	// periodic group 1..18 of a real element; lanthanides and actinides count as group 3
	private static int getGroup(int z) {
		int[] starts= {1, 3, 11, 19, 37, 55, 87};
		int period= 0;
		while (period < 6 && z >= starts[period+1]) {
			period++;
		}
		int pos= z - starts[period];
		if (period == 0) {
			return (z == 1) ? 1 : 18;
		} else if (period <= 2) {
			return (pos < 2) ? pos+1 : pos+11;
		} else if (period >= 5) {
			if (pos > 2 && pos < 17) {
				return 3;
			} else if (pos >= 17) {
				pos-= 14;
			}
		}
		return pos+1;
	}

	public static synchronized ElementTable_t getTable() {
		if (table == null) {
			table= new ElementTable_t();
		}
		return table;
	}

	/** 0 for an unknown symbol. */
	public short getAtomicNumber(String symbol) {
		for (short i= 1; i < SIZE; i++) {
			if (symbols[i].length() > 0 && symbols[i].equals(symbol)) {
				return i;
			}
		}
		return 0;
	}

	public String getAtomicSymbol(int atomic_no) {
		return symbols[atomic_no];
	}

	public double getAtomicWeight(int atomic_no) {
		return weights[atomic_no];
	}

	/** The i-th valency, ascending, the first being the standard one; -1 past the end. */
	public byte getValency(int atomic_no, int i) {
		return (i < valencies[atomic_no].length) ? valencies[atomic_no][i] : -1;
	}

	public int numberOfValencies(int atomic_no) {
		return (valencies[atomic_no][0] < 0) ? 0 : valencies[atomic_no].length;
	}

	/** The atomic number of the symbol of the given alphabetical rank, 155 past the last. */
	public int getAlphabetic(int rank) {
		return alphabetic[rank];
	}

	/** Valency change per unit of positive charge, for the i-th valency. */
	public byte getPositiveAdd(int atomic_no, int i) {
		return (i < numberOfValencies(atomic_no)) ? positive_add[atomic_no] : 0;
	}

	/** Valency change per unit of negative charge, for the i-th valency. */
	public byte getNegativeAdd(int atomic_no, int i) {
		return (i < numberOfValencies(atomic_no)) ? negative_add[atomic_no] : 0;
	}
}
