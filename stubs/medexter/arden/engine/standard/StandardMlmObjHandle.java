/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.engine.standard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import medexter.arden.lang.mlm.MlmKey;
import medexter.arden.lang.runtime.MlmObjHandle;
import medexter.arden.util.ArdenFile;

/**
 * One line of a handle file: the MLM's name and institution, the events that evoke it (comma separated), the file
 * of the compiled MLM and further properties (the MLM's version).
 */
public class StandardMlmObjHandle implements MlmObjHandle, Serializable
{
    private static final long serialVersionUID = 1L;

    private final MlmKey key;

    private final String events;

    private final ArdenFile file;

    private final String[] properties;

    public StandardMlmObjHandle(String mlmName, String institution, String events, ArdenFile file, String[] properties)
    {
        this.key = new MlmKey(mlmName, institution, null);
        this.events = events != null ? events : "";
        this.file = file;
        this.properties = properties != null ? properties : new String[0];
    }

    @Override
    public MlmKey getKey()
    {
        return key;
    }

    public ArdenFile getFile()
    {
        return file;
    }

    public List<String> getEvents()
    {
        return events.isBlank() ? List.of() : Arrays.asList(events.split("\\s*,\\s*"));
    }

    /**
     * The fields of the handle's line in a handle file.
     */
    List<String> toFields()
    {
        List<String> fields = new ArrayList<>(List.of(key.name, key.institution, events, file.getFullPath()));
        fields.addAll(Arrays.asList(properties));
        return fields;
    }

    @Override
    public String toString()
    {
        return key + " <" + file + ">";
    }
}
