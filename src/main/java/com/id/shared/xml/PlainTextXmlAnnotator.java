/*
 * PlainTextXmlAnnotator writes one or more plain-text pages, together with their markup sets, as a
 * UTF-8 XML document. The first page's text and markups set up the base annotator at construction;
 * each later page is loaded with initPage just before it is written. The output nests an optional
 * features block, which lists feature names and the span ids quoting them, then the text root
 * element with one page element per text. annotateMarkups ends the document, so one instance
 * produces one document.
 */
package com.id.shared.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class PlainTextXmlAnnotator extends AbstractXMLAnnotator {
	private static final String ELEMENT_NAME_FEATURE_NAME = "featureName";
	private static final String DOCUMENT_ROOT_ELEMENT = "root";
	private static final String ATTR_NAME_SPAN_REF = "spanRef";
	private static final String ATTR_NAME_QUOTATION = "quotation";
	private static final String ELEMENT_NAME_FEATURE = "feature";
	private static final String ELEMENT_NAME_FEATURES = "features";

	private static Logger logger = LoggerFactory.getLogger(PlainTextXmlAnnotator.class);

	private String content;
	private String textRoot;
	/**
	 * Feature name mapped to span ids; when null, the features block is omitted.
	 */
	private Map<String, List<String>> featuredSpanIds;
	private List<String> textsList;
	/**
	 * Index of the next page to write; starts at 1 because page 0 is already set up by the
	 * constructor.
	 */
	private int pageNumber;
	private List<Set<Markup>> markupsList;

	public PlainTextXmlAnnotator(final String text, final OutputStream output, final Set<Markup> markups, final String root) {
		this(Collections.singletonList(text), output, Collections.singletonList(markups), root);
	}

	public PlainTextXmlAnnotator(final List<String> texts, final OutputStream output, final List<Set<Markup>> markupsList, final String root) {
		// Only the first markup set reaches the base class here, and an empty set is used when
		// none is given.
		super(markupsList == null || markupsList.isEmpty() ? new HashSet<Markup>() : markupsList.get(0));
		this.encoding = StandardCharsets.UTF_8.name();
		this.textRoot = root;
		this.textsList = texts != null ? texts : new ArrayList<>();
		this.markupsList = markupsList != null ? markupsList : new ArrayList<>();
		this.pageNumber = 1;
		// readText serves this field, which holds page 0 until annotateMarkups moves on to later
		// pages.
		this.content = this.textsList.isEmpty() ? "" : this.textsList.get(0);
		try {
			this.outputWriter = new OutputStreamWriter(output, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e1) {
					logger.warn(e1.getMessage(), e1);
				}
			}
		}
		this.document = new XMLDocument(this.outputWriter, this.encoding, false);
	}

	public PlainTextXmlAnnotator(final String text, final OutputStream output, final Set<Markup> markups, final String root, final Map<String, List<String>> featuredSpanIds) {
		this(Collections.singletonList(text), output, Collections.singletonList(markups), root, featuredSpanIds);

	}

	public PlainTextXmlAnnotator(final List<String> texts, final OutputStream output, final List<Set<Markup>> markupsList, final String root, final Map<String, List<String>> featuredSpanIds) {
		this(texts, output, markupsList, root);
		this.featuredSpanIds = featuredSpanIds;
	}

	@Override
	protected String readText() {
		return content;
	}

	@Override
	protected void annotateMarkups() throws SAXException {
		this.document.startElement(DOCUMENT_ROOT_ELEMENT);
		if (this.featuredSpanIds != null) {

			this.document.startElement(ELEMENT_NAME_FEATURES);
			for (final String featureName : this.featuredSpanIds.keySet()) {
				this.document.startElement(ELEMENT_NAME_FEATURE);
				this.document.startElement(ELEMENT_NAME_FEATURE_NAME);
				this.document.elementData(featureName);
				this.document.endElement(ELEMENT_NAME_FEATURE_NAME);
				for (String spanId : this.featuredSpanIds.get(featureName)) {
					// Each quotation element is empty and carries only a spanRef attribute with
					// the span id.
					this.document.startElement(ATTR_NAME_QUOTATION, ATTR_NAME_SPAN_REF, spanId);
					this.document.endElement(ATTR_NAME_QUOTATION);

				}
				this.document.endElement(ELEMENT_NAME_FEATURE);
			}
			this.document.endElement(ELEMENT_NAME_FEATURES);
		}

		this.document.startElement(textRoot);
		this.document.startElement("page");
		annotateCharacters();
		this.document.endElement("page");
		// Each later page replaces content before initPage, so readText returns that page's text.
		// markupsList needs at least as many entries as textsList.
		while (pageNumber < this.textsList.size()) {
			content = this.textsList.get(pageNumber);
			initPage(markupsList.get(pageNumber), content);
			this.document.startElement("page");
			annotateCharacters();
			this.document.endElement("page");
			pageNumber++;
		}

		this.document.endElement(textRoot);
		this.document.endElement(DOCUMENT_ROOT_ELEMENT);
		try {
			this.document.endDocument();
		} catch (IOException e) {
			// An IOException on close is rethrown unchecked, because the method declares only
			// SAXException.
			throw new IllegalStateException("Error while closing document", e);
		}
	}
}
