/*
 * Polls a file every sampleInterval milliseconds on its own thread and passes each complete new
 * line to registered listeners. fileReadFrom holds the byte offset already delivered. If the file
 * shrinks below it, the file is reopened and reading starts over. A trailing line without a
 * terminator is held back until a later poll finds it finished. stopTailing clears the volatile
 * flag, and the loop ends after its current sleep.
 */
package com.id.shared.gui.tail;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.swing.event.EventListenerList;

public class FileTailer extends Thread {

	private long sampleInterval = 5000;
	private File file;
	/**
	 * With 0, reading starts at the beginning of the file; a positive value starts that many lines
	 * from the end.
	 */
	private int startLines = 0;
	private volatile boolean tailing = false;
	private EventListenerList listeners = new EventListenerList();

	public FileTailer(File file) {
		this.file = file;
	}

	public FileTailer(File file, long sampleInterval, int startLines) {
		this.file = file;
		this.sampleInterval = sampleInterval;
		this.startLines = startLines;
	}

	public void addFileTailerListener(FileTailerListener l) {
		listeners.add(FileTailerListener.class, l);
	}

	public void removeFileTailerListener(FileTailerListener l) {
		listeners.remove(FileTailerListener.class, l);
	}

	protected void fireNewFileLine(String line) {
		// Guaranteed to return a non-null array
		Object[] list = listeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == FileTailerListener.class) {
				((FileTailerListener) list[i + 1]).newFileLine(line);
			}
		}
	}

	public void stopTailing() {
		tailing = false;
	}

	/**
	 * readLine also returns a last line that has no terminator, so the byte just before the
	 * pointer tells whether the line was complete; at offset 0 nothing has been read.
	 */
	private boolean lineTerminated(RandomAccessFile reader) throws IOException {
		long p = reader.getFilePointer();
		if (p == 0) {
			return false;
		}
		reader.seek(p - 1);
		int c = reader.read();
		return c == '\n' || c == '\r';
	}

	private long seekLastLines(RandomAccessFile reader) {
		long pos = 0;
		try {
			String line = null;
			int lines = 0;
			reader.seek(0);
			while ((line = reader.readLine()) != null) {
				lines++;
			}
			reader.seek(0);
			int to = lines - startLines;
			if (to < 0) {
				to = 0;
			}
			if (to > 0) {
				int i = 0;
				while ((line = reader.readLine()) != null) {
					i++;
					if (i == to) {
						break;
					}
				}
			}
			pos = reader.getFilePointer();
		} catch (Exception e) {
		}
		return pos;
	}

	public void run() {
		long fileReadFrom = 0l;
		long flen = 0l;
		try {
			tailing = true;
			RandomAccessFile reader = new RandomAccessFile(file, "r");
			if (startLines > 0) {
				fileReadFrom = seekLastLines(reader);
			}
			while (tailing) {
				try {
					flen = file.length();
					// A length below the delivered offset means the file was truncated or
					// replaced, so the old offset is no longer valid.
					if (reader == null || flen < fileReadFrom) {
						// file was truncated or rotated: reopen it
						if (reader != null) {
							reader.close();
						}
						reader = null;
						reader = new RandomAccessFile(file, "r");
						if (startLines > 0) {
							fileReadFrom = seekLastLines(reader);
						} else {
							fileReadFrom = 0;
						}
					}
					if (flen > fileReadFrom) {
						reader.seek(fileReadFrom);
						String line = null;
						long lineStart = reader.getFilePointer();
						while ((line = reader.readLine()) != null) {
							// An unfinished last line is rewound to its start, so the next poll
							// reads it again in full.
							if (!lineTerminated(reader)) {
								reader.seek(lineStart);
								break;
							}
							// readLine turns each byte into one char, as ISO-8859-1 does; getting
							// the bytes back and decoding them with the default charset restores
							// multi-byte text.
							fireNewFileLine(new String(line.getBytes(StandardCharsets.ISO_8859_1), Charset.defaultCharset()));
							lineStart = reader.getFilePointer();
						}
						fileReadFrom = reader.getFilePointer();
					}
					sleep(sampleInterval);
				} catch (Exception e) {
					try {
						sleep(sampleInterval);
					} catch (InterruptedException ie) {
					}
				}
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception ex) { //NOPMD Robustness top level fault tolerance 
			ex.printStackTrace();
		}
	}

}
