package com.id.shared.app.util.editdistance;

/** German transformation rules
 *
 */
public class CompletionCostModelGerman extends CompletionCostModel {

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
        switch (a){
        // A c may become k or z; the k check returns first, and anything else leaves the switch as
        // infinity.
        case 'c': if (b=='k') return C_TO_K_COST;
                  if (b=='z') return C_TO_Z_COST; break;
        case 'k': if (b=='c') return K_TO_C_COST; break;
        case 'z': if (b=='c') return Z_TO_C_COST; break;
        }
        return Float.POSITIVE_INFINITY;
    }

    @Override
    public float substituteAfter(char a, char b, char lastA, char lastB){
        final float costs = substitute(a, b);
        if (costs >= Float.POSITIVE_INFINITY){
            return costs;
        }
        // The check also runs when the current chars are equal. For example, source "ca" to target
        // "ka" costs 0.5 + 0, while "ce" to "ke" becomes infinite at the e.
        switch (lastA){
        case 'c':
            if (lastB=='k'){
                // isConsonant excludes uppercase letters and 'y', so those reject the preceding
                // c/k exchange.
                if (a!='a' && a!='o' && a!='u' && !isConsonant(a)){
                    return Float.POSITIVE_INFINITY;
                }
            }
            else if (lastB=='z'){
                if (a!='e' && a!='i' && a!='y' && a!='\u00E4'&& a!='\u00F6'){
                    return Float.POSITIVE_INFINITY;
                }
            } break;
        case 'k':
            if (lastB=='c'){
                if (a!='a' && a!='o' && a!='u' && !isConsonant(a)){
                    return Float.POSITIVE_INFINITY;
                }
            } break;

        case 'z':
            if (lastB=='c'){
                if (a!='e' && a!='i' && a!='y' && a!='\u00E4'&& a!='\u00F6'){
                    return Float.POSITIVE_INFINITY;
                }
            } break;
        }
        return costs;
    }
 }
