/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.engine.comprehensive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import medexter.arden.engine.EngineSrv;
import medexter.arden.engine.standard.StandardMlmObjHandle;
import medexter.arden.engine.standard.StandardMlmObjHandleList;
import medexter.arden.lang.exception.ArdenRuntimeException;
import medexter.arden.lang.mlm.Mlm;
import medexter.arden.lang.mlm.MlmKey;
import medexter.arden.lang.runtime.MlmManager;
import medexter.arden.util.ArdenFile;
import medexter.arden.util.ArdenOSType;

/**
 * Manager of compiled MLMs declared by handles. An MLM is read from its file (relative paths against the working
 * directory) when it is first asked for; the bytes and the MLM are then kept in caches trimmed by postCall().
 */
public class ComprehensiveMlmManager implements MlmManager, Serializable
{
    private static final long serialVersionUID = 1L;

    protected ComprehensiveOptions options;

    /** loaded MLMs, least recently used first */
    protected LinkedHashMap<MlmKey, Mlm> storedMlms = new LinkedHashMap<>(16, 0.75f, true);

    /** bytes of the compiled MLM files, least recently used first */
    protected LinkedHashMap<MlmKey, byte[]> storedMlmStreams = new LinkedHashMap<>(16, 0.75f, true);

    protected List<StandardMlmObjHandle> declaredMlmHandles = new ArrayList<>();

    /** event name to the keys of the MLMs it evokes */
    protected Map<String, Set<MlmKey>> eventToMlms;

    private ArdenFile workingDir;

    public ComprehensiveMlmManager()
    {
        this(new ComprehensiveOptions());
    }

    public ComprehensiveMlmManager(ComprehensiveOptions options)
    {
        this.options = options;
        this.eventToMlms = new HashMap<>(16, options.getEventToMlmLoadFactor());
    }

    /**
     * Forgets all declared MLMs and the caches.
     */
    public synchronized void initDeclaredMlms()
    {
        declaredMlmHandles.clear();
        eventToMlms = new HashMap<>(16, options.getEventToMlmLoadFactor());
        storedMlms.clear();
        storedMlmStreams.clear();
    }

    /**
     * Declares the MLMs of the handles; a handle replaces a declared one of the same key.
     */
    public synchronized void addMlmDefinitions(StandardMlmObjHandleList handles)
    {
        for (StandardMlmObjHandle handle : handles)
        {
            MlmKey key = handle.getKey();
            declaredMlmHandles.removeIf(declared -> declared.getKey().equals(key));
            eventToMlms.values().forEach(keys -> keys.remove(key));
            storedMlms.remove(key);
            storedMlmStreams.remove(key);

            declaredMlmHandles.add(handle);
            for (String event : handle.getEvents())
            {
                eventToMlms.computeIfAbsent(event, e -> new LinkedHashSet<>()).add(key);
            }
        }
    }

    /**
     * The MLMs evoked by any of the events, loaded as the iterator reaches them.
     */
    public synchronized ComprehensiveMlmIterator getMlms(String... events)
    {
        Set<MlmKey> keys = new LinkedHashSet<>();
        for (String event : events)
        {
            keys.addAll(eventToMlms.getOrDefault(event, Set.of()));
        }
        return new ComprehensiveMlmIterator(this, keys);
    }

    @Override
    public synchronized Mlm getMlm(MlmKey key)
    {
        Mlm mlm = storedMlms.get(key);
        if (mlm != null) return mlm;

        StandardMlmObjHandle handle = null;
        for (StandardMlmObjHandle declared : declaredMlmHandles)
        {
            if (declared.getKey().equals(key)) handle = declared;
        }
        if (handle == null) return null;

        byte[] bytes = storedMlmStreams.get(key);
        if (bytes == null)
        {
            ByteArrayInputStream stream = loadMlmStream(handle.getFile());
            if (stream == null)
            {
                throw new ArdenRuntimeException("file io error",
                    EngineSrv.getText("ComprehensiveMlmManager.loadMlmStream.IO", new String[] {handle.getFile().getFullPath()}));
            }
            bytes = stream.readAllBytes();
            storedMlmStreams.put(key, bytes);
        }

        mlm = deserializeMlmStream(handle.getKey(), new ByteArrayInputStream(bytes));
        storedMlms.put(key, mlm);
        postCall();
        return mlm;
    }

    /**
     * Reads a compiled MLM file; a relative path is taken against the working directory.
     */
    protected ByteArrayInputStream loadMlmStream(ArdenFile file)
    {
        File path = file.toFile();
        if (!path.isAbsolute() && workingDir != null)
        {
            path = new File(workingDir.toFile(), file.getFullPath(ArdenOSType.CURRENT));
        }
        try
        {
            return new ByteArrayInputStream(Files.readAllBytes(path.toPath()));
        }
        catch (IOException e)
        {
            throw new ArdenRuntimeException("file io error",
                EngineSrv.getText("ComprehensiveMlmManager.loadMlmStream.IO", new String[] {path.getPath()}), e);
        }
    }

    /**
     * Turns the bytes of a compiled MLM file back into the MLM, which must carry the given key.
     */
    protected Mlm deserializeMlmStream(MlmKey mlmKey, ByteArrayInputStream mlmStream)
    {
        Object read;
        try (ObjectInputStream in = new ObjectInputStream(mlmStream))
        {
            read = in.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new ArdenRuntimeException("deserialization error",
                EngineSrv.getText("ComprehensiveMlmManager.deserializeMlmStream", new String[] {String.valueOf(mlmKey), e.toString()}), e);
        }
        if (!(read instanceof Mlm) || !((Mlm) read).getMlmKey().equals(mlmKey))
        {
            throw new ArdenRuntimeException("deserialization error",
                EngineSrv.getText("ComprehensiveMlmManager.deserializeMlmStream.Key", new String[] {String.valueOf(mlmKey)}));
        }
        return (Mlm) read;
    }

    /**
     * Called after an MLM was loaded: trims the cache of loaded MLMs.
     */
    public synchronized void postCall() throws ArdenRuntimeException
    {
        removeOldestElements(storedMlms, options.getMlmMaxCapacity(), options.getMlmRemainCapacity());
    }

    /**
     * When the map holds more than maxCapacity entries, removes the oldest until remainCapacity are left.
     */
    protected void removeOldestElements(Map<?, ?> map, int maxCapacity, int remainCapacity)
    {
        if (map.size() <= maxCapacity) return;
        Iterator<?> it = map.keySet().iterator();
        while (map.size() > remainCapacity && it.hasNext())
        {
            it.next();
            it.remove();
        }
    }

    public ArdenFile getWorkingDir()
    {
        return workingDir;
    }

    public void setWorkingDir(ArdenFile workingDir)
    {
        this.workingDir = workingDir;
    }
}
