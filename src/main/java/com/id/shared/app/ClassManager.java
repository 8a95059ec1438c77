package com.id.shared.app;

import com.id.shared.BSleep;
import com.id.shared.BStringList;
import com.id.shared.FileProperties;
import com.id.shared.MaintainInterface;
import com.id.shared.Parameter;
import com.id.shared.app.persist.ID_Object;
import com.id.shared.app.util.TextUtils;
import com.id.shared.app.version.ObjectChangedListener;
import com.id.shared.debug.Debug;
import com.id.shared.gui.misc.ProgressListener;
import com.id.shared.io.ExtensionFileFilter;
import com.poet.odmg.Database;
import com.poet.odmg.EventServices;
import com.poet.odmg.Extent;
import com.poet.odmg.ObjectId;
import com.poet.odmg.ObjectServices;
import com.poet.odmg.Transaction;
import com.poet.odmg.event.OperationListener;
import com.poet.odmg.event.TransactionEvent;
import com.poet.odmg.event.TransactionEventSupport;
import com.poet.odmg.event.TransactionListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.odmg.LockNotGrantedException;
import org.odmg.ObjectNameNotFoundException;
import org.odmg.ObjectNameNotUniqueException;
import org.odmg.TransactionAbortedException;
import org.odmg.TransactionNotInProgressException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClassManager implements MaintainInterface{
	/**
	 * Regex, um POET-OIDs (z.Bsp.: Feher: (class_id:page_nr-slot_nr#some_bits, some_random_int) (mit / ohne Whitespaces) in Strings
	 * zu matchen.
	 */
	public static final String REGEX_POET_OID = "\\(\\d+:\\d+-\\d+#\\d, *\\d+\\)";
	protected final Logger logger; 
	
	protected Database db = null;
	protected String dbName = null;
	protected LockManager lockManager = null;

	/** the default extent index of the wrapped Poet Extent */
	protected static final int DEFAULT_EXTENT = -1;
	protected static int COMMIT_DELAY = 5;
	protected static final Pattern patternPoetOID = Pattern.compile(REGEX_POET_OID);

	/** List of {@link ObjectChangedListener}s */
	private List objectChangedListeners = new ArrayList();

	/** whether the shared TransactionListener serving {@link #objectChangedListeners} has been added */
	private boolean objectChangedTransactionListenerAdded = false;




	// Konstruktoren
	/**
	 * Creates a new instance of ClassManager, which is not opened.
	 */
	public ClassManager(){
		// The runtime class is used, so subclasses log under their own names.
		this.logger = LoggerFactory.getLogger(this.getClass());
	}


	/**
	 * Creates a new instance of ClassManager
	 * @param dbName a database name, this ClassManager operates on
	 */
	public ClassManager(String dbName){
		this();
		this.setDBName(dbName);
	}

	/**
	 * Creates a new instance of ClassManager with the corresponding database opened or not
	 * @param dbName a database name, this ClassManager operates on
	 * @param open whether to open or not to open the database
	 */
	protected ClassManager(String dbName, boolean open){
		this(dbName);
		// An open failure is only logged. db then stays null, and a later start() throws.
		if (open){
			try{
				open();
			}catch(Exception e){
				logger.error("Could not open database: " + dbName, e);
			}
		}
	}

	/**
	 * Creates a new Instance of ClassManager
	 * @param openedDB a database object, this ClassManager shall operate on
	 */
	public ClassManager(Database openedDB){
		this();
		this.db = openedDB;
		if (openedDB != null){
			// The name is taken from the URL so that getDBName() matches the wrapped database.
			this.setDBName(openedDB.getURL());
		}
	}

	/**
	 * @return the class name of this {@link ClassManager} instance.
	 */
	public String getDesc(){
		return this.getClass().getName();
	}


	/**
	 * Runs the maintain-method for all instances of id-objects inside the poet-database with the
	 * operationmode oM and returns a vector of changed objects.
	 * 
	 * @param oM
	 * @return the Vector of changed objects
	 */
	public Vector maintain(int oM){
		return maintain(oM, null);
	}
	
	/**
	 * Runs the maintain-method for all instances of id-objects inside the poet-database with the
	 * operationmode oM and returns a vector of changed objects.
	 * 
	 * @param oM
	 * @return the Vector of changed objects
	 */
	@Override
	public Vector maintain(int oM, ProgressListener pL){
		return maintain(oM, pL, this.getDatabase());
	}
	
	
	
	/**
	 * Runs the maintain-method for all instances of id-objects inside the poet-database with the
	 * operationmode oM and returns a vector of changed objects.
	 * 
	 * @param operationMode the operation mode
	 * @param progressListener the progress listener
	 * @param db the database
	 * @return the vector of all changed objects
	 */
	@Override
	public Vector maintain(int operationMode, ProgressListener progressListener, Database db){
		int i = -1;
		int e = -1;
		int dChunkSize = 10;
		Vector changedObjects = null;

		if (progressListener != null){
			// Phase 0 counts extents and phase 1 counts objects within the current extent.
			progressListener.start(2, new String[]{"extents", "objects"});
		}
		// The abort flag is cleared here, so an abortMaintain() from an earlier run does not stop
		// this one.
		setAbortMaintain(false);

		Date mDate = new Date();
		PrintWriter myWriter = new PrintWriter(java.io.Writer.nullWriter());
		try{
			// The log goes to Logs/Maintain/<date directory>/<user>-<time>.log. It is opened for
			// appending with auto-flush. Failure to create it is only logged.
			String userName = System.getProperty("user.name", "unknownUser");
			StringBuilder mFileBuff = new StringBuilder(ExtensionFileFilter.getDate4FilePath(mDate));
			mFileBuff.append(File.separatorChar).append(userName).append("-").append(ExtensionFileFilter.getTime4FileName(mDate));
			mFileBuff.append(".log");
			String mFileName = mFileBuff.toString();
			File mFile = new File("Logs" + File.separator + "Maintain", mFileName );


			File mDir = mFile.getParentFile();
			if (mDir != null && !mDir.exists()){
				mDir.mkdirs();
			}
			logger.info("Maintain-Output to file: " + mFile);
			myWriter = new PrintWriter(new BufferedWriter(new FileWriter(mFile, true)), true);
		}catch(FileNotFoundException ioe){
			logger.error("Es konnte keine lesbare Log-Datei angelegt oder zum schreiben geöffnet werden!", ioe);
		}catch(Exception ge){
			logger.error("Unexpected exception occured while maintaining!", ge);
		}

		try{
		changedObjects = new Vector();
		try{
			// This short transaction only reads the extent count. A start() failure, such as a
			// transaction already being open, is ignored and the count is read anyway.
			this.start();
		}catch(Exception e1){
			//NOSONAR
		}
		int eSize = getAllExtents().length;
		if (progressListener != null)
			progressListener.reset(0, eSize, null);

		try{
			this.commit();
		}catch(Exception e1){
			//NOSONAR
		}
		for (i = 0; (i < eSize) & !isAbortMaintain(); i++){
			// The object count of each extent is read in its own short transaction, before
			// chunking begins.
			try{
				this.start();
			}catch(Exception e1){
				//NOSONAR
			}
			Extent chapterExtent = getAllExtents()[i];
			if (progressListener != null)
				progressListener.update(0, i, "extent: " + chapterExtent.getClassName());
			e = chapterExtent.size();
			if (progressListener != null)
				progressListener.reset(1, e, null);
			try{
				this.commit();
			}catch(Exception e1){
				//NOSONAR
			}
			dChunkSize = 10;
			Debug.doPrintln("Maintaining <" + chapterExtent.getClassName() + ">", Debug.kTraceLevel);
			Debug.doPrintln(" --> " + e + " objects", Debug.kTraceLevel);
			for (int j = 0; (j < e) & !isAbortMaintain(); j++){
				if (progressListener != null){
					// Progress is reported once per chunk, at the same j where the chunk
					// transaction starts.
					if (j % dChunkSize == 0){
						progressListener.update(1, j, "object: " + j + "/" + e);
					}
				}
				if ((j % dChunkSize) == 0){
					try{
						this.start();
					}catch(Exception e1){
						//NOSONAR
					}
					// a new transaction needs a fresh extent, positioned at the start of the current chunk
					chapterExtent = getAllExtents()[i];
					// This branch runs only when j is a multiple of dChunkSize, so the advance
					// equals j. For example, with chunk size 10 and j = 30 it skips 30 objects,
					// and the following next() returns object 30 of the freshly fetched extent.
					chapterExtent.advance(dChunkSize * (j / dChunkSize));
				}
				maintain(chapterExtent.next(), operationMode, changedObjects, myWriter);
				// This sleeps 10 ms per object, so 10,000 objects add at least 100 s.
				BSleep.doSleep(10);

				// Console output comes every 1000 objects, including j = 0.
				if (j % 1000 == 0){
					System.out.println("maintain: " + j + "/" + e);
				}

				// Each chunk ends in its own commit, at j = 9, 19, 29 and so on, with the
				// transaction opened at the chunk start. Work from finished chunks stays committed
				// even if a later chunk fails or the run is aborted.
				if (j % dChunkSize == dChunkSize - 1){
					try{
						myWriter.print((isAbortMaintain() ? "aborting " : "committing ") + j + "/" + e + " ... ");
						if (isAbortMaintain()){
							this.abort();
						}else{
							this.commit();
						}
						myWriter.println("OK!");
					}catch(Exception e1){
						myWriter.println("FAILED!");
						myWriter.println(e1);
						Debug.doPrintln((isAbortMaintain() ? "abort" : "commit") + " failed", e1);
					}
				}
				if (j % dChunkSize == 0){
					Debug.doPrintln(" --> " + j, Debug.kTraceLevel);
				}
			}
			// This closes the trailing partial chunk: with 25 objects it holds objects 20 to 24.
			// When the count is a multiple of 10 the transaction is already committed, and
			// commit() skips a closed transaction. On abort only the changes since the last chunk
			// commit are rolled back.
			try{
				myWriter.print("final " + (isAbortMaintain() ? "aborting ..." : "committing ..."));
				if (isAbortMaintain()){
					this.abort();
				}else{
					this.commit();
				}
				myWriter.println("OK!");
			}catch(Exception e1){
				myWriter.println("FAILED!");
				myWriter.println(e1);
				Debug.doPrintln((isAbortMaintain() ? "abort" : "commit") + " failed", e1);
			}
			if (isAbortMaintain()){
				myWriter.println("aborted by user!");
			}
			myWriter.flush();
			Debug.doPrintln(" --> done", Debug.kTraceLevel);
		}
		if (progressListener != null)
			progressListener.done();
		}finally{
			myWriter.close();
		}
		return changedObjects;
	}

	/**
	 * Elements that are not ID_Objects are skipped silently.
	 */
	public void maintain(Object obj, int oM, Vector chgObj, PrintWriter myWriter){
		if (obj instanceof ID_Object)
			((ID_Object)obj).maintain(oM, chgObj, myWriter);
	}


	/**
	 * Gets the database name, this ClassManager operates on
	 * @return a database name
	 */
	public String getDBName(){
		if (dbName != null)
			return dbName;
		else{
			// When no name is set, it falls back to the "DiacosDB" file property. setDBName(null)
			// brings this fallback back.
			return FileProperties.current().getProperty("DiacosDB");
		}
	}

	/**
	 * Sets the database this ClassManager operates on
	 * @param dbName a database name
	 */
	public void setDBName(String dbName){
		this.dbName = dbName;
	}

	/**
	 * gets an extent of this ClassManager-specific type from the specified index of the attribute
	 * list of this type in the wrapped POET Extent that contains all instances of this ID_Object
	 * @param index of the attribute list in the POET extent
	 * @return the needed extent
	 */
	protected abstract Extent getExtent(int index);

	/**
	 * gets an array of all extents of this manager type (if any)
	 * @return the extent 
	 */
	protected abstract Extent[] getAllExtents();


	/**
	 * gets an extent of this ClassManager-specific type (with the default extent index)
	 * @return the extent
	 */
	protected Extent getExtent(){
		return getExtent(DEFAULT_EXTENT);
	}


	/**
	 * this ClassManager can load up specific Extents, the Manager should load up
	 * at this point all the Extents it needs for query preformance etc... not used by default 
	 */
	protected void openExtents(){
		//NOSONAR
	}

	/**
	 * this ClassManager can unload all specific Extents to free up some heap space at
	 * in this method, not used by default
	 */
	protected void closeExtents(){
		//NOSONAR
	}

	/**
	 * open underlying Poet Database with the specified name.
	 */
	public synchronized void open(String dbName) throws RuntimeException{
		setDBName(dbName);
		open();
	}

	/**
	 * open underlying Poet Database with the name specified in getDBName() method.
	 */
	public synchronized void open() throws RuntimeException{
		this.db = DatabaseHolder.sharedInstance().open(getDBName());
		try{
			// If LockManager creation fails, lockManager stays null and both lock manager getters
			// return null.
			this.lockManager = new LockManager(this.db);
		}catch(Exception e){
			this.lockManager = null;
		}
		Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.open() on:" + this.db.toString(), Debug.kTraceLevel);
	}


	/**
	 * closes underlying Poet Database
	 */
	public synchronized void close() throws RuntimeException{
		DatabaseHolder.sharedInstance().close(this.db);
		Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.close() on:" + this.db.toString(), Debug.kTraceLevel);
	}


	/**
	 * aborts the transaction and closes the database, reopening it if <code>reOpen</code> is set to true.
	 * @param reOpen
	 */
	public void reset(boolean reOpen){
		// Each step swallows its own exception, so close and reopen still run when abort fails.
		try{
			abort();
		}catch(Exception e){
			//NOSONAR
		}
		try{
			close();
		}catch(Exception e){
			//NOSONAR
		}
		try{
			if (reOpen)
				open();
		}catch(Exception e){
			//NOSONAR
		}
	}

	/**
	 * return the properties which will be set for each new transaction.
	 * @return
	 */
	protected Properties getTransactionProperties(){
		return null;
	}


	/**
	 * starts new transaction
	 */
	public void start() throws RuntimeException{
		start("");
	}

	/**
	 * starts a new transaction
	 * @param transactionName the name, by which this new transaction gets identified
	 */
	public void start(String transactionName) throws RuntimeException{
		start(transactionName, getTransactionProperties());
	}

	/**
	 * starts a new transaction
	 * @param transactionName the name, by which this new transaction gets identified
	 * @param props the properties {@link java.util.Properties} for that new transaction
	 */
	public void start(String transactionName, Properties props) throws RuntimeException{
		if (this.db == null){
			String errortext = Messages.get(8);
			System.out.println(errortext);
			throw new RuntimeException(errortext);
		}
		Transaction transaction = getTransaction();
		if (transaction != null && transaction.isOpen()){
			String errMsg = Messages.get(7);
			throw new RuntimeException(errMsg);
		}

		boolean transactionStarted = false;
		int nOfTries = 0;
		// Only begin failures are retried, up to 10 attempts with 500 ms between them, so about
		// 4.5 s of waiting before the tenth failure is rethrown. A null database or an already
		// open transaction fails at once without retry.
		while (nOfTries < 10 && !transactionStarted){
			try{
				Transaction trans = (DatabaseHolder.sharedInstance().getNewTransaction(getDatabase(), props));
				// A null or empty name leaves the transaction's default name.
				if (transactionName != null && transactionName.length() > 0){
					trans.setName(transactionName);
				}
				trans.begin();
				transactionStarted = true;
			}catch(RuntimeException e){
				nOfTries++;
				if (nOfTries >= 10){
					Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.start() " + e, Debug.kTraceLevel);
					throw e;
				}
				BSleep.doSleep(500);
			}
		}
		Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.start() on:" + getTransaction(), Debug.kTraceLevel);
	}


	/**
	 * checks whether a lokal {@link Transaction} exists and is open
	 * 
	 * @return whether a lokal {@link Transaction} is started or not
	 */
	public boolean isStarted(){
		Transaction transaction = getTransaction();
		return transaction != null && transaction.isOpen();
	}

	/**
	 * get the current transaction for the specified database of the current thread.
	 * @return current transaction for specified database of the current thread.
	 */
	protected Transaction getTransaction(){
		return DatabaseHolder.currentTransaction(getDatabase());
	}

	/**
	 * gets the current transaction of the current database for the current thread if it is currently opened or else
	 * throws an {@link TransactionNotInProgressException} with some message which depends on the current transaction's status.
	 * This provides an better debug-experience as just handling this in a calling method as NullPointerException
	 * @return assured the current transaction which is valid for this time
	 * @throws TransactionNotInProgressException
	 */
	protected Transaction assertTransaction(){
		final Transaction transaction = getTransaction();
		// The problem is returned rather than thrown, so callers of checkTransaction can decide
		// how to handle it. Checks run in order: missing, not open, no PersistenceManager.
		final TransactionNotInProgressException assertionFailedException = checkTransaction(transaction);
		if (assertionFailedException != null)
			throw assertionFailedException;
		return transaction;

	}

	/**
	 * checks the specified Transaction for errors.
	 * 
	 * @param t the transaction to check
	 * 
	 * @return TransactionNotInProgressException inside if an error occurs, otherwise null
	 */
	protected TransactionNotInProgressException checkTransaction(final Transaction t){
		if (t == null){
			return new TransactionNotInProgressException(String.format("No transaction in progress on database \"%s\"", getDBName()));
		}else if (!t.isOpen()){
			return new TransactionNotInProgressException(String.format("No open transaction in progress on database \"%s\": %s", getDBName(), t.getName()));
		}else if (t._pt_getImplementation().getPersistenceManager() == null){
			return new TransactionNotInProgressException(String.format("Internal JDO-implementation has no PersistenceManager on database \"%s\": \"%s\"", getDBName(), t.getName()));
		}

		return null;
	}

	private int getDelay(){
		// With 0, the parameterless commit, abort and checkpoint never sleep.
		return 0;
	}

	public int getTransactionLevel(){
		Transaction trans = this.getTransaction();
		if (trans != null)
			return trans.getLevel();
		else
			return -1;
	}


	public boolean begin(){
		if (!isStarted())
			return false;

		Transaction t = getTransaction();
		if (t == null){
			throw new TransactionNotInProgressException("there is no nestable transaction in progress!");
		}

		final int level = t.getLevel();

		// Nesting past level 1 needs the outer transaction to have been started with
		// restoreOnAbort=true; otherwise IllegalStateException is thrown before any nesting.
		if (level == 1){
			Properties props = t.getProperties();
			if (props == null || !props.getProperty("restoreOnAbort", "").equalsIgnoreCase("true")){
				throw new IllegalStateException("transactions properties has not been configured to support nest levels propertly(\"restoreOnAbort\"!=\"true\")!");
			}
		}

		t.begin();
		// This returns true only if begin() actually raised the nesting level.
		return level < t.getLevel();
	}



	public void commit() throws RuntimeException{
		commit(getDelay());
	}

	/**
	 * commits current local Transaction
	 */
	@Deprecated
	public void commit(boolean checkpoint) throws RuntimeException{
		commit(getDelay());
	}

	/**
	 * commits current local Transaction
	 */
	public void commit(int delay) throws RuntimeException{
		final Transaction transaction = this.getTransaction();
		if (transaction != null){
			try{
				if (transaction.isOpen()){
					Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.commit() on:" + this.getTransaction().toString(), Debug.kTraceLevel);
					transaction.commit();
				}
				if (delay > 0){
					BSleep.doSleep(delay);
				}
			}catch(RuntimeException e){
				Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.commit() " + e, Debug.kTraceLevel);
				throw e;
			}
		}
		// The extent cache is cleared even when there is no transaction. If commit throws, this
		// line is not reached.
		ExtentManager.clearCache();
	}

	/**
	 * commits current local Transaction
	 */
	@Deprecated
	public void commit(boolean checkpoint, int delay) throws RuntimeException{
		commit(delay);
	}

	/**
	 * abort current local Transaction
	 */
	@Deprecated
	public void abort(boolean checkpoint){
		abort(getDelay());
	}

	/**
	 * abort current local Transaction
	 */
	@Deprecated
	public void abort(boolean checkpoint, int delay){
		abort(getDelay());
	}


	/**
	 * abort current local Transaction
	 */
	public void abort(){
		abort(getDelay());
	}

	/**
	 * abort current local Transaction
	 */
	public void abort(int delay){
		final Transaction transaction = getTransaction();
		if (transaction != null){
			try{

				if (transaction.isOpen()){
					Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.abort() on:" + this.getTransaction().toString(), Debug.kTraceLevel);
					transaction.abort();
				}

				if (delay > 0){
					BSleep.doSleep(delay);
				}
			}catch(Exception e){
				Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.abort() " + e, Debug.kTraceLevel);
			}
		}
		// Unlike commit, abort errors are only logged, and the extent cache is always cleared.
		ExtentManager.clearCache();
	}

	/**
	 * checkpoint current local Transaction
	 */
	public void checkpoint() throws RuntimeException{
		checkpoint(getDelay());
	}

	/**
	 * checkpoint current local Transaction
	 * @return whether the local Transaction was checkpointed or not.
	 */
	public boolean checkpoint(int delay) throws RuntimeException{
		// Returns false without a started transaction. Checkpoint errors are rethrown after
		// logging.
		if (!isStarted())
			return false;
		try{
			Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.checkpoint() on:" + this.getTransaction().toString(), Debug.kTraceLevel);
			getTransaction().checkpoint();
			if (delay > 0){
				BSleep.doSleep(delay);
			}
		}catch(RuntimeException e){
			Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.checkpoint() " + e, Debug.kTraceLevel);
			throw e;
		}
		return true;
	}


	/**
	 * joins to the shared-Transaction
	 * @return whether this could change or not
	 */
	@Deprecated
	public boolean join(){
		final Transaction transaction = getTransaction();
		// A thread that already has a transaction on this database cannot join another one.
		if (transaction != null)
			return false; // This Thread already has associated a transaction to database!
		final Transaction shTrans = DatabaseHolder.getOpenThreadExternalTransaction(getDatabase());
		if (shTrans == null)
			return false;
		try{
			shTrans.join();
			return true;
		}catch(Exception e){
			Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.join() " + e, Debug.kTraceLevel);
			return false;
		}

	}

	/**
	 * leaves from the disposable Shared-Transaction
	 * @return whether this was possible or not
	 */
	@Deprecated
	public boolean leave(){
		Transaction sharedTransaction = getTransaction();
		if (sharedTransaction == null)
			return false;
		// Leaving is refused unless at least two threads share the transaction, so the last thread
		// stays attached.
		Thread[] threads = sharedTransaction.getThreads();
		if (threads == null || threads.length < 2)
			return false;
		try{
			sharedTransaction.leave();
			return true;
		}catch(Exception e){
			Debug.doPrintln("ClassManager<" + this.getClass().getName() + ">.leave() " + e, Debug.kTraceLevel);
			return false;
		}
	}

	public LockManager lockManager(){
		return lockManager;
	}

	public LockManager getLockManager(){
		return lockManager;
	}

	/**
	 * Locks the specified Object in the POET-Database.
	 */
	public boolean lock(Object toLock) throws LockNotGrantedException{
		boolean ok = false;
		// Requests a write lock. Returns false without a transaction, and LockNotGrantedException
		// propagates.
		if (getTransaction() != null){
			getTransaction().lock(toLock, org.odmg.Transaction.WRITE);
			ok = true;
		}
		return ok;
	}

	/**
	 * Locks the specified Object in the POET-Database with the specified Timeout in milli-seconds.
	 * If the Object can be locked within the timespan of timeout the method will get back with success (true) , otherwise
	 * it will get back with no success (false)
	 */
	public boolean lock(Object toLock, int type, int timeout){
		int cnt = 0;
		boolean ok = false;
		ok = getTransaction().tryLock(toLock, type);
		// Polls every 100 ms after the first attempt. A timeout of 350 gives 3 retries, about 300
		// ms. A timeout below 100 gives a single attempt.
		while (!ok & cnt < timeout / 100){
			BSleep.doSleep(100);
			ok = getTransaction().tryLock(toLock, type);
			cnt++;
		}
		return ok;
	}

	/**
	 * Extent of all persistent domain-objects wrapped by this ClassManager instance.
	 * An returned extent can be iterated over and provides .next()-method or .current()-method to fetch the actual element
	 */
	public Extent getElements(int idxAttrList){
		return getExtent(idxAttrList);
	}

	public Extent getElements(){
		return getExtent();
	}

	/**
	 * Deletes the Object which is in persistence.
	 * NOTE: You do not need to synchronize this method, because Thread-Synchronization is handled internally
	 */
	public synchronized void delete(Object persistentObject){
		// A null object is ignored.
		if (persistentObject != null){
			getObjectServices().delete(persistentObject);
		}
	}

	/**
	 * Deletes all Objects of this Iterator.
	 * NOTE: You do not need to synchronize this method, because Thread-Synchronization is handled internally
	 */
	public synchronized void deleteAll(Iterator iterator){
		if (iterator != null){
			getObjectServices().deleteAll(iterator);
		}
	}

	/**
	 * Deletes all Objects of the Extent at the specified index.
	 * NOTE: You do not need to synchronize this method, because Thread-Synchronization is handled internally
	 */
	public synchronized void deleteAll(int attributeListIndex){
		Extent extent = null;
		extent = getExtent(attributeListIndex);
		getObjectServices().deleteAll(extent);
	}

	/**
	 * Returns the object at the specified position in the Extent at the specified index.
	 */
	public Object _getAt(int attributeListIndex, int position){
		Object obj = null;
		Extent extent = null;
		extent = getExtent(attributeListIndex);
		// The extent is reset first, so position counts from the first element: position 0 is the
		// first object.
		extent.reset();
		extent.advance(position);
		obj = extent.current();
		return obj;
	}

	/**
	 * Returns the object at the specified position in the Extent at the default index.
	 */
	public Object _getAt(int position){
		return _getAt(DEFAULT_EXTENT, position);
	}

	/**
	 * Returns the Number of (persistent) Objects in the Extent at the specified index
	 */
	public int getObjectCount(int attributeListIndex){
		Extent extent = null;
		int count = 0;
		// Without a transaction the count is 0, not the extent size.
		if (this.getTransaction() != null){
			this.getTransaction().join();
			extent = getExtent(attributeListIndex);
			count = extent.size();
			this.getTransaction().leave();
		}
		return count;
	}

	/**
	 * Returns the Number of (persistent) Objects in the Extent at the default index
	 */
	public int getObjectCount(){
		return getObjectCount(DEFAULT_EXTENT);
	}

	/**
	 * Returns the Object which corresponds to the specified ObjectId.
	 */
	public Object getObject(ObjectId id){
		// Returns null when the id is null or the thread has no transaction.
		if (id == null)
			return null;
		Transaction myTransaction = this.getTransaction();
		if (myTransaction == null)
			return null;
		return getObjectServices().retrieve(id, myTransaction);
	}


	/**
	 * gets the object by the given String of the oid
	 * the String must have the form: (classid:page-slot#objectnr, version) separated with ":", "-", "#" and whitespace
	 * @param objectID oid of the demanded object
	 * @return the demanded object, null if objectID is empty
	 */
	public Object getObjectByString(String objectID){
		// Empty or null text returns null without parsing.
		if (TextUtils.isEmpty(objectID))
			return null;
		return getObject(ObjectId.make(objectID));
	}

	/**
	 * gets the object by the given long value of the oid
	 * @param objectID oid of the demanded object
	 * @return the demanded object
	 */
	public Object getObjectByLong(long objectID){
		return getObject(ObjectId.fromLong(objectID));
	}


	/**
	 * gets the objectID as a String of the given object
	 * the String has the form: (classid:page-slot#objectnr, version) separated with ":", "-", "#" and whitespace
	 * @param object the demanded object
	 * @return the String of the oid, "" if object is null
	 */
	public String getObjectIDtoString(Object object){
		if (object == null)
			return ""; //NOSONAR
		return getObjectServices().getObjectId(object).toString();
	}

	/**
	 * gets the objectID as a long value of the given object
	 * @param object the demanded object
	 * @return the long value of the oid, -1 if object is null
	 */
	public long getObjectIDtoLong(Object object){
		if (object == null)
			return -1;
		return getObjectServices().getObjectId(object).toLong();
	}

	/**
	 * extract a linked object from a LockNotGrantedException
	 * @param e
	 * @return
	 */
	public Object getObject(LockNotGrantedException e){
		String rVal = null;
		Object obj = null;
		if (e == null)
			return obj;
		rVal = e.getMessage();
		if (rVal == null)
			return obj;
		// This takes the first OID-shaped text in the message, such as "(12:3-4#0, 7)". It needs
		// exactly one digit after '#', and only spaces may follow the comma. It returns null if
		// the message holds no such text.
		Matcher patternMatcher = patternPoetOID.matcher(rVal);
		if (patternMatcher.find())
			obj = this.getObjectByString(rVal.substring(patternMatcher.start(), patternMatcher.end()));
		return obj;
	}

	/**
	 * instanciate in database in the transient state by resolving his {@link ObjectId}
	 * so only in transient state after this method, if he not already in persistence
	 */
	public void resolve(Object object){
		getObjectServices().resolve(object);
	}

	/**
	 * make an object in the persistence-Sate, just call the makeNew method of the database
	 * no Message will appear, if this Object is already made persistence
	 */
	public synchronized void bind(Object obj) throws RuntimeException{
		bind(obj, null);
	}

	/**
	 * binds an persistent not-unique name to an object
	 */
	public synchronized void bind(Object obj, String name) throws RuntimeException{
		try{
			this.getTransaction();
			// Binding needs a transaction. A name collision surfaces as a RuntimeException
			// carrying message 21.
			if (this.getTransaction() == null){
				String errMsg = Messages.get(18);
				System.out.println(errMsg);
				throw new RuntimeException(errMsg);
			}
			getTransaction().bind(obj, name);
		}catch(ObjectNameNotUniqueException e){
			System.out.println(Messages.get(21));
			throw new RuntimeException(Messages.get(21, e));
		}
	}

	/**
	 * returns the object with the unique specified name
	 * can also returns objects that primary keys were set on
	 */
	public synchronized Object getObjectByName(String name) throws RuntimeException{
		Object obj = null;
		Transaction trn = getTransaction();
		// Returns null without a transaction. An unknown name becomes a RuntimeException.
		if (trn == null)
			return null;
		try{
			obj = trn.lookup(name);
		}catch(ObjectNameNotFoundException e){
			throw new RuntimeException(e.getMessage(), e);
		}
		return obj;
	}


	public void addOperationListener(OperationListener ol){
		//NOSONAR Todo Implement ?
	}


	public ObjectServices getObjectServices(){
		return DatabaseHolder.sharedInstance().getObjectServices(this.getDatabase());
	}

	/**
	 * sets parameters
	 */
	@Deprecated
	public void setParameter(Parameter param){
		//NOSONAR not needed, because parameter are used in some concrete cases too.. (and V2 must fit)
	}

	/**
	 * Searches inside the current transaction-cache, if there are newly created objects of the same type as o and returns some similar
	 */
	public <O extends ID_Object> O searchInTransactionCache(O o){
		return searchInTransactionCache(o, getTransaction());
	}

	/**
	 * Searches inside the current transaction-cache, if there are newly created objects of the same type as o and returns some similar
	 */
	public static <O extends ID_Object> O searchInTransactionCache(O o, Transaction transaction){
		if (o == null)
			return null;
		// A null or closed transaction falls back to the thread's current transaction. Only
		// inserted objects are searched, and the first similar one wins.
		if (transaction == null || !transaction.isOpen()){
			transaction = DatabaseHolder.currentTransaction();
		}
		if (transaction == null)
			return null;
		for (Iterator i = transaction.getInsertedObjects(); i.hasNext();){
			Object element = i.next();
			if (o.isSimilar(element)){
				return (O)element;
			}
		}
		return null;
	}

	/**
	 * return current base database.
	 */
	public Database getDatabase(){
		return this.db;
	}


	/**
	 * awake object to be persistence by setting the assigned transaction to the current transaction
	 */
	public void awake(Object obj){
		DatabaseHolder.sharedInstance().awake(obj, this.getTransaction());
	}


	public boolean isAbortMaintain(){
		return abortMaintain;
	}

	public void abortMaintain(){
		setAbortMaintain(true);
	}

	
	protected void setAbortMaintain(boolean abort){
		this.abortMaintain = abort;
	}
	
	
	/**
	 * This is volatile so that abortMaintain() called from another thread is seen by the running
	 * maintain loops.
	 */
	private volatile boolean abortMaintain = false;

	/**
	 * Registers a listener which gets informed about changed objects when a transaction is verified.
	 * @param oCL
	 */
	public void registerObjectChangedListener(final ObjectChangedListener oCL){
		// The shared TransactionListener is added only for the first registration, because later
		// listeners are served by the same list. If event support is missing, nothing is
		// registered and the next call tries again.
		if (!this.objectChangedTransactionListenerAdded){
			// Build new transaction-listener, which will manage object-change-listeners during every transaction
			TransactionEventSupport support = EventServices.getTransactionEventSupport(this.getDatabase());
			if (support == null){
				System.out.println("Kein Transaction-Event-Support für DB " + this.getDatabase());
				return;
			}

			this.objectChangedTransactionListenerAdded = true;
			support.addTransactionListener(new TransactionListener(){

				public void aborted(TransactionEvent arg0){
					//NOSONAR Todo Implement ?

				}

				public void begun(TransactionEvent arg0){
					//NOSONAR Todo Implement ?
				}

				public void checkpointFailed(TransactionEvent arg0){
					//NOSONAR Todo Implement ?
				}

				public void checkpointed(TransactionEvent arg0){
					//NOSONAR Todo Implement ?
				}

				public void commitFailed(TransactionEvent arg0){
					//NOSONAR Todo Implement ?
				}

				public void committed(TransactionEvent arg0){
					//NOSONAR Todo Implement ?
				}

				// Each listener gets every deleted, inserted and modified object of the
				// transaction before it commits. A LinkedHashSet counts an object found in several
				// of these lists only once and keeps that order.
				public void verify(TransactionEvent arg0) throws TransactionAbortedException{
					// Inform on verify about changes!
					for (Iterator i = objectChangedListeners.iterator(); i.hasNext();){
						ObjectChangedListener cL = (ObjectChangedListener)i.next();
						Set changes = new LinkedHashSet();
						if (arg0.getTransaction() != null){
							for (Iterator deleted = arg0.getTransaction().getDeletedObjects(); deleted.hasNext();){
								changes.add(deleted.next());
							}
							for (Iterator inserted = arg0.getTransaction().getInsertedObjects(); inserted.hasNext();){
								changes.add(inserted.next());
							}
							for (Iterator modified = arg0.getTransaction().getModifiedObjects(); modified.hasNext();){
								changes.add(modified.next());
							}
							// Now remove disturbed listeners on change
							for (Iterator objChanges = changes.iterator(); objChanges.hasNext();){
								Object o = objChanges.next();
								// A listener returning true is removed through the iterator, so it
								// fires at most once. The break stops it from seeing more changes.
								if (cL.objectChanged(o)){
									i.remove();
									break;
								}
							}
						}
					}
				}

			});
		}
		// Now register the listener....
		this.objectChangedListeners.add(oCL);
	}


	/**
	 * starts read only transaction for calling thread
	 * 
	 * @return
	 */
	public boolean startReadOnly(){
		return startReadOnly(false);
	}
	
	
	/**
	 * Begin a read-only shared transaction of the current database
	 * @param reuseExisting if true the thread shared read-only transaction is used, otherwise a new read-only transaction is started
	 * @return if begin a new transaction
	 */
	public boolean startReadOnly(boolean reuseExisting){
		// true means the transaction began, because the delegate returns null on success.
		return startReadOnly(reuseExisting, null) == null;
	}
	
	
	public RuntimeException startReadOnly(final BStringList logBSL){
		// Unlike startReadOnly(), this overload reuses the thread-shared read-only transaction.
		return startReadOnly(true, logBSL);
	}

	/**
	 * starts a read only shared transaction of the current database.
	 * 
	 * @param reuseExisting if true the thread shared read-only transaction is used, otherwise a new read-only transaction is started
	 * @param logBSL
	 * @return null on success, otherwise the exception that occurred
	 */
	public RuntimeException startReadOnly(boolean reuseExisting, final BStringList logBSL){
		RuntimeException re = null;
		Thread currTh = Thread.currentThread();
		try{
			if(reuseExisting){
				final DatabaseHolder.ThreadSharedReadOnlyTransaction roTrans 	= DatabaseHolder.sharedInstance().getThreadSharedReadOnlyTransactionImpl(this.getDatabase());
				re = roTrans.begin(logBSL);
			} else {
				// Exceptions from start() are caught below and returned wrapped instead of thrown.
				start("ReadOnly-Transaction for Thread "+currTh, DatabaseHolder.ThreadSharedReadOnlyTransaction.getReadOnlyTxnProps());
				return null;
			}
		}catch(Exception e){
			if(logBSL != null){
				logBSL.addSecure("Exception occured while starting ReadOnlyTransaction!");
				logBSL.addSecure("Thread   : "+currTh);
				logBSL.addSecure("Exception: "+e);
				logBSL.add(e.getStackTrace(), 2);
			}
			re = new RuntimeException("Exception occured while starting ReadOnlyTransaction!", e);
		}
		return re;
	}
	
	/**
	 * Closes an open and running ReadOnly-Transaction
	 * 
	 * @return whether no exception occurred while closing
	 */
	public boolean abortReadOnly(){
		return abortReadOnly(null)==null;
	}

	/**
	 * Closes an open and running ReadOnly-Transaction
	 * 
	 * @param logBSL
	 * @return
	 */
	public RuntimeException abortReadOnly(final BStringList logBSL){
		final org.odmg.Transaction roTrns = DatabaseHolder.currentReadOnlyTransaction(this.getDatabase());
		// No read-only transaction counts as success.
		if(roTrns == null)
			return null;
		try{
			roTrns.abort();
			return null;
		}catch(Exception e){
			if(logBSL != null){
				logBSL.addSecure("Exception occured while aborting ReadOnlyTransaction!");
				logBSL.addSecure("Exception: "+e.toString());
				logBSL.add(e.getStackTrace(), 2);
			}
			return new RuntimeException("Exception occured while aborting ReadOnlyTransaction!", e);
		}
	}

	public boolean isReadOnlyStarted(){
		final org.odmg.Transaction roTrns = DatabaseHolder.currentReadOnlyTransaction(this.getDatabase());
		if(roTrns == null)
			return false;
		return roTrns.isOpen();
	}
	
}
