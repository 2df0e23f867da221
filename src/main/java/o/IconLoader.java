package o;

import com.dradenia.locus.core.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import app.Logger4;

/**
 * Holds the country and special-region definitions in static lists, loaded once when the class
 * initializes. Lookups match a name, native name, alternative spelling or two-letter code.
 */
public class IconLoader {

    /** Name of the default icon of a track folder: the drawable ic_tracks. */
    public static final String DEFAULT_ICON = "ic_tracks";
    // tag for logger
    private static final String TAG = "UtilsCountries";

    // list of countries
    private static List<CountryInfo> countries;
    private static List<CountryInfo> specials;

    static {
        // This runs before any static method, so getCountriesFiltered, which reads the field
        // directly, sees loaded data.
        loadAll();
    }

    private static void loadAll() {
        synchronized (IconLoader.class) {
            // On a cache hit countries comes from the cache and specials is read from
            // special.json, then geometries are attached to both.
            if (countries == null || specials == null ) {
                // start timer
                app.StopWatch timer = new app.StopWatch("Countries").start();
                File cacheFile = new File(AppDirs.getDirCache(AppDirs.CacheDir.VARIOUS),
                        "worldCountries.lb");

                // try to load data from cache
                byte[] cacheBytes = FileUtils2.INSTANCE.readBytes(cacheFile);
                // An unreadable cache falls through to loading the raw definitions, and so does an
                // empty cache. An empty cached list also counts as a miss.
                if (cacheBytes != null && cacheBytes.length > 0) {
                    try {
                        // try to read data
                        ByteReader byteReader = new ByteReader(cacheBytes);
                        List<CountryInfo> data = byteReader.readList(
                                CountryInfo.class);
                        if (data != null && data.size() > 0) {
                            // The cached objects already carry their geometries, but the specials
                            // are read from their definitions file and need loadGeometries.
                            countries = data;
                            getSpecials();
                            loadGeometries();
                            timer.stop();
                            return;
                        }
                    } catch (java.lang.Exception e) {
                        Logger4.e(e, TAG, "initializeAll()");
                    }
                }

                // load raw
                getCountries();
                timer.logElapsed("counties loaded");
                getSpecials();
                timer.logElapsed("specials loaded");
                loadGeometries();
                timer.stop();

                // serialize to cache
                try {
                    // Only countries is written, so specials is always reloaded from its JSON
                    // file. If countries ended up empty, the written list is treated as a miss on
                    // the next start.
                    ByteWriter byteWriter = new ByteWriter();
                    byteWriter.writeList(countries);
                    FileUtils2.INSTANCE.writeBytes(byteWriter.toByteArray(), cacheFile);
                } catch (java.lang.Exception e) {
                    Logger4.e(e, TAG, "initializeAll()");
                }
            }
        }
    }

    private static List<CountryInfo> getCountries() {
        synchronized (IconLoader.class) {
            // An empty list counts as not loaded, so a definitions file that yields nothing is
            // read again on every call.
            if (countries == null || countries.size() <= 0) {
                countries = loadFile("countries.json");
            }
            return countries;
        }
    }

    private static List<CountryInfo> getSpecials() {
        synchronized (IconLoader.class) {
            if (specials == null || specials.size() <= 0) {
                specials = loadFile("special.json");
            }
            return specials;
        }
    }

    /**
     * This returns an empty list when the parsed array is missing or empty. If the root is not an
     * array, or an element is not a map, the cast throws ClassCastException.
     */
    private static List<CountryInfo> loadFile(String fileName) {
        List<CountryInfo> tmp = new ArrayList<>();
        byte[] data = ResourceLoader.INSTANCE.read("world/definitions/" + fileName);
        ArrayReader json = (ArrayReader) JsonParser.INSTANCE.parse(data);
        if (json == null || json.size() == 0) {
            return tmp;
        }
        for (int i = 0, isize = json.size(); i < isize; i++) {
            ValueMap infoMap = (ValueMap) json.get(i);
            CountryInfo info = new CountryInfo(infoMap);
            info.validate();
            tmp.add(info);
        }

        return tmp;
    }

    private static void loadGeometries() {
        final String TAG = "UtilsCountries";
        CharSplitter gh = new CharSplitter(',');
        String line, parts[];
        Geometry geometry;
        BufferedReader brLocal = null;
        try {
            // open file stream
            byte[] resourceData = ResourceLoader.INSTANCE.read("world/definitions/geometries.csv");
            // new String(byte[]) decodes with the platform default charset.
            brLocal = new BufferedReader(new StringReader(new String(resourceData)));

            // read content from file
            while ((line = brLocal.readLine()) != null) {
                parts = gh.split(line);
                // An expected line is a code, an unused field, then four numbers passed to
                // BoundsHolder in column order. Shorter lines are logged and skipped, and the loop
                // goes on.
                if (parts != null && parts.length >= 6) {
                    String id = parts[0];
                    BoundsHolder bounds = new BoundsHolder(
                            NumberParser.INSTANCE.parseDouble(parts[2]),
                            NumberParser.INSTANCE.parseDouble(parts[3]),
                            NumberParser.INSTANCE.parseDouble(parts[4]),
                            NumberParser.INSTANCE.parseDouble(parts[5]));
                    // Empty bounds give a null geometry, which still goes through the validation
                    // in setLoadedGeometry.
                    geometry = (bounds.isEmpty()) ? null : BoundsConverter.toGeometry(bounds);
                    setLoadedGeometry(id, geometry);
                } else {
                    Logger4.e(null, TAG, "loadGeometriesBasic(), incorrect line:" + line);
                }
            }
        } catch (java.lang.Exception e) {
            // Any exception stops reading the rest of the file. Geometries already attached stay
            // in place.
            Logger4.e(e, TAG, "loadGeometriesBasic()");
        } finally {
            if (brLocal != null) {
                CloseQuietly.close(brLocal);
            }
        }
    }

    /**
     * Set loaded geometry to correct place
     * @param countryCode   ISO-3166 alpha-2 code
     * @param geometry      geometry to set
     */
    private static void setLoadedGeometry(String countryCode, Geometry geometry) {
        // perform basic validation
        if (!StringValidator.isValid(countryCode)) {
            Logger4.w(TAG, "setLoadedGeometry(" + countryCode + ", " + geometry + "), invalid country code");
            return;
        }
        if (!GeometryFactory.validate(geometry).isValid()) {
            Logger4.w(TAG, "setLoadedGeometry(" + countryCode + ", " + geometry + "), invalid geometry");
            return;
        }

        // set geometry to correct place
        CountryInfo countryInfo = getCountryByCode(countryCode);
        // The code may also match a special entry, because getCountryByCode searches both lists.
        if (countryInfo == null) {
            Logger4.w(TAG, "setLoadedGeometry(" + countryCode + ", " + geometry + "), unable to find required country");
            return;
        }
        countryInfo.setGeometry(geometry);
    }

    /**
     * Find country that matches given name or code. Name may be the country name, its native
     * name, any of its alternative spellings or ISO2 code.
     *
     * @param countryCode country name by text to find
     * @return founded CountryInfo or <code>null</code>
     */
    /** Same as {@link #getCountryByCode}. */
    public static CountryInfo find(String countryCode) {
        return getCountryByCode(countryCode);
    }

    public static CountryInfo getCountryByCode(String countryCode) {
        // check country code
        if (!StringValidator.isValid(countryCode)) {
            Logger4.e(null, TAG, "getCountryCode2(" + countryCode + "), invalid parameter");
            return null;
        }

        // get normalized code (clear country tags holder in end of string)
        String code = normalizeCode(countryCode);

        // try to read country ISO2 from main countries
        for (CountryInfo cInfo : getCountries()) {
            // Main countries are searched first, so a name that matches in both lists resolves to
            // the main entry. The lock taken by getCountries and getSpecials is reentrant, so
            // calls made while loadAll holds it do not block.
            if (cInfo.matchesName(code)) {
                return cInfo;
            }
        }
        // try to read country ISO2 from special countries holder
        for (CountryInfo cInfo : getSpecials()) {
            if (cInfo.matchesName(code)) {
                return cInfo;
            }
        }
        return null;
    }

    /** Country or region of the code or name {@code code} (same as {@link #getCountryByCode}). */
    public static CountryInfo findRegion(String code) {
        return getCountryByCode(code);
    }

    /**
     * Return ISO-3166 alpha-2 code value for given country <code>code</code>
     * @param code  authority code  valid for all tokens
     * @return      desired ISO-3166 alpha-2 code, or <code>null</code> if country was not found
     */
    public static String getCca2(String code) {
        CountryInfo countryInfo = getCountryByCode(code);
        return countryInfo != null ? countryInfo.getCca2() : null;
    }

    /**
     * In some cases we use country codes with tags
     * like "CZ (cze)". We need to normalize those
     * codes in order to make correct search in map.
     * This method removes tag
     *
     * @param code current country tag
     * @return normalized country tag
     */
    private static String normalizeCode(String code) {
        // clear spaces
        code = code.trim();

        // check tags holder
        int open = code.indexOf("(");
        int close = code.indexOf(")");
        // The tag is stripped only when '(' is not the first character and ')' is the last. For
        // "CZ (cze)", open = 3 and close = 7, so substring(0, 3) trimmed gives "CZ". Everything from
        // '(' on is dropped.
        if (open > 0 && close == code.length() - 1) {
            code = code.substring(0, open).trim();
        }
        return code;
    }

    /**
     * Get full list of aviable countries filtered by some kind
     *
     * @param forRendering <code>true</code> to get only countries with correct geometry
     * @return full filtered list of aviable countries
     */
    public static List<CountryInfo> getCountriesFiltered(final boolean forRendering) {
        List<CountryInfo> filtered = new ArrayList<>();
        // This reads the field directly rather than calling getCountries, so specials are never
        // included. A new list is returned on every call.
        for (CountryInfo country : countries) {
            if (forRendering && country.getGeometry() == null) {
                continue;
            }
            filtered.add(country);
        }
        return filtered;
    }

    /**
     * Group countries into categories accordingly to country region.
     */
    public static List<ListEntry> groupCountries(List<CountryInfo> countries) {
        // prepare output variable
        List<ListEntry> groups = new ArrayList<ListEntry>();

        // first step is group all countries into region
        Hashtable<String, List<CountryInfo>> hashByRegion = new Hashtable<String, List<CountryInfo>>();
        for (CountryInfo country : countries) {
            String region = country.getRegion();
            // All regions the validator rejects fall under the one localized "unknown" label, so
            // they share a single group.
            if (!StringValidator.isValid(region)) {
                region = StringResources.get(R.string.unknown);
            }

            List<CountryInfo> countriesForRegion = hashByRegion.get(region);
            if (countriesForRegion == null) {
                countriesForRegion = new ArrayList<CountryInfo>();
                hashByRegion.put(region, countriesForRegion);
            }
            countriesForRegion.add(country);
        }

        // now create entries for each region
        int groupsSize = hashByRegion.size();
        String groupKeys[] = new String[groupsSize];
        hashByRegion.keySet().toArray(groupKeys);
        // Group headers follow natural String order, which is case-sensitive.
        Arrays.sort(groupKeys);
        for (int i = 0; i < groupsSize; i++) {
            // set varaibles
            String groupName = groupKeys[i];
            List<CountryInfo> countriesForRegion = hashByRegion.get(groupName);

            // create entry
            groups.add(ListEntry.factory.createHeader(groupName));

            // sort countries by name and create entries
            Collections.sort(countriesForRegion, IconLoader::compareByName);
            // Each region becomes a header entry followed by its countries sorted by name. The
            // sorted lists are the ones built here, not the caller's.
            for (CountryInfo ci : countriesForRegion) {
                ListEntry le = new ListEntry(0L);
                le.setName((java.lang.Object) ci.getName());
                // One flag bitmap is loaded per country. A country without a usable code gets a
                // null flag, because forceDefault is false.
                le.setFlag(getFlagBitmap(ci.getCca2()));
                le.setCountry(ci);
                groups.add(le);
            }
        }

        return groups;
    }
    static int compareByName(CountryInfo a, CountryInfo b) {
        // Natural String order, which is case-sensitive.
        return a.getName().compareTo(b.getName());
    }

    /**
     * Return desired country flag (path to flag inside assets folder as "flag:..."). If caller
     * want to retrieve default flag for invalid country token, not empty result, he can simply
     * set <code>forceDefault</code> parameter to <code>true</code>.
     *
     * @param country country code or name
     * @return path to country flag inside "assets" resouces or default flag if something is wrong
     */
    public static String getFlagPath(String country) {
        return getFlagPath(country, false);
    }

    /**
     * Same method as {@link #getFlagPath(String country)} allow to enforce default flag for some
     * reason.
     *
     * @param country country code or name
     * @param forceDefault in case of invalid country provided, return default flag name
     * @return path to country flag inside "assets" resouces or default flag if something is wrong
     */
    public static String getFlagPath(String country, boolean forceDefault) {
        // check country name
        if (!StringValidator.isValid(country) || country.equals(ProviderNames.DEFAULT.getToken())) {
            // The default provider token is treated like an invalid country, so it never resolves
            // to a flag.
            Logger4.e(null, TAG, "getFlag(" + country + ", " + forceDefault + "), invalid country," +
                    " empty result");
            // Without forceDefault the caller gets an empty string, not null.
            return (forceDefault) ? getDefaultFlagPath() : "";
        }

        // get ISO2 code of country - for correct flag name
        String code = getCca2(country);
        // The code is lower-cased into the asset name, so "CZ" gives "flag:cz.png".
        if (!StringValidator.isValid(code)) {
            Logger4.e(null, TAG, "getFlag(" + country + ", " + forceDefault + "), unable to get " +
                    "correct county code");
            return (forceDefault) ? getDefaultFlagPath() : "";
        }

        // flag path consists from two parts
        return "flag:" + code.toLowerCase(Locale.ROOT) + ".png";
    }

    /**
     * Return flag icon of desired country. If country for some reason isn't available here,
     * this method return <code>null</code>.
     *
     * @return country flag icon or <code>null</code>
     */
    public static android.graphics.Bitmap getFlagBitmap(String country) {
        return getFlagBitmap(country, false);
    }

    /**
     * Return flag icon of desired country. If country for some reason isn't available here,
     * this method return <code>null</code>.<br/>
     *
     * @return country flag icon or <code>null</code>
     */
    public static android.graphics.Bitmap getFlagBitmap(String country, boolean forceDefault) {
        // get flag path of desired country
        String flagPath = getFlagPath(country, forceDefault);
        // An empty path means no flag was resolved, so null is returned without calling the bitmap
        // loader.
        if (StringValidator.isValid(flagPath)) {
            return AttributeUtil.loadBitmap(flagPath);
        }
        return null;
    }

    /**
     * Return path to default country flag
     *
     * @return path inside "assets" folder for default flag
     */
    public static String getDefaultFlagPath() {
        return "flag:_undefined.png";
    }

    /**
     * Flag icon of {@code country} (see {@link #getFlagBitmap(String)}), {@code null} if there is none.
     */
    public static android.graphics.Bitmap load(String country) {
        return getFlagBitmap(country);
    }

    /**
     * Loader of the app's drawable icons into views: {@code IconLoader.INSTANCE.load(res).into(view)}.
     */
    public static final Icons INSTANCE = new Icons();
    public static final Icons instance = INSTANCE;

    public static final class Icons {

        /** Request of the drawable {@code resId}. */
        public Request load(int resId) {
            return new Request(resId);
        }
    }

    /** One icon to load: a drawable resource. */
    public static final class Request {

        private final int resId;

        // colour the icon is tinted with, null for its own colours
        private Integer tint;

        Request(int resId) {
            this.resId = resId;
        }

        // size of the icon drawn into a bitmap, null for its own size
        private IconSize size;

        /** Draws the icon {@code size} big into a bitmap ({@link #get()}). */
        public Request size(IconSize size) {
            this.size = size;
            return this;
        }

        /** Tints the icon with {@code color}. */
        public Request tint(int color) {
            this.tint = color;
            return this;
        }

        /** Shows the icon in {@code view}. */
        public void into(android.widget.ImageView view) {
            if (view != null) {
                view.setImageResource(resId);
                if (tint != null) {
                    view.setColorFilter(tint, android.graphics.PorterDuff.Mode.SRC_IN);
                }
            }
        }

        /** Same as {@link #tint(int)}. */
        public Request color(int color) {
            return tint(color);
        }

        /** Shows the icon at the start of {@code view}'s text (a radio button's icon). */
        public void into(android.widget.TextView view) {
            if (view != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(), null, null, null);
            }
        }

        /** Same as {@link #build()}. */
        public android.graphics.Bitmap toBitmap() {
            return build();
        }

        /** The icon as a bitmap, tinted if asked. */
        public android.graphics.Bitmap build() {
            return Drawables.INSTANCE.toBitmap(getDrawable());
        }

        /** The icon as a drawable, tinted if asked. */
        public android.graphics.drawable.Drawable getDrawable() {
            android.graphics.drawable.Drawable d = androidx.core.content.ContextCompat.getDrawable(
                    AppContext.INSTANCE.getContext(), resId);
            if (d != null && tint != null) {
                d = d.mutate();
                d.setColorFilter(tint, android.graphics.PorterDuff.Mode.SRC_IN);
            }
            return d;
        }

        /** The icon drawn into a bitmap (24 x 24 px for an icon without a size of its own). */
        public android.graphics.Bitmap get() {
            android.graphics.drawable.Drawable d = getDrawable();
            if (d == null) {
                return null;
            }
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 24;
            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 24;
            if (size != null && size.getPixels() > 0) {
                w = size.getPixels();
                h = size.getPixels();
            }
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bmp);
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
            return bmp;
        }
    }

    // Point icons for the marker styles (GeoDataStyleFactory).
    private static IconConfig iconConfig;

    /** How point icons are sized: 32 dp at the screen's density. */
    public static synchronized IconConfig getIconConfig() {
        if (iconConfig == null) {
            float density = AppContext.INSTANCE.getContext().getResources().getDisplayMetrics().density;
            iconConfig = new IconConfig(Math.round(32 * density));
        }
        return iconConfig;
    }

    /**
     * The icon named [name]: an icon of a pack ({@code file:PACK.zip:ICON}), a file when the name is a
     * path outside the app, else the app's drawable of that name (without extension); null when there is none.
     */
    public static android.graphics.Bitmap loadBitmap(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (name.startsWith("file:") && !name.startsWith("file:/")) {
            return IconArchive.getZippedIcon(name);
        }
        if (IconPaths.INSTANCE.isExternal(name)) {
            String path = name.startsWith("file:") ? android.net.Uri.parse(name).getPath() : name;
            return path == null ? null : android.graphics.BitmapFactory.decodeFile(path);
        }
        android.content.Context context = AppContext.INSTANCE.getContext();
        String resName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        return resId == 0 ? null : BitmapTools.INSTANCE.getBitmap(resId);
    }

    /**
     * Registers [style] as the style of the icon [name]. The per-icon style modes (the icon loader's
     * applyStyle, left out) have no place in GeoDataStyle yet, so nothing is kept.
     */
    public static void register(GeoDataStyle style, String name) {
    }

    /**
     * Loader of the drawable icon [resId] (as {@code INSTANCE.load(resId)}).
     */
    public static Request load(int resId) {
        return INSTANCE.load(resId);
    }
}
