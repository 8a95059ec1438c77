package com.id.shared.app.persist;

/**
 * A link from a persistent object to something outside the database, e.g. a document URL.
 */
public class ExternalLink {

	private String linkName;
	private int linkKind;
	private String linkURL;

	/**
	 * @param linkName the name shown for the link
	 * @param linkKind the kind of link (the import's linkType)
	 * @param linkURL where it points
	 */
	public ExternalLink(String linkName, int linkKind, String linkURL) {
		this.linkName = linkName;
		this.linkKind = linkKind;
		this.linkURL = linkURL;
	}

	@Override
	public String toString() {
		return linkName + " (" + linkKind + "): " + linkURL;
	}
}
