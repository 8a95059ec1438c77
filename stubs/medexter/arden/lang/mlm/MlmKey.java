/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.mlm;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names an MLM by its mlmname and institution slots. A version of null matches any version, so a key made from
 * name and institution alone finds the MLM.
 */
public class MlmKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final String name;

    public final String institution;

    public final String version;

    public MlmKey(String name, String institution, String version)
    {
        this.name = name;
        this.institution = institution;
        this.version = version;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof MlmKey)) return false;
        MlmKey other = (MlmKey) obj;
        return Objects.equals(name, other.name) && Objects.equals(institution, other.institution)
            && (version == null || other.version == null || version.equals(other.version));
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, institution);
    }

    @Override
    public String toString()
    {
        return name + " (" + institution + (version != null ? ", " + version : "") + ")";
    }
}
