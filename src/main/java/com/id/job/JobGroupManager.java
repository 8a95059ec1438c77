package com.id.job;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dieser Manager handhabt die fest angelegten Jobgruppen und benachrichtigt registrierte
 * {@link JobListener} über Start und Ende von Jobs.
 */
public class JobGroupManager implements JobListenerSupport
{
    /** Logger für die Klasse. */
    private static final Logger logger = LoggerFactory.getLogger(JobGroupManager.class);

    // JobGruppen-Namen
    public static final String JOB_GROUP_PERSISTENCE_MIGRATE = "persistence.Migrate";
    public static final String JOB_GROUP_IMPORT_USER_CATALOGS = "term.ImportUserCatalog";
    public static final String JOB_GROUP_EXPORT_USER_CATALOGS = "term.ExportUserCatalog";
    public static final String JOB_GROUP_IMPORT_STRUCTURE_DATA = "structuredata.ImportData";
    public static final String JOB_GROUP_TRIGGER_UPDATE_USER_CATALOGS = "term.TriggerUpdateUserCatalog";
    public static final String JOB_GROUP_FORKED_TASKS = "idlogik.ForkedTasks";

    /** Liste aller registrierten Listener. */
    private List<JobListener> listeners = new CopyOnWriteArrayList<JobListener>();
    
    /**
     * Filled once in the constructor and never changed afterwards, so lookups need no further
     * locking.
     */
    private final ConcurrentHashMap<String, JobGroup> jobGroups = new ConcurrentHashMap<String, JobGroup>();

    /**
     * Inner static holder class
     */
    private static class JobGroupManagerHolder
    {
        /**
         * The holder class is loaded on the first call to getInstance, which creates the single
         * instance lazily and thread-safely through class initialization.
         */
        public static final JobGroupManager INSTANCE = new JobGroupManager();
    }
    
    /**
     * @return die einzige Instanz
     */
    public static JobGroupManager getInstance()
    {
        return JobGroupManagerHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager. Each group receives this
     * manager as its listener support.
     */
    private JobGroupManager()
    {
        // Immer vorhandene Jobgruppen anlegen.
        jobGroups.put(JOB_GROUP_PERSISTENCE_MIGRATE, new SingleJobControl(JOB_GROUP_PERSISTENCE_MIGRATE, this));
        jobGroups.put(JOB_GROUP_IMPORT_USER_CATALOGS, new SingleJobControl(JOB_GROUP_IMPORT_USER_CATALOGS, this));
        jobGroups.put(JOB_GROUP_EXPORT_USER_CATALOGS, new SingleJobControl(JOB_GROUP_EXPORT_USER_CATALOGS, this));
        jobGroups.put(JOB_GROUP_IMPORT_STRUCTURE_DATA, new SingleJobControl(JOB_GROUP_IMPORT_STRUCTURE_DATA, this));
        jobGroups.put(JOB_GROUP_TRIGGER_UPDATE_USER_CATALOGS, new SingleJobControl(JOB_GROUP_TRIGGER_UPDATE_USER_CATALOGS, this));
        // Only the forked-tasks group can hold several jobs. Every other group accepts one
        // unfinished job at a time.
        jobGroups.put(JOB_GROUP_FORKED_TASKS, new QueuedJobControl(JOB_GROUP_FORKED_TASKS, this));
    }

    /**
     * @param name
     *        Jobgruppenname
     * @return Die zugehörige Jobgruppe bzw. null
     */
    public JobGroup getJobGroup(String name)
    {
        JobGroup jobGroup = null;
        
        // A null name returns null instead of reaching ConcurrentHashMap, which throws on a null
        // key.
        if (name != null)
        {
            jobGroup = jobGroups.get(name);
        }

        return jobGroup;
    }

    /**
     * @return Liste aller verfügbaren Jobgruppen
     */
    public List<JobGroup> getJobGroups()
    {
        // A copy is returned, so callers can change the list without touching the registered
        // groups. Its order follows the map and is not fixed.
        List<JobGroup> jobGroups = new LinkedList<>();

        jobGroups.addAll(this.jobGroups.values());

        return jobGroups;
    }

    /**
     * Registriert einen {@link JobListener} bei diesem Manager.
     * 
     * @param listener Der zu registrierende JobListener.
     */
    @Override
    public void registerJobListener(JobListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("listener must not be null");
        }
        
        logger.debug("START: JobGroupManager.registerJobListener(): listener=" + listener.toString());
        
        // The same listener can be added twice and is then notified twice; remove drops only one
        // occurrence.
        listeners.add(listener);
        
        logger.debug("END: JobGroupManager.registerJobListener()");
    }
    
    /**
     * Deregistriert einen {@link JobListener} von diesem Manager.
     * 
     * @param listener Der zu deregistrierende JobListener.
     */
    @Override
    public void unregisterJobListener(JobListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("listener must not be null");
        }
        
        logger.debug("START: JobGroupManager.unregisterJobListener(): listener=" + listener.toString());
        
        listeners.remove(listener);
        
        logger.debug("END: JobGroupManager.unregisterJobListener()");
    }
    
    /**
     * Informiert alle {@link JobListener} über den
     * Start eines neuen Jobs.
     * @param worker JobWorker that started the job.
     */
    @Override
    public void fireJobStarted(JobWorker<?> worker)
    {
        if (worker == null)
        {
            throw new IllegalArgumentException("worker must not be null");
        }
        
        logger.debug("START: JobGroupManager.fireJobStarted()");
        
        // The copy-on-write list is iterated over a snapshot, so listeners may register or
        // unregister during notification without a ConcurrentModificationException.
        for (JobListener jobListener : listeners)
        {
            logger.debug("JobGroupManager.fireJobStarted(): Calling JobGroupListener: " + jobListener.toString() + " ...");
            // Listeners run on the job's thread. An exception thrown by one is not caught here, so
            // the remaining listeners are skipped.
            jobListener.jobStarted(worker);
        }
        
        logger.debug("END: JobGroupManager.fireJobStarted()");
    }
    
    /**
     * Informiert alle {@link JobListener} über
     * das Beenden von einem Jobs.
     * @param worker JobWorker of the stopped job.
     */
    @Override
    public void fireJobStopped(JobWorker<?> worker)
    {
        if (worker == null)
        {
            throw new IllegalArgumentException("worker must not be null");
        }

        logger.debug("START: JobGroupManager.fireJobStopped()");
        
        for (JobListener jobListener : listeners)
        {
            logger.debug("JobGroupManager.fireJobStopped(): Calling JobGroupListener: " + jobListener.toString() + " ...");
            jobListener.jobStopped(worker);
        }
        
        logger.debug("END: JobGroupManager.fireJobStopped()");
    }
}
