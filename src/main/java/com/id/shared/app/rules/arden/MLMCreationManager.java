package com.id.shared.app.rules.arden;

import com.id.shared.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton Klasse, die zur Erstellung der MLMs benötigt wird.
 * Geladene XSL-Transformationen und GUI-Beschreibungen werden zwischengespeichert.
 * 
 * @see MLMCreationUtils
 */
public class MLMCreationManager {

	private static Logger logger = LoggerFactory.getLogger(MLMCreationManager.class);

	private static MLMCreationManager s_oInstance;

	/**
	 * Only successful loads are cached. A missing or failing resource is looked up again on every
	 * call.
	 */
	private Map<String, Transformer> transformerMap;

	private Map<String, String> guiMap;

	/**
	 * @return Singleton-Instanz
	 */
	public static MLMCreationManager sharedInstance() {
		if (s_oInstance == null) {
			s_oInstance = new MLMCreationManager();
		}
		return s_oInstance;
	}

	private MLMCreationManager() {

	}

	/**
	 * Holt entweder in der Map die Transformation für <code>sEngineName</code> raus oder erzeugt sie. Ist die
	 * Transformation nicht für <code>sEngineName</code> vorhanden wird diese XSL (relativ zum Paket dieser Klasse) benötigt:
	 * 
	 * <pre>
	 * {sEngineName}.xsl
	 * </pre>
	 * 
	 * @param sEngineName Name der Arden-Engine
	 * @return Die XSL-Transformation
	 */
	public Transformer loadTransformer(String sEngineName) {
		Transformer trans = null;

		if (transformerMap != null) {
			if (transformerMap.containsKey(sEngineName)) {
				trans = transformerMap.get(sEngineName);
				return trans;
			}
		}

		// The resource name is resolved relative to this class's package.
		URL url = this.getClass().getResource(sEngineName + ".xsl");
		if (url == null) {
			logger.error("Keine XSL-Resource für <" + sEngineName + ">.");
			return trans;
		}
		TransformerFactory factory;

		try {
			factory = new TransformerFactoryImpl();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, false);
			trans = factory.newTransformer(new javax.xml.transform.stream.StreamSource(url.toExternalForm()));
			// UTF-8 output so that umlauts survive the transformation.
			trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); // Für Umlaute und Sonderzeichen
			
			if (transformerMap == null) {
				transformerMap = new HashMap<>();
			}
			transformerMap.put(sEngineName, trans);

		} catch (TransformerFactoryConfigurationError e) {
			logger.warn(e + "", e);
		} catch (TransformerConfigurationException e) {
			logger.warn(e + "", e);
		}

		return trans;
	}

	/**
	 * Lädt die GUI.xml für die Engine <code>sEngineName</code>
	 * 
	 * @param sEngineName Name der Arden-Engine
	 * @return Inhalt der GUI.xml
	 */
	public String loadGuiXml(String sEngineName) {
		if (guiMap != null) {
			if (guiMap.containsKey(sEngineName)) {
				return guiMap.get(sEngineName);
			}
		}

		URL url = this.getClass().getResource(sEngineName + "GUI.xml");
		if (url == null) {
			return null;
		}
		// The URL is treated as a path on the file system. A resource inside an archive does not
		// map to an existing file, so null is returned.
		File file = new File(url.getFile());
		try {
			file = new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			// Not a plain file URL, the path is used as given.
		}

		String sRet = null;

		if (file.exists()) {

			try {
				sRet = FileUtils.fileContent(file, Charset.forName("UTF-8"));
				if (guiMap == null) {
					guiMap = new HashMap<>();
				}
				guiMap.put(sEngineName, sRet);
			} catch (IOException e) {
				// A failed read is not cached and returns null.
				logger.error("Error while reading " + file.getAbsolutePath(), e);
			}
		}

		return sRet;
	}
}
