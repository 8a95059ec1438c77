/*
 * Builds, caches, checks and rewrites managers for compiled Arden rules, and drives the Arden
 * compiler. A manager comes from one of three places: a handle CSV on disk with a serialized
 * `.bin` beside it, a package directory inside a zip archive that holds its own serialized entry,
 * or a jar. getMlmManager compares modification times to decide whether to deserialize a stored
 * manager or build a fresh one; every builder starts from createDefaultMlmManagerOptions.
 * compileToArchive chains compileSingleRule, updateHandle and updateArchive. After swapping in the
 * rewritten archive, updateArchive rebuilds the manager and stores it back through
 * saveMlmManagerToArchive. main runs these steps for build and check jobs, chosen by system
 * properties.
 */
package com.id.shared.app.rules.arden;

import com.id.shared.FileUtils;
import com.id.shared.LogUtils;
import com.id.shared.app.util.TextUtils;
import com.id.shared.io.FileExtFilter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import medexter.arden.comp.CompApp;
import medexter.arden.comp.CompOptions;
import medexter.arden.engine.EngineSrv;
import medexter.arden.engine.comprehensive.ComprehensiveOptions;
import medexter.arden.engine.standard.StandardArdenHostInterface;
import medexter.arden.engine.standard.StandardMlmObjHandle;
import medexter.arden.engine.standard.StandardMlmObjHandleList;
import medexter.arden.engine.standard.StandardRuntimeOptions;
import medexter.arden.lang.Spec;
import medexter.arden.lang.mlm.Mlm;
import medexter.arden.lang.mlm.MlmKey;
import medexter.arden.lang.runtime.MlmManager;
import medexter.arden.lang.runtime.MlmObjHandle;
import medexter.arden.lang.runtime.RuntimeLoggerDef;
import medexter.arden.lang.runtime.Variable;
import medexter.arden.lang.type.ArdenBoolean;
import medexter.arden.lang.type.ArdenEvent;
import medexter.arden.lang.type.ArdenList;
import medexter.arden.lang.type.ArdenNull;
import medexter.arden.lang.type.ArdenNumber;
import medexter.arden.lang.type.ArdenObject;
import medexter.arden.lang.type.ArdenString;
import medexter.arden.lang.type.DataValue;
import medexter.arden.util.ArdenFile;
import medexter.arden.util.ArdenOSType;
import medexter.arden.util.ArdenVersionNo;
import medexter.arden.util.InternalLog;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Holds only static helpers. Its only state is the logger and the engine version captured when the
 * class is loaded.
 */
public class ArdenUtils
{

    /**
     * Static initializers run in textual order, so this block runs before the constants and the
     * logger below are assigned. Nothing called from here may use logger.
     */
    static
    {
        // Initialisiere Medexters GlobaleState
        if (!EngineSrv.isInit())
        {
            // The engine service is started only if no one has started it yet. A host that already
            // initialised it keeps its own setup; otherwise an inactive internal log is used.
            EngineSrv.init("EngineSrv", InternalLog.getInactiveILog());
        }
        // The version is read once here and reused by getRunTimeLoggerDef for every runtime logger
        // definition.
        ENGINE_VERSION = EngineSrv.getEngineVersion();
        
        // Done during class loading, so any static method of this class can rely on the language
        // definition having been made.
        initialize();
    }

    /**
     * Name of the compiler log inside the output folder. buildArguments writes it there and main
     * reads it back when a check finds missing MLMs.
     */
    private static final String COMPILE_LOG_NAME = "compile.log";

    /**
     * A relative name, so getResourceAsStream resolves it against this class's package directory
     * on the classpath.
     */
    private static final String COMP_OPTS_PROPS_REL_PATH = "res/IDCompOptions.properties";

    private static final Logger logger = LoggerFactory.getLogger(ArdenUtils.class);

    /**
     * Institutionslabel, unter dem die Regeln im MlmManager abgelegt werden.
     */
    public static final String INSTITUTION = "ID Berlin";

    /**
     * Der Name der csv-Datei, in welcher die Konfiguration der Medexter-Regeln festgehalten ist.
     */
    public static final String MLM_OBJ_HANDLE_NAME = "MlmObjHandles.csv";

    /**
     * Appended to directory paths in buildArguments so that the compiler receives them with a
     * trailing separator.
     */
    private static final String FILE_SEP = FileUtils.FILE_SEPARATOR;

    /**
     * Relativer Name der Sicherungskopie des Archivs id-arden-usermaxdose.zip.
     */
    public static final String BACK_UP_ZIP = "/id-arden-usermaxdose.zip.bak";

    /**
     * Name of serialized MlmObjHandles. This should be an file in ID-Archiv (id-arden-usermaxdose.zip).
     */
    public static final String MLM_OBJ_HANDLES_BIN = "/" + "MlmObjHandles.bin";
    
    /**
     * Blank final assigned in the static block above; getRunTimeLoggerDef is its only reader.
     */
    private static final ArdenVersionNo ENGINE_VERSION;
    

    /**
     * Constructs a throwaway anonymous Spec subclass whose instance initializer calls
     * defineLanguage. Only that call's effect matters; the instance is not kept.
     */
    public static void initialize()
    {
        new Spec()
        {
            {
                defineLanguage();
            }
        };
    }

    /**
     * Returns a new instance on every call, so a caller may change it without affecting other
     * callers.
     */
    public static StandardRuntimeOptions getRuntimeOptions()
    {
        return new StandardRuntimeOptions();
    }

    /**
     * Wraps the string in a File and builds from the CSV; no serialized copy is consulted.
     */
    public static IDComprehensiveMlmManager buildMlmManager(String mlmObjHandlePath) throws FileNotFoundException, IOException
    {
        return buildMlmManager(new File(mlmObjHandlePath));
    }

    /**
     * Always builds a fresh manager from the package's definitions in the archive. Any serialized
     * manager stored in the archive is ignored here; getMlmManager decides whether to use that
     * instead.
     */
    public static IDComprehensiveMlmManager buildMlmManagerFromArchive(File mlmObjHandleArchive, String packageName)
    {
        ComprehensiveOptions options = createDefaultMlmManagerOptions();

        IDComprehensiveMlmManager mlmManager = new IDComprehensiveMlmManager(options, mlmObjHandleArchive, ArdenStorageType.ZIP);
        mlmManager.addAllMlmDefinitionsFromZip(mlmObjHandleArchive, packageName);
        return mlmManager;
    }

    /**
     * Builds from a handle CSV in a fixed order. The working directory is set to the CSV's folder,
     * the handle list is read, declared MLMs are initialised, and then the definitions are added.
     * The three timestamps give the read time and the initialisation time, logged only when debug
     * is enabled.
     */
    public static IDComprehensiveMlmManager buildMlmManager(File mlmObjHandle) throws FileNotFoundException, IOException {
        long t1 = System.currentTimeMillis();
        ComprehensiveOptions options = createDefaultMlmManagerOptions();

        IDComprehensiveMlmManager mlmManager = new IDComprehensiveMlmManager(options, mlmObjHandle);

        // A null second argument is passed to the engine's file wrapper; the absolute path is used
        // so that getDirectoryFile yields a real folder even for a bare file name.
        ArdenFile mlmObjHandleFile = new ArdenFile(mlmObjHandle.getAbsoluteFile(), null);
        mlmManager.setWorkingDir(mlmObjHandleFile.getDirectoryFile());
        StandardMlmObjHandleList mlmObjHandleList = new StandardMlmObjHandleList();
        // Handle files are always parsed with the LINUX OS type, whatever system is actually
        // running.
        mlmObjHandleList.readFromFile(mlmObjHandleFile, ArdenOSType.LINUX);

        long t2 = System.currentTimeMillis();
        if (logger.isDebugEnabled()) logger.info("MlmObjHandleList geladen aus <" + mlmObjHandle + ">: " + (t2 - t1) + "ms.");

        mlmManager.initDeclaredMlms();
        mlmManager.addMlmDefinitions(mlmObjHandleList);

        long t3 = System.currentTimeMillis();
        if (logger.isDebugEnabled()) logger.info("MlmManager initialized: " + (t3 - t2) + "ms.");

        return mlmManager;
    }

    /**
     * Erstellt die ComprehensiveOptions, die für unseren Einsatz sinnvoll sind.
     */
    public static ComprehensiveOptions createDefaultMlmManagerOptions()
    {
        // A new options object on every call. buildMlmManager, buildMlmManagerFromArchive and
        // loadMlmManagerManagerFromJar all start from these same capacity and load-factor values.
        ComprehensiveOptions options = new ComprehensiveOptions();
        options.setEventToMlmLoadFactor(0.85f);
        options.setMlmMaxCapacity(150);
        options.setMlmRemainCapacity(100);
        options.setMlmStreamMaxCapacity(500);
        options.setMlmStreamRemainCapacity(300);
        return options;
    }

    /**
     * Writes the whole manager with Java serialization, replacing any existing file. I/O errors
     * propagate to the caller; the stream is closed either way.
     */
    public static void saveMlmManager(IDComprehensiveMlmManager mlmManager, File serializedFile) throws FileNotFoundException, IOException
    {
        long t1 = System.currentTimeMillis();
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(serializedFile));)
        {
            oos.writeObject(mlmManager);
        }

        long t2 = System.currentTimeMillis();
        if (logger.isDebugEnabled()) logger.info("MlmManager saved to <" + serializedFile + ">: " + (t2 - t1) + "ms.");
    }
    
    /**
     * Counterpart of saveMlmManager. It never throws: any read or class error, or an object of
     * another type, is logged and null is returned, so callers must check for null.
     */
    public static IDComprehensiveMlmManager loadMlmManager(File serializedFile)
    {
        long t1 = System.currentTimeMillis();

        IDComprehensiveMlmManager mlmManager = null;

        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(serializedFile));)
        {
            Object deserialized = ois.readObject();

            if (deserialized instanceof IDComprehensiveMlmManager)
            {
                mlmManager = (IDComprehensiveMlmManager) deserialized;
                // The manager's handle file is pointed at the `.bin` it was read from, not at the
                // CSV it was originally built from.
                mlmManager.setMlmHandleFile(serializedFile);
            }
            else
            {
                logger.error("Expected object of type " + IDComprehensiveMlmManager.class.getCanonicalName() + ", but was "
                    + deserialized.getClass().getName());
            }
        }
        catch (Exception e)
        {
            logger.error("Failed to read MlmManager from <" + serializedFile + ">", e);
        }

        long t2 = System.currentTimeMillis();
        if (logger.isDebugEnabled()) logger.info("MlmManager geladen aus <" + serializedFile + ">: " + (t2 - t1) + "ms.");

        return mlmManager;
    }

    public static MlmManager getMlmManager(String mlmObjMlmHandle) throws FileNotFoundException, IOException
    {
        return getMlmManager(mlmObjMlmHandle, false, false, false);
    }

    /**
     * Es wird der MlmManager für die MlmObjHandles in mlmObjMlmHandle zurückgeliefert. Ist noch kein serialisierter vorhanden, so wird eine MlmManager erzeugt
     * werden, was schon einen Moment dauern kann. Gab es schon einen serialisierten MlmManager, so wird dieser deserialisiert. Im Zip-Modus wird
     * mlmObjHandle als &lt;ZIP_ARCHIVE_PATH&gt;;&lt;PACKAGE_PATH&gt; erwartet.
     * 
     * @param mlmObjHandle
     * @param save
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static IDComprehensiveMlmManager getMlmManager(String mlmObjHandle, boolean save, boolean force, boolean zip) throws FileNotFoundException, IOException
    {
        // Chooses between two modes. Archive mode applies only when zip is true and save is false;
        // every other combination, including zip with save, falls through to file mode. In archive
        // mode force is not consulted, and a deserialization failure falls back to a fresh build,
        // so the result is not null there.
        IDComprehensiveMlmManager mlmManager;

        if (zip && !save)
        {
            if (mlmObjHandle == null)
            {
                throw new IllegalArgumentException("Archive file is null.");
            }

            String mlmObjMlmHandleArgs = "null";
            // Example: "rules.zip;pkg" splits into archive "rules.zip" and package "pkg", and the
            // serialized entry looked up is "pkg/MlmObjHandles.bin". Any other number of parts is
            // rejected.
            String[] mlmObjMlmHandleArgsArr = mlmObjHandle.split(";");

            if (mlmObjMlmHandleArgsArr.length != 2)
            {
                throw new IllegalArgumentException("Expected pattern <ZIP_ARCHIVE_PATH>;<PACKAGE_PATH> for mlmObjMlmHandle archive parameters "
                    + mlmObjMlmHandleArgs);
            }

            String mlmArchiveFileName = mlmObjMlmHandleArgsArr[0];
            String packageName = mlmObjMlmHandleArgsArr[1];
            File archive = new File(mlmArchiveFileName);
            // An archive that does not exist at the given path is retried under the developer
            // layout before it is opened.
            if (!archive.exists()) archive = getDeveloperPath(archive);

            // openZipFile may restore the archive from its backup or refresh that backup before
            // returning.
            ZipFile zipFile = openZipFile(archive);
            ZipEntry zipEntry = zipFile.getEntry(packageName + MLM_OBJ_HANDLES_BIN);

            // A missing serialized entry, or one stamped later than the archive file itself, leads
            // to a fresh build from the package's definitions.
            if (zipEntry == null || zipEntry.getTime() > archive.lastModified())
            {
                // Closed first because buildMlmManagerFromArchive opens the archive on its own.
                zipFile.close();
                mlmManager = buildMlmManagerFromArchive(archive, packageName);
            }
            else
            {
                mlmManager = loadMlmManagerFromArchive(zipFile, zipEntry);
                zipFile.close();
                // loadMlmManagerFromArchive returns null when the stored object cannot be read, so
                // a fresh build is made instead.
                if (mlmManager == null) mlmManager = buildMlmManagerFromArchive(archive, packageName);
            }
        }
        else
        {
            // A directory argument resolves to MlmObjHandles.csv inside it; the serialized file is
            // the same path with its extension replaced by `.bin`.
            File mlmObjHandleFile = getMlmHandleFile(mlmObjHandle);
            File serializedFile = getSerializedMlmManagerFile(mlmObjHandleFile);

            // Example: CSV modified at 1000 and `.bin` at 1200 loads the `.bin`. A CSV at 1300, a
            // missing `.bin`, or force=true rebuilds. Equal times count as current.
            if (!force && serializedFile.exists() && mlmObjHandleFile.lastModified() <= serializedFile.lastModified())
            {
                mlmManager = loadMlmManager(serializedFile);
            }
            else
            {
                mlmManager = buildMlmManager(mlmObjHandleFile);

                // Without save the fresh manager is not stored, so the next call in file mode
                // builds it again.
                if (save) saveMlmManager(mlmManager, serializedFile);
            }
        }

        return mlmManager;
    }

    /**
     * Rewrites the backslash-separated segment Data\bin\arden to gen\arden. Example:
     * D:\app\Data\bin\arden\r.zip becomes D:\app\gen\arden\r.zip. The original is returned when
     * the text does not change, which includes any path written with forward slashes, or when the
     * new path cannot be opened as a zip.
     */
    private static File getDeveloperPath(File archive)
    {
        String productionPath = archive.getPath();
        String developerPath = productionPath.replace("Data\\bin\\arden", "gen\\arden");
        File developerArchive = new File(developerPath);
        ZipFile developerZip;

        if (developerPath == null || developerPath.equals(productionPath) || (developerZip = initZipFile(developerArchive)) == null) return archive;

        try
        {
            // The developer archive was opened only to prove that it is readable, so it is closed
            // right away.
            developerZip.close();
        }
        catch (IOException e)
        {
            logger.info("Could not close archive <" + developerPath + ">.", e);
        }

        logger.info(String.format("Given production path '%s' is not valid, using developer path '%s'.", productionPath, developerPath));

        return developerArchive;
    }
    
    /**
     * Deserializes the manager stored in the given entry and returns null on any failure or on an
     * object of another type. On success the handle file becomes the archive itself, which is what
     * getMlmHandleFile(host) and extractZip later read as the zip path. The caller keeps ownership
     * of zipFile and closes it.
     */
    private static IDComprehensiveMlmManager loadMlmManagerFromArchive(ZipFile zipFile, ZipEntry zipEntry)
    {
        long t1 = System.currentTimeMillis();

        IDComprehensiveMlmManager mlmManager = null;
        File archive = new File(zipFile.getName());

        try (ObjectInputStream ois = new ObjectInputStream(zipFile.getInputStream(zipEntry));)
        {
            Object deserialized = ois.readObject();

            if (deserialized instanceof IDComprehensiveMlmManager)
            {
                mlmManager = (IDComprehensiveMlmManager) deserialized;
                mlmManager.setMlmHandleFile(archive);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        long t2 = System.currentTimeMillis();
        // Logged at info level, unlike the file-mode loaders, which log only when debug is
        // enabled.
        logger.info("MlmManager geladen aus Archiv <" + archive + ";" + zipEntry.getName() + ">: " + (t2 - t1) + "ms.");

        return mlmManager;
    }
    
    /**
     * Splits at the last ".jar". Example: "/opt/rules.jar/pkg/sub" gives the jar "/opt/rules.jar"
     * and the package "/pkg/sub", whose leading slash addAllMlmDefinitionsFromJar strips. A null,
     * blank or jar-less argument returns null with a warning.
     */
    public static IDComprehensiveMlmManager loadMlmManagerManagerFromJar(String jarHandlePath)
    {
        int posJar = StringUtils.lastIndexOf(jarHandlePath, ".jar");

        if (StringUtils.isBlank(jarHandlePath) || posJar < 0)
        {
            logger.warn("Path to handle is empty or does not reference a jar file.");
            return null;
        }

        String path = jarHandlePath.substring(0, posJar + ".jar".length());

        if (StringUtils.isBlank(path))
        {
            logger.warn("Path to handle is empty or does not reference a jar file.");
            return null;
        }

        String packageName = jarHandlePath.substring(path.length());

        ComprehensiveOptions options = ArdenUtils.createDefaultMlmManagerOptions();
        // The manager records the jar as its storage and JAR as the storage type before any
        // definitions are added.
        IDComprehensiveMlmManager mlmManager = new IDComprehensiveMlmManager(options, new File(path), ArdenStorageType.JAR);

        ArdenUtils.addAllMlmDefinitionsFromJar(mlmManager, path, packageName);
        return mlmManager;
    }
    
    /**
     * Static synchronized, so calls from all threads are serialised on the class object. The
     * package is normalised so that the entry name is "pkg/sub/MlmObjHandles.csv" whether or not
     * slashes surround it. A missing entry adds nothing, and any exception is only logged, so the
     * caller cannot tell an empty jar from a failed read.
     */
    public synchronized static void addAllMlmDefinitionsFromJar(IDComprehensiveMlmManager mlmManager, String jarPath, String jarPackage)
    {
        try (JarFile jar = new JarFile(jarPath);)
        {
            if (StringUtils.startsWith(jarPackage, "/"))
            {
                jarPackage = jarPackage.substring(1);
            }

            String path;
            if (StringUtils.endsWith(jarPackage, "/"))
            {
                path = jarPackage + MLM_OBJ_HANDLE_NAME;
            }
            else
            {
                path = jarPackage + "/" + MLM_OBJ_HANDLE_NAME;
            }

            JarEntry entry = jar.getJarEntry(path);
            if (entry != null)
            {
                InputStream is = jar.getInputStream(entry);
                List<InputStream> list = Collections.singletonList(is);
                // The single CSV stream is handed to the manager, which may return several handle
                // lists; each one is added in turn.
                for (StandardMlmObjHandleList mohl : mlmManager.readMohListsFromStreams(list, null, jarPackage))
                {
                    mlmManager.addMlmDefinitions(mohl);
                }
            }
        }
        catch (Exception e)
        {
            ArdenUtils.logger.warn("Could not at handles.", e);
        }
    }

    /**
     * Copies every entry except entryName into "<archive>.new", appends the serialized manager
     * under entryName, then replaces the original by delete and rename. The ZipFile passed in is
     * closed here, so callers must not use it afterwards. I/O errors are logged and not rethrown.
     */
    private static void saveMlmManagerToArchive(IDComprehensiveMlmManager mlmManager, ZipFile zipArchiv, String entryName)
    {
        long t1 = System.currentTimeMillis();

        String archiv = zipArchiv.getName();
        File newArchiv = new File(archiv + ".new");

        try (ZipOutputStream newArchivStream = new ZipOutputStream(new FileOutputStream(newArchiv));)
        {
            Enumeration<? extends ZipEntry> entryEnum = zipArchiv.entries();
            // One 4 MiB buffer is reused for every copied entry.
            final int bufferSize = 4 * 1024 * 1024;
            byte[] buffer = new byte[bufferSize];
            while (entryEnum.hasMoreElements())
            {
                ZipEntry zipEntry = entryEnum.nextElement();

                if (!zipEntry.getName().equals(entryName))
                {
                    ZipEntry copiedEntry = new ZipEntry(zipEntry);
                    // Entries are recompressed on the way out. Clearing the stored compressed size
                    // keeps ZipOutputStream from rejecting the entry when the new size differs
                    // from the old one.
                    copiedEntry.setCompressedSize(-1);
                    newArchivStream.putNextEntry(copiedEntry);

                    if (!zipEntry.isDirectory())
                    {
                        InputStream zipEntryStream = zipArchiv.getInputStream(zipEntry);
                        int bytesRead = 0;

                        while ((bytesRead = zipEntryStream.read(buffer)) != -1)
                        {
                            newArchivStream.write(buffer, 0, bytesRead);
                        }

                        zipEntryStream.close();
                    }

                    newArchivStream.closeEntry();
                }
            }

            // The serialized manager is written last. Closing the ObjectOutputStream also closes
            // the zip stream, so the new archive is complete before the original is removed.
            newArchivStream.putNextEntry(new ZipEntry(entryName));
            try (ObjectOutputStream oo = new ObjectOutputStream(newArchivStream);)
            {
                oo.writeObject(mlmManager);
            }

            // The source archive must be closed before it can be deleted on platforms that lock
            // open files.
            zipArchiv.close();

            File oldArchiveFile = new File(archiv);
            if (!oldArchiveFile.delete())
            {
                logger.error("Error while deleting file <" + oldArchiveFile + ">.");
            }

            if (!newArchiv.renameTo(oldArchiveFile))
            {
                logger.error("Error while deleting file <" + newArchiv + ">");
            }

            long t2 = System.currentTimeMillis();
            if (logger.isDebugEnabled()) logger.info("MlmManager saved to <" + newArchiv + ">: " + (t2 - t1) + "ms.");
        }
        catch (FileNotFoundException fileNotFoundException)
        {
            logger.error(fileNotFoundException + "", fileNotFoundException);
        }
        catch (IOException ioException)
        {
            logger.error(ioException + "", ioException);
        }
    }

    /**
     * Replaces the last extension with ".bin". Example: /x/MlmObjHandles.csv becomes
     * /x/MlmObjHandles.bin. A path without any dot is returned unchanged.
     */
    public static File getSerializedMlmManagerFile(File mlmObjHandleFile)
    {
        String dirPath = mlmObjHandleFile.getAbsolutePath();
        dirPath = dirPath.replaceAll("[.][^.]+$", ".bin");

        return new File(dirPath);
    }

    /**
     * Es gibt die MlmObjHandle-Datei zurück, so wie sie im Pfad mlmObjMlmHandle übergeben wird. Möchte man, dass dies immer eine Datei mit dem Namen
     * MlmObjHandles.csv ist, so sollte der Pfad nur als Verzeichnis angegeben werden.
     * 
     * @param mlmObjHandle
     * @return
     */
    public static File getMlmHandleFile(String mlmObjHandle)
    {
        // Only an existing directory gets MlmObjHandles.csv appended. Any other path, even one
        // that does not exist, is used exactly as given.
        File mlmObjMlmHandle = new File(mlmObjHandle);

        if (mlmObjMlmHandle.isDirectory()) mlmObjMlmHandle = new File(mlmObjMlmHandle, MLM_OBJ_HANDLE_NAME);

        return mlmObjMlmHandle;
    }

    /**
     * Keys always carry the fixed INSTITUTION label and a null third component.
     */
    public static MlmKey getMlmKey(String mlmName)
    {
        return new MlmKey(mlmName, INSTITUTION, null);
    }

    /**
     * Erzeugt aus den gegebenen Daten einen Arden-Aequivalent, sofern dies möglich ist.
     */
    @SuppressWarnings("unchecked")
    public static DataValue toDataValue(Object datum)
    {
        // Converts plain Java values to Arden values. DataValues pass through, any Number goes
        // through doubleValue, Strings and Booleans map to their Arden types, and Collections
        // become lists converted element by element. Null, and any other type such as a Map,
        // becomes an Arden null.
        if (datum != null)
        {
            if (datum instanceof DataValue)
            {
                return (DataValue) datum;
            }
            else if (datum instanceof Number)
            {
                // Every number becomes a double, so a long beyond 2^53 loses precision.
                return ArdenNumber.createNumber(null, ((Number) datum).doubleValue());
            }
            else if (datum instanceof String)
            {
                return ArdenString.createString(null, (String) datum);
            }
            else if (datum instanceof Boolean)
            {
                return ArdenBoolean.createBoolean(null, (Boolean) datum, null);
            }
            else if (datum instanceof Collection<?>)
            {
                Collection<Object> collection = (Collection<Object>) datum;
                ArdenList list = ArdenList.createEmptyList(null);
                for (Object object : collection)
                {
                    // Recursion means nested collections become nested Arden lists, and a null
                    // element becomes an Arden null inside the list.
                    list.addElement(toDataValue(object));
                }
                return list;
            }
        }

        return ArdenNull.createNull(null);
    }

    public static String[] toStringArray(DataValue dataValue)
    {
        // Starts as an empty array, which is what null, an Arden null or a failed list conversion
        // returns.
        String[] result = new String[0];
        if (dataValue != null && !(dataValue instanceof ArdenNull))
        {
            if (dataValue instanceof ArdenList)
            {
                try
                {
                    result = toStringArray((ArdenList) dataValue);
                }
                catch (RuntimeException e)
                {
                    // Any runtime error while converting a list is logged and yields the empty
                    // array instead of propagating.
                    logger.error("Fehler beim Konvervieren von " + dataValue, e);
                }
            }
            else if (dataValue instanceof ArdenString)
            {
                // Strings use their raw value; every other type falls back to its Arden text form.
                result = new String[] {((ArdenString) dataValue).getValueAsString()};
            }
            else
            {
                result = new String[] {dataValue.toArdenString()};
            }
        }

        return result;
    }

    /**
     * Flattens a list into strings. A one-element list that wraps another list is unwrapped first.
     * Otherwise each element goes through the DataValue overload, which recurses into nested lists
     * and drops Arden nulls. Example: ("a", ("b","c"), null) gives ["a","b","c"].
     */
    public static String[] toStringArray(ArdenList list) throws RuntimeException
    {

        int count = list.getElementCount();
        if (count == 1 && list.getElement(0) instanceof ArdenList)
        {
            return toStringArray((ArdenList) list.getElement(0));
        }
        else
        {
            List<String> result = new ArrayList<>();
            for (int i = 0; i < count; i++)
            {
                DataValue dv = list.getElement(i);
                String[] s = toStringArray(dv);
                for (String string : s)
                {
                    result.add(string);
                }
            }
            return result.toArray(new String[result.size()]);
        }
    }

    /**
     * Depth-first flattening into result. Events contribute their event name and strings their raw
     * value. Unlike toStringArray, an Arden null element is not dropped but added in its Arden
     * text form.
     */
    private static void toStringListRec(ArdenList aList, List<String> result)
    {
        for (int i = 0; i < aList.getElementCount(); i++)
        {
            DataValue dv = aList.getElement(i);
            if (dv instanceof ArdenList)
            {
                toStringListRec((ArdenList) dv, result);
            }
            else if (dv instanceof ArdenEvent)
            {
                result.add(((ArdenEvent) dv).getEventName());
            }
            else
            {
                result.add(dv instanceof ArdenString ? ((ArdenString) dv).getValueAsString() : dv.toArdenString());
            }
        }
    }

    /**
     * Returns null for every other type, numbers and Java null included, while an Arden null gives
     * an empty list. getSringsFromVariable turns that null into an empty list.
     */
    public static List<String> toStringList(DataValue dataValue)
    {
        if (dataValue instanceof ArdenList)
        {
            return toStringList((ArdenList) dataValue);
        }
        else if (dataValue instanceof ArdenString)
        {
            return Collections.singletonList(((ArdenString) dataValue).getValueAsString());
        }
        else if (dataValue instanceof ArdenNull)
        {
            return Collections.emptyList();
        }
        else
        {
            return null;
        }
    }

    public static List<String> toStringList(ArdenList aList)
    {
        List<String> result = new ArrayList<>();

        toStringListRec(aList, result);

        return result;
    }

    public static String getStringFromVariable(Variable variable)
    {
        // A null variable yields null. Otherwise the identified value is cast to DataValue, which
        // throws ClassCastException for any other object.
        return getStringFromDataValue(variable != null ? (DataValue) variable.getIdentified(null) : null);
    }

    public static Double getDoubleFromVariable(Variable variable)
    {
        return getDoubleFromDataValue(variable != null ? (DataValue) variable.getIdentified(null) : null);
    }

    public static String getStringFromDataValue(DataValue dataValue)
    {
        String result = null;
        if (dataValue instanceof ArdenString)
        {
            result = ((ArdenString) dataValue).getValueAsString();
        }
        return result;
    }

    public static List<ArdenObject> getArdenObjectsFromVariable(Variable variable)
    {
        return getArdenObjects(variable != null ? (DataValue) variable.getIdentified(null) : null);
    }

    /**
     * Collects objects from a value and from all nested lists, in list order. Other element types
     * are skipped, and null gives an empty list.
     */
    public static List<ArdenObject> getArdenObjects(DataValue dataValue)
    {
        List<ArdenObject> result = new ArrayList<>();

        if (dataValue == null) return result;

        if (dataValue instanceof ArdenObject)
        {
            result.add((ArdenObject) dataValue);
        }
        else if (dataValue instanceof ArdenList)
        {
            for (DataValue dv : ((ArdenList) dataValue).getValueAsList())
            {
                result.addAll(getArdenObjects(dv));
            }
        }

        return result;
    }

    public static List<String> getSringsFromVariable(Variable variable)
    {
        List<String> strings = toStringList(variable != null ? (DataValue) variable.getIdentified(null) : null);
        if (strings == null)
        {
            return Collections.emptyList();
        }
        return strings;
    }

    /**
     * Numbers give their double. Strings are parsed by TextUtils, whose result is returned as is.
     * Every other type, and null, gives null.
     */
    public static Double getDoubleFromDataValue(DataValue dataValue)
    {
        if (dataValue instanceof ArdenNumber)
        {
            return ((ArdenNumber) dataValue).getValueAsDouble();
        }
        else if (dataValue instanceof ArdenString)
        {
            String s = ((ArdenString) dataValue).getValueAsString();
            return TextUtils.getDoubleFromString(s);
        }
        return null;
    }

    /**
     * Runs the compiler over a single file or a folder and writes its output to outFolder; a null
     * handle file defaults to MlmObjHandles.csv there. If the options resource exists, the
     * anonymous CompOptions reads from it. Every failure is only logged, so the caller cannot tell
     * whether compilation succeeded.
     */
    public static void compileRules(File sourceFolderOrFile, File outFolder, File mlmObjHandleFile, boolean logCompilation)
    {
        if (mlmObjHandleFile == null)
        {
            mlmObjHandleFile = new File(outFolder, MLM_OBJ_HANDLE_NAME);
        }

        if (logger.isDebugEnabled())
            logger.info("compileRules(" + sourceFolderOrFile + "," + outFolder + ", " + mlmObjHandleFile + ")");

        InputStream idCompOptionsPropertiesInputStream = ArdenUtils.class.getResourceAsStream(COMP_OPTS_PROPS_REL_PATH);
        CompOptions compOptions;
        if (idCompOptionsPropertiesInputStream != null)
        {
            // Overrides loadFile to read from the classpath stream instead of a file. The stream
            // therefore stays open until the finally block below.
            compOptions = new CompOptions(null, true)
            {
                private static final long serialVersionUID = 1342767770596005671L;

                @Override
                public boolean loadFile() throws IOException
                {
                    try
                    {
                        load(idCompOptionsPropertiesInputStream);
                        postLoad();
                        return true;
                    }
                    catch (IllegalArgumentException iae)
                    {
                        // Invalid property content makes loading fail softly with false; I/O
                        // errors still propagate from loadFile.
                        logger.info(iae + "", iae);
                        return false;
                    }
                }
            };
        }
        else
        {
            logger.info("Keine Ressource <" + COMP_OPTS_PROPS_REL_PATH + "> gefunden.");
            compOptions = new CompOptions(null, false);
        }
        String[] compParams = buildArguments(sourceFolderOrFile, outFolder, mlmObjHandleFile, logCompilation);

        logger.info("Starting Arden Compiler <medexter.arden.comp.CompApp> with following args and options...");
        logger.info("...args=" + Arrays.asList(compParams));

        try
        {
            // Only the constructor and getAppArguments are called on the compiler app, so all
            // compilation work must happen inside the constructor.
            CompApp compApp = new CompApp(compParams, compOptions);

            logger.info("...compiler options=" + compApp.getAppArguments().getCompOptions());

            logger.info("...finished!");
        }
        catch (Exception e)
        {
            logger.error("...something went wrong", e);
        }
        finally
        {
            if (idCompOptionsPropertiesInputStream != null)
            {
                try
                {
                    idCompOptionsPropertiesInputStream.close();
                }
                catch (IOException ioe)
                {
                    logger.info(ioe + "", ioe);
                }
            }
        }
    }

    /**
     * Builds the compiler command line. Example: logging on, source folder /src, output /out and
     * handle /out/MlmObjHandles.csv give -P -M /out/compile.log -F /src/ -B /out/ -D
     * /out/MlmObjHandles.csv when the separator is "/".
     */
    private static String[] buildArguments(File sourceFolderOrFile, File outFolder, File mlmObjHandleFile, boolean logCompilation)
    {
        List<String> args = new ArrayList<>();

        if (logCompilation)
        {
            args.add("-P");
            File compileFile = new File(outFolder, COMPILE_LOG_NAME);
            // -M and its path are added only if the log file exists or its folder exists or can be
            // created; -P is added in every case once logging is requested.
            if (compileFile.exists() || compileFile.getParentFile().isDirectory() || compileFile.getParentFile().mkdirs())
            {
                args.add("-M");
                args.add(compileFile.getPath());
            }
            else
            {
                logger.info("Could not find or create path to log-file: " + compileFile.getPath());
            }
        }

        // source
        args.add("-F");
        if (sourceFolderOrFile.isDirectory())
        {
            args.add(sourceFolderOrFile.getPath() + FILE_SEP);
        }
        else
        {
            args.add(sourceFolderOrFile.getPath());
        }

        // output
        args.add("-B");
        args.add(outFolder.getPath() + FILE_SEP);

        // handle file
        args.add("-D");
        args.add(mlmObjHandleFile.getPath());

        String[] result = new String[args.size()];
        args.toArray(result);
        return result;
    }

    /**
     * Copies inFile to outFile line by line. The working directory is replaced with "." and native
     * separators with "/". The working directory is replaced first because its text still contains
     * native separators. Example: with user.dir C:\w, "R;C:\w\out\R.ddt" becomes "R;./out/R.ddt".
     */
    @Deprecated
    protected static void fixMlmHandlePaths(File outFile, File inFile)
    {
        try (BufferedReader br = new BufferedReader(new FileReader(inFile)); PrintWriter pw = new PrintWriter(new FileWriter(outFile)))
        {
            String fileSeparator = System.getProperty("file.separator");
            String userDir = System.getProperty("user.dir");

            if (logger.isDebugEnabled()) logger.info("user.dir=<" + userDir + "> in <" + outFile + "> ersetzen.");

            String line;
            while ((line = br.readLine()) != null)
            {
                String lineFixed = line.replace(userDir, ".").replace(fileSeparator, "/");
                if (!line.equals(lineFixed))
                {
                    logger.info("in :" + line);
                    logger.info("out:" + lineFixed);
                }
                pw.println(lineFixed);
            }
        }
        catch (IOException e)
        {
            logger.error("Something went wrong.", e);
        }
    }

    /**
     * Without a handle file, MlmObjHandles.csv beside the MLM is used, created empty if missing.
     * Returns the handle file actually used, so the caller can read the new handle line from it.
     */
    public static File compileSingleRule(File mlmFile, File ddtDir, File mlmObjHandleFile) throws IOException
    {
        if (mlmObjHandleFile == null)
        {
            File parentFile = mlmFile.getParentFile();
            mlmObjHandleFile = new File(parentFile, MLM_OBJ_HANDLE_NAME);
            if (!mlmObjHandleFile.exists())
            {
                mlmObjHandleFile.createNewFile();
            }
        }
        compileRules(mlmFile, ddtDir, mlmObjHandleFile, false);

        return mlmObjHandleFile;
    }

    /**
     * Mode is chosen by boolean system properties in a fixed priority: checkMlms, then
     * checkZipArchive, then the two-argument mode. In two-argument mode, build,
     * serializeZipHandles and checkAllMlms may be combined and run in that order. A failed check
     * ends the JVM with exit code 1.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException
    {
        if (Boolean.getBoolean("checkMlms"))
        {
            if (args.length == 0)
            {
                usage();
                System.exit(1);
            }
            else
            {
                String mlmObjHandlePath = args[0];

                // args[0] is the handle path; every remaining argument is an MLM name to look for.
                String[] mlmNames = new String[args.length - 1];
                for (int i = 1; i < args.length; i++)
                {
                    mlmNames[i - 1] = args[i];
                }

                // Same text as INSTITUTION, so only MLMs stored under that label count.
                String institution = "ID Berlin";

                int mlmsFound = checkMlmManager(mlmObjHandlePath, institution, mlmNames);

                if (mlmsFound < mlmNames.length)
                {
                    System.exit(1);
                }
            }
        }
        else if(Boolean.getBoolean("checkZipArchive"))
        {
            // Requires args[0] in the "<zip>;<package>" form that getMlmManagerFromArchive
            // expects.
            System.exit(checkZipArchive(args[0]) ? 0 : 1);
        }
        else
        {
            if (args.length == 2)
            {
                // Debug is forced on so that the timing messages of the build and load helpers
                // appear in this run.
                LogUtils.changeLevel(logger, Level.DEBUG);

                if (logger.isDebugEnabled())
                {
                    logger.info("Logger ist debugEnabled.");
                }
                else
                {
                    logger.error("Logger nicht debugEnabled!!!");
                }

                // Einlesen von Paramtern etc.
                String sourcePath = args[0];
                String outPath = args[1];

                File inDir = new File(sourcePath);
                File outDir = new File(outPath);

                if (Boolean.getBoolean("build"))
                {
                    logger.info("Übersetzen der Regeln aus " + sourcePath + " nach " + outPath + " und Abspeichern des serialisierten MlmManagers...");

                    // übersetze die Regeln
                    compileRules(inDir, outDir, null, true);

                    // baue anhand der Datei mittels getMlmManager den MlmManager
                    // zusammen
                    getMlmManager(outPath, true, false, false);
                }

                if (Boolean.getBoolean("serializeZipHandles"))
                {
                    // In this mode the two arguments mean something else: the first is the archive
                    // path and the second the package name. A missing archive or a path without
                    // ".zip" skips the step silently.
                    String zipArchivePath = sourcePath;
                    File zipArchivFile = new File(zipArchivePath);
                    if (zipArchivFile.exists() && zipArchivePath.endsWith(".zip"))
                    {
                        String packageName = outPath;
                        IDComprehensiveMlmManager mlmManager = buildMlmManagerFromArchive(zipArchivFile, packageName);
                        saveMlmManagerToArchive(mlmManager, openZipFile(zipArchivFile), packageName + MLM_OBJ_HANDLES_BIN);
                    }
                }

                if (Boolean.getBoolean("checkAllMlms"))
                {
                    // versuche wieder alle Regeln zu laden.
                    IDComprehensiveMlmManager mlmManager = getMlmManager(outPath, false, false, false);

                    if (mlmManager == null)
                    {
                        logger.error("Failed to get MLM Maneger for <" + outPath + ">");
                        System.exit(1);
                    }

                    File mlmSourceDir = inDir;
                    String[] allFileNames = mlmSourceDir.list(new FileExtFilter("mlm"));
                    List<String> mlmNames = new ArrayList<>();
                    for (String fileName : allFileNames)
                    {
                        if (fileName.endsWith(".mlm"))
                        {
                            // Each expected name is the file name without its four-character
                            // ".mlm" suffix.
                            mlmNames.add(fileName.substring(0, fileName.length() - 4));
                        }
                    }
                    int numberMlms = mlmNames.size();
                    String[] mlmNamesArr = mlmNames.toArray(new String[numberMlms]);

                    // An unset property gives null, and checkMlm then accepts MLMs of any
                    // institution.
                    String institution = System.getProperty("institution");

                    int mlmsFound = checkMlm(mlmManager, institution, mlmNamesArr);

                    logger.info(mlmsFound + " von " + numberMlms + " MLMs aus " + sourcePath + " gefunden.");

                    if (mlmsFound < numberMlms)
                    {
                        // When MLMs are missing, the compiler log from the output folder is
                        // written into the error log to show why.
                        File compileFile = new File(outDir, COMPILE_LOG_NAME);
                        if (compileFile.isFile())
                        {
                            String fileContent = FileUtils.fileContent(compileFile);

                            logger.error("Compiler Log <" + compileFile + "> prüfen:\n" + fileContent);
                        }
                        else
                        {
                            logger.error("Compiler Log <" + compileFile + "> fehlt.");
                        }

                        System.exit(1);
                    }
                }
            }
            else
            {
                usage();
            }
        }
    }

    /**
     * Check ID Medexter rules in one zip archive.
     * 
     * @return true if all listed archived rules could be deserialized. 
     */
    public static boolean checkZipArchive(String zipArchivePath)
    {
        // Expects "<zip>;<package>". It opens the archive's manager, then loads and deserializes
        // each declared MLM stream one by one. Only per-stream failures are counted. Any other
        // exception, including a failure to get the manager, returns false.
        try
        {
            IDComprehensiveMlmManager mlmManagerFromArchive = (IDComprehensiveMlmManager) getMlmManagerFromArchive(zipArchivePath);
            int total = 0, errors = 0, streamSize = 0;
            for(StandardMlmObjHandle mlmObjHandle : mlmManagerFromArchive.getDeclaredMlmHandles())
            {
                ByteArrayInputStream mlmObjStream = mlmManagerFromArchive.loadMlmStream(mlmObjHandle.getFile());
                total++;
                // The stream size is taken before deserialization so that the error message can
                // report it.
                streamSize = mlmObjStream.available();
                try
                {
                    mlmManagerFromArchive.deserializeMlmStream(mlmObjHandle.getKey(), mlmObjStream);
                }
                catch (Exception e)
                {
                    errors++;
                    // Backslashes in the archive path are turned into "/" so that the reported
                    // location reads as one path.
                    logger.error("Error deserializing mlm <" + mlmManagerFromArchive.getMlmHandleFile().toString().replaceAll("\\\\", "/") + "/"
                            + mlmObjHandle.getFile().getFullPath() + "> with size " + streamSize + ".");
                }
            }
            
            if (errors > 0)
            {
                logger.error(errors + " of "+ total +" stream objects in <"
                        + mlmManagerFromArchive.getMlmHandleFile().toString().replaceAll("\\\\", "/") + ">can not be deserialized from ");
                return false;
            }

            logger.info("Alle " + total + " MLM Objekte lassen sich korrekt deserialisieren.");
            return true;
        }
        catch (Exception e)
        {
            logger.error(e+"", e);
        }
        
        return false;
    }

    /**
     * Prints the usage text at error level, so it appears even when info logging is off.
     */
    protected static void usage()
    {
        logger.error("Usage 1: java " + ArdenUtils.class.getCanonicalName() + "[-DcheckAllMlms] SOURCEDIR TARGETDIR");
        logger.error("\tCompiles MLMs in SOURCEDIR to TARGETDIR");
        logger.error("Usage 2: java " + ArdenUtils.class.getCanonicalName() + "+ -DcheckMlms=true TARGETDIR MLMName...");
        logger.error("\tChecks serialized MlmManager in TARGETDIR");
        logger.error("Usage 3: java " + ArdenUtils.class.getCanonicalName() + "+ -DserializedZipHandles=true TARGETFILE PackageDir");
        logger.error("\tChecks serialized MlmManager in TARGETDIR");
    }

    /**
     * Uses file mode without saving and reports 0 when no manager could be obtained.
     */
    public static int checkMlmManager(String mlmObjHandlePath, String institution, String[] mlmNames) throws IOException
    {
        logger.info("Überprüfen des MlmManagers in <" + mlmObjHandlePath + ">");

        // baue anhand der Datei mittels getMlmManager den MlmManager zusammen
        IDComprehensiveMlmManager mlmManager = getMlmManager(mlmObjHandlePath, false, false, false);

        if (mlmManager == null) return 0;

        return checkMlm(mlmManager, institution, mlmNames);
    }

    /**
     * Counts how many of the requested names exist as declared MLMs that the manager can return. A
     * name is removed from the set when found, so a second handle with the same name is not
     * counted again. Duplicate requested names collapse to one set entry but are still counted in
     * mlmNames.length. With a non-null institution, handles under another label are skipped, and
     * their names stay in the set and are reported as missing.
     */
    public static int checkMlm(IDComprehensiveMlmManager mlmManager, String institution, String[] mlmNames)
    {
        List<? extends MlmObjHandle> mlmHandles = mlmManager.getDeclaredMlmHandles();

        Set<String> mlmNameSet = new HashSet<>();
        int mlmsFound = 0;

        for (int i = 0; i < mlmNames.length; i++)
        {
            mlmNameSet.add(mlmNames[i]);
        }

        for (MlmObjHandle mlmObjHandle : mlmHandles)
        {
            MlmKey key = mlmObjHandle.getKey();
            String mlmName = key.name;
            if (mlmNameSet.contains(mlmName))
            {
                if (institution != null && !institution.equals(key.institution))
                {
                    logger.warn("Mlm (" + mlmName + "," + key.institution + " wird nicht getestet.");
                    continue;
                }

                Mlm mlm = mlmManager.getMlm(key);
                if (mlm != null)
                {
                    logger.debug("Mlm " + mlmName + " vorhanden: " + mlm.getMlmKey());
                    mlmsFound++;
                    mlmNameSet.remove(mlmName);
                }
                else
                {
                    logger.warn("Mlm (" + mlmName + "," + key.institution + " == null");
                }
            }
        }

        if (mlmNameSet.size() > 0)
        {
            logger.warn("Die Mlms " + mlmNameSet + " fehlen.");
        }

        logger.info(mlmsFound + " von " + mlmNames.length + " MLMs gefunden.");
        return mlmsFound;
    }

    public static RuntimeLoggerDef getRunTimeLoggerDef()
    {
        // Uses the version captured in the static initializer and a null, false configuration for
        // the logger definition.
        return new RuntimeLoggerDef(ENGINE_VERSION, null, false);
    }

    /**
     * Ermittelt das Ziel für die Medexter Logausgabe und protokolliert es. Falls null als Pfad angegeben wird, wird das systemspezifische
     * Null-Device verwendet (NUL: bei Windows und /dev/null bei Unixes).
     */
    public static void redirectInternalLog(String pathOfNewLog)
    {
        // A null path becomes the platform's null device, chosen by the os.name prefix. The
        // resulting path is only logged by this method.
        if (pathOfNewLog == null)
        {
            if (System.getProperty("os.name").startsWith("Windows"))
            {
                // represents the null device on Windows
                pathOfNewLog = "NUL:";
            }
            else
            {
                // represents the null device on Unix-like systems
                pathOfNewLog = "/dev/null";
            }
        }

        logger.info("Medexter Internal Log umleiten nach <" + pathOfNewLog + ">");
    }

    public static MlmManager getMlmManagerFromArchive(String mlmObjMlmHandleArgs) throws IOException
    {
        // Archive mode without saving: the argument must be "<zip>;<package>", and a stored
        // manager is used when its entry is current.
        return getMlmManager(mlmObjMlmHandleArgs, false, false, true);
    }

    /**
     * Will compile the Mlm file to a .ddt file and puts it in the respective zip archive.
     *
     * @param mlmFile
     *      the mlm file
     * @param mlmArchiveFile
     *      the .zip archive
     * @param packageName
     *      the package name inside the archive
     * @return
     *      the name of the mlm rule
     */
    public static String compileToArchive(File mlmFile, File mlmArchiveFile, String packageName, Boolean replace)
    {
        // Returns the compiled rule's name, or "" on any failure. The steps are: compile into a
        // temp folder, read the rule name from the new handle file, merge that handle line into a
        // copy of the archive's CSV, copy active-mlms.txt, then rewrite the archive with the ddt,
        // the CSV and, when changed, active-mlms.txt.
        try
        {
            // create temp dir
            File tempDir = Files.createTempDirectory("ardenCompile").toFile();
            // deleteOnExit removes only an empty directory, which is why the explicit delete near
            // the end is needed for the files inside.
            tempDir.deleteOnExit();

            // Step 1: Compile the mlm file
            File handleFile = new File(tempDir, MLM_OBJ_HANDLE_NAME);
            // The temp folder is new, so this normally succeeds; a failure is only logged.
            if (!handleFile.createNewFile())
            {
                logger.info("Temporary file <" + handleFile + "> could not be created.");
            }
            compileSingleRule(mlmFile, tempDir, handleFile);

            // Step 2: Get the rule name
            ArdenFile mlmObjHandleFile = new ArdenFile(handleFile.getAbsoluteFile(), null);
            StandardMlmObjHandleList mlmHandleList = new StandardMlmObjHandleList();
            mlmHandleList.readFromFile(mlmObjHandleFile, ArdenOSType.LINUX);

            // The first handle in the freshly compiled list names the rule. An empty list means
            // compilation produced nothing.
            Iterator<? extends MlmObjHandle> it = mlmHandleList.iterator();
            String ruleName;
            if (mlmHandleList.iterator().hasNext())
            {
                MlmObjHandle mlmObjHandle = it.next();
                MlmKey key = mlmObjHandle.getKey();
                ruleName = key.name;
            }
            else
            {
                logger.info("failed to compile MLM");
                return "";
            }

            // Step 3: merge the handle file and fetch active-mlms.txt from the .zip archive
            String ruleFileName = null;
            File activeMlmsFile = new File(tempDir, "active-mlms.txt");
            try (ZipFile zipFile = openZipFile(mlmArchiveFile);)
            {
                //Step 3.1: copy the archive's handle file and add the new rule to it
                ZipEntry zipEntry = zipFile.getEntry(packageName + "/" + ArdenUtils.MLM_OBJ_HANDLE_NAME);
                // The encoding is detected on the archive file and then used to decode the CSV
                // entry.
                Charset charset = FileUtils.detectEncoding(mlmArchiveFile);

                File newCSVFile = new File(tempDir, ArdenUtils.MLM_OBJ_HANDLE_NAME + ".new");

                // Lines are copied with "\n" endings into a temp file so that updateHandle can
                // work on a plain file. FileWriter writes them in the platform's default charset.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry), charset)); 
                    FileWriter fr = new FileWriter(newCSVFile);)
                {
                    String line = null;

                    while ((line = br.readLine()) != null)
                    {
                        fr.append(line + "\n");
                    }
                }
                // Merges the compiled rule's single handle line into the copied CSV. It returns
                // null when the rule already exists and replace is false.
                ruleFileName = updateHandle(newCSVFile, handleFile, ruleName, replace);

                //Step 3.2: copy active-mlms.txt from the .zip archive

                //delete current file to override
                if (activeMlmsFile.exists()) activeMlmsFile.delete();

                try (InputStream inputStream = zipFile.getInputStream(zipFile.getEntry(packageName + "/" + "active-mlms.txt"));
                    FileOutputStream fileOutputStream = new FileOutputStream(activeMlmsFile);)
                {
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;

                    while ((bytesRead = inputStream.read(buffer, 0, 1024)) > -1)
                    {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                }

                if (!handleFile.delete())
                {
                    logger.info("File <" + handleFile + "> could not be deleted.");
                }

                // The merged CSV takes the name MlmObjHandles.csv, which later becomes the name of
                // its archive entry.
                if (!newCSVFile.renameTo(handleFile))
                {
                    logger.error("File <" + newCSVFile + "> could not be renamed to <" + handleFile + ">");
                }
            }

            //step 4: update the handler file, active-mlms.txt and the .zip archive
            Map<String, InputStream> streamMap = new HashMap<>();
            // A null name arises either when updateHandle refuses an existing rule or when the
            // handle line has fewer than four fields. Either way, nothing is written to the
            // archive.
            if (ruleFileName == null)
            {
                logger.info("Rulename (" + ruleName + ") already exists");
                return "";
            }

            // The handle line's file field may contain folders. Only its last segment becomes the
            // entry name, so it lands directly under the package.
            File ddtFile = new File(tempDir, ruleFileName);
            if (ddtFile.exists())
            {
                // Each stream opened here is read and closed by updateArchive.
                streamMap.put(ddtFile.getName(), ddtFile.toURI().toURL().openStream());
            }
            else
            {
                return "";
            }

            // step 4.1 : add rule to active-mlms.txt (not the ddt)
            String content = FileUtils.fileContent(activeMlmsFile, FileUtils.detectEncoding(activeMlmsFile));

            // only add rule if not already included (detect ruleName.mlm)
            if (Arrays.stream(content.split("\\r?\\n")).map(String::trim).noneMatch((ruleName + ".mlm")::equals))
            {
                // writeFile trims the old content as one block and appends the rule on a new line
                // with the platform line separator.
                writeFile(activeMlmsFile, content, ruleName + ".mlm");
                streamMap.put(activeMlmsFile.getName(), activeMlmsFile.toURI().toURL().openStream());
            }

            //step 4.2 : add the rule to the MlmObjHandles.csv
            streamMap.put(handleFile.getName(), handleFile.toURI().toURL().openStream());

            //step 5: update ZIP archive
            ArdenUtils.updateArchive(mlmArchiveFile, packageName, streamMap, null);

            delete(tempDir);
            return ruleName;                
        }
        catch (ZipException e)
        {
            logger.info("Something went wrong while accessing the zip archive <" + mlmArchiveFile + ">.", e);
        }
        catch (IOException e)
        {
            logger.info("Something went wrong while writing to a file.", e);
        }

        return "";
    }

    /**
     * This method manages one spare copy of the zip file:
     * id-arden-usermaxdose.zip copied to id-arden-usermaxdose.zip.bak for backup.
     *
     * @param zip
     *            the id-arden-usermaxdose.zip
     * @return ZipFile
     * @throws IOException
     */
    protected static ZipFile openZipFile(File zip) throws IOException
    {
        // For archives whose path contains this name, the file is first probed. An unreadable file
        // is overwritten from the ".bak" beside it when that exists. A readable file refreshes the
        // backup and is returned, so the backup always holds the last state that opened.
        if (zip.getPath().contains("id-arden-usermaxdose.zip"))
        {
            String backUpPath = zip.getParentFile().getPath() + BACK_UP_ZIP;
            File backUpZip = new File(backUpPath);

            ZipFile zipFile = initZipFile(zip);

            // recover only if a valid backUp is available
            if (zipFile == null && backUpZip.exists())
            {
                // After a restore, control falls through and the restored copy is opened below.
                FileUtils.copy(backUpZip, zip);
                if (logger.isErrorEnabled())
                {
                    logger.error(String.format("Given path '%s' is not valid, restore from backUp path '%s'.", zip.getPath(), backUpPath));
                }
            }

            // update backUp
            if (zipFile != null)
            {
                FileUtils.copy(zip, backUpZip);
                return zipFile;
            }
        }

        // Other archives are opened directly. A missing file raises the unchecked
        // IllegalArgumentException rather than an IOException.
        if (zip.exists()) return new ZipFile(zip);

        throw new IllegalArgumentException("Archive file <" + zip.getPath() + "> does not exist.");
    }

    /**
     * Returns null instead of throwing, so callers can probe whether an archive is readable.
     */
    static ZipFile initZipFile(File zip)
    {
        try
        {
            return new ZipFile(zip);
        }
        catch (Exception e)
        {
            logger.info("Something went wrong while accessing the zip archive <" + zip.getPath() + ">.", e);
        }
        return null;
    }

    /**
     * This method will delete a file/directory
     *
     * @param fileOrDirectory
     * @throws IOException
     */
    public static void delete(File fileOrDirectory) throws IOException
    {
        // Removes a file, or a folder together with its direct children only. A child folder that
        // still has content keeps the parent from being deleted. Results of delete are not
        // checked, so nothing is reported to the caller.
        if (fileOrDirectory.isDirectory())
        {
            if (fileOrDirectory.list().length == 0)
            {
                fileOrDirectory.delete();
                logger.info("Directory was deleted: " + fileOrDirectory.getAbsolutePath());
            }
            else
            {
                // Es werden nur die direkt enthaltenen Eintraege geloescht
                String files[] = fileOrDirectory.list();
                for (String temp : files)
                {
                    File fileDelete = new File(fileOrDirectory, temp);
                    fileDelete.delete();
                }
                if (fileOrDirectory.list().length == 0)
                {
                    fileOrDirectory.delete();
                    if (files.length > 0)
                    {
                        logger.info("Directory with " + files.length + " file(s) was deleted: " + fileOrDirectory.getAbsolutePath());
                    }
                    else
                    {
                        logger.info("Directory was deleted: " + fileOrDirectory.getAbsolutePath());
                    }
                }
            }
        }
        else
        {
            fileOrDirectory.delete();
            logger.info("File was deleted: " + fileOrDirectory.getAbsolutePath());
        }

    }

    /**
     * Builds a regex that matches the name literally, except that each " d.dd.mlmobj" part matches
     * any digits. Example: "pkg/R 1.01.mlmobj" also matches "pkg/R 2.05.mlmobj", so the old entry
     * with a different number is dropped. A name without that part must match exactly.
     */
    private static String toEntryRegex(String zipEntryName)
    {
        Matcher versionMatcher = Pattern.compile("\\s\\d\\.\\d\\d\\.mlmobj").matcher(zipEntryName);
        StringBuilder entryRegex = new StringBuilder();
        int start = 0;
        while (versionMatcher.find())
        {
            entryRegex.append(Pattern.quote(zipEntryName.substring(start, versionMatcher.start()))).append("\\s\\d\\.\\d\\d\\.mlmobj");
            start = versionMatcher.end();
        }
        return entryRegex.append(Pattern.quote(zipEntryName.substring(start))).toString();
    }

    /**
     * Rewrites the archive. Copied entries are those whose names match none of the added or
     * removed names; added streams are appended after them. The result replaces the original, and
     * then a manager rebuilt from the new archive is stored as "<package>/MlmObjHandles.bin". With
     * no names at all, the empty pattern matches no real entry, so everything is copied.
     */
    public static void updateArchive(File archiv, String packageName, Map<String, InputStream> packageMap, java.util.List<String> entriesToRemove)
    {

        Map<String, InputStream> zipEntriesMap = new HashMap<>();
        Map<String, String> zipEntrySourceMap = new HashMap<>();
        StringBuilder regularExpr = new StringBuilder();
        String regExpr;

        boolean notFirst = false;

        if (packageMap != null)
        {
            for (Map.Entry<String, InputStream> entry : packageMap.entrySet())
            {
                // Backslashes become "/" and the package is prefixed. Example: package "pkg" and
                // key "sub\R.ddt" give "pkg/sub/R.ddt".
                String zipEntryName = packageName + "/" + entry.getKey().replaceAll("\\\\", "/");
                regExpr = toEntryRegex(zipEntryName);

                if (notFirst)
                {
                    regularExpr.append("|");
                }
                else
                {
                    notFirst = true;
                }
                regularExpr.append(regExpr);

                // Added entries are kept by full entry name. A name added twice keeps only its
                // last stream.
                zipEntriesMap.put(zipEntryName, entry.getValue());
            }
        }

        if (entriesToRemove != null)
        {
            for (String zipEntryToRemoveStr : entriesToRemove)
            {
                String zipEntryToRemove = packageName + "/" + zipEntryToRemoveStr.replaceAll("\\\\", "/");
                regExpr = toEntryRegex(zipEntryToRemove);

                if (notFirst)
                {
                    regularExpr.append("|");
                }
                else
                {
                    notFirst = true;
                }
                regularExpr.append(regExpr);

                // Names to remove only extend the pattern, so matching entries are dropped from
                // the copy and nothing replaces them.
                zipEntrySourceMap.put(zipEntryToRemove, zipEntryToRemoveStr);
            }
        }

        File newArchiv = new File(archiv.getAbsolutePath() + ".new");

        //copy to buffer
        final int bufferSize = 4 * 1024 * 1024;
        byte[] buffer = new byte[bufferSize];

        Pattern p = Pattern.compile(regularExpr.toString());

        try (ZipOutputStream newArchivStream = new ZipOutputStream(new FileOutputStream(newArchiv));)
        {
            // Opening through openZipFile refreshes the backup of the archive with that name
            // before it is changed, so the ".bak" holds the state before the update.
            try (ZipFile zipArchiv = openZipFile(archiv);)
            {
                //copy all entries in the zip to updated zip
                Enumeration<? extends ZipEntry> entryEnum = zipArchiv.entries();
                while (entryEnum.hasMoreElements())
                {
                    ZipEntry zipEntry = entryEnum.nextElement();

                    Matcher m = p.matcher(zipEntry.getName());

                    if (!m.matches())
                    {
                        ZipEntry copiedEntry = new ZipEntry(zipEntry);
                        // The stored compressed size is cleared so that the recompressed entry is
                        // accepted.
                        copiedEntry.setCompressedSize(-1);
                        newArchivStream.putNextEntry(copiedEntry);

                        if (!zipEntry.isDirectory())
                        {
                            // Bytestream von zipEntry in neue Zip kopieren...
                            InputStream zipEntryStream = zipArchiv.getInputStream(zipEntry);
                            int bytesRead = 0;

                            while ((bytesRead = zipEntryStream.read(buffer)) != -1)
                            {
                                newArchivStream.write(buffer, 0, bytesRead);
                            }

                            zipEntryStream.close();
                        }

                        newArchivStream.closeEntry();
                    }
                }

                // copy only valid streams to updated zip
                for (Map.Entry<String, InputStream> entry : zipEntriesMap.entrySet())
                {
                    newArchivStream.putNextEntry(new ZipEntry(entry.getKey()));
                    InputStream zipEntryStream = entry.getValue();
                    int nBytes;

                    while ((nBytes = zipEntryStream.read(buffer)) > 0)
                    {
                        newArchivStream.write(buffer, 0, nBytes);
                    }

                    zipEntryStream.close();
                    newArchivStream.closeEntry();
                }

                // Closed explicitly so that the new archive is finished before the original is
                // closed and replaced.
                newArchivStream.close();
                zipArchiv.close();
            }

        }
        catch (FileNotFoundException fileNotFoundException)
        {
            // On any failure, the partial ".new" file is removed, the original archive stays as it
            // was, and no manager is rebuilt.
            logger.info("Zip file <" + archiv + "> not found.");
            newArchiv.delete();
            return;
        }
        catch (IOException ioException)
        {
            logger.info(ioException + "", ioException);
            newArchiv.delete();
            return;
        }

        // delete current version and replace with updated one
        if (!archiv.delete())
        {
            logger.info("Failed to delete archive file <" + archiv + ">");
        }

        if (!newArchiv.renameTo(archiv))
        {
            logger.info("Failed to rename temporary file <" + newArchiv + "> to archive file <" + archiv + ">");
        }

        String mlmObjHandlesBinZipEntryName = packageName + MLM_OBJ_HANDLES_BIN;
        try (ZipFile zipArchiv = openZipFile(archiv);)
        {
            // Stores the rebuilt manager, which rewrites the archive a second time.
            // saveMlmManagerToArchive closes this ZipFile itself.
            saveMlmManagerToArchive(buildMlmManagerFromArchive(archiv, packageName), zipArchiv, mlmObjHandlesBinZipEntryName);
        }
        catch (IOException e)
        {
            logger.error("Failed to save MLM manager to <" + archiv + ";" + mlmObjHandlesBinZipEntryName + ">");
        }
    }

    /**
     * This method will add or replace an entry in the MlmObjHandles file.
     *
     * @param mlmHandle
     *            path to MlmObjHandles.csv file
     * @param ruleHandle
     *            path to the .ddt file of the rule
     * @param ruleName
     *            the name of the rule that will be found in the handler
     * @param replace
     *            replace a rule if it already exists in the handler file
     * @return
     *      returns the name of the .ddt file 
     *       
     * @throws IOException
     */
    public static String updateHandle(File mlmHandle, File ruleHandle, String ruleName, boolean replace) throws IOException
    {
        String[] strArray;
        // get current lines in handle file
        String content = FileUtils.fileContent(mlmHandle);

        // Splitting on "\n" with an optional following "\r" leaves a "\r" at the end of CRLF
        // lines; writeFile trims it away again.
        strArray = content.split("\n\r?");

        // get new line from ruleHandle file
        String mlmObjHandleLine = FileUtils.fileContent(ruleHandle);

        String ruleFileName = getFileName(mlmObjHandleLine);

        List<String> list = new ArrayList<>();

        // add or replace handle
        boolean added = true;
        for (String line : strArray)
        {
            String mlmNameInCurrentHandlerFile = line.split(";")[0].replaceAll("\"", "");

            if (mlmNameInCurrentHandlerFile.equals(ruleName))
            {
                added = false;
                // rule with same name found, replace it if allowed to
                if (replace)
                {
                    list.add(mlmObjHandleLine);
                }
                else
                {
                    return null;
                }
            }
            else
            {
                list.add(line);
            }
        }

        if (added)
        {
            //add new rule
            list.add(mlmObjHandleLine);
        }

        // write the handle file
        writeFile(mlmHandle, list.toArray(new String[list.size()]));

        return ruleFileName;
    }

    /**
     * Will return the filename of the .ddt file of the rule corresponding to the handler line
     *
     * @param mlmObjHandleLine
     *      line of format : RuleName; 0; hardcoded; path/zip/path/RuleFile.ddt; 1.01.mlmobj
     * @return 
     *      the rule file name
     */
    private static String getFileName(String mlmObjHandleLine)
    {
        // Returns the fourth field, trimmed and stripped of quotes. For the line in the doc
        // comment above, that is "path/zip/path/RuleFile.ddt". Fewer than four fields give null.
        String[] split = mlmObjHandleLine.split(";");

        if (split.length > 3)
        {
            return split[3].replace("\"", "").trim();
        }
        return null;
    }

    /**
     * Writes each string trimmed and followed by the running system's line separator, so the
     * output's line endings follow the platform, not the input.
     */
    private static void writeFile(File file, String... content) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        for (String str : content)
        {
            sb.append(str.trim());
            sb.append(System.getProperty("line.separator"));
        }
        FileUtils.writeStringToFile(file, sb.toString());
    }

    /**
     * Uses the manager's working directory when one was set, as buildMlmManager does. Otherwise
     * the path is "Data/arden" relative to the current directory, plus the package name when there
     * is one. Example: package "pkg" on Linux gives "Data/arden/pkg". The folder is created only
     * when createFolder is true.
     */
    public static String findEngineFolder(IDComprehensiveMlmManager mlmManager, boolean createFolder)
    {
        String engineDir = "";
        ArdenFile workingDirFile = mlmManager.getWorkingDir();
        if (workingDirFile == null)
        {
            // no working dir: derive the folder from the package name
            String mlmPackage = mlmManager.getPackageName();

            engineDir = "Data/arden" + (mlmPackage != null ? File.separatorChar + mlmPackage : "");

            File file = new File(engineDir);
            if (!file.exists() && createFolder)
            {
                file.mkdirs();
            }
        }
        else
        {
            engineDir = workingDirFile.toString();
        }
        return engineDir;
    }

    /**
     * This method will extract all the package specific rules from the zip archive,
     * if needed from comprehensiveMlmManager.
     *
     * @param host
     *      the host to find the archive and package in
     */
    public static void extractZip(StandardArdenHostInterface host)
    {
        // The host manager's handle file is taken as the archive, which is the case after
        // loadMlmManagerFromArchive. The target is the archive's grandparent folder. Example:
        // /app/Data/bin/arden/r.zip extracts to /app/Data/bin.
        String zipPath = ArdenUtils.getMlmHandleFile(host).getPath();
        String targetPath = ArdenUtils.getMlmHandleFile(host).getParentFile().getParent();
        String mlmPackage = getMlmPackageName(host);
        logger.info("Extracting rules from archive <" + zipPath + "> to <" + targetPath + "\\" + mlmPackage + ">...");
        ZipFile zipfile = null;

        byte[] buffer = new byte[65535];

        File fzip = new File(zipPath);
        // An archive without a grandparent extracts relative to the current directory, matching
        // how new File(null, name) resolves.
        File targetDir = targetPath != null ? new File(targetPath) : new File("").getAbsoluteFile();

        try
        {
            zipfile = new ZipFile(fzip, ZipFile.OPEN_READ);

            Enumeration<? extends ZipEntry> e = zipfile.entries();
            while (e.hasMoreElements())
            {
                ZipEntry entry = e.nextElement();
                File destinationFile = new File(targetPath, entry.getName());

                // A plain prefix test, so package "pkg" also selects entries under "pkg2".
                if (entry.getName().startsWith(mlmPackage))
                {
                    // Entries whose canonical destination lies outside the target folder, for
                    // example through "..", are skipped with a warning.
                    if (!isInsideFolder(targetDir, destinationFile))
                    {
                        logger.warn("...entry '" + entry.getName() + "' lies outside of <" + targetDir + "> and is skipped");
                        continue;
                    }

                    if (entry.isDirectory())
                    {
                        destinationFile.mkdirs();
                    }
                    else
                    {
                        int b;
                        File parent = new File(destinationFile.getParent());
                        parent.mkdirs();

                        // A failure on one entry is logged, and extraction continues with the next
                        // entry.
                        try (InputStream in = zipfile.getInputStream(entry);
                            OutputStream out = new FileOutputStream(destinationFile);)
                        {
                            while ((b = in.read(buffer)) != -1)
                            {
                                out.write(buffer, 0, b);
                            }
                        }
                        catch (IOException exception)
                        {
                            logger.warn("...file stream of rule '" + entry.getName() + "' was not successful\n", exception);
                        }
                    }
                }
            }

            logger.info("...extracting rules finished!");
        }
        catch (IOException ex)
        {
            logger.warn("...something went wrong:\n%s", ex);
        }
        finally
        {
            if (zipfile != null)
            {
                try
                {
                    zipfile.close();
                }
                catch (IOException ioe)
                {
                    logger.warn("...something went wrong:\n%s", ioe);
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so that /base2/x does not count as inside /base. The base folder itself counts as inside.
     */
    private static boolean isInsideFolder(File baseDir, File file) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    public static String getMlmPackageName(StandardArdenHostInterface host)
    {
        // Paketnamen vom MlmManager des Hosts holen
        IDComprehensiveMlmManager comprehensiveMlmManager = (IDComprehensiveMlmManager)host.getMlmManager(host.getEngine());

        return comprehensiveMlmManager.getPackageName();
    }

    public static File getMlmHandleFile(StandardArdenHostInterface host)
    {
        // Handle-Datei bzw. Archiv vom MlmManager des Hosts holen
        IDComprehensiveMlmManager comprehensiveMlmManager = (IDComprehensiveMlmManager)host.getMlmManager(host.getEngine());

        return comprehensiveMlmManager.getMlmHandleFile();
    }
    
    /**
     * Only hosts of the ID host type can reload, using their CSV handle path through the shared
     * holder instance; every other host gets null.
     */
    public static MlmManager reloadMlmManager(StandardArdenHostInterface host)
    {
        if(host instanceof IDArdenHostInterface)
        {
            String mlmObjHandleCSVPath = ((IDArdenHostInterface) host).getMLMHandlePath(); 
            return ArdenMlmManagerHolder.getInstance().reloadMlmManager(mlmObjHandleCSVPath);
        }
        
        return null;
    }
}
