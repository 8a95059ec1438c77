package com.id.shared.app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses html in a very basic form. It checks if the document
 * consists of single html, head, title and body tags and allows for extraction
 * of the text within the title and body tags and the attributes of the body tag.
 * !!!
 * One FREAKING known restriction is that it can't handle not-escaped quotes
 * within an attribute value.
 * !!!
 */
public class SimpleHTMLDocumentParser {

    private String html;
    private String title;
    private String body;
    private Map<String, String> bodyAttributes;
    private boolean ok = false;

    /**
     * Parsing runs in the constructor. If it fails, isOk() is false and the title, body and
     * attribute getters return null.
     */
    public SimpleHTMLDocumentParser(String html) {
        this.html = html;
        parse();
    }

    private void parse() {
        // Tags must appear in exactly this order. Body attributes must be double-quoted
        // name="value" pairs. The lazy groups end the title and body at the first closing tag.
        // Group 2 holds all body attributes, group 4 the body content.
        Pattern patternHtml = Pattern.compile("\\s*<html\\s*>\\s*<head\\s*>\\s*<title\\s*>(.*?)</title\\s*>\\s*</head\\s*>\\s*<body((\\s+\\w+\\s*=\\s*\"[^\"]*\")*)\\s*>(.*?)</body\\s*>\\s*</html\\s*>\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcherHtml = patternHtml.matcher(html);

        // The extra count rejects a second opening tag that the lazy match would otherwise take in
        // as title or body text.
        ok = matcherHtml.matches() && noDoubleDocTags();
        if (ok) {// if this didn't parse, the rest is not worth the effort
            title = matcherHtml.group(1);
            bodyAttributes = parseAttributes(matcherHtml.group(2));
            body = matcherHtml.group(4);
        }
    }

    private boolean noDoubleDocTags() {
        boolean singleHtmlTag = countRegex("<html\\s*>") == 1;
        boolean singleHeadTag = countRegex("<head\\s*>") == 1;
        boolean lessThanTwoTitleTags = countRegex("<title\\s*>") < 2;
        boolean singleBodyTag = countRegex("<body((\\s+\\w+\\s*=\\s*\"[^\"]*\")*)\\s*>") == 1;
        return singleHtmlTag && singleHeadTag && lessThanTwoTitleTags && singleBodyTag;
    }

    private int countRegex(String regex) {
        int counter = 0;
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            counter++;
        }
        return counter;
    }

    /**
     * Each value runs to the next quote. A repeated attribute name keeps its last value.
     */
    private Map<String, String> parseAttributes(String attrs) {
        Pattern patternAttr = Pattern.compile("(\\w+)\\s*=\\s*\"(.*?)\"");
        Matcher matcherAttr = patternAttr.matcher(attrs);
        Map<String, String> map = new HashMap<String, String>();
        while (matcherAttr.find()) {
            map.put(matcherAttr.group(1), matcherAttr.group(2));
        }
        return map;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getBodyAttributes() {
        return bodyAttributes;
    }

    public String getHtml() {
        return html;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOk() {
        return ok;
    }
}
