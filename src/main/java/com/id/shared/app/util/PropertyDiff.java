/*
 * Compares two property files and writes the differences in properties format. main loads a
 * reference file and a candidate file through getProperties, picks the output writer, and hands
 * both sets to diff, which writes sorted entries and returns a count summary. Values pass through
 * normalize before comparison, so path values that differ only in a leading "./" or in backslashes
 * count as equal.
 */
package com.id.shared.app.util;

import com.id.shared.FileProperties;
import com.id.shared.LogUtils;
import com.id.shared.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyDiff {

    private static final Logger logger = LoggerFactory.getLogger(PropertyDiff.class);

    public static void main(String[] argv) throws UnsupportedEncodingException, FileNotFoundException {
        LogUtils.configureLogging();
        if (argv.length < 2) {
            usage();
            System.exit(1);
        }
        // The flag chooses between FileProperties and plain Properties loading for both files, so
        // they are always read the same way.
        boolean useFileProperties = Utils.getBoolean("useFileProperties", false);
        Properties reference = getProperties(argv[0], useFileProperties);
        Properties o = getProperties(argv[1], useFileProperties);
        PrintWriter out;
        if (argv.length > 2) {
            // ISO-8859-1 matches the encoding Properties.load(InputStream) uses, so the written
            // result can be loaded back unchanged.
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(argv[2]), "ISO-8859-1"));
        } else {
            out = new PrintWriter(System.out);
        }
        // The counts summary goes to stderr only when output is a file, keeping stdout output a
        // clean property text.
        String result = diff(reference, o, out);
        if (argv.length > 2) {
            System.err.println("Vergleich  <" + argv[1] + ">");
            System.err.println("      mit  <" + argv[0] + ">: ");
            System.err.println(result);
            System.err.println("Ausgabe nach <" + argv[2] + ">");
            // Closing flushes and releases the file; System.out is only flushed so the stream
            // stays open.
            out.close();
        } else {
            out.flush();
        }
    }

    protected static void usage() {
        String className = PropertyDiff.class.getName();
        System.err.println("java " + className + " [-DuseFileProperties[=(false|true)] REFERENCE PROPERTIES [OUTPUT]");
        System.err.println("Vergleicht Property-Datei PROPERTIES mit der Property-Datei REFERENCE");
        System.err.println("und schreibt als Ergebnis eine Property-Datei nach OUTPUT bzw. Standard-Output");
        System.err.println("Das Ergebnis enthält diejenigen Einstellungen in PROPERTIES, die von REFERENCE");
        System.err.println("abweichen, zusammen mit erläuternden Kommentaren.");
    }

    /**
     * Vergleicht Eigenschaften <code>p</code> mit Eigenschaften <code>reference</code> und schreibt das
     * Ergebnis in den übergebenen Writer <code>out</code>.
     * 
     * @param reference Referenz-Properties
     * @param p Kandidaten-Properties
     * @param out Ausgabe
     * @return Zusammenfassung der Zählerstände
     */
    public static String diff(final Properties reference, final Properties p, final PrintWriter out) {
        // The TreeSet sorts the keys, so entries come out in key order rather than hash order.
        TreeSet<Object> keys = new TreeSet<Object>(p.keySet());
        String specKey;
        int fehlendZaehler = 0;
        int anderZaehler = 0;
        int neuZaehler = 0;
        int gleichZaehler = 0;
        for (Object specKeyObject : keys) {
            // Only String keys are compared, because getProperty yields values only for String
            // keys.
            if (specKeyObject instanceof String) {
                specKey = (String) specKeyObject;
            } else {
                continue;
            }
            String specValue = normalize(p.getProperty(specKey));
            String referenceValue = normalize(reference.getProperty(specKey));
            // A key with no reference value counts as new and is written as an active entry.
            if (referenceValue == null) {
                out.println("# neu:");
                out.print(specKey);
                out.print('=');
                out.println(specValue);
                ++neuZaehler;
            } else if (!referenceValue.equals(specValue)) {
                // The reference value is written as a comment and the candidate value as an active
                // line, so the output still loads with the candidate's settings.
                out.print("# anders: \n# ");
                out.print(specKey);
                out.print('=');
                out.println(referenceValue);
                out.print(specKey);
                out.print('=');
                out.println(specValue);
                ++anderZaehler;
            } else {
                ++gleichZaehler;
            }
        }
        keys = new TreeSet<Object>(reference.keySet());
        for (Object specKeyObject : keys) {
            // Keys present only in the reference are written commented out; the heading appears
            // once, before the first such key.
            if (p.containsKey(specKeyObject)) {
                continue;
            }
            if (fehlendZaehler == 0) {
                out.println("# fehlt:");
            }
            out.print("# ");
            out.print(specKeyObject);
            out.print('=');
            // Missing values are written raw from the reference, without normalize.
            out.println(reference.get(specKeyObject));
            ++fehlendZaehler;
        }
        out.println("#");
        out.print("# gleich: ");
        out.println(gleichZaehler);
        out.print("# neu: ");
        out.println(neuZaehler);
        out.print("# anders: ");
        out.println(anderZaehler);
        out.print("# fehlend: ");
        out.println(fehlendZaehler);
        // The returned summary repeats the four counts, tab-separated, for console display.
        StringBuilder sb = new StringBuilder();
        sb.append("\tgleich:\t").append(gleichZaehler).append("\n");
        sb.append("\tneu:\t").append(neuZaehler).append("\n");
        sb.append("\tanders:\t").append(anderZaehler).append("\n");
        sb.append("\tfehlend:").append(fehlendZaehler).append("\n");
        return sb.toString();
    }

    /**
     * Normalisiert den übergebenen Pfad für den Property-Vergleich.
     * 
     * @param path kann <code>null</code> sein.
     * @return falls <codel>path</codel> <code>null</code> war, <code>null</code>; im andern Fall
     * ein nicht-<code>null</code> String. Dabei ist noch
     * <ul>
     * <li>ein führendes <code>./</code> tw. entfernt und</li>
     * <li>Backslash zu Slash
     * </ul>
     */
    protected static String normalize(String path) {
        if (path == null) {
            return null;
        }
        // Only one leading "./" is removed: "././x" becomes "./x".
        if (path.startsWith("./")) {
            path = path.substring(2);
        }
        return path.replace("\\", "/");
    }

    /**
     * Liefert Properties für Datei.
     * 
     * @param fileName
     * @param fileProperties ob {@link FileProperties} verwendet werden
     * @return
     */
    public static Properties getProperties(String fileName, boolean fileProperties) {
        if (fileProperties) {
            return new FileProperties(fileName);
        } else {
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(fileName)) {
                props.load(in);
            } catch (IOException e) {
                // On a read failure the error is logged and the possibly empty Properties is still
                // returned, so every key of the other file then shows up as new or missing.
                logger.error("Failed to load properties from <" + fileName + ">", e);
            }
            return props;
        }
    }

}
