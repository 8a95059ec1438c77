package com.id.shared.io.zip;

import com.id.shared.io.ExtensionFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Zip File Filter for JFileChooser
 */
public class ZipFileFilter extends ExtensionFileFilter {

    /**
     * Extension used without a leading dot.
     */
    public static final String DEFAULT_EXTENSION = "zip";

    private FileFilter zipContentFilter = null;

    public ZipFileFilter() {
        this(true);
    }

    /**
     * with default extension "zip"
     *
     * @param useDefault not evaluated, the default extension is always added
     */
    public ZipFileFilter(boolean useDefault) {
        // useDefault is ignored; "zip" is always added.
        super();
        addExtension(DEFAULT_EXTENSION);
        String systemDesc = getSystemsFileTypeDescription(DEFAULT_EXTENSION);
        // Falls back to a fixed text when no system description is available.
        setDescription(systemDesc != null ? systemDesc : "zip archive");
    }

    /**
     * @param extension
     * @param description
     */
    public ZipFileFilter(String extension, String description) {
        super(extension, description);
    }

    /**
     * This file filter needs the zip file wich will be promoted to the user to
     * read its content as a zip archive. since we need the File in
     * filefilterI we extend from file filter and not to string filt
     *
     * @see com.id.shared.io.FileFilterI#accept(java.io.File)
     */
    public boolean accept(File f) {
        // Directories pass so a chooser can still navigate; other files need the extension and a
        // readable archive.
        if (f == null) return (false);
        // accepts all directories
        if (f.isDirectory()) return (true);

        // a normal exentsion must match to be accepted
        if (! super.accept(f)) return(false);
        
        // accept if there is no content filter and zipfile is readable
        ZipFile zipf = null;
        try {
            // Opening the file checks that it really is a zip, which the extension alone does not
            // show.
            zipf = new ZipFile(f.getAbsoluteFile());
            FileFilter contentFilter = getZipContentFilter();
            if (contentFilter == null) {
                // Returning inside try still runs finally, which closes the archive.
                return (true);
            }
            for (Enumeration entries = zipf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (!entry.isDirectory()) { // files only
                    File filel = new File(entryName);
                    // The File only carries the entry name, relative to the working folder; it
                    // does not point at extracted data.
                    if (contentFilter.accept(filel)) return (true);
                }
            }
        } catch (ZipException e) {
            // ZipException extends IOException and so must be caught first. A file that is not a
            // zip is rejected, while other read errors accept it.
            return (false);
        } catch (IOException e) {
            return (true);
        } finally {
            if (zipf != null) {
                try {
                    zipf.close();
                    zipf = null;
                } catch (IOException e1) {
                    zipf = null;
                }
            }
        }

        // Reached when the content filter matched no file entry.
        return (false);
    }

    /**
     * accepts all file names if no extension is defined
     *
     * @param f filename
     * @return false if f is null, true if no extension is defined,
     * otherwise the result of the extension check
     * @see com.id.shared.io.FileFilterI#accept(java.lang.String)
     */
    public boolean accept(String f) {
        if (f == null) return (false);
        // With no extensions every name is accepted.
        if (getExtensions().isEmpty()) {
            return (true);
        }
        return super.accept(f);
    }

    /**
     * ExtensionFileFilter class needs "(no extensions)" for empty extension
     * list this fails whem there is no extension defined since all
     * files will be accepted by calling the <code>accept(sting : filename)</code>
     * @return "(*.*)" string instead of "(no extensions)"
     * @see com.id.shared.io.ExtensionFileFilter#getExtensionsString()
     */
    protected String getExtensionsString() {
        // With no extensions every file passes, so the label shows "(*.*)".
        if (getExtensions().isEmpty()) {
            return ("(*.*)");
        }
        return super.getExtensionsString();
    }

    /**
     * @return Returns the zipContentFilter.
     */
    public FileFilter getZipContentFilter() {
        return zipContentFilter;
    }

    /**
     * @param zipContentFilter The zipContentFilter to set.
     */
    public void setZipContentFilter(FileFilter zipContentFilter) {
        this.zipContentFilter = zipContentFilter;
    }

}
