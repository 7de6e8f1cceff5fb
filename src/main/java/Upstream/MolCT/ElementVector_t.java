/*
 * Holds a molecular formula as a count per atomic number, together with formula checks built on
 * those counts. The vector is filled by one of three constructors: all zeros, counted from a
 * molecule's atoms, or parsed from a formula string. When counting atoms, super atoms -1, -2 and
 * -3 are added as the sums of their elements, and count or parse failures set err rather than
 * throwing. The shared element table supplies symbols, atomic numbers, valence lists and
 * alphabetical order for output and for the double bond equivalent estimates. Formatting writes C
 * and H first, then the other elements in the table's alphabetical order.
 */
package Upstream.MolCT;

import Upstream.Utilities.Convert;

public class ElementVector_t {
    // static member
    private static transient ElementTable_t e_tab = ElementTable_t.getTable();

    // public member
    public short[] e;
    /**
     * 0 when filled without error; 1 for a null or atomless molecule or an empty string, 2 for a
     * leading lower-case letter or digit or an unknown element, 3 for a sign, 4 for an unknown
     * character or a zero count.
     */
    public short err;

    // empty constructor
    public ElementVector_t()
    {
        this.e = new short[ElementTable_t.SIZE];
        this.err = 0;

        for (int i = 0; i < ElementTable_t.SIZE; i++)
        {
            e[i] = 0;
        }
    }

    // constructor constructing from a molecular object
    public ElementVector_t(MolCT_t mol)
    {
        int i, atomCount = 0;
        short atomic_no;
        Atom_t atom;

        this.e = new short[ElementTable_t.SIZE];
        this.err = 0;

        // check molecule
        if (mol == null)
        {
            // e is already allocated, so a null molecule leaves an all-zero vector alongside err
            // 1.
            this.err = 1;

            return;
        }

        // initialize elements
        for (i = 0; i < ElementTable_t.SIZE; i++)
            e[i] = 0;

        // count numbers of elements
        for (i = 0; i < mol.getNumAtoms(); i++)
        {
            atom = mol.getAtom(i);

            atomic_no = atom.getAtomicNo();
            // A negative atomic number marks a super atom and adds its element totals; a negative
            // value other than -1, -2 or -3 adds nothing yet still counts toward atomCount.
            if (atomic_no < 0)
                switch (atomic_no)
                {
                    case -3: // Phenyl
                        e[1] += 5; e[6] += 6;
                        break;

                    case -2: // CO2H
                        e[1]++; e[6]++; e[8] += 2;
                        break;

                    case -1: // NO2
                        e[7]++; e[8] += 2;
                        break;
                }
            else
                e[atomic_no]++;

            atomCount++;
        }

        // A molecule with no atoms gives err 1 and an all-zero vector.
        if (atomCount == 0)
            this.err = 1;
    }

    // constructor constructing from a molecular formula string
    public ElementVector_t(String str)
    {
        // il is the read position and l the length until both are zeroed to force the last flush;
        // element and num_str collect the pending symbol and count, and first_char is true while
        // no symbol is pending.
        int l, n, il = 0;
        short e_byte;
        boolean first_char = true;
        String num_str = "", element = "";

        // initialize elements
        this.e = new short[ElementTable_t.SIZE];
        this.err = 0;

        for (int i = 0; i < ElementTable_t.SIZE; i++)
            e[i] = 0;

        l = str.length();
        if (l < 1)
        {
            err = 1;

            return;
        }

        // parse molecular formula string; reaching the end once more flushes the last element
        while (il <= l)
        {
            // Zeroing both makes the l == 0 test below true, so the pending element is flushed
            // while reading charAt(0); the next pass only restarts a symbol, and the loop ends
            // once il passes zero.
            if (il == l)
                il = l = 0;

            // An upper-case letter met while a symbol is pending falls through to the flush
            // without advancing il, so it is read again to start the next symbol; for "CH4", C is
            // flushed when H is met and H with 4 at the end, giving e[6]=1 and e[1]=4.
            if (Character.isUpperCase(str.charAt(il)) || l == 0)
            {
                if (first_char)
                {
                    element = Convert.char2str(str.charAt(il));
                    first_char = false;
                    il++;

                    continue;
                }
            }
            else
            {
                if (Character.isLowerCase(str.charAt(il)))
                {
                    if (first_char)
                    {
                        this.err = 2; // char cannot be lower case

                        return;
                    }

                    element = element + Convert.char2str(str.charAt(il));
                    il++;

                    continue;
                }

                if (Character.isDigit(str.charAt(il)))
                {
                    if  (first_char)
                    {
                        this.err = 2; // char cannot be a digit

                        return;
                    }

                    num_str = num_str + Convert.char2str(str.charAt(il));
                    il++;

                    continue;
                }

                if (str.charAt(il) == '+' || str.charAt(il) == '-')
                {
                    this.err = 3; // char is sign

                    return;
                }

                // Spaces are skipped anywhere, so "C 2" parses like "C2".
                if (str.charAt(il) == ' ')
                {
                    il++;

                    continue;
                }

                this.err = 4; // unknown char

                return;
            }

            // A result of 0 from the element table is treated as an unknown symbol.
            e_byte = e_tab.getAtomicNumber(element);
            if (e_byte == 0)
            {
                this.err = 2; // unknown element

                return;
            }

            // No digits means a count of one, and repeated symbols add up, so "CH3CH3" gives
            // e[6]=2 and e[1]=6.
            if (num_str.equals(""))
                e[e_byte]++;
            else
            {
                n = Convert.str2int(num_str);
                // An explicit zero count such as "C0" is rejected.
                if (n == 0)
                {
                    this.err = 4; // number is equal zero

                    return;
                }

                e[e_byte] += n;
            }

            num_str = "";
            element = "";
            first_char = true;
        }
    }

    // getNumber
    public int getNumber(int i)
    {
        // i must lie within 0..SIZE-1.
        return e[i];
    }

    // getSymbol
    public String getSymbol(int i)
    {
        return e_tab.getAtomicSymbol(i);
    }

    // getDefaultValency
    public byte getDefaultValency(int i)
    {
        // Uses the entry at position 0 of the element's valence list.
        return e_tab.getValency(i, 0);
    }

    // toString: molecular formula with whitespaces
    public String toString()
    {
        return this.toString(true, false);
    }

    // toString: molecular formula with/without whitespaces
    public String toString(boolean with_space, boolean ass_type)
    {
        int at_num;
        StringBuffer mol_form = new StringBuffer("");

        // border is the count a symbol must exceed to get a number appended: with ass_type a count
        // of 1 prints as "C1", otherwise as "C".
        int border = (ass_type == true) ? 0 : 1;

        // print C and H first according to Hill notation
        mol_form.append(writeSymbol(6, border, with_space));
        // For e[6]=2, e[1]=6, e[8]=1 with spaces this yields "C2 H6 O ", including the trailing
        // space.
        mol_form.append(writeSymbol(1, border, with_space));

        // print remaining elements sorted alphabetically
        for (int i = 0; i < ElementTable_t.SIZE; i++)
        {
            at_num = e_tab.getAlphabetic(i);

            // Skips C and H, already written, and any table entry outside e's range; zero counts
            // would print nothing anyway.
            if (at_num != 1 && at_num != 6 && at_num < ElementTable_t.SIZE)
                if (e[at_num] != 0)
                    mol_form.append(writeSymbol(at_num, border, with_space));
        }

        return mol_form.toString();
    }

    private String writeSymbol(int i, int border, boolean with_space)
    {
        return writeSymbol(i, border, with_space, 0);
    }

    /**
     * corr is subtracted from the count before formatting, and a result of zero or less gives an
     * empty string; e[1]=4 with corr 1 and border 1 prints "H3".
     */
    public String writeSymbol(int i, int border, boolean with_space, int corr)
    {
        if (e[i] - corr <= 0)
            return "";

        String sym = e_tab.getAtomicSymbol(i);
        if (e[i] - corr > border)
            sym = sym + (e[i] - corr);

        if (with_space == true)
            sym = sym + " ";

        return sym;
    }

    // exact equivalence of molecular formulas
    public boolean equals(ElementVector_t ev)
    {
        // Overloads rather than overrides Object.equals, so it is chosen only where the argument's
        // static type is ElementVector_t.
        for (int i = 0; i < ElementTable_t.SIZE; i++)
            if (e[i] != ev.e[i])
                return false;

        return true;
    }

    // determine if an ElementVector contains/exceeds another one
    // returns true if this exceeds ev for any element
    public boolean exceeds(ElementVector_t ev)
    {
        // True at the first index where this count is larger; if every checked count is equal or
        // smaller the result is false.
        for (int i = 0; i < 106; i++)
            if (e[i] > ev.e[i])
                return true;

        return false;
    }

    // estimate if molecular formula represents a radical structure
    public boolean isRadical()
    {
        // dbe holds twice the double bond equivalent: 2 plus, per atom, its first-listed valence
        // minus 2, skipping elements whose first valence is -1; with valences 4 for C and 1 for H,
        // CH3 gives 2+2-3=1, odd and so radical, while CH4 gives 0.
        int dbe = 2;

        for (int i = 0; i < ElementTable_t.SIZE; i++)
            if (e[i] > 0 && e_tab.getValency(i, 0) > -1)
		dbe += e[i] * (e_tab.getValency(i, 0) - 2);

	// Detects an odd sum, negative sums included, because Java integer division truncates toward
	// zero.
	return ((dbe/2)*2 != dbe);
    }

    // getNumAtoms
    public int getNumAtoms()
    {
	int atoms = 0;

	for (int i = 0; i < ElementTable_t.SIZE; i++)
	    atoms += e[i];

	return atoms;
    }

    // getMinDBE
    public int getMinDBE()
    {
        // Same sum as isRadical, halved with truncation; with C valence 4 and H valence 1, C6H6
        // gives (2+12-6)/2=4.
        int dbe = 2;

        for (int i = 0; i < ElementTable_t.SIZE; i++)
            if (e[i] > 0 && e_tab.getValency(i, 0) > -1)
                dbe += e[i] * (e_tab.getValency(i, 0) - 2);

        return dbe/2;
    }

    // getMaxDBE
    public int getMaxDBE()
    {
        int j, dbe_j, dbe = 2;

        for (int i = 0; i < ElementTable_t.SIZE; i++)
            if (e[i] > 0 && e_tab.getValency(i, 0) > -1)
            {
                // Walks the valence list until -1 and keeps the last entry before it, so each
                // element contributes its last-listed valence.
                j = 0; dbe_j = 0;
                while (e_tab.getValency(i, j) > -1)
                    dbe_j = e_tab.getValency(i, j++);

                // Atomic numbers 9, 17, 35 and 53 are F, Cl, Br and I, set to valence 1 whatever
                // their list holds.
                if (i == 9 || i == 17 || i == 35 || i == 53)
                    dbe_j = 1; // halogens are treated as monovalent

                dbe += e[i] * (dbe_j - 2);
            }

        return dbe/2;
    }

    // isInList: check if molform is in molform_list
    public boolean isInList(String[] molform_list)
    {
        // Each entry is parsed afresh and compared count by count; a null or empty list yields
        // false.
        if (molform_list == null)
            return false;

        for (int i = 0; i < molform_list.length; i++)
        {
            ElementVector_t ev = new ElementVector_t(molform_list[i]);

            if (this.equals(ev) == true)
                return true;
        }

        return false;
    }
}
