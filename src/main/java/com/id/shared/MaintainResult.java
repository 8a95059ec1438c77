/*
 * Holds either an object or a string ID, plus two BStringLists, one for errors and one for plain
 * messages. Either constructor creates both lists empty, and no setter replaces them, so the
 * getters return those same lists.
 */
package com.id.shared;

public class MaintainResult {
   Object  maintainedObject;
   String  objectID;
   BStringList errors;
   BStringList messages;


  public MaintainResult(Object maintainedObject) {
    setMaintainedObject(maintainedObject);
    errors = new BStringList();
    messages = new BStringList();

  }

  public MaintainResult(String objectID){
    setObjectID(objectID);
    errors = new BStringList();
    messages = new BStringList();
  }


  /**
   * BStringList.add may refuse a string with DuplicateStringException, which is swallowed here, so
   * a refused string is silently not added; addMessage does the same.
   */
  public void addErrorMessage(String s){
    try{
      errors.add(s);
    }catch(DuplicateStringException x){
    }
  }

  public void addMessage(String s){
    try{
      messages.add(s);
    }catch(DuplicateStringException x){
    }
  }


  public void setMaintainedObject(Object object) {
    maintainedObject = object;
  }


  public void setObjectID(String string) {
    objectID = string;
  }


  public Object getMaintainedObject() {
    return maintainedObject;
  }


  public String getObjectID() {
    return objectID;
  }



  public BStringList getErrorMessages(){
    return errors;
  }

   public BStringList getMessages(){
    return messages;
  }


}
