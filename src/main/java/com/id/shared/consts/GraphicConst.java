/*
 * Integer codes for picture object types and for views of a picture, plus conversion between view
 * codes and one-letter view names. getConst and getConstText handle only the view category; every
 * other category gives -1 or the empty string. The two conversions are not exact inverses, because
 * several letters share one view.
 */
package com.id.shared.consts;

/**
 * Diese Klasse stellt Konstanten fuer die Grafik-Vorgaben dar.
 * ################################################################
 * ACHTUNG:
 * sobald zukuenftig zusaetzliche Konstanten eingefuehrt werden,
 * muss die Konstante PICTURE_CONST_COUNT entsprechend erhöht werden.
 * ################################################################
 */

public class GraphicConst {

	/**
	 * declares number of existing constants; increase this
	 * value, whenever you add new constants
	 */
	public static final int PICTURE_CONST_COUNT = 15;
	
//	*******************************************************************
//	*** Konstanten für die Objekttypen, mit denen die Klasse Picture
//	*** umgehen kann.
//	*******************************************************************
//	*******************************************************************
	public static final int PICTUREROOT = 0; 
	/**
	 * The picture types run from PICTUREROOT 0 to PICTUREBODYSYSTEM 14. These fifteen values are
	 * what PICTURE_CONST_COUNT holds, so adding a type means raising that count.
	 */
	public static final int PICTUREGROUP = 1; 
	public static final int PICTURE = 2; 
	public static final int PICTUREIMAGES = 3; 
	public static final int PICTUREIMAGE = 4;
	public static final int PICTUREDEFINITIONS = 5;
	public static final int PICTUREDEFINITION = 6;
	public static final int PICTURESEGMENT = 7;
	public static final int PICTURETUPLE = 8;
	public static final int PICTUREDEFMAPS = 9;
	public static final int PICTUREDEFMAP = 10;
	public static final int PICTUREDEFMAPCOLORS = 11;
	public static final int PICTUREDEFMAPCOLOR = 12;
	public static final int PICTUREBODYPART = 13;
	public static final int PICTUREBODYSYSTEM = 14;



//  *************************************************
//	*** Konstanten für die Art der Sicht
//	*************************************************
	public static final int CATEGORIE_VIEW  = 0;
	/**
	 * CATEGORIE_PLANE is accepted as an argument but falls into the default branch of both
	 * conversions. For it, getConst returns -1 and getConstText returns the empty string.
	 */
	public static final int CATEGORIE_PLANE = 1;
	/**
	 * MAX_VIEWS is 16 because the view codes VIEW_UNKNOWN to VIEW_ZCUT take the consecutive values
	 * 0 to 15. VIEW_3D lies outside that range at 100.
	 */
	public static final int MAX_VIEWS = 16;
    public static final int VIEW_UNKNOWN   = 0;
    public static final int VIEW_PALMAR	   = 1;
    public static final int VIEW_DORSAL= 2;    	
    public static final int VIEW_VENTRAL= 3; 
    public static final int VIEW_ANTERIOR= 4;        
    public static final int VIEW_POSTERIOR= 5;    
    public static final int VIEW_CAUDAL= 6;    
    public static final int VIEW_APICAL= 7;     
    public static final int VIEW_ULNAR= 8;    
    public static final int VIEW_RADIAL= 9;    
    public static final int VIEW_LATERAL = 10; 
    public static final int VIEW_MEDIAL= 11;    
    public static final int VIEW_PLANTAR = 12; 
  	public static final int VIEW_XCUT = 13; 
    public static final int VIEW_YCUT = 14; 
   	public static final int VIEW_ZCUT = 15; 
   	// 3D view
   	public static final int VIEW_3D = 100;
    
//  **************************************************
//	***   Definitionen
//	**************************************************
	/**
	 * ermittelt zu einem String-Wert die Konstante
	 */
    public static int getConst(String constname, int categorie) {
        // Null returns -1 before trimming, so the trim calls below never see null.
        if (constname == null)
        	return -1;
        switch(categorie) {
            case CATEGORIE_VIEW: 
                // Each test trims and ignores case, so " f " gives VIEW_ANTERIOR and an all-blank
                // name gives VIEW_UNKNOWN. Posterior answers to both B and H, and A and O both
                // give VIEW_APICAL.
                if (constname.trim().equalsIgnoreCase(""))
                	return VIEW_UNKNOWN;
                if  (constname.trim().equalsIgnoreCase("F"))
                	return VIEW_ANTERIOR;
                if  (constname.trim().equalsIgnoreCase("B"))
                	return VIEW_POSTERIOR;
                if  (constname.trim().equalsIgnoreCase("H"))
                	return VIEW_POSTERIOR;
                if  (constname.trim().equalsIgnoreCase("L"))
                	return VIEW_LATERAL;
                if  (constname.trim().equalsIgnoreCase("M"))
                	return VIEW_MEDIAL;
                if  (constname.trim().equalsIgnoreCase("A"))
                	return VIEW_APICAL;
                if  (constname.trim().equalsIgnoreCase("O"))
                	return VIEW_APICAL;
                if  (constname.trim().equalsIgnoreCase("C"))
                	return VIEW_CAUDAL;
                if  (constname.trim().equalsIgnoreCase("U"))
                	return VIEW_ULNAR;
                if  (constname.trim().equalsIgnoreCase("D"))
                	return VIEW_DORSAL;
                if  (constname.trim().equalsIgnoreCase("R"))
                	return VIEW_RADIAL;
                if  (constname.trim().equalsIgnoreCase("S"))
                	return VIEW_PLANTAR;
                if  (constname.trim().equalsIgnoreCase("P"))
                	return VIEW_PALMAR;
               if  (constname.trim().equalsIgnoreCase("X"))
                	return VIEW_XCUT;
               if  (constname.trim().equalsIgnoreCase("Y"))
                	return VIEW_YCUT;
                if  (constname.trim().equalsIgnoreCase("Z"))
                	return VIEW_ZCUT;
                if  (constname.trim().equalsIgnoreCase("V"))
                	return VIEW_VENTRAL;
                // A name that matches no letter, such as "Q" or a two-letter string, leaves the
                // switch here and the method returns -1.
                break; 
            default:
                break;
        }
        return -1;
    }


    /**
     * liefert zu einer int-Konstanten ihren String-Wert
     */
    public static String getConstText(int value, int categorie) {
        // Shared letters map back to only one of them: VIEW_POSTERIOR gives "H" and VIEW_APICAL
        // gives "A". So getConst("B") followed by getConstText returns "H".
        switch(categorie) {
            case CATEGORIE_VIEW:
                switch (value) {
                // VIEW_UNKNOWN gives the empty string, and so do VIEW_3D and any other value with
                // no case. Passed back to getConst, that empty string yields VIEW_UNKNOWN 0, so
                // 100 does not round-trip.
                case VIEW_UNKNOWN: return "";
                case VIEW_PALMAR: return "P";
                case VIEW_DORSAL: return "D";
                case VIEW_VENTRAL: return "V";
                case VIEW_ANTERIOR: return "F";
                case VIEW_POSTERIOR: return "H";
                case VIEW_CAUDAL: return "C";
                case VIEW_APICAL: return "A";
                case VIEW_ULNAR: return "U";
                case VIEW_RADIAL: return "R";
                case VIEW_LATERAL: return "L";
                case VIEW_MEDIAL: return "M";
                case VIEW_PLANTAR: return "S";
                // für Schnitte
                case VIEW_XCUT: return "X";
                case VIEW_YCUT: return "Y";
                case VIEW_ZCUT: return "Z";
                }
                break;
            default:
                break;
        }
        return "";
    }

} // GraphicConst
