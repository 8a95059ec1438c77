/*
 * Loads a map from lookup value to department key from a semicolon-separated file once, when the
 * holder class first initialises the single instance, and answers lookups from that map. The path
 * comes from the "department_mapping" property, trimmed, with data/departments.csv as the default.
 * A missing file gives an empty map.
 */
package com.id.shared.app;

import com.id.shared.FileProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Departments {

    private Map<String, String> departmentsMap;

    private static final Logger LOGGER = LoggerFactory.getLogger(Departments.class);

    private Departments() {
        init();
    }

    private void init() {
        departmentsMap = getContentOfCsvFileFromDisk();
    }

    /**
     * The holder idiom defers construction to the first getInstance call and relies on class
     * initialisation for thread safety.
     */
    private static final class DepartmentsHolder {
        private static final Departments INSTANCE = new Departments();
    }

    public static Departments getInstance() {
        return DepartmentsHolder.INSTANCE;
    }

    /**
     * Returns null for an unknown description; the lookup is exact and case-sensitive.
     */
    public String getDepartmentKey(final String desc) {
        return departmentsMap.get(desc);
    }

    private static Map<String, String> getContentOfCsvFileFromDisk() {
        Map<String, String> tmpResult = new HashMap<>();
        String pathToFile = FileProperties.current()
                                          .getProperty("department_mapping",
                                                       "data/departments.csv")
                                          .trim();

        if (new File(pathToFile).exists()) {
            BufferedReader br;
            try {
                br = new BufferedReader(new FileReader(pathToFile));
            } catch (FileNotFoundException e) {
                LOGGER.error(String.format("File not found: '%s'.", pathToFile), e);
                return tmpResult;
            }

            // each line: <lookup value>;<department key>
            try {
                String buffer = null;

                while ((buffer = br.readLine()) != null) {
                    // Fields past the second are ignored, and a later line with the same lookup
                    // value overwrites an earlier one; for example, "Sales;S1;x" maps Sales to S1.
                    String[] stringPart = buffer.split(";");
                    if (stringPart.length < 2) {
                        continue;
                    }
                    tmpResult.put(stringPart[0],
                                  stringPart[1]
                                 );
                }
            } catch (IOException e) {
                LOGGER.error("IO exception", e);
            } finally {
                IOUtils.closeQuietly(br);
            }
        }
        return tmpResult;
    }

    /**
     * Rereads the file and replaces the map; the message is logged at error level on every call.
     */
    public void reset() {
        init();
        LOGGER.error("Please don't call the 'reset' method in productive mode. We need it just for unit tests.");
    }

}
