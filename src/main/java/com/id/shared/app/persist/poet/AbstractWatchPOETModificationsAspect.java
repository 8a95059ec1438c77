/*
 * Adapts the persistence aspect to the POET ODMG database. It excludes from reporting anything in
 * the control flow of code within com.poet packages. After Database.open(String,int) returns, it
 * registers one transaction listener with that database. The listener attaches a persistent-object
 * listener when a transaction begins and detaches it when the transaction commits, aborts or fails
 * to commit. Both registries are synchronized weak-keyed maps, so keys no longer strongly
 * referenced elsewhere can be dropped. hasPackageScope and getObjectIdentifier stay abstract.
 */
package com.id.shared.app.persist.poet;

import com.id.shared.app.persist.AbstractWatchPersistentModificationsAspect;
import com.id.shared.log.CustomLogging;
import com.id.shared.log.CustomLoggingManagerFactory;
import com.poet.odmg.Database;
import com.poet.odmg.EventServices;
import com.poet.odmg.Transaction;
import com.poet.odmg.event.PersistentObjectEventSupport;
import com.poet.odmg.event.PersistentObjectListener;
import com.poet.odmg.event.PersistentObjectListenerAdapter;
import com.poet.odmg.event.TransactionEvent;
import com.poet.odmg.event.TransactionEventSupport;
import com.poet.odmg.event.TransactionListener;
import com.poet.odmg.event.TransactionListenerAdapter;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public abstract class AbstractWatchPOETModificationsAspect
    extends AbstractWatchPersistentModificationsAspect {

  //logging
  protected final CustomLogging logger =
      CustomLoggingManagerFactory.getInstance().
      getCustomLogging(AbstractWatchPOETModificationsAspect.class);

  //----------------------------------------------
  // POET Specifics
  //----------------------------------------------

  //excluded database scope
  @Pointcut("cflow(within(com.poet..*))")
  @Override
  protected void reachedByDatabasePackage() {}

  /**
   * Also serves as the record of which databases are already linked, so opening the same database
   * again adds no second listener.
   */
  private final Map<Database, TransactionEventSupport> transactionEventSupportMap;
  private final PersistentObjectListener modifiedObjectListener;
  private final TransactionListener persistentObjectListenerLinker;

  /**
   * One object listener and one linker are created per aspect instance and shared by every
   * database it links.
   */
  public AbstractWatchPOETModificationsAspect() {
    transactionEventSupportMap = Collections.synchronizedMap(
        new WeakHashMap<Database, TransactionEventSupport>());

    modifiedObjectListener = new ModifiedPersistentObjectListener();

    persistentObjectListenerLinker =
        new PersistentObjectListenerLinker(modifiedObjectListener);
  }

  /**
   * this(db) binds the Database whose open call just returned normally; an open that throws links
   * nothing.
   */
  @AfterReturning(
      value = "execution(public void com.poet.odmg.Database.open(String,int)) && this(db)",
      argNames = "db")
  public void afterDatabaseOpened(Database db) {
    System.out.println(getClass().getSimpleName() + "-" + "DB: " + db);
    // Any repeated open of a database already in the map returns here before touching its event
    // support.
    if(transactionEventSupportMap.containsKey(db)) {
      return;
    }
    TransactionEventSupport tes = EventServices.getTransactionEventSupport(db);
    transactionEventSupportMap.put(db, tes);

    //track the db-object's transaction-listener
    tes.addTransactionListener(persistentObjectListenerLinker);
  }

  /**
   * Inherits the adapter's callbacks unchanged; it is the listener attached to every begun
   * transaction.
   */
  private static class ModifiedPersistentObjectListener
      extends PersistentObjectListenerAdapter {
  }

  /*
   * registers the object listener for each transaction when it begins
   * and removes it again on termination of the transaction
   */
  private static class PersistentObjectListenerLinker
      extends TransactionListenerAdapter {
    /**
     * Tracks which transactions currently carry the object listener, weakly keyed so finished
     * transactions do not stay reachable through it.
     */
    private final Map<Transaction, PersistentObjectEventSupport>
        objectEventSupportMap;

    private final PersistentObjectListener modifiedObjectListener;

    public PersistentObjectListenerLinker(PersistentObjectListener
                                          modifiedObjectListener) {
      objectEventSupportMap = Collections.synchronizedMap(
          new WeakHashMap<Transaction, PersistentObjectEventSupport>());
      this.modifiedObjectListener = modifiedObjectListener;
    }

    @Override
    public void begun(TransactionEvent transactionEvent) {
      addPersistentObjectListener(transactionEvent.getTransaction());
    }

    @Override
    public void aborted(TransactionEvent transactionEvent) {
      removePersistentObjectListener(transactionEvent.getTransaction());
    }

    @Override
    public void committed(TransactionEvent transactionEvent) {
      removePersistentObjectListener(transactionEvent.getTransaction());
    }

    @Override
    public void commitFailed(TransactionEvent transactionEvent) {
      removePersistentObjectListener(transactionEvent.getTransaction());
    }

    private void addPersistentObjectListener(Transaction trans) {
      // Guards against attaching the same listener twice if begun is reported more than once for a
      // transaction.
      if(objectEventSupportMap.containsKey(trans)) {
        return;
      }
      PersistentObjectEventSupport poes = EventServices.getPersistentObjectEventSupport(trans);
      poes.addPersistentObjectListener(modifiedObjectListener);
      objectEventSupportMap.put(trans, poes);
    }

    private void removePersistentObjectListener(Transaction trans) {
      // remove returns null for a transaction that was never linked, for example one begun before
      // the database was linked, and then there is nothing to detach.
      PersistentObjectEventSupport poes = objectEventSupportMap.remove(trans);
      if(poes == null) {
        return;
      }
      poes.removePersistentObjectListener(modifiedObjectListener);
    }
  }
}
