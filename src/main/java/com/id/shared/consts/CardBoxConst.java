/*
 * Shared integer action codes and string keys for card-box operations. The action codes form a
 * dense range from ACTION_NONE 0 to ACTION_RESET_LOCKCOUNT 10, covering search, count, add,
 * delete, update and lock-count changes. The string constants name fields or parameters by their
 * text.
 */
package com.id.shared.consts;

public class CardBoxConst {

//--------------------------------------- Action --------------------

    public static final int ACTION_NONE            = 0;
    /**
     * Codes run consecutively without gaps: the searches take 1 to 3, COUNT takes 4, the writes
     * ADD, DELETE and UPDATE take 5 to 7, and the lock-count actions take 8 to 10. A new code
     * needs a value that is not yet used, or two actions would become indistinguishable.
     */
    public static final int ACTION_SEARCH          = 1;
    public static final int ACTION_SEARCHTEXT      = 2;
    public static final int ACTION_SEARCHCONNECTED = 3;
    public static final int ACTION_COUNT           = 4;
    public static final int ACTION_ADD             = 5;
    public static final int ACTION_DELETE          = 6;
    public static final int ACTION_UPDATE          = 7;
    public static final int ACTION_INC_LOCKCOUNT   = 8;
    public static final int ACTION_DEC_LOCKCOUNT   = 9;
    public static final int ACTION_RESET_LOCKCOUNT = 10;

//--------------------------------------- Definitionen --------------------

    public static final String ACTION             = "ACTION";
    /**
     * Most keys equal their constant name, but three differ: CONCEPT_TEXT is "KATTEXT", CODECOUNT
     * is "CODE_COUNT" and CONCEPT_INFO is "CONCEPT". Code that matches keys by text must therefore
     * use the value, not the Java name.
     */
    public static final String OID                = "OID";
    public static final String COUNT              = "COUNT";
    public static final String NAME               = "NAME";
    public static final String TEXT               = "TEXT";
    public static final String PW                 = "PW";
    public static final String FULLTEXT           = "FULLTEXT";
    public static final String TYPE               = "TYPE";
    public static final String ENTRYTYPE          = "ENTRYTYPE";
    public static final String SUBTYPE            = "SUBTYPE";
    public static final String CODETYPE           = "CODETYPE";
    public static final String DIAGTYPE           = "DIAGTYPE";
    public static final String COMMENT            = "COMMENT";
    public static final String COLOR              = "COLOR";
    public static final String COLORBGRND         = "COLORBGRND";
    public static final String STRUCTCODE         = "STRUCTCODE";
    public static final String CONCEPT_OID        = "CONCEPT_OID";
    public static final String CONCEPT_IDENTNR    = "CONCEPT_IDENTNR";
    public static final String CONCEPT_TEXT       = "KATTEXT";
    public static final String CODE               = "CODE";
    public static final String CODECOUNT          = "CODE_COUNT";
    public static final String CANEDIT            = "CANEDIT";
    public static final String LOCKCOUNT          = "LOCKCOUNT";
    public static final String CARDBOX            = "CARDBOX";
    public static final String CARD               = "CARD";
    public static final String CARDENTRY          = "CARDENTRY";
    public static final String PATH               = "PATH";
    public static final String OID_PATH           = "OID_PATH";
    public static final String DEFAULTCHECK       = "DEFAULTCHECK";
    public static final String POSITION           = "POSITION";
    public static final String CONCEPT_INFO       = "CONCEPT";
    public static final String CONCEPT_FORMAT     = "CONCEPT_FORMAT";
    public static final String UPDATE_INDEX       = "UPDATE_INDEX";
    public static final String PARENT_OID         = "PARENT_OID";
    public static final String CARDBOX_DB_IDENT   = "CARDBOX_DB_IDENT";
    public static final String MODIFICATION_USER  = "MODIFICATION_USER";
    public static final String MODIFICATION_DATE  = "MODIFICATION_DATE";
    public static final String CREATION_USER      = "CREATION_USER";
    public static final String CREATION_DATE      = "CREATION_DATE";
    public static final String LINK_TYPE          = "LINK_TYPE";
    public static final String TOTALAMOUNT	      = "TOTALAMOUNT";
    public static final String TOTALUNIT	      = "TOTALUNIT";

    
}
