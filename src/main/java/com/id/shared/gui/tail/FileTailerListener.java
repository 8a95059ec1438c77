/*
 * Callback that receives each complete line a FileTailer reads from its file.
 */
package com.id.shared.gui.tail;

import java.util.EventListener;

public interface FileTailerListener extends EventListener {
	public void newFileLine(String line);
}
