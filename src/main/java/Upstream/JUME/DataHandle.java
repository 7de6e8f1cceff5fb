/*
 * Observable holder of one object; setObject marks it changed, but observers hear of it only once
 * a caller invokes notifyObservers.
 */
package Upstream.JUME;

import java.util.Observable;

/**
 * DataHandle
 */
public class DataHandle extends Observable
{
  Object handle;

  public DataHandle()
  {
    handle = null;
  }

  public DataHandle ( Object o )
  {
    handle = o;
  }

  public void setObject ( Object o )
  {
    handle = o;
    setChanged();
  }

  public Object getObject()
  {
    return handle;
  }

} // DataHandle()
