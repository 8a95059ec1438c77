/*
 * Sex and body-side codes as ints, with conversions between single letters and those codes; two
 * status strings mark a result as a proposal or as coded.
 */
package com.id.shared.consts;

import com.id.shared.debug.Debug;

public class Constants {

    public static final int ID_UNKNOWN = 0;
    public static final int ID_MALE    = 1;
    public static final int ID_FEMALE  = 2;
    public static final int ID_LEFT  = 3;
    public static final int ID_RIGHT  = 4;
    public static final int ID_BOTH  = 5;
    
    /**
     * Vorschlag
     */
    public static final String PROPOSAL_STATUS = "PROPOSAL";

    /**
     * Verkodet
     */
    public static final String CODED_STATUS = "CODED";    

    /**
     * Letters are compared ignoring case and checked in order, and any other text returns -1. A
     * null name is printed by the trace call, then reaches equalsIgnoreCase and throws
     * NullPointerException.
     */
    public static int getConst(String constname) {
        Debug.doPrintln("Klasse: KrcheckSharedConstants, Methode: getConst() constname="+constname, Debug.kTraceLevel);
        if (constname.equalsIgnoreCase("X")) 
        	return ID_UNKNOWN;
        if (constname.equalsIgnoreCase("L")) 
        	return ID_LEFT;
        if (constname.equalsIgnoreCase("R")) 
        	return ID_RIGHT;
        if (constname.equalsIgnoreCase("B")) 
        	return ID_BOTH;
        if (constname.equalsIgnoreCase("M")) 
        	return ID_MALE;
        // Both W and F give ID_FEMALE, so getConst("F") is 2 and getConstText(2) returns "W", not
        // "F".
        if (constname.equalsIgnoreCase("W") || constname.equalsIgnoreCase("F")) 
        	return ID_FEMALE;

        return -1;
    } // getConst

    public static String getConstText(int constvalue) {
        Debug.doPrintln("Klasse: KrcheckSharedConstants, Methode: getConstText() const="+constvalue, Debug.kTraceLevel);
        switch(constvalue) {
            case Constants.ID_LEFT:
                return "L";
            case Constants.ID_RIGHT:
                return "R";
            case Constants.ID_BOTH:
                return "B";
            case Constants.ID_MALE :
                return "M";
            case Constants.ID_FEMALE :
                return "W";
            case Constants.ID_UNKNOWN :
                return "X";
        }
        // Values outside 0 to 5 return the empty string.
        return "";
    } // getConstText

}
