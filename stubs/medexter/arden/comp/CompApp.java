/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.comp;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import medexter.arden.engine.EngineSrv;
import medexter.arden.engine.standard.StandardMlmObjHandle;
import medexter.arden.engine.standard.StandardMlmObjHandleList;
import medexter.arden.lang.Spec;
import medexter.arden.lang.mlm.Mlm;
import medexter.arden.lang.mlm.MlmKey;
import medexter.arden.util.ArdenFile;
import medexter.arden.util.ArdenOSType;

/**
 * The compiler, run by its constructor. Arguments:
 * <pre>
 * -P          write a protocol (to the -M file, else to standard output)
 * -M FILE     protocol file
 * -F SOURCE   an .mlm file or a folder of .mlm files
 * -B OUTDIR   folder of the compiled MLMs
 * -D CSV      handle file to write
 * </pre>
 * Each MLM is checked against the categories and slots of {@link Spec}: every slot ends with ";;" (outside strings,
 * comments and curly braces in the data, evoke, logic, action, priority and urgency slots), the categories come in
 * order and the MLM closes with "end:"; mlmname (or filename) and institution must be given. A good MLM is written
 * serialised to OUTDIR/"mlmname engineversion.mlmobj"; the handle file gets one line per good MLM (see
 * {@link StandardMlmObjHandleList}). The events of a line are the curly-brace texts of the event variables named in
 * the evoke slot.
 */
public class CompApp
{
    private static final Set<String> CODE_SLOTS = Set.of("data", "evoke", "logic", "action", "priority", "urgency");

    private static final Pattern SLOT_HEAD = Pattern.compile("\\s*([A-Za-z_]+)\\s*:");

    private static final Pattern MLM_NAME = Pattern.compile("[A-Za-z0-9_.\\-]{1,80}");

    private static final Pattern EVENT_DECL = Pattern.compile("(?i)(?:([A-Za-z_]\\w*)\\s*:=|let\\s+([A-Za-z_]\\w*)\\s+be)\\s*event\\s*\\{([^}]*)\\}");

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_]\\w*");

    private final AppArguments appArguments;

    public CompApp(String[] args, CompOptions options) throws IOException
    {
        this.appArguments = new AppArguments(args, options);
        compile();
    }

    public AppArguments getAppArguments()
    {
        return appArguments;
    }

    private void compile() throws IOException
    {
        AppArguments a = appArguments;
        List<File> sources = new ArrayList<>();
        if (a.source.isDirectory())
        {
            File[] files = a.source.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".mlm"));
            if (files != null) sources.addAll(Arrays.asList(files));
            sources.sort(null);
        }
        else
        {
            sources.add(a.source);
        }
        Files.createDirectories(a.outDir.toPath());

        OutputStream protocolOut = !a.protocol ? OutputStream.nullOutputStream()
            : a.messageFile != null ? Files.newOutputStream(a.messageFile.toPath()) : System.out;
        PrintWriter protocol = new PrintWriter(protocolOut, true, StandardCharsets.UTF_8);
        try
        {
            protocol.println("Arden compiler " + EngineSrv.getEngineVersion() + ": " + sources.size() + " MLM file(s) from <" + a.source + ">");
            Path handleDir = a.handleFile.getAbsoluteFile().toPath().getParent();
            StandardMlmObjHandleList handles = new StandardMlmObjHandleList();
            Set<String> names = new HashSet<>();
            int errors = 0;
            for (File source : sources)
            {
                try
                {
                    Map<String, String> slots = parse(Files.readString(source.toPath(), a.compOptions.getSourceEncoding()));
                    String name = slots.containsKey("mlmname") ? slots.get("mlmname") : slots.get("filename");
                    if (!names.add(name)) throw new ParseException("MLM " + name + " is given twice", 1);
                    MlmKey key = new MlmKey(name, slots.get("institution"), slots.get("version"));

                    File objFile = new File(a.outDir, name + " " + EngineSrv.getEngineVersion() + ".mlmobj");
                    try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(objFile.toPath())))
                    {
                        out.writeObject(new Mlm(key, slots));
                    }
                    String relPath = handleDir.relativize(objFile.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
                    handles.add(new StandardMlmObjHandle(name, key.institution, events(slots), new ArdenFile(relPath, ArdenOSType.UNIX_DEFAULT, null),
                        new String[] {slots.getOrDefault("version", "")}));
                    protocol.println("ok    " + source.getName() + ": " + key + " -> " + objFile.getName());
                }
                catch (ParseException e)
                {
                    errors++;
                    protocol.println("error " + source.getName() + ", line " + e.getErrorOffset() + ": " + e.getMessage());
                }
            }
            handles.writeToFile(new ArdenFile(a.handleFile, null));
            protocol.println((sources.size() - errors) + " compiled, " + errors + " with errors; handles in <" + a.handleFile + ">");
        }
        finally
        {
            if (protocolOut == System.out) protocol.flush();
            else protocol.close();
        }
    }

    /**
     * The slots of an MLM by lower-case name, their text trimmed.
     *
     * @throws ParseException
     *             with the line number as offset
     */
    static Map<String, String> parse(String text) throws ParseException
    {
        Map<String, List<String>> categories = Spec.getCategories();
        List<String> order = new ArrayList<>(categories.keySet());
        Map<String, String> slots = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        String category = null;
        int pos = 0;
        while (true)
        {
            Matcher m = SLOT_HEAD.matcher(text).region(pos, text.length());
            if (!m.lookingAt())
            {
                throw new ParseException(text.substring(pos).isBlank() ? "end: missing" : "slot name expected", line(text, pos));
            }
            String word = m.group(1).toLowerCase(Locale.ROOT);
            if (word.equals("end"))
            {
                if (!text.substring(m.end()).isBlank()) throw new ParseException("text after end:", line(text, m.end()));
                break;
            }
            if (categories.containsKey(word))
            {
                if (category != null && order.indexOf(word) <= order.indexOf(category))
                {
                    throw new ParseException("category " + word + ": out of order", line(text, m.start(1)));
                }
                category = word;
                seen.add(word);
                pos = m.end();
                continue;
            }
            if (category == null) throw new ParseException("maintenance: expected", line(text, m.start(1)));
            if (!categories.get(category).contains(word))
            {
                throw new ParseException("no slot " + word + ": in category " + category + ":", line(text, m.start(1)));
            }
            if (slots.containsKey(word)) throw new ParseException("slot " + word + ": given twice", line(text, m.start(1)));
            int end = slotEnd(text, m.end(), CODE_SLOTS.contains(word));
            if (end < 0) throw new ParseException("slot " + word + ": not closed by ;;", line(text, m.start(1)));
            slots.put(word, text.substring(m.end(), end).trim());
            pos = end + 2;
        }

        for (String required : List.of("maintenance", "library", "knowledge"))
        {
            if (!seen.contains(required)) throw new ParseException("category " + required + ": missing", 1);
        }
        String name = slots.containsKey("mlmname") ? slots.get("mlmname") : slots.get("filename");
        if (name == null || name.isEmpty()) throw new ParseException("slot mlmname: missing", 1);
        if (!MLM_NAME.matcher(name).matches()) throw new ParseException("bad mlmname: " + name, line(text, text.indexOf(name)));
        if (slots.getOrDefault("institution", "").isEmpty()) throw new ParseException("slot institution: missing", 1);
        return slots;
    }

    /**
     * Index of the ";;" closing the slot starting at from, -1 if there is none.
     */
    private static int slotEnd(String text, int from, boolean code)
    {
        for (int i = from; i < text.length() - 1; i++)
        {
            char c = text.charAt(i), next = text.charAt(i + 1);
            if (code && c == '"')
            {
                do
                {
                    i = text.indexOf('"', i + 1);
                    if (i < 0) return -1;
                }
                while (++i < text.length() && text.charAt(i) == '"');
                i--;
            }
            else if (code && c == '/' && next == '*')
            {
                i = text.indexOf("*/", i + 2);
                if (i < 0) return -1;
                i++;
            }
            else if (code && c == '/' && next == '/')
            {
                i = text.indexOf('\n', i);
                if (i < 0) return -1;
            }
            else if (code && c == '{')
            {
                i = text.indexOf('}', i);
                if (i < 0) return -1;
            }
            else if (c == ';' && next == ';')
            {
                return i;
            }
        }
        return -1;
    }

    private static int line(String text, int pos)
    {
        int line = 1;
        for (int i = 0; i < pos && i < text.length(); i++)
        {
            if (text.charAt(i) == '\n') line++;
        }
        return line;
    }

    /**
     * The curly-brace texts of the event variables of the data slot that the evoke slot names, comma separated.
     */
    private static String events(Map<String, String> slots)
    {
        Map<String, String> declared = new HashMap<>();
        Matcher m = EVENT_DECL.matcher(slots.getOrDefault("data", ""));
        while (m.find())
        {
            declared.put((m.group(1) != null ? m.group(1) : m.group(2)).toLowerCase(Locale.ROOT), m.group(3).trim());
        }
        Set<String> events = new LinkedHashSet<>();
        m = IDENTIFIER.matcher(slots.getOrDefault("evoke", ""));
        while (m.find())
        {
            String event = declared.get(m.group().toLowerCase(Locale.ROOT));
            if (event != null) events.add(event);
        }
        return String.join(",", events);
    }

    /**
     * The parsed arguments.
     */
    public static class AppArguments
    {
        private boolean protocol;

        private File messageFile;

        private File source;

        private File outDir;

        private File handleFile;

        private final CompOptions compOptions;

        AppArguments(String[] args, CompOptions compOptions)
        {
            this.compOptions = compOptions != null ? compOptions : new CompOptions(null, false);
            for (int i = 0; i < args.length; i++)
            {
                String arg = args[i];
                if (arg.equals("-P"))
                {
                    protocol = true;
                    continue;
                }
                if (i + 1 == args.length) throw new IllegalArgumentException("argument " + arg + " without value");
                File value = new File(args[++i]);
                switch (arg)
                {
                    case "-M": messageFile = value; break;
                    case "-F": source = value; break;
                    case "-B": outDir = value; break;
                    case "-D": handleFile = value; break;
                    default: throw new IllegalArgumentException("unknown argument " + arg);
                }
            }
            if (source == null || outDir == null || handleFile == null)
            {
                throw new IllegalArgumentException("-F SOURCE, -B OUTDIR and -D HANDLEFILE are needed: " + Arrays.asList(args));
            }
        }

        public CompOptions getCompOptions()
        {
            return compOptions;
        }
    }
}
