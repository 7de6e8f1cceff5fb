/*
 * Holds the state of one calculation project: its name, an optional master project, a
 * waiting/running/finished state, an abort flag, the external process, the result count, the
 * element array and an optional structure display. Chaining master projects gives a
 * separator-joined full name, which titles and directory paths are built from. setState and
 * setStateFinished drive a progress dialog that the project owns through its own hidden JFrame.
 * showOutput reuses the existing display while it is still valid; otherwise showResults builds a
 * new one from a result file.
 */
package Upstream.Assemble;

import Upstream.JUME.StructureDisplay;
import Upstream.JUME.StructureEditor;
import Upstream.Utilities.GUI;


import javax.swing.JFrame;

/**
<p>
  implemented functionality of this class:
  <ul>
  <li> register a JFrame with progress dialog to the project, displays
       a progress dialog during calculation (enables the project manager
       to have several projects simultaneously running)
  <li> register a process to the project
  <li> can delete the structure visualization if the output has been removed by the project manager
  <li> store the number of resulting structures and the element array
  <li> display a 2D representation of these structures
 <ul>
 */

public class Project {

	// possible states

	 public static final byte WAITING=0;
	 public static final byte RUNNING=1;
	 public static final byte FINISHED=2;

	 private String name;
	 private byte state=WAITING;
	 private boolean aborted=false;
	 /**
	  * -1 means the count is not known yet; ProjectManager.showOutput then derives it from the
	  * index file. A negative value passed to setStateFinished marks abnormal termination.
	  */
	 private int num_structures=-1;

	 private float calculation_time;

	 private transient ProgressDialog dialog;
	 transient JFrame frame;

         // for computation
	 Process process=null;

	 // for visualization
	 transient StructureDisplay stru_disp=null;

	 private Project master_project=null;

	 private String mol_form=null;
	 private char[] element_array;

	 /**
	  * master_project must be assigned before the dialog is built, because getTitleName reads the
	  * full name through it.
	  */
	 Project(String name,Project master_project) {
	   this.name=name;
	   this.master_project=master_project;

	   frame=new JFrame();

	   dialog=new ProgressDialog(
	              frame,
	              getTitleName(),
	              this);
	 }



	 private String getTitleName() {
	   return "Project " + getFullName();
	 }

	 private String getOutputName() {
	   return "Output of " + getFullName();
	 }


	 public int getNumStructures() {
	   return num_structures;
	 }

	 public boolean isAborted() {
	   return aborted;
	 }

	 public void setAborted() {
	   aborted=true;
	 }

	 public Project getMasterProject() {
	   return master_project;
	 }

	 public boolean isSubProject() {
	   return (master_project!=null);
	 }

	 public String getName() {
	   return name;
	 }
	 public byte getState() {
	   return state;
	 }


	 public void setProcess(Process process) {
	   this.process=process;
	 }
	 public void setNumStructures(int num) {
	   num_structures=num;
	 }
	 public void setElementArray(char[] ea) {
	   element_array=ea;
	 }
	 public char[] getElementArray() {
	   return element_array;
	 }

	 /**
	  * Recurses up the master chain; for example, master "a" with sub-project "b" gives "a" +
	  * separator + "b", and a deeper sub-project "c" gives "a/b/c" on Unix.
	  */
	 public String getFullName() {
	   return master_project==null ?
	              name :
                      master_project.getFullName() + ProjectManager.SYSTEM_SEP + name;
	 }

	 // interface ProgressDialog and ProjectManager

	 protected synchronized void abort() {
	   // Requires a process registered through setProcess. The flag is set before the process is
	   // destroyed, and the reference is cleared afterwards.
	   aborted=true;
	   process.destroy();
	   process=null;
	 }

	 public void setStateFinished(int num_structures) {
	   setState(FINISHED);

	   this.num_structures=num_structures;

	   // Zero still counts as a normal finish ("Finished, 0 structures found"); only negative
	   // counts such as -1 report abnormal termination.
	   if (num_structures>=0) {
	     setInfo("Finished, " + num_structures + " structures found");
	   }
	   else {
	     setInfo("Abnormal termination, no results");
	   }
         }

         public void setState(byte state) {
           this.state=state;

	   if (state==RUNNING) {
           // Entering RUNNING clears any earlier abort, so a restarted project is not shown as
           // incomplete; the dialog is then centred over the main window and raised.
           aborted=false;
           dialog.setTitle("Project " + getFullName() + " running ...");
           dialog.setButton("Abort");

	   GUI.locate(AssembleGUI.ass_gui.frame,dialog, GUI.CENTER);
           dialog.show();
           dialog.toFront();
         }
	 else {
	   dialog.setTitle("Project " + getFullName());
	   dialog.setButton("Close");
	 }

	 // Replaces the title set by the else branch, while the button stays "Close".
	 if (state==FINISHED) {
	   dialog.setTitle("Project " + getFullName() + " finished");
	 }


       }

       public void setInfo(String info) {
         dialog.setInfo(info);

         dialog.toFront();
        }

      public void setCalculationTime(float time) {
        calculation_time=time;
       }

      public void removeDisplay() {
        if (stru_disp!=null) {
	  stru_disp.closeFrame();
	 }
         stru_disp=null;

       }


        public void hideProgressDialog() {
	  dialog.hide();
	 }


	public void showOutput(String result_file) {
	  // A new display is built when none exists or when the editor preferences differ from those
	  // the display was made with; otherwise the existing frame is shown again.
	  if (stru_disp==null ||
	      stru_disp.prefsChanged(StructureEditor.prefs)) {
	    // With no reusable display and no result file, nothing is shown.
	    if (result_file==null) return;

	    showResults(result_file);

	  }
	  else {
	    stru_disp.showFrame();
	  }
	}



	public void showResults(String input) {

	  // Creates the editor first when it does not exist yet.
	  if (AssembleGUI.ass_gui.se==null) AssembleGUI.ass_gui.showJUME(false);

	  stru_disp=new StructureDisplay(input,0,element_array);


	  String title = "Output of " + getFullName();
	  // The aborted flag comes from abort() or from ProjectManager finding an incomplete marker
	  // file.
	  if (isAborted()) {
	    title = title + "   [incomplete results]";
	  }
	  stru_disp.newFrame(AssembleGUI.ass_gui.frame,title,2);


	}


	// debugging string

        public String toString() {
	  return "Project " + getFullName() + ":\n " +
	         (stru_disp==null ? "no display, ":"has display, ") +
	         (state==FINISHED ? "finished, ":"not finished, ") +
	         (aborted ? "aborted" : "not aborted");
	 }



}
