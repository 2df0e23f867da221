/*
 * Static JSON entry points: parsing bytes or text with a default-mode parser, and writing any
 * object by finding a type adapter for its class. Resolved adapters are cached in a shared
 * registry, and the default emitter is set to JsonEmitter.DEFAULT when the class loads.
 */
package o;

import java.io.IOException;

public class JsonUtil {
   public static final AdapterRegistry adapters = new AdapterRegistry();
   public static final DefaultAdapter defaultAdapter = new DefaultAdapter();
   public static JsonEmitter defaultEmitter;

   /**
    * Any exception during parsing is swallowed and null is returned.
    */
   public static Object fromBytes(byte[] bytes) {
      try {
         return new JsonSmartParser(JsonSmartParser.DEFAULT_MODE).parse(bytes);
      } catch (Exception e) {
         return null;
      }
   }

   public static Object fromString(String bytes) {
      try {
         return new JsonSmartParser(JsonSmartParser.DEFAULT_MODE).parse(bytes);
      } catch (Exception e) {
         return null;
      }
   }

   public static void write(Object o, Appendable result, JsonEmitter c) throws IOException {
      if (o == null) {
         result.append("null");
      } else {
         Class clazz = o.getClass();
         JsonTypeAdapter adapter = adapters.get(clazz);
         // On a cache miss, arrays use ARRAY, other classes try adapters.lookup and then fall back
         // to OBJECT; the choice is stored so the next call for this class finds it directly.
         if (adapter == null) {
            if (clazz.isArray()) {
               adapter = AdapterRegistry.ARRAY;
            } else {
               adapter = adapters.lookup(o.getClass());
               if (adapter == null) {
                  adapter = AdapterRegistry.OBJECT;
               }
            }

            // Cache the resolved adapter for this class.
            adapters.put(adapter, clazz);
         }

         adapter.write(o, result, c);
      }
   }

   public static void writeString(String s, Appendable sb, JsonEmitter c) {
      if (s != null) {
         c.writeKey(s, sb);
      }
   }

   static {
      defaultEmitter = JsonEmitter.DEFAULT;
   }
}
