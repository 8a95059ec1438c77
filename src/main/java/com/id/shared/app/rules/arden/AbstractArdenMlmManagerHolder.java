package com.id.shared.app.rules.arden;

import java.io.File;
import java.util.Map;
import java.util.Optional;

import medexter.arden.lang.runtime.MlmManager;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the map. A failed load is stored as an empty Optional, so it is not read again
 * until reloadMlmManager.
 */
public abstract class AbstractArdenMlmManagerHolder {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractArdenMlmManagerHolder.class);

    public abstract Map<String, Optional<MlmManager>> getManagerMap();

    public MlmManager getMlmManager(String path, boolean reload) {
        // The Optional wrapper lets a failed load stay cached. A null result from computeIfAbsent
        // would store nothing and repeat the load on every call.
        Optional<MlmManager> ret = getManagerMap().computeIfAbsent(path, AbstractArdenMlmManagerHolder::readArdenMlmManager);
        MlmManager mlmManager = ret.orElse(null);
        // Only an obsolete IDComprehensiveMlmManager is reloaded. All others are returned as
        // cached.
        if (reload && mlmManager instanceof IDComprehensiveMlmManager) {
            IDComprehensiveMlmManager mlmManag = (IDComprehensiveMlmManager) mlmManager;
            if (mlmManag.isObsolete()) {
                mlmManager = reloadMlmManager(path);
            }
        }
        return mlmManager;
    }

    /**
     * Reads an instance of MlmManager either from
     * <ul>
     *  <li>A comprehensive directory</li>
     *  <li>A comprehensive Jar archive</li>
     *  <li>A zip compressed single rule file.</li>
     * </ul>
     *
     * @param path The path to the resource. A specially formatted string which tells us what to do and where to get it.
     * @return The instance of MlmManager.
     */
    private static Optional<MlmManager> readArdenMlmManager(String path) {
        // A blank path is cached as empty like any failed load.
        if (StringUtils.isBlank(path)) {
            return Optional.empty();
        }
        Optional<MlmManager> ret = Optional.empty();
        try {
            // Case-insensitive substring tests, not suffix tests. A path containing both ".jar"
            // and ".zip" takes the jar route.
            if (StringUtils.containsIgnoreCase(path, ".jar")) {
                ret = Optional.ofNullable(ArdenUtils.loadMlmManagerManagerFromJar(path));
            } else if (StringUtils.containsIgnoreCase(path, ".zip")) {
                //that now is a single rule loading and compile...
                /*
                 * So, finding the start of a specific mlm entry as the later argument
                 * delimited by a ";" the zip is expected to be the first argument in the
                 * string...
                 */
                int split = StringUtils.lastIndexOf(path, ";");
                // "rules.zip;a/b.mlm" splits at the last ';' into "rules.zip" and "a/b.mlm".
                // Without a ';', lastIndexOf gives -1, substring throws, and the catch below
                // yields an empty result.
                String zipPath = path.substring(0, split);
                if (StringUtils.isNotBlank(zipPath)) {
                    String mlmPath = path.substring(split + 1);
                    // If the archive build returns null, Optional.of throws and the catch turns
                    // that into an empty result.
                    ret = Optional.of(ArdenUtils.buildMlmManagerFromArchive(new File(zipPath), mlmPath));
                } else {
                    LOGGER.warn("Path to zip is empty.");
                }
            } else {
                //A single rule file loading.
                ret = Optional.ofNullable(ArdenUtils.getMlmManager(path));
            }
        } catch (Exception e) {
            // Failures are only logged. The path stays cached as empty.
            LOGGER.warn("Problems while reading '" + path + "'", e);
        }
        return ret;
    }

    public MlmManager reloadMlmManager(String path) {
        // Removal comes first, or computeIfAbsent would hand back the old entry.
        getManagerMap().remove(path);
        LOGGER.info("Updated MLM Manager of path <" + path + ">");
        return getManagerMap().computeIfAbsent(path, AbstractArdenMlmManagerHolder::readArdenMlmManager).orElse(null);
    }
}
