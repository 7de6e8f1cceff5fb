package Upstream.Utilities;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
Navigation history with a current position.
push() drops everything after the current position and appends;
pop() moves back one step, undoPop() moves forward again.
A max_size of 0 means unlimited.
*/

class PreUndoStack {
Vector stack;
/**
 * Index of the current element; -1 until something is pushed.
 */
int current;
int max_size;
//----------------------------------------------------------------------
PreUndoStack(int max_size) {
  this.max_size = max_size;
  stack = new Vector(10);
  current = -1;
}
//----------------------------------------------------------------------
boolean       isEmpty() {
  // True with zero or one entry up to current, meaning there is nothing to step back to.
  return current <= 0;
}
//----------------------------------------------------------------------
boolean       isOnTop() {
  return (current == stack.size()-1);
}
//----------------------------------------------------------------------
void            push(Object o) {
  current++;
  // Truncates to indices 0 through the old current, dropping forward entries. Example: A,B,C at 2,
  // pop to 1, then push D gives A,B,D.
  stack.setSize(current);
  stack.addElement(o);
// if necessary remove an element off the bottom
  if (max_size > 0 && stack.size() > max_size) {
    // The oldest entry is dropped and current shifts so it still points at the same element.
    stack.removeElementAt(0);
    current--;
  }
}
//----------------------------------------------------------------------
// step back and return the previous element, or null at the bottom
Object        pop() {
  Object retobj = null;
  try {
    if (current > 0) {
      retobj = stack.elementAt(current-1);
      current--;
    }
  } catch (NoSuchElementException e) {
  }
  return retobj;
}
//----------------------------------------------------------------------
// step forward and return the next element, or null at the top
Object        undoPop() {
  Object retobj = null;
  try {
    if (current+1 < stack.size()) {
      current++;
      retobj = stack.elementAt(current);
    }
  } catch (NoSuchElementException e) {
  }
  return retobj;
}
//----------------------------------------------------------------------
}
