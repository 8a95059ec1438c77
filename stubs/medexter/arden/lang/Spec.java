/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The language the compiler accepts: the categories of an MLM in their order and the slots each may hold (Arden
 * Syntax 2.x). defineLanguage() sets them up once for the whole program.
 */
public class Spec
{
    private static final Map<String, List<String>> CATEGORIES = new LinkedHashMap<>();

    protected void defineLanguage()
    {
        synchronized (CATEGORIES)
        {
            if (!CATEGORIES.isEmpty()) return;
            CATEGORIES.put("maintenance", List.of("title", "mlmname", "filename", "arden", "version", "institution", "author",
                "specialist", "date", "validation"));
            CATEGORIES.put("library", List.of("purpose", "explanation", "keywords", "citations", "links"));
            CATEGORIES.put("knowledge", List.of("type", "data", "priority", "evoke", "logic", "action", "urgency"));
            CATEGORIES.put("resources", List.of("default", "language"));
        }
    }

    /**
     * Category name to its slot names, in the order the categories must appear.
     */
    public static Map<String, List<String>> getCategories()
    {
        new Spec().defineLanguage();
        return Collections.unmodifiableMap(CATEGORIES);
    }
}
