/*
 * Loads properties from a file, trying several fixed locations in turn, and offers one shared
 * default instance through current(). Failure to find the file in any of these locations ends the
 * program.
 */
package com.id.shared;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class JacorbProperties extends Parameter {

    protected boolean web = false;

    protected Object synchronizer = new Object();

    protected static JacorbProperties current = null;

    public JacorbProperties () {
        super();
        loadProps("client.properties");
    }
    
    public JacorbProperties (String f) {
        super();
        loadProps(f);
    }


    /**
     * Creates the default instance from client.properties on first use and returns the same object
     * afterwards.
     */
    public static JacorbProperties current() {
        if (current == null)
            current = new JacorbProperties();
        return current;
    }

    /**
     * Tries f, then ../f, then ../../f, then f under the user.dir directory, and stops at the
     * first that loads.
     */
    protected void loadProps (String f) {
        synchronized (synchronizer) {
            try {
                loadFrom (f);
                return;
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
                System.exit (0);
            }

            try {
                loadFrom ("../" + f);
                return;
            } catch (Exception e) {
            }

            try {
                loadFrom ("../../" + f);
                return;
            } catch (Exception e) {
            }

            // The last location is the only one whose failure is reported, with a German message,
            // before the process exits with status 0.
            try {
                loadFrom (System.getProperties ().getProperty ("user.dir") + "/" + f);
            } catch (Exception e) {
                System.out.println ("Datei '" + f + "' konnte nicht geladen werden.");
                e.printStackTrace ();
                System.exit (0);
            }
        }
    }

    /**
     * Closes the stream in finally, so even a failed load does not leave the file open.
     */
    private void loadFrom (String path) throws Exception {
        FileInputStream in = new FileInputStream (path);
        try {
            load (in);
        } finally {
            in.close ();
        }
    }

    public String[] getRequiredParameter() {
        return new String[0];
    }
    
    public String toString() {
    	StringBuffer sb = new StringBuffer("Properties:\n");
    	sb.append(super.toString()).append("\n------------------------------------------------");
    	return sb.toString();
    }
}
