package com.id.shared.app.util.intervals;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * <p>This class represents a generic interval with a value.</p>
 * <p>Supported values implement the {@link Comparable} interface. Moreover, infinity values
 * have to be defined in subclasses.</p>
 * 
 * @param <K> The type of the value for this interval.
 * @param <T> The type which is used as lower and upper limit of this interval.
 */
public abstract class BaseInterval<K, T extends Comparable<T>> implements Comparable<BaseInterval<K, T>> {

    protected T left;
    protected boolean leftOpen;
    protected T right;
    protected boolean rightOpen;
    protected K value;

    /**
     * Returns the infinity value for the left bound.
     */
    public abstract T leftInfinity();

    /**
     * Returns the infinity value for the right bound.
     */
    public abstract T rightInfinity();

    /**
     * Just for subclasses.
     */
    protected BaseInterval() {
    }

    /**
     * A null bound becomes the infinity value. leftInfinity() and rightInfinity() run before the
     * subclass constructor body, so they must not depend on subclass instance fields.
     */
    public BaseInterval(T leftLimit, boolean leftOpen, T rightLimit, boolean rightOpen, K value) {
        this.left = leftLimit != null ? leftLimit : leftInfinity();
        this.leftOpen = leftOpen;
        this.right = rightLimit != null ? rightLimit : rightInfinity();
        this.rightOpen = rightOpen;
        this.value = value;
    }

    public T getLeft() {
        return left;
    }

    public boolean isLeftOpen() {
        return leftOpen;
    }

    public T getRight() {
        return right;
    }

    public Boolean isRightOpen() {
        return rightOpen;
    }

    public K getValue() {
        return value;
    }

    @Override
    public int compareTo(BaseInterval<K, T> other) {
        return this.left.compareTo(other.left);
    }

    /**
     * Touching bounds count only when both are closed. For example, [1,2] and [2,3] intersect, but
     * [1,2) and [2,3] do not.
     */
    public boolean intersects(BaseInterval<K, T> other) {
        T l = other.left;
        T r = other.right;
        T l2 = this.left;
        T r2 = this.right;
        boolean first = !other.rightOpen && !this.leftOpen;
        boolean second = !other.leftOpen && !this.rightOpen;
        boolean rc1 = false;
        if (first) {
            rc1 = r.compareTo(l2) >= 0;
        } else {
            rc1 = r.compareTo(l2) > 0;
        }
        boolean rc2 = true;
        if (second) {
            rc2 = r2.compareTo(l) >= 0;
        } else {
            rc2 = r2.compareTo(l) > 0;
        }
        return rc1 && rc2;
    }

    public boolean sameValue(BaseInterval<K, T> other) {
        // Null-safe equality: two null values count as the same.
        return (value == null && other.value == null) || (value != null && value.equals(other.value));
    }

    /**
     * This method merges this interval with another one. It assumes, that both
     * intervals have the same value object.
     *
     * @throws IllegalStateException
     *             if the intervals have not the same value or the values are
     *             not equal (compared with {@link #equals(Object)}).
     */
    public boolean merge(BaseInterval<K, T> other) {
        // Returns false and leaves this interval unchanged when there is no overlap. The value
        // check runs only after that.
        if (!intersects(other)) {
            return false;
        }
        if (!sameValue(other)) {
            throw new IllegalStateException("merging of intervals not possible with different values");
        }

        // set new left boundary
        if (this.left.compareTo(other.left) > 0) {
            this.left = other.left;
            this.leftOpen = other.leftOpen;
        } else if (this.left.compareTo(other.left) == 0) {
            this.leftOpen = other.leftOpen && this.leftOpen;
        }

        // set new right boundary
        if (this.right.compareTo(other.right) < 0) {
            this.right = other.right;
            this.rightOpen = other.rightOpen;
        } else if (this.right.compareTo(other.right) == 0) {
            this.rightOpen = other.rightOpen && this.rightOpen;
        }

        return true;
    }

    public boolean contains(T value) {
        return ((leftOpen && left.compareTo(value) < 0)
                || (!leftOpen && left.compareTo(value) <= 0))
                && ((rightOpen && right.compareTo(value) > 0)
                || (!rightOpen && right.compareTo(value) >= 0));
    }

    @Override
    public String toString() {
        return String.format("%s%s,%s%s",
                leftOpen ? '(' : '[',
                getLeftAsString(),
                getRightAsString(),
                rightOpen ? ')' : ']');
    }

    protected String getLeftAsString() {
        return String.valueOf(left);
    }

    protected String getRightAsString() {
        return String.valueOf(right);
    }

    /**
     * This method intersects this interval with another one. Nothing changes
     * if the intervals do not intersect.
     */
    public void intersect(BaseInterval<K, T> other) {
        if (!intersects(other)) {
            return;
        }

        // set new left boundary
        if (this.left.compareTo(other.left) < 0) {
            this.left = other.left;
            this.leftOpen = other.leftOpen;
        } else if (this.left.compareTo(other.left) == 0) {
            this.leftOpen = other.leftOpen || this.leftOpen;
        }

        // set new right boundary
        if (this.right.compareTo(other.right) > 0) {
            this.right = other.right;
            this.rightOpen = other.rightOpen;
        } else if (this.right.compareTo(other.right) == 0) {
            this.rightOpen = other.rightOpen || this.rightOpen;
        }
    }

    /**
     * Requires the concrete class to declare exactly one constructor taking (T, boolean, T,
     * boolean, K).
     */
    BaseInterval<K,T> newInstance(T leftLimit, boolean leftOpen, T rightLimit, boolean rightOpen, K value){
        try {
            Constructor<?>[] cs = this.getClass().getDeclaredConstructors();
            if(cs != null && cs.length == 1) {
                return (BaseInterval<K,T>)cs[0].newInstance(leftLimit, leftOpen, rightLimit, rightOpen, value);
            }else{
                throw new IllegalStateException(String.format("Construction of interval type %s is not possible.", this.getClass().getName()));
            }
        } catch (InstantiationException cause) {
            throw new RuntimeException("Unexpected reflection exception", cause);
        } catch (IllegalAccessException ce) {
            throw new RuntimeException("Unexpected reflection exception", ce);
        } catch (InvocationTargetException ce) {
            throw new RuntimeException("Unexpected reflection exception", ce);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return newInstance(left, leftOpen, right, rightOpen, value);
    }

}
