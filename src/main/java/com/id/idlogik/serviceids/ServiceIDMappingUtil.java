package com.id.idlogik.serviceids;

import com.id.shared.encryption.RSADESInputStream;
import com.id.shared.encryption.rsa.RSAKey;
import com.id.shared.idlogik.serviceids.IServiceDescriptions;
import com.id.shared.idlogik.serviceids.ServiceDescription;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.BitSet;
import java.util.Collection;
import java.util.Enumeration;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for the pipe-separated mapping format: name|id|access level|module IDs.
 */
public final class ServiceIDMappingUtil {

	private static final long serialVersionUID = -9185033734598690454L;
	private static final Logger logger = LoggerFactory.getLogger(ServiceIDMappingUtil.class);
	
	
	/**
	 * Der RSA-Schlüssel, mit dem die verschlüsselte Mapping-Datei gelesen wird.
	 */
	private static final String PUBLIC_RSA_KEY = "17HYIVOO094D6IaM4a02TyMBMkKI4blcGZWBpHi7jwx:3iBIIPHOfZkp9ls6jHboGIXHf2095I7GcWiCJPoihvn";
	/**
	 * Looked up as a resource on the classpath; every match is read into one container.
	 */
	private static final String ENCRYPTED_SERVICE_MAPPING_FILE = "sn";
	
	/**
	 * Die Zeichenkodierung, in der die Mapping-Datei gespeichet wird. 
	 */
	public static final String MAPPING_FILE_ENCODING = "ISO-8859-1";

	/**
	 * Das Zeichen, mit dem wir die einzelnen CSV-Felder der Datei trennen.
	 */
	private static final char CSV_FIELD_SEP = '|';

	/**
	 * Das regex, mit dem wir die einzelnen CSV-Felder der Datei trennen.
	 */
	private static final String CSV_FIELD_SEP_RE = "[" + CSV_FIELD_SEP + "]";
	
	
	/**
	 * Das Zeichen, mit dem wir mehrere Modul-IDs innerhalb eines CSV-Feldes
	 * trennen
	 */
	private static final String MODULE_IDS_SEP = ",";
	
	
	

	
	private ServiceIDMappingUtil() {
		
		super();
	}

	
	protected static ServiceDescriptions loadFromEncryptedFile()
	{

		try {
			InputStream in;
			
			final ClassLoader classLoader = ServiceIDMappingUtil.class.getClassLoader();
			
			// All resources with this name are merged. A name or ID that appears again in a later
			// file is rejected by add(), and that line is logged and skipped.
			final Enumeration<URL> urls = ClassLoader.getSystemResources(ENCRYPTED_SERVICE_MAPPING_FILE);
			if (urls == null)
				return null;
			
			ServiceDescriptions result = new ServiceDescriptions();
			while (urls.hasMoreElements()) 
			{
				URL url = urls.nextElement();
				logger.info(String.format("Processing service ids file '%s' ...", url.toURI()));
				in = url.openStream();
				InputStream rsais = new RSADESInputStream(new RSAKey(PUBLIC_RSA_KEY), in);
				// readDescriptions() closes this reader, and with it the stream of this URL.
				readDescriptions(result, new InputStreamReader(rsais, ServiceIDMappingUtil.MAPPING_FILE_ENCODING ) );
			}
				
			return result;
			
		} 
		catch (Exception ex) {
			logger.error("Could not process encrypted service ids descriptor file '" + ENCRYPTED_SERVICE_MAPPING_FILE + "'.", ex);
			// Returning null makes current() try again on its next call.
			return null ;
		}
		
	}
	

	/**
	 * Schreibt alle Daten aus <code>descriptions</code> in <code>writer</code>.
	 * Das Format ist CSV, Trennzeichen ist Pipe-Symbol ("|"). Es erfolgt ein
	 * close() auf den Writer. 
	 * Die Dateien aufbauen mit:
	 * <ol>
	 *   <li>Servicename</li>
	 *   <li>Service-ID</li>
	 *   <li>Zugriffslevel</li>
	 *   <li>Modul-IDs (bei mehreren durch Komma getrennt)</li>
	 * </ol>
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void writeDescriptions(IServiceDescriptions descriptions, 
										Writer writer)
	{
		
		PrintWriter out = new PrintWriter(writer);
		try 
		{
		
			for (ServiceDescription sd: (Collection<ServiceDescription>) (Collection) descriptions.getAll()) 
			{
				out.print(sd.getServiceName());
				out.print(CSV_FIELD_SEP);
				out.print(sd.getServiceID());
				out.print(CSV_FIELD_SEP);
				out.print(sd.getAccessLevel());
				out.print(CSV_FIELD_SEP);
				
				// Printing i++ moves the search past the bit just written. For example, bits {1,
				// 4} are written as "1,4".
				int i = 0;
				boolean first = true;
				if(sd.getModuleIDs() == null)
				{
					logger.error("Service \""+ sd.getServiceName() + "\": getModuleIDs() returned null.");
				}
				else
				{
					while ( (i = sd.getModuleIDs().nextSetBit(i)) >= 0)
					{ 
						if (first) 
						{
							first = false;
						} 
						else 
						{
							out.print(MODULE_IDS_SEP);
						}
						out.print(i++);
					}
				}
				// With a null module set the line still ends, leaving the fourth field empty.
				out.println();
			}
		}
		finally 
		{
			IOUtils.closeQuietly(out);
		}
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////
	/// Private Methoden 
	///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Liest alle ServiceDescriptions aus <code>reader</code> und fügt sie in
	 * <code>descriptions</code> ein. Nicht lesbare Zeilen werden protokolliert
	 * und übersprungen. Der Reader wird danach geschlossen.
	 */
	private static void readDescriptions(ServiceDescriptions descriptions, 
                                          Reader reader)
	{
		try 
		{
			int lineNumber = 0;
			LineIterator li = IOUtils.lineIterator(reader); 
			while(li.hasNext())
			{
				lineNumber++;
				String line = li.nextLine();
				try 
				{
					// split drops trailing empty fields. For example, "a|1|0|" gives three fields
					// and so no module IDs.
					String[] arr = line.split(CSV_FIELD_SEP_RE);
					String serviceName = arr.length > 0 ? arr[0] : "";
					// A missing ID or level becomes "", so parseInt throws and the whole line is
					// skipped.
					int serviceID = Integer.parseInt(arr.length > 1 ? arr[1] : "");
					int accessLevel = Integer.parseInt(arr.length > 2 ? arr[2] : "");
					String strIDs = (arr.length > 3 ? arr[3] : "").trim();
					
					final BitSet moduleIds = new BitSet();
					if (strIDs.length() > 0)
					{
						String[] moduleIDsArray = strIDs.split(MODULE_IDS_SEP);
						for (int i = 0; i < moduleIDsArray.length; i++) 
						{
							// Each module ID must be a non-negative integer with no spaces. "1, 2"
							// fails here, and BitSet.set throws on negative values.
							moduleIds.set(Integer.parseInt(moduleIDsArray[i]));
						}
					}
					
					// Duplicates rejected by add() also land in the catch below, so the first line
					// for a name or ID is kept.
					descriptions.add(new ServiceDescription(serviceName, serviceID, 
															moduleIds, accessLevel));
				}
				catch (Exception ex) 
				{
					logger.error("Line " + lineNumber + " is not parsable: \"" + line + "\"", ex);
				}
			}
		}
		finally 
		{
			IOUtils.closeQuietly(reader);
		}
	}
	
}
