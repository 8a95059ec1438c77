package com.id.shared.app.rules.arden;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns an XML description into MLM text using the engine-specific XSL from MLMCreationManager.
 */
public class MLMCreationUtils {

	private static Logger logger = LoggerFactory.getLogger(MLMCreationUtils.class);

	/**
	 * Erstellt aus einer XML-Datei mit speziellen Informationen für die XSLT ein Mlm
	 * 
	 * @param xmlFile
	 * @param sEngineName Name der Engine die verwendet werden soll.
	 * @param output der MLMText
	 * @return true, wenn die Transformation erfolgreich war
	 */
	public static boolean createFromXML(File xmlFile, String sEngineName, Writer output) {
		try {
			Transformer transformer = MLMCreationManager.sharedInstance().loadTransformer(sEngineName);
			if (transformer == null) {
				// Thrown here so that it is caught below and reported as a false result like every
				// other failure.
				throw new RuntimeException("Es kann keine Transformation für Arden-Engine <" + sEngineName + "> erzeugt werden");
			}

			FileReader in = new FileReader(xmlFile);
			BufferedReader bufread = new BufferedReader(in);

			// File lesen
			String text;
			StringBuilder xmltext = new StringBuilder();
			// Lines are joined with line breaks.
			while ((text = bufread.readLine()) != null) {
				// für korrekte Umlautdarstellung wieder nach UTF-8 konvertieren
				xmltext.append(new String(text.getBytes(), "UTF-8")).append('\n');
			}

			bufread.close();
			in.close();
			transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(xmltext.toString())),
				new javax.xml.transform.stream.StreamResult(output));
		} catch (RuntimeException e) {
			logger.error(e + "", e);
			return false;
		} catch (TransformerException e) {
			logger.error(e + "", e);
			return false;
		} catch (FileNotFoundException e) {
			logger.error(e + "", e);
			return false;
		} catch (UnsupportedEncodingException e) {
			logger.error(e + "", e);
			return false;
		} catch (IOException e) {
			logger.error(e + "", e);
			return false;
		}

		return true;
	}
}
