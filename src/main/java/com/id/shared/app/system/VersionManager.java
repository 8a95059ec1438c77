/*
 * Reads and changes stored ProgramVersion records through a single ODMG extent, using the
 * transaction calls inherited from ClassManager. Every lookup goes through find. find tries a
 * keyed index search first and falls back to a query, all between start() and abort(). The update
 * and delete methods call find before their own start(), then awake the record, change or delete
 * it and commit(). Each public method catches every exception, prints it and calls abort(), so
 * callers get null, a partial result or no effect instead of an exception.
 */
package com.id.shared.app.system;

import com.id.shared.FileProperties;
import com.id.shared.app.ClassManager;
import com.id.shared.app.DatabaseHolder;
import com.id.shared.app.persist.ProgramVersion;
import com.poet.odmg.Database;
import com.poet.odmg.Extent;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class VersionManager extends ClassManager {

	public VersionManager() {
		super();
	}

	public VersionManager(Database db) {
		super(db);
	}

	@Override
	public String getDBName() {
		// A dbName that was set explicitly wins; otherwise the name comes from the current
		// FileProperties.
		if(dbName != null) return(dbName);
		return(FileProperties.current().getProperty("DiacosDB"));
	}

	@Override
	protected Extent getExtent() {
		return (new Extent("com.id.shared.app.persist.ProgramVersion"));
	}

	/**
	 * The mode is ignored, so every caller gets the same ProgramVersion extent, which is also the
	 * only entry of getAllExtents.
	 */
	@Override
	protected Extent getExtent(int mode) {
		return(getExtent());
	}
	
	@Override
	protected Extent[] getAllExtents() {
		return(new Extent[] { getExtent() });
	}

	public synchronized ProgramVersion find(ProgramVersion pv) {
		return(find(pv.getProgramName(),false));
	}

	public synchronized ProgramVersion find(String programName) {
		return(find(programName,false));		
	}
	
	/**
	 * An exact findKey lookup comes first; only if it misses does a like<ci> select on programName
	 * run, and only its first result is used. With keepAfterCommit the caller gets copy() of the
	 * record rather than the extent's own object. On an exception the trace is printed, abort() is
	 * called and whatever programVersion holds at that point is returned.
	 */
	public synchronized ProgramVersion find(String programName,boolean keepAfterCommit) {
		ProgramVersion programVersion = null;
		try {
			start();
			Extent programVersions = getExtent();
			// The index has to be chosen before findKey, which searches by it.
			programVersions.setIndex("ProgramNameIdx");
			if(programVersions.findKey(programName))
				programVersion = (ProgramVersion) programVersions.current();
			else {
				Iterator it = programVersions.select("where this.programName like<ci> \"" + programName + "\"");
				if(it.hasNext())
					programVersion = (ProgramVersion) it.next();
			}
			if(keepAfterCommit && programVersion != null) {
				programVersion = programVersion.copy();
			}
			// find ends with abort() on both the normal and the error path and never calls
			// commit().
			abort();
		} catch(Exception e) { e.printStackTrace(); abort(); }
		return(programVersion);
	}

	/**
	 * Each record is copied as the extent is walked; after an error the vector keeps the copies
	 * made so far.
	 */
	public synchronized Vector getAll() {
		Vector ret = new Vector();
		try {
			start();
			Extent programVersions = getExtent();
			while(programVersions.hasNext())
				ret.add(((ProgramVersion) programVersions.next()).copy());
			abort();
		} catch(Exception e) { e.printStackTrace(); abort(); }
		return(ret);

	}

	public void setVersion(ProgramVersion pv,String version) {
		setVersion(pv.getProgramName(),version);
	}

	public void setVersion(String programName,String version) {
		try {
			// find runs its own start()/abort() pair, so it is called before this method's
			// start(). An unknown program still passes through start() and commit() with nothing
			// changed.
			ProgramVersion programVersion = find(programName);
			start();
			if(programVersion != null) {
				DatabaseHolder.sharedInstance().awake(programVersion);
				programVersion.setVersion(version);
			}
			commit();
		} catch(Exception e) { e.printStackTrace(); abort(); }
	}

	public void setDate(ProgramVersion pv,Date date) {
		setDate(pv.getProgramName(),date);
	}

	public void setDate(String programName,Date date) {
		try {
			ProgramVersion programVersion = find(programName);
			start();
			if(programVersion != null) {
				DatabaseHolder.sharedInstance().awake(programVersion);
				programVersion.setDate(date);
			}
			commit();
		} catch(Exception e) { e.printStackTrace(); abort(); }
	}

	public void add(ProgramVersion pv) {
		// A null argument is ignored, and so is one whose program name find already resolves.
		if(pv == null || find(pv) != null ) return;
		try {
			start();
			bind(pv);
			commit();
		} catch(Exception e) { e.printStackTrace(); abort(); }
	}

	public void delete(ProgramVersion pv) {
		delete(pv.getProgramName());
	}

	public void delete(String programName) {
		try {
			ProgramVersion programVersion = find(programName);
			start();
			if(programVersion != null) {
				DatabaseHolder.sharedInstance().awake(programVersion);
				// Uses the db field inherited from ClassManager.
				db.deletePersistent(programVersion);
			}
			commit();
		} catch(Exception e) { e.printStackTrace(); abort(); }
	}
	
}
