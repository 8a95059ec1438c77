package com.id.shared.log;

import javax.swing.JComponent;

/**
 * Abstract superclass for implementation specific LoggingManager.<br>
 * Implements the shorter overloads as convenience methods delegating to the variants with more parameters.
 *
 * @see CustomLoggingManager
 */
public abstract class AbstractCustomLoggingManager implements CustomLoggingManager {

    /**
     * @see CustomLoggingManager#addDailyLogFileLogging(Class, String, String)
     */
    public void addDailyLogFileLogging(Class clazz, String file, String pattern) throws NullPointerException, IllegalArgumentException {
        // The file argument goes into the path slot of the five-argument form, with null as
        // filename and null as header info.
        addDailyLogFileLogging(clazz, file, null, pattern, null);
    }

    /**
     * @see CustomLoggingManager#addDailyLogFileLogging(String, String, String)
     */
    public void addDailyLogFileLogging(String clazzname, String file, String pattern) throws NullPointerException, IllegalArgumentException {
        // Same mapping as the Class variant: file becomes the path, and filename and header info
        // are null.
        addDailyLogFileLogging(clazzname, file, null, pattern, null);
    }

    /**
     * @see CustomLoggingManager#addDailyLogFileLogging(Class, String, String, String)
     */
    public void addDailyLogFileLogging(Class clazz, String file, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException {
        // Like the three-argument form, but the header info is passed through; file still fills
        // the path slot.
        addDailyLogFileLogging(clazz, file, null, pattern, lfhInfo);
    }

    /**
     * @see CustomLoggingManager#addDailyLogFileLogging(String, String, String, String)
     */
    public void addDailyLogFileLogging(String clazzname, String file, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException {
        // Same mapping as the Class variant: file becomes the path, filename is null, and the
        // header info is passed through.
        addDailyLogFileLogging(clazzname, file, null, pattern, lfhInfo);
    }

    /**
     * @see CustomLoggingManager#addDailyLogFileLogging(Class, String, String, String, String)
     */
    public void addDailyLogFileLogging(Class clazz, String path, String file, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException {
        // appendHeader is fixed to true here, so every shorter daily-file overload appends the
        // layout header. Only the six-argument form is left to the implementation.
        addDailyLogFileLogging(clazz, path, file, true, pattern, lfhInfo);
    }

    /**
     * @see CustomLoggingManager#addDailyLogFileLogging(String, String, String, String, String)
     */
    public void addDailyLogFileLogging(String clazzname, String path, String file, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException {
        // appendHeader is fixed to true, matching the Class variant; the six-argument String form
        // is left to the implementation.
        addDailyLogFileLogging(clazzname, path, file, true, pattern, lfhInfo);
    }

    /**
     * <p>Adds a swing oriented logging. The log records will be added to a messagearea, which is
     * encapsulated in the given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the
     * component and the logging will be added to this JScrollPane. The logger records will be added to the EDT immediately
     * and never be removed.
     * </p>
     * 
     * @param clazz the class which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @throws NullPointerException if clazz or component is null.
     */
    public void addSwingLogging(Class clazz, JComponent component, String pattern) throws NullPointerException, IllegalArgumentException {
        // Passes null header info. The pattern stays as given, so a null pattern reaches the
        // implementation unchanged.
        addSwingLogging(clazz, component, pattern, null);
    }

    /**
     * <p>
     * Adds a swing oriented logging. The log records will be added to a messagearea, which is encapsulated in the
     * given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the component and
     * the logging will be added to this JScrollPane. The logger records will be added to the EDT immediately and never be
     * removed.
     * </p>
     * 
     * @param clazzname name of the class which belongs to the corresponding logger from where the logrecords should be
     *            traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *            is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @throws NullPointerException if clazzname or component is null.
     */
    public void addSwingLogging(String clazzname, JComponent component, String pattern) throws NullPointerException, IllegalArgumentException {
        // Passes null header info, mirroring the Class variant; the pattern is forwarded
        // unchanged.
        addSwingLogging(clazzname, component, pattern, null);
    }

    /**
     * <p>
     * Adds a swing oriented logging. The log records will be added to a messagearea, which is encapsulated in the
     * given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the component and
     * the logging will be added to this JScrollPane. The logger records will be added to the EDT immediately and never be
     * removed.
     * </p>
     * 
     * @param clazz the class which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that is aware of
     *      appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @param lfhInfo layoutfile header info.
     * @throws NullPointerException if clazz or component is null.
     */
    public void addSwingLogging(Class clazz, JComponent component, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException {
        // The header is not appended to the component unless a caller uses the five-argument form
        // with true.
        addSwingLogging(clazz, component, pattern, lfhInfo, false);
    }

    /**
     * <p>
     * Adds a swing oriented logging. The log records will be added to a messagearea, which is encapsulated in the
     * given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the component and
     * the logging will be added to this JScrollPane. The logger records will be added to the EDT immediately and never be
     * removed.
     * </p>
     * 
     * @param clazzname name of the class which belongs to the corresponding logger from where the logrecords should be
     *            traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *            is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @param lfhInfo layoutfile header info.
     * @throws NullPointerException if clazzname or component is null.
     */
    public void addSwingLogging(String clazzname, JComponent component, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException {
        // The header is not appended to the component unless a caller uses the five-argument form
        // with true.
        addSwingLogging(clazzname, component, pattern, lfhInfo, false);
    }

    /**
     * <p>
     * Adds a swing oriented logging. The log records will be added to a messagearea, which is encapsulated in the
     * given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the component and
     * the logging will be added to this JScrollPane. The logger records will be added to the EDT immediately and never be
     * removed.
     * </p>
     * 
     * @param clazz the class which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @param lfhInfo layoutfile header info.
     * @param appendLayoutFileHeaderToComponent if true the layoutheader information will be added to the swing component.
     * @throws NullPointerException if clazz or component is null.
     */
    public void addSwingLogging(Class clazz, JComponent component, String pattern, String lfhInfo, boolean appendLayoutFileHeaderToComponent) throws NullPointerException {
        // A buffer size of 0 means an unlimited buffer, per the interface contract. This method
        // declares only NullPointerException, unlike the String variant, but both exceptions are
        // unchecked, so callers are unaffected.
        addSwingLogging(clazz, component, pattern, lfhInfo, appendLayoutFileHeaderToComponent, 0);
    }

    /**
     * <p>
     * Adds a swing oriented logging. The log records will be added to a messagearea, which is encapsulated in the
     * given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the component and
     * the logging will be added to this JScrollPane. The logger records will be added to the EDT immediately and never be
     * removed.
     * </p>
     * 
     * @param clazzname name of the class which belongs to the corresponding logger from where the logrecords should be
     *            traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *            is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @param lfhInfo layoutfile header info.
     * @param appendLayoutFileHeaderToComponent if true the layoutheader information will be added to the swing component.
     * @throws NullPointerException if clazzname or component is null.
     */
    public void addSwingLogging(String clazzname, JComponent component, String pattern, String lfhInfo, boolean appendLayoutFileHeaderToComponent) throws NullPointerException, IllegalArgumentException {
        // A buffer size of 0 means an unlimited buffer. The six-argument form is the only swing
        // variant left to the implementation.
        addSwingLogging(clazzname, component, pattern, lfhInfo, appendLayoutFileHeaderToComponent, 0);
    }
}
