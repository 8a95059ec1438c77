package com.id.shared.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * This class annotates XML Documents and outputs the annotated document. All information contained
 * in the original document is retained in the annotated document.
 * 
 *
 */
public class XMLAnnotator extends AbstractXMLAnnotator {
	
	private static final Logger logger = LoggerFactory.getLogger(XMLAnnotator.class);
	
	public static final String DEFAULT_ENCODING = "UTF-8";
	/** Reader of annotator **/
	private AbstractXMLReader reader;
	
	/** Retrieve the annotated content **/
	private String content = "";

	
	
	/**
	 * Construct an annotator object. The annotator reads from a stream and writes an annotated
	 * version to another stream. When run() is called, the generated XML document is written to the
	 * output stream.
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @param additionalMarkups
	 * @throws XMLStreamException 
	 * @throws IOException 
	 */
	public XMLAnnotator(InputStream inputStream, OutputStream outputStream, Set<Markup> additionalMarkups) throws XMLStreamException, IOException {
		super(additionalMarkups);
		this.reader = new AbstractXMLReader(inputStream, false);
		
		// Check encoding
		this.encoding = this.reader.getEncoding();
		if (this.encoding == null) {
			this.encoding = DEFAULT_ENCODING;
		}
		
		this.outputWriter = new OutputStreamWriter(outputStream, this.encoding);

		this.document = new XMLDocument(this.outputWriter, this.encoding, false);
		this.sortedMarkups = new TreeSet<Markup>(additionalMarkups);
	}
	
	/**
	 * Construct an annotator object. The annotator reads from a reader and writes an annotated
	 * version to a writer. When run() is called, the generated XML document is written to
	 * the writer.
	 * 
	 * @param inputReader
	 * @param outputWriter
	 * @param additionalMarkups
	 * @throws XMLStreamException 
	 * @throws IOException 
	 */
	public XMLAnnotator(Reader inputReader, Writer outputWriter, Set<Markup> additionalMarkups) throws XMLStreamException, IOException {
		super(additionalMarkups);
		this.reader = new AbstractXMLReader(inputReader, false);
		
		// Check encoding
		this.encoding = this.reader.getEncoding();
		if (this.encoding == null) {
			this.encoding = DEFAULT_ENCODING;
		}
		
		this.outputWriter = outputWriter;

		this.document = new XMLDocument(this.outputWriter, this.encoding, false);
		this.sortedMarkups = new TreeSet<Markup>(additionalMarkups);
	}

	/**
	 * Construct an annotator object. The annotator reads from a XML file and writes an annotated
	 * version to another file. When run() is called, the generated XML document is written to
	 * the output file.
	 * 
	 * @param inputFile
	 * @param outputFile
	 * @param additionalMarkup
	 * @throws XMLStreamException 
	 * @throws IOException 
	 */
	public XMLAnnotator(File inputFile, File outputFile, Set<Markup> additionalMarkup) throws XMLStreamException, IOException {
		this(new FileInputStream(inputFile), new FileOutputStream(outputFile), additionalMarkup);
	}
	
	/**
	 * Construct an annotator object. The annotator reads from a XML file and writes an annotated
	 * version to another file. When run() is called, the generated XML document is written to
	 * the output file.
	 * 
	 * @param inputPath
	 * @param outputPath
	 * @param additionalMarkup
	 * @throws XMLStreamException 
	 * @throws IOException 
	 */
	public XMLAnnotator(String inputPath, String outputPath, Set<Markup> additionalMarkup) throws XMLStreamException, IOException {
		this(new File(inputPath), new File(outputPath), additionalMarkup);
	}

	@Override
	public void init() {
		if (this.htmlOutput)
			this.document = new XHTMLDocument(outputWriter, this.encoding, false);
		else
			this.document = new XMLDocument(outputWriter, this.encoding, false);
		this.content = null;
	}


	/**
	 * Reads in the input document and merges it with additional Markups to create an annotated XML
	 * document.
	 * 
	 * @throws SAXException
	 */
	@Override
	protected void annotateMarkups() throws SAXException {
		Markup currentPopup = null;
		StringBuffer sb = new StringBuffer();

		try {
			while (reader.hasNext()) {
				int eventtype = reader.next();
				switch (eventtype) {
				case XMLEvent.START_ELEMENT:

					currentPopup = this.openMarkups.isEmpty() ? null : this.openMarkups.peek();
					if (currentPopup != null && !this.reopenMarkups.contains(currentPopup) && currentPopup.getLeft() < this.textpos) {
						this.document.endElement(currentPopup.getType());
						this.openMarkups.pop();
						if ( currentPopup.getRight() == this.textpos) {
							// skip the next markup
							if ( this.markupIterator.hasNext()) {
								this.markupIterator.next();
							}
						}
						else {
							// fürs Wiederöffnen merken:
							this.reopenMarkups.add(currentPopup);
						}
					}

					document.startElement(reader.getName(), reader.getAttributes());
					break;

				case XMLEvent.END_ELEMENT:
					currentPopup = this.openMarkups.isEmpty() ? null : this.openMarkups.peek();
					if (currentPopup != null && !this.reopenMarkups.contains(currentPopup) && currentPopup.getRight() <= this.textpos) {
						this.document.endElement(currentPopup.getType());
						this.openMarkups.pop();
						if ( currentPopup.getRight() == this.textpos) {
							if ( this.markupIterator.hasNext()) {
								this.openMarkups.push(this.markupIterator.next());
							}
						}
						else {
							// fürs Wiederöffnen merken:
							this.reopenMarkups.add(currentPopup);
						}
					}
					// END_ELEMENT closes previous element
					logger.info("GETNAME: " + reader.getName());
					document.endElement(reader.getName());
					break;

				case XMLEvent.CHARACTERS:
					annotateCharacters();
					break;

				case XMLEvent.PROCESSING_INSTRUCTION:
					writeProcessingInstruction(this.reader.getPI());
					break;

				case XMLEvent.COMMENT:
					writeComment(this.reader.getText());
					break;
				}
			}


			if (!this.openMarkups.isEmpty() || this.markupIterator.hasNext() || this.nextMarkup != null) {
				this.document.endDocument();
				throw new IllegalArgumentException(String.format("Das EndOffset von Markup %s liegt außerhalb des Dokuments", this.nextMarkup));
			}
			else if (this.markupIterator.hasNext()) {
				this.document.endDocument();
				throw new IllegalArgumentException("Es existieren Markups die außerhalb des Original-Dokuments liegen");
			}

			this.content = sb.toString();
			this.document.endDocument();
		}
		catch (XMLStreamException | IOException e) {
			throw new IllegalStateException("Fehler bei der XML Annotation", e);
		}
	}


	private void writeProcessingInstruction(String[] pi) {
		try {
			this.document.processingInstruction(pi[0], pi[1]);
		}
		catch (SAXException e) {
			logger.warn("Fehler bei der Ausgabe einer Verarbeitungsanweisung.");
		}
	}
	
	
	private void writeComment(String comment) {
		try {
			this.document.comment(comment);
		}
		catch (SAXException | IOException e) {
			logger.warn("Fehler beim Schreiben eines XML Kommentars", e);
		}
	}


	public String getContent() {
		return this.content;
	}


	/**
	 * Starts the XML Annotation. Returns when document reaches the end.
	 */
	@Override
	public void run() {

		try {
			super.run();
		}
		catch (SAXException e) {
			throw new IllegalStateException("Fehler bei der Ausführung des XML-Annotators", e);
		}
		finally {
			if (this.reader != null) {
				try {
					this.reader.close();
				}
				catch (IOException e) {
					logger.warn("Fehler beim Schließen des Output Readers", e);
				}
			}
		}
	}


	/**
	 * annotates Markups into an XML document from a file.
	 * 
	 * @param inputFile
	 * @param outputFile
	 * @param additionalMarkups
	 * @throws XMLStreamException 
	 * @throws IOException 
	 */
	public static void annotateAdditionalMarkups(File inputFile, File outputFile, Set<Markup> additionalMarkups) throws XMLStreamException, IOException {
		new XMLAnnotator(inputFile, outputFile, additionalMarkups).run();
	}


	/**
	 * annotates Markups into an XML document from a file.
	 * If output type is set to html make sure, the input is xml and contains 
	 * <html> <body> xhtml</body> </html>-Elements.
	 * @param inputFile
	 * @param outputFile
	 * @param additionalMarkups
	 * @throws XMLStreamException 
	 * @throws IOException 
	 */
	public static void annotateAdditionalMarkups(File inputFile, File outputFile, Set<Markup> additionalMarkups, boolean htmlOutput) throws XMLStreamException, IOException {
		XMLAnnotator xmlAnnotator = new XMLAnnotator(inputFile, outputFile, additionalMarkups);
		xmlAnnotator.setHtmlOutput (htmlOutput);
		xmlAnnotator.run();
	}

	/* (non-Javadoc)
	 * @see com.id.shared.xml.AbstractXMLAnnotator#readText()
	 */
	@Override
	protected String readText() {
		return this.reader.getText();
	}
}
