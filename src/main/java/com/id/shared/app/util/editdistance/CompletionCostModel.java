/*
 * Cost model for matching a source string against a target when only one-for-one substitutions and
 * completion may be used. Delete, insert, transpose, split and 2:2 substitution all cost positive
 * infinity, so any alignment using them is ruled out. substitute charges 0 for equal chars and
 * complete(), which is 1, when the target char is '\0', and it marks everything else infinite;
 * language subclasses widen it.
 */
package com.id.shared.app.util.editdistance;

public class CompletionCostModel extends PrimitiveCostModel {

    /**
     * The completion step in computeCost is allowed only once targetEnd has reached this length.
     */
    private static final int COMPLETION_MIN_LEN  = 3;

    @Override
    public boolean isSymmetric(){
        return false;
    }

    @Override
    public float delete(){
        return Float.POSITIVE_INFINITY;
    }
    @Override
    public float insert(){
        return Float.POSITIVE_INFINITY;
    }
    @Override
    public float insert(char lastTarget, char target){
        return Float.POSITIVE_INFINITY;
    }
    @Override
    public float substitute(char source, char target){
        if (source==target){
            return 0.0f;
        }
        if (target=='\0'){
            return complete();
        }
        return Float.POSITIVE_INFINITY;
    }
    @Override
    public float transpose(){
        return Float.POSITIVE_INFINITY;
    }
    @Override
    public float split(){
        return Float.POSITIVE_INFINITY;
    }
    /**
     * The cache is a rolling window whose row is sourceStart % WINDOW (WINDOW is 3), so
     * sourceStart 4 reads row 1. With equal starts the cost is a substitution; when the source is
     * ahead and exactly one target char is covered with targetEnd at least 3, it costs completion.
     * For example, sourceStart 5, targetStart 2 and targetEnd 3 give cache[2][3] + 1; every other
     * case is infinite.
     */
    @Override
    public float computeCost(int sourceStart, int sourceEnd,  char lastSource, char source,
            int targetStart, int targetEnd,  char lastTarget, char target, float[][] cache) {

        // Checked only with assertions enabled: a position is the first exactly when its previous
        // char is '\0'.
        assert (sourceStart==0) == (lastSource=='\0');
        assert (targetStart==0) == (lastTarget=='\0');

        final int colSource = sourceStart % WINDOW;

        if (sourceStart == targetStart){// substitution
            return cache[colSource][targetStart] + substituteAfter(source, target, lastSource, lastTarget);
        }
        else if (sourceStart > targetStart // deletion
                && targetStart + 1 == targetEnd // single target char?
                &&  targetEnd >= COMPLETION_MIN_LEN){ // target long enough?
            return cache[colSource][targetStart+1] + complete();
        }

        else return Float.POSITIVE_INFINITY;//impossible to map
    }

    @Override
    public float substitute22(char source1, char target1, char source2,	char target2) {
        return Float.POSITIVE_INFINITY;
    }

    @Override
    public float complete(){
        return 1.0f;
    }

    /**
     * Infinite here; subclasses that allow accent folding return a finite cost.
     */
    public float accentSubstitution() {
        return Float.POSITIVE_INFINITY;
    }

    /**
     * Covers lowercase ASCII consonants only, without 'y'; uppercase letters count as
     * non-consonants.
     */
    protected boolean isConsonant(char c){
        switch(c){
        case 'b':
        case 'c':
        case 'd':
        case 'f':
        case 'g':
        case 'h':
        case 'j':
        case 'k':
        case 'l':
        case 'm':
        case 'n':
        case 'p':
        case 'q':
        case 'r':
        case 's':
        case 't':
        case 'v':
        case 'w':
        case 'x':
        case 'z':
            return true;
        default: return false;
        }
    }
}
