package com.id.shared.app.persist;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The version of one program, kept in the database with an index on the program name
 * ("ProgramNameIdx").
 */
public class ProgramVersion {

	private String programName;
	private String version;
	private Date date;

	public ProgramVersion(String programName, String version) {
		this.programName = programName;
		this.version = version;
	}

	public String getProgramName() {
		return programName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return a transient copy, still readable after the transaction ends
	 */
	public ProgramVersion copy() {
		ProgramVersion copy = new ProgramVersion(programName, version);
		copy.date = date == null ? null : new Date(date.getTime());
		return copy;
	}

	/**
	 * @return the version, followed by its date in brackets if one is set
	 */
	public String getVersionAsString() {
		String text = version == null ? "" : version;
		return date == null ? text : text + " (" + new SimpleDateFormat("dd.MM.yyyy").format(date) + ")";
	}
}
