/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.runtime;

/**
 * A named variable of an MLM.
 */
public class Variable
{
    private final String name;

    private final Object value;

    public Variable(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * The value the variable's name stands for; scope is the context it is read in (null: its own value).
     */
    public Object getIdentified(Object scope)
    {
        return value;
    }

    @Override
    public String toString()
    {
        return name + " := " + value;
    }
}
