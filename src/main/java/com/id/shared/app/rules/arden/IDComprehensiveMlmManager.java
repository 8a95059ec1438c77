/*
 * Extends the engine's comprehensive MLM manager so that object-handle tables can be read from a
 * zip archive or from classpath resources, and so that MLM byte streams can be loaded from the
 * classpath, from a zip or by the parent, depending on the storage type.
 * addAllMlmDefinitionsFromZip finds MlmObjHandles.csv in the archive, readMohListsFromStreams
 * parses it into handle lists, and each list is registered with addMlmDefinitions.
 * getResourcesAsStreams can point mlmHandleFile at the archive holding a resource;
 * loadZipMlmStream later reopens that file, and isObsolete polls its modification time. Cache and
 * handle operations synchronize on the manager, but the timestamp fields are not synchronized.
 */
package com.id.shared.app.rules.arden;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import medexter.arden.engine.EngineSrv;
import medexter.arden.engine.comprehensive.ComprehensiveMlmIterator;
import medexter.arden.engine.comprehensive.ComprehensiveMlmManager;
import medexter.arden.engine.comprehensive.ComprehensiveOptions;
import medexter.arden.engine.standard.StandardMlmObjHandle;
import medexter.arden.engine.standard.StandardMlmObjHandleList;
import medexter.arden.lang.exception.ArdenRuntimeException;
import medexter.arden.lang.mlm.Mlm;
import medexter.arden.lang.mlm.MlmKey;
import medexter.arden.util.ArdenFile;
import medexter.arden.util.ArdenFileCompression;
import medexter.arden.util.ArdenOSType;
import medexter.arden.util.CsvFileReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDComprehensiveMlmManager extends ComprehensiveMlmManager
{
	private static Logger logger = LoggerFactory.getLogger(IDComprehensiveMlmManager.class);

	private static final long serialVersionUID = 684546581866022535L;
// Datei der Objekt-Handles; bei null findet keine Änderungsprüfung statt
    private File mlmHandleFile;

// last modified Zeitstempel, für Refresh-Check
    private long lastModified = -1;
    
	// Nächst möglicher Check, um Festplattenzugriff zu beschränken
    private long nextCheckDue = -1;
    
	// Minimales Check-Intervall, um zu häufige Prüfungen zu vermeiden
    private static long MIN_CHECK_INTERVAL = 10000;
	
	// Inteval, in welchem Check durchgeführt wird (zeitliche Eingrenzung)
    private long checkInterval = MIN_CHECK_INTERVAL;

	/////////////////////
	// Konstanten
	/////////////////////
	
	// Hier liegen die Objekthandles
	protected static final String OBJ_HANDLE_DIR = "META-INF-MEDEXTER";
	
	// Trennzeichen des Objekthandle-Files
	private static final char CSV_SEPARATOR = ';';
	
	// eventuelles Benutzer-Anführungszeichen
	private static final char CSV_QUALIFIER = '"';
	
	/**
	 * Stays COMPREHENSIVE unless the three-argument constructor is used, so by default
	 * loadMlmStream delegates to the parent.
	 */
	private ArdenStorageType storageType = ArdenStorageType.COMPREHENSIVE;

	/**
	 * When null, getResourcesAsStreams and loadJarMlmStream fall back to the loader of this class.
	 */
	protected ClassLoader classLoader;

	/**
	 * Only set by addAllMlmDefinitionsFromZip, so it stays null for managers filled any other way.
	 */
	private String packageName;

	public IDComprehensiveMlmManager() {
		super();
	}

	public IDComprehensiveMlmManager(ComprehensiveOptions options)
	{
		super(options);
	}

    public IDComprehensiveMlmManager(ComprehensiveOptions options, File mlmHandleFile) {
		this(options, mlmHandleFile, ArdenStorageType.COMPREHENSIVE);
	}

    public IDComprehensiveMlmManager(ComprehensiveOptions options, File mlmHandleFile, ArdenStorageType storageType){
    
    	super(options);
    
    	// Takes the file's timestamp at construction, so isObsolete reports only changes made
    	// after this point.
    	this.setMlmHandleFile(mlmHandleFile);
    	this.storageType = storageType;
    }
    
    
	/**
	 * Trims both parent caches, compiled MLMs and raw MLM streams, each with its own pair of max
	 * and remain capacities from the options.
	 */
	public synchronized void postCall()
		throws ArdenRuntimeException
	{
		// Speicher-Standardroutinen
		removeOldestElements(			
			storedMlms, 
			options.getMlmMaxCapacity(), 
			options.getMlmRemainCapacity()
		);
			
		removeOldestElements(			
			storedMlmStreams, 
			options.getMlmStreamMaxCapacity(), 
			options.getMlmStreamRemainCapacity()
		);
	}

	
	/**
	 * Liefert eine unveränderliche Kopie der deklarierten Objekt-Handles
	 * @return
	 */
	public synchronized List<StandardMlmObjHandle> getDeclaredMlmHandles()
	{
		// Copying before wrapping means later removals through removeMlmHandle do not show up in a
		// list already handed out.
		return Collections.unmodifiableList( new ArrayList<>(this.declaredMlmHandles) ); 
	}
	
	/**
	 * Initialisiert einen HandleCheck
	 */
	private void initMlmHandleCheck()
	{
		// Normalizes a non-positive interval to -1 first, so the scheduling step below is skipped
		// and nextCheckDue stays -1.
		checkInterval();
		
		if(this.mlmHandleFile != null)
		{
			try
			{			
				if(this.mlmHandleFile.exists())
				{			   
					//Änderungszeitpunkt der Datei speichern
					this.lastModified = this.mlmHandleFile.lastModified();
					
					if(this.checkInterval > 0)
					{
						// With the default interval of 10000 ms and a current time T, the first
						// disk check is allowed after T+10000.
						this.nextCheckDue = System.currentTimeMillis() + this.checkInterval;
					}
				}
				else
				{
					// A missing file turns change detection off, and isObsolete then always
					// returns false.
					this.mlmHandleFile = null;
				}
			}
			catch(Exception e)
			{
				// Any failure, for example a SecurityException from exists(), also turns change
				// detection off instead of propagating.
				this.mlmHandleFile = null;
			}
		}
	}
	
	/**
	 * Reguliert Check-Intervall
	 */
	private void checkInterval()
	{
		// Zero and negative intervals collapse to -1 and clear the next due time, so every
		// isObsolete call goes to disk.
		if(this.checkInterval <= 0)
		{
			// Kein Intervall mehr verwenden
			this.checkInterval = -1;
			this.nextCheckDue = -1;
		}
	}
	
	/**
	 * Setzt die Datei der Objekt-Handles
	 * @param mlmHandleFile
	 */
	public void setMlmHandleFile(File mlmHandleFile)
	{
		this.mlmHandleFile = mlmHandleFile;
		
		this.initMlmHandleCheck();
	}
	
	/**
	 * Setzt Mindestintervall für Prüfung, ob Dateiänderung vorliegt
	 */
	public void setMinCheckInterval(long nCheckInterval)
	{
		// No lower bound is applied here, and a check already scheduled keeps its due time; the
		// new interval takes effect at the next reschedule.
		this.checkInterval = nCheckInterval;
		
		this.checkInterval();
	}
	
	/**
	 * Prüft, ob die Datei der Objekt-Handles seit der Initialisierung geändert wurde
	 */
	public boolean isObsolete()
	{
		boolean retVal = false;
		
		if(this.mlmHandleFile == null)
		{
			return retVal;
		}
		
		long nCurrentTime = System.currentTimeMillis();
		
		// With an interval of 10000 ms and a last check at T, a call at T+5000 returns false
		// without touching the disk, while a call after T+10000 reads the timestamp.
		if(nCurrentTime > this.nextCheckDue || this.nextCheckDue < 0)
		{
			//Prüfen, ob eine Änderung vorliegt
			retVal = (this.mlmHandleFile.lastModified() > this.lastModified);
			
			// After a change is found, no new due time is set and lastModified is not updated, so
			// every later call reads the disk again and keeps returning true until
			// setMlmHandleFile is called.
			if(!retVal && this.checkInterval > 0)
			{
				// Änderung lag nicht vor. Ggf. Prüfinterval bufferen
				this.nextCheckDue = nCurrentTime + this.checkInterval;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Liefert den bei der Initialisierung gespeicherten Änderungszeitstempel der Handle-Datei
	 */
	public long getLastModified()
	{
		return this.lastModified;
	}
	
	/**
	 * Returns -1 when no events are given or the parent yields no iterator, 0 for an empty
	 * iterator, and otherwise the number of MLMs the events select.
	 */
	public synchronized int getTriggeredMlmCount( String ... events )
	{
		int nCount = -1;
		
		if(events != null && events.length > 0)
		{
			ComprehensiveMlmIterator mlms = super.getMlms( events );
			
			if(mlms != null)
			{
				nCount = 0;
				
				while( mlms.hasNext() )
				{
					// The element is discarded; next() only advances the iterator so that
					// hasNext() can end the loop.
					mlms.next();
						
					nCount++;
				}
			}
		}
		
		return nCount;
	}
	
	public synchronized void addAllMlmDefinitionsFromZip(File zipFile, String packageName)
		throws ArdenRuntimeException
	{
		ZipFile zipResource = null;
		// Stored before the archive is opened, so it keeps the new value even if reading fails.
		this.packageName = packageName;
		try
		{
			// Resource öffnen
			zipResource = new ZipFile(zipFile);

			// Objekthandle-Tabelle im (Paket-)Verzeichnis suchen
			ZipEntry mohEntry = zipResource.getEntry( (packageName != null ? packageName + "/" : "") + "MlmObjHandles.csv");
			
			// An archive without a handle table adds nothing and raises no error.
			if(mohEntry != null)
			{
				InputStream inputStream = zipResource.getInputStream(mohEntry);
				
				List<InputStream> streams = new ArrayList<>();
				
				streams.add(inputStream);
				
				// A null handle file makes the reader treat the table as uncompressed CSV and
				// prefix every MLM path with the package; the reader also closes this entry
				// stream.
				List<StandardMlmObjHandleList> mohLists = this.readMohListsFromStreams(streams, null, packageName);
				
				Iterator<StandardMlmObjHandleList> mlmIterator = mohLists.iterator();
				
				while(mlmIterator.hasNext())
				{
					StandardMlmObjHandleList mohs = mlmIterator.next(); 
					
					this.addMlmDefinitions(mohs);
				}
			}
		}
		catch(ZipException ze)
		{
			// ZipException is a subclass of IOException, so both branches produce the same message
			// naming the archive.
			throw new ArdenRuntimeException(
				"file IO error", 
				EngineSrv.getText("ResourceMlmManager.readFromResource.IO",
				new String[]{zipFile.getAbsolutePath()})
			);
		}
		catch(IOException ioe)
		{
			throw new ArdenRuntimeException(
				"file IO error", 
				EngineSrv.getText("ResourceMlmManager.readFromResource.IO",
				new String[]{zipFile.getAbsolutePath()})
			);
		}
		finally
		{
			if(zipResource != null)
			{
				try
				{
					zipResource.close();
				}
				catch(IOException ioe)
				{
					// A close failure thrown here replaces any exception that was already
					// propagating from the try block.
					throw new ArdenRuntimeException(
						"file IO error", 
						EngineSrv.getText("ResourceMlmManager.readFromResource.IO",
						new String[]{zipFile.getAbsolutePath()})
					);
				}
			}
		}
	}
	
	/**
	 * Produces one handle list per input stream, in stream order, and closes each stream in the
	 * finally block whether parsing succeeds or fails.
	 */
	public ArrayList<StandardMlmObjHandleList> readMohListsFromStreams(List<InputStream> streams, ArdenFile objHandleFile, String packageName)
	{
		ArrayList<StandardMlmObjHandleList> moh = new ArrayList<>();
		
		//Initialisierungen
		InputStreamReader inputStreamReader = null;
		CsvFileReader csvReader = null;
		GZIPInputStream gzipinputStream = null;
		
		for(InputStream inputStream : streams)
		{
			// aus Ressource lesen
			try
			{
				ArdenFileCompression compression = ArdenFileCompression.NONE;
				// Compression is only known from the handle file; without one, every stream is
				// read as plain CSV.
				if(objHandleFile!=null) {
					compression = objHandleFile.getCompression();
				}
				
				switch(compression)
				{
					case NONE:
					{
						inputStreamReader = new InputStreamReader(inputStream);
						
						// CSV-Reader instantiieren
						csvReader = new CsvFileReader(
							inputStreamReader, 
							CSV_SEPARATOR, 
							CSV_QUALIFIER, 
							null
						);
						break;
					}
					case LZW:
					{
						gzipinputStream = new GZIPInputStream(inputStream);
						
						inputStreamReader = new InputStreamReader(gzipinputStream);
						
						// CSV-Reader instantiieren
						csvReader = new CsvFileReader(
							inputStreamReader, 
							CSV_SEPARATOR, 
							CSV_QUALIFIER, 
							null
						);
						break;
					}
					// Returns the lists collected so far and skips all remaining streams; the
					// finally block still closes the current stream.
					case JSR2000:
					{
						return moh;  
					}
					default:
					{
						// nichts machen
						break;
					}
				}
				
				// These four values live outside the row loop, so a row with fewer than four
				// fields keeps the values of the previous row for the missing columns.
				String sEvent = null;
				
				String sMlmKey = null;
				
				String sHandle = null;
				
				String sMlmFilePath = null;
				
				ArrayList<String> oPropertiesList = new ArrayList<>();
				
				// lokales Objekthandle
				StandardMlmObjHandle localMoh = null;
				
				// neue MOH-Liste
				StandardMlmObjHandleList newMohList = new StandardMlmObjHandleList();
				
				// Dateizeile als Strings-Array lesen
				ArrayList<String> csvEntries = csvReader.readFields();
				
				// bis letzte Dateizeile erreicht
				while( csvEntries != null && csvEntries.size() > 0 )
				{
					// Properties are reset per row, unlike the four fixed columns; the loop ends
					// at the first null or empty field list.
					oPropertiesList.clear();
					
					// Felder der Zeile den Bestandteilen des Objekthandles zuordnen
					int nCount = csvEntries.size();
					
					// Column order is event, MLM key, handle, file path, then free properties; for
					// example "evt;key;h;a.mlm;p1;p2" gives the properties [p1, p2].
					for(int i = 0; i < nCount; i++)
					{
						switch(i)
						{
							case 0: 
							{
								sEvent = csvEntries.get(i);
								break;
							}
							case 1:
							{
								sMlmKey = csvEntries.get(i);
								break;
							}
							case 2:
							{
								sHandle = csvEntries.get(i);
								break;
							}
							case 3:
							{
								sMlmFilePath = csvEntries.get(i);
								break;
							}
							default:
							{
								oPropertiesList.add( csvEntries.get(i) );
								break;
							}
						}
					}
					
					String[] oPropertiesArray = new String[oPropertiesList.size()];
					
					oPropertiesList.toArray(oPropertiesArray);
					
					ArdenFile rulesFile;
					
					// Without a handle file the path is made relative to the package, so "a.mlm"
					// in package "rules" becomes "rules/a.mlm", next to the table's own entry.
					if ( objHandleFile == null) {
						rulesFile = new ArdenFile( (packageName != null ? packageName + "/" : "") + sMlmFilePath, ArdenOSType.UNIX_DEFAULT, null);
					} else {
						rulesFile = new ArdenFile(sMlmFilePath, ArdenOSType.UNIX_DEFAULT, null);
					}
					
					// aus Einträgen der Zeile Objekthandle instantiieren
					localMoh = new StandardMlmObjHandle(
						sEvent, 
						sMlmKey, 
						sHandle, 
						rulesFile, 
						oPropertiesArray
					);
					
					// Objekthandle der Liste hinzufügen
					newMohList.add(localMoh);
					
					// nächste Zeile lesen
					csvEntries = csvReader.readFields();
				}
				// The list is added only after the whole stream has been read, so a stream that
				// fails contributes nothing.
				moh.add(newMohList);
			}
			catch(StreamCorruptedException sce)
			{
				// Each error message names the handle file, or the package name when there is
				// none; a null package is printed as "null".
				throw new ArdenRuntimeException(
					"stream corrupted error", 
					EngineSrv.getText("ResourceMlmManager.readFromResource.StreamCorrupted", 
					new String[]{objHandleFile != null ? objHandleFile.getFullPath(ArdenOSType.CURRENT) : String.valueOf(packageName)})
				);
			}
			catch(ZipException ze)
			{
				throw new ArdenRuntimeException(
					"zip error", 
					EngineSrv.getText("ResourceMlmManager.readFromResource.Zip", 
					new String[]{objHandleFile != null ? objHandleFile.getFullPath(ArdenOSType.CURRENT) : String.valueOf(packageName)})
				);
			}
			catch(IOException ioe)
			{
				throw new ArdenRuntimeException(
					"file IO error", 
					EngineSrv.getText("ResourceMlmManager.readFromResource.IO", 
					new String[]{objHandleFile != null ? objHandleFile.getFullPath(ArdenOSType.CURRENT) : String.valueOf(packageName)})
				);
			}
			catch(Exception e)
			{
				throw new ArdenRuntimeException(
					"exception", 
					EngineSrv.getText("ResourceMlmManager.readFromResource.Exception", 
					new String[]{objHandleFile != null ? objHandleFile.getFullPath(ArdenOSType.CURRENT) : String.valueOf(packageName)})
				);
			}
			catch(StackOverflowError soe)
			{
				// Even a StackOverflowError while parsing is turned into an ArdenRuntimeException
				// for the caller.
				throw new ArdenRuntimeException(
					"stack overflow error", 
					EngineSrv.getText("ResourceMlmManager.readFromResource.StackOverflow", 
					new String[]{objHandleFile != null ? objHandleFile.getFullPath(ArdenOSType.CURRENT) : String.valueOf(packageName)})
				);
			}
			finally
			{
				// Closes the reader chain from the outside in, then the raw stream; close failures
				// are ignored so the rest of the cleanup still runs.
				if(csvReader != null)
				{
					try
					{
						csvReader.close();
					}
					catch(IOException ioe)
					{
						// nichts mehr machen
					}
				}
				
				if(inputStreamReader != null)
				{
					try
					{
						inputStreamReader.close();
					}
					catch(IOException ioe)
					{
						// nichts mehr machen
					}
				}
				
				if(gzipinputStream != null)
				{
					try
					{
						gzipinputStream.close();
					}
					catch(IOException ioe)
					{
						// nichts mehr machen
					}
				}
				
				if(inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch(IOException ioe)
					{
						// nichts mehr machen
					}
				}
			}
		}

		return moh;
	}
	
	/**
	 * Returns one open stream per classpath match; the caller owns them, and
	 * readMohListsFromStreams closes them.
	 */
	public synchronized ArrayList<InputStream> getResourcesAsStreams(String path)
	{
		ArrayList<InputStream> inputStreams = new ArrayList<>();
		
		Enumeration<URL> resources=null;
		URL url= null;
		InputStream inputStream = null;
		
		ClassLoader loader = this.classLoader == null ? this.getClass().getClassLoader() : this.classLoader;
		
		try
		{
			// MH-Stream pro Jar erzeugen
			resources = loader.getResources(path);
			URL resource = loader.getResource(path);

			// A resource inside a jar has a URL path such as
			// "file:/opt/x.jar!/META-INF-MEDEXTER/h.csv", and the "!" separates the archive from
			// the entry.
			if (resource != null && resource.getPath().indexOf("!") >= 0) {
				// Pfad der Archivdatei aus der URL (file:/...!/...) herauslösen
				String sPath = resource.getPath();
				String sArchivePath = sPath.substring(0, sPath.indexOf("!"));

				// For "file:/opt/x.jar" the cut starts at index 0+5 and keeps the leading slash,
				// giving "/opt/x.jar"; this also resets the change-check timestamps.
				this.setMlmHandleFile( new File( sArchivePath.substring( sPath.indexOf("file:/") + 5) ) );
			}
		}
		catch(IOException ioe)
		{
			// If the lookup itself fails, the result is an empty list and the handle file is left
			// unchanged.
			return inputStreams;
		}
		
		while( resources.hasMoreElements() )
		{
			try
			{
				url = resources.nextElement();
				
				inputStream = (url != null) ? url.openStream() : null;
				
				// A URL that fails to open is skipped, so the list can be shorter than the number
				// of matches.
				inputStreams.add(inputStream);
			}
			catch(IOException ioe)
			{
			}
		}
		return inputStreams;
	}
	
	/**
	 * JAR treats the file path as a classpath resource name, ZIP treats it as an entry name in
	 * mlmHandleFile, and COMPREHENSIVE uses the parent's loading.
	 */
	@Override
	synchronized protected ByteArrayInputStream loadMlmStream(ArdenFile file) {

		ByteArrayInputStream rccis = null;
		String name = file.getFullPath();
		
		switch (this.storageType) {
		case JAR:
			rccis = this.loadJarMlmStream(name);
			break;
		case ZIP:
			rccis = this.loadZipMlmStream(name);
			break;
		case COMPREHENSIVE:
			rccis = super.loadMlmStream(file);
			break;
		}
		return rccis;
	}
	
	/**
	 * Reopens the archive on every load, so mlmHandleFile must point at the archive that holds the
	 * MLM entries.
	 */
	private ByteArrayInputStream loadZipMlmStream(String name) {
		
		ZipFile resource = null;
	
		try {
			
			resource = new ZipFile(this.mlmHandleFile);
			
			ZipEntry resourceEntry = resource.getEntry(name);
			
			if(resourceEntry == null) {
				throw new ArdenRuntimeException(
					"file io error",
					EngineSrv.getText("ComprehensiveMlmManager.loadMlmStream.IO", new String[]{name})
				);
			}
			
			// The entry is copied fully into memory before the finally block closes the archive,
			// so the returned stream stays readable.
			return this.loadInputMlmStream(resource.getInputStream(resourceEntry));
			
		} catch (ZipException e) {
			throw new ArdenRuntimeException(
				"file io error", 
				"Something went wrong while reading the ZIP Archive."
			);
		} catch (IOException ioe) {
			throw new ArdenRuntimeException(
				"file io error", 
				EngineSrv.getText("ComprehensiveMlmManager.loadMlmStream.IO", new String[]{name})
			);
		} finally {
			if (resource != null) {
				try {
					resource.close();
				} catch (IOException e) {
					logger.error(e + "", e);
				}
			}
		}		
	}

	/**
	 * On an I/O failure the error goes to the engine log and null is returned instead of an
	 * exception.
	 */
	private ByteArrayInputStream loadJarMlmStream(String name) {
		ClassLoader loader = this.classLoader == null ? this.getClass().getClassLoader() : this.classLoader;

		// Resource-URL bestimmen
		URL resource = loader.getResource(name);
		
		InputStream inputStream = null;
		
		ByteArrayInputStream rccis = null;
		
		try {
			inputStream = resource.openStream();
			
			rccis = this.loadInputMlmStream(inputStream);
			
		} catch (IOException ioe) {	
			EngineSrv.getILog().addException(null, ioe);
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					EngineSrv.getILog().addException(null, ioe);
				}
			}
		}

		return rccis;
	}
	
	/**
	 * Copies the whole source into memory in 8 KB chunks and returns null on a read error; the
	 * caller closes the source.
	 */
	private ByteArrayInputStream loadInputMlmStream(InputStream inputStream) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();

		ByteArrayInputStream rccis = null;
		
		byte[] buffer = new byte[8192];
		int read;

		try {
		
    		while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                result.write(buffer, 0, read);
            }
            result.flush();
            
    		rccis = new ByteArrayInputStream(result.toByteArray());

		} catch (IOException e) {
			logger.info(e + " beim Laden eines Mlm Input Streams");
			e.printStackTrace();
		} finally {
			
			// Closing a ByteArrayInputStream has no effect, so the returned stream can still be
			// read.
			if(rccis != null) {
				try {
					rccis.close();
				} catch (IOException ioe) {
					EngineSrv.getILog().addException(null, ioe);
				}
			}
		}
		
		return rccis;
	}

	public File getMlmHandleFile() {
		return this.mlmHandleFile;
	}
	
	/**
	 * Adds nothing beyond making deserialization synchronize on the manager.
	 */
	@Override
	synchronized protected Mlm deserializeMlmStream(MlmKey mlmKey, ByteArrayInputStream mlmStream) {
						
		return super.deserializeMlmStream(mlmKey, mlmStream);
	}

	public String getPackageName() {
		return this.packageName;
	}

	public ArdenStorageType getStorageType() {
		return storageType;
	}
	
	
	public synchronized void removeMlmHandle(StandardMlmObjHandle mohToBeRemoved) {
		
		// Removes the handle's key from every event's set so that no event selects it anymore.
		eventToMlms.values().forEach(s -> s.remove(mohToBeRemoved.getKey()));
		
		//Entferne MOH aus der Liste, damit nicht beim nächsten Callevent wieder ausgelöst wird.
		declaredMlmHandles.remove(mohToBeRemoved);
		
	}



	/**
	 * Drops only the cached compiled MLM; handles and event mappings stay in place.
	 */
	public synchronized void removeStoredMlm(MlmKey key) {
		this.storedMlms.remove(key);		
	}

}
