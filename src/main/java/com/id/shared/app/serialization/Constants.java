/*
 * Shared numeric and string constants, implicitly public static final as interface fields. They
 * cover byte tags naming the kind of serialized page, deprecated int codes for connection kinds,
 * bit-flag meta values, lowercase file-type names and the byte widths of primitive fields.
 * Implementing or importing the interface makes them usable without qualification.
 */
package com.id.shared.app.serialization;

public interface Constants {

	/**
	 * TYPE_VERSION is an int, while the page tags below are bytes numbered from 1.
	 */
	int TYPE_VERSION = 0;

	/** Bag */
	byte TYPE_OFFSET_BAG_PAGE = 1;
	
	/** IntegerSet */
	byte TYPE_INTEGER_SET_PAGE = 2;
	
	/** SemanticNetworkIndices */
	byte TYPE_SEMNET_INDEX_PAGE = 3;

	/** TextConnections*/
	byte TYPE_TEXTCONNECTION_PAGE = 4;

	/** ExtendedWingertLexicon */
	byte TYPE_WINGERTLEXICON_PAGE = 5;


	/** MorphologicalEntryList */
	byte TYPE_SEGMENTLEXICON_PAGE = 6;

	/** Segment order */
	byte TYPE_SEGMENTORDER_PAGE = 7;
	byte TYPE_PHARMANET_PAGE = 8;

	/** LanguageInfo */
	byte TYPE_LANGUAGE_INFO_PAGE = 9;

	byte TYPE_RESERVED2 = 10;

	byte TYPE_CONDENSEDCONCEPT_PAGE = 11;
	
	byte TYPE_CONDENSEDCODE_PAGE = 12;

	byte TYPE_TEXTWNCCHAIN_PAGE = 13;
	
	byte TYPE_GROUPER_PAGE = 14;

	/** KRCheckList (Ausnahmeliste fuer KR-Pruefung) */
	byte TYPE_KRCHECK_PAGE = 15;

	/** KRCheckList für CH basierende Klassifikationen (KFT / Pruefung) */
	byte TYPE_KRCHECK_CH_PAGE = 16;
	
	/** Speichern von {MSN} X {MSN} == Dim der Nachbarschaften
	*/
	byte TYPE_SIMILARITY_NEIGHBOURHOODS = 17;
	
	/** Speichern ueber 2 Ebenen
	*/
	byte TYPE_MSN_INDICES_AS_ARRAY = 18;
	
	/** AbstractPag- bzw. NGramSerializationMeasure
	 */
	byte TYPE_SERIALIZATION_MEASURE_PAGE = 19;

	@SuppressWarnings("unused")
	@Deprecated
	int CONNECTIONS_DIAGNOSIS = 0;

	@SuppressWarnings("unused")
	@Deprecated
	int CONNECTIONS_PROCEDURES = 1;

	@SuppressWarnings("unused")
	@Deprecated
	int CONNECTIONS_MATERIALS = 2;

	@SuppressWarnings("unused")
	@Deprecated
	int CONNECTIONS_NEG_DIAGNOSIS = 3;

	@SuppressWarnings("unused")
	@Deprecated
	int CONNECTIONS_NEG_PROCEDURES = 4;

	@SuppressWarnings("unused")
	@Deprecated
	int CONNECTIONS_CODETEXT = 5;

	@SuppressWarnings("unused")
	@Deprecated
	int CONNECTIONS_NEG_MATERIALS = 6;

	@Deprecated
	int CONNECTIONS_USER_DIAGNOSIS = 100;

	@Deprecated
	int CONNECTIONS_USER_PROCEDURES = 101;

	@Deprecated
	int CONNECTIONS_USER_MATERIALS = 102;
	
	/**
	 * The META values are distinct powers of two, so several can be combined in one int with
	 * bitwise OR and tested with AND; for example 1|8 gives 9, which holds both META_STOPINDEX and
	 * META_PRECOORDINATEDINDEX.
	 */
	int META_STOPINDEX = 1;
	int META_SECONDARYINDEX = 2;
	int META_UNSPECIFICINDEX = 4;
	int META_PRECOORDINATEDINDEX = 8;
	int META_QUANTITYINDEX = 16;

	String FILETYPE_TEXTCONNECTIONS = "textconnections";
	String FILETYPE_SEMANTICNETWORK = "semanticnetwork";
	String FILETYPE_SEGMENTLEXICON = "segmentlexicon";
	String FILETYPE_WINGERTLEXICON = "wingertlexicon";
	String FILETYPE_CONDENSEDCONCEPT = "condensedconcept";
	String FILETYPE_GROUPER = "grouper";
	String FILETYPE_KRCHECK = "krcheck";
	String FILETYPE_KRCHECK_CH = "krcheck_ch";
	String FILETYPE_PHARMANET = "pharmanet";
	String FILETYPE_WNCNAMES = "wncnames";
	String FILETYPE_WNCINDICES = "wncindices";
	String FILETYPE_MYPHARMACY = "mypharmacy";
	String FILETYPE_CONCEPTUSERFILTER = "conceptuserfilter";
	String FILETYPE_SEGMENTCONNECTIONS = "segmentconnections";
	String FILETYPE_PHARMA_TEXTS = "phramatexts";
	String FILETYPE_PHARMA_REFCHAINS = "pharmarefchains";
	
	/**
	 * These two tags reuse 17 and 18, the same values as TYPE_SIMILARITY_NEIGHBOURHOODS and
	 * TYPE_MSN_INDICES_AS_ARRAY, so the byte value alone does not tell them apart.
	 */
	byte	TYPE_AKR_KRW_PAGE = 17;
	byte	TYPE_AKR_ICD_PAGE = 18;
	String FILETYPE_AKR_KRW = "krw";
	String FILETYPE_AKR_ICD = "icd";
	
	/**
	 * INT_SIZE and LONG_SIZE equal the byte widths of Java int and long.
	 */
	int INT_SIZE = 4;
	int LONG_SIZE = 8;
	int META_SIZE = 5;
}
