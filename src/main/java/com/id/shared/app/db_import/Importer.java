package com.id.shared.app.db_import;

import com.id.shared.BSleep;
import com.id.shared.BStringList;
import com.id.shared.FileProperties;
import com.id.shared.app.ClassManager;
import com.id.shared.app.db_import.xml.ImporterXMLConstants;
import com.id.shared.app.persist.ExternalLink;
import com.id.shared.app.persist.ID_Object;
import com.id.shared.app.util.TextUtils;
import com.id.shared.app.util.XmlUtils;
import com.id.shared.debug.Debug;
import com.id.shared.io.ExtensionFileFilter;
import com.id.shared.io.FileLinesIterator;
import com.id.shared.log.CustomLogging;
import com.id.shared.log.CustomLoggingManagerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.Date;
import java.util.Formatter;

import org.apache.commons.io.output.CloseShieldOutputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * class to import data from xml-description
 */
public abstract class Importer implements ImporterXMLConstants {

	public static enum UPDATE_MODE {ADD, REMOVE, SYNCH}
	
	@Deprecated
	protected final static int DEFAULT_PACKET_SIZE_GC =1000;
	
	protected final static String SUBHIERARCHIE_COMPLETE_OID = "SubHierarchieCompleteOID";

	protected final static int STATUS_NORMAL = 0;
	protected final static int STATUS_PAUSE = 1;
	protected final static int STATUS_ABORT = 2;
	protected final static int STATUS_ERROR = 3;

        // listener notified about the import's progress
        private AbstractImportListener importListener;

	/** importer logs messages to this instance of a logger */
	protected final CustomLogging logger;

	/** importer writes (minor) errors to this list*/
	protected final BStringList errors;

	/** import document */
	private final Document document;

	/** import document's root */
	private Element root;

	/** name of import document */
	private String xmlFileName = "";

	/** import database */
	protected final String databaseURL;

	private UPDATE_MODE updateMode = null;

	/** by default, import logFile named after xmlFileName will used --> overriding its default by calling setLogFileName(String logFileName)*/
	private String logFileName = null;
	/**
	 * optional PrintWriter to channel logging output to
	 * (instead of opening standard file specified by logFileName)
	 */
	private FixablePrintWriter logWriter = null;
	private Formatter logFormatter = null;
	private String logFileEncoding = null;

	/** processing status of the import (normal, pause, abort, error) */
	private volatile int status = STATUS_NORMAL;

	/** pausing import for the specified interval after each node */
	private int delay = 0;

	/** verbosity level for debug output */
	private int verbose_level = FileProperties.current().getIntProperty("Verbosity");

	/**
	 * A null ClassManager gives no database name, which the main constructor turns into a
	 * placeholder.
	 */
	public Importer(ClassManager cm, String xmlFileName) {
		this(cm != null ? cm.getDBName() : null, (Document)null, xmlFileName);
	}

        public Importer(ClassManager cm, Document document, String xmlFileName) {
            this(cm != null ? cm.getDBName() : null, document, xmlFileName);
        }

	public Importer(ClassManager cm, Document document) {
		this(cm != null ? cm.getDBName() : null, document, null);
	}

        public Importer(String database, Document document, String xmlFileName) {
            // An empty database name is kept as a placeholder text, so the log footer always has a
            // value to print.
            this.databaseURL = TextUtils.isEmpty(database) ? "<no database>" : database;
            this.errors = new BStringList();
            this.logger = CustomLoggingManagerFactory.getInstance().getCustomLogging(getClass());

            setXMLFileName(xmlFileName);

            // A document passed in is used as is. Otherwise the file is parsed here, and parse
            // failures, including a null file name (new File(null) throws NullPointerException),
            // go to errors instead of being thrown. The document then stays null and check()
            // returns false.
            if (document == null){
                    try {
                            document = getDocument(xmlFileName);
                    }
                    catch (Exception e){
                            import_Error(e);
                    }
            }
            this.document = document;
        }

	/**
	 * creates and returns a Document built for the specified xmlFileName (blocking!)
	 * @param xmlFileName : filename of XML file to be read from
	 * @return built Document
	 * @throws RuntimeException (can be caught without throws declaration)
	 */
	public static Document getDocument(String xmlFileName) throws RuntimeException {
		return getDocument(new File(xmlFileName));
	}

	public static Document getDocument(File xmlFile) throws RuntimeException {
		Document document;

		try {
			document = XmlUtils.getDocumentBuilder().parse(xmlFile);
		}
		catch (IOException e) {
			throw new RuntimeException("Importer Error: " + e);
		} catch (SAXParseException e) {
			throw new RuntimeException("Importer Error: " + e + " in Zeile " +  e.getLineNumber());
		} catch (SAXException e) {
			throw new RuntimeException("Importer Error: " + e);
		}

		return document;
	}

	/**
	 * builds and returns a Document from the xml-structure retrieved from the specified <code>url</code> (blocking!)
	 * @param url (non-<code>null</code>) from which to obtain the xml data about document from
	 * @return created Document
	 * @throws RuntimeException if the specified <code>url</code> was <code>null</code> or something else had gone wrong which has prevented a Document to be created
	 */
        public static Document getDocument(final URL url) throws RuntimeException {
            Document document = null;
            if (url == null)
                throw new IllegalArgumentException("document URL is null");
            else{
                try {
                    document = XmlUtils.getDocumentBuilder().parse(url.openStream()); /* throws IOException if dataset does not exist at url */
                }
                catch (IOException e){          throw new RuntimeException("could not create input source from URL '" + url + "'", e);  }
                catch (SAXException se){        throw new RuntimeException("could not create xml-structure from URL '" + url + "'", se);  }
            }
            return document;
	}

	public abstract String[] getImportTypes();
	public abstract String import_Node(Node node, String parentOID);

        /**
         * Runs once before all passes. The update mode is cleared here and set again only by
         * GLOBAL_OPTIONS during traversal.
         */
        public void import_Init() {
            this.errors.clear();
            setUpdateMode(null);
        }
	
	public void import_End() {}

	public void import_Next(int pass) {}

	public static boolean addExternalLinks(ID_Object object, Element node) {
		if (object != null && node != null)
			return addExternalLinks(object, node.getElementsByTagName("ExternalLink"));
		else
			return false;
	}

	public static boolean addExternalLinks(ID_Object object, NodeList oList) {
		if (object == null || oList == null)
			return false;
		boolean change = false;
		for (int loop = 0; loop < oList.getLength(); loop++) {
			if (oList.item(loop) instanceof Element) {
				Element element = (Element)(oList.item(loop));
				String linkName = element.getAttribute("linkName");
				// linkType must be a decimal integer. A missing or non-numeric attribute makes
				// parseInt throw NumberFormatException, which ends the loop for the remaining
				// links.
				int linkKind = Integer.parseInt(element.getAttribute("linkType"));

				String linkURL = element.getAttribute("link");
				object.addExternalLink(new ExternalLink(linkName, linkKind, linkURL));
				change = true;
			}
		}
		return change;
	}

	/**
	 * return  the root element from the specified <code>doc</code>ument
	 * @return
	 */
	public static Element getRoot(Document doc) {
		return doc == null ? null : doc.getDocumentElement();
	}

	/**
	 * return  the root element's tagName from the specified <code>doc</code>ument
	 * @return
	 */
	public static String getRootName(Document doc) {
		Element root = getRoot(doc);
		return root == null ? null : root.getTagName();
	}

	/**
	 * returns as String representing the value of the attribute
	 * @param node
	 * @param attrName
	 * @return the String value of the attribut or <code>null</code> instead if node is <code>null</code>, attrName is <code>null</code> or empty, or a node with the given attrName was not present
	 */
	protected static String getAttribute(Element node, String attrName) {
		// DOM getAttribute returns "" for a missing attribute. Checking the attribute node first
		// lets callers tell a missing attribute (null) from an empty one ("").
		if (node == null || TextUtils.isEmpty(attrName))
			return null;
		else
			return node.getAttributeNode(attrName) != null ? node.getAttribute(attrName) : null;
	}

	/** receives and deals with the (most probably severe / fatal) exception in one central place */
	public void import_Error(Exception e) {
            errors.addSecure("Error occured while Importing XML-File '" + getXMLFileName() + "'!");
            errors.addSecure("Exception: " + e);
            errors.add(e.getStackTrace(), 2);
	}

	protected boolean test() {
            try {
                if (!check())
                        return false;
                if (verbose_level == 5)
                        info();
                return true;
            }
            catch (Exception e) {
                try { if (importListener != null) importListener.stop(); }
                catch (Exception e2) {}
                return false;
            }
	}

        protected void initListener(int size) {
	    try {
		if (importListener != null)
                    importListener.start(size);
	    }
	    catch (Exception e) {}
	}


	/**
	 * Walks node and its following siblings depth-first and passes each one to import_Node. The
	 * return value is the running node count, started by the caller. -1 means global options were
	 * rejected, and that value travels up through every recursion level.
	 */
	private int import_nodes(Node node, int depth, String oid, int activeNodes) {
		for (; node != null; node = node.getNextSibling()) {
			// A GLOBAL_OPTIONS node is applied here and then still goes to import_Node like any
			// other node. Its settings (delay, log encoding, update mode) therefore affect only
			// the nodes that follow it in document order.
			if (node.getNodeName().equals("GLOBAL_OPTIONS"))
				if (!setGlobalOptions((Element)node)) {
					errors.addSecure("An error ocurred while processing global options!");
					 return -1;
				}
			if (verbose_level >= 1) {
				String blank = TextUtils.space( depth);
				Debug.doPrintln(blank + "Import node: " + node.getNodeName(),Debug.kTraceLevel);
			}

			if (importListener != null)
                            importListener.step();

			String childOID = import_Node(node, oid);

			// The node is counted before its children, so the count grows in the same pre-order in
			// which nodes are imported.
			activeNodes++;
			// children are skipped if the node's import already covered its whole subhierarchy
			if (!SUBHIERARCHIE_COMPLETE_OID.equals(childOID)) {
				Node child = node.getFirstChild();
				if (child != null) {
                                    int subcount = import_nodes(child, depth + 1, childOID, activeNodes);
                                    // A negative result from the subtree ends this level at once,
                                    // so the sibling loop stops too and -1 reaches doImport.
                                    if (subcount < 0) return subcount;
                                    else activeNodes = subcount;
				}
			}

			if (getDelay() > 0)
				BSleep.doSleep(getDelay());

                        // pause() parks the import thread here, after the current node has
                        // finished, checking every 500 ms until resume() or stop() changes the
                        // status.
                        while (getStatus() == STATUS_PAUSE)
                            BSleep.doSleep(500);
			// An abort ends this traversal but returns a non-negative count. doImport sees the
			// abort status and skips the remaining passes.
			if (getStatus() == STATUS_ABORT)
				return activeNodes;
		}
		return activeNodes;
	}

        protected void stopListeners() {
	    try {
		if (importListener != null)
                    importListener.stop();
	    }
	    catch (Exception e) {}
	}

	/**
	 * @param  elem <code>Element</code>, that need to ce checked whether or not it represents a globalOptions-Element
	 * @return <code>false</code> if elem is <code>null</code> or if the directly related Properties/Options were invalid, <code>true</code> otherwise
	 */
	protected boolean setGlobalOptions(Element elem) {
            if (elem == null)
                return false;

            // set DELAY
            try {
                // A missing or non-numeric DELAY means no delay.
                setDelay(Integer.parseInt(elem.getAttribute("DELAY")));
            }
            catch (Exception e) {
                setDelay(0);
            }

            // set LOG_ENCODING
            setLogFileEncoding(elem.getAttribute("LOG_ENCODING"));

            // set Update mode
            String updtMode = elem.getAttribute("updateMode");
            if (!TextUtils.isEmpty(updtMode))
                try {
                    // The update mode is matched case-insensitively against ADD, REMOVE and SYNCH.
                    // An unknown value clears the mode, records an error and returns false, which
                    // stops the import.
                    setUpdateMode(UPDATE_MODE.valueOf(updtMode.toUpperCase()));
                }
                catch (IllegalArgumentException iae){
                    setUpdateMode(null);
                    errors.addSecure("UpdateMode '" + updtMode + "' is invalid!");
                    return false;
                }
            else
                setUpdateMode(null);

            return true;
	}


        /**
         * runs the import over the document's nodes for the given number of passes
         * @param withFooter <code>true</code> to call import_End after all passes - should be <code>false</code> on "chained" executions
         */
        protected void doImport(boolean withFooter, final int pass){
            try {
                this.import_Init();

                // Passes count down: import_Next receives pass, pass-1, ... 1. For example, pass =
                // 3 gives the calls 3, 2, 1, and each call is followed by a full traversal from
                // the root.
                for (int i=pass; i>0; i--){
                    // Errors and status are reset at the start of every pass, so after several
                    // passes only the errors of the last pass that ran remain.
                    this.errors.clear();
                    setStatus(STATUS_NORMAL);
                    this.import_Next(i);

                    // Traversal starts with count 1 and an empty parent OID for the root. A
                    // negative result or an abort sets i to 0, which also skips import_Next for
                    // later passes.
                    if (this.import_nodes(getRoot(), 0, "", 1) < 0 || getStatus() == STATUS_ABORT)
                        i=0;/* stop any pending iterations since import_nodes was aborted pre-maturely */
                }
                if (withFooter)
                    this.import_End();
            }
            catch (Exception e){      this.import_Error(e);      }
        }

	/**
         * validates the source XML, runs the import and flushes the log destination.
         *
         * if this is not the initial package but continuing one belonging to a chain of packages, use execute(int, <code>false</code>) to allow
         * iterations to continue without logfooter
	 */
	public void execute(final int pass) {
            execute(pass, true);
        }
	void execute(final int pass, boolean withFooter) {
            /** initialize & check */
            if (!test())
                return;
            
            // The listener expects one step per imported node. get_NodeCount leaves out the root,
            // hence the +1. For example, a root with two elements that each hold one text node
            // counts 4, so pass = 3 gives 3 * (4 + 1) = 15 steps.
            initListener( pass *(get_NodeCount(getRoot()) + 1));

            /** collecting start and end times for the log-footer */
            String[] times = new String[2];
            times[0] = (new Date()).toString();

            doImport(true, pass);

            if (errors.getCount() > 0)
                setStatus(STATUS_ERROR);

            times[1] = (new Date()).toString();

            // Log output happens only if a writer was already set or opened, or if a subclass
            // supplies custom footer entries. Otherwise no default log file is created.
            if (logWriter != null || getCustomLogFooter(null).getCount() > 0){
                if (errors.getCount() > 0) {
                    getLogWriter().println("-------- ERRORS ---------");
                    errors.print(getLogWriter(),2);
                    getLogWriter().println("-------------------------");
                }
                /** write log-footer to specified target - if permitted */
                if (withFooter){
                    // Printing the footer, then flushing and closing, restores any redirected
                    // output to the original file. Clearing logWriter makes a later getLogWriter
                    // open a fresh destination.
                    this.getLogFooter(times).print(getLogWriter());
                    getLogWriter().flush();
                    getLogWriter().close();
                    logWriter = null;
                }
            }
            stopListeners();
        }

	/**
	 * returns <code>false</code> if the importer is currently not operable,
	 * i.e. there is no document or its root name is not one of the import types.
	 */
	public boolean check() {
		if (document == null)
			return false;

		String rootName = getRootName();
                if (TextUtils.isEmpty(rootName))
                    return false;

                // The root tag must match one of the import types exactly, with case significant.
                // A null or empty list rejects every document.
                String[] validRoots = getImportTypes();
                if (validRoots == null || validRoots.length == 0)
                    return false;
                else
                    for (String validRootName : validRoots)
                        if(rootName.equals(validRootName))
                            return true;
                return false;
	}

	/** returns name of the root-element */
	public String getRootName() {
		// Throws NullPointerException if there is no document, which is why check() tests document
		// for null first.
		return getRoot().getTagName();
	}

	/**
	 * returns root of the importers xml-document tree
	 */
	public Element getRoot() {
		if (root == null)
			root = getRoot(document);
		return root;
	}

	public void info() {
            if (document == null)
                return;
            
            try{
                System.out.println("Doctype        : " + document.getDoctype().getName());

                Element docElement = document.getDocumentElement();
                System.out.println("root           : " + docElement.getTagName());
                System.out.println("#nodes         : " + get_NodeCount(docElement));
            }
            catch(Exception e){
                e.printStackTrace();
            }
	}

	/** get the number of nodes */
	public int get_NodeCount(Node n) {
            // Counts every descendant node of n, including text and whitespace nodes, but not n
            // itself. For example, <a><b>x</b></a> counted from a gives 2.
            int count = 0;
            NodeList oList = n.getChildNodes();
            for (int loop=0;loop<oList.getLength();loop++) {
                count = count + get_NodeCount(oList.item(loop));
            }
            return  count + oList.getLength();
        }
	
	/** retrieves the importListener - if any */
	AbstractImportListener getImportListener() {
	    return importListener;
	}

	/** returns all collected errors */
	public BStringList get_Errors() {
            return errors;
        }

	/** show all collected errors */
	public void show_Errors() {
                System.out.println("Error log:");
                for (int i = 0; i < errors.getCount(); i++)
                        System.out.println(errors.get(i));
	}

	/**
	 * returns the file name of the XML specifying the input for this
	 * importer or "" (empty String).
	 */
	public String getXMLFileName() {
		if(xmlFileName==null)
                    return "";
		else
                    return xmlFileName;
	}

	public void set_ImportListener(AbstractImportListener importListener) {
            this.importListener = importListener;
	}

	public void remove_ImportListener() {
            set_ImportListener(null);
	}

	public void pause() {
            setStatus(STATUS_PAUSE);
	}

	public void resume() {
           setStatus(STATUS_NORMAL);
	}

	public void stop() {
            setStatus(STATUS_ABORT);
	}


	/** sets the import filename */
	public void setXMLFileName(String value) {
            xmlFileName = value;
	}

	/** pausing import for the specified interval after each node */
	public void setDelay(int value) {
            delay = value;
	}

	/** returns the XML file name */
	public String getXMLName() {
		return new File(getXMLFileName()).getName();
	}

	/** pausing import for the specified interval after each node */
	public int getDelay() {
            return delay;
	}

	protected UPDATE_MODE getUpdateMode() {
            return updateMode;
	}
	/**
	 * NOTE that only this class is allowed to change the mode since manual changes
	 * at anytime would produce corrupt imports silently!!
	 */
	private void setUpdateMode(UPDATE_MODE updateMode) {
            this.updateMode = updateMode;
	}

        @Deprecated
	protected int getPacketSize4GC() {
            return DEFAULT_PACKET_SIZE_GC;
	}
	
	public String getLogFileName() {
            return logFileName;
	}

	/**
	 * File to which logs should be channeled to
	 * if a logWriter is already active, it is replaced by one writing to the new file
	 * use setLogWriter(Writer, String) to specify the output
	 * @param logFileName name or abolute path (String) for destination file, may be <code>null</code>
	 */
	public void setLogFileName(final String logFileName) {
            if (!setLogFileNameInternaly(logFileName))
                return;

            // A changed name takes effect at once only if a writer is already active. Otherwise it
            // is used when getLogWriter first opens a file. The stored name is then replaced by
            // the absolute path initLogWriter actually used.
            if (logWriter != null)
                setLogFileNameInternaly(initLogWriter(getLogFileName()));
	}

	/**
	 * assign the new logFileName and return point of decision of whether to initiate the target logWriter
	 * @param logFileName
	 * @return <code>true</code> if the key assignment has taken place, <code>false</code> if not
	 */
	private boolean setLogFileNameInternaly(String logFileName){
            /** null-safe comparison with the current name */
            if (this.logFileName == null ? logFileName == null : this.logFileName.equals(logFileName))
                return false;
            else{
                this.logFileName = logFileName;
                return true;
            }
	}

	/**
	 * The formatter wraps the writer that is current at its creation. setLogWriter drops it so
	 * that the next call wraps the new writer.
	 */
	protected Formatter getLogFormatter(){
            if (logFormatter == null)
                logFormatter = new Formatter(getLogWriter());
            return logFormatter;
	}

	protected PrintWriter getLogWriter(){
            // No writer yet means the default log file is opened now and the recorded name becomes
            // its absolute path. For an existing writer, checkError may switch it to a temporary
            // file as a side effect.
            if (logWriter == null){
                setLogFileNameInternaly(this.initLogWriter(getLogFileName()));
                logger.info("Default-LogFile initialized at: " + getLogFileName());
            }

            /* will redirect */
            else if (logWriter.checkError()) // -- has the side-effect to auto-switch redirection to an alternate file
                logger.warn("Log destination " + logWriter.writerDestinationDescription + " had become unwritable!");

            return logWriter;
	}

	private void setLogWriter(FixablePrintWriter nu) throws IllegalArgumentException {
            if (nu == null)
                throw new IllegalArgumentException("new logWriter is null");

            else{
                final FixablePrintWriter previous = this.logWriter;

                this.logWriter = nu;
                this.logWriter.setLogger(logger);

                this.logFormatter = null;/* recreation on behalf of getter */
                // The previous writer gets a closing note that points to the new destination and
                // is then closed. The new writer gets a matching note pointing back, so a reader
                // can follow the log across both.
                if (previous != null){
                    /* tie previous to the next as far as a logWriter is concerned */
                    previous.println("\n----- further entries logged to new log destination " + this.logWriter.writerDestinationDescription + " -----");
                    previous.flush();
                    previous.close();
                    this.logWriter.println("\n----- earlier entries logged to old log destination " + previous.writerDestinationDescription + " -----");
                    this.logWriter.flush();
                }
            }
	}

	/**
	 * sets the writer to which log output is channeled
	 */
	public void setLogWriter(Writer out, String description) throws IllegalArgumentException {
            if (out == null)
                throw new IllegalArgumentException("logWriter is null");
            else
                setLogWriter(new FixablePrintWriter(out, description));
        }

        /**
	 * creates and sets a new logWriter according to logFileName or xmlFileName
	 * @param targetFileName
	 * @return absolute path of the resulting file, or "&lt;Command-Prompt&gt;" if output goes to the console
	 */
	private String initLogWriter(String targetFileName) {
            // With no explicit log name, the log is named after the XML file, with its extension
            // changed to "log".
            if (targetFileName == null){
                String xml = getXMLFileName();
                if (xml != null && xml.trim().length() > 0)
                    targetFileName = ExtensionFileFilter.changeFileExtension(getXMLFileName(), "log");
            }

            // With no XML name either, the name is built from the simple class name, a date part
            // and ".log".
            if (targetFileName == null){
                String prefix = getClass().getName();
                // only filename, without package prefix
                prefix = prefix.substring(prefix.lastIndexOf(".") + 1);
                targetFileName = prefix + ExtensionFileFilter.getDate4FileName() + ".log";
            }

            File target = ExtensionFileFilter.createDistinctFile(targetFileName);
            String filename = target.getAbsolutePath();

            FixablePrintWriter writer;
            try {
                final String enc = getLogFileEncoding();

                try {
                    writer = enc != null ? new FixablePrintWriter(target, enc) : new FixablePrintWriter(target);
                }
                catch (UnsupportedEncodingException usee){
                    // An encoding the platform does not support falls back to the default encoding
                    // instead of failing.
                    writer = new FixablePrintWriter(target);
                }
            }

            catch (FileNotFoundException e) {
                /* try redirecting to system's temp directory */
                File temped = new File(System.getProperty("java.io.tmpdir", ""), target.getName());
                // An unwritable target is retried once under the same name in the system temp
                // directory. When the target already is that temp file, output falls back to
                // System.out, so the recursion always ends.
                if (!target.equals(temped))
                    return initLogWriter(temped.getAbsolutePath());

                /* fall back to the console if temped is same as orig.. */
                else{
                    filename = "<Command-Prompt>";
                    writer = new FixablePrintWriter(CloseShieldOutputStream.wrap(System.out), filename);
                }
            }

            setLogWriter(writer);
            return filename;
        }

	BStringList getLogFooter(final String[] times) {
            BStringList footer = new BStringList();
            footer.addSecure("");
            footer.addSecure("===============================================================================");
            footer.addSecure("==============================      Summary      ==============================");
            footer.addSecure("===============================================================================");
            footer.addSecure("diacos.properties at       : " + FileProperties.getFileName());
            footer.addSecure("source file                : " + getXMLFileName());
            footer.addSecure("destination database       : " + databaseURL);
            footer.addSecure("update mode                : " + (getUpdateMode() == null ? "<none>" : getUpdateMode()));
            footer.addSecure("started                    : " + times[0]);

            // Only STATUS_NORMAL counts as success. Because execute sets STATUS_ERROR whenever
            // errors were collected, any error makes the footer read "aborted by exception".
            boolean success = getStatus() == STATUS_NORMAL;
            /* log file may have "gone mad" - indicate this as well */
            String loggingFailureComment = (logWriter != null && logWriter.hadError()) ? (success ? " but" : " and") + " with a logging failure" : "";
            String terminationDescription = (success ? " successfully" : " aborted by " + (getStatus() == STATUS_ABORT ? "user" : "exception")) + loggingFailureComment;

            footer.addSecure("ended                      : " + times[times.length-1] + terminationDescription);
            footer.addSecure("-------------------------------------------------------------------------------");

            // custom entries
            getCustomLogFooter(footer);

            footer.addSecure("-------------------------------------------------------------------------------");
            return footer;
	}

	/**
	 * appends a additional set of entries to the log-footer unto a given footer;
	 * such custom entries may contain information about special import results produced dynamically in an extending importer.
	 * a new list is returned if <code>footer</code> is <code>null</code>
	 */
	protected BStringList getCustomLogFooter(BStringList footer) {
            // Subclasses append to footer and return it. Called with null, a new list must come
            // back, which execute uses to check whether custom entries exist.
            return footer != null ? footer : new BStringList();
	}

	public String getLogFileEncoding() {
            // An explicit LOG_ENCODING wins. Otherwise the encoding from the document's XML
            // declaration is used, which is null if the declaration has none.
            if (logFileEncoding != null)
                return logFileEncoding;
            else if (document != null)
                return document.getXmlEncoding();
            else
                return null;
	}

	/** @param encoding : this value is <code>null</code>-ified if its trimmed length is less than 1 (blank) */
        @Deprecated
	private void setLogFileEncoding(String encoding) {
            // A blank LOG_ENCODING attribute (getAttribute returns "" when it is missing) becomes
            // null, so the document's encoding applies again.
            if (encoding != null && encoding.trim().length() < 1)
                encoding = null;

            logFileEncoding = encoding;
	}

    @Override
	protected void finalize() throws Throwable {
            if (logWriter != null)
                logWriter.flush();

            super.finalize();
	}

    /**
     * provides the importers state processing status
     * @return
     */
    protected synchronized int getStatus() {
        return status;
    }

    private synchronized void setStatus(int status) {
        this.status = status;
    }


    /** PrintWriter that redirects its output to a temporary file once an error has occurred on its target,
     * and moves the redirected output back to the original file on close. */
    private static class FixablePrintWriter extends PrintWriter {

        /** the original target file; <code>null</code> if this writer does not write to a file. */
        private final File logFile;
        private final String encoding;
        private String cacheFileName = null;

        private CustomLogging logger = null;

        /** a descriptive indicator for this instance's output writer to be used at identifying the destination in various kinds of outputs */
        protected final String writerDestinationDescription;

        /**
         * @param out the (writable) OutputStream to channel output to
         * @param targetName colloquial name of the output - used by the importer to identify the destination in its logging
         */
        public FixablePrintWriter(OutputStream out, String targetName){
            super(out);
            logFile = null;
            encoding = null;
            writerDestinationDescription = TextUtils.isEmpty(targetName) ? "<unnamed " + out.getClass().getSimpleName() + ">" : targetName;
        }

        /**
         * @param out the (writable) Writer to channel output to. will be set to autoflush
         * @param targetName colloquial name of the out Writer - used by the importer to identify the destination in its logging
         */
        public FixablePrintWriter(Writer out, String targetName){
            // Writer targets are auto-flushed on println. The OutputStream variant is not.
            super(out, true);
            logFile = null;
            encoding = null;
            writerDestinationDescription = TextUtils.isEmpty(targetName) ? "<unnamed " + out.getClass().getSimpleName() + ">" : targetName;
        }

        public FixablePrintWriter(File file) throws FileNotFoundException{
            super(file);

            this.logFile = file;
            encoding = null;
            writerDestinationDescription = "file '" + file.getAbsolutePath();
        }

        public FixablePrintWriter(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException{
            super(file, encoding);

            this.logFile = file;
            this.encoding = encoding;
            writerDestinationDescription = encoding + "-file '" + file.getAbsolutePath();
        }

        /**
         * extends the default implementation to move output to a temporary file if an error has occurred.
         * @return <code>true</code> only if an error occurred and the output could not be redirected
         */
        @Override
        public boolean checkError() {
            // The error flag of PrintWriter is sticky, so redirection is tried only once. A cache
            // name of "" records the failed attempt, and later calls keep returning true without
            // retrying.
            final boolean error = super.checkError();
            if (!error)
                return false;
            else
                if (out == null)
                    return true; // fatal target error - but can't redirect
                else{
                    if (getCacheFileName() == null)
                        setCacheFileName(switchFile());
                    // After a successful redirect this returns false even though the underlying
                    // flag stays set.
                    return getCacheFileName().length() == 0;
                }
        }

            /** returns the checkError super implementation w/out any fix-attempt */
        public boolean hadError(){      return super.checkError();      }

        /** creates a temporary file with the proper output-encoding and redirects all further output to it
         * @return absolute path of the temporary file or <code>""</code> (empty String) on failure
         */
        private String switchFile(){
            // The temp file is named after the original target, or after this class for stream and
            // writer targets. Its first line is a marker that restoreFile skips when copying back.
            final String target = logFile == null ? getClass().getSimpleName() : logFile.getName();
            try{

                /** create temp file named after the original target */
                File temp = File.createTempFile(ExtensionFileFilter.getPrefix(target) + "_", "." + ExtensionFileFilter.getExtension(target));
                final String tempName = temp.getAbsolutePath();

                /** OutputStream points to temp.. */
                PrintWriter temporary = encoding == null ? new PrintWriter(temp) : new PrintWriter(temp, encoding);
                /** output initial message that switching has occurred and all further output is channeled to ..  */
                temporary.println("!!!-------------- switched output from " + this.writerDestinationDescription + " -----");

                /** now this line below let all subsequent output go to the temp file */
                setOutWriter(temporary);

                getLogger().info("Output for " + this.writerDestinationDescription + " had been successfully redirected to '" + tempName + "'");
                return tempName;
            }
            catch (Exception ucle){
                getLogger().warn("Output for " + this.writerDestinationDescription + " failed!", ucle);
                return "";
            }
        }

        /** restores output to the original file by appending the content of the temporary file to it,
         * then deletes the temporary file.
         * @return <code>true</code> if no redirection was active or output could be restored to the original file
         */
        private boolean restoreFile(){
            // Restoring copies the temp file onto the original. This needs a writable original
            // file and a redirect that actually succeeded.
            if (getCacheFileName() == null)
                return true;
            else if (logFile == null || !logFile.canWrite() || getCacheFileName().length() == 0)
                return false;
            else{
                /** pending actions become effected (written) - this writer's target are not to be used by any further caller */
                super.close();
                try{
                    /** prepare transfer data */
                    PrintWriter oldWay = encoding == null ? new PrintWriter(new FileOutputStream(logFile, true)) : new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), this.encoding));

                    FileLinesIterator transfer = new FileLinesIterator(getCacheFileName(), encoding);
                    if (transfer.isInitialized()){
                        /** skip the initialization line! */
                        transfer.skip(1);
                        /** output lines of alternate file to new target */
                        if (transfer.hasNext())
                            oldWay.println("\n\n!!!Warning: errors occured while writing output - some output prior error-detection may be missed!\n");
                        while (transfer.hasNext())
                           oldWay.println(transfer.next());
                            transfer.close();

                        File backup = new File(getCacheFileName());
                        setCacheFileName(null);

                        /** release/delete temporary backup file */
                        if (!backup.delete())
                            backup.deleteOnExit();

                        /** assign new Output Writer replacing the one pointing to the temporary file */
                        setOutWriter(oldWay);
                        getLogger().info("Initial Output to " + this.writerDestinationDescription + " had been successfully restored incl. all redirected content.");
                        return true;
                    }
                    else
                        return false;
                }
                catch (Exception ucle){
                    setCacheFileName(null);
                    return false;
                }
            }
        }

        @Override
        public void close() {
            // Restore runs first because it closes the temp writer and installs a writer on the
            // original file. super.close then closes whichever writer is current.
            final boolean success = restoreFile();
            if (!success)
                getLogger().warn("Output to " + this.writerDestinationDescription + " had been redirect to alternate file '" + getCacheFileName() + "'!");

            super.close();
        }

        /** replaces the underlying writer and returns the previous one */
        protected Writer setOutWriter(Writer nu){
            if (nu == null)
                return null;
            else{
                Writer previous = out;
                // The swap happens under the PrintWriter lock, so a concurrent write uses either
                // the old writer or the new one, never a half-set field.
                synchronized (lock) {
                    out = nu;
                }

                return previous;
            }
        }

        private CustomLogging getLogger(){
            if (logger == null)
                logger = CustomLoggingManagerFactory.getInstance().getCustomLogging(FixablePrintWriter.class);
            return logger;
        }

        public void setLogger(CustomLogging logger){
            this.logger = logger;
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();

            /** warn if output is still redirected to an alternate file */
            if (getCacheFileName() != null && logFile != null)
                getLogger().warn("Output to " + this.writerDestinationDescription + " had been redirect to alternate file '" + getCacheFileName() + "'!");
        }

        /** @return <code>String</code> containing an absolute path reference to the alternate file (if any) that is used in case
         * of an unwritable target, <code>""</code> if redirecting failed, or <code>null</code> if the writer is currently not redirected
         */
        public String getCacheFileName(){         return cacheFileName;      }

        private void setCacheFileName(String cacheFileName){        this.cacheFileName = cacheFileName;     }

        @Override
        public String toString(){
            StringBuilder buf = new StringBuilder(FixablePrintWriter.class.getSimpleName());
            buf.append(" --> ").append(this.writerDestinationDescription);
            if (getCacheFileName() != null)
                buf.append(" (currently redirected to file '").append(getCacheFileName()).append("')");
            return buf.toString();
        }
    }
}
