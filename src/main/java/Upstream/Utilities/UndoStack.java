/*
 * Keeps a bounded history of object states in a Vector, with a cursor, current, on the entry that
 * pop returns next. push discards everything from the cursor up before adding its entry.
 * setForUndo appends an entry without moving the cursor, pop moves the cursor down and undoPop
 * moves it back up. The with_copy flags store deep copies, so later changes to the live object do
 * not alter saved states.
 */
package Upstream.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.NoSuchElementException;
import java.util.Vector;

public class UndoStack
{
  Vector stack = new Vector();
  /**
   * Index of the entry pop returns next; -1 means there is nothing to pop.
   */
  int    current = -1;
  /**
   * One past the last pushed entry; changed only by push and by its trimming step.
   */
  int    top     = 0;
  int    count   = 0;
  int    max_stack = 0;

/*****************************************************************************/

  public UndoStack()
  {
    max_stack = 10;
  }

/*****************************************************************************/

  public UndoStack(int maxstack)
  {
    max_stack = maxstack;
  }

/*****************************************************************************/

  public final boolean isEmpty()
  {
    return (current == -1);
  }

/*****************************************************************************/

  public final boolean isOnTop()
  {
    return (current == top-1);
  }

/*****************************************************************************/

  public void setForUndo(Object o, boolean with_copy)
  {
    Object obj = o;
    if (with_copy) obj = deepClone(o);
    // The cursor does not move, so pop still returns the last pushed state and undoPop can reach
    // this one; the next push truncates it away.
    stack.addElement(obj);
  }

/*****************************************************************************/

  public void push(Object o, boolean with_copy)
  {
    Object obj = o;
    if (with_copy) obj = deepClone(o);
    current++;
    top = current + 1;
    // Drops every entry from index current up, including states above the cursor and any
    // setForUndo entry, so the new entry lands at index current.
    stack.setSize(current);
    stack.addElement(obj);
    // Past the limit, the oldest entry goes and the indices shift down; e.g. with max_stack 10,
    // the eleventh push leaves ten entries and current at 9.
    if (stack.size() > max_stack)
    {
      stack.removeElementAt(0);
      current--;
      top--;
    }
  }

/*****************************************************************************/

  public Object undoPop()
  {
    Object retobj = null;
    try
    {
      // the element read is two above the current one before incrementing
      if (current + 2 < stack.size())
      {
        // E.g. after push A, setForUndo B and pop, current is -1 and the size is 2, so this
        // returns B and leaves current at 0.
        current++;
        retobj = stack.elementAt(current+1);
      }
    }
    catch(NoSuchElementException e) { }
    return retobj;
  }

/*****************************************************************************/

  public Object pop()
  {
    Object retobj = null;
    try
    {
      if (current >= 0)
      {
        retobj = stack.elementAt(current);
        current--;
      }
    }
    catch(NoSuchElementException e) { }
    return retobj;
  }

/*****************************************************************************/

  public static Object deepClone(Object obj)
  {
    // Relies on Java serialization, so obj and everything it references must be Serializable; on
    // any failure the exception is printed and null is returned.
    Object ret_val = null;
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(obj);
      oos.flush(); oos.close();
      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
      ObjectInputStream ois = new ObjectInputStream(bais);
      ret_val = ois.readObject();
      ois.close();
    }
    catch (Exception e) { System.out.println(e); }
    return ret_val;
  }

/*****************************************************************************/

}
