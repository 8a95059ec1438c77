/*
 * Caches MLM managers by path in one shared holder, using an LRU cache built with a capacity of 30
 * and a loader that reads either an archive or uncompiled rules, depending on a property. Paths
 * whose loading gave no manager are remembered, so later lookups return null without loading again
 * until reloadMlmManager clears that mark. With auto-update on, getMlmManager drops and reloads a
 * comprehensive manager that reports itself obsolete.
 */
package com.id.shared.app.rules.arden;

import com.id.shared.FileProperties;
import com.id.shared.app.util.CacheMissedRequestSupplier;
import com.id.shared.app.util.LRUCache;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import medexter.arden.lang.runtime.MlmManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ArdenMlmManagerHolder {

    private static ArdenMlmManagerHolder instance = new ArdenMlmManagerHolder();
    private LRUCache<String, MlmManager> mlmManagers = null;
    // keys whose loading gave no manager, so they are not tried again until reloaded
    private final Set<String> emptyValueKeys = new HashSet<>();
    private static final int MANAGER_COUNT = 30;
    /**
     * Read once when the holder is built; setAutoUpdate can change it afterwards.
     */
    private boolean autoUpdate = FileProperties.current().getBoolProperty("arden.autoupdate", false);
    /** soll ein mlm archiv geladen werden?*/
    private boolean loadArchive = FileProperties.current().getBoolProperty("arden.load.archive", false);
    private static final Logger logger = LoggerFactory.getLogger(ArdenMlmManagerHolder.class);

    public static ArdenMlmManagerHolder getInstance() {
        return instance;
    }

    private ArdenMlmManagerHolder() {
        CacheMissedRequestSupplier loader = new CacheMissedRequestSupplier<String, MlmManager>() {

            @Override
            public MlmManager getMissed(String path) {
                MlmManager ret = null;
                // The archive is used only when archive loading is on and no file exists at the
                // path; otherwise the path is read directly.
                try {
                    //load archive or load uncompiled

                    if (loadArchive && !new File(path).exists()) {
                        ret = ArdenUtils.getMlmManagerFromArchive(path);
                    } else {
                        ret = ArdenUtils.getMlmManager(path);
                    }
                } catch (Exception e) {
                    // A failed load is logged and yields null, which the cache's get then records
                    // as an empty key.
                    logger.warn("no mlm Manager found '" + path + "'", e);
                }
                return ret;
            }
        };
        mlmManagers = new LRUCache<String, MlmManager>(MANAGER_COUNT, loader) {

            @Override
            public MlmManager get(String key) {
                // Known empty keys skip the loader entirely, so a failing path is not retried on
                // every call.
                if (emptyValueKeys.contains(key)) {
                    return null;
                }
                MlmManager ret = super.get(key);
                if (ret == null) {
                    remove(key);
                    emptyValueKeys.add(key);
                }
                return ret;
            }
        };

    }

    public synchronized MlmManager getMlmManager(String path) throws IOException {
        MlmManager ret = mlmManagers.get(path);
        //falls der gecachte obsolete ist dann updaten
        if (autoUpdate) {
            if (ret != null && ret instanceof IDComprehensiveMlmManager) {
                IDComprehensiveMlmManager mlmManag = (IDComprehensiveMlmManager) ret;
                if (mlmManag.isObsolete()) {
                    //remove the value for update
                    mlmManagers.remove(path);
                    ret = mlmManagers.get(path);
                    logger.info("MLM Manager <" + path + "> aktualisiert");
                }
            }
        }
        return ret;
    }

    public synchronized MlmManager reloadMlmManager(String path) {
        //remove old value
        mlmManagers.remove(path);
        // Clearing the empty mark is what lets a path that failed before be loaded again.
        emptyValueKeys.remove(path);
        logger.info("MLM Manager <" + path + "> aktualisiert");
        return mlmManagers.get(path);
    }

    /**
     * Runs the given code under this holder's lock, so it cannot interleave with the other
     * synchronized cache methods.
     */
    public synchronized void runSynchronized(Runnable runnable) {
        runnable.run();
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public synchronized void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

}
