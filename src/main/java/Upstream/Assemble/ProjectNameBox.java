/*
 * A modal dialog that asks for a project name and returns the choice through its public fields and
 * getters. The combo box is filled with directory names found under the ProjectManager's project
 * directories. In calculate mode it also offers overwrite or new-project radio buttons, which lock
 * or unlock the name box. The caller builds it, may fill and preselect names, set the overwrite
 * option and attach a valency panel, then shows it. Afterwards the caller reads valid,
 * getProjectName() and overwrite().
 */
package Upstream.Assemble;

import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ProjectNameBox extends JDialog
                     implements ActionListener
  {

  /**
   * The constructor's type argument selects a mode. CALCULATE adds the radio buttons and makes the
   * name box editable, while OPEN and DELETE only relabel the OK button. Any other value keeps
   * "OK" and shows no radio buttons.
   */
  public static final byte CALCULATE_DIALOG = 1;
  public static final byte OPEN_DIALOG = 2; 
  public static final byte DELETE_DIALOG = 3; 

  JButton ok_button = GUI.newBldJButton("OK");
  JButton cancel_button = GUI.newBldJButton("Cancel");
  JRadioButton overwrite_button = new JRadioButton("Overwrite current project");
  JRadioButton new_button = new JRadioButton("Create new project");
  JLabel name_label = new JLabel("Name"); 
  JComboBox name_field = null;
  /**
   * Set true only by OK once the name check passes; show() clears it, so a dialog closed any other
   * way reads false.
   */
  public boolean valid = false;
  JFrame parent;
  ProjectManager pm;
  ValencyPanel valency_panel = null;
  JPanel main_panel;
  JPanel radio_panel;
  /**
   * Used both for the absolute bounds of the rows and, plus 30, for the panel's preferred width.
   */
  static final int WIDTH = 300;

  public ProjectNameBox(ProjectManager pm, JFrame parent, String title, byte type)
    {
    super(parent,title,true);
    final int HEIGHT = 30;
    final int X_LOC = 20;
    final int Y_LOC = 10;
    final int Y_DIST = HEIGHT; 
    this.parent = parent;
    this.pm = pm;  
    // Does the dialog open or delete a project ?
    if (type == OPEN_DIALOG)
      ok_button.setText("Open");
    else if (type == DELETE_DIALOG)
      ok_button.setText("Delete");  
    ok_button.addActionListener(this);
    cancel_button.addActionListener(this);
    // Command Panel
    JPanel command_panel = new JPanel(new GridLayout(1,0,5,5));
    command_panel.add(ok_button);
    command_panel.add(cancel_button);
    // Group Radio Buttons
    if (type == CALCULATE_DIALOG)
      {
      // Makes the two choices exclusive; outside calculate mode the buttons are never placed, so
      // they stay ungrouped.
      ButtonGroup group = new ButtonGroup();
      group.add(overwrite_button);
      group.add(new_button);
      }
    // Create name panel
    JPanel name_panel = new JPanel();
    name_panel.add(name_label);
    createNameFieldBox();
    name_panel.add(name_field);
    // Only in calculate mode can a new name be typed; otherwise a listed directory must be picked.
    if (type == CALCULATE_DIALOG)
      name_field.setEditable(true);           
    // radioButtonPanel
    radio_panel = new JPanel(null);
    int npx = X_LOC;
    int npy = Y_LOC;
    // Only include radio buttons if we are in the Calculate dialog
    if (type == CALCULATE_DIALOG)
      {
      overwrite_button.setBounds(X_LOC,Y_LOC,WIDTH,HEIGHT);
      radio_panel.add(overwrite_button);
      new_button.setBounds(X_LOC, Y_LOC+Y_DIST, WIDTH, HEIGHT);
      radio_panel.add(new_button);
      // In calculate mode the buttons take the rows at y=10 and y=40, so the name row moves to
      // y=10+2*30=70 and is indented to x=40.
      npy = Y_LOC+2*Y_DIST;
      npx = 2*X_LOC;
      }  
    name_panel.setBounds(npx,npy,WIDTH,HEIGHT);
    radio_panel.add(name_panel);
    radio_panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    radio_panel.setPreferredSize(new Dimension(WIDTH+30,200));
    // Main panel
    main_panel = new JPanel(new BorderLayout());
    main_panel.add(radio_panel, BorderLayout.NORTH);
    // Construct dialog main window
    getContentPane().add(main_panel, BorderLayout.NORTH);
    getContentPane().add(command_panel,BorderLayout.SOUTH);
    pack();
    overwrite_button.addActionListener(this);
    new_button.addActionListener(this);
    }
    
  /**
   * Replaces any earlier valency panel; null only removes it. Adding a panel shrinks the radio
   * area from 200 to 120 high, and pack() resizes the dialog.
   */
  public void setValencyPanel(Valencer valencer)
    {
    if (valency_panel != null)
      main_panel.remove(valency_panel);
    if (valencer == null)
      valency_panel = null;
    else
      {
      valency_panel = new ValencyPanel(valencer);
      main_panel.add(valency_panel, BorderLayout.CENTER);
      radio_panel.setPreferredSize(new Dimension(WIDTH+30,120));
      }
    pack();
    }
         
  void setLabels(boolean is_sub_project)
    {
    if (is_sub_project)
      {
      overwrite_button.setText("Overwrite current subproject");
      new_button.setText("Create new subproject");
      }
    else
      {
      overwrite_button.setText("Overwrite current project");
      new_button.setText("Create new project");      
      }
    }
    
  private void createNameFieldBox()
    {
    name_field = new JComboBox();
    name_field.setMaximumRowCount(10);
    name_field.setMinimumSize(new Dimension(30,100));
    }
    
  /**
   * true lists every directory under the basic project dir at any depth; false lists only the
   * top-level directories of the master project dir. The box is emptied first, so repeated calls
   * do not duplicate entries.
   */
  void fillNameFieldBox(boolean with_sub_dirs)
    {
    File projects_dir;
    // Get directory
    if (with_sub_dirs)
      projects_dir = new File(pm.getBasicProjectDir());
    else
      projects_dir = new File(pm.getMasterProjectDir());  
    // Clear the box  
    if (name_field.getItemCount() != 0)
      name_field.removeAllItems();
    addSubDirNames(projects_dir,"",with_sub_dirs);
    }
    
  /**
   * Depth-first walk that adds each directory before its children. Each name is the relative path
   * joined by SYSTEM_SEP, e.g. "a" then "a"+SEP+"b". Plain files are skipped.
   */
  private void addSubDirNames(File dir, String path, boolean with_sub_dirs)
    {
    String files[] = dir.list();
    // Missing or unreadable directory
    if (files == null)
      return;
    for (int i = 0; i < files.length; i++)
      {
      File subdir = new File(dir,files[i]);
      if (subdir.isDirectory())
        {
        String new_path = (path.equals("") ? 
                             files[i] :
                             path + ProjectManager.SYSTEM_SEP + files[i]);
        name_field.addItem(new_path);
        if (with_sub_dirs)
          addSubDirNames(subdir,new_path,with_sub_dirs);
        }  
      }  
    }
    
  // Select the name of the current project in the box
  void setComboBoxToCurrentProject(Project p)
    {
    if (p == null)
      return;
    // Needs an exact string match with p.getName(); if nothing matches, the current selection is
    // left as it was.
    for (int i = 0; i < name_field.getItemCount(); i++)
      {
      String name = (String)name_field.getItemAt(i);
      if (name.equals(p.getName()))
        {
        name_field.setSelectedItem(name);
        break;  
        }  
      }  
    }
   
  // Overwrite option only works, if we have a valid current project
  void enableOverwrite(boolean value)
    {
    // Mirrors what the radio listeners do. false forces "new" and unlocks the name box; true
    // selects "overwrite" and locks the name.
    if (!value)
      {
      overwrite_button.setEnabled(false);
      new_button.setSelected(true);
      name_field.setEnabled(true);
      name_label.setEnabled(true);
      }
    else
      {
      overwrite_button.setEnabled(true);
      overwrite_button.setSelected(true);
      name_field.setEnabled(false);
      name_label.setEnabled(false);
      }
    }
   
    
  String getProjectName()
    { 
    // On an editable box this is the typed text; it can be null if nothing is chosen. Trimming
    // turns "  " into "", so blank input fails the check in actionPerformed.
    String name = (String)name_field.getSelectedItem();
    return name == null ? null : name.trim();
    }
    
  boolean overwrite()
    {
    return overwrite_button.isSelected();
    }

  /** Closing the box with the window's X counts as Cancel, whatever an earlier OK set. */
  public void show()
    {
    valid = false;
    super.show();
    }

  public void actionPerformed(ActionEvent evt)
    {   
    if (evt.getSource() == ok_button)
      {
      String pn = getProjectName();
      // The name is checked only when "new" is selected; otherwise, as in Open and Delete dialogs,
      // an empty name still gives valid = true.
      if (new_button.isSelected() && (pn == null || pn.equals("")))
        {
        JOptionPane.showMessageDialog(parent,"Project name missing","Alert !!!",JOptionPane.ERROR_MESSAGE); 
        return;
        }  
      valid = true;
      hide();
      // The panel's edits reach the valencer only on OK; Cancel leaves them unapplied.
      if (valency_panel != null)
        valency_panel.updateValencer();
      }    
    else if (evt.getSource() == cancel_button)
      {
      valid = false;
      hide(); 
      } 
    else if (evt.getSource() == overwrite_button)
      {
      // Overwrite keeps the current project's name, so the name box is locked.
      name_field.setEnabled(false);
      name_label.setEnabled(false);
      }
    else if (evt.getSource() == new_button)
      {
      name_field.setEnabled(true);  
      name_label.setEnabled(true);
      }                
    }            
  }
