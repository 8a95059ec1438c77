/*
 * Gives each added data source a temporary file name built from a format mask and a running
 * counter, and writes the source's rows to that file in the working directory at once. It keeps
 * the source-to-name mapping so plot commands can refer to the file later, and clear resets both
 * the counter and the mapping.
 */
package com.id.shared.gnuplot;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourceManager {
	private Logger logger = LoggerFactory.getLogger(getClass());
	/** Arbeitsverzeichnis für temp. Dateien. */
	private File workDir = new File(System.getProperty("user.dir"));
	/** Nummerierung der Datenquellen. */
	private int tempCounter;
	/** Dateiname fuer Datenquellen. */
	private String tempFileNameMask;
	/** Datenquellen. */
	private Map<DataSource, String> dataSourceToFileName;
	
	
	/**
	 * A null workDir keeps the default, the process's current directory.
	 */
	public DataSourceManager(File workDir, String maskDataFile) {
		if (workDir != null) {
			this.workDir = workDir;
		}
		this.tempFileNameMask = maskDataFile;
		dataSourceToFileName = new HashMap<DataSource, String>();
		tempCounter = 0;
	}

	public void addDataSource(final DataSource dataSource) {
		logger.info("Füge Datenquelle " + dataSource.getClass().getName() + " hinzu ...");
		// With the mask "temp%d.dat", the first source gets temp0.dat and the second gets
		// temp1.dat.
		String tempFileName = String.format(tempFileNameMask, tempCounter);
		dataSourceToFileName.put(dataSource, tempFileName);
		tempCounter++;
		// Datenquelle in temp. Datei schreiben
		File tempFile = new File(workDir, tempFileName);
		GnuPlotUtils.saveDataSource(dataSource, tempFile);
	}
	
	/**
	 * Returns only the bare file name, without the directory, or null for a source never added.
	 */
	public String getDataSourceTempFileName(final DataSource dataSource) {
		return dataSourceToFileName.get(dataSource);
	}
	
	public void clear(){
		tempCounter = 0;
		for (Map.Entry entry: dataSourceToFileName.entrySet()) {
		}
		dataSourceToFileName.clear();
	}
	
	private boolean deleteFile(final String fileName) {
		logger.info("Lösche: " + fileName);
		return new File(fileName).delete();
	}
}
