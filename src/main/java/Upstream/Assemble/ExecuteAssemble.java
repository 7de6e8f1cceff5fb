/*
 * Runs an external assembly program on a separate thread, passing it the input and output paths,
 * and follows its progress by reading its standard output line by line. Each line goes to
 * monitorProgress, which updates the project's info text, the structure count and the calculation
 * time. The line formats it reads differ between sub-projects and ordinary projects. Once the
 * program ends, the count sent to the project picks the outcome: an abort or error message, a "no
 * structures" warning, or the results display. The progress dialog is hidden last.
 */
package Upstream.Assemble;

import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.Convert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ExecuteAssemble extends Thread {
   static int    res_num = 1;
   String        program;
   String        input;
   String        output;
   String        incomplete;
   CloseableJFrame parent;
   Project       project;
   /**
    * Stays -1 unless a structure count line is parsed, so -1 marks an error or an aborted run in
    * the branch at the end of run.
    */
   int           num_structures = -1;

   ExecuteAssemble ( String program, String input, String output, String incomplete, CloseableJFrame parent, Project project ) {
      this.program = program;
      this.input   = input;
      this.output  = output;
      this.parent  = parent;
      this.project = project;
      this.incomplete = incomplete;
   }

   public void run() {
      Process process;
      String  sline;

      System.out.println ( "running ExecuteAssemble " + program + " \"" + input + "\" \"" + output + "\"" );

      // marker file, deleted again once the calculation has completed
      File incomplete_file = new File(incomplete);

      try {
         Runtime runtime       = Runtime.getRuntime();
               // one argument each, so a path with blanks reaches the program whole
               process         = runtime.exec ( new String[] { program, input, output } );
         InputStream is        = process.getInputStream();
         BufferedReader in     = new BufferedReader( new InputStreamReader(is) );

         System.out.println ( "Waiting for Assemble lines to arrive" );
         project.setInfo( "Preparing for calculation ..." );
         project.setState( Project.RUNNING );
         // The process is handed to the project before any output is read, so the project holds it
         // while the program is still running.
         project.setProcess( process );
         // Creates the empty marker file; it is deleted only when a count of zero or more was
         // reported, so it stays behind after errors and aborts.
         new FileWriter( incomplete_file ).close();

         // readLine returns null only when the program closes its output, so this loop usually
         // ends as the program exits; waitFor then collects the exit.
         while ( (sline = in.readLine()) != null )
            monitorProgress( sline );

         process.waitFor();

      } catch ( IOException e ) { System.out.println ( "Exe Thread: " + e ); }
        catch ( InterruptedException e ) { System.out.println ( "Exe Thread: " + e ); }
        
      System.out.println ( "Finished ExecuteAssemble" );
      project.setStateFinished( num_structures );

      if ( num_structures == -1 )
      {
         // An aborted run still shows whatever the output file holds, with a warning first.
         if ( project.isAborted() )
         {
            JOptionPane.showMessageDialog ( parent, "Calculation aborted, incomplete results", "Warning", JOptionPane.WARNING_MESSAGE );
            project.showResults( output );
         }
         else
            JOptionPane.showMessageDialog ( parent, "Error(s) occurred during calculation!", "Error", JOptionPane.ERROR_MESSAGE );
      }
      else if ( num_structures == 0 )
      {
         incomplete_file.delete();
         JOptionPane.showMessageDialog ( parent, "No structures have been calculated!", "Result", JOptionPane.WARNING_MESSAGE );
      }
      else
      {
         incomplete_file.delete();
         project.showResults( output );
      }

      try {
         // showMessageDialog is modal and blocks this thread, so the two-second pause starts only
         // after the user dismisses the message.
         Thread.sleep(2000);
      } catch (InterruptedException e) { }

      project.hideProgressDialog();
   }

   /*
    * Monitor progress as it arrives from the Assemble program
    */
   private void monitorProgress (String sline)
   {
      StringTokenizer tok;
      int s;

      System.out.println( "Assemble: '" + sline + "'");

      // Sub-projects report their count on the "Editor has passed" line; ordinary projects report
      // it on "Number of structures:".
      if ( project.isSubProject() )
      { if ( sline.startsWith("Reading input") )             { project.setInfo( sline );  }
        else if ( sline.startsWith("Processed:") )          { project.setInfo( sline );  }
        else if ( sline.startsWith("Editor has passed") )
        {
           tok = new StringTokenizer( sline );
           for ( s=0; s<3; s++ )
               tok.nextToken();
           // Skips three words and parses the fourth, e.g. "Editor has passed 7 ..." gives 7.
           num_structures = Integer.parseInt( tok.nextToken() );
           return;
        }
      }
      else
      { if ( sline.startsWith("Structure:") )
        {
           try {
              // "Structure: " is 11 characters long, so "Structure: 42, ..." yields "42" up to the
              // first comma; any parse failure leaves the info text unchanged.
              int num_s = Integer.parseInt( sline.substring(11,sline.indexOf(",")) );
              project.setInfo( num_s + " structures assembled" );
           } catch ( Exception e ) { }
        }
        else if ( sline.startsWith("Initialized ") )      { project.setInfo( "Initialized successfully" ); }
        else if ( sline.startsWith("Number of structures:") )
        {
           tok = new StringTokenizer( sline );
           for ( s=0; s<3; s++ )
               tok.nextToken();
           // Adding the comma as a delimiter drops a trailing comma, so "Number of structures: 12,
           // ..." gives "12".
           String num_str = tok.nextToken(" ,");
           num_structures = Convert.str2int( num_str );
           return;
        }
        else if ( sline.startsWith("Total computation time") )
        {
           tok = new StringTokenizer( sline );
           for ( s=0; s<3; s++ )
               tok.nextToken();
           // Takes the fourth word of the line as the time in the unit the program prints.
           String time_str = tok.nextToken();
           project.setCalculationTime( Convert.str2float(time_str) );
           return;
        }
      }
   }
}
