/*
 * Runs a wrapped Importer as a progressor. doWork installs an InternalImportListener on the
 * importer, which passes start, step and stop events to this progressor's progress listeners and
 * to any earlier listener. It then applies registered attribute patches in memory through
 * InMemoryXMLPatcher and executes the importer. The run counts as successful when the importer's
 * status is STATUS_NORMAL. Patches must be registered with addPatchXMLAttributes before doWork
 * runs, and abort stops both this progressor and the importer.
 */
package com.id.shared.app.db_import;

import com.id.shared.BStringList;
import com.id.shared.app.progress.DefaultProgressor;
import com.id.shared.app.util.TextUtils;
import com.id.shared.xml.XMLAttributes;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * this progressor wraps an am importer object.<br><br>
 * importer gets a listener with this instance, and 
 * can then handle additional xml-attribute-file patching, before the importer will be executed.
 * the importer will be called with execute(1, true), like a progressor.
 */
public class ImporterWrapProgressor extends DefaultProgressor {

    private final Importer importer;
    /**
     * Patches keyed by tag name, kept in insertion order. InMemoryXMLPatcher receives this same
     * map object and removes each entry it applies, so applied patches are gone after a run.
     */
    private final Map<String, XMLAttributes> patchImportXMLAttributes;
    /**
     * Listener installed by the most recent doWork call, kept so that a repeat call can recognise
     * it and unwrap it.
     */
    private InternalImportListener internalImportListener;

    /**
     * Rejecting null here means no later method has to check importer for null.
     */
    public ImporterWrapProgressor(Importer importer) throws IllegalArgumentException {
        super();
        if (importer == null) {
            throw new IllegalArgumentException("wrapped importer is null");
        }
        this.importer = importer;
        patchImportXMLAttributes = new LinkedHashMap<String, XMLAttributes>();
    }

    @Override
    public void start() throws Exception {
        // Any run ending in a status other than STATUS_NORMAL becomes an exception, so callers of
        // start only see success or a throw.
        if (!doWork(true)) {
            throw new Exception(this.getClass().getSimpleName() + " completed NOT sucessfully!");
        }
    }

    /**
     * The execute flag is passed straight to importer.execute(1, execute). The patch step always
     * runs with false, whatever the caller passes.
     */
    public boolean doWork(boolean execute) {
        // The importer's current listener is wrapped rather than replaced. Progress goes to this
        // progressor, and every event is still passed on to the earlier listener. A later call to
        // doWork replaces this progressor's own wrapper instead of wrapping it again.
        AbstractImportListener currentListener = importer.getImportListener();
        if (internalImportListener != null && currentListener == internalImportListener) {
            currentListener = internalImportListener.delegateListener;
        }
        internalImportListener = new InternalImportListener(currentListener);
        importer.set_ImportListener(internalImportListener);

        // Xml-Attributes-Patch
        if (!patchImportXMLAttributes.isEmpty()) {
            // The patcher is built over the importer's own DOM document, so its edits are already
            // in place when the import below reads that document.
            new InMemoryXMLPatcher(importer, patchImportXMLAttributes).execute(1, false);
        }

        // Import
        importer.execute(1, execute);

        return importer.getStatus() == Importer.STATUS_NORMAL;
    }

    /**
     * Registers attributes to set on the element with this tag name, replacing any earlier entry
     * for that tag and returning it. An empty tag or null or empty attributes are ignored and null
     * is returned.
     */
    public XMLAttributes addPatchXMLAttributes(String tag, XMLAttributes attributes) {
        XMLAttributes result = null;
        if (!TextUtils.isEmpty(tag) && attributes != null && !attributes.isEmpty()) {
            result = patchImportXMLAttributes.put(tag, attributes);
        }
        return result;
    }

    public void clearPatchXMLAttributes() {
        patchImportXMLAttributes.clear();
    }

    /**
     * Returns the removed entry, or null when the tag is empty or has no entry.
     */
    public XMLAttributes removePatchXMLAttributes(String tag) {
        XMLAttributes result = null;
        if (!TextUtils.isEmpty(tag)) {
            result = patchImportXMLAttributes.remove(tag);
        }
        return result;
    }

    public BStringList getFullLogFooter(String[] times) {
        return importer.getLogFooter(times);
    }

    public BStringList getStatisticLogFooter(BStringList parameter) {
        return importer.getCustomLogFooter(parameter);
    }

    @Override
    public void abort() {
        // The progressor is marked aborted first, then the importer is asked to stop. Once the
        // importer reports STATUS_ABORT, InternalImportListener.stop reports "aborted".
        super.abort();
        importer.stop();
    }

    public BStringList getErrors() {
        return importer.get_Errors();
    }

// <editor-fold defaultstate="collapsed" desc="Sub Class - Internal XML Patcher...">
    private static class InMemoryXMLPatcher extends Importer {

        /**
         * Same map object as the outer progressor's, so removals here shrink the caller's patch
         * set.
         */
        private final Map<String, XMLAttributes> patchImportXMLAttributes;

        public InMemoryXMLPatcher(Importer importer, Map<String, XMLAttributes> patchImportXMLAttributes) throws NullPointerException {
            super((String) null, importer.getRoot().getOwnerDocument(), importer.getXMLFileName());
            // Shares the importer's log writer, so the lines logged for each patched attribute
            // appear in the same log as the import.
            setLogWriter(importer.getLogWriter(), null);

            this.patchImportXMLAttributes = patchImportXMLAttributes;
        }

        @Override
        public String[] getImportTypes() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean check() {
            // Reports true only while at least one patch is still registered.
            return patchImportXMLAttributes != null && !patchImportXMLAttributes.isEmpty();
        }

        @Override
        public String import_Node(Node node, String parentOID) {
            if (node == null) {
                return null;
            }
            String tagName = node.getNodeName();

            // Removing the entry means each tag is patched at most once, on the first node of that
            // name that is visited. Later nodes with the same name keep their attributes.
            XMLAttributes attribs = patchImportXMLAttributes.remove(tagName);
            if (attribs != null) {
                Element element = (Element) node;

                for (Map.Entry<String, String> stringPair : attribs.entrySet()) {
                    String key = stringPair.getKey();
                    String value = stringPair.getValue();
                    String oldValue = element.getAttribute(key);

                    element.setAttribute(key, value);
                    // DOM getAttribute returns an empty string for a missing attribute, so an
                    // empty old value is logged as an addition with +++ and anything else as a
                    // change with ***. For example, tag ITEM, key name, old 'a' and new 'b' log
                    // "***XMLAttribute ITEM.name changed(was 'a'): 'b'".
                    boolean subjectForNewAttribute = TextUtils.isEmpty(oldValue);
                    getLogWriter().println((subjectForNewAttribute ? "+++" : "***") + "XMLAttribute " + tagName + "." + key + (subjectForNewAttribute ? " added: '" : " changed(was '" + oldValue + "'): '") + value + "'");
                }
            }
            // Once every patch is consumed, the marker string is returned instead of an empty one.
            return patchImportXMLAttributes.isEmpty() ? "SubHierarchieCompleteOID" : "";
        }

        @Override
        protected boolean setGlobalOptions(Element element) {
            // The global options element goes through the same path as every other node, so a
            // patch registered for its tag is applied here.
            import_Node(element, null);
            return true;
        }
    } // </editor-fold>
    
    /**
     * Non-static, so it can drive the outer progressor's progress methods and read the wrapped
     * importer's status.
     */
    private class InternalImportListener implements AbstractImportListener {

        private final AbstractImportListener delegateListener;
        private final boolean hasDelegateListener;
        /**
         * Starts at 0 for each listener. doWork creates a new listener on every call, so step
         * counts restart with each run.
         */
        private int counter = 0;

        public InternalImportListener(final AbstractImportListener delegateImportListener) {
            super();
            delegateListener = delegateImportListener;
            hasDelegateListener = delegateListener != null;
        }
        
        @Override
        public void start(int totalSize) {
            // The progress range runs from 1 to totalSize. Because step increments before
            // reporting, the n-th step reports n: with totalSize 3, the reported values are 1, 2
            // and 3.
            setProgressListenersMin(1);
            setProgressListenersMax(totalSize);
            updateProgressListener("working");
            if(hasDelegateListener){
                delegateListener.start(totalSize);
            }
        }
        
        @Override
        public void step() {
            counter++;
            updateProgressListener(counter);
            if(hasDelegateListener){
                delegateListener.step();
            }
        }
        
        @Override
        public void stop() {
            String status;
            switch (importer.getStatus()) {
                case Importer.STATUS_ABORT:
                    status = "aborted";
                    setAborted(true);
                    // getErrors reads the importer's own error list, the one written to here. An
                    // aborted run therefore always ends with at least one error entry.
                    if (getErrors().getCount() == 0) {
                        importer.get_Errors().addSecure("aborted by user");
                    }
                    break;
                case Importer.STATUS_ERROR:
                    status = "error";
                    break;
                default:
                    status = "ready";
                    break;
            }
            updateProgressListener(status);
            if(hasDelegateListener){
                delegateListener.stop();
            }
        }
    }
}
