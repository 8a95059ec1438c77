/*
 * QsInputItem holds one searchable entry: an ident, a code, a text, two optional int intervals and
 * an optional string-to-string metadata map. createItem builds an item from one tab-separated line
 * and returns null when the line cannot form an item. compareTo defines the order an item takes in
 * a sorted set. equals and hashCode compare all six fields, so two items count as duplicates only
 * when every field matches.
 */
package com.id.shared.search;

import com.id.shared.app.util.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description of an object that shall be searched within a QS instance.
 * @see QsInputSet
 */
public class QsInputItem implements Comparable<QsInputItem> {
    private static final Logger logger = LoggerFactory.getLogger(QsInputItem.class);

    private String ident;
    private String code;
    private String text;
    /**
     * Both intervals keep -1 unless createItem parses a value for them, so -1 marks a missing or
     * unparsable column.
     */
    private int interval = -1;
    private int exclusionInterval = -1;
    /**
     * metadata of this QsInputItem coded as key-value-pair.
     * @see QsInputItem#METADATA_ATTR_ID
     * @see QsInputItem#METADATA_ATTR_PRIO
     */
    private Map<String, String> metadata;

    public static final String METADATA_ATTR_PRIO = "PRIO";
    public static final String METADATA_ATTR_ID = "ID";

    /**
     * @param ident object ID
     */
    public QsInputItem(String ident, String code, String text) {
        this.ident = ident;
        this.code = code;
        this.text = text;
    }

    /**
     * Orders by code, then ident, then text, using natural String order, so items with equal codes
     * group together and are ordered by ident.
     */
    public int compareTo(QsInputItem o) {
        if(this == o) return 0;
        int result = this.code.compareTo(o.code);
        if(result!=0) return result;
        result = this.ident.compareTo(o.ident);
        if(result!=0) return result;
        result = this.text.compareTo(o.text);
        if(result!=0) return result;
        // Items that match on code, ident and text but differ in an interval or metadata still
        // compare non-zero here, because those fields feed into hashCode, so a sorted set keeps
        // both.
        return Integer.compare(this.hashCode(), o.hashCode());
    }

    public String getIdent() {
        return ident;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "QsInputItem [code=" + code + ", ident=" + ident + ", text=" + text + (metadata==null?"":(", metadata="+metadata)) +"]";
    }

    /**
     * Combines the same six fields that equals checks, so equal items always produce equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        result = prime * result + exclusionInterval;
        result = prime * result + ((ident == null) ? 0 : ident.hashCode());
        result = prime * result + interval;
        result = prime * result + ((metadata == null) ? 0 : metadata.hashCode());
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        QsInputItem other = (QsInputItem) obj;
        if (text == null) {
            if (other.text != null)
                return false;
        } else if (!text.equals(other.text))
            return false;
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        if (ident == null) {
            if (other.ident != null)
                return false;
        } else if (!ident.equals(other.ident))
            return false;
        if (interval != other.interval)
            return false;
        if (exclusionInterval != other.exclusionInterval)
            return false;
        if (metadata == null) {
            if (other.metadata != null)
                return false;
        } else if (!metadata.equals(other.metadata))
            return false;
        return true;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getExclusionInterval() {
        return exclusionInterval;
    }

    public void setExclusionInterval(int exclusionInterval) {
        this.exclusionInterval = exclusionInterval;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * Creates an empty insertion-ordered map on first use and keeps it, so later calls and
     * getMetadata return that same map. Metadata read from a line therefore keeps its column
     * order.
     */
    public Map<String, String> getInitializedMetadata() {
        if(metadata==null) {
            metadata = new LinkedHashMap<>();
        }
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * Factory method: creates an item from a tab-separated line (ident, code, text,
     * optionally interval and exclusion interval, optionally key=value metadata).
     */
    public static QsInputItem createItem(String line, int lineNr, boolean importIntervals, boolean importMetadata) {
        // String.split drops trailing empty fields. "a\tb\tc\t\t" gives three elements, so
        // trailing empty interval columns count as absent.
        String[] split = line.split("\t");
        if(split.length < 3) {
            logger.error("Line "+lineNr+" incomplete: <"+line+">");
            return null;
        }
        // Column 2 is the text. A line with no text is logged and skipped rather than turned into
        // an item.
        String text = split[2];
        if(TextUtils.isEmpty(text)) {
            logger.warn("Line "+lineNr+" empty text: <"+line+">");
            return null;
        }

        String ident = split[0];
        String code = split[1];
        QsInputItem item = new QsInputItem(ident, code, text);
        // Worked example with both flags set: "A1\tX\tfoo\t5\t\tPRIO=2" splits to six fields. The
        // interval becomes 5, the blank column 4 leaves the exclusion interval at -1, and PRIO
        // maps to 2.
        if(importIntervals && split.length>3) {
            String intervalStr = split[3].trim();
            if(!TextUtils.isEmpty(intervalStr)) {
                try {
                    item.setInterval(Integer.parseInt(intervalStr));
                } catch(NumberFormatException e) {
                    logger.warn("illegal interval <"+intervalStr+"> in line "+lineNr+": "+item);
                }
            }
            String exclusionIntervalStr = split.length>4 ? split[4].trim() : "";
            if(!TextUtils.isEmpty(exclusionIntervalStr)) {
                try {
                    item.setExclusionInterval(Integer.parseInt(exclusionIntervalStr));
                } catch(NumberFormatException e) {
                    logger.warn("illegal exclusion interval <"+exclusionIntervalStr+"> in line "+lineNr+": "+item);
                }
            }
        }
        if(importMetadata) {
            // Metadata begins after the two interval columns when intervals are imported, and
            // right after the text otherwise. A line imported without intervals therefore reads
            // any interval columns as metadata candidates.
            int startIdx = importIntervals?5:3;
            if(split.length>startIdx) {
                Map<String, String> metadata = item.getInitializedMetadata();
                for(int i=startIdx;i<split.length;i++) {
                    String s = split[i];
                    int posEqual = s.indexOf('=');
                    // posEqual must be above 0, so fields without '=' or with an empty key such as
                    // "=x" are skipped. Keys and values are trimmed, and a repeated key keeps its
                    // last value.
                    if(posEqual>0) {
                        metadata.put(s.substring(0, posEqual).trim(), s.substring(posEqual+1).trim());
                    }
                }
            }
        }
        return item;
    }

}
