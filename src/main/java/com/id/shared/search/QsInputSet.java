package com.id.shared.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QsInputSet {
    public static final String ENCODING = "windows-1252";
    private static final String CHARSET_WINDOWS_CP1252 = "Cp1252";
    private final Charset charset;

    private File file;

    private static final Logger logger = LoggerFactory.getLogger(QsInputSet.class);
    private Set<QsInputItem> inputs;

    private int sampleRate = 1;

    public QsInputSet(File file) throws IOException {
        this(file, false, false, false, 1, null);
    }

    public QsInputSet(File file, boolean preserveInsertionOrdering) throws IOException {
        this(file, preserveInsertionOrdering, false, false, 1, null);
    }

    public QsInputSet(File file, boolean preserveInsertionOrdering, boolean importIntervals, boolean importMetadata, int sampleRate, Charset charset) throws IOException {
        this(file, preserveInsertionOrdering, importIntervals, importMetadata, sampleRate, charset, null);
    }
    public QsInputSet(File file, boolean preserveInsertionOrdering, boolean importIntervals, boolean importMetadata, int sampleRate, Charset charset, Predicate<QsInputItem> filter) throws IOException {
        this(preserveInsertionOrdering, sampleRate, charset);
        readQsInputFile(file, importIntervals, importMetadata, filter);
    }

    public QsInputSet() {
        this(false, 1, null);
    }

    public QsInputSet(boolean preserveInsertionOrdering, int sampleRate, Charset charset) {
        if(preserveInsertionOrdering) {
            inputs = new LinkedHashSet<>();
        }
        else {
            inputs = new TreeSet<>();
        }
        this.sampleRate = sampleRate;
        if(charset == null) {
            this.charset = Charset.forName(CHARSET_WINDOWS_CP1252);
        }
        else {
            this.charset = charset;
        }
    }

    private void readQsInputFile(File qsInputFile, boolean importIntervals, boolean importMetadata, Predicate<QsInputItem> filter) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(qsInputFile), charset))) {

        String line;
        int lineNr = 0;
        while( (line = reader.readLine()) != null) {
            lineNr++;

            if(sampleRate>1 && ((lineNr % sampleRate) != 0)) continue;

            QsInputItem item = QsInputItem.createItem(line, lineNr, importIntervals, importMetadata);
            if(item != null) {
                if(filter!=null) {
                    if (!filter.test(item)) {
                        continue;
                    }
                }
                boolean added = inputs.add(item);
                if(!added) {
                    logger.warn("detected duplicate input in line "+lineNr+": "+item);
                }
            }
        }
        }
        file = qsInputFile;
    }

    public boolean addInput(String ident, String code, String text) {
        return inputs.add(new QsInputItem(ident, code, text));
    }

    /**
     * Adds all inputs from the given QsInputSet.
     * The given QsInputSet remain unchanged.
     */
    public void addAll(QsInputSet otherInputSet) {
        for(QsInputItem nextItem : otherInputSet.getAllInputs()) {
            QsInputItem copy = new QsInputItem(nextItem.getIdent(), nextItem.getCode(), nextItem.getText());
            copy.setInterval(nextItem.getInterval());
            copy.setExclusionInterval(nextItem.getExclusionInterval());
            if(nextItem.getMetadata()!=null) {
                copy.getInitializedMetadata().putAll(nextItem.getMetadata());
            }
            inputs.add(copy);
        }
    }

    /**
     * Adds all inputs from the given List.
     * The given List remain unchanged.
     */
    public void addAll(Collection<QsInputItem> inputList) {
        for(QsInputItem nextItem : inputList) {
            boolean added = inputs.add(nextItem);
            if(!added) {
                logger.info("skipped duplicate "+nextItem);
            }
        }
    }

    public List<QsInputItem> getSortedByText(){
        Comparator<QsInputItem> comparator = getByTextComparator();
        return getSortedBy(this.inputs, comparator);
    }

    private static List<QsInputItem> getSortedBy(Collection<QsInputItem> set, Comparator<QsInputItem> comparator) {
        List<QsInputItem> listToSort = new ArrayList<>( set );
        Collections.sort(listToSort, comparator);
        return listToSort;
    }

    private Comparator<QsInputItem> getByTextComparator() {
        Comparator<QsInputItem> byTextComp = new Comparator<QsInputItem>() {
            public int compare(QsInputItem item1,QsInputItem item2){
                if(item1 == null && item2 == null){
                    return 0;
                } else if(item1 == null && item2!= null){
                    return 1;
                } else if(item1 != null && item2== null){
                    return -1;
                } else {
                    //both are not null
                    return item1.getText().compareTo(item2.getText());
                }

            }
        };
        return byTextComp;
    }

    public void remove(QsInputSet otherInputSet) {
        for(QsInputItem nextItem : otherInputSet.getAllInputs()) {
            inputs.remove(nextItem);
        }
    }

    public Collection<QsInputItem> getAllInputs() {
        return inputs;
    }

    public void export(File file) throws IOException {
        export(inputs, file, false, false, null);
    }

    public static void export(Collection<QsInputItem> toExport, File file, boolean exportIntervals, boolean exportMetadata, Comparator<QsInputItem> sortingComparator) throws IOException {
        System.out.println("exporting qs input data to "+file.getAbsolutePath());
        Collection<QsInputItem> itemsToExport = toExport;
        if(sortingComparator!=null) {
            itemsToExport = getSortedBy(itemsToExport, sortingComparator);
        }
        CharsetEncoder encoder = Charset.forName(ENCODING).newEncoder();
        boolean parentDirsCreated = file.getAbsoluteFile().getParentFile().mkdirs();
        if(parentDirsCreated) {
            logger.info("Created parent directory for target file '{}'.", file.getAbsoluteFile().getParentFile());
        }
        try (OutputStreamWriter writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), encoder)) {
        for(QsInputItem nextItem : itemsToExport) {
            String ident = nextItem.getIdent()==null?"":nextItem.getIdent();
            String code = nextItem.getCode()==null?"":nextItem.getCode();
            String text = QsInputSet.normalize(nextItem.getText());
            String intervals = exportIntervals?"\t"+nextItem.getInterval()+"\t"+nextItem.getExclusionInterval():"";
            String metadata = exportMetadata?createStringFromMap(nextItem.getMetadata()):"";

            try {
                writer.write(ident+"\t");
                writer.write(code+"\t");
                writer.write(QsInputSet.removeNotEncodables(encoder, text));
                writer.write(intervals);
                writer.write(metadata);
                writer.write("\r\n");
            } catch(IOException e) {
                logger.error("{} while writing QsInputItem '{}' to file '{}': {}", new Object[] { e, nextItem.getIdent(), file, e.getMessage() });
                throw e;
            }
        }
        }
    }

    private static String normalize(String text) {

        String normalized = text
                .replace("\uFEFF", "")        // ï»¿
                .replace("α", " alpha ")
                .replace("β", " beta ")
                .replace("γ", " gamma ")
                .replace("δ", " delta ")
                .replace("ε", " epsilon ")
                .replace('µ', 'u')
                .replace('μ', 'u')
                .replace("≤", "<=")
                .replace("≥", ">=")
                .replace("Δ", "Delta");

        // truncate to 200 characters
        if(normalized.length() > 200) {
            return normalized.substring(0, 200);
        }

        return normalized;
    }

    public File getFile() {
        return file;
    }

    /**
     * Convert symbols that are not encodable in the given {@link CharsetEncoder} to "?" and log an error containing the symbol.
     *
     * @param encoder to check symbols against to detect uncoded symbols.
     * @param toClean text content that might contain either anything. The method will return content without uncoded symbols.
     * @return clean text.
     */
    public static String removeNotEncodables(CharsetEncoder encoder, String toClean) {
    	StringBuilder builder = new StringBuilder();
		for (int i = 0; i < toClean.length(); i++) {
			char current = toClean.charAt(i);
			if (encoder.canEncode(current)) {
				builder.append(current);
			} else {
				builder.append("?");
				String representation = Integer.toHexString(current);
				logger.error("Character '{}' = {} not encodable and was replaced with '?'", current, representation);
			}
		}
		return builder.toString();
	}


    public static String createStringFromMap(Map<String, String> metadata) {
        if(metadata!=null) {
            StringBuilder sb = new StringBuilder();
            for(Map.Entry<String,String> entry : metadata.entrySet()) {
                sb.append('\u0009').append(entry.getKey()).append('=').append(entry.getValue().replaceAll("\t", " "));
            }
            return sb.toString();
        }
        return "";
    }
}
