package com.id.shared.consts;

/**
 * Konstanten fuer Allgemeine Text-Param in IDServer und ExecIDPServer
 */
public class KrcheckSharedConstants {

  /**
   * These two are not final, so any code can reassign their -1 at runtime, and every reader then
   * sees the new value.
   */
  public static int EXCEPTION_LOGGER = -1;
  public static int TRANS_NO_JOIN = -1;
  
  /**
   * Status values run 0 to 3. Going by the comments, only FUNKTION_STATUS_VALID means no warnings
   * or parameters remain.
   */
  public static final int  FUNKTION_STATUS_NO = 0 ;                    // Funktion ist nicht aktiviert
  public static final int  FUNKTION_STATUS_WARN = 1 ;                  // Funktion ist nicht vollständig aktiviert (mit Warnungen, Parameter, Parameter-Warnungen)
  public static final int  FUNKTION_STATUS_ERR = 2 ;                   // Funktion ist nicht aktiviert (wegen Fehler)
  public static final int  FUNKTION_STATUS_VALID = 3 ;                 // Funktion hat keine Warnungen, Parameter, Parameter-Warnungen
  
  /**
   * Type codes run from 0 to 32 without gaps. A new type takes the next free number, since reusing
   * one would make two types indistinguishable.
   */
  public static final int  TYP_HINWEIS = 0 ;                           // Hinweise
  public static final int  TYP_KR = 1 ;                                // KR / Warnung
  public static final int  TYP_ICD = 2 ;                               // ICD
  public static final int  TYP_OPS = 3 ;                               // OPS
  public static final int  TYP_DRG = 4 ;                               // GDRG-Fallpauschale
  public static final int  TYP_IfSG = 5 ;
  public static final int  TYP_NO_FUNKTION_OUTPUT = 6 ;                // Diagnose-Warner ohne Output
  public static final int  TYP_WARNUNG = 7 ;                           // neuer Warnertyp mit Behandung wie KR aber gefuellt wie Hinweise
  public static final int  TYP_KR_ICD = 8 ;                            // KR mit ICD-Meldungen
  public static final int  TYP_KR_OPS = 9 ;                            // KR mit OPS-Meldungen
  public static final int  TYP_ICD_KNZ = 10 ;                          // ICD-Schlüsselschalter
  public static final int  TYP_USER_DEF = 11 ;                         // User definierter TDS-Check
  public static final int  TYP_MED_PL = 12 ;                           // Meldepflicht
  public static final int  TYP_ABRECHNUNG = 13 ;
  public static final int  TYP_QS = 14 ;                               // Richtlinie fuer Qualitätssicherung
  public static final int  TYP_G_AEP = 15 ;                            // G-AEP-Fallpauschale (Warner, in G-AEP-Sicht)
  public static final int  TYP_AMBULANT = 16 ;                         // Für ambulante Falschsicht-Warner
  public static final int  TYP_LQS = 17 ;                              // Richtlinie für Landes-Qualitätssicherung
  public static final int  TYP_NUB = 18 ;                              // Richtlinie für NUB
  public static final int  TYP_AKR = 19 ;                              // alte KR-Ausgabe
  public static final int  TYP_AKR_ICD = 20 ;
  public static final int  TYP_SEG = 21 ;
  public static final int  TYP_FOKA = 22 ;
  public static final int  TYP_QI = 23 ;
  public static final int  TYP_QI_USER_DEF = 24 ;
  public static final int  TYP_INTERN = 25 ;
  public static final int  TYP_QUALI = 26 ;                            // Warner und AP aus dem Qualitätssicherungs-Szenario (Modul Leistungen)
  public static final int  TYP_KVG = 27 ;
  
  public static final int  TYP_KR_PSYCH = 28 ;                         // Oesterreich
  public static final int  TYP_KR_PEPP = 29 ;
  public static final int  TYP_KR_MEDI = 30 ;
  public static final int  TYP_KR_EBENSO = 31 ;

  public static final int  TYP_TR = 32 ;                              // Touristische Reisemedizin

  /**
   *  Profil
   */
  public static final String  PROFIL_DRG = "D" ;
  /**
   * Profiles are one-letter strings, unlike the int codes above, so they are compared as strings.
   */
  public static final String  PROFIL_PSYCH = "P" ;
  
  /**
   * Language ids are fixed sparse numbers, not indices into a list. Only these two are defined
   * here.
   */
  public static final int LANGUAGE_ID_FR = 4; 
  public static final int LANGUAGE_ID_IT = 9; 
  
} // Class
