/*
 * Loads a locale-specific departments file, either as a cached list of lines or as one cached
 * string, through a lazily created process-wide instance. The static locale picks the file: "CH"
 * in any case selects the .csv path, and anything else selects the .txt path. getFile tries the
 * relative path first and falls back to the user.dir property. Both getters check that the result
 * is a readable regular file before reading, and log a warning otherwise. Each getter caches its
 * own result on the instance, so the file is normally read once per representation.
 */
package com.id.shared.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDepartments {

    private static final String CH = "CH";
    private static final String DE = "DE";
    private static final String DEFAULT_DEPARTMENTS_PATH_DE = "Data" + File.separator + "bin" + File.separator + "default_departments_de.txt";
    private static final String DEFAULT_DEPARTMENTS_PATH_CH = "Data" + File.separator + "bin" + File.separator + "default_departments_ch.csv";
    private static final Logger logger = LoggerFactory.getLogger(DefaultDepartments.class);
    private static final Charset CHARSET = Charset.forName("UTF-8");
    /**
     * Double-checked lazy singleton; volatile makes the constructed instance visible to threads
     * that skip the synchronized block.
     */
    private static volatile DefaultDepartments defaultDepartmentsInstance = null;
    private volatile List<String> departmentsList = null;
    private volatile String departmentsText = null;
    /**
     * Set only by the getInstance(String) call that creates the instance; if getInstance() runs
     * first it stays "", which selects the DE file for the life of the process.
     */
    private static String locale = "";

    private DefaultDepartments() {
    }

    public static DefaultDepartments getInstance() {
        if (defaultDepartmentsInstance == null) {
            synchronized (DefaultDepartments.class) {
                if (defaultDepartmentsInstance == null) {
                    defaultDepartmentsInstance = new DefaultDepartments();
                }
            }
        }
        return defaultDepartmentsInstance;
    }

    /**
     * The locale argument is ignored once an instance exists, so a later call with "CH" still
     * returns the instance built for the earlier locale.
     */
    public static DefaultDepartments getInstance(final String locale) {
        if (defaultDepartmentsInstance == null) {
            synchronized (DefaultDepartments.class) {
                if (defaultDepartmentsInstance == null) {
                    DefaultDepartments.locale = locale;
                    defaultDepartmentsInstance = new DefaultDepartments();
                }
            }
        }
        return defaultDepartmentsInstance;
    }

    /**
     * Reads the default departments file once and caches its lines.
     * 
     * @return the lines of the file, or a single placeholder row if it can not be read
     */
    public synchronized List<String> getDefaultDepartmentsListFromFile() {
        // Holding the instance lock across the null check and the read stops two threads from
        // reading the file twice.
        if (departmentsList == null) {
            List<String> tmpList = new ArrayList<>();
            try {
                File file = getFile(locale);
                if (isFileAndCanRead(file)) {
                    readLinesAndAddResults(file, tmpList);
                } else {
                    // No readable file was found, so the cached list gets one row of blank fields
                    // separated by pipes instead of real data.
                    tmpList.add(" | | ");
                    final String message = locale.equalsIgnoreCase(CH) ? DEFAULT_DEPARTMENTS_PATH_CH + " is not found in the user directory or it can not be read!!!" : DEFAULT_DEPARTMENTS_PATH_DE + " is not found in the user directory or it can not be read!!!";
                    logger.warn("File " + message);
                }
            } catch (Exception e) {
                logger.error("Exception by reading the file", e);
            }
            // Assigned even after an exception, so a failed read caches whatever lines were
            // collected and is not retried.
            departmentsList = tmpList;
        }

        return departmentsList;
    }

    private boolean isFileAndCanRead(File file) {
        return file != null && file.isFile() && file.canRead();
    }

    /**
     * Unlike the list getter, a thrown exception leaves departmentsText null, so the next call
     * tries the file again; a missing file caches "" instead.
     */
    public synchronized String getDefaultDepartmentsTextFromFile() {
        if (departmentsText == null) {
            try {
                File file = getFile(locale);
                if (isFileAndCanRead(file)) {
                    // The buffer is sized to the file length so that one readBytes call holds the
                    // whole file before UTF-8 decoding.
                    byte[] buf = readBytes(new byte[(int) file.length()], file);
                    departmentsText = new String(buf, CHARSET);
                } else {
                    final String message = locale.equalsIgnoreCase(CH) ? DEFAULT_DEPARTMENTS_PATH_CH + " is not found in the user directory or it can not be read!!!" : DEFAULT_DEPARTMENTS_PATH_DE + " is not found in the user directory or it can not be read!!!";
                    logger.warn("File " + message);
                    departmentsText = "";
                }
            } catch (Exception e) {
                logger.error("Unknown exception", e);
            }
        }
        return departmentsText;
    }

    private File getFile(final String locale) {
        File file;
        // The locale comparison ignores case, so "ch" and "Ch" also pick the CH path.
        String fileName = locale.equalsIgnoreCase(CH) ? DEFAULT_DEPARTMENTS_PATH_CH : DEFAULT_DEPARTMENTS_PATH_DE;
        try {
            file = new File(fileName);
            // A relative File resolves against the working directory; only when that is not a
            // regular file is the path rebuilt under user.dir.
            if (!file.isFile()) {
                String userDir = System.getProperty("user.dir");

                if (userDir != null) {
                    // Backslashes and slashes become the platform separator and a trailing
                    // separator is ensured, so "C:/work" turns into "C:\work\" on Windows before
                    // the file name is appended.
                    userDir =
                            userDir.replace("\\\\", File.separator)
                                   .replace("\\", File.separator)
                                   .replace("/", File.separator);

                    if (!userDir.endsWith(File.separator)) {
                        userDir += File.separator;
                    }
                    // The fallback path is returned even if it does not exist; callers check
                    // isFileAndCanRead before reading.
                    file = new File(userDir + fileName);
                }
            }
        } catch (Exception e) {
            logger.error("Error by reading the file: " + fileName, e);
            // Null tells callers that no file could be built, and isFileAndCanRead treats null as
            // unreadable.
            file = null;
        }
        return file;
    }

    /**
     * read may return fewer bytes than asked, hence the loop until the buffer is full or the
     * stream ends. A read failure is thrown on as an unchecked exception.
     */
    private byte[] readBytes(byte[] buffer, File file) {
        int bytesRead;
        int read = buffer.length;

        try (InputStream is = new FileInputStream(file)) {
            bytesRead = 0;

            while (bytesRead < read) {
                int readResult = is.read(buffer, bytesRead, read - bytesRead);

                // -1 means end of stream; the loop stops and any unfilled part of the buffer keeps
                // its initial zeros.
                if (readResult == -1) {
                    break;
                }

                bytesRead += readResult;
            }
        } catch (FileNotFoundException e) {
            logger.warn("File default_departments not found!" + e);
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            logger.warn("IOException by reading the file default_departments" + e);
            throw new UncheckedIOException(e);
        }
        return buffer;
    }


    /**
     * Read errors are logged and swallowed, so tmpList keeps the lines read before the failure.
     */
    private void readLinesAndAddResults(File file, List<String> tmpList) {
        try (FileInputStream fis = new FileInputStream(file);
             BufferedReader br = new BufferedReader(new InputStreamReader(fis, CHARSET))) {
            String line;

            while ((line = br.readLine()) != null) {
                tmpList.add(line);
            }
        } catch (FileNotFoundException e) {
            logger.warn("File default_departments not found!" + e);
        } catch (IOException e) {
            logger.warn("IOException by reading the file default_departments" + e);
        }
    }
}
