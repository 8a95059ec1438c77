/*
 * Produces PDF output by letting the EPS output write a .eps file and then converting it with an
 * external epstopdf program. setFileName keeps the requested PDF name and gives the EPS parent the
 * same name with a trailing .pdf replaced by .eps. postprocess then runs the converter on that EPS
 * name inside workDir. Converter output is logged line by line, and errors are logged rather than
 * thrown.
 */
package com.id.shared.gnuplot;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse bearbeitet Postscript-Ausgaben.
 * 
 */
public class PDFOutput extends EPSOutput {
	private Logger logger = LoggerFactory.getLogger(getClass());

	private static String epstopdfCommand = "Q:/tools/miktex/miktex/bin/epstopdf.exe";

	private String pdfFileName;

	/**
	 * Standardkonstruktor.
	 */
	public PDFOutput() {
		super();
	}

	/**
	 * Legt den Namen der PDF-Datei fest; die Postscript-Datei erhält die
	 * Endung ".eps".
	 * 
	 * @param fileName
	 *            Ausgabedatei
	 */
	@Override
	public void setFileName(String fileName) {
		this.pdfFileName = fileName;
		// Only a trailing .pdf is replaced: report.pdf becomes report.eps, while a name without
		// that ending is used unchanged for both files.
		super.setFileName(fileName.replaceAll("[.]pdf$", ".eps"));
	}

	@Override
	public void postprocess() {
		convertToPDF(getFileName());
	}

	/**
	 * Wandelt das Postscript-Bild in ein PDF.
	 * 
	 * @param postscriptFileName
	 *            Dateiname des Postscript-Bildes
	 */
	protected void convertToPDF(String postscriptFileName) {
		try {
			ProcessBuilder processBuilder = new ProcessBuilder();
			processBuilder.directory(workDir);
			processBuilder.command(epstopdfCommand, postscriptFileName);
			// Merging stderr into stdout lets the single read loop below drain all converter
			// output, so the process cannot stall on a full pipe.
			processBuilder.redirectErrorStream(true);
			Process p = processBuilder.start();
			p.getOutputStream().close();
			InputStream inputStream = p.getInputStream();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream))) {
				String line;
				while ((line = reader.readLine()) != null) {
					logger.info(line);
				}
			}
			int exitCode = p.waitFor();
			if (exitCode != 0) {
				logger.error("Fehler beim Umwandeln der Grafik \""
						+ postscriptFileName + "\", Rückgabewert " + exitCode + ".");
			} else {
				logger.info("Umwandlung in PDF erfolgreich.");
			}
		} catch (Exception e) {
			logger.error("Fehler beim Umwandeln der Grafik \""
					+ postscriptFileName + "\".", e);
		}
	}

	public String getPdfFileName() {
		return pdfFileName;
	}
}
