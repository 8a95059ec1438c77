/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.engine.comprehensive;

import java.io.Serializable;

/**
 * Sizes of a ComprehensiveMlmManager's caches: loaded MLMs and their byte streams are trimmed to the remain
 * capacity once they pass the max capacity.
 */
public class ComprehensiveOptions implements Serializable
{
    private static final long serialVersionUID = 1L;

    private float eventToMlmLoadFactor = 0.75f;

    private int mlmMaxCapacity = 100;

    private int mlmRemainCapacity = 50;

    private int mlmStreamMaxCapacity = 200;

    private int mlmStreamRemainCapacity = 100;

    public float getEventToMlmLoadFactor()
    {
        return eventToMlmLoadFactor;
    }

    public void setEventToMlmLoadFactor(float eventToMlmLoadFactor)
    {
        this.eventToMlmLoadFactor = eventToMlmLoadFactor;
    }

    public int getMlmMaxCapacity()
    {
        return mlmMaxCapacity;
    }

    public void setMlmMaxCapacity(int mlmMaxCapacity)
    {
        this.mlmMaxCapacity = mlmMaxCapacity;
    }

    public int getMlmRemainCapacity()
    {
        return mlmRemainCapacity;
    }

    public void setMlmRemainCapacity(int mlmRemainCapacity)
    {
        this.mlmRemainCapacity = mlmRemainCapacity;
    }

    public int getMlmStreamMaxCapacity()
    {
        return mlmStreamMaxCapacity;
    }

    public void setMlmStreamMaxCapacity(int mlmStreamMaxCapacity)
    {
        this.mlmStreamMaxCapacity = mlmStreamMaxCapacity;
    }

    public int getMlmStreamRemainCapacity()
    {
        return mlmStreamRemainCapacity;
    }

    public void setMlmStreamRemainCapacity(int mlmStreamRemainCapacity)
    {
        this.mlmStreamRemainCapacity = mlmStreamRemainCapacity;
    }
}
