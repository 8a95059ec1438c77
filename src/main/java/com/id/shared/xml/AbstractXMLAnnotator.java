package com.id.shared.xml;

import com.id.shared.gui.utils.ExtendedColors;

import java.awt.Color;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public abstract class AbstractXMLAnnotator {

  /**
   * Instance variables for keeping the information state while annotating
   */
  private static Logger logger = LoggerFactory.getLogger(AbstractXMLAnnotator.class);
	protected Stack<Markup> openMarkups;

	protected List<Markup> reopenMarkups;

	protected boolean reopen;
	/** XML document for writing the output */
	protected XMLDocument document;

	/** Variables for handling the markups to be annotated*/
	protected SortedSet<Markup> sortedMarkups;

	protected int textpos = 0;

	protected Iterator<Markup> markupIterator;

	/** Whether XHTML is written instead of plain XML */
	protected boolean htmlOutput = false;

	protected boolean alertOverlapping = true;

	/** The input text */
	protected String content;

	/**
	 * Writer instance variable that will be used to write all output
	 */
	protected Writer outputWriter;

	/**
	 * The character encoding used for this output
	 */
	protected String encoding;

	protected Markup nextMarkup;

	protected boolean serializeOffsets = false;

	
	protected AbstractXMLAnnotator(Collection<Markup> markups){
	  // The TreeSet orders markups by their natural ordering and drops ones that compare equal.
	  sortedMarkups = new TreeSet<Markup>(markups);
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void startAnnotation() throws SAXException {
	  initPage(sortedMarkups, content);
    document.startDocument();
	}
	
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected final void initPage(Set<Markup> markups, String content) {
    // Check if the markups have changed
    if (sortedMarkups != markups) {
      sortedMarkups = new TreeSet<Markup>(markups);
      this.content = content;
    }
    // Filter overlapping markups
    int lastend = Integer.MAX_VALUE;
    int lastbegin = Integer.MIN_VALUE;
    Markup lastmarkup = null;
    SortedSet<Markup> markupsToSort = new TreeSet<Markup>();
    for (Markup m : markups) {
      // Copy string attributes, converting colors for HTML output
      Map attrs = m.getAttrs();
      Map attrsCopy = new HashMap();
      for (String key : (Set<String>) attrs.keySet()) {
        Object value = attrs.get(key);
        // Colors are kept only for HTML output; other non-string values are dropped.
        if (htmlOutput && value instanceof Color) {
          attrsCopy.put(key, ExtendedColors.getHTMLColorString((Color) value));
        } else if (value instanceof String) {
          attrsCopy.put(key, value);
        }
      }
      // Skip overlapping markups
      if (m.getLeft() < lastend && (m.getLeft() < lastbegin || m.getRight() > lastend)) {
        if (alertOverlapping) {
          throw new IllegalArgumentException(String.format(
              "Das Markup %s überschneidet sich mit dem früheren Markup %s", m, lastmarkup));
        } else {
          continue;
        }
      }

      lastend = m.getRight();
      lastbegin = m.getLeft();
      lastmarkup = m;
      if (htmlOutput) {
        attrsCopy.put("class", m.getType());
        m = new Markup(m.startOffset, m.endOffset, "span", attrsCopy, this);
      }
      if (!alertOverlapping || htmlOutput) {
        markupsToSort.add(m);
      }
    }
    if (!alertOverlapping || htmlOutput) {
      markups = markupsToSort;
    }
    // Initialise instance variables to iterate over the markups
    textpos = 0;
    openMarkups = new Stack<Markup>();
    reopenMarkups = new ArrayList<Markup>();
    reopen = false;
    markupIterator = markups.iterator();
    nextMarkup = markupIterator.hasNext() ? markupIterator.next() : null;
  }

	protected void annotateCharacters() throws SAXException {
    // check for markups forced to reopen
    Iterator<Markup> reopenIterator = reopenMarkups.iterator();
    // Markups split at the previous block boundary are opened again before any text of this block.
    while(reopenIterator.hasNext()){
      Markup m = reopenIterator.next();
      XMLAttributes xa = m.getXMLAttributes();
      if (serializeOffsets) {
        xa.put("_left", String.valueOf(m.getLeft()));
        xa.put("_right", String.valueOf(m.getRight()));
      }
      document.startElement(m.getType(), xa);
      openMarkups.push(m);
      reopenIterator.remove();
    }
    
    //read the next available block of text and find out its read position
    String text = readText();
    // textpos is the absolute offset in content and readpos the offset in this block; both always
    // advance together.
    int readpos = 0;
    int endPos = textpos + text.length();
    
    // Markups starting at or after endPos wait for the next block.
    while (isTrueMarkup(nextMarkup, endPos)) {
      Markup areaMarkup = nextMarkup;
      int subLength;
      if (areaMarkup.getLeft() <= endPos) {
        subLength = areaMarkup.getLeft() - textpos;
      } else {
        subLength = endPos - textpos;
      }
      // get markup which was last inserted
      Markup topMarkup = openMarkups.isEmpty() ? null : openMarkups.peek();
      // The top markup ends before the next one starts, so text up to its end is written and it is
      // closed. nextMarkup is not advanced, so the loop repeats and closes enclosing markups until
      // one contains the next markup. Example: textpos 0, top ends at 5, next starts at 8:
      // subLength 8, diff 3, 5 chars written.
      if (topMarkup != null && topMarkup.getRight() <= areaMarkup.getLeft()) {
        // 'topMarkup' is already closed, no need to copy text
        int diff = areaMarkup.getLeft() - topMarkup.getRight();
        subLength -= diff;
        if (subLength >= 0) {
          document.elementData(text.substring(readpos, readpos + subLength));
          document.endElement(topMarkup.getType());
          openMarkups.pop();
          textpos += subLength;
          readpos += subLength;
        }
      } else {
        // copy all text until the start of this markup
        document.elementData(text.substring(readpos, readpos + subLength));
        textpos += subLength;
        readpos += subLength;

        nextMarkup = markupIterator.hasNext() ? markupIterator.next() : null;

        // open this markup if allowed
        if (topMarkup != null && topMarkup.getRight() < areaMarkup.getRight()) {
          if (logger.isDebugEnabled()) {
            logger.debug("Skipping markup " + areaMarkup + " due to overlap with open markup "
                + topMarkup);
          }
        } else {
          // there is a new markup starting at or before the next text
          // so write it to the document now and push it to the stack
          XMLAttributes xa = areaMarkup.getXMLAttributes();
          if (serializeOffsets) {
            xa.put("_left", String.valueOf(areaMarkup.getLeft()));
            xa.put("_right", String.valueOf(areaMarkup.getRight()));
          }
          document.startElement(areaMarkup.getType(), xa);
          openMarkups.push(areaMarkup);
        }
      }
    }
    Markup topMarkup = openMarkups.isEmpty() ? null : openMarkups.peek();
    while (topMarkup != null) {
      int subLength = topMarkup.getRight() - textpos;
      // A markup running past this block is closed at the block end and queued to be reopened on
      // the next call. Example: block ends at 100, textpos 90, markup ends at 120, so 10 chars are
      // written before closing. Once the block is used up, outer markups that also run past it
      // stay open on the stack, so at most the innermost one is reopened per block.
      if (subLength > text.length() - readpos) {
        subLength = text.length() - readpos;
        if (subLength == 0) {
          topMarkup = null;
          break;
        }
        reopenMarkups.add(topMarkup);
      }
      document.elementData(text.substring(readpos, readpos + subLength));
      document.endElement(topMarkup.getType());
      readpos += subLength;
      textpos += subLength;
      openMarkups.pop();
      topMarkup = openMarkups.isEmpty() ? null : openMarkups.peek();
    }
    // Text after the last closed markup is written as plain data, leaving textpos at the block's
    // end.
    document.elementData(text.substring(readpos));
    textpos += text.length() - readpos;
	}

	public void setAlertOverlapping(boolean alertOverlapping) {
		this.alertOverlapping = alertOverlapping;
	}

	public void setHtmlOutput(boolean htmlOutput){
	  this.htmlOutput = htmlOutput;
	}
	
	protected void init(){
	  if(htmlOutput)
	    document = new XHTMLDocument(outputWriter, encoding, false);
	  else
	    document = new XMLDocument(outputWriter, encoding, false);
	  content = null;	//symbolize resetting
	}
	
	protected abstract String readText();

	protected abstract void annotateMarkups() throws SAXException;

	public void run() throws SAXException{
	    // document must exist before startAnnotation calls startDocument.
	    init();
	    startAnnotation();
	    annotateMarkups();
	}
	/**
	 * Checks whether the next markup exists and starts before the given position.
	 * @param markup
	 * @param endPos
	 */
	protected boolean isTrueMarkup(Markup markup, int endPos) {
	  return nextMarkup != null && nextMarkup.getLeft() < endPos;
	}

	public final void setSerializeOffsets(boolean serializeOffsets) {
		this.serializeOffsets = serializeOffsets;
	}
}
