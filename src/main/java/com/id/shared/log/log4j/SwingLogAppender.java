/*
 * Shows formatted log events in a JTextArea and keeps at most a configured number of trailing
 * lines. append serializes each event through the layout, which must be a StringLayout, and queues
 * the text on the Swing event thread, where it is appended and the oldest lines are cut. A static
 * counter numbers instances for their names, and equality also compares the text area, layout and
 * line limit.
 */
package com.id.shared.log.log4j;

import com.id.shared.app.util.TextUtils;

import java.io.Serializable;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.StringLayout;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.status.StatusLogger;
import org.apache.logging.log4j.util.Strings;

public class SwingLogAppender extends AbstractAppender {

	// ------------------------- Member ----------------------------
	private static final String DEFAULT_DISPLAY_DATE_FORMAT = "dd.MM.yyyy HH:mm";
	/**
	 * Used when no limit is set or a limit of 0 is passed.
	 */
	private static final int DEFAULT_MAX_VIEWABLE_LINECOUNT = 10;
	/**
	 * Supplies the bracketed index in generated appender names; it is incremented only after a
	 * non-null text area was given.
	 */
	private static int instanceCounter = 0;
	private JTextArea logDisplayTextArea;
	private int maxViewableLineCount = DEFAULT_MAX_VIEWABLE_LINECOUNT;

	// ---------------------- Konstruktion -----------------------
	// -----------------------------------------------------------
	private SwingLogAppender(String name, Filter filter, Layout<? extends Serializable> layout) {
		// Exceptions are not ignored, and no properties are passed.
		super(name, filter, layout, false, null);
	}

	protected SwingLogAppender(JTextArea textArea) throws NullPointerException {
		// PatternLayout's default layout is a StringLayout, as getStringLayout requires.
		this(textArea, PatternLayout.createDefaultLayout());
	}

	protected SwingLogAppender(JTextArea logDisplayTextArea, Layout<? extends Serializable> layout)
			throws NullPointerException {
		this(SwingLogAppender.class.getSimpleName() + "[" + instanceCounter + "]", null, layout);
		if (logDisplayTextArea == null) {
			throw new NullPointerException("no GUI-component given for log output");
		} // end if
		this.logDisplayTextArea = logDisplayTextArea;
		instanceCounter++;
	}

	// ----------------------- Zugriffsmethoden ------------------
	// -----------------------------------------------------------
	public StringLayout getStringLayout() {
		// Throws ClassCastException if the layout is not a StringLayout.
		return (StringLayout) getLayout();
	}

	// ----------------------- Methoden --------------------------
	// -----------------------------------------------------------
	@Override
	public void append(LogEvent evt) {
		if (evt == null) {
			return;
		} // end if
		// Null events are dropped above; empty serialized text is dropped in the next method.
		append(getStringLayout().toSerializable(evt), logDisplayTextArea);
	}

	protected void append(final String registeredLoggingText, final JTextArea display) {
		if (TextUtils.isEmpty(registeredLoggingText)) {
			return;
		}
		// An appender that is not started discards text instead of touching the display.
		if (!isStarted()) {
			return;
		}
		// The limit and the line-end flag are read now, so the queued task uses this event's
		// values even if the limit changes before it runs.
		final int maxLinesCount = getMaxViewableLinesCount();
		final boolean hasNewLine = registeredLoggingText.endsWith(Strings.LINE_SEPARATOR);
		// Changes to the JTextArea are posted to the Swing event thread, so append returns without
		// waiting for the display.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// Füge den Text an JTextArea
				display.append(registeredLoggingText);
				// entferne ggfs. die Anzahl zu bewahrender Zeilen übersteigende Zeilen im Swing-Log:
				if (maxLinesCount < 0) {
					return; // bedeutet unbegrenzte Zeilenzahl: keine Anzeigenmengenbegrenzung!
				}
				int lineCount = display.getLineCount() - (hasNewLine ? 1 : 0);
				if (lineCount <= maxLinesCount) {
					return; // keine Aktion, da nicht ausgefüllt
				}
				try {
					int lastLineOffSet = display.getLineEndOffset(lineCount - 1 - maxLinesCount);
					// delete over the offset (-> resetting swing0log to the last line size of dedicated max line count)
					display.replaceRange(null, 0, lastLineOffSet);
				} catch (BadLocationException e) {
					// Reported to Log4j's internal status logger; the appended text stays in place
					// without trimming.
					StatusLogger.getLogger()
							.warn("Exception caught while deleting maximum exceeding Log-Lines from displayArea", e);
				} // end try-catch
			}
		});
	}

	public boolean requiresLayout() {
		return true;
	}

	// ----------------------- neue Methoden -----------------------------
	public int getMaxViewableLinesCount() {
		return this.maxViewableLineCount;
	}

	public void setMaxViewableLinesCount(int maxLineCount) {
		// A count of 0 falls back to 10; negative values are kept and disable trimming.
		this.maxViewableLineCount = (maxLineCount == 0) ? DEFAULT_MAX_VIEWABLE_LINECOUNT : maxLineCount;
	}

	// -----------------------------------------------------------------------------------------------------
	@Override
	public boolean equals(Object obj) {
		if ((obj == null) || (!(obj instanceof SwingLogAppender))) {
			return false;
		} // end if
		// Besides super.equals, the line limit, name, text area and layout must all match.
		if (!super.equals(obj)) {
			return false;
		}
		SwingLogAppender otherAp = (SwingLogAppender) obj;
		if (this.getMaxViewableLinesCount() != otherAp.getMaxViewableLinesCount()) {
			return false;
		}
		if (getName() == null ? otherAp.getName() != null : !getName().equals(otherAp.getName())) {
			return false;
		}
		if (this.logDisplayTextArea == null ? otherAp.logDisplayTextArea != null
				: !this.logDisplayTextArea.equals(otherAp.logDisplayTextArea)) {
			return false;
		}
		if (this.getLayout() == null ? otherAp.getLayout() != null : !this.getLayout().equals(otherAp.getLayout())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hashBase = super.hashCode();
		// Each part is shifted by a different amount before it is added, and int overflow simply
		// wraps.
		int hash = hashBase + (this.getMaxViewableLinesCount() << 2);
		if (this.logDisplayTextArea != null) {
			hash += (logDisplayTextArea.hashCode() << 4);
		}
		if (this.getLayout() != null) {
			hash += (this.getLayout().hashCode() << 8);
		}
		if (getName() != null) {
			hash += (getName().hashCode() << 16);
		}
		return hash;
	}

	@Override
	public String toString() {
		return getName();
	}
	
	
	
}
