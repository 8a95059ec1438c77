/*
 * Describes a file-chooser request: title, filter, starting directory, load flag and must-exist
 * flag. It also holds the chosen file once setSelectedFile is called. Defaults are ".", "Browse",
 * loading, and a null filter.
 */
package com.id.shared.gui.windowmanager.event;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class BGetFilesCE extends BWindowCE{
	boolean loadFile = true;
	FileFilter fileFilter = null;
	String startingDirectory = ".";
	String title = "Browse";
	File selectedFile = null;
	boolean fileMustExist = true;

	public BGetFilesCE(Object source){
            super(source);
	}

  public BGetFilesCE(Object source, String startingDir) {
    this(source, startingDir, true);
  }

    
  /**
   * Chains to the one-argument constructor first so all defaults apply before startingDir and
   * fileMustExist are overridden.
   */
  public BGetFilesCE(Object source, String startingDir, boolean fileMustExist){
      this(source);
      setStartingDir(startingDir);
      this.fileMustExist = fileMustExist;
  }
  
	public void setTitle(String title){
            this.title = title ;
	}

	public String getTitle(){
            return(title);
	}
	public void setFileFilter(FileFilter filter){
            this.fileFilter = filter;
	}

	public FileFilter getFileFilter(){
           return(fileFilter);
	}

	public void setStartingDir(String location){
           this.startingDirectory = location;
	}

	public String getStartingDir(){
            return(startingDirectory);
	}

	public void setLoad(boolean load){
            loadFile = load;
	}

	public boolean isLoading(){
            return(loadFile);
	}

   /**
    * Slot for the result; getSelectedFile returns null until this is called.
    */
   public void setSelectedFile(File file){
      selectedFile = file;
   }

   public File getSelectedFile(){
      return(selectedFile);
   }

   public boolean getFileMustExist(){
       return fileMustExist;
   }
}
