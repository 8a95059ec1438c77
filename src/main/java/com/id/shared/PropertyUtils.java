/*
 * Static helpers for java.util.Properties: XML round trips, ${key} placeholder expansion, and
 * typed reads that fall back to a default on missing or bad values. resolvePlaceHolder expands
 * each placeholder by looking up the key and recursively resolving the found value, then asks an
 * optional DynamicResolver if that gives null. resolvePlaceHolders applies this in place to every
 * String value. Integer, long and boolean reads delegate to Parameter, while float and double
 * reads accept a comma as the decimal separator.
 */
package com.id.shared;

import com.id.shared.app.util.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PropertyUtils {
   private static final Logger logger = LoggerFactory.getLogger(PropertyUtils.class);


   private static final String PLACEHOLDER_START = "${";


   /**
    * Fallback that receives the bare key when the placeholder's property is missing or resolves to
    * null, so callers can supply computed values.
    */
   public static interface DynamicResolver {
      String resolve(String placeholder, Properties properties);
   }

   /**
    * String.getBytes encodes with the platform default charset before Properties.loadFromXML
    * parses the XML. Format or I/O errors are logged and give null, as does null input.
    */
   public static Properties fromXml(String xml) {
      if (xml == null) return null;
      ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
      Properties props = new Properties();
      try {
         props.loadFromXML(bis);
         return props;
      } catch (InvalidPropertiesFormatException ipfe) {
        logger.error("Invalid xml format for properties.", ipfe);
      } catch (IOException ioe) {
         logger.error("Exception while deserializing properties from xml",
                      ioe);
      }
      return null;
   }

   public static String resolvePlaceHolder(Properties properties, String text) {
      return resolvePlaceHolder(properties, text, null);
   }

   public static String resolvePlaceHolder(Properties properties, String text,
                                           DynamicResolver resolver) {
      if (text == null) {
         return null;
      }
      // Text without ${ is returned unchanged, including the empty string.
      if (text.indexOf(PLACEHOLDER_START) < 0) {
         return text;
      }
      StringBuilder sb = new StringBuilder();
      String key;
      char[] buffer = text.toCharArray();
      for (int position = 0; position < buffer.length; ++position) {
         // Example: with a=x and b=${a}, the text "v=${b}" collects key b, resolves
         // getProperty("b") = "${a}" recursively to "x", and appends it, giving "v=x".
         if (buffer[position] == '$' && position + 1 < buffer.length && buffer[position + 1] == '{') {
            key = "";
            int endIdx;
            // Collects key characters up to the next }. If the last character is reached without a
            // }, IllegalArgumentException is thrown.
            for (endIdx = position + 2; endIdx < buffer.length; ++endIdx) {
               if (buffer[endIdx] == '}') {
                  break;
               } else {
                  key += buffer[endIdx];
                  if (endIdx == buffer.length - 1) {
                     throw new IllegalArgumentException(
                           "unmatched placeholder start [" + text + "]");
                  }
               }
            }
            // The found value is itself resolved, so placeholders nest through property values. A
            // missing key gives null here, which then goes to the resolver if one was given.
            String result = resolvePlaceHolder(properties, properties.getProperty(key),
                                    resolver);
            if (result == null && resolver != null) {
               result = resolver.resolve(key, properties);
            }
            // A placeholder that nothing resolves is replaced by nothing.
            sb.append(result == null ? "" : result);
            position = endIdx;
         } else {
            sb.append(buffer[position]);
         }
         if (position >= buffer.length) {
            break;
         }
      }
      String resolvedText = sb.toString();
      // A result that TextUtils.isEmpty reports as empty, such as text made only of unresolved
      // placeholders, becomes null.
      return TextUtils.isEmpty(resolvedText) ? null : resolvedText;
   }

   /**
    * Resolves every String value against the same Properties without a dynamic resolver;
    * non-String values are skipped. A value that resolves to null is removed through the iterator.
    * Lookups read the map as it is being updated, so a later entry can see values that were
    * already rewritten.
    */
   public static void resolvePlaceHolders(Properties properties) {
      Iterator<Map.Entry<Object, Object>> itEntry = properties.entrySet().iterator();
      Map.Entry<Object, Object> entry;
      while (itEntry.hasNext()) {
         entry = itEntry.next();
         Object obj = entry.getValue();
         if (obj == null || !String.class.isInstance(obj)) {
            continue;
         }
         String result = (String) obj;
         String resolvedValue = resolvePlaceHolder(properties, result);
         if (!obj.equals(resolvedValue)) {
            if (resolvedValue == null) {
               itEntry.remove();
            } else {
               entry.setValue(resolvedValue);
            }
         }
      }
   }

   /**
    * Returns the distinct keys found between ${ and the next }. An unclosed ${ ends the scan and
    * keeps the keys found so far. Text of two characters or fewer gives an empty set. Example:
    * "${a}-${b}-${a}" gives {a, b}.
    */
   public static Set<String> getPlaceHolders(String text) {
      Set<String> result = new HashSet<String>();
      if (TextUtils.isEmpty(text) || text.length() <= 2) {
         return result;
      }
      char[] buffer = text.toCharArray();
      for (int position = 0; position < buffer.length; ++position) {
         if (buffer[position] == '$' && position + 1 < buffer.length && buffer[position + 1] == '{') {
            int endPos = text.indexOf('}', position + 2);
            if (endPos == -1) {
               return result;
            }
            result.add(text.substring(position + 2, endPos));
            position = endPos;
         }
      }
      return result;
   }

   /**
    * Writes with an empty comment through storeToXML and turns the bytes into a String with the
    * platform default charset; I/O errors are logged and give null.
    */
   public static String toXml(Properties properties) {
      if (properties == null) return null;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try {
         properties.storeToXML(bos, "");
         return bos.toString();
      } catch (IOException ioe) {
         logger.error("Exception while serializing properties to xml", ioe);
         return null;
      }
   }

   /**
    * Any exception from the lookup is swallowed and the default returned.
    */
   public static String extractStringProperty(String key, Properties props, String defaultValue) {
      if (props == null) return defaultValue;

      try {
         return props.getProperty(key, defaultValue);
      }
      catch (Exception e) {
      }
      return defaultValue;
   }

   public static int extractIntegerProperty(String key, Properties props, int defaultValue) {
      return Parameter.extractIntegerProperty(props, key, defaultValue);
   }

   public static long extractLongProperty(String key, Properties props, long defaultValue) {
      return Parameter.extractLongProperty(props, key, defaultValue);
   }

   /**
    * A missing or empty value gives the default. Commas become dots before parsing, so "1,5" reads
    * as 1.5, and text that still fails to parse also gives the default.
    */
   public static float extractFloatProperty(String key, Properties props, float defaultValue) {
      if (props == null) return defaultValue;

      String valString = props.getProperty(key);
      if (valString == null || TextUtils.isEmpty(valString)) {
         return defaultValue;
      }
      try {
         return Float.parseFloat(valString.replace(",", "."));
      } catch (NumberFormatException e) {
      }
      return defaultValue;
   }

   /**
    * Same rules as extractFloatProperty: "2,25" reads as 2.25.
    */
   public static double extractDoubleProperty(String key, Properties props, double defaultValue) {
      if (props == null) return defaultValue;

      String valString = props.getProperty(key);
      if (valString == null || TextUtils.isEmpty(valString)) {
         return defaultValue;
      }
      try {
         return Double.parseDouble(valString.replace(",", "."));
      }
      catch (NumberFormatException e) {
      }
      return defaultValue;
   }

   /**
    * Parses a property such as "a=1;b=2", with ';' as pairSeparator, into an insertion-ordered map
    * {a=1, b=2}. The escape character makes the next character literal, so an escaped '=' or
    * separator stays in the key or value. The key/value divider is always '='. An empty name, null
    * props or an empty property value gives null.
    */
   public static Map<String, String> extractKeyValuePairs(String propertyName,
      Properties props, char pairSeparator, char escape)
   {
      if (TextUtils.isEmpty(propertyName) || props == null) {
         return null;
      }
      String str = props.getProperty(propertyName);
      if (TextUtils.isEmpty(str)) {
         return null;
      }
      Map<String, String> result = new LinkedHashMap<String, String>();
      StringBuilder key = new StringBuilder();
      StringBuilder value = new StringBuilder();
      char ch;
      boolean isKey = true;
      boolean isEscaped = false;

      int strLen = str.length();
      for (int pos = 0; pos < strLen; ++pos) {
         ch = str.charAt(pos);
         if (isEscaped) {
            isEscaped = false;
            if (isKey) {
               key.append(ch);
            } else {
               value.append(ch);
            }
         } else if (ch == escape) {
            isEscaped = true;
         } else if (ch == pairSeparator) {
            // The first pair with a given key wins and later ones are dropped. A pair without '='
            // is stored with an empty value.
            if (!result.containsKey(key.toString())) {
               result.put(key.toString(), value.toString());
            }
            key.delete(0, key.length());
            value.delete(0, value.length());
            isKey = true;
         } else if (ch == '=') {
            isKey = false;
         } else if (isKey) {
            key.append(ch);
         } else {
            value.append(ch);
         }
      }
      // Stores the last pair, which no separator closed.
      if (!result.containsKey(key.toString())) {
         result.put(key.toString(), value.toString());
      }
      return result;
   }

   public static boolean extractBoolProperty(String key, Properties props, boolean defaultValue) {
      return Parameter.extractBoolProperty(props, key, defaultValue);
   }
}
