/*
 * Combo box editor that hands a typed atom symbol to a StructureEditor when the mouse leaves the
 * field. Entering records the current text and leaving compares against it, so setCurrentAtom is
 * called only when the text changed.
 */
package Upstream.JUME;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Subclass of BasicComboBoxEditor
 */
class AtomComboBoxEditor extends BasicComboBoxEditor
{
  StructureEditor structure_editor;
  String last_symbol = null;

  AtomComboBoxEditor ( StructureEditor se )
  {
    structure_editor = se;
    editor.addMouseListener ( new MouseAdapter()
    {
      @Override
      public void mouseEntered ( MouseEvent e )
      {
        handleMouseEntered();
      }

      @Override
      public void mouseExited ( MouseEvent e )
      {
        handleMouseExited();
      }
    } );
  } // AtomComboBoxEditor()

  final void handleMouseEntered()
  {
    // Focus plus full selection lets typing a new symbol replace the old one at once.
    editor.requestFocus();
    editor.selectAll();
    last_symbol = editor.getText();
  }

  final void handleMouseExited()
  {
    if ( !editor.getText().equals ( last_symbol ) )
    {
      structure_editor.setCurrentAtom ( editor.getText() );
    }
    editor.transferFocus();
  }

} // AtomComboBoxEditor()
