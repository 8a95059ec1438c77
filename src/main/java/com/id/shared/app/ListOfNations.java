package com.id.shared.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListOfNations {

	private static final Logger logger = LoggerFactory.getLogger(ListOfNations.class);

	/**
	 * The default directory for the file.
	 */
	public final static String DEFAULT_NATIONS_LIST_FILE_PATH =
			"Data" + File.separator + "bin" + File.separator + "bfs_nation.csv";

	/**
	 * The default directory for the file with fixed separators (see {@link #DEFAULT_NATIONS_LIST_FILE_PATH}).
	 */
	public final static String DEFAULT_NATIONS_LIST_FILE_PATH_CONSTANT =
			"Data/bin/bfs_nation.csv";

	/**
	 * The encoding of the file.
	 */
	private static final Charset CHARSET = Charset.forName("UTF-8");

	/**
	 * The instance of the LIstOfNations class.
	 */
	private static volatile ListOfNations _instance = null;

	/**
	 * The raw list of nations as List<String>.
	 */
	private volatile List<String> listOfNations = null;

	/**
	 * The raw list of nations as String.
	 */
	private volatile String listOfNationsString = null;

	/**
	 * Private constructor.
	 */
	private ListOfNations() {
	}

	/**
	 * Get the single instance of the ListOfNations.
	 * @return The instance.
	 */
	public static ListOfNations getInstance() {
		// Double-checked creation. volatile on _instance makes the fully built object visible to
		// threads that skip the lock.
		if (_instance == null) {
			synchronized(ListOfNations.class) {
				if (_instance == null) {
					_instance = new ListOfNations();
				}
			}
		}
		return _instance;
	}

	/**
	 * Can be called from the outside.
	 * @return ListOfNations as String.
	 */
	public String getListOfNationsAsString() {
		// The null check is not locked, so two threads may both read the file. A null result, such
		// as a missing file, is not cached, so later calls try again.
		if (this.listOfNationsString == null) {
			this.listOfNationsString = this.readAndGetListOfNationsAsString();
		}
		return this.listOfNationsString;
	}

	/**
	 * Can be called from the outside.
	 * @return ListOfNations as List<String>.
	 */
	public List<String> getListOfNationsAsList() {
		if (this.listOfNations == null) {
			this.listOfNations = this.readAndGetListOfNationsAsList();
		}
		return this.listOfNations;
	}

	/**
	 * Read and parse the file to the ListOfNations.
	 * @return ListOfNations as List<String>.
	 */
	private synchronized List<String> readAndGetListOfNationsAsList() {
		List<String> listOfNations = null;
		BufferedReader input = null;

		try {
			File nationsFile = this.getFile();
			if(nationsFile != null) {
				input = new BufferedReader(
						new InputStreamReader(new FileInputStream(nationsFile), CHARSET));

				// The list exists only once the file was found. An IOException mid-read returns
				// the lines read so far.
				listOfNations = new ArrayList<String>();
				String line;
				while((line = input.readLine()) != null) {
					listOfNations.add(line);
				}
			}
		} catch (FileNotFoundException e) {
			// The logged path is the default relative path, not the resolved one.
			logger.error("FileNotFoundException by reading the file: " +
				ListOfNations.DEFAULT_NATIONS_LIST_FILE_PATH, e);
		} catch (IOException e) {
			logger.error("IOException by reading the file: " +
				ListOfNations.DEFAULT_NATIONS_LIST_FILE_PATH, e);
		} finally {
			IOUtils.closeQuietly(input);
		}
		return listOfNations;
	}

	/**
	 * Read the file into a String.
	 * @return the decoded String.
	 */
	private synchronized String readAndGetListOfNationsAsString() {
		InputStream inStream = null;
		String retNation = null;

		try {
			File nationsFile = this.getFile();
			if(nationsFile != null) {
				inStream = new FileInputStream(nationsFile);
			    byte[] buffer = new byte[(int) nationsFile.length()];
			    int bytesRead = 0, offset = 0, remaining;

			    int bufferSize = buffer.length;
			    // read may return fewer bytes than asked, so it loops until the buffer is full or
			    // end of stream.
			    while(offset < bufferSize) {
			    	remaining = bufferSize - offset;
			        if((bytesRead = inStream.read(buffer, offset, remaining)) == -1) {
			            break;
			        }
			        offset += bytesRead;
			    }

			    // Closed here and set to null so closeQuietly in finally has nothing left to
			    // close.
			    inStream.close();
			    inStream = null;
			    retNation = new String(buffer, CHARSET);
			}
		} catch (Exception e) {
			logger.error("IO exception by reading the file: " +
				ListOfNations.DEFAULT_NATIONS_LIST_FILE_PATH, e);
		} finally {
			IOUtils.closeQuietly(inStream);
		}
		return retNation;
	}

	/**
	 * Retrieve the file object.
	 * @return The file object.
	 */
	private File getFile() {
		try {
			File nationsFile = new File(ListOfNations.DEFAULT_NATIONS_LIST_FILE_PATH);

			// Get the path of the directory (by the user.dir)
			if (!nationsFile.isFile()) {
				// The relative path did not resolve from the current directory, so the same path
				// is built under user.dir. Example: "C:/app" on Windows becomes
				// "C:\app\Data\bin\bfs_nation.csv".
				String systemPath = System.getProperty("user.dir");
				if (systemPath != null) {
					systemPath = systemPath.replace("\\\\", File.separator)
							.replace("\\", File.separator)
							.replace("/", File.separator);
					if(!systemPath.endsWith(File.separator)) {
						systemPath += File.separator;
					}
					systemPath += ListOfNations.DEFAULT_NATIONS_LIST_FILE_PATH;

					nationsFile = new File(systemPath);
				}
			}

			// Check if we are now able to read the file
			if (!nationsFile.isFile() || !nationsFile.canRead()) {
				logger.error("Can not find or read the file: " + ListOfNations.DEFAULT_NATIONS_LIST_FILE_PATH);
				// null tells both readers that no file could be used.
				nationsFile = null;
				logger.error("Please just call the file: " +
					ListOfNations.DEFAULT_NATIONS_LIST_FILE_PATH + " in CH version.");
			}
			return nationsFile;
		} catch (Exception e) {
			logger.error("Error by finding the file: " + ListOfNations.DEFAULT_NATIONS_LIST_FILE_PATH, e);
		}
		return null;
	}
}
