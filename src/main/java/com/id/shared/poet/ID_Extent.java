/*
 * Extends the database extent with constructors that pass straight to the superclass, and adds a
 * lookup that accepts an exact key match or, failing that, a neighbouring entry.
 */
package com.id.shared.poet;

import com.poet.odmg.Database;
import com.poet.odmg.Extent;
import com.poet.odmg.Transaction;

public class ID_Extent extends Extent {

	public ID_Extent(Database db, String anExtentArg) {
		super(db, anExtentArg);
	}

	public ID_Extent(String anExtentArg) {
		super(anExtentArg);
	}

	public ID_Extent(Transaction t, String anExtentArg) {
		super(t, anExtentArg);
	}

	/**
	 * Sucht das nächstliegende Objekt.
	 * 
	 * @param key
	 * @return
	 */
	public boolean findNearest(Object key) {
		boolean retVal = false;

		if (findKey(key)) {
			retVal = true;
		} else {
			try {
				next();
				retVal = true;
			} catch (Exception e) {
				// Reached only when next() threw; false is returned only if previous() throws as
				// well.
				try {
					previous();
					retVal = true;
				} catch (Exception e2) {
					retVal = false;
				}
			}
		}
		return retVal;
	}
}
