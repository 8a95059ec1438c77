package com.id.shared.gui.editmanager;

import com.id.shared.BStringList;
import com.id.shared.app.progress.Progressor;
import com.id.shared.gui.BPluginGUI;
import com.id.shared.gui.options.OptionSupport;

import java.beans.PropertyChangeListener;

/**
 * Users of the EditorPanel have to provide and pull edit
 * data to and from the EditorPanel instance.
 * 
 */
public interface EditorPanel<O> extends Progressor, BPluginGUI, OptionSupport {
  
  /**
   * Sends information whether the content of this editor panel has been edited
   * by the user. This is intended for GUI feedback.
   * 
   * @see EditorPanel#addPropertyChangeListener(String, PropertyChangeListener)
   */
  public static final String PROPERTY_EDITED = "Edited";
  /**
   * Sends information whether the content of this editor panel is editable.
   * This is intended for GUI feedback.
   * 
   * @see EditorPanel#addPropertyChangeListener(String, PropertyChangeListener)
   */
  public static final String PROPERTY_EDITABLE = "Editable";
  /**
   * Sends the result of the last save operation of this editor panel.
   * This is intended for GUI feedback and can be used for error etc. feedback.
   * 
   * @see EditorPanel#addPropertyChangeListener(String, PropertyChangeListener)
   */
  public static final String PROPERTY_LAST_SAVE_LOG = "LastSaveLog";
  
  /** Status message signalling that the content has been edited. */
  public static final String STATUS_EDITED = "edited";

  /**
   * Put edited data to the API.
   * @param editedObject
   */
  public BStringList saveTo(O editedObject);

  /**
   * Give properties / data to the edit manager.
   * @param editObj
   */
  public BStringList loadFrom(O editObj);
  
  /**
   * Returns a BStringList, like saveTo and loadFrom.
   */
  public BStringList clear();
  
  /**
   * Changes to the editable state are announced under PROPERTY_EDITABLE.
   */
  public boolean setEditable(boolean editable);
  
  /**
   * Changes to this state are announced under PROPERTY_EDITED.
   */
  public boolean isEdited();
  
  public boolean isAborted();
  
  /**
   * The class of O, the type that saveTo and loadFrom accept.
   */
  public Class<O> getEditableObjectClass();

  /**
   * Listeners are registered by name, e.g. PROPERTY_EDITED, PROPERTY_EDITABLE or
   * PROPERTY_LAST_SAVE_LOG.
   */
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
