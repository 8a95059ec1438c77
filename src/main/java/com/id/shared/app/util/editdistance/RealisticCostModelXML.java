/*
 * Loads edit-distance costs from an XML file and answers the cost queries of the inherited
 * realistic model from them. The constructor parses the file once. Children of the first Constants
 * element fill the float constants. Each attributed child of the first Substitutions element is
 * sorted by source and target length into one of five lookup maps keyed as "source__target".
 * delete and insert start from a default cost and scale it by penalties and map factors, while the
 * substitution methods return table values directly or fall back to accent and umlaut rules, a
 * default, or Float.MAX_VALUE.
 */
package com.id.shared.app.util.editdistance;

import com.id.shared.app.util.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Realistic edit cost model whose constants and substitution costs are read
 * from an XML file.
 */
public class RealisticCostModelXML extends RealisticCostModel {

    private static final String ELEMENT_DOUBLE_SINGLE_CONSONANT_FACTOR = "DOUBLE_SINGLE_CONSONANT_FACTOR";
    private static final String ELEMENT_DOUBLE_CONSONANT_SUBSTITUTION_FACTOR = "DOUBLE_CONSONANT_SUBSTITUTION_FACTOR";
    private static final String ELEMENT_TRANSPOSITION_COST = "TRANSPOSITION_COST";
    private static final String ELEMENT_CASE_CONVERSION_COST = "CASE_CONVERSION_COST";
    private static final String ELEMENT_INITIAL_CASE_CONVERSION_COST = "INITIAL_CASE_CONVERSION_COST";

    private static final String ELEMENT_UMLAUT_CONVERSION_COST = "UMLAUT_CONVERSION_COST";
    private static final String ELEMENT_ACCENT_CONVERSION_COST = "ACCENT_CONVERSION_COST";
    private static final String ELEMENT_LIGATURE_CONVERSION_COST = "LIGATURE_CONVERSION_COST";

    private static final String ELEMENT_DEFAULT_SUBSTITUTION_COST = "DEFAULT_SUBSTITUTION_COST";
    private static final String ELEMENT_DEFAULT_INSERTION_COST = "DEFAULT_INSERTION_COST";
    private static final String ELEMENT_DEFAULT_DELETION_COST = "DEFAULT_DELETION_COST";

    private static final String ELEMENT_CONSTANTS = "Constants";
    private static final String ELEMENT_SUBSTITUTIONS = "Substitutions";
    
    /**
     * Filled by readCostModel; a constant the file leaves out keeps the float default of 0.
     */
    private float doubleSingleConsonantFactor;
    private float doubleConsonantSubstitutionFactor;
    private float transpositionCost;
    private float caseConversionCost;
    private float initialCaseConversionCost;
    private float umlautConversionCost;
    private float accentConversionCost;
    private float ligatureConversionCost;

    private float defaultSubstitutionCost;
    private float defaultInsertionCost;
    private float defaultDeletionCost;

    /**
     * All keyed as "source__target". substitutions11 holds absolute costs for one-to-one swaps,
     * and substitutions12 and substitutions21 hold costs for one character to two and two to one.
     * insertions and deletions hold multipliers keyed by the preceding character and the inserted
     * or deleted one.
     */
    private Map<String, Float> substitutions11;
    private Map<String, Float> substitutions12;
    private Map<String, Float> substitutions21;
    private Map<String, Float> insertions;
    private Map<String, Float> deletions;

    public RealisticCostModelXML(File costModelFile) throws ParserConfigurationException, SAXException, IOException {
        this(costModelFile, null);
    }

    /**
     * The keyboard model reaches the superclass before the file is read; any parse, I/O or
     * number-format failure propagates out of the constructor.
     */
    public RealisticCostModelXML(File costModelFile, KeyboardCostModel keyboardCostModel) throws ParserConfigurationException, SAXException, IOException {
        super(keyboardCostModel);
        readCostModel(costModelFile);
    }

    private void readCostModel(File pCostModelFile) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder documentBuilder = XmlUtils.getDocumentBuilder();
        Document document = documentBuilder.parse(pCostModelFile);
        // The file must contain a Constants element; its child nodes include whitespace text nodes
        // as well as the constant elements.
        NodeList constantsList = document.getElementsByTagName(ELEMENT_CONSTANTS).item(0).getChildNodes();

        for (int i = 0; i < constantsList.getLength(); i++) {
            Node node = constantsList.item(i);
            String elementName = node.getNodeName();
            // Text nodes between elements are skipped; any other unmatched name, including comment
            // nodes, reaches the unknown-constant branch, which only prints and carries on.
            if (elementName.equals("#text")) {
                ;
            } else if (elementName.equals(ELEMENT_DOUBLE_SINGLE_CONSONANT_FACTOR)) {
                // Float.parseFloat tolerates surrounding whitespace but throws
                // NumberFormatException on other non-numeric text, aborting construction.
                doubleSingleConsonantFactor = Float.parseFloat(node.getTextContent());
            } else if (elementName.equals(ELEMENT_DOUBLE_CONSONANT_SUBSTITUTION_FACTOR)) {
                doubleConsonantSubstitutionFactor = Float.parseFloat(node.getTextContent());
            } else if (elementName.equals(ELEMENT_TRANSPOSITION_COST)) {
                transpositionCost = Float.parseFloat(node.getTextContent());
            } else if (elementName.equals(ELEMENT_CASE_CONVERSION_COST)) {
                caseConversionCost = Float.parseFloat(node.getTextContent());
            } else if (elementName.equals(ELEMENT_INITIAL_CASE_CONVERSION_COST)) {
                initialCaseConversionCost = Float.parseFloat(node.getTextContent());

            } else if (elementName.equals(ELEMENT_UMLAUT_CONVERSION_COST)) {
                umlautConversionCost = Float.parseFloat(node.getTextContent());
            } else if (elementName.equals(ELEMENT_ACCENT_CONVERSION_COST)) {
                accentConversionCost = Float.parseFloat(node.getTextContent());
            } else if (elementName.equals(ELEMENT_LIGATURE_CONVERSION_COST)) {
                ligatureConversionCost = Float.parseFloat(node.getTextContent());
            } else if (elementName.equals(ELEMENT_DEFAULT_SUBSTITUTION_COST)) {
                defaultSubstitutionCost = Float.parseFloat(node.getTextContent());
            } else if (elementName.equals(ELEMENT_DEFAULT_INSERTION_COST)) {
                defaultInsertionCost = Float.parseFloat(node.getTextContent());
            } else if (elementName.equals(ELEMENT_DEFAULT_DELETION_COST)) {
                defaultDeletionCost = Float.parseFloat(node.getTextContent());
            } else {
                System.out.println("Unknown constant in cost model file " + pCostModelFile + "; constant:" + elementName);
            }
        }

        substitutions11 = new HashMap<>();
        substitutions21 = new HashMap<>();
        substitutions12 = new HashMap<>();
        insertions = new HashMap<>();
        deletions = new HashMap<>();

        NodeList subtitutionList = document.getElementsByTagName(ELEMENT_SUBSTITUTIONS).item(0).getChildNodes();
        for (int i = 0; i < subtitutionList.getLength(); i++) {
            Node node = subtitutionList.item(i);
            NamedNodeMap namedNodeMap = node.getAttributes();
            // In DOM only element nodes carry attributes, so text nodes give null and are skipped;
            // each element here must have both source and target attributes.
            if (namedNodeMap != null) {
                String source = namedNodeMap.getNamedItem("source").getTextContent();
                String target = namedNodeMap.getNamedItem("target").getTextContent();
                float costs = Float.parseFloat(node.getTextContent());
                // Entries are routed by length: "a" to "e" goes to substitutions11 as "a__e". Two
                // characters to one go to deletions when the first characters match, so source
                // "ab" with target "a" becomes deletions key "a__b"; otherwise they go to
                // substitutions21, as in "ch__k". One to two mirrors this for insertions and
                // substitutions12. Any other length pair, including empty strings, is printed and
                // dropped.
                if (source.length() == 1 && target.length() == 1) {
                    substitutions11.put(source + "__" + target, costs);
                } else if (source.length() == 2 && target.length() == 1) {
                    if (source.charAt(0) == target.charAt(0)) {
                        deletions.put(source.charAt(0) + "__" + source.charAt(1), costs);
                    } else {
                        substitutions21.put(source + "__" + target, costs);
                    }
                } else if (source.length() == 1 && target.length() == 2) {
                    if (source.charAt(0) == target.charAt(0)) {
                        insertions.put(target.charAt(0) + "__" + target.charAt(1), costs);
                    } else {
                        substitutions12.put(source + "__" + target, costs);
                    }
                } else {
                    System.out.println("Invalid substitution in cost model file " + pCostModelFile + "; source:" + source + " target:"
                            + target + " cost:" + costs);
                }
            }
        }
    }

    /**
     * Cost of deleting character after previous. The default deletion cost is multiplied by
     * initialPenalty when previous is '\0'. It is then multiplied by doubleSingleConsonantFactor
     * when a consonant follows itself, or otherwise by a deletions factor for the pair if one
     * exists. Example: default 1.0 and a file entry source "ab", target "a", value 0.5 give
     * delete('a','b') = 0.5.
     */
    @Override
    public float delete(char previous, char character) {
        float cost = defaultDeletionCost;
        if (previous == '\0') {
            cost *= initialPenalty;
        }

        if (previous == character && isConsonant(character)) {
            cost *= doubleSingleConsonantFactor;
        } else {
            Float delLetterFactor = deletions.get(previous+"__"+character);
            if (delLetterFactor != null) {
                cost *= delLetterFactor;
            }
        }

        // Deleting '-' returns the inherited split value outright when it is below
        // Float.MAX_VALUE, discarding the factors applied above.
        if ('-' == character && super.split < Float.MAX_VALUE) {
            cost = super.split;
        }

        return cost;
    }

    /**
     * Mirrors delete with the insertion default and the insertions map; for a doubled character
     * that isConsonant accepts, the factor is applied and the map is not consulted.
     */
    @Override
    public float insert(char previous, char character) {
        float cost = defaultInsertionCost;
        if (previous == '\0') {
            cost *= initialPenalty;
        }

        if (previous == character && isConsonant(character)) {
            cost *= doubleSingleConsonantFactor;
        } else {
            Float insLetterFactor = insertions.get(previous+"__"+character);
            if (insLetterFactor != null) {
                cost *= insLetterFactor;
            }
        }

        if ('-' == character && super.split < Float.MAX_VALUE) {
            cost = super.split;
        }

        return cost;
    }

    /**
     * Returns an absolute cost, not a factor. Identical characters cost 0, and a substitutions11
     * entry wins next. After that, accent variants within one vowel group cost
     * accentConversionCost and the listed umlauts cost umlautConversionCost; everything else costs
     * defaultSubstitutionCost.
     */
    @Override
    protected float substituteCost(char source, char target) {
        if (source == target) {
            return 0;
        }
        
        Float subLetterFactor = substitutions11.get(source+"__"+target);
        if (subLetterFactor != null) {
            return subLetterFactor;
        }
        
        switch (source) {
        // With a split value below Float.MAX_VALUE, replacing '-' is priced at Float.MAX_VALUE;
        // otherwise it falls through to the default cost.
        case '-':
            if (super.split < Float.MAX_VALUE)
                return Float.MAX_VALUE;
            break;
        // The groups list only lowercase letters, so an uppercase source or target reaches the
        // default cost.
        case 'o':
        case 'ó':
        case 'ò':
        case 'ô':
            if (target == 'o' || target == 'ó' || target == 'ò' || target == 'ô') {
                return accentConversionCost;
            }
            break;
        case 'a':
        case 'à':
        case 'á':
        case 'â':
            if (target == 'a' || target == 'à' || target == 'á' || target == 'â') {
                return accentConversionCost;
            }
            break;
        // Only 'ý' as source is handled; 'y' has no case, so 'y' to 'ý' costs the default.
        case 'ý':
            if (target == 'y' || target == 'ý') {
                return accentConversionCost;
            }
            break;
        case 'e':
        case 'è':
        case 'ê':
        case 'é':
            if (target == 'e' || target == 'è' || target == 'é' || target == 'ê') {
                return accentConversionCost;
            }
            break;
        case 'u':
        case 'ú':
        case 'ù':
        case 'û':
            if (target == 'u' || target == 'ú' || target == 'ù' || target == 'û') {
                return accentConversionCost;
            }
            break;
        case 'i':
        case 'ì':
        case 'í':
        case 'î':
        case 'ï':
            if (target == 'i' || target == 'ì' || target == 'í' || target == 'î' || target == 'ï') {
                return accentConversionCost;
            }
            break;
        // Umlaut rules run one way: 'ä' to 'a' costs umlautConversionCost, but 'a' to 'ä' misses
        // the 'a' group, whose targets lack 'ä', and costs the default.
        case 'ü':
            if (target == 'u') {
                return umlautConversionCost;
            }
            break;
        case 'ä':
            if (target == 'a') {
                return umlautConversionCost;
            }
            break;
        case 'ö':
            if (target == 'o') {
                return umlautConversionCost;
            }
            break;
        }

        return defaultSubstitutionCost;
    }

    /**
     * Key is built as in "x__ks"; Float.MAX_VALUE is returned when the file lists no such entry.
     */
    @Override
    public float substitute12(char source, char target1, char target2) {
        Float subLetterFactor = substitutions12.get(source+"__"+target1+target2);
        if (subLetterFactor != null) {
            return subLetterFactor;
        }

        return Float.MAX_VALUE;
    }

    /**
     * String.valueOf on the first char keeps the key a String; adding two chars directly would sum
     * them as numbers.
     */
    @Override
    public float substitute21(char source1, char source2, char target) {
        Float subLetterFactor = substitutions21.get(String.valueOf(source1)+source2+"__"+target);
        if (subLetterFactor != null) {
            return subLetterFactor;
        }

        return Float.MAX_VALUE;
    }

    /**
     * A single constant from the file, independent of which characters are swapped.
     */
    @Override
    public float transpose() {
        return transpositionCost;
    }

}
