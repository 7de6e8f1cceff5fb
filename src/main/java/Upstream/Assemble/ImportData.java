package Upstream.Assemble;

import Upstream.JUME.StructureDisplay;
import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;
import Upstream.MolCT.ElementTable_t;
import Upstream.MolCT.MolCT_t;
import Upstream.MolCT.Molfile;
import Upstream.MolCT.MolfileException;
import Upstream.Utilities.Convert;
import Upstream.Utilities.FileChooserTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;

/**
 *  This class implements the functionality of importing a DATA FILE. First, the
 *  molecular formula, options and atoms are read from the data file. Then, the
 *  molecular fragments (BADLIST, GOODLIST) are read from the MOL files which are
 *  named in the data file.<p>
 *  The molecules are rendered with the JUME tool in 2D.
 *
 */
class ImportData {
   FileChooserTools file_chooser           = null;
   boolean          first_chooser_call     = true;
   /**
    * Set as a side effect of read() and kept between imports, so a data file without these lines
    * reuses the names from a previous import.
    */
   String           goodlist               = null;
   String           badlist                = null;
   private Vector   frgd_vector;
   static final     String SYSTEM_NL       = System.getProperty( "line.separator" );

 /**
  *  Method which implements the popup to open the data file.
  */
   public void load ( JFrame parent, AssembleGUI assemble )
   {
      String        filename;
      InputData_t   imp_data;
      FileReader    fReader;
      BufferedReader bReader;

      // A fresh vector on each load, so fragments from an earlier import are not added again.
      frgd_vector = new Vector( 8, 8 );

      if ( null == (filename = chooseDatFile(parent, "Import Data", "Open")) )
         return;

      fReader = null; bReader = null;
      imp_data = null;
      try {
         fReader = new FileReader(filename);
         bReader = new BufferedReader(fReader);
         imp_data = read( bReader );
      } catch (Exception e) {
         System.out.println(e);
      } finally {
         if (bReader != null) try { bReader.close(); } catch (IOException ex) { }
       }

      // Any failure while reading, including a blank line in the data file, abandons the import
      // before the GUI is touched.
      if ( imp_data == null )
         return;

      /*
       * Now the name of the good and bad list has been obtained, as well as all
       * other relevant data. Update the GUI and open the molecule files to read
       * the composition of the molecular fragments to display.
       */
      assemble.removeAllFragments();
      // The GUI takes the new data before the molecule files are read; if they fail, the GUI shows
      // the new data with no fragments.
      assemble.inp_data = imp_data;
      assemble.updateGUI();

      // A missing list name or file ends up in the catch, and that list contributes no fragments.
      // Fragments read before a failure are kept.
      try {
         fReader = new FileReader(goodlist);
         bReader = new BufferedReader(fReader);
         readMolecules( true, bReader );
      } catch (Exception e) {
         System.out.println(e);
      } finally {
         if (bReader != null) try { bReader.close(); } catch (IOException ex) { }
       }

      try {
         fReader = new FileReader(badlist);
         bReader = new BufferedReader(fReader);
         readMolecules( false, bReader );
      } catch (Exception e) {
         System.out.println(e);
      } finally {
         if (bReader != null) try { bReader.close(); } catch (IOException ex) { }
       }

      addFragments( assemble );
   }

 /**
  *  Method to read in the data file. An InputData_t object will be created
  *  and filled with all the relevant information; the names of the good and
  *  bad list are stored in this object.
  */
   private InputData_t read ( BufferedReader bReader ) throws IOException {
      String           buffer = "";
      StringTokenizer  tokens = null;
      LineNumberReader lReader = new LineNumberReader( bReader );
      String           word;
      InputData_t      data = new InputData_t();

      for ( buffer = lReader.readLine(); buffer != null; buffer = lReader.readLine() ) {
         tokens = new StringTokenizer ( buffer );
         // A blank line makes nextToken throw, which ends the whole read.
         word = tokens.nextToken();
         if ( word.equals("Mol_Form:") )
            data.mol_form = tokens.nextToken();
         else if ( word.equals("Badlist:") )
            badlist = tokens.nextToken();
         else if ( word.equals("Goodlist:") )
            goodlist = tokens.nextToken();
         else if ( word.equals("C13_Signals:") ) {
            // E.g. "C13_Signals: min: 3 max: 8" sets 3 and 8. Either part may be left out, but min
            // must come before max.
            word = tokens.nextToken();
            if ( word.equals("min:") ) {
               data.sym_min = Convert.str2int( tokens.nextToken() );
               if ( tokens.hasMoreTokens() )
                  word = tokens.nextToken();
            }
            if ( word.equals("max:") )
               data.sym_max = Convert.str2int( tokens.nextToken() );
         }
         else if ( word.equals("Atom:") ) {
            // E.g. "Atom: C H: 0 min: 2 max: 4". The parts H, min and max may be left out but not
            // reordered.
            AtomHbr_t atom = new AtomHbr_t();
            atom.atm = tokens.nextToken();
            word = tokens.hasMoreTokens() ? tokens.nextToken() : "";
            if ( word.equals("H:") ) {
               atom.hdr = Convert.str2int( tokens.nextToken() );
               if ( tokens.hasMoreTokens() )
                  word = tokens.nextToken();
            }
            if ( word.equals("min:") ) {
               atom.min = Convert.str2int( tokens.nextToken() );
               if ( tokens.hasMoreTokens() )
                  word = tokens.nextToken();
            }
            if ( word.equals("max:") )
               atom.max = Convert.str2int( tokens.nextToken() );
            data.atom_vector.addElement( atom );
         }
      }
      return data;
   }

 /**
  *  Method to read in all the molecules from the text stream and to store
  *  them as fragment data. Goodlist fragments occur exactly once without
  *  overlaps, badlist fragments must not occur and may overlap.
  */
   private void readMolecules ( boolean goodlist, BufferedReader bReader )
      throws MolfileException, IOException, NumberFormatException {
      MolCT_t mol_read = null;
      // Badlist defaults: min and max 0 with overlaps allowed. Goodlist fragments occur exactly
      // once with no overlaps.
      boolean over     = true;
      int     min      = 0;
      int     max      = 0;
      if ( goodlist ) {
         max = 1; min = 1; over = false;
      }

      // might throw a MolfileException :-(
      mol_read = Molfile.read ( bReader, SYSTEM_NL, true, 0.0 );
      while ( mol_read != null ) {
         FragData_t frgd = new FragData_t( mol_read );
         frgd.overlap    = over;
         frgd.min        = min;
         frgd.max        = max;
         frgd_vector.addElement( frgd );
         mol_read = Molfile.readNext( true );
      }
   }

   private void addFragments( AssembleGUI assemble )
   {
      FragData_t    frag;
      FileWriter    fWrt;
      FileReader    fRdr;
      BufferedWriter bWrt;
      BufferedReader bRdr;
      File          f1, f2;
      String        res;

      frag = null; fWrt = null; fRdr = null; bWrt = null; bRdr = null;
      // Each fragment is saturated, written to temp_0d in the working directory, given 2D
      // coordinates in temp_2d, and then read back.
      for ( int i=0; i<frgd_vector.size(); i++ ) {
         frag = (FragData_t)frgd_vector.elementAt(i);

         // fill the free valencies with R atoms
         saturateFrag(frag.mol);

         try {
            fWrt   = new FileWriter( "temp_0d" );
            bWrt    = new BufferedWriter( fWrt );
            Molfile.write( frag.mol, SYSTEM_NL, bWrt );
            // closed here, so the 2D calculation reads the whole molfile
            bWrt.close();
         } catch ( Exception e ) { System.out.println(e); }

         /*
          * Now, let's call JUME to evaluate 2D coordinates for this fragment.
          */
         res = StructureDisplay.JNICalc2D( "temp_0d", "temp_2d", 1, 1, 0, null, null );

         // An error result stops the loop, so this fragment and all later ones are not added.
         if ( res.startsWith("Error") )
         {
            System.out.println( res );
            return;
         }

         try {
            fRdr  = new FileReader( "temp_2d" );
            bRdr  = new BufferedReader( fRdr );
            // returned molecule will be _2d :-)
            frag.mol = Molfile.read ( bRdr, SYSTEM_NL, true, 0.0 );
         } catch ( Exception e ) { System.out.println(e);
         } finally {
            if (bRdr != null) try { bRdr.close(); } catch (IOException ex) { }
            if (bWrt != null) try { bWrt.close(); } catch (IOException ex) { }
            // The file names are fixed and are deleted on every pass, so the next fragment never
            // reads stale coordinates.
            f1 = new File("temp_0d");
            if ( f1.exists() )
               f1.delete();
            f2 = new File("temp_2d");
            if ( f2.exists() )
               f2.delete();
         }
         // If reading temp_2d failed, frag.mol still holds the saturated molecule without new
         // coordinates.
         assemble.addFragment( frag, true );
      }
   }

   private void saturateFrag( MolCT_t frag )
   {
      int   nAtoms;
      Atom_t atom;
      Atom_t r_atom;
      int   a, ih, fh;

      // Counted before the loop, so the R atoms added below are not visited again.
      nAtoms = frag.getNumAtoms();
      ElementTable_t.getTable();

      for ( int i=0; i<nAtoms; i++ )
      {
         atom = frag.getAtom(i);
         // hydrogens are skipped
         a    = atom.getAtomicNo();
         if ( a > 1 ) {
            ih   = atom.getImplicitHydrogens();
            // getFixHydrogens gives -1 when no count is fixed, which counts as none fixed
            fh   = Math.max( 0, atom.getFixHydrogens() );
            // One R atom per implicit hydrogen that is not fixed, e.g. 3 implicit and 1 fixed give
            // two R atoms.
            for ( int j=0; j<ih-fh; j++ )
            {
               // add new R atom (element index 106) with a single bond
               r_atom = frag.addAtom ( (short)106 );
               frag.connectAtoms( atom, r_atom, Bond_t.SINGLE_BOND );
            }
         }
      }
   }

 /**
  *  Method to open up a data file selection dialog
  */
   private String chooseDatFile ( JFrame parent, String title, String button )
   {
      String       filename;
      String    data_prompt = "Data Files";
      String[] data_filter  = { "dat" };

      // The chooser is created once and reused. The null return occurs only if it exists but an
      // earlier show never completed.
      if (file_chooser == null)
         file_chooser = new FileChooserTools( parent );
      else if ( first_chooser_call )
         return null;

      filename = file_chooser.show( title, button, null, data_filter, data_prompt );
      first_chooser_call = false;
      return filename;
   }
}
