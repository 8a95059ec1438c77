package com.id.shared.app.locks;

import com.id.persistence.JPAUtils;
import com.id.persistence.TenantHolder;
import com.id.shared.app.DatabaseHolder;
import com.id.shared.app.util.TextUtils;
import com.id.shared.app.util.XmlUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class holds all global lock data for the server.
 * <p>
 * It works similar to a database locking single objects and transitive objects referenced by this object.
 * <p>
 * The lock is held by a session, as this purpose there is a hash table, which maps sessions to the set of locked objects.
 * <p>
 * The locks also have an expire threshold after which they are removed if they were not refreshed.
 * <p>
 * It is safe to register a lock entry on an object twice, but other sessions still cannot acquire a lock on this object.
 */
public class Locks {

	private static final Logger logger = LoggerFactory.getLogger(Locks.class);

	/**
	 * 1000 * 60 * 5 = 300000 ms. A lock that has not been refreshed within this time is removed by
	 * the scanner.
	 */
	public static final int DEFAULT_EXPIRE_TRESHOLD = 1000 * 60 * 5;//= 5 minutes until grace period is over
	/**
	 * 1000 * 60 * 3 = 180000 ms. A lock refreshed at t=0 with the default threshold goes at the
	 * first scan after 300000 ms, so at most about 8 minutes later.
	 */
	public static final int LOCK_SCAN_PERIOD = 1000 * 60 * 3;//=3 minutes scan period

	public static final KeyGetter JPA_KEYGETTER = new KeyGetter() {
		@Override
		public String getKey(Object object) {
			return generateObjectKeyForJpaObject(object);
		}
	};
	public static final KeyGetter POET_KEYGETTER = new KeyGetter() {
		@Override
		public String getKey(Object object) {
			return generateObjectKeyForPoetObject(object);
		}
	};

	/**
	 * Each session's set is concurrent and deduplicated by lockedObjectKey, because Lock.equals
	 * compares only the key.
	 */
	private static ConcurrentMap<String, Set<Lock>> sessionIdToObjectsLockTable =
			new ConcurrentHashMap<String, Set<Lock>>();//sessionId => locks

	//IMPORTANT INFO: Since this lock structure is implemented at the moment via a simple Hash, the keys MUST be strings, if
	//more than one session is locking the same object at the same time, or otherwise the user (or at least we, the developers)
	//must
	//be sure, that never more than one instance of one object is loaded into the server.
	private static ConcurrentMap<String, String> objectsToSessionIdLockTable =
			new ConcurrentHashMap<String, String>();//locks => sessionId

	/**
	 * Filled lazily from locks.xml on first use; see getLockHierarchies.
	 */
	private static Map<Class, LockHierarchy> lockHierarchies = null;

	private static Timer timer = new Timer();
	static {
		// The first scan runs 1 s after this class is loaded, then every LOCK_SCAN_PERIOD. new
		// Timer() runs on a non-daemon thread.
		timer.schedule(new LockScheduler(), 1000, LOCK_SCAN_PERIOD);
	}

	private Locks() {
	}

	/**
	 * Returns a read-only view of the live set, not a copy, or null when the session holds
	 * nothing.
	 */
	private static synchronized Set<Lock> getLocksForSessionIdInternal(String sessionId) {
		Set<Lock> locks = sessionIdToObjectsLockTable.get(sessionId);
		Set<Lock> returnSet = null;

		if (locks != null) {
			returnSet = Collections.unmodifiableSet(locks);
		}

		return returnSet;
	}

	/**
	 * Each Lock is converted to a LockInfo, so callers cannot change the stored locks. Returns
	 * null when the session holds nothing.
	 */
	public static synchronized Set<LockInfo> getLockInfoForSessionId(String sessionId) {
		Set<Lock> locks = sessionIdToObjectsLockTable.get(sessionId);
		Set<LockInfo> returnSet = null;

		if (locks != null) {
			returnSet = Collections.unmodifiableSet(locks.stream().map(LockInfo::new).collect(Collectors.toSet()));
		}

		return returnSet;
	}

	public static synchronized void releaseLocksForSessionid(String sessionId) {
		if (!sessionIdToObjectsLockTable.containsKey(sessionId)) {
			return;
		}

		try {
			//copy locks, because they are going to be removed
			Set<Lock> locks =
					Collections.newSetFromMap(new ConcurrentHashMap<Lock, Boolean>());
			locks.addAll(getLocksForSessionIdInternal(sessionId));

			for (Lock lock : locks) {
				// Stored keys already carry their tenant suffix, so applyTenant=false keeps the
				// current thread's tenant out of it.
				releaseLock(sessionId, lock.getLockedObjectKey(), false);
			}
		} finally {
			// The session entry is dropped even if a release throws.
			sessionIdToObjectsLockTable.remove(sessionId);
		}
	}

	public static synchronized String getSessionIdForLockedObjectKey(String lockedObjectKey) {
		String retVal = objectsToSessionIdLockTable.get(withTenant(lockedObjectKey));

		return retVal;
	}

	/**
	 * Tries to acquire a lock for one (or several by appending objects that are part of the entity) given objects.
	 *
	 * @param key       key to access the DB object and hold in the lock map
	 * @param sessionId session that wants to lock and keep the objects
	 * @return true if there were no other locks for that object.
	 */
	public static synchronized boolean acquireLock(String sessionId, String key, String signature) {

		// Uses the 5-minute default threshold.
		return acquireLock(sessionId, key, signature, DEFAULT_EXPIRE_TRESHOLD);
	}

	/**
	 * Calculates all children of the given object till all are locked as part of one big transaction.
	 * <p>
	 * If any of the collected children has a lock on another session already, that is canceled and no children
	 * are added to the separate locks.
	 * <p>
	 * All Children are added to the given hierarchy map, so only the parent needs to be added to locks.
	 *
	 * @param fullHierarchy maps object keys to the keys of their children
	 * @return the key of the given object, or null if it or one of its children is locked by another session
	 */
	private static String fillLockHierarchyAndCheckForLocks(String ownerSessionId

			, Map<String, List<String>> fullHierarchy
			, KeyGetter keyGetter, Object parentObject) {
		//get key of current object
		String objectKey = withTenant(keyGetter.getKey(parentObject));

		//check if there is any obstacle for the current object

		//if we would already have the lock then just register that this object is visited and move on

		//if another session has got the lock then replay with false
		if (objectsToSessionIdLockTable.containsKey(objectKey)) {
			String prevSessionId = objectsToSessionIdLockTable.get(objectKey);

			// A lock already held by the same session counts as free.
			if (!ownerSessionId.equals(prevSessionId)) {
				return null;
			} else {
				//That's ok.
				//We might be part of a cyclic lock tree. Don't do anything.
				//TODO We should check it the lock is already in a (sub) lock table though
			}
		}
		// A class with no registered hierarchy is treated as a leaf.
		LockHierarchy lockHierarchyObject = getLockHierarchies().get(parentObject.getClass());

		//TODO investigate why all collections would have to be loaded here

		if (lockHierarchyObject != null) {
			Collection children = lockHierarchyObject.getChildren(parentObject);

			if (children != null) {
				List<String> subTree = new ArrayList<String>();

				//THIS MAY TRIGGER CYLCIC MENTIONS: Logic needs to be robust
				if (fullHierarchy.containsKey(objectKey)) {
					throw new IllegalStateException("Cycle in lock hierarchy detected. Very bad! " + objectKey);
				}

				// Only objects whose children collection is non-null get an entry. An empty
				// collection gives an empty list, and leaves get no entry at all.
				// The entry is made before the children are visited, so a child reached again is skipped.
				fullHierarchy.put(objectKey, subTree);

				for (Object child : children) {
					if (fullHierarchy.containsKey(withTenant(keyGetter.getKey(child)))) {
						continue;
					}

					String childKey = fillLockHierarchyAndCheckForLocks(ownerSessionId, fullHierarchy,
							keyGetter, child);

					if (childKey == null) {
						//one child cannot be locked of the current parent. Hence we cannot lock the parent.
						return null;
					}

					subTree.add(childKey);
				}
				//no more children, move on
			}
		}

		//for an object with no children :
		return objectKey;
	}

	/**
	 * Tries to acquire a lock for one (or several by appending objects that are part of the entity) given objects.
	 *
	 * @param object       Object to acquire a lock for
	 * @param hierarchical if true, a hierarchic locking mechanism will lock all other lock hierarchies of
	 *                     child objects at the same time. If any object of this lock hierarchy is already locked by another session,
	 *                     the whole lock will fail for this objects as well.
	 *                     If false, a single object will be locked and no child objects are handled at all.
	 * @return true if there were no other locks for that object. If hierarchical flag is set, children
	 * are locked as well. If any of the collected children has a lock on another session already, that is canceled and no children
	 * are locked as well.
	 */

	public static synchronized boolean acquireLock(String sessionId, Object object, String signature, KeyGetter keyGetter, long expireTreshold,
			boolean hierarchical) {
		// The non-hierarchical path never consults locks.xml.
		if (!hierarchical) {
			String key = keyGetter.getKey(object);
			return acquireLock(sessionId, key, signature, expireTreshold);
		}

		//as long as we store all locks as keys in a hash map, we need to lock the previous hash to be thread safe
		//before calling the other static method, that also locks the hash
		synchronized (objectsToSessionIdLockTable) {
			//this maps keys to lists of children, which are also registered for locking
			final Map<String, List<String>> registry = new ConcurrentHashMap<String, List<String>>();
			//use simple closure to provide method getChildren() to subsequent acquireLock(...) call
			ChildrenProvider cp = new ChildrenProvider() {
				@Override
				public List<String> getChildren(String key) {
					return registry.get(key);
				}
			};

			String key = fillLockHierarchyAndCheckForLocks(sessionId, registry, keyGetter, object);
			// Something in the tree is held by another session. Nothing has been inserted yet.
			if (key == null) {
				return false;
			}
			return acquireLock(sessionId, key, signature, expireTreshold, cp);
		}

	}

	/**
	 * Tries to acquire a lock for one (or several by appending objects that are part of the entity) given objects.
	 *
	 * @param expireThreshold time in milliseconds after which a lock is not valid any more
	 * @param sessionId       session that wants to lock and keep the objects
	 * @param lockedObjectKey object id that specifies a certain lock by string
	 * @return true if there were no other locks for that object.
	 */
	public static synchronized boolean acquireLock(String sessionId, String lockedObjectKey
			, String signature, long expireThreshold) {
		return acquireLock(sessionId, lockedObjectKey, signature, expireThreshold, null);
	}

	private static boolean acquireLock(String sessionId, String lockedObjectKey, String signature, long expireThreshold,
			ChildrenProvider childrenProvider) {
		//lock the table until this call is finished

		synchronized (objectsToSessionIdLockTable) {

			//so locks on multiple objects are possible. Check if all other objects are first querried

            /*
			* split into different keys, locks will be inserted for all keys if all keys are free
            */
			String[] keys = lockedObjectKey.split("[|]");

			// Every key is checked before any is inserted, so a partly taken set grants nothing.
			for (String key : keys) {
				key = withTenant(key);
				String prevSessionId = objectsToSessionIdLockTable.get(key);

				if (prevSessionId != null) {
					if (!sessionId.equals(prevSessionId)) {
						//another session already has the lock for this object
						return false;
					}
				}
			}

			//known to be good now. Insert lock for
			//first get the lock map for the session
			Set<Lock> signedLocks = sessionIdToObjectsLockTable.get(sessionId);

			for (String key : keys) {
				key = withTenant(key);
				//assume lock is not yet existing for this object
				boolean success = false;

				//search all locks with this object key
				if (signedLocks != null) {
					for (Lock signedLock : signedLocks) {
						String signedKey = signedLock.getLockedObjectKey();

						if (signedKey.equals(key)) {
							//known to be owned already for this session
							//renew "grace", a new valid period before which the lock expires
							signedLock.setLastRefresh(System.currentTimeMillis());
							if (logger.isDebugEnabled()) {
								logger.debug(String.format("Lock für Objekt-Key '%s' erfolgreich erneuert.", key));
							}
							success = true;
						}
					}
				}

				if (!success) {
					createLock(sessionId, key, signature, expireThreshold, childrenProvider);
				}
			}

			//sucessfully refreshed/created
			return true;

		}

	}

	/*
	 * Multitenancy additions
	 * 
	 * Since locks can reference objects from different tenants the tenant is automatically appended to the lock keys.
	 */

	private static String withTenant(String key) {
		String tenant = TenantHolder.getCurrentThreadTenant();
		if (TextUtils.isEmpty(tenant) || "<NO_TENANT>".equals(tenant) || key.endsWith("_" + tenant)) {
			return key;
		}

		return key + "_" + tenant;
	}

	/**
	 * Removes a trailing "_" plus the tenant, e.g. "X-5_t1" becomes "X-5". The tenant is placed
	 * into a regular expression.
	 */
	static String withoutTenant(String key) {
		String tenant = TenantHolder.getCurrentThreadTenant();
		if (TextUtils.isEmpty(tenant) || "<NO_TENANT>".equals(tenant)) {
			return key;
		}

		return key.replaceAll(String.format("_%s$", tenant), "");
	}

	/**
	 * The caller must hold the table monitor and must already have checked that every key is free.
	 * Child locks share the session, signature and threshold.
	 */
	private static Lock createLock(String sessionId, String lockedObjectKey, String signature, long expireThreshold,
			ChildrenProvider childrenProvider) {
		// create new lock and add for session
		final Lock lock = new Lock();
		lock.setGrantedAt(System.currentTimeMillis());
		lock.setLastRefresh(System.currentTimeMillis());
		lock.setExpireThreshold(expireThreshold);
		lock.setSessionId(sessionId);
		lock.setLockedObjectKey(lockedObjectKey);
		lock.setSignature(signature);

		//register it for a quick access to session id
		objectsToSessionIdLockTable.put(lockedObjectKey, sessionId);

		//now fill the lock server global tables
		Set<Lock> signedLocks = sessionIdToObjectsLockTable.get(sessionId);

		if (signedLocks == null) {
			signedLocks = Collections.newSetFromMap(new ConcurrentHashMap<Lock, Boolean>());

			sessionIdToObjectsLockTable.put(sessionId, signedLocks);
		}

		// Because equality is by key, adding a lock whose key is already in the set leaves the
		// existing lock in place.
		signedLocks.add(lock);
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Lock '%s' was acquired.", lockedObjectKey));
		}

		//if asked, add children locks as well to construct an hierarchical lock
		//TODO introduce strict mode, of thrown exception
		if (childrenProvider != null) {
			List<String> sublocks = childrenProvider.getChildren(lockedObjectKey);

			if (sublocks != null) {
				// Each child lock goes into the session's flat set and also records its parent. A
				// release aimed directly at the child is then skipped while the parent holds it.
				lock.setChildren(new ArrayList<Lock>());
				for (String currentSubLockKey : sublocks) {
					Lock subLock = createLock(sessionId, currentSubLockKey, signature, expireThreshold, childrenProvider);
					subLock.setParent(lock);
					lock.getChildren().add(subLock);
				}
			}
		}
		return lock;
	}

	/**
	 * If one of its objects is locked, the session keeps a lock on the whole set.
	 *
	 * @param object    object to check if locked for given session (read access)
	 * @param sessionId session id to test authentication for
	 * @return true if lock is valid
	 */
	public static synchronized boolean hasLock(String sessionId, String object) {
		// An anonymous caller never owns a lock.
		if (sessionId == null) {
			//it´s impossible to have signedLocks when session is not identified
			return false;
		}

		String prevSessionId = objectsToSessionIdLockTable.get(withTenant(object));
		return sessionId.equals(prevSessionId);

	}

	/**
	 * returns true if the given object id is held by any session.
	 *
	 * @param lockedObjectKey
	 * @return true if given object is still signed
	 */
	public static synchronized boolean hasLockNoSession(String lockedObjectKey) {
		// Reports whether any session at all holds the key.
		String prevSessionId = objectsToSessionIdLockTable.get(withTenant(lockedObjectKey));
		return prevSessionId != null;
	}

	/**
	 * Releases a lock for the given object in this server instance.
	 *
	 * @param sessionId       session performing the behavior/request for the lock
	 * @param lockedObjectKey object id that specifies a certain lock by string
	 */
	public static synchronized void releaseLock(String sessionId, String lockedObjectKey) {
		// Keys from outside are given the current thread's tenant suffix.
		releaseLock(sessionId, lockedObjectKey, true);
	}

	private static synchronized void releaseLock(String sessionId, String lockedObjectKey, boolean applyTenant) {
		if (sessionId == null) {
			//should not be the case as a client currently should not be able to send null properly
			//TODO ASSESS whether we should throw an exception in this case.

			return;
		}

		String[] keys = lockedObjectKey.split("[|]");

		nextKey: for (String key : keys) {

			//use tenant key to determine managing session
			key = (applyTenant) ? withTenant(key) : key;
			String prevSessionId = objectsToSessionIdLockTable.get(key);

			// Only the owning session can release a key; keys owned by other sessions are ignored
			// without error.
			if (sessionId.equals(prevSessionId)) {
				//the session also owns the lock

				//search for this object in the lock set
				Set<Lock> locks = sessionIdToObjectsLockTable.get(sessionId);

				if (locks == null) {
					//cannot remove lock if no session has been found
					return;
				}

				Iterator<Lock> iter = locks.iterator();

				while (iter.hasNext()) {
					Lock lock = iter.next();

					//search for the sessionId/objectKey pair
					if (lock.getLockedObjectKey().equals(key)) {
						if (lock.getParent() != null) {
							if (logger.isDebugEnabled()) {
								logger.debug(String.format("Lock '%s' is already part of hierarchy.", key));
							}
							// lock is part of another hierarchy. Leave it as it is
							continue nextKey;
						}

						//it´s safe to remove from iterator as nothing else has been inserted hence no locks were changed
						iter.remove();

						//childs need to be removed recursively as well
						if (lock.getChildren() != null) {
							for (Lock subLock : lock.getChildren()) {
								// The parent link is cleared first, otherwise the recursive call
								// would skip the child as part of a hierarchy.
								subLock.setParent(null);
								releaseLock(sessionId, subLock.getLockedObjectKey());
							}
						}

						// The set holds at most one lock per key.
						break;
					}
				}

				objectsToSessionIdLockTable.remove(key);
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Lock '%s' released.", key));
				}
			}
		}
	}

	public static String generateObjectKeyForPoetObject(Object object) {
		return DatabaseHolder.sharedInstance().getObjectId(object).toString();
	}

	public static String generateObjectKeyForJpaObject(Object object) {
		Object id = JPAUtils.getIdValue(object);

		// Produces keys like "com.x.Order-42"; the entity must already have an id.
		return object.getClass().getName() + "-" + id.toString();
	}

	/**
	 * Registers the lock hierarchy for the class it describes, replacing any previous one.
	 *
	 * @param hierarchy
	 */
	public static synchronized void registerLockHierarchy(LockHierarchy hierarchy) {
		// Loads locks.xml first if it has not been loaded yet. An entry from the file for the same
		// class is then replaced.
		getLockHierarchies().put(hierarchy.getClazz(), hierarchy);
	}

	/**
	 * Exceptions are logged, not rethrown, so locking continues with whichever classes were
	 * registered before the failure.
	 */
	private static synchronized void initLockHierarchies() {
		try {
			lockHierarchies = new ConcurrentHashMap<Class, LockHierarchy>();

			String fileName = "locks.xml";

			// locks.xml is resolved relative to this class's package.
			Element documentElement = XmlUtils.getDocumentBuilder().parse(Locks.class.getResource(fileName).openStream())
					.getDocumentElement();

			//locks
			NodeList locksNodes = documentElement.getElementsByTagName("lock");

			for (int i = 0; i < locksNodes.getLength(); i += 1) {
				Node node = locksNodes.item(i);

				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				Element locksElement = (Element) node;
				String classNameAttr = locksElement.getAttribute("class");
				Class lockParentClass = Class.forName(classNameAttr);

				//children
				NodeList childrenNodes = locksElement.getElementsByTagName("children");

				// A lock element needs exactly one children descendant; otherwise the class gets
				// no hierarchy.
				if (childrenNodes.getLength() != 1) {
					continue;
				}

				Node childrenNode = childrenNodes.item(0);

				if (childrenNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				LockHierarchyImpl impl = new LockHierarchyImpl(lockParentClass);

				lockHierarchies.put(impl.getClazz(), impl);

				Element childrenElement = (Element) childrenNode;

				//childnodes
				NodeList childElementNodes = childrenElement.getChildNodes();

				for (int j = 0; j < childElementNodes.getLength(); j += 1) {
					Node childNode = childElementNodes.item(j);

					if (childNode.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}

					Element childElement = (Element) childNode;
					Object collectionObj = null;

					if ("collection".equals(childElement.getTagName())) {
						String fieldName = childElement.getAttribute("field");

						// The field is a bean property name. A name with no matching property adds
						// nothing.
						impl.addCollectionField(fieldName);
					} else if ("element".equals(childElement.getTagName())) {
						String fieldName = childElement.getAttribute("field");

						impl.addElementField(fieldName);
					} else {
						logger.warn(String.format("Unbekanntes Element '%s' in '%s'.", childElement.getTagName(), fileName));
						continue;
					}
				}
			}

		} catch (Exception e) {
			//TODO exit server on initialization failure
			logger.error("Error during initialization of lock framework. You should stop the server.", e);
		}
	}

	private static synchronized Map<Class, LockHierarchy> getLockHierarchies() {
		if (lockHierarchies == null) {
			initLockHierarchies();
		}
		return lockHierarchies;
	}

	/**
	 * List all locks for a specific session
	 */

	public synchronized static String exportLocksForSession(String sessionId) {
		return exportLocksForSession(sessionId, null);
	}

	/*
	 * Exports the locks as XML; missing ip, user and computer names are filled in from the callback
	 */
	public synchronized static String exportLocksForSession(String sessionId, SessionCallback sessionCallback) {
		Set<Lock> locks = sessionIdToObjectsLockTable.get(sessionId);
		LocksForSession ls = new LocksForSession();

		if (locks != null) {
			ls.setLocks(new ArrayList<Lock>(locks));

			if (sessionCallback != null) {
				for (Lock lock : locks) {
					if (TextUtils.isEmpty(lock.getIp())) {
						lock.setIp(sessionCallback.getIp());
					}
					if (TextUtils.isEmpty(lock.getUserName())) {
						lock.setUserName(sessionCallback.getUser());
					}
					if (TextUtils.isEmpty(lock.getComputerName())) {
						lock.setComputerName(sessionCallback.getComputer());
					}
				}
			}
		}

		try {
			JAXBContext jaxbCtx = JAXBContext.newInstance(LocksForSession.class);
			Marshaller marshaller = jaxbCtx.createMarshaller();
			StringWriter writer = new StringWriter();

			marshaller.marshal(ls, writer);

			return writer.toString();
		} catch (JAXBException e) {
			logger.error("JAXBException", e);
		}

		// Returns null when marshalling fails.
		return null;
	}

	/**
	 * Import locks from xml. Locks for a specific sessionis are loaded and completely replace any existing locks in the session
	 *
	 * @param xml
	 * @param sessionId
	 */
	public synchronized static void importLocksForSession(String xml, String sessionId) {
		if (TextUtils.isEmpty(sessionId)) {
			logger.error("Locks.importLocksForSession: no sessionId was specified.");
			return;
		}

		JAXBContext jaxbCtx;
		try {
			Set<Lock> locks;

			if (TextUtils.isEmpty(xml)) {
				locks =
						Collections.newSetFromMap(new ConcurrentHashMap<Lock, Boolean>());
			} else {
				jaxbCtx = JAXBContext.newInstance(LocksForSession.class);
				Unmarshaller ums = jaxbCtx.createUnmarshaller();
				LocksForSession ls = (LocksForSession) ums.unmarshal(new InputSource(new StringReader(xml)));

				if (ls != null && ls.getLocks() != null) {
					locks =
							Collections.newSetFromMap(new ConcurrentHashMap<Lock, Boolean>());
					locks.addAll(ls.getLocks());

					List<Lock> roots = new ArrayList<Lock>(locks);
					for (Lock lock : locks) {
						if (lock.getChildren() != null) {
							roots.removeAll(lock.getChildren());
						}
					}
					for (Lock root : roots) {
						linkChildren(locks, root);
					}
				} else {
					locks =
							Collections.newSetFromMap(new ConcurrentHashMap<Lock, Boolean>());
				}
			}

			//in most cases session ids will fit, but just in case make sure, that the hierarchy is built
			//correctly by replacing the session id in any case
			replaceSessionId(locks, sessionId);

			// The old locks must be released before the new set is stored, because the release
			// ends by removing the session entry.
			releaseLocksForSessionid(sessionId);
			sessionIdToObjectsLockTable.put(sessionId, locks);

			//get fill lock hash
			fillLockHash(locks, sessionId);

		} catch (JAXBException e) {
			logger.error("JAXBException", e);
		}
	}

	/**
	 * Registers nested child keys recursively as well.
	 */
	private static void fillLockHash(Collection<Lock> locks, String sessionId) {
		for (Lock lock : locks) {
			String lockedObjectKey = lock.getLockedObjectKey();

			objectsToSessionIdLockTable.put(lockedObjectKey, sessionId);

			if (lock.getChildren() == null || lock.getChildren().isEmpty()) {
				continue;
			}

			fillLockHash(lock.getChildren(), sessionId);
		}
	}

	private static void linkChildren(Set<Lock> locks, Lock parent) {
		if (parent.getChildren() == null) {
			return;
		}

		for (Lock child : parent.getChildren()) {
			child.setParent(parent);
			locks.remove(child);
			locks.add(child);
			linkChildren(locks, child);
		}
	}

	private static void replaceSessionId(Collection<Lock> locks, String sessionId) {
		if (locks == null || locks.size() == 0 || sessionId == null) {
			return;
		}

		for (Lock lock : locks) {
			lock.setSessionId(sessionId);

			if (lock.getChildren() == null || lock.getChildren().isEmpty()) {
				continue;
			}

			replaceSessionId(lock.getChildren(), sessionId);
		}
	}

	/**
	 * Must return the same string for the same persistent object, because ownership is compared by
	 * key string.
	 */
	public interface KeyGetter {
		public String getKey(Object object);
	}

	public interface LockHierarchy {
		public Collection getChildren(Object parent);

		public Class getClazz();
	}

	/**
	 * Returns null for keys that have no registered children.
	 */
	private interface ChildrenProvider {
		public List<String> getChildren(String key);
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	@XmlRootElement(name = "Lock")
	public static class Lock {
		public static final int TYPE_READ = 0;
		public static final int TYPE_READ_WRITE = 1;

		@XmlAttribute(name = "lockedObjectKey")
		private String lockedObjectKey;
		@XmlAttribute(name = "sessionId")
		private String sessionId;
		@XmlAttribute(name = "grantedAt")
		private long grantedAt;
		@XmlAttribute(name = "lastRefresh")
		private long lastRefresh;
		@XmlAttribute(name = "expireThreshold")
		private long expireThreshold;
		@XmlElementWrapper(name = "Children")
		@XmlElement(name = "Lock")
		private List<Lock> children;
		@XmlAttribute(name = "lockType")
		private int lockType;
		@XmlAttribute(name = "signature")
		private String signature;

		@XmlAttribute(name = "ip")
		private String ip;
		@XmlAttribute(name = "computerName")
		private String computerName;
		@XmlAttribute(name = "userName")
		private String userName;

		/**
		 * Not marshalled; importLocksForSession sets it again for imported children.
		 */
		@XmlTransient
		private Lock parent;

		public String getLockedObjectKey() {
			return lockedObjectKey;
		}

		public void setLockedObjectKey(String lockedObjectKey) {
			this.lockedObjectKey = lockedObjectKey;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public long getGrantedAt() {
			return grantedAt;
		}

		public void setGrantedAt(long grantedAt) {
			this.grantedAt = grantedAt;
		}

		public long getLastRefresh() {
			return lastRefresh;
		}

		/**
		 * The new time is pushed down to every child, so a hierarchy expires as a whole.
		 */
		public void setLastRefresh(long lastRefresh) {
			this.lastRefresh = lastRefresh;

			if (children != null) {
				for (Lock child : children) {
					child.setLastRefresh(lastRefresh);
				}
			}
		}

		public long getExpireThreshold() {
			return expireThreshold;
		}

		public void setExpireThreshold(long expireThreshold) {
			this.expireThreshold = expireThreshold;
		}

		public int getLockType() {
			return lockType;
		}

		public void setLockType(int lockType) {
			this.lockType = lockType;
		}

		public List<Lock> getChildren() {
			return children;
		}

		public void setChildren(List<Lock> children) {
			this.children = children;
		}

		public Lock getParent() {
			return parent;
		}

		public void setParent(Lock parent) {
			this.parent = parent;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof Lock) {
				return lockedObjectKey.equals(((Lock) o).getLockedObjectKey());
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return lockedObjectKey.hashCode();
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public String getComputerName() {
			return computerName;
		}

		public void setComputerName(String computerName) {
			this.computerName = computerName;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	@XmlRootElement(name = "LocksForSession")
	public static class LocksForSession {
		@XmlElementWrapper(name = "Children")
		@XmlElement(name = "Lock")
		private List<Lock> locks;

		public List<Lock> getLocks() {
			return locks;
		}

		public void setLocks(List<Lock> locks) {
			this.locks = locks;
		}

	}

	private static class LockHierarchyImpl implements LockHierarchy {
		private Class clazz;
		private BeanInfo beanInfo;
		private List<Method> getElementReadMethods = new ArrayList<Method>();
		private List<Method> getCollectionReadMethods = new ArrayList<Method>();

		public LockHierarchyImpl(Class clazz) {
			this.clazz = clazz;
			this.beanInfo = null;
		}

		/**
		 * Introspection runs once per class, on first use.
		 */
		private BeanInfo getBeanInfo() {
			if (beanInfo == null) {
				try {
					beanInfo = Introspector.getBeanInfo(clazz);
				} catch (IntrospectionException e) {
					throw new RuntimeException(e);
				}
			}

			return beanInfo;
		}

		public void addCollectionField(String fieldName) {
			BeanInfo bi = getBeanInfo();
			PropertyDescriptor[] possible = bi.getPropertyDescriptors();

			for (PropertyDescriptor pd : possible) {
				if (pd.getName().equals(fieldName)) {
					getCollectionReadMethods.add(pd.getReadMethod());
					break;
				}
			}
		}

		public void addElementField(String fieldName) {
			BeanInfo bi = getBeanInfo();
			PropertyDescriptor[] possible = bi.getPropertyDescriptors();

			for (PropertyDescriptor pd : possible) {
				if (pd.getName().equals(fieldName)) {
					getElementReadMethods.add(pd.getReadMethod());
					break;
				}
			}
		}

		@Override
		public Collection getChildren(Object parentObject) {
			try {
				Object[] args = new Object[0];
				Collection children = new ArrayList();

				//get elements
				for (Method elementRead : getElementReadMethods) {
					Object element = elementRead.invoke(parentObject, args);

					if (element != null) {
						children.add(element);
					}
				}

				//get lists of objects
				for (Method collectionRead : getCollectionReadMethods) {
					Collection c = ((Collection) collectionRead.invoke(parentObject, args));

					if (c != null) {
						children.addAll(c);
					}
				}

				return children;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public Class getClazz() {
			return clazz;
		}
	}

	private static class LockScheduler extends TimerTask {
		@Override
		public void run() {
			synchronized (Locks.class) {
				long now = System.currentTimeMillis();
				for (Map.Entry<String, Set<Lock>> entry : sessionIdToObjectsLockTable.entrySet()) {
					String sessionId = entry.getKey();
					Set<Lock> signedLocks = entry.getValue();

					if (signedLocks == null) {
						continue;
					}

					Iterator<Lock> iter = signedLocks.iterator();
					while (iter.hasNext()) {
						Lock lock = iter.next();

						// A lock expires once lastRefresh + expireThreshold < now. Children share the
						// parent's refresh time, so they expire in the same scan.
						if ((lock.lastRefresh + lock.expireThreshold) < now) {
							//that means the lock refresh is not arriving any more, therefore remove it!
							logger.info(String.format("Removing expired lock '%s' for session '%s'.", lock.getLockedObjectKey(),
									sessionId));
							objectsToSessionIdLockTable.remove(lock.getLockedObjectKey());
							iter.remove();
						}
					}

				}
			}
		}
	}

	public static interface SessionCallback {
		String getIp();

		String getUser();

		String getComputer();
	}

	/**
	 * For a compound key only the first part is looked up. Returns null when no session owns it.
	 */
	public static synchronized String getSignature(String lockedObjectKey) {
		if (lockedObjectKey == null) {
			return null;
		}

		if (lockedObjectKey.contains("|")) {
			String[] keys = lockedObjectKey.split("[|]", -1);

			if (keys.length > 0) {
				lockedObjectKey = keys[0];
			}
		}

		lockedObjectKey = withTenant(lockedObjectKey);

		String sessionId = objectsToSessionIdLockTable.get(lockedObjectKey);

		if (sessionId == null) {
			return null;
		}

		Set<Lock> locks = getLocksForSessionIdInternal(sessionId);

		for (Lock lock : locks) {
			if (lockedObjectKey.equals(lock.getLockedObjectKey())) {
				return lock.getSignature();
			}
		}

		return null;
	}
}
