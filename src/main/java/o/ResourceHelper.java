/*
 * Static lookups of app resources through the context held by AppContext. Most calls catch any
 * exception, log it with Logger4 and return a fallback (empty string, 0, false, null, a default or
 * a fixed colour) instead of throwing. Boolean values are cached by resource id until clearCache.
 * Strings in a non-current locale come from a Resources object built for the last requested locale
 * and reused while that locale repeats. The many short names are aliases for the same lookups.
 */
package o;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseBooleanArray;

import java.util.Locale;
import androidx.core.content.ContextCompat;
import app.Logger4;

public class ResourceHelper {
   /**
    * Maps resource id to the boolean read by getBoolean with caching on. Once stored, an entry is
    * returned without reading resources again until clearCache empties the map.
    */
   private static final SparseBooleanArray booleanCache = new SparseBooleanArray();
   private static Resources localeResources;
   private static Locale currentLocale;

   public static void clearCache() {
      booleanCache.clear();
   }

   public static String string(int resId) {
      return getString(resId);
   }

   public static String format(int resId, Object... args) {
      return getString(resId, args);
   }

   public static boolean getBoolean(int resId) {
      return getBoolean(resId, false);
   }

   public static boolean getBoolean(int resId, boolean defaultValue) {
      return getBoolean(resId, defaultValue, true);
   }

   /**
    * With useCache false the lookup neither reads nor writes the cache. A failed lookup returns
    * defaultValue and caches nothing, so the next call tries again.
    */
   public static boolean getBoolean(int resId, boolean defaultValue, boolean useCache) {
      try {
         if (useCache) {
            SparseBooleanArray cache = booleanCache;
            int index = cache.indexOfKey(resId);
            if (index >= 0) {
               return cache.valueAt(index);
            }
         }

         boolean value = AppContext.INSTANCE.getContext().getResources().getBoolean(resId);
         if (useCache) {
            booleanCache.put(resId, value);
         }

         return value;
      } catch (Exception e) {
         Logger4.e(e, "getB(" + resId + ")");
         return defaultValue;
      }
   }

   public static int getColor(int resId) {
      return getColor(resId, AppContext.INSTANCE.getContext());
   }

   public static int getColor(int resId, Context context) {
      try {
         return ContextCompat.getColor(context, resId);
      } catch (Exception e) {
         Logger4.e(e, "getColor(" + resId + ")");
         // When the id is missing or invalid, the fixed value -16777216 is returned rather than an
         // exception.
         return -16777216;
      }
   }

   public static int getColorAttr(int attrId) {
      return getColorAttr(attrId, AppContext.INSTANCE.getContext());
   }

   public static int getColorAttr(int attrId, Context context) {
      try {
         TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attrId});
         // An attribute the theme does not define yields 0.
         int color = array.getColor(0, 0);
         // TypedArray instances are pooled and must be recycled after reading.
         array.recycle();
         return color;
      } catch (Exception e) {
         Logger4.e(e, "getColorAttr(" + attrId + ")");
         return -16777216;
      }
   }

   public static ColorStateList getColorStateList(int resId) {
      try {
         return ContextCompat.getColorStateList(AppContext.INSTANCE.getContext(), resId);
      } catch (Exception e) {
         Logger4.e(e, "getColorStateList(" + resId + ")");
         return null;
      }
   }

   public static String getString(int resId) {
      // Id 0 is never a valid resource, so this returns an empty string without a lookup.
      if (resId == 0) {
         return "";
      } else {
         try {
            return AppContext.INSTANCE.getContext().getString(resId);
         } catch (Exception e) {
            Logger4.e(e, "getS(" + resId + ")");
            return "";
         }
      }
   }

   public static String getString(int resId, Locale locale) {
      try {
         // Compares Locale references, not values. An equal but separate Locale object goes
         // through the locale-specific Resources, which gives the same text.
         if (locale == AppContext.INSTANCE.getContext().getResources().getConfiguration().locale) {
            return getString(resId);
         } else {
            Resources resources = getResources(locale);
            return resources.getString(resId);
         }
      } catch (Exception e) {
         Logger4.e(e, "getS(" + resId + ")");
         return "";
      }
   }

   public static String getString(int resId, Object... args) {
      try {
         return AppContext.INSTANCE.getContext().getResources().getString(resId, args);
      } catch (Exception e) {
         Logger4.e(e, "getS(" + resId + ")");
         return "";
      }
   }

   public static String getString(int resId, Locale locale, Object... args) {
      try {
         Resources resources = getResources(locale);
         return resources.getString(resId, args);
      } catch (Exception e) {
         Logger4.e(e, "getS(" + resId + ")");
         return "";
      }
   }

   public static String getString(String name) {
      return getString(name, name);
   }

   public static String getString(String name, String defaultValue) {
      String value;
      boolean hasText;
      try {
         Context context = AppContext.INSTANCE.getContext();
         int identifier = context.getResources().getIdentifier(name, "string", context.getPackageName());
         // getIdentifier returns 0 for an unknown name, and the default is returned. As a result
         // getString(name) echoes the name itself: an unknown "foo" gives "foo".
         if (identifier == 0) {
            return defaultValue;
         }

         value = getString(identifier);
         hasText = StringHelper.hasText(value);
      } catch (Exception e) {
         Logger4.e(e, "getS(" + name + ", " + defaultValue + ")");
         return defaultValue;
      }

      // A resolved string that StringHelper.hasText rejects also yields defaultValue.
      if (hasText) {
         return value;
      }

      return defaultValue;
   }

   public static int getDimension(int resId) {
      try {
         // The platform converts the dimension to whole pixels, giving at least 1 pixel for any
         // non-zero size.
         return AppContext.INSTANCE.getContext().getResources().getDimensionPixelSize(resId);
      } catch (Exception e) {
         Logger4.e(e, "getDim(" + resId + ")");
         return 0;
      }
   }

   /**
    * Same as {@link #getDimension(int)}: dimension in pixels.
    */
   public static int getDimen(int resId) {
      return getDimension(resId);
   }

   /**
    * Same as {@link #getDimension(int)}: dimension in pixels.
    */
   public static int getPx(int resId) {
      return getDimension(resId);
   }

   /** Same as {@link #getInteger(int)}. */
   public static int integer(int resId) {
      return getInteger(resId);
   }

   /** Styled text of the string resource. */
   public static CharSequence text(int resId) {
      // Unlike the other lookups this has no catch, so an unknown id throws
      // Resources.NotFoundException.
      return AppContext.INSTANCE.getContext().getResources().getText(resId);
   }

   public static int getInt(int resId) {
      return getInteger(resId);
   }

   public static int getInteger(int resId) {
      return getInteger(resId, 0);
   }

   public static int getInteger(int resId, int defaultValue) {
      try {
         return AppContext.INSTANCE.getContext().getResources().getInteger(resId);
      } catch (Exception e) {
         Logger4.e(e, "getI(" + resId + ")");
         return defaultValue;
      }
   }

   public static int getResImage(String name) {
      try {
         Context context = AppContext.INSTANCE.getContext();
         // Returns 0 when no drawable with that name exists in the app package.
         return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
      } catch (Exception e) {
         Logger4.e(e, "getResImage(" + name + ")");
         return 0;
      }
   }

   // resources for the given locale, cached for the last requested locale
   private static Resources getResources(Locale locale) {
      Locale cachedLocale = currentLocale;
      // Uses equals, so an equal Locale reuses the cached Resources. Asking for any other locale
      // replaces the single cached entry.
      if (cachedLocale != null && cachedLocale.equals(locale)) {
         return localeResources;
      } else {
         currentLocale = locale;
         // Copies the application configuration so that only the locale differs.
         // createConfigurationContext then builds Resources for it without changing the app's own
         // configuration.
         Configuration configuration = new Configuration(AppContext.INSTANCE.getContext().getApplicationContext().getResources().getConfiguration());
         configuration.locale = locale;
         Context localeContext = AppContext.INSTANCE.getContext().getApplicationContext().createConfigurationContext(configuration);
         localeResources = localeContext.getResources();
         return localeResources;
      }
   }

   public static String getResName(int resId) {
      try {
         return AppContext.INSTANCE.getContext().getResources().getResourceEntryName(resId);
      } catch (Exception e) {
         Logger4.e(e, "getResName(" + resId + ")");
         return "";
      }
   }

   /** Same as {@link #getBoolean(int)}. */
   public static boolean getBool(int resId) {
      return getBoolean(resId);
   }

   /** Same as {@link #getDimension(int)}: dimension in pixels. */
   public static int dimension(int resId) {
      return getDimension(resId);
   }
}
