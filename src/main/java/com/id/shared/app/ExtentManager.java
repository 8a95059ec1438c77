package com.id.shared.app;

import com.id.shared.BSleep;
import com.id.shared.BStringList;
import com.id.shared.MaintainInterface;
import com.id.shared.app.persist.ID_Object;
import com.id.shared.app.persist.Importable;
import com.id.shared.app.progress.DefaultProgressor;
import com.id.shared.gui.misc.ProgressListener;
import com.id.shared.io.ExtensionFileFilter;
import com.id.shared.log.CustomLoggingManagerFactory;
import com.poet.odmg.Database;
import com.poet.odmg.Extent;
import com.poet.odmg.NoSuchObjectException;
import com.poet.odmg.OQLQuery;
import com.poet.odmg.POETRuntimeException;
import com.poet.odmg.Transaction;
import com.poet.odmg.util.CollectionOfObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.odmg.ODMGException;

/**
 * Base for one persistent class's extent. The class is taken from the type argument of the direct
 * superclass. Otherwise a legacy subclass must override getClassName so that it names the class
 * without reading extentClass.
 */
public abstract class ExtentManager<E> extends DefaultProgressor implements MaintainInterface	{

	/**
	 * speichert neu eingefuegte Objekte, damit sie nicht noch einmal geholt werden muessen 
	 */
	private static final Vector INSERTED_OBJECTS = new Vector();

	protected final Database db;
	private final Class<E> extentClass;

	public ExtentManager(Database db){
		if(db == null){
			throw new IllegalArgumentException("no database passed!");
		}
		this.db = db;
		final Type genericSuperclass = getClass().getGenericSuperclass();
		if(genericSuperclass instanceof ParameterizedType){
			final ParameterizedType type = (ParameterizedType) genericSuperclass;
			// Only the direct superclass is inspected. A subclass of a subclass has a
			// non-parameterized superclass and takes the legacy path.
			extentClass = (Class<E>) type.getActualTypeArguments()[0];
		}else{
			try{
				extentClass = (Class<E>) Class.forName(getClassName());
			}catch(ClassNotFoundException e){
				throw new IllegalStateException(String.format("Extentmanager \"%s\" is neither genericly typified nor overrides proper default implementation in legacy way!", getClass().getSimpleName()), e);
			}
		}
	}

	/**
	 * @return voller Klassenname, z.b. com.id.ADR.app.AdressIdObject
	 */
	public String getClassName(){
		return extentClass.getName();
	}
	
	public Class<E> getExtentClass(){
		return extentClass;
	}

	/**
	 * @return diese in der Appliikation offen Datenbank
	 */
	public Database getDB(){
		return db;
	}

	/**
	 * @return temporaerer Cache, zur Beschleunigung des Einbinden von Listen, die zu importieren sind
	 */
	public static Vector getInsertedObjects(){
		return INSERTED_OBJECTS;
	}

	public static void clearCache(){
		INSERTED_OBJECTS.clear();
	}

	/**
	 * Eine Maintain laueuft immer alle vorhandenen Objekte des Extents durch.
	 * Gleichtzeitig wird auch ein Logfile auf dem Client geschrieben, so das das Resultat kontrollierbar ist.
	 * bei Datenbankfehlern werden die Exceptions direkt in das Logfile geschrieben.
	 * Das Logfile liegt unter "Logs/Maintain" im Datumsverzeichnis und heisst user-Uhrzeit.log,
	 * der User kommt aus System.getProperty("user.name"), sonst "unknownUser".
	 * @param mode bei 1 wird die Transaction commitet, sonst abort
	 * @param progressListener die Reporteing-Layer, die Meldungen nach aussen uebertraegt
	 * @return die von den Legacy-Instanzen gesammelten Ergebnisse;
	 * null = Fehler, ausfuehrliche Infos stehen dann in den Progress-Meldungen
	 * @see #maintain(int, int, ProgressListener, Database)
	 */
	@Override
	public Vector maintain(int mode, ProgressListener progressListener){
		return maintain(mode, progressListener, Database.current());
	}

	/**
	 * @param progressListener die Reporteing-Layer, die Meldungen nach aussen uebertraegt
	 * @param mode bei 1 wird die Transaction commitet, sonst abort
	 * @param db Datenbank in der dies laufen soll
	 * @return die von den Legacy-Instanzen gesammelten Ergebnisse;
	 * null = Fehler, ausfuehrliche Infos stehen dann in den Progress-Meldungen
	 * @see #maintain(int, int, ProgressListener, Database)
	 */
	@Override
	public Vector maintain(int mode, ProgressListener progressListener, Database db){
		return maintain(mode, 0, progressListener, db);
	}

	/**
	 * @param progressListener die Reporteing-Layer, die Meldungen nach aussen uebertraegt
	 * @param mode bei 1 wird die Transaction commitet, sonst abort
	 * @param minimumIndex Index im Extent, ab dem begonnen wird
	 * @param db Datenbank in der dies laufen soll
	 * @return die von den Legacy-Instanzen gesammelten Ergebnisse;
	 * null = Fehler, ausfuehrliche Infos stehen dann in den Progress-Meldungen
	 * @see #maintain(int, ProgressListener)
	 * @see #maintain(int, ProgressListener, Database)
	 */
	protected Vector maintain(int mode, int minimumIndex, ProgressListener progressListener, Database db){
		// Only mode 1 commits. Any other value runs the same pass and aborts each block, which
		// makes it a dry run that still writes the log.
		final boolean accept = mode == 1;
		updateProgressListener("initialising");
		setAborted(false);
		PrintWriter pw;
		String logfileName = null;
		try{
			// Anfang Logging Vorbereitungen
			final String user = System.getProperty("user.name", "unknownUser");
			final Date now = new Date();
			final StringBuilder b = new StringBuilder(ExtensionFileFilter.getDate4FilePath(now));
			b.append(File.separatorChar).append(user).append("-").append(ExtensionFileFilter.getTime4FileName(now)).append(".log");
			final String fullLogPathName = b.toString();
			// The path is relative to the working directory, for example Logs/Maintain/<date
			// dir>/user-<time>.log.
			final File logfile = new File("Logs/Maintain", fullLogPathName);
			final File fileDir = logfile.getParentFile();
			if(fileDir != null && !fileDir.exists() && !fileDir.mkdirs()){
				System.out.println("Die Verzeichnisstruktur zum LogFile '" + fileDir + "' konnte nicht erzeugt werden!");
				updateProgressListener("error");
				// Only setup failures (log file or extent count) return null. Errors inside blocks
				// are reported through progress messages and the log.
				return null;
			}
			logfileName = logfile.getAbsolutePath();
			System.out.printf("Maintain-Output to UTF8-file: %s%n", logfileName);
			pw = new PrintWriter(logfile, StandardCharsets.UTF_8.name());
			// Ende Logging Vorbereitungen
		}catch(FileNotFoundException e){
			updateProgressListener("LogFile '" + logfileName + "' could not be created or opened for writing!");
			updateProgressListener("  Exception: " + e.toString());
			updateProgressListener(e.getStackTrace());
			updateProgressListener("error");
			CustomLoggingManagerFactory.getInstance().getCustomLogging(getClass()).warn("Exception occured running maintain", e);
			return null;
		}catch(Exception e){
			updateProgressListener("Error while creating/opening log-file '" + logfileName + "'!");
			updateProgressListener("  Exception: " + e.toString());
			updateProgressListener(e.getStackTrace());
			updateProgressListener("error");
			CustomLoggingManagerFactory.getInstance().getCustomLogging(getClass()).warn("Exception occured running maintain", e);
			return null;
		}
		final Formatter fout = new Formatter(pw);
		final Transaction t = new Transaction(db);
		t.setName("<Maintain Transaction>");
		final Properties p = new Properties();
		// Reads take no locks, so the long maintenance run does not block other clients reading
		// the same objects.
		p.put("readLockMode", "NONE");
		t.setProperties(p);
		if(progressListener != null){
			progressListener.start(1, new String[]{"objects"});
		}
		final Vector v = new Vector();
		// Block size per transaction. Each block opens a new Extent and advances to i, so the
		// cursor never spans transactions. With extentSize 250 and minimumIndex 0, blocks start at
		// 0, 100 and 200.
		final int num_objects_to_maintain_per_transaction = 100;
		int current = 0;
		boolean ok = true;
		int extentSize = 0;
		try{
			// This transaction only counts the extent for the progress maximum. It is aborted
			// right after, and the counting is not repeated if the extent changes during the run.
			t.begin();
			final Extent inst = getAll();
			extentSize = inst.size();
			t.abort();
			clearCache();
		}catch(Exception e){
			try{
				t.abort();
			}catch(Exception e2){
			}
			pw.close();
			clearCache();
			updateProgressListener("Error while calculating progress-max(ExtentSize)!");
			updateProgressListener("  Exception: " + e.toString());
			updateProgressListener(e.getStackTrace());
			updateProgressListener("error");
			CustomLoggingManagerFactory.getInstance().getCustomLogging(getClass()).warn("Exception occured running maintain", e);
			return null;
		}
		if(progressListener != null){
			progressListener.reset(0, extentSize, null);
		}
		setProgressListenersMin(minimumIndex);
		setProgressListenersMax(extentSize);
		updateProgressListener("working");
		// der Index wird nach jedem Block weitergesetzt, auch nach einem Fehler
		for(int i = minimumIndex; i < extentSize && !isAbortMaintain();){
			final int blockStart = i;
			try{
				t.begin();
				final Extent inst = new Extent(getDB(), extentClass);
				if(i != 0){
					inst.advance(i);
				}
				int o = 0;
				if(progressListener != null){
					progressListener.update(0, i, "object: " + i + "/" + extentSize);
				}
				while(inst.hasNext() && o < num_objects_to_maintain_per_transaction && !isAbortMaintain()){
					o++;
					current = i + o;
					final Object obj = inst.next();
					// A subclass handles the object first. Only when it returns false does an
					// ID_Object fall back to its own maintain method.
					if(!maintainInstance((E) obj, fout, accept) && obj instanceof ID_Object){
						maintainLegacyInstance((ID_Object) obj, mode, v, pw);
					}
					// This is set for every visited Importable, even when the block is aborted
					// rather than committed.
					if(obj instanceof Importable){
						((Importable) obj).setImported(true);
					}
					updateProgressListener(current);
				}
				i += num_objects_to_maintain_per_transaction;
				pw.print((accept && !isAbortMaintain() ? "committing ": "aborting ") + i + "/" + extentSize + " ... ");
				// A user abort during the block turns the commit into an abort, so a partly
				// visited block is never written.
				if(accept && !isAbortMaintain()){
					t.commit();
				}else{
					t.abort();
				}
				pw.println("OK!");
				clearCache();
			}catch(Exception e){
				final BStringList msg = new BStringList();
				msg.addSecure("Error while maintaining!");
				msg.addSecure("  Exception: " + e.toString());
				msg.add(e.getStackTrace(), 4);
				try{
					t.abort();
				}catch(Exception e2){
				}
				i = blockStart + num_objects_to_maintain_per_transaction;
				clearCache();
				ok = false;
				msg.print();
				msg.print(pw);
				updateProgressListener(msg);
				updateProgressListener("error");
			}
			// This pause runs between every block, including after errors.
			BSleep.doSleep(25L); // zum System eine Pause geben!
		}
		if(isAbortMaintain()){
			ok = false;
			pw.println("aborted by user!");
			updateProgressListener("aborted");
		}
		if(progressListener != null){
			progressListener.done();
		}
		if(ok){
			updateProgressListener("ready");
		}
		pw.close();
		return v;
	}

	/**
	 * Hook so that subclasses can change how legacy ID_Objects are maintained. The shown default
	 * delegates to the object.
	 */
	protected void maintainLegacyInstance(ID_Object obj, int mode, Vector v, final PrintWriter pw){
		obj.maintain(mode, v, pw);
	}

	/**
	 * Bearbeitet das uebergebene Object, konkrete Implementierungen koennen dies ueberschreiben.
	 * @param obj Object das es zu bearbeiten gilt
	 * @param fout Formatter mit formatted-Printmoeglichkeit in das Log-File
	 * @param accept true, wenn die Aenderungen commitet werden
	 * @return false, wenn nichts bearbeitet wurde; dann wird fuer ein ID_Object die Legacy-Methode aufgerufen
	 */
	protected boolean maintainInstance(final E obj, final Formatter fout, final boolean accept){
		return false;
	}

	/**
	 * Macht das Object persistent und merkt es sich im Cache der eingefuegten Objekte.
	 * @param object dieses Object wird geadded
	 */
	public void add(Object object){
		getDB().makePersistent(object);
		INSERTED_OBJECTS.add(object);
	}

	/**
	 * Fuegt alle Objekte hinzu, bis der Iterator durchgelaufen ist = bis einschl. !hasNext()
	 * @param obj Iterator ueber die hinzuzufuegenden Objekte
	 * @see #add(Object)
	 */
	public void addAll(Iterator obj){
		while(obj.hasNext()){
			add(obj.next());
		}
	}

	/**
	 * Loescht das Object aus der Datenbank der aktuellen Transaction.
	 */
	public void delete(Object o){
		if(o == null){
			return;
		}
		try{
			DatabaseHolder.currentTransaction().getDatabase().deletePersistent(o);
		}catch(NoSuchObjectException e){
			System.out.println("nsoe");
		}catch(POETRuntimeException e){
			if(!e.getMessage().equals("object not assigned to a database")){
				CustomLoggingManagerFactory.getInstance().getCustomLogging(getClass()).warn("Exception occured while deleting object: " + o, e);
			}
		}
	}

	/**
	 * es wird mit {@link ExtentManager#delete} sukzesiv eins nach dem anderen aus dem Extent geloescht
	 */
	public void deleteAll(Iterator instanceEnumerator){
		while(instanceEnumerator.hasNext()){
			try{
				final Object inst = instanceEnumerator.next();
				delete(inst);
			}catch(NoSuchObjectException e){
				System.out.println("nsoe");
			}
		}
	}

	/**
	 * @return All instances of the extent, null ohne Datenbank.
	 * The order of the returned instances is unspecified.
	 */
	public Extent getAll(){
		if(getDB() == null){
			return null;
		}
		return new Extent(getDB(), getExtentClass());
	}

	/**
	 * Zaehlt die Instanten der Klasse durch und bestimmt ihre Anzahl
	 * @return die Anzahl
	 */
	public int getObjectCount(){
		return getAll().size();
	}

	/**
	 * @param key
	 * @param column = attribut = Indiexname
	 * @return first found Object which has the value of field <code>column</code> equal to
	 * <code>key</code>. null if no found
	 * see {@link #findAll(Object, String)}
	 */
	public Object find(Object key, String column){
		// findKey leaves the cursor on a matching entry of the index named by column, not
		// necessarily the first.
		final Extent inst = getAll();
		inst.setIndex(column);
		if(inst.findKey(key)){
			return inst.current(); // need not be first elem.
		}
		return null;
	}

	/**
	 * Sucht nach einem pk=attribute!!
	 * @param key
	 * @param column
	 * @return alle gefundenen Objects in einer Lis
	 * @see {@link Extent#selectKey(Object, boolean)}
	 * see {@link #find(Object, String)}
	 */
	public Vector findAll(Object key, String column){
		final Extent inst = getAll();
		inst.setIndex(column);
		final Vector v = new Vector();
		// All entries of the column index that match key are collected in index order.
		for(final Iterator it = inst.selectKey(key, true); it.hasNext();){
			v.add(it.next());
		}
		return v;
	}

	/**
	 * Sucht in eine Abfrage alles	Objects aus der DB, die die Bedingung erfuellen
	 * @param queryFilter Bedingung, d.h. meistens nur ein query
	 * @return alle gefunden Objekte in einem Vector
	 * see {@link #findAll(Object, String)}
	 */
	public List findAllByQueryFilter(String queryFilter){
		final Extent inst = getAll();
		inst.setFilter(queryFilter);
		final List list = new Vector();
		while(inst.hasNext()){
			list.add(inst.next());
		}
		return list;
	}

	public Extent search(String query){
		final Extent inst = getAll();
		if(inst == null){
			return null;
		}
		inst.setFilter(query);
		return inst;
	}

	/**
	 * Das Ergebniss kann sortiert sein, dazu muss das Query noch mit "ORDER BY" !nach! der where-condition-teil bestueckt werden
	 * @param query volles valides Querys
	 * @return Collection als perfektes Pendant zu ORDER BY, nur verpackt in eine Collection
	 * @see #query(String)
	 */
	public Collection searchAndSort(String query){
		return getAll().query(query);
	}

	/**
	 * Fuehrt ein OQL-Query aus.
	 * @param query ein "normales" select ... from ... where ...
	 * @return das Ergebnis, null wenn es keine CollectionOfObject ist oder ein Fehler auftrat
	 * @see #searchAndSort(String)
	 */
	public CollectionOfObject query(String query){
		final OQLQuery oqlQuery = new OQLQuery(query);
		try{
			final Object e = oqlQuery.execute();
			if(!(e instanceof CollectionOfObject)){
				return null;
			}
			return (CollectionOfObject) e;
		}catch(ODMGException e){
			System.out.println(e);
		}
		return null;
	}

	public ID_Object searchInExtentManagerCache(ID_Object abstractChildAdress){
		return searchInCache(abstractChildAdress, getInsertedObjects().iterator());
	}

	/**
	 * The transaction is begun and then aborted, so any change made while searching is discarded.
	 * t must not already be active.
	 */
	public ID_Object searchInCache(ID_Object abstractChildAdress, Transaction t){
		if(t == null){
			return null;
		}
		t.begin();
		final ID_Object ret = searchInCache(abstractChildAdress, t.getInsertedObjects());
		t.abort(); // don't make changes
		return ret;
	}

	public ID_Object searchInTransactionCache(ID_Object abstractChildAdress){
		return searchInCache(abstractChildAdress, DatabaseHolder.currentTransaction().getInsertedObjects());
	}

	/**
	 * Returns the first entry for which isSimilar holds, in iteration order. A null probe or a
	 * null iterator gives null.
	 */
	private ID_Object searchInCache(ID_Object abstractChildAdress, Iterator inserted){
		if(abstractChildAdress == null || inserted == null){
			return null;
		}
		while(inserted.hasNext()){
			final Object tempAdr = inserted.next();
			if(abstractChildAdress.isSimilar(tempAdr)){
				return (ID_Object) tempAdr;
			}
		}
		return null;
	}

	/**
	 * Sucht nach dem uebergebenen Schluessel; findet er ihn nicht, wird das Objekt an der
	 * Cursor-Position nach dem Suchen returniert.
	 * @param obj
	 * @param column
	 * @return gefundenes Object oder eines daneben, null wenn keines vorhanden
	 */
	public Object getNearest(Object obj, String column){
		final Extent inst = getAll();
		inst.setIndex(column);
		if(inst.findKey(obj)){
			return inst.current();
		}
		try{
			inst.previous();
			inst.next();
		}catch(Exception e){
			try{
				inst.previous();
			}catch(Exception e2){
				return null;
			}
		}
		return inst.current();
	}

	public boolean isAbortMaintain(){
		return isAborted();
	}

	public void abortMaintain(){
		abort();
	}
}
