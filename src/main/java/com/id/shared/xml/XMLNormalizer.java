package com.id.shared.xml;

import com.id.shared.text.Span;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Document;

public class XMLNormalizer {
	
	private AbstractXMLReader reader;
	
	private Collection<String> textflowElements = new Vector<String>();
	
	private String content;
	
	private List<Span> sections;
	
	public XMLNormalizer(String content) throws Exception {
		this(new StringReader(content));
	}
	
	/**
	 * Creates a new sanitizer and an new XML parser for the given reader.
	 * @param reader
	 * @throws Exception 
	 */
	public XMLNormalizer(Reader reader) throws Exception {
		this.reader = new AbstractXMLReader(reader, false);
	}
	
	/**
	 * Creates a new sanitizer and an new XML parser for the given input stream.
	 * @param is
	 * @throws FactoryConfigurationError 
	 * @throws Exception 
	 */
	public XMLNormalizer(InputStream is) throws FactoryConfigurationError, Exception {
		try {
			reader = new AbstractXMLReader(is, false);
		}
		catch (XMLStreamException e) {
			is.close();
			if (reader != null)
				reader.close();
			throw e;
		}
	}
	
	public XMLNormalizer (StringReader stringReader) throws Exception {
		this.reader = new AbstractXMLReader(stringReader, false);
	}

	public XMLNormalizer(URL url) throws Exception {
		this.reader = new AbstractXMLReader(url, false);
	}
	
	public XMLNormalizer (Document document) throws IOException, XMLStreamException {
		this.reader = new AbstractXMLReader(document, false);
	}
	
	public void setTextflowElements(Collection<String> textflowElements) {
		this.textflowElements = textflowElements;
	}
	
	/**
	 * Returns the text portions of the XML document. XML markup is removed.
	 * Elements not listed as textflow elements split the text into sections.
	 * 
	 * @return
	 * @throws IOException 
	 * @throws XMLStreamException 
	 */
	public String getContent() throws XMLStreamException, IOException {
		StringBuffer sb = new StringBuffer();
		int offset = 0;
		if (this.content == null) {
			this.sections = new ArrayList<Span>();
			StringBuffer sectionText = new StringBuffer();
			
			try {
				while (reader.hasNext()) {
					reader.next();
					
					if (reader.isStartElement()) {
						String qname = reader.getName();
						
						// Does element produces a line break in the visual output?
						if (!textflowElements.contains(qname)) {
							
							// Close previous text section
							String _sectionText = sectionText.toString().trim();
							if (_sectionText.length() > 0) {
								Markup m = new Markup(offset - sectionText.length(), offset, "textSegment", new HashMap<>(), this);
								m.setContent(_sectionText);
								this.sections.add(m);
							}
							sectionText.setLength(0);
						}
					}
					
					 
					if (reader.isCharacters()) {
						String text = reader.getText();
						offset += text.length();
						sectionText.append(text);
						sb.append(text);
					}
				}
			}
			catch (XMLStreamException e) {
				reader.close();
				throw e;
			}
			
			// Close previous text section
			String _sectionText = sectionText.toString().trim();
			if (_sectionText.length() > 0) {
				Markup m = new Markup(offset - sectionText.length(), offset, "textSegment", new HashMap<>(), this);
				m.setContent(_sectionText);
				this.sections.add(m);
			}
			sectionText.setLength(0);
			
			this.content = sb.toString();
			try {
				this.reader.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			
			if (sections != null) {
				for (Span span : sections) {
					Markup p = (Markup) span;
					p.setText(this.content);
				}
			}
		}
		return this.content;
	}
	
	public List<Span> getSections() {
		if (sections == null)
			sections = new ArrayList<Span>();
		return sections;
	}
}
