/*
 * Holds the file name and working directory for file outputs, and starts their commands with
 * gnuplot's set output line.
 */
package com.id.shared.gnuplot;

import java.io.File;

public abstract class FileOutput extends Output {
	private String fileName;
	protected File workDir = new File(System.getProperty("user.dir"));

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public StringBuffer getCommands() {
		StringBuffer res = new StringBuffer();
		// The name is quoted as set; gnuplot resolves a relative name against its own working
		// directory.
		res.append("set output '" + fileName + "'\n");
		return res;
	}

	public File getWorkDir() {
		return workDir;
	}

	public void setWorkDir(File dir) {
		this.workDir = dir;		
	}

	
	
}
