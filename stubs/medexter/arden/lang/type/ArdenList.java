/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class ArdenList extends DataValue
{
    private static final long serialVersionUID = 1L;

    private final List<DataValue> elements = new ArrayList<>();

    private ArdenList(Date primaryTime)
    {
        super(primaryTime);
    }

    public static ArdenList createEmptyList(Date primaryTime)
    {
        return new ArdenList(primaryTime);
    }

    public void addElement(DataValue element)
    {
        elements.add(element);
    }

    public int getElementCount()
    {
        return elements.size();
    }

    public DataValue getElement(int index)
    {
        return elements.get(index);
    }

    public List<DataValue> getValueAsList()
    {
        return Collections.unmodifiableList(elements);
    }

    @Override
    public String toArdenString()
    {
        String inner = elements.stream().map(DataValue::toArdenString).collect(Collectors.joining(", "));
        return elements.size() == 1 ? "(," + inner + ")" : "(" + inner + ")";
    }
}
