package com.id.shared;

import com.id.shared.app.util.IntTransformation;

import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Memory efficient combination of int-array
 * and int-bins.
 * </p>
 * Under circumstances of pseudo-random distribution
 * of integer-values in the array the length of the
 * array is divided by 10 (empiric value).
 * </p>
 */
public class GroupInt {

    public static final int COMBINE_MODE_AND = 0;

    public static final int COMBINE_MODE_OR = 1;

    @Deprecated
    public static final int COMBINE_MODE_XOR = 2;

    public static final int COMBINE_MODE_NORMALIZE_OR = 3;

    public static final int COMBINE_MODE_NORMALIZE_ADD = 4;

    public static final int COMBINE_MODE_ADD = 5;

    public static final int COMBINE_MODE_NORMALIZE_OR_V2 = 6;

    public static final int COMBINE_MODE_MAX = 7;

    public static final int COMBINE_MODE_NORMALIZE_OR_SOFT_FILTER = 8;

    private static final Logger logger = LoggerFactory.getLogger(GroupInt.class);

    private int[] data = null;
    private int[] indices = null;
    private int[] bins = null;
    private int size = 0;
    private int nextIdx = 0;
    private int max = -1;
    private int level = 0;
    private int cursor = -1;
    boolean recalc = true;
    boolean disableIndices = false;
    boolean disableBins = false;
    private String name;
    private int weight = 0;
    private int optimum = 0;


    public GroupInt() {
    }

    public GroupInt(String name) {
        this();
        setName(name);
    }

    public GroupInt(GroupInt gi) {
        copy(gi);
    }

    public GroupInt(GroupInt gi, String name) {
        copy(gi);
        setName(name);
    }

    public GroupInt(int size, int bins, String name) {
        this(size, bins);
        setName(name);
    }

    public GroupInt(int size, int bins) {
        this();
        this.size = size < 0 ? 0 : size;
        this.data = new int[this.size];
        // The index list holds at most a tenth of size entries; more includes than that switch
        // indices off.
        this.indices = new int[this.size / 10];
        // One extra slot so values 0..bins can index directly; a negative count still leaves one
        // slot.
        this.bins = new int[bins < 0 ? 1 : bins + 1];
        this.recalc = true;
        this.disableIndices = false;
    }


    public void clear() {
        clear(-1);
    }

    public void clear(int initialValue) {
        // The default of -1 marks every position as excluded.
        Arrays.fill(data, initialValue);
        Arrays.fill(indices, -1);
        Arrays.fill(bins, 0);
        max = -1;
        weight = 0;
        optimum = 0;
        nextIdx = 0;
        disableIndices = false;
    }

    public void init(final int size, final int bins) {
        if (size < 0 || bins < 0) {
            return;
        }

        this.size = size;
        // Existing arrays are reused when large enough; indices are only reallocated together with
        // data, so they keep a tenth of the old data length.
        if (this.data == null || size > this.data.length) {
            this.data = new int[size];
            this.indices = new int[size / 10];
        } else {
            Arrays.fill(this.data, 0, size, 0);
        }
        Arrays.fill(this.indices, -1);
        if (this.bins == null || bins + 1 > this.bins.length) {
            this.bins = new int[bins + 1];
        } else {
            Arrays.fill(this.bins, 0, bins + 1, 0);
        }
        this.nextIdx = 0;
        this.max = 0;
        this.recalc = true;
        this.disableIndices = false;
        this.weight = 1;
        this.optimum = 0;
    }


    @Override
    public String toString() {
        return "<" + getName() + "> Size: " + size() + "; Max: " + getMax() + "; Count(Max): " + getCount() + "; Weight: " + getWeight() + "; Optimum: " + getOptimum();
    }


    /**
     * Exclude specified positions from combination.
     * @param removeIndex index of element to remove
     */
    public void exclude(final int[] removeIndex) {
        if (removeIndex == null) {
            return;
        }
        boolean warn = true;
        for (int i = 0; i < removeIndex.length; i++) {
            // After the first invalid position, further ones are no longer logged.
            boolean ok = exclude(removeIndex[i], warn);
            if (!ok) {
                warn = false;
            }
        }
        max = -1;
        recalc = true;
    }

    /**
     * Exclude specified positions from combination.
     * @param removeIndex index of element to remove
     */
    public void exclude(final Collection<Integer> removeIndex) {
        if (removeIndex == null) {
            return;
        }
        boolean warn = true;
        for (Integer i : removeIndex) {
            boolean ok = exclude(i, warn);
            if (!ok) {
                warn = false;
            }
        }
        max = -1;
        recalc = true;
    }

    /**
     * Exclude specified position from combination.
     *
     * @param position index of =element to remove
     * @param doWarn warn if position exceeds array-size
     * @return true if position index was valid
     */
    public boolean exclude(final int position, final boolean doWarn) {
        if (0 <= position && position < size) {
            data[position] = -1;
        } else {
            if (doWarn) {
                // The exception is never thrown; it only carries the caller's stack into the log.
                logger.warn(String.format("GroupInt.exclude(): max size \"%d\" too small (input e.g. \"%d\"): please check server configuration and consistency of *connections*.bin files and database!",
                        size, position),
                        new RuntimeException("Dummy exception for stacktrace"));
            }
            return false;
        }
        return true;
    }


    public int include(final int[] includeIndex) {
        return include(includeIndex, 1);
    }

    public int include(final int[] includeIndex, final int amount, final int combineMode) {
        return include(includeIndex, amount, combineMode, null);
    }

    public int include(final int[] includeIndex, final int amount, final int combineMode, final Object context) {
        switch (combineMode) {
        case COMBINE_MODE_ADD:
            return include(includeIndex, amount, context);
        case COMBINE_MODE_MAX:
            return includeMax(includeIndex, amount, context);
        default:
            throw new IllegalArgumentException("mode=" + combineMode);
        }
    }

    public int include(final int[] includeIndex, final int amount) {
        return include(includeIndex, amount, null);
    }

    public int include(final int[] includeIndex, final int amount, final Object context) {
        // optimum grows by amount even when the call then returns without touching anything.
        this.optimum += amount;
        if (includeIndex == null || includeIndex.length == 0 || amount == 0) {
            return 0;
        }
        int touched = 0;
        boolean warn = true;
        for (int idx : includeIndex) {
            // Negative positions are skipped silently; positions past size are logged once per
            // call. Excluded positions (negative value) stay excluded and are not counted in the
            // result.
            if (idx >= 0 && idx < size) {
                if (data[idx] >= 0) {
                    data[idx] += amount;
                    ++touched;
                    if (!disableIndices) {
                        addIndex(idx, amount);
                    }
                }
            } else if (idx >= size && warn) {
                logger.warn(
                        String.format("GroupInt: max size \"%d\" too small (input e.g. \"%d\") in context of <%s>", size, idx, context),
                        new RuntimeException("Dummy exception for Stacktrace"));
                warn = false;
            }
        }
        recalc = true;
        return touched;
    }

    /**
     * Appends pos to indices min times, keeping the rule that a position occurs as often as its
     * value. If the entries would not fit, indices are switched off for good and later reads use
     * calcComplete.
     */
    protected void addIndex(final int pos, final int min) {
        if (nextIdx <0 || nextIdx + min > indices.length) {
            disableIndices = true;
            return;
        }
        for (int i = 0; i < min; ++i) {
            indices[nextIdx++] = pos;
        }
    }

    public int includeMax(final int[] includeIndex, final int maxForIncludeIndex) {
        return includeMax(includeIndex, maxForIncludeIndex, null);
    }

    public int includeMax(final int[] includeIndex, final int maxForIncludeIndex, final Object context) {
        if (includeIndex == null || maxForIncludeIndex <= 0) {
            return 0;
        }
        int touched = 0;
        boolean warn = true;
        for (int idx : includeIndex) {
            if (idx < 0 || idx >= size) {
                if (idx >= size && warn) {
                    logger.warn(
                            String.format("GroupInt: max size \"%d\" too small (input e.g. \"%d\") in context of <%s>", size, idx, context),
                            new RuntimeException("Dummy exception for Stacktrace"));
                    warn = false;
                }
                continue;
            }
            int oldValue = data[idx];
            if (data[idx] < 0) {
                continue; // pass over filtered index, nothing to change
            }
            touched++;
            // Values only ever rise here. The raise is also added to indices so that a position
            // still occurs there as often as its value.
            if (oldValue < maxForIncludeIndex) {
                data[idx] = maxForIncludeIndex;
                if (!disableIndices) {
                    addIndex(idx, maxForIncludeIndex - oldValue);
                }
            }
        }
        // optimum is raised only when at least one position was in range and not excluded.
        if (touched > 0 && this.optimum < maxForIncludeIndex) {
            this.optimum =  maxForIncludeIndex;
        }
        this.recalc = true;
        return touched;
    }

    /**
     * excludes position if mask does not match.
     * <br>(filterRequired)
     * @param hasVector values to check against the mask
     * @param mask bits that must all be set
     */
    public void filter(final long[] hasVector, final long mask) {
        // A vector longer than size leaves everything unchanged. Positions beyond the vector's
        // length are kept. With mask 0 no position is excluded, since x & 0 always equals 0.
        final int max = hasVector.length;
        if (max > this.size) {
            // TODO: write warn
            return;
        }
        for (int i = 0; i < max; i++) {
            if ( (hasVector[i] & mask) != mask ) {
                data[i] = -1;
            }
        }
        this.max = -1;
        recalc = true;
    }


    /**
     * includes position if value is present; optionally present depends on <b>optionalMask</b>.
     * <code><pre>
     *   optionalMask:
     *     match and       -&gt; both optional+required needed
     *     no match (0)    -&gt; no set on optional needed
     *     optionl present -&gt; if required is present: no effect
     *     optionl present -&gt; if required is missing: effect for optional
     * </pre></code>
     * @param hasVector values to use as required
     * @param optionalMask values to use as optional
     * @param keepOtherPositions keep Positions which are not present in hasVector
     */
    public void filter(final int[] hasVector, final int optionalMask, final boolean keepOtherPositions) {
        final int max = hasVector.length;
        if (max > this.size) {
            // TODO: write warn
            return;
        }
        for (int i = 0; i < max; i++) {
            if ( (hasVector[i] & optionalMask) != optionalMask ) {
                data[i] = -1;
            }
        }
        // Positions past the end of hasVector are excluded unless keepOtherPositions is set.
        if (!keepOtherPositions) {
            for (int i = max; i < this.size; i++) {
                data[i] = -1;
            }
        }
        this.max = -1;
        recalc = true;
    }


    /**
     * exclude position if value is present having all bits of maskRequired set.
     * <br>(negation of: filterRequired)
     * @param exclude values to check against the mask
     * @param maskRequired bits that must all be set for exclusion
     * @param clearTail exclude positions which are not present in exclude
     */
    public void notFilter(final int[] exclude, final int maskRequired, final boolean clearTail) {
        // With maskRequired 0, every position covered by exclude is removed, since x & 0 always
        // equals 0.
        final int max = exclude.length;
        if (max > this.size) {
            // TODO: write warn
            return;
        }
        for (int i = 0; i < max; i++) {
            if ( (exclude[i] & maskRequired) == maskRequired ) {
                data[i] = -1;
            }
        }
        if (clearTail) {
            for (int i = max; i < this.size; i++) {
                data[i] = -1;
            }
        }
        this.max = -1;
        recalc = true;
    }

    /**
     * excludes position if value is not present (==0).
     * <br>(filterRequired)
     * @param hasVector values to check
     */
    public void filter(final long[] hasVector) {
        final int max = hasVector.length;
        if (max > this.size) {
            // TODO: write warn
            return;
        }
        for (int i = 0; i < max; i++) {
            if (hasVector[i] == 0 ) {
                data[i] = -1;
            }
        }
        this.max = -1;
        recalc = true;
    }


    /**
     * Excludes all positions that are not contained in the specified Collection.
     *
     * @param idx indices used for filtering
     */
    public void filter(final Collection<Integer> idx) {
        if (idx == null) {
            return;
        }
        // (1) save required positions
        final int[] save = new int[idx.size()];
        int i = 0;
        for (Integer index : idx) {
            save[i++] = (0 <= index && index < size) ? data[index] : -1;
        }
        // (2) exclude all positions
        Arrays.fill(data, 0, size, -1);
        // (3) re-load saved value restricted to filtered positions
        i = 0;
        for (Integer index : idx) {
            if (0 <= index && index < size) {
                data[index] = save[i++];
            } else {
                // save holds one slot per element, including out-of-range ones, so the counter
                // must advance here too to stay aligned.
                i++;
            }
        }
        this.max = -1;
        this.recalc = true;
    }


    /**
     * Rebuilds max and bins from the indices list alone, so it is only right while each included
     * position occurs there exactly data[pos] times. Once the list has overflowed, it falls back
     * to the full scan.
     */
    private void calc() {
        if (disableIndices) {
            calcComplete();
            return;
        }
        // With no index entries, max and bins keep whatever they held before.
        if (this.nextIdx == 0) {
            this.recalc = false;
            return;
        }
        Arrays.fill(bins, 0);
        max = 0;
        for (int i = 0; i < nextIdx; ++i) {
            int index = indices[i];
            int value = data[index];
            if (value > max) {
                max = value;
            }
            if (disableBins || bins == null || value < 0) {
                continue;
            }
            if (value >= bins.length) {
                if (!ensureBinCapacity(value+1)) {
                    continue;
                }
            }
            bins[value]++;
        }
        if (!disableBins && bins != null) {
            for (int i = 1; i < bins.length; i++) {
                // Each position sits in indices once per unit of its value, so bins[v] was raised
                // v times per position; dividing gives the position count. Example: one position
                // at 3 and one at 1 give bins[3]=3 and bins[1]=1, which both become 1.
                bins[i] = bins[i] / i;
            }
        }
        this.recalc = false;
    }


    /**
     * Bins may grow only below size / 10 entries; at or above that they are switched off and
     * getCount scans data instead. Example: size 1000 allows 100; a value of 40 needs 41 and grows
     * bins to min(41*3/2+1, 100) = 62.
     */
    private boolean ensureBinCapacity(final int minCapacity) {
        final int maxCapacity = size / 10;
        if (minCapacity >= maxCapacity) { // bins too big compared to data
            if (logger.isDebugEnabled()) {
                logger.info("bins disabled for minCapacity=" + minCapacity);
            }
            disableBins = true;
            return false;
        }
        if (minCapacity > bins.length) {
            int newCapacity = Math.min((minCapacity * 3) / 2 + 1, maxCapacity);
            int newarray[] = new int[newCapacity];
            System.arraycopy(bins, 0, newarray, 0, bins.length);
            bins = newarray;
            if (logger.isDebugEnabled()) {
                logger.info("bins enlarged to size " + bins.length);
            }
        }
        return true;
    }

    /**
     * Complete calculation of (including) Max and Bins.
     * <br>AND Indices!.
     */
    public void calcComplete() {
        // calculation for default mode (bins + max)
        Arrays.fill(bins, 0);
        disableBins = false;
        max = 0;
        int value;
        long idxCount = 0;
        // Every position is scanned, so this works whatever state indices are in; it also switches
        // bins back on before counting.
        for (int i = 0; i < size; ++i) {
            value = data[i];
            if (value > max) {
                max = value;
            }
            if (value >= 0) {
                idxCount += value;
                if (disableBins || bins == null) {
                    continue;
                }
                if (value >= bins.length) {
                    if (!ensureBinCapacity(value + 1)) {
                        continue;
                    }
                }
                bins[value]++;
            }
        }

        // Indices can be rebuilt only when the sum of all non-negative values fits; the sum is a
        // long so a large total cannot wrap.
        if (idxCount <= indices.length) {
            // we are inside range that we can create required idx array
            nextIdx = 0;
            for (int i = 0; i < size && nextIdx < indices.length; ++i) {
                value = data[i];
                if ( value > 0 ) {
                    // complete idx-array-fill
                    for (int j = 0; j < (value); ++j) {
                        indices[nextIdx++] = i;
                    }
                }
            }
            disableIndices = false;
        } else {
            disableIndices = true;
        }
        recalc = false;
    }

    /**
     * <p>
     *   Number of elements having the specified value.
     * <br>Relation between GroupInt.getMax and GroupInt.getCount can describe e.g. the "quality" of the given result.
     *</p>
     * @param value
     * @return Count of Elements with specified value.
     * @see getCount
     */
    public int getCount(final int value) {
        if (recalc) {
            calc();
        }
        if (disableBins) {
            // With bins switched off, the count is a linear scan over the first size entries of
            // the data array.
            int count = 0;
            for (int i = 0; i < size; ++i) {
                if (data[i] == value) {
                    ++count;
                }
            }
            return count;
        }
        return value < 0 || value >= bins.length ? 0 : bins[value];
    }

    /**
     * Count of Elements with the value of getMax().
     *   Can be the number of elements which reach the max (defined by getMax()).
     * <br>Relation between GroupInt.getMax and GroupInt.getCount can describe e.g. the "quality" of the given result.
     *
     * @return Count of Elements with the value of getMax().
     * @see getCount(int)
     */
    public int getCount() {
        return getCount(getMax());
    }

    public int getMax() {
        if (recalc) {
            calc();
        }
        return max;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int value) {
        // Resetting the cursor to -1 makes the next getNext or advance start at position 0.
        this.cursor = -1;
        this.level = value;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int value) {
        this.cursor = value;
    }

    /**
     * Moves the cursor to the count-th later position whose value equals level. If there are
     * fewer, the cursor ends at size. Example: cursor -1, level 2, data {2,0,2}, count 2 gives
     * cursor 2.
     */
    public void advance(final int count) {
        if (count <= 0) {
            return;
        }
        int n=count;
        int idx = cursor;
        do {
            if (++idx >= size) {
                break;
            }
            if (data[idx] == level) {
                if (--n == 0) {
                    break;
                }
            }
        } while (idx < size);
        cursor = idx;
    }

    public void advance(final int count, final boolean atLeast) {
        if (count <= 0) {
            return;
        }
        if ( !atLeast ) {
            advance(count);
            return;
        }
        int n=count;
        int idx = cursor;
        do {
            if (++idx >= size) {
                break;
            }
            if (data[idx] >= level) {
                if (--n == 0) {
                    break;
                }
            }
        } while (idx < size);
        cursor = idx;
    }

    public int getNext() {
        int idx = cursor;
        // A level of 0 or below yields -1 and leaves the cursor where it is; the atLeast variant
        // has no such check.
        if (level <= 0) {
            return -1;
        }
        do
        {
            if (++idx >= size) {
                // cursor stays past the end
                cursor = idx;
                return -1;
            }
            if (data[idx] == level) {
                break;
            }
        } while (idx < size);
        return cursor = idx;
    }

    public int getNext(final boolean atLeast) {
        if ( !atLeast ) {
            return getNext();
        }
        int idx = cursor;
        do
        {
            if (++idx >= size) {
                // cursor stays past the end
                cursor = idx;
                return -1;
            }
            if (data[idx] >= level) {
                break;
            }
        } while (idx < size);
        return cursor = idx;
    }


    public void extractBest() {
        extractBest(getMax());
    }

    public void extractBest(int level) {
        // When nothing scores at least 1, the whole data array is excluded, including slots past
        // size.
        if (getMax() < 1) {
            Arrays.fill(data, -1);
        }
        for(int idx=0; idx<size; idx++) {
            if (data[idx] < level) {
                data[idx] = -1;
            }
        }
        max = -1;
        recalc = true;
    }

    public boolean isMaxCombining(GroupInt in) {
        int maxSum = getMax() + in.getMax();
        // True if some present position reaches the sum of both maxima. in must be at least size
        // long.
        for(int idx=0; idx<size; ++idx) {
            if (data[idx] > 0 && data[idx] + in.data[idx] == maxSum) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param in data to combine
     * @return true if at least one element was found
     */
    public boolean combine(final GroupInt in) {
        return combine(in, COMBINE_MODE_AND);
    }

    /**
     * @param in data to combine
     * @param operator one of the COMBINE_MODE_* constants
     * @return true if at least one element was found
     */
    public boolean combine(final GroupInt in, final int operator) {
        // Every mode rewrites data without updating indices, so later reads must use the full
        // scan.
        disableIndices = true;
        switch (operator) {
        case COMBINE_MODE_AND:
            return and(in);
        case COMBINE_MODE_OR:
            return or(in);
        case COMBINE_MODE_XOR:
            return xor(in);
        case COMBINE_MODE_NORMALIZE_OR:
            return n_or(in, false);
        case COMBINE_MODE_NORMALIZE_ADD:
            return n_add(in);
        case COMBINE_MODE_ADD:
            return add(in);
        case COMBINE_MODE_NORMALIZE_OR_V2:
            return n_or_v2(in);
        case COMBINE_MODE_MAX:
            return max(in);
        case COMBINE_MODE_NORMALIZE_OR_SOFT_FILTER:
            return n_or(in, true);
        }
        return false;
    }


    private boolean and(final GroupInt item) {
        boolean isOne = false;
        for (int i = 0; i < size; ++i) {
            // The result keeps only membership: 0 where both sides are at least 1, otherwise -1.
            // Earlier counts are lost.
            if ( data[i] >= 1 && item.data[i] >= 1 ) {
                data[i] = 0;
                isOne = true;
            } else {
                data[i] = -1;
            }
        }
        recalc = true;
        return isOne;
    }

    private boolean or(final GroupInt item) {
        boolean isOne = false;
        for (int i = 0; i < size; ++i) {
            // A position stays (as 0) if either side has it not excluded.
            if ( data[i] < 0 && item.data[i] < 0 ) {
                data[i] = -1;
            } else {
                data[i] = 0;
                isOne = true;
            }
        }
        recalc = true;
        return isOne;
    }

    private boolean xor(final GroupInt item) {
        if (size() != item.size()) {
            return false;
        }
        recalc = true;
        nextIdx = 0;
        for (int i = 0; i < size; ++i) {
            final int a = data[i];
            final int b = item.data[i];
            // Only the exact value -1 excludes here; other negative values pass through Math.max.
            // Kept positions take the larger of the two values, and optimum takes the larger
            // optimum.
            if (a == -1 || b == -1) {
                data[i] = -1;
            } else {
                data[i] = Math.max(a, b);
            }
        }
        int itemOp = item.getOptimum();
        if (itemOp > this.optimum) {
            this.optimum = itemOp;
        }
        disableIndices = true;
        recalc = true;
        return true; // all ok and destination group changed
    }


    private boolean n_or(final GroupInt item, final boolean useItemWeightInWeightedMode) {
        if (size() != item.size()) {
            return false;
        }
        final int myWeight = getWeight();
        final int itemWeight = item.getWeight();

        // A side with no weight is not scaled; the other side's weight is taken over and values
        // combine by plain maximum.
        if (myWeight < 1) {
            // copy weight and behave like "or"
            this.weight = itemWeight;
            return xor(item);
        }
        if (itemWeight < 1) {
            // behave like "or" (remove item)
            this.weight = myWeight;
            return xor(item);
        }
        recalc = true;
        // Both sides are scaled to a common weight. Example: weights 4 and 6 give gcd 2, m1=3,
        // m2=2, so this side's values are multiplied by 3, the item's by 2, and the new weight is
        // 12.
        final int gcd = Utils.gcd(myWeight, itemWeight);
        final int m1 = itemWeight / gcd;
        final int m2 = myWeight / gcd;
        this.weight = m1*myWeight;
        adjustOptimumNormOr(item, m1, m2);

        nextIdx = 0;
        for (int i = 0; i < size; ++i) {
            final int a = data[i];
            final int b = item.data[i];
            if (a == -1 || b == -1) {
                // Soft filter: where only the item excludes a position, this side's scaled value
                // is kept instead of excluding it.
                if (!useItemWeightInWeightedMode) {
                    data[i] = -1;
                } else {
                    data[i] = a == -1 ? -1 : m1*a;
                }
            } else {
                data[i] = Math.max(m1*a, m2*b);
            }
        }
        disableIndices = true;
        recalc = true;
        return true; // all ok and destination group changed
    }


    public void adjustOptimumNormOr(GroupInt item, int m1, int m2) {
        int my = optimum * m1;
        int you = item.getOptimum() * m2;
        if (you > my) {
            optimum = you;
        } else {
            optimum = my;
        }
    }


    private boolean n_or_v2(final GroupInt item) {
        if (size() != item.size()) {
            return false;
        }
        // Same scaling as n_or, but using each side's current maximum as its weight; getMax may
        // trigger a recalculation on either side.
        final int myTotal = getMax();
        final int itemTotal = item.getMax();

        if (myTotal < 1) {
            // copy weight and behave like "or"
            this.weight =     itemTotal;
            return xor(item);
        }
        if (itemTotal < 1) {
            // behave like "or" (remove item)
            this.weight = myTotal;
            return xor(item);
        }
        recalc = true;
        final int gcd = Utils.gcd(myTotal, itemTotal);
        final int m1 = itemTotal / gcd;
        final int m2 = myTotal / gcd;
        this.weight = m1*myTotal;
        adjustOptimumNormOr(item, m1, m2);

        nextIdx = 0;
        for (int i = 0; i < size; ++i) {
            final int a = data[i];
            final int b = item.data[i];
            if (a == -1 || b == -1) {
                data[i] = -1;
            } else {
                final int ma = m1*a;
                final int mb = m2*b;
                if (ma > mb) data[i] = ma;
                else data[i] = mb;
            }
        }
        disableIndices = true;
        recalc = true;
        return true; // all ok and destination group changed
    }


    private boolean n_add(final GroupInt item) {
        if (size() != item.size()) {
            return false;
        }
        final int myWeight = getWeight();
        final int itemWeight = item.getWeight();

        if (myWeight < 1) {
            // copy weight and behave like add
            this.weight =     itemWeight;
            return add(item);
        }
        if (itemWeight < 1) {
            // behave like add
            this.weight = myWeight;
            return add(item);
        }
        recalc = true;
        final int gcd = Utils.gcd(myWeight, itemWeight);
        final int m1 = itemWeight / gcd;
        final int m2 = myWeight / gcd;
        // The new weight is the least common multiple. Example: 4 and 6 give 24 / 2 = 12. The
        // optimum is scaled and summed the same way as the values.
        this.weight = (myWeight*itemWeight) / gcd;

        optimum = optimum*m1 + item.getOptimum()*m2;
        nextIdx = 0;
        for (int i = 0; i < size; ++i) {
            final int a = data[i];
            final int b = item.data[i];
            if (a == -1 || b == -1) {
                data[i] = -1;
            } else {
                data[i] = m1*a + m2*b;
            }
        }
        disableIndices = true;
        return true; // all ok and destination group changed
    }


    private boolean add(final GroupInt item) {
        if (size() != item.size()) {
            return false;
        }
        nextIdx = 0;
        recalc = true;
        // Requires equal sizes; otherwise nothing changes and false is returned.
        optimum += item.getOptimum();
        for (int i = 0; i < size; ++i) {
            final int a = data[i];
            final int b = item.data[i];
            if (a == -1 || b == -1) {
                data[i] = -1;
            } else {
                data[i] = a+b;
            }
        }
        disableIndices = true;
        return true; // all ok and destination group changed
    }


    private boolean max(final GroupInt item) {
        if (size() != item.size()) {
            return false;
        }
        nextIdx = 0;
        optimum = Math.max(optimum, item.getOptimum());
        for (int i = 0; i < size; ++i) {
            final int a = data[i];
            // A position excluded here stays excluded whatever the item holds; a position excluded
            // in the item becomes excluded here.
            if (a == -1) {
                continue;
            }
            final int b = item.data[i];
            if (b == -1) {
                data[i] = -1;
                continue;
            }
            if (b > a) {
                data[i] = b;
            }
        }
        disableIndices = true;
        recalc = true;
        return true; // all ok and destination group changed
    }


    public void includeNulls() {
        for(int idx=0; idx<size; ++idx) {
            if (data[idx] == 0) {
                data[idx] = 1;
            }
        }
        disableIndices = true;
        recalc = true;
    }

    public void excludeNulls() {
        for(int idx=0; idx<size; ++idx) {
            if (data[idx] == 0) {
                data[idx] = -1;
            }
        }
        recalc = true;
    }

    public void setEditedValuesTo(final int value) {
        for(int idx=0; idx<size; ++idx) {
            if (data[idx] > 0) {
                data[idx] = value;
            }
        }
        disableIndices = true;
        recalc = true;
    }

    /**
     * Used to allocate/create arrays.
     *
     * @param in
     */
    private void createArrays(final GroupInt in) {
        if (in == null) {
            return;
        }
        // Arrays only ever grow here, so after a copy they may be longer than size.
        size = (in.data != null) ? in.size : 0;
        int dataSize = 0;
        int binsSize = 0;
        int idxSize = 0;
        if (in.data != null  ) dataSize = in.data.length;
        if (in.bins != null  ) binsSize = in.bins.length;
        if (in.indices != null ) idxSize =  in.indices.length;
        if (data == null || data.length < dataSize) {
            data = new int[dataSize];
        }
        if (bins == null || bins.length < binsSize) {
            bins = new int[binsSize];
        }
        if (indices == null || indices.length < idxSize) {
            indices = new int[idxSize];
        }
    }

    /**
     * copies the array data (data, bins, idx) to initialized arrays.
     *
     * @param in
     */
    private void copyArrays(final GroupInt in) {
        // copy item list
        if (in.data != null && data != null) {
            System.arraycopy(in.data, 0, data, 0, size);
        }
        // copy idx
        if (in.indices != null &&  indices != null) {
            // Only the nextIdx filled entries are copied; if nextIdx is out of range, the whole
            // source list is copied.
            int copySize = (0 <= in.nextIdx && in.nextIdx < in.indices.length ) ? in.nextIdx : in.indices.length;
            System.arraycopy(in.indices, 0, indices, 0,  copySize);
        }
        // copy histogram
        if (in.bins != null && bins != null) {
            System.arraycopy(in.bins, 0, bins, 0, in.bins.length);
        }
    }

    /**
     * just copies the config values (nextIdx, max etc.).
     *
     * @param in
     */
    private void copyVars(final GroupInt in) {
        // vars
        nextIdx     = in.nextIdx;
        max         = in.max;
        level       = in.level;
        cursor      = in.cursor;
        // recalc is copied along, so a stale source also recalculates here on first read. name and
        // disableBins are not copied.
        recalc      = in.recalc;
        disableIndices = in.disableIndices;
        weight      = in.weight;
        optimum     = in.optimum;
    }

    /**
     * copy groupItems "in" into this GroupInt with array data (data, bins, idx)
     *
     * @param in
     */
    public void copy(final GroupInt in) {
        createArrays(in);
        copyArrays(in);
        copyVars(in);
    }

    public int size() {
        return size;
    }

    public int elements() {
        // The bins argument given at construction, as long as the bins have not been enlarged.
        return this.bins == null ? -1 : this.bins.length-1;
    }

    public void normalize(final int m1, final GroupInt item, final int m2) {
        for (int i = 0; i < size; ++i) {
            // data = max(data * m2  ;  item * m1)
            final int m = Math.max(data[i]*m2, item.data[i]*m1);
            // The multipliers are swapped relative to n_or: this side is scaled by m2 and the item
            // by m1. Results of 0 or below become -1, so zero scores are excluded too.
            data[i] = (m > 0) ? m : -1;
            if (data[i] > max) {
                max = data[i];
            }
        }
        disableIndices = true;
        recalc = true;
    }

    public void setData(final int[] data) {
        // The array is stored as given and size stays unchanged, so it must hold at least size
        // entries.
        this.data = data;
        disableIndices = true;
        recalc = true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeight() {
        // Without a positive weight, the current maximum serves as weight. The constructors leave
        // weight at 0, whereas init sets it to 1.
        if (this.weight<1) {
            return getMax();
        }
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getOptimum() {
        return optimum;
    }

    /**
     * Each value is checked for (&gt;0).
     * <li>all elements with &gt;0 are kept and set to 0.
     * <li>all other elements are set to -1 (so these values are also removed on "calc").
     *
     */
    public void filterRequired() {
        // Turns scores into membership flags: positive positions become 0, all others become -1.
        for(int idx=0; idx<size; ++idx) {
            if (data[idx] < 1) {
                data[idx] = -1;
            } else {
                data[idx] = 0;
            }
        }
        disableIndices = true;
        recalc = true;
    }

    /**
     * combine with the given vector (exclusive), so only elements that are present in "vector" will stay in "this".
     * So elements of "this" (=<code>data[]</code>) are set to exactly -1, if the
     * vector contains "-1".
     *
     * @param vector
     */
    public void combineWithExclusionFilter(final GroupInt vector) {
        for (int idx = 0; idx < size; idx++) {
            if (vector.data[idx] == -1) {
                data[idx] = -1;
            }
        }
        recalc = true;
    }

    /**
     * search and exclude maximum elements (equal to vector.getMax()) from "this" by the vector.
     *
     * @param vector for removeable elements with max = vector.getMax()
     */
    public void combineWithMaxExcluding(final GroupInt vector) {
        final int m = vector.getMax();
        // TODO: find "this.size" vs. "vector.size" limit case
        int max = vector.size >= this.size ? this.size : vector.size;
        for (int idx = 0; idx < max; idx++) {
            if (vector.data[idx] == m) {
                data[idx] = -1;
            }
        }
        recalc = true;
    }

    /**
     * search and include only maximum elements (equal to vector.getMax()) from "this" by the vector.
     *
     * @param vector for includable elements with max = vector.getMax()
     */
    public void combineWithMaxIncluding(final GroupInt vector) {
        final int m = vector.getMax();
        // TODO: find "this.size" vs. "vector.size" limit case
        int max = vector.size >= this.size ? this.size : vector.size;
        for (int idx = 0; idx < max; idx++) {
            if (vector.data[idx] < m) {
                data[idx] = -1;
            }
        }
        recalc = true;
    }

    /**
     * Compare given using default-max position
     * @param vector
     * @return false if any position holds the max in both
     */
    public boolean isDifferent(final GroupInt vector) {
        calc();
        vector.calc();
        for (int idx = 0; idx < size; idx++) {
            // Both sides are recalculated first, because max is read as a field here rather than
            // through getMax.
            if ( (data[idx] == max) && (vector.data[idx] == vector.max)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compare given using default-max position
     * @param vector
     * @return true if the max positions of both are the same
     */
    public boolean isEqual(final GroupInt vector) {
        calc();
        vector.calc();
        final int vmax = vector.max;
        for (int idx = 0; idx < size; idx++) {
            if (data[idx] == this.max) {
                if (vector.data[idx] != vmax) {
                    return false;
                }
            } else {
                if (vector.data[idx] == vmax) {
                    return false;
                }
            }
        }
        return true;
    }

    public int getData(final int idx) {
        // Out-of-range positions read as 0, the same as a present position with score 0.
        if (idx < 0 || idx >= size) {
            return 0;
        }
        return data[idx];
    }

    public void setData(final int idx, final int value) {
        // Out-of-range writes are ignored.
        if (0 <= idx && idx < size) {
            data[idx] = value;
            disableIndices = true;
            recalc = true;
        }
    }


    /**
     * Call "eval" function on IntTransformation for given score that is (!=-1).
     *
     * @param transformer
     * @return number of elements which where transformed
     */
    public int transform(final IntTransformation transformer) {
        int changed = 0;

        for (int idx = 0; idx < size; idx++) {
            final int i = data[idx];
            // Excluded positions are never passed to the transformer. Results below 0 are folded
            // to -1 so they read as excluded.
            if(i == -1) {
                continue;
            }
            int n = transformer.eval(i);
            if (n<0) {
                n = -1;
            }
            if (n != i) {
                ++changed;
                data[idx] = n;
            }
        }
        // optimum is transformed too, but unlike the data it is not folded to -1 when negative.
        this.optimum = transformer.eval(this.optimum);
        if (changed > 0) {
            this.disableIndices = true;
            this.recalc = true;
        }
        return changed;
    }
}
