package com.id.shared.app.persist;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

/**
 * Base of the persistent domain objects: it knows when it was created, keeps its external links, and
 * leaves to the subclass how it is maintained and what counts as a similar object.
 */
public abstract class ID_Object {

	private Date creationDate = new Date();
	private Vector<ExternalLink> externalLinks = new Vector<>();

	/**
	 * Checks and repairs the object in a maintain pass.
	 * @param operationMode the pass's operation mode
	 * @param changedObjects collects the objects the pass changed
	 * @param log the pass's log
	 */
	public abstract void maintain(int operationMode, Vector changedObjects, PrintWriter log);

	/**
	 * @return whether other stands for the same thing as this object (e.g. a newly created duplicate)
	 */
	public abstract boolean isSimilar(Object other);

	public void addExternalLink(ExternalLink link) {
		externalLinks.add(link);
	}

	public Date getCreationDate() {
		return creationDate;
	}
}
