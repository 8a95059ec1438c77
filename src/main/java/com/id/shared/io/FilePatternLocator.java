package com.id.shared.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePatternLocator {
    
    private static final Logger logger = LoggerFactory.getLogger(FilePatternLocator.class);
     
    /**
     * Liefert alle Dateien in einem Verzeichnis passend zu den gegebenen Pattern.
     * 
     * @param dir      Verzeichnis, von dem ausgegangen wird
     * @param includes RegEx passend zu zurückzuliefernden Dateien, null: keine Prüfung
     * @param excludes RegEx passend zu nicht zurückzuliefernden Dateien, null: keine Prüfung
     * 
     * @return         Dateien passend zu Top-Verzeichnis und Pattern 
     */
    public static List<File> matchFiles(File dir, String includes, String excludes){
        List<File> result = new ArrayList<File>();
        File[] files = dir.listFiles();
        if(files != null){
            for (File file : files) {
                if(file.isDirectory()){
                    // Recurses into every subdirectory; directories themselves are never returned.
                    result.addAll(matchFiles(file, includes, excludes));
                } else {
                    String path = file.getAbsolutePath();
                    // Backslashes become '/' so patterns can use '/' on every platform. matches()
                    // needs the whole absolute path to match, e.g. ".*\\.txt".
                    path = path.replaceAll("\\\\","/");
                    
                    if((includes == null || path.matches(includes))
                            && (excludes == null || !path.matches(excludes))){
                        result.add(file);
                    }
                }
            }
        } else {
            // listFiles() gives null for a non-directory or on a read error; that directory then
            // contributes nothing.
            logger.error("Ungültiger Pfad: " + dir.getPath());
        }
        return result;
    }
}
