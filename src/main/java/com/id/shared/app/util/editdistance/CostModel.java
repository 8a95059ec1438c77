package com.id.shared.app.util.editdistance;

/**
 * Float.POSITIVE_INFINITY means "not allowed". Adding any finite cost to it stays infinite, so one
 * forbidden step blocks the whole alignment.
 */
public interface CostModel {

    /** Max length of substitutions */
    public static final int WINDOW = 3;

    public static final char SPLIT_CHAR = '\u00AD';//soft hyphen


    // rules for basic operations

    public float delete();
    /**
     * Context variant. lastSource is '\0' at the start of the source, as CompletionCostModel
     * asserts.
     */
    public float delete(char lastSource, char source);
    public float insert();
    public float insert(char lastTarget, char target);
    public float split();

    /**
     * @param source
     * @param target
     * @return position-independent distance of a substitution source->target
     */
    public float substitute(char source, char target);

   /**
    * position-dependent distance of a substitution lastSource+source->lastTarget+target.
    */
    public float substitute21(char source, char target, char lastSource);
    public float substitute12(char source, char lastTarget, char target);

    /**
     * Two-by-two replacement. CompletionCostModel forbids it by returning infinity.
     */
    public float substitute22(char source1, char target1,
            char source2, char target2);
    /**
     * Special cases in context dependency, e.g. additional cost for keyboard operation:
     * <code>substitute(b, c) >= Float.POSITIVE_INFINITY</code> should imply
     * <code>substituteAfter(b, c, *) >= Float.POSITIVE_INFINITY</code>, but not
     * vice versa.
     * Refers to lastTarget, e.g. using keyboard model.
     */
    public float substituteAfter(char a, char b, char lastA,char lastB);

    /**
     * @param sourceStart inclusive>=0
     * @param sourceEnd  exlusive<=source.length()
     * @param targetStart inclusive>=0
     * @param targetEnd  exlusive<=target.length()
     * @param cache match/mismatch, start/end, source>index>target
     * @return context-dependent distance
     */
    public float computeCost(int sourceStart, int sourceEnd,  char lastSource, char source,
                             int targetStart, int targetEnd,  char lastTarget, char target, float[][] cache);

    /**
     * @return true if algorithm is symmetric
     */
    public boolean isSymmetric();

    /**
     * @return true if distinction between upper- and lowercase matters
     */
    public boolean isCaseSensitive();

    /** Cost of a completion */
    public float complete();

    /** Discount for completions **/
    public float getCompletionDiscount();

}
