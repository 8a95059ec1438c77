/*
 * Converts between plain text and HTML fragments, and turns rich-text HTML into JasperReports
 * styled-text markup. text2Html and content2Html escape characters one by one into a
 * StringBuilder; text2Html also reads ~ control sequences when pre is set. createInfoList builds a
 * heading and a list on top of text2Html, and html2Text decodes entities back to chars.
 * html2JasperReport rewrites tags with string replacements and repairs the result until it parses
 * as XML. It then walks the DOM through extractInfosFromTag, which carries bold, italic, font,
 * color and underline state down to each text node.
 */
package com.id.shared.app.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HTMLUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(HTMLUtils.class);
    /**
     * Matches a '<', then any run of quoted strings or chars other than quotes and '>', then '>';
     * a quoted '>' as in <a title="x>y"> does not end the match. isHtml uses it to tell markup
     * from a lone '<'.
     */
    private static final String HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
    private static Pattern htmlPattern = Pattern.compile(HTML_PATTERN);
    public static final String P_LOWER_END = "</p>";
    public static final String P_LOWER = "<p>";
    public static final String P_UPPER_END = "</P>";
    public static final String P_UPPER = "<P>";
    private static final String DIV_END = "</div>";
    private static final String SUB_END = "</sub>";
    private static final String SUP_END = "</sup>";
    private static final String SUP = "<sup>";
    private static final String SUB = "<sub>";
    public static final String LI_END = "</li>";
    public static final String LI = "<li>";
    public static final String UL_END = "</ul>";
    public static final String UL = "<ul>";
    public static final String H3_END = "</h3>";
    public static final String H3 = "<h3>";
    public static final String UNICODE_SUFFIX = ";";
    public static final String UNICODE_DEZ_PREFIX = "&#";
    public static final String BR = "<br/>";
    public static final String BR_WRONG_UPPER = "<BR>";
    public static final String BR_WRONG_LOWER = "<br>";
    public static final String GT = "&gt;";
    private static final String GE = "&ge;";
    public static final String LT = "&lt;";
    private static final String LE = "&le;";
    public static final String AMP = "&amp;";
    public static final String QUOT = "&quot;";
    public static final String AUML_UPPER = "&Auml;";
    public static final String AUML_LOWER = "&auml;";
    public static final String OUML_UPPER = "&Ouml;";
    public static final String OUML_LOWER = "&ouml;";
    public static final String UUML_UPPER = "&Uuml;";
    public static final String UUML_LOWER = "&uuml;";
    public static final String SZLIG = "&szlig;";
    public static final String B = "<b>";
    public static final String B_END = "</b>";
    public static final String B_UPPER = "<B>";
    public static final String B_UPPER_END = "</B>";
    public static final String STRONG = "<STRONG>";
    public static final String STRONG_END = "</STRONG>";
    public static final String I = "<i>";
    public static final String I_END = "</i>";
    public static final String I_UPPER = "<I>";
    public static final String I_UPPER_END = "</I>";
    public static final String EM = "<EM>";
    public static final String EM_END = "</EM>";
    private static final String U = "<u>";
    private static final String U_END = "</u>";
    /**
     * Written for ~c in text2Html's pre mode and closed by FONT_END on the next ~c.
     */
    private static final String SMALLER = "<font size=\"-1\">";
    private static final String FONT_END = "</font>";
    public static final String SPAN_LOWER_END = "</span>";
    public static final String SPAN_LOWER = "<span>";
    public static final String SPAN_UPPER_END = "</SPAN>";
    public static final String SPAN_UPPER = "<SPAN>";
    private static final String REG = "&reg;";
    private static final String NBSP = "&nbsp;";
    private static final String MU = "&mu;";
    private static final String MICRO = "&micro;";
    /**
     * Indices into the six-slot style array that extractInfos fills and extractInfosFromTag
     * updates; every slot holds a string, with flags kept as "true" or "false".
     */
    private static final int ISBOLD = 0;
    private static final int ISITALIC = 1;
    private static final int PDF_FONT_NAME = 2;
    private static final int BACKCOLOR = 3;
    private static final int FORECOLOR = 4;
    private static final int UNDERLINE = 5;

    /**
     * Only static methods, so no instances are made.
     */
    private HTMLUtils() {
    }

    /**
     * Escapes without ~ control sequences: newlines become <br/> and chars above U+007F become
     * numeric entities.
     */
    public static String text2Html(String text) {
        return text2Html(text, false, false, false);
    }

    /**
     * Passes matchUTF8 as true, so chars above U+007F become numeric entities, as "é" gives
     * "&#233;".
     */
    public static String content2Html(String content) {
        StringBuilder ret = new StringBuilder();
        content2Html(content, true, ret);
        return ret.toString();
    }

    public static String content2Html(String content, boolean matchUTF8) {
        StringBuilder ret = new StringBuilder();
        content2Html(content, matchUTF8, ret);
        return ret.toString();
    }

    /**
     * Escapes &, <, > and double quotes into entities and, with matchUTF8, chars above U+007F into
     * numeric ones, appending to ret so a caller can build one buffer from many pieces: "a<é"
     * gives "a&lt;&#233;" with matchUTF8 and "a&lt;é" without. Unlike text2Html, newlines stay as
     * they are; content must not be null.
     */
    public static void content2Html(String content, boolean matchUTF8, StringBuilder ret) {
        for (int i = 0; i < content.length(); i++) {
            String app = null;
            char c = content.charAt(i);
            switch (c) {
            case '&':
                app = AMP;
                break;
            case '<':
                app = LT;
                break;
            case '>':
                app = GT;
                break;
            case '"':
                app = QUOT;
                break;
            default:
                if (matchUTF8) {
                    app = encodeHtmlChar(c);
                }
                break;
            }
            if (app != null) {
                ret.append(app);
            } else {
                ret.append(c);
            }
        }
    }

    /**
     * Wandelt einen reinen Text in eine Html-Repräsentation um, bei dem Zeichen
     * entsprechend encoded sind. Mit pre leitet ~ ein Steuerzeichen ein: f für
     * fett, k für kursiv, u für Unterstreichen, c für kleiner skalieren, n für
     * Newline, b, g und i für Leerzeichen, t für Tiefgestellt, h für
     * Hochgestellt; w wird entfernt.
     */
    public static String text2Html(String text, boolean pre) {
        return text2Html(text, pre, false, false);
    }

    /**
     * Walks the text once, appending an escaped form of each char. With pre, a '~' sets nextSpace
     * and the following letter becomes a control: f, k, u and c toggle bold, italic, underline and
     * small type, and each flag decides whether the open or the close tag is written, so "~fA~f"
     * gives "<b>A</b>". xml picks named entities for non-ASCII chars, and encodeUTF8 keeps
     * newlines instead of turning them into <br/>. Null or empty text gives an empty string.
     */
    @SuppressWarnings("boxing")
    public static String text2Html(String text, boolean pre, boolean xml, boolean encodeUTF8) {
        if ((text == null) || (text.length() == 0)) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        boolean nextSpace = false;
        int len = text.length();
        // pending (sub) and tag (sup) are set by ~t and ~h so the closing tag follows the next
        // char: "~h2" gives "<sup>2</sup>", so each sub- or superscript spans one char.
        int pending = 0;
        boolean tag = false;
        boolean bold = false;
        boolean italic = false;
        boolean small = false;
        boolean underline = false;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            String app = null;
            String append = null;
            // The closing tag is only stored here and appended after the current char has been
            // written, which puts it right behind the char that follows ~t or ~h.
            if (tag) {
                append = SUP_END;
                tag = false;
            } else if (pending != 0) {
                append = SUB_END;
                pending = 0;
            }
            switch (c) {
            case '&':
                app = AMP;
                break;
            case '<':
                app = LT;
                break;
            case '>':
                app = GT;
                break;
            case '\u00b5':
                app = MICRO;
                break;
            // Greek mu becomes &micro; in pre mode, like the micro sign, and &mu; otherwise.
            case '\u03bc':
                if (pre) {
                    app = MICRO;
                } else {
                    app = MU;
                }
                break;
            case '\u2264':
                app = LE;
                break;
            case '\u2265':
                app = GE;
                break;
            // Outside pre mode app stays null and '~' is copied as is; in pre mode it is dropped
            // and nextSpace carries over to the next char.
            case '~':
                if (pre) {
                    app = "";
                    nextSpace = true;
                }
                break;
            case '\u00ae':
                app = REG;
                break;
            case '"':
                app = QUOT;
                break;
            // Each control letter here acts only in pre mode right after '~'; otherwise app stays
            // null and the letter is copied unchanged.
            case 'k':
                if (pre && nextSpace) {
                    app = (italic ? I_END : I);
                    italic = !italic;
                    nextSpace = false;
                }
                break;
            case 'u':
                if (pre && nextSpace) {
                    app = (underline ? U_END : U);
                    underline = !underline;
                    nextSpace = false;
                }
                break;
            case 'w':
                if (pre && nextSpace) {
                    app = "";
                    nextSpace = false;
                }
                break;
            case 'f':
                if (pre && nextSpace) {
                    app = (bold ? B_END : B);
                    bold = !bold;
                    nextSpace = false;
                }
                break;
            // All three letters give a non-breaking space: "a~bb" gives "a&nbsp;b".
            case 'b':
            case 'g':
            case 'i':
                if (pre && nextSpace) {
                    app = NBSP;
                    nextSpace = false;
                }
                break;
            case 'n':
                if (pre && nextSpace) {
                    app = BR;
                    nextSpace = false;
                }
                break;
            case 'c':
                if (pre && nextSpace) {
                    app = (small ? FONT_END : SMALLER);
                    small = !small;
                    nextSpace = false;
                }
                break;
            case 't':
                if (pre && nextSpace) {
                    app = SUB;
                    pending = 1;
                    nextSpace = false;
                }
                break;
            case 'h':
                if (pre && nextSpace) {
                    app = SUP;
                    tag = true;
                    nextSpace = false;
                }
                break;
            // With encodeUTF8 the newline goes through encodeHtmlChar, which returns null for it,
            // so the raw newline is kept; otherwise it becomes <br/>.
            case '\n':
                if (encodeUTF8) {
                    app = encodeHtmlChar(c);
                } else {
                    app = BR;
                }
                break;
            default:
                // Uses a named entity if escapeHtml4 knows one, else the numeric form, or the raw
                // char for ASCII. 'ä' gives "&auml;" here and "&#228;" otherwise.
                if (xml) {
                    String escaped = StringEscapeUtils.escapeHtml4(String.valueOf(c));
                    if ((escaped != null) && escaped.startsWith("&")) {
                        app = escaped;
                    } else {
                        app = encodeHtmlChar(c);
                    }

                } else {
                    app = encodeHtmlChar(c);
                }
                break;
            }
            if (app != null) {
                ret.append(app);
            } else {
                ret.append(c);
            }
            if (append != null) {
                ret.append(append);
            }
            // nextSpace survives only another '~', so in "~x" with x not a control letter the x is
            // copied plainly, while "~~f" still opens bold.
            if (nextSpace && (c != '~')) {
                nextSpace = false;
            }
        }
        return ret.toString();
    }

    /**
     * Null for chars up to U+007F, meaning "append the char itself". Works per UTF-16 unit: 'é'
     * gives "&#233;", U+1F600 gives "&#55357;&#56832;".
     */
    public static String encodeHtmlChar(char c) {
        String app = null;
        if (c > '\u007F') {
            app = UNICODE_DEZ_PREFIX + Integer.valueOf(c) + UNICODE_SUFFIX;
        }
        return app;
    }

    /**
     * Returns "" unless header is non-null and list has entries; otherwise gives <h3>header</h3>
     * and a <ul> with one <li> per entry, each escaped by text2Html with the same pre flag. A null
     * entry yields an empty <li></li>.
     */
    public static String createInfoList(String header, List<String> list, boolean pre) {
        StringBuilder ret = new StringBuilder();
        if ((header != null) && (list != null) && (!list.isEmpty())) {
            ret.append(H3);
            ret.append(text2Html(header, pre, false, false));
            ret.append(H3_END);
            ret.append(UL);
            for (String value : list) {
                ret.append(LI).append(text2Html(value, pre, false, false)).append(LI_END);
            }
            ret.append(UL_END);
        }
        return ret.toString();
    }

    /**
     * Reverts {@link #text2Html(String, boolean)}.
     */
    public static String html2Text(String html) {
        if (html == null) {
            return null;
        }
        // Without any '&' the input string itself is returned.
        int i = html.indexOf('&');

        if (i < 0) { /* skip quick if no entity markers at all */
            return html;
        }

        int n = 0;
        StringBuilder result = new StringBuilder();

        // i is the position of the next '&', n the position to copy from
        int l = html.length();
        // Each pass copies the text before the '&' at i, decodes the entity ending at the next ';'
        // and moves n past it; the loop ends once indexOf finds no further '&' and gives -1.
        do { /* process all entities */
            /* copy from current position up to & or end of string */
            result.append(html.substring(n, i));

            /* find the terminating ';' */
            int j = html.indexOf(';', i + 1);
            if (j > -1) {
                char x = html.charAt(i + 1);
                int codepoint = -1;
                // Numeric references: "&#233;" and "&#xE9;" both give codepoint 233.
                if (x == '#') {
                    char c = html.charAt(i + 2);
                    if ((c == 'x') || (c == 'X')) {
                        codepoint = Integer.parseInt(html.substring(i + 3, j), 16);
                    } else {
                        codepoint = Integer.parseInt(html.substring(i + 2, j), 10);
                    }
                } else {
                    // Named entities go to unescapeHtml4 with their '&' and ';', and only a
                    // one-char result is used, so "&lt;" gives '<'; any other result leaves
                    // codepoint at -1 and nothing is appended for that entity.
                    String unescaped = StringEscapeUtils.unescapeHtml4(html.substring(i, j + 1));
                    if ((unescaped != null) && (unescaped.length() == 1)) {
                        codepoint = unescaped.codePointAt(0);
                    }
                }
                if ((codepoint > -1) && (codepoint <= Character.MAX_CODE_POINT)) {
                    // Codepoints above U+FFFF need a surrogate pair, so "&#128512;" appends two
                    // chars through Character.toChars.
                    if (codepoint <= Character.MAX_VALUE) {
                        result.append((char) codepoint);
                    } else {
                        result.append(Character.toChars(codepoint));
                    }
                }
                n = j + 1;
                i = html.indexOf('&', n);

            } else {
                // An '&' with no later ';' is not an entity: the rest is copied as is and the loop
                // ends.
                result.append(html.substring(i));
                n = l;
                i = -1;
            }
        } while (i >= n);

        // copy the remainder
        if (n < l) {
            result.append(html.substring(n));
        }

        return result.toString();
    }

    /**
     * Turns rich-text HTML into JasperReports styled text. Tags are normalized by replacement, the
     * result is wrapped in <root> and parsed, and each top-level node is rendered by extractInfos.
     * Parse or read errors are logged and give "".
     */
    public static String html2JasperReport(String input) {
        try {
            if (TextUtils.isEmpty(input)) {
                return "";
            }

            // replace <br> by newline
            String processingDoc = input.replaceAll("<br>", "\n").replaceAll("<BR>", "\n").replaceAll("(<br([^>]+)>)", "\n");

            // convert single < to &lt
            if (!isHtml(processingDoc) && processingDoc.contains("<")) {
                // Without any tag-like match, a lone '<' as in "a < b" would break parsing, so it
                // becomes &lt;; the & escaping below turns that into &amp;lt;, which parses back
                // to the text &lt;.
                processingDoc = processingDoc.replaceAll("<", "&lt;");
            }

            // Order matters: <br> is already gone, so "<b" cannot yield <STRONGr/>, and <ins is
            // rewritten before "<i" would yield <EMns. &nbsp; is replaced before & is escaped;
            // that escaping keeps text nodes escaped after parsing, since text is later inserted
            // into markup as is. Spans become font because only FONT carries colors.
            processingDoc = processingDoc.replaceAll("<p\\b", "<div")//
                    .replaceAll("<P\\b", "<div")//
                    .replaceAll("</P>", "</div>")//
                    .replaceAll("</p>", "</div>")//
                    // hacky solution to replace <span> with <font>
                    .replaceAll("<span", "<font")//
                    .replaceAll("<SPAN", "<font")//
                    .replaceAll("</span>", "</font>")//
                    .replaceAll("</SPAN>", "</font>")//
                    // replace bold with strong
                    .replaceAll("<b\\b", "<STRONG")//
                    .replaceAll("<B\\b", "<STRONG")//
                    .replaceAll("</B>", "</STRONG>")//
                    .replaceAll("</b>", "</STRONG>")
                    // replace ins with underline
                    .replaceAll("<ins", "<u")//
                    .replaceAll("</ins>", "</u>")
                    // replace italic with em
                    .replaceAll("<i\\b", "<EM").replaceAll("<I\\b", "<EM").replaceAll("</i\\b", "</EM").replaceAll("</I\\b", "</EM").replaceAll("&nbsp;", " ")
                    // escape &
                    .replaceAll("&", "&amp;");

            // close the quote after each 6-digit color value following color=#
            int startingtag = 0;
            int pos = 0;
            while (startingtag != -1) {
                startingtag = processingDoc.indexOf("color=#", pos);
                if (startingtag == -1) {
                    break;
                }
                // 13 is the 7 chars of "color=#" plus 6 hex digits, so "color=#ff0000>" gets a
                // quote after ff0000 and the next search starts behind it. Values already written
                // as color="#..." don't match and stay unchanged.
                pos = 13 + startingtag;
                processingDoc = processingDoc.substring(0, pos) + "\"" + processingDoc.substring(pos);
            }
            // Adds the opening quote, so the example becomes color="#ff0000".
            processingDoc = processingDoc.replaceAll("color=#", "color=\"#");

            // wrap in root element
            String xml = "<root>" + processingDoc + "</root>";
            // handling error with invalid tags
            DocumentBuilder builder = XmlUtils.getDocumentBuilder();
            // A first parse tests the text. If it fails, unbalanced tags are removed; if that
            // still fails, tags of the form <o:p> (one letter, colon, one letter) are dropped.
            // Text that still does not parse makes builder.parse below throw SAXException, which
            // ends in "".
            if (!isXmlValid(builder, xml)) {
                xml = repairXml(xml);
                if (!isXmlValid(builder, xml)) {
                    xml = xml.replaceAll("<\\/?[a-z]:[a-z]>", "");
                }
            }
            xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml;

            // parse document
            InputSource inStream = new InputSource(new StringReader(xml));

            Document doc = builder.parse(inStream);

            // Only children of <root> are visited here, each starting from default styles in
            // extractInfos.
            NodeList rootChildren = doc.getDocumentElement().getChildNodes();
            StringBuilder output = new StringBuilder();
            for (int i = 0; i < rootChildren.getLength(); i++) {
                Node childNode = rootChildren.item(i);
                StringBuffer extracted = extractInfos(childNode);
                output.append(extracted);
            }
            // Each div puts a newline before and after its content, so "<p>a</p><p>b</p>" yields
            // newline, a, two newlines, b, newline. Collapsing the pair and cutting one newline at
            // each end leaves a and b, each in its style tag, on two lines. Three newlines in a
            // row shrink only to two.
            String res = output.toString().replaceAll("\\n\\n", "\n");
            if (res.startsWith("\n")) {
                res = res.substring(1);
            }
            if (res.endsWith("\n")) {
                res = res.substring(0, res.length() - 1);
            }
            return res;
        } catch (SAXException | IOException e) {
            LOGGER.info("Problem with parsing html from Smart GWT Comment Field (SGCF)", e);
        }
        return "";
    }

    /**
     * Collects each opening tag name; closing tags start with '/' and are skipped, and "<div
     * class=x>" gives "div". Every name, repeats included, is checked against the current repaired
     * text, so removals accumulate.
     */
    private static String repairXml(String xml) {
        LOGGER.info(String.format("Starting repair for... %s", xml));
        String repaired = xml;

        Pattern p = Pattern.compile("<([^\\s>/]+)");
        Matcher m = p.matcher(xml);
        while (m.find()) {
            String invalidTag = m.group(1);
            repaired = repairXmlWithInvalidTags(repaired, invalidTag);

        }
        return repaired;
    }

    /**
     * Parses only to test well-formedness; the Document is discarded and any IOException or
     * SAXException counts as invalid.
     */
    private static boolean isXmlValid(DocumentBuilder builder, String xml) {
        boolean valid = true;
        try {
            builder.parse(new InputSource(new StringReader(xml)));
        } catch (IOException | SAXException e) {
            LOGGER.warn("XML is not valid.");
            valid = false;
        }
        return valid;
    }

    private static boolean isHtml(String str) {
        return htmlPattern.matcher(str).find();
    }

    private static String repairXmlWithInvalidTags(String xml, String tag) {
        if (TextUtils.isEmpty(xml)) {
            return "";
        }

        String tmp = xml;
        // The name is put into a regex unquoted, so names with any of these special chars are
        // returned untouched.
        if (hasSpecialChars(tag)) {
            return tmp;
        }

        // removes invalid xml tags
        if (StringUtils.countMatches(tmp, "<" + tag) != StringUtils.countMatches(tmp, "</" + tag + ">")) {
            tmp = tmp.replaceAll("[<](/)?" + tag + "[^>]*[>]", "");
        }
        return tmp;
    }

    private static boolean hasSpecialChars(String value) {
        String regex = "[!@#$%&*()_+=|<>?{}\\[\\]~-]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(value);
        return m.find();
    }

    /**
     * Every top-level node starts from the same defaults: not bold, not italic, font Sans, black
     * on white, no underline.
     */
    private static StringBuffer extractInfos(Node childNode) {
        String styleAtributes[] = new String[6];
        styleAtributes[ISBOLD] = "false";
        styleAtributes[ISITALIC] = "false";
        styleAtributes[PDF_FONT_NAME] = "Sans";
        styleAtributes[FORECOLOR] = "black";
        styleAtributes[BACKCOLOR] = "white";
        styleAtributes[UNDERLINE] = "false";
        return extractInfosFromTag(childNode, styleAtributes);
    }

    /**
     * Applies this node's formatting to styleAtributes in place, then gives each child its own
     * clone, so a style set inside one child never reaches its siblings. styleAtributesInner is
     * the same array and is read when a text node is written. <STRONG><EM>x</EM></STRONG> renders
     * x with isBold and isItalic true and pdfFontName Sans.BoldOblique.
     */
    private static StringBuffer extractInfosFromTag(Node childNode, String[] styleAtributes) {
        String styleAtributesInner[] = styleAtributes;
        if ("STRONG".equalsIgnoreCase(childNode.getNodeName())) {
            styleAtributes[ISBOLD] = "true";
            styleAtributes[PDF_FONT_NAME] = Boolean.valueOf(styleAtributes[ISITALIC]) ? "Sans.BoldOblique" : "Sans.Bold";

        }
        if ("EM".equalsIgnoreCase(childNode.getNodeName())) {
            styleAtributes[ISITALIC] = "true";
            styleAtributes[PDF_FONT_NAME] = Boolean.valueOf(styleAtributes[ISBOLD]) ? "Sans.BoldOblique" : "Sans.Oblique";

        }
        if ("FONT".equalsIgnoreCase(childNode.getNodeName())) {
            Element fontNode = (Element) childNode;
            // getAttribute returns an empty string for a missing attribute, so the inherited color
            // is kept.
            String color = fontNode.getAttribute("color");
            if (!color.isEmpty()) {
                if (!color.startsWith("#") && color.startsWith("rgb")) {
                    // "rgb(255, 0, 10)" splits into "rgb(255", " 0" and " 10)"; with non-digits
                    // stripped, 255, 0 and 10 become "ff", "00" and "0a", giving "#ff000a", as
                    // one-digit hex parts get a leading zero.
                    String[] rgbColor = color.split(",");
                    String r = Integer.toHexString(Integer.valueOf(rgbColor[0].replaceAll("\\D", "")));
                    if (r.length() == 1) {
                        r = "0" + r;
                    }
                    String g = Integer.toHexString(Integer.valueOf(rgbColor[1].replaceAll("\\D", "")));
                    if (g.length() == 1) {
                        g = "0" + g;
                    }
                    String b = Integer.toHexString(Integer.valueOf(rgbColor[2].replaceAll("\\D", "")));
                    if (b.length() == 1) {
                        b = "0" + b;
                    }

                    styleAtributes[FORECOLOR] = "#" + r + g + b;

                } else {
                    styleAtributes[FORECOLOR] = color;
                }
            }
            String style = fontNode.getAttribute("style");
            if (!style.isEmpty() && style.contains("background-color:")) {
                // Takes the text after "background-color:" up to the next ';' or the end: "color:
                // red; background-color: rgb(0,128,255);" gives "rgb(0,128,255)", converted below
                // to "#0080ff".
                int startIndex = style.indexOf("background-color:") + "background-color:".length();
                int endIndex = style.indexOf(';', startIndex);
                if (endIndex < 0) {
                    endIndex = style.length();
                }
                String backgroundColor = style.substring(startIndex, endIndex);
                if (!backgroundColor.isEmpty()) {
                    // pdf supports only colors like #FFFFFF and not rgb(255,255,255)
                    backgroundColor = backgroundColor.trim();
                    if (!backgroundColor.startsWith("#") && backgroundColor.startsWith("rgb")) {
                        String[] rgbColor = backgroundColor.split(",");
                        String r = Integer.toHexString(Integer.valueOf(rgbColor[0].replaceAll("\\D", "")));
                        if (r.length() == 1) {
                            r = "0" + r;
                        }
                        String g = Integer.toHexString(Integer.valueOf(rgbColor[1].replaceAll("\\D", "")));
                        if (g.length() == 1) {
                            g = "0" + g;
                        }
                        String b = Integer.toHexString(Integer.valueOf(rgbColor[2].replaceAll("\\D", "")));
                        if (b.length() == 1) {
                            b = "0" + b;
                        }

                        styleAtributes[BACKCOLOR] = "#" + r + g + b;
                    } else {
                        styleAtributes[BACKCOLOR] = backgroundColor;
                    }
                }
            }
        }
        if ("u".equalsIgnoreCase(childNode.getNodeName())) {
            styleAtributes[UNDERLINE] = "true";
        }

        if (childNode.hasChildNodes()) {
            NodeList rootChildren = childNode.getChildNodes();
            StringBuffer output = new StringBuffer("");
            for (int i = 0; i < rootChildren.getLength(); i++) {
                Node child = rootChildren.item(i);
                output.append(extractInfosFromTag(child, styleAtributes.clone()));
            }
            // Div content is framed by newlines, and html2JasperReport later merges the pairs that
            // appear between adjacent divs.
            if ("div".equalsIgnoreCase(childNode.getNodeName())) {
                output.insert(0, "\n");
                output.append("\n");
            }
            return output;
        } else if (childNode.getNodeType() == Node.TEXT_NODE) {
            // Underline goes inside, then the style element wraps the text with all five style
            // values; the text is inserted as is, having been escaped before parsing.
            StringBuffer output = new StringBuffer(childNode.getTextContent());
            if (Boolean.parseBoolean(styleAtributes[UNDERLINE])) {
                output.insert(0, "<u>").append("</u>");
            }
            output.insert(0,
                    "<style backcolor='" + styleAtributesInner[BACKCOLOR] + "' forecolor='" + styleAtributesInner[FORECOLOR] + "' isBold='"
                            + styleAtributesInner[ISBOLD] + "' isItalic='" + styleAtributesInner[ISITALIC] + "' pdfFontName='"
                            + styleAtributesInner[PDF_FONT_NAME] + "'>")
                    .append("</style>");

            return output;
        } else {
            // Empty elements and other leaf nodes, such as comments, add nothing.
            return new StringBuffer("");
        }
    }

    /**
     * @return the text without HTML tags, with &amp;nbsp; replaced by spaces
     */
    public static String removeHtml(String htmlText) {

        // Removes each '<' up to the next '>'; entities other than &nbsp; stay.
        return htmlText.replaceAll("\\<[^>]*>", "").replaceAll(Pattern.quote(NBSP), " ");
    }

}
