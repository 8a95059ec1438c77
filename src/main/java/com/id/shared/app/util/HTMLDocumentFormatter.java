package com.id.shared.app.util;

import com.id.shared.app.util.regex.AbstractSubstitution;
import com.id.shared.app.util.regex.RegexHelper;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds an HTML page from a title, body attributes and appended text or fragments; getHtml()
 * produces the result.
 */
public class HTMLDocumentFormatter {

    /**
     * MessageFormat template: {0} is the escaped title and {1} the attribute string, which brings
     * its own leading space. A single quote added here would need doubling for MessageFormat.
     */
    private final static String DOCUMENT_HEADER =
            "<html><head><title>{0}</title></head><body {1}>";
    private final static String DOCUMENT_FOOTER =
            "</body></html>";

    private final static String DEFAULT_BODY_STYLE =
            "font-family: Arial,Helvetica,sans-serif; font-size:11pt;";
    private String title = "";
    private Map<String, String> bodyAttributes;
    private StringBuilder body;

    /**
     * Applied to body text when it is added, but to the title only when getHtml() runs.
     */
    private boolean abdamedMode = false;

    public HTMLDocumentFormatter() {
        bodyAttributes = new HashMap<String, String>();
        bodyAttributes.put("style", DEFAULT_BODY_STYLE);
        body = new StringBuilder();
    }

    public HTMLDocumentFormatter(boolean paramAbdamedMode) {
        this();
        this.abdamedMode = paramAbdamedMode;
    }

    public HTMLDocumentFormatter(String documentTitle, Map<String, String> bodyAttrs) {
        this();
        this.title = documentTitle;
        // Replaces the map that holds the default style. Passing null yields a body tag without
        // attributes.
        this.bodyAttributes = bodyAttrs;
    }

    /**
     * Returns the html document as a string.
     * @return The html document
     */
    public String getHtml() {

        StringBuilder html = new StringBuilder();
        html.append(getDocumentHeader()).append(getBody()).
                append(getDocumentFooter());

        // The body is kept, so repeated calls return the same document plus any later additions.
        return html.toString();

    }

    /**
     * Adds a plain text string to the body of this document.
     * The text is converted into presentable html text formatting.
     * @param textblock plain text
     */
    public void addPlainText(String textblock) {
        String textAsHTML = HTMLUtils.text2Html(textblock, abdamedMode);

        if (abdamedMode) {
            // The markup rules run on the already converted HTML, so the list rule depends on
            // lines being separated by <br/>.
            textAsHTML = formatAdbamed(textAsHTML);
        }

        body.append(textAsHTML);
    }

    private String formatAdbamed(String htmlText) {
        // filter bold style
        Matcher m = Pattern.compile("\\$(.*?)\\$", Pattern.DOTALL).
                matcher(htmlText);
        // Non-greedy and DOTALL: $a$ $b$ gives two bold runs, a pair may span line breaks, and a
        // lone $ stays literal. Bold runs before italic, so !x! inside $...$ still turns italic.
        String formattedText = m.replaceAll("<b>$1</b>");

        // filter italic style
        m = Pattern.compile("!(.*?)!", Pattern.DOTALL).matcher(formattedText);
        formattedText = m.replaceAll("<i>$1</i>");

        // filter lists
        // matches a line beginning with dash plus following lines beginning with dash ("continuous")
        Pattern listPattern = Pattern.compile("((((^-)|(<br/>\\s*-)).*?)+)((<br/>)|($))");
        formattedText = RegexHelper.substitute(listPattern, new AbstractSubstitution() {

            public void appendSubstitution(StringBuilder result, MatchResult match, int index, CharSequence input) {
                // Group 1 holds the dash lines, including a leading <br/> when the list is not at
                // the start.
                CharSequence list = input.subSequence(match.start(1), match.end(1));
                result.append("<ul>").append(formatLIs(list)).append("</ul>");
            }
        }, formattedText).toString();

        return formattedText;
    }

    protected CharSequence formatLIs(CharSequence charSeq) {
        String[] elements = charSeq.toString().split("<br/>");
        int len = elements.length;
        StringBuilder result = new StringBuilder();
        String element;
        for (int i = 0; i < len; i++) {
            element = elements[i].trim();

            // trim dash
            if (element.length() > 0) {
                // Drops the first character, taken to be the dash; elements that end up empty are
                // skipped. Example: <br/>-a<br/> -b gives <li>a</li><li>b</li>.
                element = element.substring(1).trim();
            }
            if (element.length() > 0) {
                result.append("<li>").append(element).append("</li>");
            }
        }
        return result;
    }

    /**
     * Adds html code to the body of this document. For obvious reasons,
     * it is important that this code is well-formed.
     * @param htmlFragment The additional html code.
     */
    public void addHtmlFragment(String htmlFragment) {

        // Appended without escaping or any check.
        body.append(htmlFragment);

    }

    /** 
     * The top part of the html document, containing title, body and so on.
     * @return The document header in html.
     */
    String getDocumentHeader() {

        return MessageFormat.format(DOCUMENT_HEADER, getTitleAsEscapedString(),
                getBodyAttributesAsEscapedString());

    }

    /** 
     * The closing part of the html document. This part is rather short.
     * May include the closing cody and html tags.
     * @return Footer of the whole document.
     */
    String getDocumentFooter() {

        return DOCUMENT_FOOTER;
    }

    /**
     * The html text for the body of the document.
     * This includes all text but the html and body tag.
     * @return The document body.
     */
    public String getBody() {
        return body.toString();
    }

    public Map<String, String> getBodyAttributes() {
        // Returns the live map, so changes show up in the next getHtml().
        return bodyAttributes;
    }

    public void setBodyAttributes(Map<String, String> bodyAttributes) {
        this.bodyAttributes = bodyAttributes;
    }

    private String getBodyAttributesAsEscapedString() {
        return getTagAttributesAsEscapedString(bodyAttributes);
    }

    private final static String getTagAttributesAsEscapedString(Map<String, String> attributes) {
        StringBuilder attrList = new StringBuilder();
        if (attributes != null) {
            // Attribute values are escaped, names are not. With a HashMap the attribute order is
            // unspecified.
            for (String attrName : attributes.keySet()) {

                attrList.append(' ').append(attrName).append("=\"").
                        append(HTMLUtils.text2Html(attributes.get(attrName))).
                        append("\"");
            }
        }
        return attrList.toString();
    }

    public String getTitle() {
        return title;
    }

    String getTitleAsEscapedString() {
        return HTMLUtils.text2Html(title, abdamedMode);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the abdamedMode
     */
    public boolean isAbdamedMode() {
        return abdamedMode;
    }

    /**
     * @param abdamedMode the abdamedMode to set
     */
    public void setAbdamedMode(boolean abdamedMode) {
        this.abdamedMode = abdamedMode;
    }
}
