/*
 * Rewrites product-description text through chained regex replacements chosen by a bit mask.
 * normalizeText inserts a space between a number and a weight, volume or length unit for each
 * selected bit. If the last bit is set, it then passes the result to normalizeTextExt. That method
 * applies fixed patterns, then three static tables in order: abbreviations that gain a space after
 * their dot, whole-word replacements and substring replacements. Each step works on the previous
 * step's output, so the order of steps and entries decides the result.
 */
package com.id.shared.app.util;

public class TextNormalizationUtils {
	
	private TextNormalizationUtils() {}
	
	/**
	 * Distinct bits that can be combined, e.g. NORMALIZE_WEIGHTS | NORMALIZE_VOLUMES = 3 runs both
	 * unit steps.
	 */
	public static final int NORMALIZE_WEIGHTS = 1;
	public static final int NORMALIZE_VOLUMES = 2;
	public static final int NORMALIZE_LENGTHS = 4;
	public static final int NORMALIZE_ABDAMED = 8;
	
	/**
	 * With flags 0 the text comes back unchanged; with any flag set, a null text throws
	 * NullPointerException from replaceAll.
	 */
	public static String normalizeText(String text, int flags) {
		
		if ((flags & NORMALIZE_WEIGHTS) == NORMALIZE_WEIGHTS) {
			// The leading digit 1-9 and a \b on each side turn "250mg" into "250 mg" but leave
			// "05mg", "A250mg" and "250mgx" alone.
			text = text.replaceAll("\\b([1-9][0-9]*)(mg|g|kg)\\b", "$1 $2");
		}
		
		if ((flags & NORMALIZE_VOLUMES) == NORMALIZE_VOLUMES) {
			text = text.replaceAll("\\b([1-9][0-9]*)(ml|l)\\b", "$1 $2");
		}
		
		if ((flags & NORMALIZE_LENGTHS) == NORMALIZE_LENGTHS) {
			// For "5mm" the m alternative is tried first, the trailing \b fails before the second
			// m, and backtracking to mm gives "5 mm".
			text = text.replaceAll("\\b([1-9][0-9]*)(m|mm|cm)\\b", "$1 $2");
		}
		
		if ((flags & (NORMALIZE_ABDAMED)) == NORMALIZE_ABDAMED) {
			text = normalizeTextExt(text);
		}
		
		return text;
	}
	
	
	
	/**
	 * The chain turns ¼ into a space and puts spaces around an x between digits and around a +
	 * between non-space characters. It splits any digit run followed by letters and turns ?g, ?l
	 * and a ? after digits into the micro sign. The x pattern runs twice because matches do not
	 * overlap: "2x3x4" becomes "2 x 3x4", then "2 x 3 x 4". "5?g" becomes "5 µg", since the ?
	 * blocks the digit-letter split.
	 */
	public static String normalizeTextExt(String text) {
		// \u00bc  1/4´
		text = 
			text.replaceAll("\u00bc", " ")
		    .replaceAll("([0-9]+)[xX]([0-9]+)","$1 x $2")
			.replaceAll("([0-9]+)[xX]([0-9]+)","$1 x $2")
			.replaceAll("(\\S)\\+(\\S)", "$1 + $2")
			.replaceAll("\\b([0-9]+)([a-zA-Z]+)\\b", "$1 $2")
			.replaceAll("\\?g"," \u00B5g")
			.replaceAll("\\?l"," \u00B5l")
			.replaceAll("([0-9]+)\\?","$1 \u00B5");
		
		// There is no leading \b, so an entry also matches the end of a longer word: "Dr.Kern" and
		// "Bau.X" both gain a space. "Dr. Kern" stays as it is because the dot must be followed by
		// a non-space character.
		for (int i = 0;i < addSpace.length;i++) {
			text = text.replaceAll(addSpace[i] + "\\.(\\S)", addSpace[i] + ". $1");
		}

		for (int i = 0;i < wordReplace.length;i++) {
			// Thanks to the \b on both sides, "Apoth" becomes "Apotheke" while "Apotheke" is left
			// alone. The .b values are replacement strings, so a $ or backslash in them would be
			// treated as special.
			text = text.replaceAll("\\b" + TextUtils.createRegularExpressionFromString(wordReplace[i].a) + "\\b", wordReplace[i].b); 
		}
		for (int i = 0;i < stringReplace.length;i++) {
			// These patterns have no boundaries. A longer entry comes before a shorter one with
			// the same prefix: if "ferr.Urt" ran first, "ferr.Urtinktur" would become "ferr.
			// Urtinkturinktur".
			text = text.replaceAll(TextUtils.createRegularExpressionFromString(stringReplace[i].a), stringReplace[i].b); 
		}
		
		return text;
	}

	/**
	 * Abbreviations that get a space inserted when their dot is directly followed by a non-space
	 * character.
	 */
	private static String[] addSpace = new String[] {
		"cps", "Dr", "Inj", "Nr", "Ptk", "spag", "St", "u"
	};
	
	private static StringTupel[] wordReplace = new StringTupel[]{
		new StringTupel("formstab.Kontaktlinsen","formstab. Kontaktlinsen"),
		new StringTupel("i.hom\u00F6op.Verd\u00FCnnung","in hom\u00F6op. Verd\u00FCnnung"),
		new StringTupel("f.\u00FCberempfindliche","f. \u00FCberempfindliche"),
		new StringTupel("tric.Urtinktur","tricolor Urtinktur"),
		new StringTupel("l\u00F6sl.Granulat","l\u00F6sl. Granulat"),
		new StringTupel("tox.comp","toxicodendron comp"),
		new StringTupel("Gelantine","Gelatine"),
		new StringTupel("f.d.Nacht","f.d. Nacht"),
		new StringTupel("f.d.ganze","f.d. ganze"),
		new StringTupel("i.v.40 mg","i.v. 40 mg"),
		new StringTupel("exelsior","excelsior"),
		new StringTupel("virg.D4","virg. D4"),
		new StringTupel("A.Vogel","A. Vogel"),
		new StringTupel("fellae","fellea"),
		new StringTupel("Apoth","Apotheke"),
		new StringTupel("Vorbeug","Vorbeug.")
	};
	
	/**
	 * Runs after wordReplace, so the "Vorbeug.." entry here undoes the doubled dot that the
	 * "Vorbeug" word entry makes out of an existing "Vorbeug.".
	 */
	private static StringTupel[] stringReplace = new StringTupel[]{
		new StringTupel("t.o.p.Fortsetzungsbehandlung","t.o.p. Fortsetzungsbehandlung"),
		new StringTupel("m.magensaftres.Mikrotabl","m. magensaftres. Mikrotabletten"),
		new StringTupel("Fortsetzungsbeh.Flasche","Fortsetzungsbeh. Flasche"),
		new StringTupel("magensaftresi.Pellets","magensaftres. Pellets"),
		new StringTupel("Verdauungs Kr\u00E4utertee","Verdauungs-Kr\u00E4utertee"),
		new StringTupel("Wurzelsepp\u00AE\u00AEBaldrian","Wurzelsepp\u00AE Baldrian"),
		new StringTupel("Abf\u00FChr N Kr\u00E4utertee","Abf\u00FChr-N-Kr\u00E4utertee"),
		new StringTupel("intest.crassiXXYYZZ","intest. crassi"),
		new StringTupel("intest.tenuisXXYYZZ","intest. tenuis"),
		new StringTupel("Feuchtigskeitcreme","Feuchtigkeitscreme"),
		new StringTupel("Entschlackungs Tee","Entschlackungs-Tee"),
		new StringTupel("Blutreinigungs Tee","Blutreinigungs-Tee"),
		new StringTupel("Beruhigungs Dragee","Beruhigungs-Dragee"),
		new StringTupel("Abf\u00FChr Kr\u00E4utertee","Abf\u00FChr-Kr\u00E4utertee"),
		new StringTupel("Erk\u00E4ltungs Balsam","Erk\u00E4ltungs-Balsam"),
		new StringTupel("Suspensionsherst.","Suspensionsherstellung"),
		new StringTupel("Haemoph.influen.B","Haemoph. infl. B"),
		new StringTupel("hom\u00F6op.Verd\u00FCnnung","hom\u00F6op. Verd\u00FCnnung"),
		new StringTupel("Entspannungs Bad","Entspannungs-Bad"),
		new StringTupel("hom\u00F6p.Verd\u00FCnnung","hom\u00F6op. Verd\u00FCnnung"),
		new StringTupel("Iscador\u00AE Qu c.Hg","Iscador\u00AE Qu c. Hg"),
		new StringTupel("phosphor.Komplex","phosphor.Komplex"),
		new StringTupel("Inizialtherapie","Initialtherapie"),
		new StringTupel("Zusammengestzte","Zusammengesetzte"),
		new StringTupel("hom\u00F6.Verd\u00FCnnung","hom\u00F6opath. Verd\u00FCnnung"),
		new StringTupel("KasettenXXYYZZ","Kassetten"),
		new StringTupel("phosph.hom\u00F6op.","phosph. hom\u00F6op."),
		new StringTupel("Ret.Mikrokaps.","Retardmikrokapseln"),
		new StringTupel("muriat.Komplex","muriat. Komplex"),
		new StringTupel("Fortsetzungsb.","Fortsetzungsbeh."),
		new StringTupel("Linderungs Bad","Linderungs-Bad"),
		new StringTupel("Erk\u00E4ltungs Bad","Erk\u00E4ltungs-Bad"),
		new StringTupel("Ibuprofen.C30","Ibuprofen C30"),
		new StringTupel("festhaftenede","festhaftende"), 
		new StringTupel("Rhus.-Tox.-NT","Rhus Tox NT"),
		new StringTupel("maj.Urtinktur","maj. Urtinktur"),
		new StringTupel("Fortsetzungs.","Fortsetzungsbeh."),
		new StringTupel("Weiterbeh.300","Weiterbeh.300"),
		new StringTupel("Supp.v.Kinder","Supposit. f. Kinder"),
		new StringTupel("pur.Urtinktur","purp. Urtinktur"),
		new StringTupel("phosph.acidum","phosph. acidum"),
		new StringTupel("Sreuk\u00FCgelchen","Streuk\u00FCgelchen"),
		new StringTupel("Weiterbeh.200","Weiterbeh.200"),
		new StringTupel("Org.Potenzr.E","Organ-Potenzreihe E"),
		new StringTupel("Org.Potenzr.D","Organ-Potenzreihe D"),
		new StringTupel("Weichkapslen","Weichkapseln"),
		new StringTupel("Org.Potenzr.","Organ-Potenzreihe"),
		new StringTupel("Med.Dr. Jungh","Med. Dr. Jungh"),
		new StringTupel("Med.Produkte","Med. Produkte"),
		new StringTupel("Spurenelente","Spurenelemente"),
		new StringTupel("met.Afraplex","met. Afraplex"),
		new StringTupel("hom\u00F6op.Verd.","hom\u00F6op. Verd\u00FCnnung"),
		new StringTupel("Heilpfl.Kapseln","Heilpflanzenkapseln"),
		new StringTupel("Heilpfl.Kap","Heilpflanzenkapseln"),
		new StringTupel("Hartkapslen","Hartkapseln"),
		new StringTupel("Pol.Hep.HiB","Polio-Hep-HIB"),
		new StringTupel("Pfanzensaft","Pflanzensaft"),
		new StringTupel("Pharm.Prod.","Pharm. Prod."),
		new StringTupel("Ruhekapeln","Ruhekapseln"),
		new StringTupel("Fortsetz.3","Fortsetz. 3"),
		new StringTupel("Potenzr.D","Potenzr. D"),
		new StringTupel("Vag.Supp.","Vaginal-Suppositorien"),
		new StringTupel("summit.D5","summit. D5"), 
		new StringTupel("Potenzr.R","Potenzr. R"),
		new StringTupel("Potenzr.E","Potenzr. E"),
		new StringTupel("phosph.in","phosph. in"), 
		new StringTupel("Wasch Gel","Wasch-Gel"),
		new StringTupel("ferr.Urtinktur", "ferr. Urtinktur"),
		new StringTupel("ferr.Urt", "ferr. Urtinktur"),
		new StringTupel("B.Diener","B. Diener"),
		new StringTupel("H.Pylori","H. Pylori"),
		new StringTupel("Hartkap.","Hartkaps."),
		new StringTupel("horr.C30","horr. C30"),
		new StringTupel("Fl\u00E4schen","Fl\u00E4schchen"),
		new StringTupel("Kapslen","Kapseln"),
		new StringTupel("met.D12","met. D12"),
		new StringTupel("Dr.Kern","Dr. Kern"),
		new StringTupel("Kdr.von","Kdr. von"),
		new StringTupel("semper.","sempervirens"),
		new StringTupel("Kdr.bis","Kdr. bis"),
		new StringTupel("Vorbeug..","Vorbeug."),
		new StringTupel("Vit.B6","Vit. B6"),
		new StringTupel("met.D8","met. D8"),
		new StringTupel("phos.","phosph."),
		new StringTupel("W10%","W 10%"),
		new StringTupel("W5%","W5%")
	};	

}
