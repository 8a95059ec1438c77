/*
 * Appends events to a log file whose name carries a date fixed when its builder was created, and
 * opens the underlying FileAppender only when the first event arrives. The Builder validates the
 * file name and layout, formats the creation date with a pattern placed before or after the base
 * name, and build passes the finished path to the constructor. append hands each event to a
 * delegate obtained once through a supplier, guarded by a volatile flag and a lock. stop shuts the
 * delegate down only if it was ever created.
 */
package com.id.shared.log.log4j;

import com.id.shared.app.util.TextUtils;
import com.id.shared.io.ExtensionFileFilter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class DailyLogFileAppender extends AbstractAppender {
	
	private final String logFileName;
	private final Supplier<? extends AbstractAppender> createDelegateAppenderSupplier;
	private AbstractAppender delegateAppender = null;
	/**
	 * Volatile, so a thread that sees true also sees the delegate stored before it.
	 */
	private volatile boolean initialized = false;

	DailyLogFileAppender(final String fileName,
			final String name,
			final Filter filter,
			final Layout<? extends Serializable> layout,
			final boolean ignoreExceptions,
			final Property[] properties) {
		// The default supplier opens a FileAppender for the same file name and layout; that
		// delegate gets no filter of its own.
		this(fileName, ()->createFileAppender(fileName, layout),
				name, filter, layout, ignoreExceptions, properties);
	}
	
	DailyLogFileAppender(final String logFileName,
			  			 final Supplier<? extends AbstractAppender> createDelegateAppenderSupplier,
			  			 final String name,
			  			 final Filter filter,
			  			 final Layout<? extends Serializable> layout,
			  			 final boolean ignoreExceptions,
			  			 final Property[] properties) {
		super(name, filter, layout, ignoreExceptions, properties);
		// Validation runs after super because the superclass constructor must be called first; an
		// empty name or a null supplier still aborts construction.
		if (TextUtils.isEmpty(logFileName)) {
			throw new IllegalArgumentException("no or invalid logfilename passed: " + logFileName);
		}
		this.logFileName = logFileName;
		if (createDelegateAppenderSupplier == null) {
			throw new IllegalArgumentException("no supplier passed");
		}
		this.createDelegateAppenderSupplier = createDelegateAppenderSupplier;
	}
	

	@Override
	public void append(LogEvent evt) {
		getOrCreateDelegateAppender().append(evt);
	}

	
	@Override
	public boolean stop(long timeout, TimeUnit timeUnit) {
		setStopping();
		// Passing false leaves the lifecycle state to this method, which marks the appender
		// stopped only after the delegate has been stopped too.
		super.stop(timeout, timeUnit, false);
		// The delegate is stopped only if an event created it; the method returns true either way.
		if (initialized && (this.delegateAppender != null)) {
			this.delegateAppender.stop(timeout, timeUnit);
		}
		setStopped();
		return true;
	}
	
	
	
	AbstractAppender getOrCreateDelegateAppender() {
		// Once the delegate exists, this fast path returns it without locking.
		if (this.initialized) {
			return this.delegateAppender;
		}
		synchronized (this) {
			// Checked again under the lock, so two threads racing past the fast path create only
			// one delegate.
			if (!this.initialized) {
				// If the supplier returns null, a NullPointerException is thrown and initialized
				// stays false, so the next event tries to create a delegate again.
				this.delegateAppender = Objects.requireNonNull(this.createDelegateAppenderSupplier.get(),
						"no delegate appender created");
				// Set after the delegate is stored, so the volatile write publishes it.
				this.initialized = true;
			} // end if
		} // end synchronized
		return this.delegateAppender;
	}

	public String getLogFileName() {
		return this.logFileName;
	}
	
	/**
	 * Create a builder for a DailyLogFileAppender.
	 * 
	 * @param <B>
	 *            A builder class that extends {@code DailyLogFileAppender.Builder}.
	 * @return A new builder class {@code DailyLogFileAppender.Builder}.
	 */
	public static <B extends Builder<B>> B newBuilder() {
		// The date is taken when the builder is made, so the file name uses that day even if build
		// runs later; build computes the name once and it stays fixed for this appender.
		return new Builder<B>().withDate(new Date());// add Date at construction time for a stable day-pattern!
	}

	// ----------------------- Hilfsmethoden ----------------------
	// -----------------------------------------------------------
	private static FileAppender createFileAppender(String logFileName, Layout<? extends Serializable> layout) {
		// Appends to any existing file, creates the file only on first write, flushes every event,
		// and with ignoreExceptions false lets write errors reach the caller.
		FileAppender fileAppender = FileAppender.newBuilder()
		.setIgnoreExceptions(false)//
				.setImmediateFlush(true)//
				.setName(DailyLogFileAppender.class.getSimpleName() + ".FileAppender for :" + logFileName)//
				.withAppend(true)//
				.withCreateOnDemand(true)//
				.withFileName(logFileName)//
				.setLayout(layout).build();//
		// Started here because append uses the delegate directly, not through a configuration that
		// would start it.
		fileAppender.start();
		return fileAppender;
	}

	/**
	 * Both setLayout overloads require this. The layout must be a PatternLayout whose pattern
	 * contains "%m" and "%d" as plain substrings, so "%msg %date" passes while "%message only"
	 * fails the date check.
	 */
	static void assertMinimalLayoutRequirements(Layout<? extends Serializable> layout) {
		if (layout == null) {
			throw new IllegalArgumentException("no layout");
		}
		if (!(layout instanceof PatternLayout)) {
			throw new IllegalArgumentException("unsupported layout: " + layout.getClass());
		}
		String conversionPattern = ((PatternLayout) layout).getConversionPattern();
		if (TextUtils.isEmpty(conversionPattern)) {
			throw new IllegalArgumentException("layout doesn't contain a conversion pattern");
		}
		if (!conversionPattern.contains("%m")) {
			throw new IllegalArgumentException("message output missing in layouts conversion pattern");
		}
		if (!conversionPattern.contains("%d")) {
			throw new IllegalArgumentException("messages time/date stamp output missing in layouts conversion pattern");
		}
	}
	
	// ---------------- interne Klasse --------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------
	public static class Builder<B extends Builder<B>> extends AbstractAppender.Builder<B> 
													  implements com.id.shared.builders.Builder<DailyLogFileAppender> {
		
		/**
		 * Produces directories for the year, for the month number and month name, and for the day,
		 * placed ahead of the base name; MMMM is written in the default locale.
		 */
		private static final String DEFAULT_DATE_FILENAME_PREFIX_PATTERN = "yyyy/MM_MMMM/dd/";
		/**
		 * Appended after the base name as year, month and day separated by underscores.
		 */
		private static final String DEFAULT_DATE_FILENAME_SUFFIX_PATTERN = "_yyyy_MM_dd";
		/**
		 * Prefix placement applies when withDatePatternAsPrefix is not called.
		 */
		private boolean datePatternPrefix = true;
		private String datePattern = null;
		private String fileName = null;
		private Date creationDate = null;
		
		public String getFileName() {
			return this.fileName;
		}
		
		public B withFileName(String fName) {
			if (TextUtils.isEmpty(fName)) {
				throw new IllegalArgumentException("no (valid) filename passed: " + fName);
			}
			this.fileName = fName;
			return asBuilder();
		}
		
		public String getDatePattern() {
			return this.datePattern;
		}
		
		String getDatePatternOrDefault() {
			if (TextUtils.isEmpty(this.datePattern)) {
				// A null or empty pattern falls back to the default for the current placement, so
				// withDatePattern(null) is accepted.
				return isDatePatternPrefix()?DEFAULT_DATE_FILENAME_PREFIX_PATTERN:DEFAULT_DATE_FILENAME_SUFFIX_PATTERN;
			}
			return this.datePattern;
		}
		
		public B withDatePattern(String dfPattern) {
			this.datePattern = dfPattern;
			return asBuilder();
		}
		
		Date getCreationDate() {
			return this.creationDate;
		}
		
		B withDate(Date date) {
			if (date == null) {
				throw new IllegalArgumentException("no creation date passed");
			}
			this.creationDate = date;
			return asBuilder();
		}

		boolean isDatePatternPrefix() {
			return this.datePatternPrefix;
		}
		
		public B withDatePatternAsPrefix(boolean isPrefix) {
			this.datePatternPrefix = isPrefix;
			return asBuilder();
		}
		
		public B setLayout(PatternLayout layout) {
			// Checked here, so a bad layout fails when it is set rather than at build or at the
			// first write.
			assertMinimalLayoutRequirements(layout);
			return super.setLayout(layout);
		}
		
		@Override
		public B setLayout(Layout<? extends Serializable> layout) {
			assertMinimalLayoutRequirements(layout);
			return super.setLayout(layout);
		}
		
		@Override
		public DailyLogFileAppender build() {
			// generate absoluteLogFileName from name and time
			final String tmpAbsoluteFileName = generateAbsoluteFileName();
			// set/create appenderName
			final String aName = TextUtils.isEmpty(getName()) ? DailyLogFileAppender.class.getSimpleName() + " for :" + tmpAbsoluteFileName : getName();
			
			// getLayout must be non-null, so setLayout has to be called before build.
			return new DailyLogFileAppender(tmpAbsoluteFileName, //
					aName,//
					getFilter(), //
					Objects.requireNonNull(getLayout(), "no layout set"), //
					isIgnoreExceptions(), //
					getPropertyArray());
		}

		/**
		 * Joins path, date, base name and extension, skipping null parts, with the date before the
		 * name when prefix placement is on and after it otherwise. For example, if the helpers
		 * return path "logs/", name "app" and extension "log", the default suffix pattern gives
		 * "logs/app", then the underscore-separated date, then ".log".
		 */
		protected String generateAbsoluteFileName() {
			final String fileName = getFileName();
			final boolean datePrefix = isDatePatternPrefix();
			final String path = ExtensionFileFilter.getPath(fileName, true);
			final String name = ExtensionFileFilter.getPrefix(fileName);
			final String extension = ExtensionFileFilter.getExtension(fileName);
			// prepare file name with date
			SimpleDateFormat dateFormat = new SimpleDateFormat(getDatePatternOrDefault());
			// SimpleDateFormat rejects an invalid pattern with IllegalArgumentException above, so
			// a bad pattern fails at build time.
			final String formattedCreationDate = dateFormat.format(Objects.requireNonNull(getCreationDate(), "no creation date set"));
			// construct full/absolute filepath
			StringBuilder absoluteFileNameBuilder = new StringBuilder();
			if (path != null) {
				absoluteFileNameBuilder.append(path);
			}
			if (datePrefix) {
				absoluteFileNameBuilder.append(formattedCreationDate);
			}
			if (name != null) {
				absoluteFileNameBuilder.append(name);
			}
			if (!datePrefix) {
				absoluteFileNameBuilder.append(formattedCreationDate);
			}
			if (extension != null) {
				absoluteFileNameBuilder.append('.').append(extension);
			}
			return absoluteFileNameBuilder.toString();
		}

	} // end class Builder

} // end class
