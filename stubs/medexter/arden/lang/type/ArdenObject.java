/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.type;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * An instance of an Arden object type: the type name and its attributes in declaration order.
 */
public class ArdenObject extends DataValue
{
    private static final long serialVersionUID = 1L;

    private final String typeName;

    private final Map<String, DataValue> attributes;

    private ArdenObject(Date primaryTime, String typeName, Map<String, DataValue> attributes)
    {
        super(primaryTime);
        this.typeName = typeName;
        this.attributes = new LinkedHashMap<>(attributes);
    }

    public static ArdenObject createObject(Date primaryTime, String typeName, Map<String, DataValue> attributes)
    {
        return new ArdenObject(primaryTime, typeName, attributes);
    }

    @Override
    public String toArdenString()
    {
        return typeName + "{" + attributes.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue().toArdenString())
            .collect(Collectors.joining(", ")) + "}";
    }
}
