package com.id.shared.app.progress;

import com.id.shared.BStringList;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Set;

/**
 * Passes progress to an optional listener, scaling long ranges into int. Aborting cascades to
 * registered sub-progressors.
 */
public class DefaultProgressor<L extends ProgressListener> implements Progressor<L> {

  public final static String PROPERTY_PROGRESSLISTENER = "ProgressListener";

  private L pl = null;
  // divisor that scales long progress values into the int range of the listener
  private long progressNormalizer = 1l;
  /**
   * The last long bounds are kept so the other bound can be re-sent when the divisor changes.
   */
  private long lastSetMax = 0l;
  private long lastSetMin = 0l;
  /**
   * Volatile so isAborted sees an abort set from another thread.
   */
  private volatile boolean aborted = false;
  private Set<Progressor> cascadedProgressors = null;
  private PropertyChangeSupport changeSupport = null;


  /**
   * All listener updates are no-ops while no listener is set.
   */
  protected void updateProgressListener(int progress) {
    if (pl == null) {
      return;
    }
    pl.setProgress(progress);
  }


  protected void updateProgressListener(String line) {
    if (pl == null) {
      return;
    }
    pl.setMessage(line);
  }


  protected void updateProgressListener(StackTraceElement[] lines) {
    if (lines == null) {
      return;
    }
    for (int i = 0; i < lines.length; i++) {
      updateProgressListener("    " + lines[i].toString());
    }
  }


  protected void updateProgressListener(BStringList lines) {
    if (lines == null) {
      return;
    }
    for (int i = 0; i < lines.getCount(); i++) {
      updateProgressListener(lines.get(i));
    }
  }


  /**
   * Gets the progressListener attribute of the DefaultProgressor object
   *
   * @return   The progressListener value
   */
  protected L getProgressListener() {
    return pl;
  }


  /**
   * Sets the progressListener attribute of the DefaultProgressor object
   *
   * @param newPl  The new progressListener value
   */
  public void setProgressListener(L newPl) {
    // notify
    ProgressListener oldVal = getProgressListener();
    // Setting an equal listener (or null again) fires no change event.
    if ( oldVal == null ? newPl == null : oldVal.equals(newPl)) {
      return;
    }
    pl = newPl;
    firePropertyChange(PROPERTY_PROGRESSLISTENER, oldVal, pl );
  }


  /**
   * Sets the progressListenersMin attribute of the DefaultProgressor object
   *
   * @param min  The new progressListenersMin value
   */
  public void setProgressListenersMin(int min) {
    if (pl == null) {
      return;
    }
    pl.setProgressMin(min);
  }


  /**
   * Sets the progressListenersMax attribute of the DefaultProgressor object
   *
   * @param max  The new progressListenersMax value
   */
  public void setProgressListenersMax(int max) {
    if (pl == null) {
      return;
    }
    pl.setProgressMax(max);
  }


  /**
   * Sets the progressListenersMin attribute of the DefaultProgressor object
   *
   * @param min  The new progressListenersMin value
   */
  public void setProgressListenersMin(long min) {
    if (pl == null) {
      return;
    }
    lastSetMin = min;
    // Resetting first stops an old, larger divisor from lingering once both stored bounds fit in
    // int again.
    resetProgressNormalizer();
    // Example: min -4,294,967,296 / Integer.MIN_VALUE gives divisor 2. min maps to MIN_VALUE and
    // the stored max is re-sent through the long overload, divided by 2.
    if ((min / progressNormalizer) < Integer.MIN_VALUE) {
      progressNormalizer = min / Integer.MIN_VALUE + (min % Integer.MIN_VALUE == 0 ? 0 : 1);
      setProgressListenersMin( (int) (min / progressNormalizer));
      setProgressListenersMax(lastSetMax);
    } else {
      setProgressListenersMin( (int) (min / progressNormalizer));
    }
  }


  /**
   * Sets the progressListenersMax attribute of the DefaultProgressor object
   *
   * @param max  The new progressListenersMax value
   */
  public void setProgressListenersMax(long max) {
    if (pl == null) {
      return;
    }
    lastSetMax = max;
    resetProgressNormalizer();
    // Example: max 4,294,967,294 / Integer.MAX_VALUE gives divisor 2. max maps to MAX_VALUE and
    // the stored min is re-sent through the long overload.
    if ((max / progressNormalizer) > Integer.MAX_VALUE) {
      progressNormalizer = max / Integer.MAX_VALUE + (max % Integer.MAX_VALUE == 0 ? 0 : 1);
      setProgressListenersMax( (int) (max / progressNormalizer));
      setProgressListenersMin(lastSetMin);
    } else {
      setProgressListenersMax( (int) (max / progressNormalizer));
    }
  }


  protected void updateProgressListener(long progress) {
    if (pl == null) {
      return;
    }
    // Uses the same divisor as the bounds, so positions stay proportional. With divisor 2,
    // progress 1,000,000 is sent as 500,000.
    long normalized = progress / progressNormalizer;
    pl.setProgress( (int) normalized);
  }


  /**
   * Returns the divisor to 1 only when both stored bounds fit in int. Returns true only when it
   * actually reset.
   */
  private boolean resetProgressNormalizer() {
    if (progressNormalizer == 1l) {
      return false;
    }
    if (lastSetMin >= Integer.MIN_VALUE && lastSetMax <= Integer.MAX_VALUE) {
      progressNormalizer = 1l;
      return true;
    }
    return false;
  }


  /**
   * Adds a cascaded Progressor to the DefaultProgressor object
   *
   * @param progressor  The Progressor to be added
   */
  public boolean addCascadedProgressor(Progressor progressor) {
    // null is rejected. A duplicate is not added again, so the result is false.
    if (progressor == null) {
      return false;
    }
    if (cascadedProgressors == null) {
      cascadedProgressors = new HashSet<Progressor>();
    }
    return cascadedProgressors.add(progressor);
  }


  public void clearCascadedProgressors() {
    if (cascadedProgressors == null) {
      return;
    }
    cascadedProgressors.clear();
  }


  /**
   * Gets the cascaded progressors of the DefaultProgressor object
   *
   * @return   The cascaded progressors
   */
  public Progressor[] getCascadedProgressors() {
    if (cascadedProgressors == null) {
      // Never returns null. Without progressors the array is empty.
      return new Progressor[0];
    }
    Progressor[] ret = new Progressor[cascadedProgressors.size()];
    cascadedProgressors.toArray(ret);
    return ret;
  }


  /**
   * Removes a cascaded Progressor from the DefaultProgressor object
   *
   * @param progressor  The Progressor to be removed
   */
  public boolean removeCascadedProgressor(Progressor progressor) {

    if (progressor == null || cascadedProgressors == null) {
      return false;
    }

    return cascadedProgressors.remove(progressor);
  }
 
  
  /**
   * Does nothing by default.
   */
  public void start() throws Exception {}


  public void abort() {
    setAborted(true);
    ProgressListener pl = getProgressListener(); 
    // With no listener there is nothing to notify. Because of the short-circuit, pl.equals below
    // is never reached with a null pl.
    boolean plHandled = (pl == null);
    if (cascadedProgressors != null && !cascadedProgressors.isEmpty()) {
      for (Progressor p : cascadedProgressors) {
        if (p != null) {
          p.abort();
          // A cascaded DefaultProgressor with an equal listener handles the message, so "aborting"
          // is not sent twice.
          plHandled = plHandled || (p instanceof DefaultProgressor) && pl.equals(((DefaultProgressor)p).getProgressListener());
        }
      }
    }
    if (!plHandled) {
      updateProgressListener("aborting");
    }
  }


  public boolean isAborted() {
    return aborted;
  }

  
  /**
   * Sets the aborted attribute of the Progressor object
   *
   * @param aborted  The new aborted value
   */  
  protected void setAborted(boolean aborted) {
    this.aborted = aborted;
  }


  /**
   * Adds a PropertyChangeListener to the DefaultProgressor object
   *
   * @param l  The listener to be added
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
    if (l == null) {
      return;
    }
    // Support is created on the first listener. Until then, firing events does nothing.
    if (changeSupport == null) {
      changeSupport = new PropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(l);
  }


  /**
   * Removes a PropertyChangeListener from the DefaultProgressor object
   *
   * @param l  The listener to be removed
   */
  public synchronized void removePropertyChangeListener(
      PropertyChangeListener l) {
    if (l == null || changeSupport == null) {
      return;
    }
    changeSupport.removePropertyChangeListener(l);
  }


  /**
   * Gets the propertyChangeListeners attribute of the DefaultProgressor object
   *
   * @return   The propertyChangeListeners value
   */
  public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
    if (changeSupport == null) {
      return new PropertyChangeListener[0];
    }
    return changeSupport.getPropertyChangeListeners();
  }


  /**
   * Adds a PropertyChangeListener for a property to the DefaultProgressor object
   *
   * @param property  The name of the property to listen on
   * @param l         The listener to be added
   */
  public synchronized void addPropertyChangeListener(String property,
                                                     PropertyChangeListener l) {
    if (l == null) {
      return;
    }
    if (changeSupport == null) {
      changeSupport = new PropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(property, l);
  }


  /**
   * Removes a PropertyChangeListener for a property from the DefaultProgressor object
   *
   * @param property  The name of the property that was listened on
   * @param l         The listener to be removed
   */
  public synchronized void removePropertyChangeListener(String property,
                                                        PropertyChangeListener l) {
    if (l == null || changeSupport == null) {
      return;
    }
    changeSupport.removePropertyChangeListener(property, l);
  }


  /**
   * Gets the propertyChangeListeners attribute of the DefaultProgressor object
   *
   * @return          The propertyChangeListeners value
   */
  public synchronized PropertyChangeListener[] getPropertyChangeListeners(String
      property) {
    if (changeSupport == null) {
      return new PropertyChangeListener[0];
    }
    return changeSupport.getPropertyChangeListeners(property);
  }


  /**
   * No-op while no listener was ever added.
   */
  protected void firePropertyChange(String property, Object oldValue,
                                    Object newValue) {
    if (changeSupport == null) {
      return;
    }
    changeSupport.firePropertyChange(property, oldValue, newValue);
  }


  protected void firePropertyChange(String property, boolean oldValue,
                                    boolean newValue) {
    if (changeSupport == null) {
      return;
    }
    changeSupport.firePropertyChange(property, oldValue, newValue);
  }


  protected void firePropertyChange(String property, int oldValue,
                                    int newValue) {
    if (changeSupport == null) {
      return;
    }
    changeSupport.firePropertyChange(property, oldValue, newValue);
  }

}
