/*
 * Answers whether a node id was created, updated or deleted within the current update.
 */
package com.id.shared.app.epa.triggers;

public interface ModifiedNodesCallback {
	public boolean createdWithinCurrentUpdate(String nodeId);
	public boolean updatedWithinCurrentUpdate(String nodeId);
	public boolean deletedWithinCurrentUpdate(String nodeId);
}
