package com.id.shared.log;

import javax.swing.JComponent;

/**
 * <p>Manager providing the possibility to get different layered loggerinstances.<br>
 * Every returned loggerinstance is registered to a global shared logger by the same name,
 * which can be reinstanciated for example after crashes.
 * </p>
 *
 */
public interface CustomLoggingManager {
    /**
     * Get the custom logger for the specified class.
     */
    public CustomLogging getCustomLogging(Class clazz) throws NullPointerException;
    
    /**
     * Get the custom logger for the specified class name.
     */
    public CustomLogging getCustomLogging(String clazzname) throws NullPointerException, IllegalArgumentException;
    
    /**
     * Get the custom logger for the specified class and extension.
     */
    public CustomLogging getCustomLogging(Class clazz, String extension) throws NullPointerException;
    
    /**
     * Get the custom logger for the specified class name and extension.
     */
    public CustomLogging getCustomLogging(String clazzname, String extension) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a file-logging of the LoggingEvents to the corresponding logger.<br>
     * Detailed informations for log logging can be found here {@link org.apache.log4j}<br>
     * Default-Parameter of the created DailyRollingFileAppender:
     * filelocation dir = "dailyrollingfileappender_logfiles"
     * </p>
     * 
     * @param clazz the class from where the logrecords should be traced
     * @param filename the filename to which the logrecords should be added.
     * @param pattern patternlayout pattern.
     * @see #addDailyLogFileLogging(String, String, String, String) 
     */
    public void addDailyLogFileLogging(Class clazz, String filename, String pattern) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a file-logging of the LoggingEvents to the corresponding logger.<br>
     * Detailed informations for log logging can be found here {@link org.apache.log4j}<br>
     * Default-Parameter of the created DailyRollingFileAppender:
     * filelocation dir = "dailyrollingfileappender_logfiles"
     * </p>
     * 
     * @param clazzname the name of the class from where the logrecords should be traced
     * @param filename the filename to which the logrecords should be added.
     * @param pattern patternlayout pattern.
     * @see #addDailyLogFileLogging(String, String, String, String) 
     */
    public void addDailyLogFileLogging(String clazzname, String filename, String pattern) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a file-logging of the LoggingEvents to the corresponding logger.<br>
     * Detailed informations for log logging can be found here {@link org.apache.log4j}<br>
     * Default-Parameter of the created DailyRollingFileAppender:
     * filelocation dir = "dailyrollingfileappender_logfiles"
     * </p>
     * 
     * @param clazz the class from where the logrecords should be traced.
     * @param filename the filename to which the logrecords should be added.
     * @param pattern patternlayout pattern.
     * @param lfhInfo the layoutfileheaderinfo which will be added to the logfile
     *      as the first line. May be null.
     * @see #addDailyLogFileLogging(String, String, String, String) 
     */
    public void addDailyLogFileLogging(Class clazz, String filename, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a file-logging of the LoggingEvents to the corresponding logger.<br>
     * Detailed informations for log logging can be found here {@link org.apache.log4j}<br>
     * Default-Parameter of the created DailyRollingFileAppender:
     * filelocation dir = "dailyrollingfileappender_logfiles"
     * </p>
     * 
     * @param clazzname the name of the class from where the logrecords should be traced
     * @param filename the filename to which the logrecords should be added.
     * @param pattern patternlayout pattern.
     * @param lfhInfo the layoutfileheaderinfo which will be added to the logfile
     *      as the first line. May be null.
     */
    public void addDailyLogFileLogging(String clazzname, String filename, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a file-logging of the LoggingEvents to the corresponding logger.<br>
     * Detailed informations for log logging can be found here {@link org.apache.log4j}<br>
     * Default-Parameter of the created DailyRollingFileAppender:
     * filelocation path = "dailyrollingfileappender_logfiles"<br>
     * If the specified path does not exist, it will be created.
     * </p>
     * 
     * @param clazz the class from where the logrecords should be traced.
     * @param path the path to the file.
     * @param filename the filename to which the logrecords should be added.
     * @param pattern patternlayout pattern.
     * @param lfhInfo the layoutfileheaderinfo which will be added to the logfile
     *      as the first line. May be null.
     */
    public void addDailyLogFileLogging(Class clazz, String path, String filename, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a file-logging of the LoggingEvents to the corresponding logger.<br>
     * Detailed informations for log logging can be found here {@link org.apache.log4j}<br>
     * Default-Parameter of the created DailyRollingFileAppender:
     * filelocation path = "dailyrollingfileappender_logfiles"<br>
     * If the specified path does not exist, it will be created.
     * </p>
     * 
     * @param clazzname the name of the class from where the logrecords should be traced.
     * @param path the path to the file.
     * @param filename the filename to which the logrecords should be added.
     * @param pattern patternlayout pattern.
     * @param lfhInfo the layoutfileheaderinfo which will be added to the logfile<br>
     *      as the first line. May be null.
     */
    public void addDailyLogFileLogging(String clazzname, String path, String filename, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a file-logging of the LoggingEvents to the corresponding logger.<br>
     * Detailed informations for log logging can be found here {@link org.apache.log4j}<br>
     * Default-Parameter of the created DailyRollingFileAppender:
     * filelocation path = "dailyrollingfileappender_logfiles"<br>
     * If the specified path does not exist, it will be created.
     * </p>
     * 
     * @param clazz the class from where the logrecords should be traced.
     * @param path the path to the file.
     * @param filename the filename to which the logrecords should be added.
     * @param appendHeader whether the layout header should be appended.
     * @param pattern patternlayout pattern.
     * @param lfhInfo the layoutfileheaderinfo which will be added to the logfile
     *      as the first line. May be null.
     */
    public void addDailyLogFileLogging(Class clazz, String path, String filename, boolean appendHeader, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a file-logging of the LoggingEvents to the corresponding logger.<br>
     * Detailed informations for log logging can be found here {@link org.apache.log4j}<br>
     * Default-Parameter of the created DailyRollingFileAppender:
     * filelocation path = "dailyrollingfileappender_logfiles"<br>
     * If the specified path does not exist, it will be created.
     * </p>
     * 
     * @param clazzname the name of the class from where the logrecords should be traced.
     * @param path the path to the file.
     * @param filename the filename to which the logrecords should be added.
     * @param appendHeader whether the layout header should be appended.
     * @param pattern patternlayout pattern.
     * @param lfhInfo the layoutfileheaderinfo which will be added to the logfile<br>
     *      as the first line. May be null.
     * @see #addDailyLogFileLogging(String, String, String, String, String)
     */
    public void addDailyLogFileLogging(String clazzname, String path, String filename, boolean appendHeader, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException;
    
    
    /**
     * <p>Adds a swing oriented logging. The log records will be added to a messagearea, which is
     * encapsulated in the given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the
     * component and the logging will be added to this JScrollPane. The logger records will be added to the EDT 
     * immediately and never be removed.
     * </p>
     * 
     * @param clazz the class which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *      is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @throws NullPointerException if clazz or component is null.
     */
    public void addSwingLogging(Class clazz, JComponent component, String pattern) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a swing oriented logging. The log records will be added to a messagearea, which is
     * encapsulated in the given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the
     * component and the logging will be added to this JScrollPane. The logger records will be added to the EDT 
     * immediately and never be removed.
     * </p>
     * 
     * @param clazzname name of the class which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *      is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @throws NullPointerException if clazzname or component is null.
     */
    public void addSwingLogging(String clazzname, JComponent component, String pattern) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a swing oriented logging. The log records will be added to a messagearea, which is
     * encapsulated in the given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the
     * component and the logging will be added to this JScrollPane. The logger records will be added to the EDT 
     * immediately and never be removed.
     * </p>
     * 
     * @param clazz the class which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *      is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @param lfhInfo layoutfile header info.
     * @throws NullPointerException if clazz or component is null.
     */
    public void addSwingLogging(Class clazz, JComponent component, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a swing oriented logging. The log records will be added to a messagearea, which is
     * encapsulated in the given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the
     * component and the logging will be added to this JScrollPane. The logger records will be added to the EDT 
     * immediately and never be removed.
     * </p>
     * 
     * @param clazzname name of the class  which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *      is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @param lfhInfo layoutfile header info.
     * @throws NullPointerException if clazzname or component is null.
     */
    public void addSwingLogging(String clazzname, JComponent component, String pattern, String lfhInfo) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a swing oriented logging. The log records will be added to a messagearea, which is
     * encapsulated in the given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the
     * component and the logging will be added to this JScrollPane. The logger records will be added to the EDT 
     * immediately and never be removed.
     * </p>
     * 
     * @param clazz the class which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *      is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @param lfhInfo layoutfile header info.
     * @param appendLayoutFileHeaderToComponent if true the layoutheader information will be added to the swing component.
     * @throws NullPointerException if clazz or component is null.
     */
    public void addSwingLogging(Class clazz, JComponent component, String pattern, String lfhInfo, boolean appendLayoutFileHeaderToComponent) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a swing oriented logging. The log records will be added to a messagearea, which is
     * encapsulated in the given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the
     * component and the logging will be added to this JScrollPane. The logger records will be added to the EDT 
     * immediately and never be removed.
     * </p>
     * 
     * @param clazzname name of the class which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *      is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @param lfhInfo layoutfile header info.
     * @param appendLayoutFileHeaderToComponent if true the layoutheader information will be added to the swing component.
     * @throws NullPointerException if clazzname or component is null.
     */
    public void addSwingLogging(String clazzname, JComponent component, String pattern, String lfhInfo, boolean appendLayoutFileHeaderToComponent) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a swing oriented logging. The log records will be added to a messagearea, which is
     * encapsulated in the given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the
     * component and the logging will be added to this JScrollPane. The logger records will be added to the EDT 
     * immediately and never be removed.
     * </p>
     * 
     * @param clazz the class which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *      is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @param lfhInfo layoutfile header info.
     * @param appendLayoutFileHeaderToComponent if true the layoutheader information will be added to the swing component.
     * @param maxBufferSize maximum buffersize. If value is less or equals zero (0) the buffer won't be limited.
     * @throws NullPointerException if clazz or component is null.
     */
    public void addSwingLogging(Class clazz, JComponent component, String pattern, String lfhInfo, boolean appendLayoutFileHeaderToComponent, int maxBufferSize) throws NullPointerException, IllegalArgumentException;
    
    /**
     * <p>Adds a swing oriented logging. The log records will be added to a messagearea, which is
     * encapsulated in the given component.<br>
     * If no messagearea can be found within the component, a new JScrollPane will be created in SOUTH of the
     * component and the logging will be added to this JScrollPane. The logger records will be added to the EDT 
     * immediately and never be removed.
     * </p>
     * 
     * @param clazzname name of the class which belongs to the corresponding logger from where the logrecords should be traced.
     * @param component the component which contains the messagearea. OR a messagearea within it OR the area itself, that
     *      is aware of appending text (BasicTextUI.BasicCursor).
     * @param pattern patternlayout pattern. If null the default pattern {@value #DEFAULT_PATTERN} is used.
     * @param lfhInfo layoutfile header info.
     * @param appendLayoutFileHeaderToComponent if true the layoutheader information will be added to the swing component.
     * @param maxBufferSize maximum buffersize. If value is less or equals zero (0) the buffer won't be limited.
     * @throws NullPointerException if clazzname or component is null.
     */
    public void addSwingLogging(String clazzname, JComponent component, String pattern, String lfhInfo, boolean appendLayoutFileHeaderToComponent, int maxBufferSize) throws NullPointerException, IllegalArgumentException;

}
