/*
 * Tracks every project opened in this session, plus the current project and the master that the
 * next named project will belong to. It maps full project names to directories under a base
 * directory, and all of one project's files share the core path <dir>/assemble with endings such
 * as .ass, .out, .out.ind, .sdf and .incmpl. Name dialogs (ProjectNameBox) collect names for
 * creating, opening and deleting projects. askForProjectName selects or creates the project and
 * its directory. newSubProject makes the current project the master of the next one. The output
 * methods check for the .out file before handing display to Project or SDF export to native code.
 */
package Upstream.Assemble;

import Upstream.JUME.IndexThread;
import Upstream.JUME.StructureDisplay;
import Upstream.Utilities.FileChooserTools;
import Upstream.Utilities.FileTools;
import Upstream.Utilities.GUI;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** manages the projects inside ASSEMBLE. If a
    given project is currently in the running state,
    new projects can also be called and executed in
    parallel. Projects can also be called recursively within
    each other, forming sub- and master projects
<p>
 implemented functionality of this class:
 <ul>
 <li> ask for a name of a new project or reopen an existing one
 <li> find the directory associated with a project, create this directory
 <li> delete a project or dependent sub-project
 <li> check, display and delete results, and export the structures
 <ul>
<p>
  */

public class ProjectManager {

	/**
	 * Placeholder names returned by getProjectName when no project is selected, so paths built
	 * from them point at directories of those names.
	 */
	public final static String  EMPTY="New Project";
        public final static String  EMPTYSUB="New Sub-Project";

	private final static String PROJECTS_DIR="Projects";

	public final static String OUTPUT_EXTENSION=".out";
        public final static String SDF_EXTENSION=".sdf";
        public final static String INCOMPLETE_EXTENSION=".incmpl";

	         static final String SYSTEM_NL  = System.getProperty("line.separator");
	         /**
	          * Used both to join names in full project names and in file paths, so a sub-project's
	          * directory lies inside its master's directory.
	          */
	         static final String SYSTEM_SEP = System.getProperty("file.separator");

	 /**
	  * A null current project means unnamed new input; a non-null master means the next named
	  * project becomes its sub-project.
	  */
	 private Project current_project=null;
	 private Project current_master_project=null;


	 private String basic_projects_dir=PROJECTS_DIR;
         /**
          * Holds Project objects, searched linearly by full name in findProject.
          */
         private Vector projects=new Vector();

	 private JFrame parent;
	 private AssembleGUI gui;

	 private ProjectNameBox calc_box=null;
	 private ProjectNameBox open_box=null;
	 private ProjectNameBox delete_box=null;

	 FileChooserTools file_chooser=null;
	 /**
	  * Becomes false once the chooser's first show call has returned; chooseSdfFile returns null
	  * if it is re-entered before that.
	  */
	 boolean first_chooser_call=true;

	 public ProjectManager(JFrame parent,AssembleGUI gui) {
	   this.parent=parent;
	   this.gui=gui;

           // Creates the base directory if it is missing, and exits the program if it cannot be
           // created or if a plain file has that name.
           String pdir_name=getBasicProjectDir();
	   File pdir=new File(pdir_name);
           if (!pdir.exists()) {
	     try {
	       FileTools.mkdir(pdir_name);
	     }
	     catch(IOException e) {
	       JOptionPane.showMessageDialog(
		 new JFrame(),
		 "Can't create the project directory " +
		 pdir_name + "\n" + e,
		 "Error",
		 JOptionPane.ERROR_MESSAGE);

	       System.exit(0);
	     }
	   }
	   else if (!pdir.isDirectory()) {
	       JOptionPane.showMessageDialog(
		 new JFrame(),
		 "Project directory is not a directory,\n" +
		 "please (re)move the file " + pdir_name,
		 "Error",
		 JOptionPane.ERROR_MESSAGE);

	       System.exit(0);
	   }
	 }

	 // project management: name tools

	 public boolean askForProjectName() {
	   // Each dialog is created on first use and reused afterwards.
	   if (calc_box==null) calc_box=new ProjectNameBox(this,parent,"Choose Project Name",ProjectNameBox.CALCULATE_DIALOG);

           // The valency panel is offered only for top-level projects; sub-projects pass null.
           calc_box.setValencyPanel(isSubProject() ? null : gui.getPreparedValencer());

	   calc_box.fillNameFieldBox(false);
	   calc_box.setLabels(current_master_project!=null);
	   calc_box.enableOverwrite(current_project!=null);
	   calc_box.setComboBoxToCurrentProject(current_project);
	   GUI.locate(parent,calc_box, GUI.CENTER);
	   calc_box.show();

           if (!calc_box.valid) return false;


	   String new_name=calc_box.getProjectName();

	   // The name qualified by the current master; for example, master "a" and input "b" give
	   // "a/b".
	   String new_incl_name=createInclName(new_name);

	   try {
	     // A typed name that collides with an existing directory needs confirmation; its directory
	     // is then emptied and a new Project object is created below.
	     if (!calc_box.overwrite() && projectExists(new_incl_name)) {
	       int rv=JOptionPane.showConfirmDialog(
		 parent,
		 "Project exists, overwrite?",
		 "Warning",
		 JOptionPane.YES_NO_OPTION,
		 JOptionPane.WARNING_MESSAGE);

	       if (rv!=JOptionPane.YES_OPTION) {
		 return false;
	       }
	       emptyProjectDir(new_incl_name);
	     }

	     // Overwrite reuses the current Project object, is refused while that project is running,
	     // and empties its directory.
	     if (calc_box.overwrite()) {

	       if (current_project.getState()==Project.RUNNING) {
		 JOptionPane.showMessageDialog(parent,"Cannot overwrite running project, abort first","Information",JOptionPane.INFORMATION_MESSAGE);
		 return false;
	       }

	       emptyProjectDir(getProjectName());
	     }
	     else {
	       current_project=new Project(new_name,current_master_project);
	       // a project of that name opened before gives way to the new one
	       projects.removeElement(findProject(current_project.getFullName()));
	       projects.addElement(current_project);
	     }

	     // mkdir errors are only printed inside createProjectDir, so they do not make this method
	     // return false.
	     createProjectDir(getProjectName());
	   }
	   catch(IOException e) { // project creation failed
	     System.out.println("Project creation failed: " + e);
	     return false;
	   }

	   return true;
	 }

	 // project management: project operations

	 public void newProject() {
	   current_master_project=null;
	   current_project=null;
	   gui.newInput();
	 }

	 public void newSubProject() {
	   // The current project becomes the master of the next one; if there is no current project,
	   // the next project is top-level.
	   current_master_project=current_project;
	   current_project=null;

	   gui.newInput();
	 }

	 public void setElementArray(char[] ea) {
	   current_project.setElementArray(ea);
	 }

	 public boolean isEmptyElementArray() {
	   if (current_project==null) return true;

	   char[] ea=current_project.getElementArray();
	   return (ea.length==0);
	 }

	 public boolean isSubProject() {
	   return (current_master_project!=null);
	 }

	 public boolean reopenProject(String name) {
	   // Succeeds only if the project directory exists; findOrCreate rebuilds any missing Project
	   // objects for the name and its masters.
	   File f=new File(getPath(name));
	   if (!f.exists()) return false;

	   current_project=findOrCreate(name);
	   current_master_project=current_project.getMasterProject();

	   return true;
	 }



	 public boolean openProject() {
           if (open_box==null) open_box=new ProjectNameBox(this,parent,"Open Project",ProjectNameBox.OPEN_DIALOG);

	   open_box.fillNameFieldBox(true);
	   open_box.setLabels(current_master_project!=null);
	   GUI.locate(parent,open_box, GUI.CENTER);
	   open_box.show();

           if (!open_box.valid) return false;

	   String project_name=open_box.getProjectName();

	   if (project_name==null) return false;

	   current_project=findOrCreate(project_name);
	   current_master_project=current_project.getMasterProject();

	   // Loads the saved input from the project's core path with the .ass ending.
	   gui.loadInput(getCoreName() + ".ass");

	   return true;
	 }

	 /**
	  * Splits at the last separator and recurses on the master part. For "a/b/c": master "a/b" and
	  * sub "c", then "a" and "b", then "" and "a". The empty name returns null, so "a" becomes
	  * top-level. Levels already in the list are reused, and each missing level is created and
	  * added.
	  */
	 private Project findOrCreate(String name) {
	   if (name.equals("")) return null;

           Project p=findProject(name);

	   if (p==null) {
	     String master_name,sub_name;

	     int index=name.lastIndexOf(SYSTEM_SEP);
	     if (index==-1) {
	       master_name="";
	       sub_name=name;
	     }
	     else {
	       master_name=name.substring(0,index);
	       sub_name=name.substring(index+1);
	     }

	     Project mp=findOrCreate(master_name);
	     p=new Project(sub_name,mp);
	     projects.addElement(p);
	   }

	   return p;
	 }

	 private Project findProject(String project_name) {
	   for (int i=0;i<projects.size();i++) {
	     Project p=(Project)projects.elementAt(i);
	     if (project_name.equals(p.getFullName())) {
	       return p;
	     }
	   }

	   return null;
	 }

	 public boolean deleteProject() {
           if (delete_box==null) delete_box=new ProjectNameBox(this,parent,"Delete Project",ProjectNameBox.DELETE_DIALOG);

	   delete_box.fillNameFieldBox(true);
	   GUI.locate(parent,delete_box, GUI.CENTER);
	   delete_box.show();

           if (!delete_box.valid) return false;

           String project_name=delete_box.getProjectName();

	   if (project_name==null) return false;

	   // Walks from the current project up through its masters, so neither the current project nor
	   // any of its ancestors can be deleted.
	   Project p=current_project;
	   while (p!=null) {
	     if (p.getFullName().equals(project_name)) {
	       JOptionPane.showMessageDialog(parent,"Cannot delete current project or master project","Information",JOptionPane.INFORMATION_MESSAGE);
	       return false;
	     }
	     p=p.getMasterProject();
	   }

	   int rv=JOptionPane.showConfirmDialog(
	     parent,
	     "Really delete project " + project_name,
	     "Warning",
	     JOptionPane.YES_NO_OPTION,
	     JOptionPane.WARNING_MESSAGE);

	   if (rv!=JOptionPane.YES_OPTION) {
	     return false;
	   }

	   try {
	     // Sub-project directories are nested under this path by getPath.
	     FileTools.deleteAllIncl(getPath(project_name));
	   }
	   catch (IOException e) {
	     System.out.println(e);
	     return false;
	   }

	   return true;
	 }


	 // project management: new results management

	 public String findOutput() {
	   if (current_project!=null) {
	     String out_name=getCoreName() + OUTPUT_EXTENSION;
	     File f=new File(out_name);

	     if (f.exists()) return out_name;
	   }

	   JOptionPane.showMessageDialog(parent,"No results yet","Warning",JOptionPane.WARNING_MESSAGE);
	   // An empty string, not null, signals missing output after the warning.
	   return "";
	 }

	 public void showOutput() {
           if (current_project!=null) {
	     String result_file   =getCoreName() + OUTPUT_EXTENSION;
	     String incomplete_file=getCoreName() + INCOMPLETE_EXTENSION;

	     String index_file=result_file + ".ind";

	     File f=new File(result_file);
	     if (f.exists()) {

	       long entries=current_project.getNumStructures();
	       // An index file is reused only if it is not older than the .out file; for example, a
	       // 4000-byte index gives 1000 structures. Otherwise a new index is built natively and
	       // its count returned.
	       if (entries==-1) {
		 // reuse an up-to-date index file (4 bytes per entry), otherwise rebuild it
		 File i=new File(index_file);
		 if (i.exists() && f.lastModified()<=i.lastModified()) {
		   entries=i.length()/4;
		 }
		 else {
		   entries=IndexThread.JNICreateIndex(result_file);
		 }

		 current_project.setNumStructures((int)entries);

	       }

	       // The marker file sets the abort flag, so the display title reports incomplete results.
	       if (new File(incomplete_file).exists()) {
		 current_project.setAborted();
	       }

	       current_project.showOutput(result_file);

	       return;
	     }
	   }

	   JOptionPane.showMessageDialog(parent,"No results yet","Warning",JOptionPane.WARNING_MESSAGE);
	 }


	 public void createSdfFile(String sdf_file) {
	   if (current_project!=null) {
	     String result_file=getCoreName() + OUTPUT_EXTENSION;

	     File f=new File(result_file);
	     if (f.exists()) {
               // A null argument means the user is asked; a null result from the chooser cancels
               // the export.
               if (sdf_file==null) sdf_file=chooseSdfFile();
	       if (sdf_file==null) return;

	       // The wait cursor is shown until the native call returns, then reset.
	       gui.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               StructureDisplay.JNICalc2D(result_file,sdf_file,1,10000000,0,null, current_project.getElementArray());
	       gui.frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	       return;
	     }
	   }

	   JOptionPane.showMessageDialog(parent,"No results yet","Warning",JOptionPane.WARNING_MESSAGE);
	 }

	 private String chooseSdfFile() {
	   String sdf_prompt="Sdf Files";
	   String[] sdf_filter={"sdf"};

	   if (file_chooser==null) {
	     file_chooser=new FileChooserTools(gui.frame);
	   }
	   else if (first_chooser_call) {
	     return null;
	   }

	   int rv;
	   boolean finished=false;
	   String filename;
	   // No shows the chooser again, Cancel returns null, and Yes or a name that does not exist
	   // yet ends the loop.
	   do {
	     filename=file_chooser.show("Select Name","Save",null,sdf_filter,sdf_prompt);
	     first_chooser_call=false;

	     if (filename==null) return null;

	     File f=new File(filename);
	     if (!f.exists()) return filename;

	     rv=JOptionPane.showConfirmDialog(parent,"File exists, overwrite?",
			   "Warning",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);

	     if (rv==JOptionPane.CANCEL_OPTION) return null;
	   } while (rv!=JOptionPane.YES_OPTION);

           return filename;
	 }


	 /**
	  * Runs only when the .out file exists; it then removes it, closes the display, and deletes
	  * the .out index, the .sdf file and its index if present. With with_warning false, no dialog
	  * appears.
	  */
	 public void deleteOutput(boolean with_warning) {
           if (current_project!=null) {
	     String result_file=getCoreName() + OUTPUT_EXTENSION;

	     File f=new File(result_file);
	     if (f.exists()) {
	       if (with_warning) {
		 int rv=JOptionPane.showConfirmDialog(
		   parent,
		   "Really delete output",
		   "Warning",
		   JOptionPane.YES_NO_OPTION,
		   JOptionPane.WARNING_MESSAGE);

		 if (rv!=JOptionPane.YES_OPTION) {
		   return;
		 }
	       }

	       f.delete();

	       // Clearing the display makes Project.showOutput build a new one rather than show one
	       // for deleted data.
	       current_project.removeDisplay();

	       f=new File(result_file + ".ind");

	       if (f.exists()) {
		 f.delete();
	       }

	       // result_file is reused for the SDF path from here on.
	       result_file=getCoreName() + SDF_EXTENSION;

	       f=new File(result_file);
	       if (f.exists()) {
		 f.delete();
	       }

	       f=new File(result_file + ".ind");

	       if (f.exists()) {
		 f.delete();
	       }

	       return;
	     }
	   }

	   if (with_warning) {
	     JOptionPane.showMessageDialog(parent,"No output to delete","Warning",JOptionPane.WARNING_MESSAGE);
	   }
	 }



	 private boolean projectExists(String name) {
	   File file=new File(getPath(name));
	   return file.exists();
	 }

	 public boolean outputExists() {
	   if (current_project!=null) {
	     String result_file=getCoreName() + OUTPUT_EXTENSION;

	     File f=new File(result_file);
	     if (f.exists()) {
	       return true;
	     }
	   }

	   return false;
	 }

	 private void emptyProjectDir(String name) {
	   try {
	     // Failures are only printed, so callers go on as if the directory were empty.
	     FileTools.deleteAllExcl(getPath(name)); // delete all files contained
	   }
	   catch (IOException e) {
	     System.out.println(e);
	   }
	 }

	 private void createProjectDir(String name) throws IOException {
	   try {
	     FileTools.mkdir(getPath(name));
	   }
	   catch (IOException e) {
	     System.out.println("Info: " + e);
	   }
	 }

	 private String createInclName(String name) {
	   return current_master_project==null ?
	   name :
           current_master_project.getFullName() + SYSTEM_SEP + name;
	 }

	 // project management: name tools

	 public String getTitle() {
	   return AssembleGUI.VERSION_STRING + "   Input of " + getProjectName();
	 }


	 /**
	  * The master project's directory, or the base directory for top-level projects;
	  * getMasterProjectOutputName adds assemble.out to it.
	  */
	 String getMasterProjectDir() {
	   if (current_master_project==null) return getBasicProjectDir();

	   return getPath(current_master_project.getFullName());
	 }

	 public String getMasterProjectOutputName() {
	   return getMasterProjectDir() + SYSTEM_SEP + "assemble" + OUTPUT_EXTENSION;
	 }


	 public String getProjectName() {
	   if (current_project==null) {
	     return current_master_project==null ? EMPTY : EMPTYSUB;
	   }

	   return current_project.getFullName();
	 }

	 public String getMasterProjectName() {
	   if (current_master_project==null) return "";

	   return current_master_project.getFullName();
	 }

	 public String getCoreName() {
	   return getPath(getProjectName()) + SYSTEM_SEP + "assemble";
	 }

	 // access tools for current project

	 public Project getCurrentProject() {
	   return current_project;
	 }

	 public String getBasicProjectDir() {
           return basic_projects_dir;
	 }

	 /**
	  * A null base directory makes paths relative to the working directory; with the default,
	  * "a/b" becomes "Projects/a/b".
	  */
	 private String getPath(String project_name) {
	   String path;
	   if (basic_projects_dir==null) { // current directory
	     path=project_name;
	   }
	   else {
	     path=basic_projects_dir + SYSTEM_SEP + project_name;
	   }
	   return path;
	 }

}
