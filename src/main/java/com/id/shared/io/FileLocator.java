/*
 * Keeps an ordered list of directories and finds a file name by returning the first directory's
 * child that exists. A path string is split on the platform path separator, while a URL is
 * accepted only for local file or jar locations, a jar standing for the directory that holds it.
 * main prints the path, then each lookup result.
 */
package com.id.shared.io;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileLocator {
    
    private List<File> searchPath = new ArrayList<File>();
    
    /** Konstruktor mit gefüllter searchPath-Liste
     * @param searchPath 
     */
    public FileLocator(String searchPath){
        this.setSearchPath(searchPath);
    }
    
    public static void main(String[] args) {
        if(args.length < 2){
            System.err.println("Usage: java " + FileLocator.class.getName() + " PATH FILE...");
            System.exit(1);
        }
        
        FileLocator fl = new FileLocator(args[0]);
        System.out.println(fl.getSearchPath());
        for(int i=1; i<args.length; i++){
            String file = args[i];
            System.out.println(file + ": " + fl.locate(file));
        }        
    }
    
    /** Liefert die erste existierende Datei im Suchpfad oder null
     * @param filename 
     * @return 
     */
    public File locate(java.lang.String filename){
        // Directories are tried in list order, so an earlier entry shadows a later one holding the
        // same name; null when none has it.
        for(File dir : searchPath){
            java.io.File file = new java.io.File(dir, filename);
            if(file.exists()) return file;
        }
        return null;
    }
    
    public List<File> getSearchPath(){
        return searchPath;
    }
    
    public void setSearchPath(String searchPath){
        this.searchPath.clear();
        if(searchPath == null) return;
        
        // The separator is used as a regular expression; empty or blank entries, as in "a::b", are
        // dropped after trimming.
        String[] arr = searchPath.split(System.getProperty("path.separator"));
        for (String dirname : arr){
            dirname = dirname.trim();
            if(dirname.length() > 0){
                addSearchDir(new java.io.File(dirname));
            }
        }
    }
    
    /**
     * The list is adopted as given, so later addSearchDir calls add to the caller's list.
     */
    public void setSearchPath(List<File> searchPath){
        this.searchPath = searchPath;
    }
    
    public void addSearchDir(java.io.File dir){
        searchPath.add(dir);
    }
    
    public void addSearchDir(URL url) throws MalformedURLException{
        // Rejects protocols other than jar and file, and any host that is neither empty nor
        // localhost.
        if(!"jar".equals(url.getProtocol()) && !"file".equals(url.getProtocol())
                || !"".equals(url.getHost()) && !"localhost".equalsIgnoreCase(url.getHost()))
            throw new MalformedURLException("Nur lokale File-URLs erlaubt. (" + url.getProtocol() + ")");
        String path = url.getPath();
        if("jar".equals(url.getProtocol())){
            // For "jar:file:/lib/x.jar!/a" the path is "file:/lib/x.jar!/a"; the slash before
            // "x.jar" gives "file:/lib/", whose path is "/lib/".
            int sep = path.indexOf("!/");
            // A jar is no directory, so the directory that holds the jar is searched.
            path = new URL(sep < 0 ? path : path.substring(0, path.lastIndexOf('/', sep) + 1)).getPath();
        }
        try{
            // Decodes escapes such as "%20" into a space.
            path = new URI(path).getPath();
        }catch(URISyntaxException e){
            // path is not escaped; use it as is
        }
        addSearchDir(new java.io.File(path));
    }
    
}
