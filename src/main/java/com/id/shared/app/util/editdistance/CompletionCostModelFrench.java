/*
 * Adds French rules on top of the completion model: a vowel exchanged for one of its accented
 * variants costs 0.1, and c and k exchange for 0.5 each way. Equal chars still cost 0, a '\0'
 * target costs 1, and every other pair stays infinite. substituteAfter keeps an infinite
 * substitution infinite and otherwise checks the previous pair for a c/k exchange before returning
 * the plain cost.
 */
package com.id.shared.app.util.editdistance;

public class CompletionCostModelFrench extends CompletionCostModel {

    private static final float ACCENT_CONVERSION_COST= 0.1f;
    public static final float C_TO_Z_COST = 0.5f;
    public static final float C_TO_K_COST = 0.5f;
    public static final float Z_TO_C_COST = 0.5f;
    public static final float K_TO_C_COST = 0.5f;


    @Override
    public float substitute(char a, char b){
        if (a==b){// same letter
            return 0.0f;
        }
        if (b=='\0'){
            return complete();
        }
        switch (a){// substitutions

        // The target sets for a, o and u list no diaeresis form, so a source with a diaeresis maps
        // to the plain vowel for 0.1, but a plain vowel to its diaeresis form falls through to
        // infinity.
        case 'a': case '\u00E0': case '\u00E1': case '\u00E2': case '\u00E4': if (b=='a'||b=='\u00E0'||b=='\u00E1'||b=='\u00E2') return ACCENT_CONVERSION_COST; break;
        // Only c to k is finite for c; c to z has no case and ends as infinity.
        case 'c': if (b=='k') return C_TO_K_COST; break;
        case 'e': case '\u00E8': case '\u00E9': case '\u00EA': case '\u00EB': if (b=='e'||b=='\u00E8'||b=='\u00E9'||b=='\u00EA'||b=='\u00EB') return ACCENT_CONVERSION_COST; break;
        case 'i': case '\u00EC': case '\u00ED': case '\u00EE': case '\u00EF': if (b=='i'||b=='\u00EC'||b=='\u00ED'||b=='\u00EE'||b=='\u00EF') return ACCENT_CONVERSION_COST; break;
        case 'k': if (b=='c') return K_TO_C_COST; break;
        case 'o': case '\u00F2': case '\u00F3': case '\u00F4': case '\u00F6': if (b=='o'||b=='\u00F2'||b=='\u00F3'||b=='\u00F4') return ACCENT_CONVERSION_COST; break;
        case 'u': case '\u00F9': case '\u00FA': case '\u00FB': case '\u00FC': if (b=='u'||b=='\u00F9'||b=='\u00FA'||b=='\u00FB') return ACCENT_CONVERSION_COST; break;
        case 'y': case '\u00FD':  if (b=='y'||b=='\u00FD') return ACCENT_CONVERSION_COST; break;
        default: break;
        }
        return Float.POSITIVE_INFINITY;
    }

    @Override
    public float substituteAfter(char a, char b, char lastA, char lastB){
        final float costs = substitute(a, b);
        // An impossible substitution stays impossible whatever its context, as the CostModel
        // contract requires.
        if (costs >= Float.POSITIVE_INFINITY){
            return costs;
        }
        // The previous source/target pair decides whether a c/k exchange just made still holds
        // given the current source char.
        switch (lastA){// test if substitution is allowed in combination with the following char a
        case 'k':
            if (lastB=='c' && !enablesSubstitutionCK(a)){
                return Float.POSITIVE_INFINITY;
            }
            break;
        case 'c':
            if (lastB=='k' && !enablesSubstitutionCK(a)){
                return Float.POSITIVE_INFINITY;
            }
            break;
        default:
            break;
        }
        return costs;
    }

    /**
     * Returns true for every char, so these context checks never change the cost.
     */
    private boolean enablesSubstitutionCK(char a){
        return true;
    }

    /**
     * Makes accent folding finite at the same 0.1 used in substitute.
     */
    @Override
    public float accentSubstitution(){
        return ACCENT_CONVERSION_COST;
    }

}
