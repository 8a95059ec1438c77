package com.id.shared.log;

/**
 * <p>Interface providing common logging methods, to allow configuring
 * log4j log functionality via properties or xml file.</p>
 *
 */
public interface CustomLogging {

    /**
     * Checks, if prosa level is enabled.
     */
    public boolean isProsaEnabled();
    
    /**
     * <p>Prosa logging which writes normal text without infos introduced from the logbox-layout.<br>
     * If an error occurs, it will be printed to System.err.
     * </p>
     */
    public void prosa(Object message);
    
    /*
     * ------------------------------------------------------------------------------
     * Op methods
     */
    public boolean isDebugEnabled();
    /**
     * Each level has a plain overload and one taking a Throwable. Only prosa, debug, info and
     * trace have an enabled check; error, warn and fatal do not.
     */
    public void debug(Object message, Throwable t);
    public void debug(Object message);
    public void error(Object message, Throwable t);
    public void error(Object message);
    public void fatal(Object message, Throwable t);
    public void fatal(Object message);
    public void info(Object message, Throwable t);
    public void info(Object message);
    public boolean isInfoEnabled();
    public void warn(Object message, Throwable t);
    public void warn(Object message);
    public void trace(Object message);
    public void trace(Object message, Throwable t);
    public boolean isTraceEnabled();
}
