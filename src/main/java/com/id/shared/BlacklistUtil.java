/*
 * Finds the subdirectory with the newest date name in a fixed folder.
 */
package com.id.shared;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BlacklistUtil {

    private static final String BLACKLIST_DIR =
            "K:\\Suche\\Linguistik\\QS\\BT10506";

    public static File findLastBlackListDirectory() {
        File dir = new File(BLACKLIST_DIR);
        // listFiles gives null when the folder is missing or cannot be read, and that comes back
        // as null.
        File fileArray[] = dir.listFiles();
        if (fileArray == null) {
            return null;
        }
        File newestFile = null;
        Date newestDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        for (File file : fileArray) {
            if (file.isDirectory()) {
                String name = file.getName();
                // Only directory names of exactly eight characters that parse as yyyyMMdd count,
                // for example "20230115". Other names are skipped silently, and when none match
                // the result is null.
                if (name.length() == 8) {
                    try {
                        Date date = sdf.parse(name);
                        // The strict after() keeps the first directory found when two names parse
                        // to the same date.
                        if (newestDate == null || date.after(newestDate)) {
                            newestDate = date;
                            newestFile = file;
                        }
                    } catch (ParseException e) {
                    }
                }
            }
        }
        return newestFile;
    }
}
