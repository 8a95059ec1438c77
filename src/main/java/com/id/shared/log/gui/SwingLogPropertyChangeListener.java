/*
 * Collects BStringList log fragments that arrive as property change events and caches them per
 * event source. On a queued flush, it joins an optional intro, the entries whose sources aren't
 * excluded and an optional outro into one block. That block goes to the component's PROSA logger,
 * which the constructor wires to the text area and, when a log path is set, to a daily file. When
 * PROSA is disabled, a fallback path timestamps the block into the text area itself and appends it
 * to a per-user file below the log path. Cache adds, flushes and discards are all posted with
 * invokeLater, so they run on the event thread in the order they were requested.
 */
package com.id.shared.log.gui;

import com.id.shared.BStringList;
import com.id.shared.Utils;
import com.id.shared.app.util.TextUtils;
import com.id.shared.app.util.Tupel;
import com.id.shared.gui.dialog.ResizeableJOptionPane;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.io.ExtensionFileFilter;
import com.id.shared.log.CustomLogging;
import com.id.shared.log.CustomLoggingManager;
import com.id.shared.log.CustomLoggingManagerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class SwingLogPropertyChangeListener<S> implements PropertyChangeListener {

	private static final String DISPLAY_DATE_FORMAT = "dd.MM.yyyy HH:mm' '";
	private static final String LOG_FILE_EXTENSION = ".log";
	private static final int MAX_LINES_COUNT = 50;
	private static final String LEVEL_PROSA = "PROSA";

	private final Class<S> sourceClass;
	private final JTextArea displayArea;
	private final List<Tupel<S, BStringList>> logCache;
	/**
	 * Counts events that propertyChange has posted but not yet added on the event thread, so
	 * enqueueLogCacheDiscarding still sees them while logCache looks empty.
	 */
	private final AtomicInteger pendingAdds = new AtomicInteger();
	private final CustomLogging logger;
	/**
	 * Doubles as the mode flag: null means output goes through the PROSA logger, non-null means
	 * the fallback path writes the text area and the file itself.
	 */
	private final SimpleDateFormat displayDateFormat;
	
	private String logFileNameProsa = null;
	
	private String logPathProsa = null;
	private volatile boolean enableProsaLogFileOutput = false;
	private String propertyName = null; // wird nur verwendet, wenn's nicht leer ist
	
	private PrintWriter prosaOut = null;

	@SuppressWarnings("unchecked")
	public SwingLogPropertyChangeListener(JTextArea displayArea, String logPath, String componentName) {

		// S is read from the generic superclass, so only a subclass that fixes S filters events by
		// source type; a plain instance uses Object and accepts every source.
		if (getClass().getGenericSuperclass() instanceof ParameterizedType) {
			sourceClass = (Class<S>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

		} else
			sourceClass = (Class<S>) Object.class;

		// Entries are added and cleared on the event thread, and flushLogCache iterates the list
		// under its own lock.
		logCache = Collections.synchronizedList(new ArrayList<Tupel<S, BStringList>>());
		this.displayArea = displayArea;

		// Must run before the PROSA check below, because its result decides through
		// isProsaLogFileOutputEnabled whether a daily file appender is added.
		setLogPathProsa(logPath);

		CustomLoggingManager loggingMan = CustomLoggingManagerFactory.getInstance();
		logger = loggingMan.getCustomLogging(componentName, LEVEL_PROSA);

		if (logger.isProsaEnabled()) {
			displayDateFormat = null;

			// An empty but non-null path falls back to the current directory, and the file is
			// named after the user with the .log extension.
			if (isProsaLogFileOutputEnabled())
				loggingMan.addDailyLogFileLogging(componentName, (TextUtils.isEmpty(logPath) ? "." : logPath)
						+ File.separator + Utils.getUserName() + LOG_FILE_EXTENSION, LEVEL_PROSA);

			loggingMan.addSwingLogging(componentName, this.displayArea, LEVEL_PROSA, null, true, MAX_LINES_COUNT);
			
		} else {
			displayDateFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
			ResizeableJOptionPane.showErrorDialog(BSwingUtilities.getRootParent(this.displayArea), new String[] {
					"Fallback-Logging aktiviert,", "da generisches Logging für Level '" + LEVEL_PROSA
							+ "' inaktiv ist!" });
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		// With no property name set, events of every name are accepted.
		if (!TextUtils.isEmpty(getPropertyName()))
			if (!getPropertyName().equals(event.getPropertyName()))
				return;

		// The new value must be a BStringList or null; a null value is ignored.
		final BStringList newValue = (BStringList) event.getNewValue();
		if (newValue == null)
			return;

		if (!sourceClass.isInstance(event.getSource()))
			return;

		@SuppressWarnings("unchecked")
		final S key = (S) event.getSource();

		@SuppressWarnings("unchecked")
		final Tupel<S, BStringList> tup = new Tupel<S, BStringList>(key, newValue.clone());

		// Incremented before posting and decremented only after the add, so in between the entry
		// counts as pending for enqueueLogCacheDiscarding.
		pendingAdds.incrementAndGet();
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingLogPropertyChangeListener.this.logCache.add(tup);
				pendingAdds.decrementAndGet();
			}
		});
	}

	public void enqueueLogCacheFlushing(final BStringList introLog, final Set<? extends S> excludes,
			final BStringList outroLog) {
		// Posting instead of flushing directly puts the flush behind any adds already queued by
		// propertyChange, so those events are included.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingLogPropertyChangeListener.this.flushLogCache(introLog, excludes, outroLog);
			}
		});
	}

	public JTextArea getDisplayArea() {
		return displayArea;
	}

	private void flushLogCache(BStringList introLog, Set<? extends S> excludes, BStringList outroLog) {
		boolean hasIntro = introLog != null && introLog.getCount() > 0;
		boolean hasOutro = outroLog != null && outroLog.getCount() > 0;
		boolean hasAny = hasIntro || hasOutro;

		// The return after the loop below also leaves the cache untouched when every entry is excluded and there
		// is no intro or outro.
		if (!hasAny && logCache.isEmpty())
			return;

		// A null exclude set means no source is excluded.
		if (excludes == null)
			excludes = new HashSet<S>();

		BStringList concLog = new BStringList();
		// Without an intro, the block starts with an empty line instead.
		if (hasIntro)
			concLog.addAllSecure(introLog);
		else
			concLog.addSecure(""); // Leerzeile

		// Iterating a synchronized list needs its lock held by hand, because the list's own
		// methods lock only for each single call.
		synchronized (logCache) {
			for (Tupel<S, BStringList> entry : logCache)
				if (!excludes.contains(entry.getKey())) {
					concLog.addAllSecure(entry.getValue());
					hasAny = true;
				}
		}

		// Example: with no intro or outro and entries from sources A and B, excluding A gives an
		// empty line plus B's lines. These are logged, and then the whole cache, A's entry
		// included, is cleared. With only A cached, nothing is logged and the cache stays as it
		// was.
		if (!hasAny)
			return;

		if (hasOutro)
			concLog.addAllSecure(outroLog);

		if (displayDateFormat == null)
			logger.prosa(concLog);

		else
			// Fallback-Logging
			writeLogFallback(concLog);

		discardLogCache();
	}

	private void writeLogFallback(BStringList concLog) {
		Date now = new Date();
		// The pattern ends in a quoted space, so the log text follows the time after one space.
		String dateStr = displayDateFormat.format(now);
		final StringBuilder logSb = new StringBuilder(dateStr);

		concLog.print(logSb, 2);

		// Drops one trailing newline, because the next block is preceded by its own newline and
		// would otherwise leave an empty line.
		int logSbLen1 = logSb.length() - 1;
		if (logSbLen1 > 0 && logSb.charAt(logSbLen1) == '\n')
			logSb.setLength(logSbLen1); // letzten Zeilenumbruch entfernen

		final String log = logSb.toString();
		// When no name is cached yet, the file name is built from the same timestamp as the
		// displayed date.
		final String prosaLogFileName = getLogFileNameProsa(now);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (displayArea.getDocument().getLength() > 0)
					displayArea.append("\n");

				displayArea.append(log);

				if (displayArea.getLineCount() + 1 > MAX_LINES_COUNT)
					try {
						int delEnd = displayArea.getLineEndOffset(displayArea.getLineCount() - MAX_LINES_COUNT);
						displayArea.replaceRange(null, 0, delEnd);

					} catch (BadLocationException ble) {
						CustomLoggingManager loggingMan = CustomLoggingManagerFactory.getInstance();
						CustomLogging log = loggingMan.getCustomLogging(SwingLogPropertyChangeListener.class);
						log.debug("Exception caught while deleting too many Log-Lines from displayArea", ble);
					}

				// A non-null result carries the error lines for the dialog below.
				String[] errText = writeLogProsa(log, prosaLogFileName);

				if (errText != null) {
					String[] shortText = new String[] { "Die lesbare Log-Datei konnte nicht erfolgreich geschrieben werden!", "Es wird nicht weiter versucht in die Datei zu schreiben." };
					
					BStringList details = new BStringList();
					details.internal().addAll(Arrays.asList(errText));

					ResizeableJOptionPane.showDetailedErrorDialog(BSwingUtilities.getRootParent(displayArea), shortText, details);
					// Once disabled, every later writeLogProsa returns at once, so later blocks go
					// only to the text area.
					setProsaLogFileOutputEnabled(false);
				}
			}
		});
	}

	public boolean enqueueLogCacheDiscarding() {
		// Returns false only when nothing is cached and no add is still queued; true means a clear
		// was posted behind those queued adds.
		if (logCache.isEmpty() && pendingAdds.get() == 0)
			return false;

		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingLogPropertyChangeListener.this.discardLogCache();
			}
		});

		return true;
	}

	private void discardLogCache() {
		logCache.clear();
	}

	private String[] writeLogProsa(String concLog, String prosaLogFileName) {
		// Returns null both when writing is skipped and when it succeeds; an array of message
		// lines means failure.
		if (!isProsaLogFileOutputEnabled() || TextUtils.isEmpty(concLog))
			return null;

		// The writer is opened lazily on the first block in append mode and then kept open, so
		// later blocks extend the same file.
		if (prosaOut == null)
			try {
				if (prosaLogFileName == null)
					prosaLogFileName = getLogFileNameProsa(null);

				// The cached name has a date-derived directory part before the user name, so
				// parent directories under the log path may have to be created first.
				File logFile = new File(getLogPathProsa(), prosaLogFileName);

				File logFileDir = logFile.getParentFile();
				if (logFileDir != null && !logFileDir.exists())
					if (!logFileDir.mkdirs())
						return new String[] { "Es konnten nicht alle Verzeichnisse in "
								+ logFileDir.getAbsolutePath() + " für die lesbare Log-Datei angelegt werden!" };

				prosaOut = new PrintWriter(new FileOutputStream(logFile, true));

			} catch (FileNotFoundException e) {
				return new String[] {
						"Es konnte keine lesbare Log-Datei angelegt oder zum schreiben geöffnet werden!",
						"Exception: " + e };
			}

		// PrintWriter doesn't throw on write errors, so checkError after the flush is how a
		// failure shows up; the writer is then closed, and a later call would reopen it.
		prosaOut.println(concLog);
		prosaOut.flush();

		if (prosaOut.checkError()) {
			closeLogProsa();
			return new String[] { "Beim Schreiben in die Datei " + "'" + getLogFileNameProsa(null) + "'"
					+ " ist ein unbekannter Fehler aufgetreten." };
		}

		return null;
	}

	private void closeLogProsa() {
		if (prosaOut != null) {
			prosaOut.flush();
			prosaOut.close();
			// Nulling the field lets the next writeLogProsa open a fresh writer.
			prosaOut = null;
		}
	}

	public String getLogPathProsa() {
		return logPathProsa;
	}

	private void setLogPathProsa(String logPathProsa) {
		this.logPathProsa = logPathProsa;
		// Resetting the cached name and closing the writer makes the next write open a file under
		// the new path; a null path turns file output off.
		this.logFileNameProsa = null;
		setProsaLogFileOutputEnabled(logPathProsa != null);

		closeLogProsa();
	}

	public String getLogFileNameProsa(Date date) {
		// The name is built once and cached, so the date argument only matters on the first call
		// after the path is set; later calls return the same name whatever date they get.
		if (logFileNameProsa == null) {
			if (date == null)
				date = new Date();

			String userName = System.getProperty("user.name", "unknownUser");
			// The date-derived part, a path separator and the user name are joined, then passed
			// through changeFileExtension with .log.
			StringBuilder logFileNameSb = new StringBuilder(ExtensionFileFilter.getDate4FilePath(date));
			logFileNameSb.append(File.separatorChar).append(userName);

			logFileNameProsa = ExtensionFileFilter.changeFileExtension(logFileNameSb.toString(), LOG_FILE_EXTENSION);
		}

		return logFileNameProsa;
	}

	public boolean isProsaLogFileOutputEnabled() {
		return enableProsaLogFileOutput;
	}

	private void setProsaLogFileOutputEnabled(boolean enableProsaLogFileOutput) {
		this.enableProsaLogFileOutput = enableProsaLogFileOutput;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
