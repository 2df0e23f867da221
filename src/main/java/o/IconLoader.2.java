/*
 * Turns icon names into Bitmaps and marks some icon names for a special style mode. load rejects
 * names that CoordinateValidator does not accept, then checks BitmapCache.cache, then looks for an
 * Android drawable through iconResourceId, and last calls loadFromSources. loadFromSources tries,
 * in order, BitmapMemory, URL and file prefixes, IconDescriptor lookup, drawn search icons and
 * several bundled asset folders. The public load overloads differ only in the tint and cache flag
 * they pass. applyStyle checks a name against fixed names and the static name tables, and sets
 * style mode 2 on a match.
 */
package o;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dradenia.locus.core.R;

import java.io.IOException;
import java.io.InputStream;
import app.Logger4;

public class IconLoader {

    /**
     * Computed when the class loads, from the resource name of R.drawable.ic_tracks.
     * iconResourceId maps "type_no.png" to the same drawable.
     */
    public static final String DEFAULT_ICON = ResourceNames.getResourceName(R.drawable.ic_tracks);

    /**
     * This table and the twelve after it are read only by applyStyle. It compares them with the
     * name after ".png" has been added and '/' replaced by '-'. Adding an entry makes that name
     * set style mode 2.
     */
    static String[] TRAIL_ICONS = {
        "Trail Head.png",
        "Bike Trail.png",
        "Skiing Area.png",
        "Swimming Area.png",
        "Ski Resort.png",
        "Ice Skating.png",
        "Golf Course.png",
        "Ball Park.png",
        "Scenic Area.png",
        "Picnic Area.png",
        "Park.png",
        "Forest.png",
        "Summit.png",
        "Campground.png",
        "Lodge.png",
        "RV Park.png",
        "Shower.png",
        "Drinking Water.png",
        "Truck.png",
        "ATV.png",
        "Cemetery.png",
        "Ghost Town.png",
        "TracBack Point.png"
    };

    static String[] HUNTING_ICONS = {
        "Hunting Area.png",
        "Blind.png",
        "Tree Stand.png",
        "Cover.png",
        "Food Source.png",
        "Water Source.png",
        "Animal Tracks.png",
        "Blood Trail.png",
        "Treed Quarry.png",
        "Covey.png",
        "Big Game.png",
        "Small Game.png",
        "Upland Game.png",
        "Furbearer.png",
        "Waterfowl.png"
    };

    static String[] SERVICE_ICONS = {
        "Gas Station.png",
        "Convenience Store.png",
        "Restroom.png",
        "Telephone.png",
        "Information.png",
        "Parking Area.png",
        "Parking, Euro.png",
        "Parking, Euro Pay.png",
        "Parking, Pay.png",
        "Ground Transportation.png",
        "Truck Stop.png",
        "Car Rental.png",
        "Car Repair.png",
        "Wrecker.png",
        "Scales.png",
        "Toll Booth.png",
        "Crossing.png",
        "Tunnel.png",
        "Exit.png",
        "Railway.png",
        "Mile Marker.png",
        "Funicular.png"
    };

    static String[] SHOPPING_ICONS = {
        "Bank.png",
        "Bank, Euro.png",
        "Bank, Pound.png",
        "Bank, Yen.png",
        "Restaurant.png",
        "Bar.png",
        "Winery.png",
        "Fast Food.png",
        "Pizza.png",
        "Shopping Center.png",
        "Department Store.png",
        "Lodging.png",
        "Bowling.png",
        "Fitness Center.png",
        "Movie Theater.png",
        "Live Theater.png",
        "Museum.png",
        "Stadium.png",
        "Amusement Park.png",
        "Pharmacy.png",
        "Zoo.png"
    };

    static String[] WAYPOINT_ICONS = {
        "Waypoint.png",
        "Flag, Red.png",
        "Pin, Red.png",
        "Diamond, Red.png",
        "Triangle, Red.png",
        "Square, Red.png",
        "Rectangle, Red.png",
        "Block, Red.png",
        "Circle, Red.png",
        "Oval, Red.png",
        "Flag, Green.png",
        "Pin, Green.png",
        "Diamond, Green.png",
        "Triangle, Green.png",
        "Square, Green.png",
        "Rectangle, Green.png",
        "Block, Green.png",
        "Circle, Green.png",
        "Oval, Green.png",
        "Flag, Blue.png",
        "Pin, Blue.png",
        "Diamond, Blue.png",
        "Triangle, Blue.png",
        "Square, Blue.png",
        "Rectangle, Blue.png",
        "Block, Blue.png",
        "Circle, Blue.png",
        "Oval, Blue.png",
        "Dot, White.png",
        "Circle with X.png",
        "Favorite.png",
        "Geocache.png",
        "Multi-Cache.png",
        "Puzzle Cache.png",
        "Letterbox Cache.png",
        "Geocache Found.png"
    };

    static String[] SAFETY_ICONS = {
        "Medical Facility.png",
        "Hospital, Euro.png",
        "Police Station.png",
        "Water Hydrant.png",
        "Post Office.png",
        "Residence.png",
        "School.png",
        "Library.png",
        "City Hall.png",
        "Building.png",
        "Church.png",
        "Bell.png",
        "City (Small).png",
        "City (Medium).png",
        "City (Large).png",
        "City (Capitol).png",
        "Flag.png",
        "Car.png",
        "Civil.png",
        "Military.png",
        "Oil Field.png",
        "Mine.png",
        "Tall Tower.png",
        "Short Tower.png"
    };

    static String[] MARINE_ICONS = {
        "Anchor.png",
        "Anchor Prohibited.png",
        "Dock.png",
        "Marina.png",
        "Boat Ramp.png",
        "Bait and Tackle.png",
        "Coast Guard.png",
        "Ferry.png",
        "Fishing Area.png",
        "Fishing Hot Spot Facility.png",
        "Diver Down Flag 1.png",
        "Diver Down Flag 2.png",
        "Man Overboard.png",
        "Dam.png",
        "Levee.png",
        "Beach.png",
        "Reef.png",
        "Weed Bed.png",
        "Dropoff.png",
        "Stump.png",
        "Skull and Crossbones.png",
        "Shipwreck.png",
        "Controlled Area.png",
        "Danger Area.png",
        "Restricted Area.png",
        "Bridge.png"
    };

    static String[] AVIATION_ICONS = {
        "Airport.png",
        "Heliport.png",
        "Private Field.png",
        "Soft Field.png",
        "Glider Area.png",
        "Ultralight Area.png",
        "Parachute Area.png",
        "Seaplane Base.png"
    };

    static String[] NAVAID_ICONS = {
        "Navaid, Amber.png",
        "Navaid, Black.png",
        "Navaid, Blue.png",
        "Navaid, Red.png",
        "Navaid, Green.png",
        "Navaid, White.png",
        "Navaid, Violet.png",
        "Navaid, Orange.png",
        "Navaid, Green-Red.png",
        "Navaid, Red-Green.png",
        "Navaid, Green-White.png",
        "Navaid, White-Green.png",
        "Navaid, Red-White.png",
        "Navaid, White-Red.png",
        "Buoy, White.png",
        "Radio Beacon.png",
        "Beacon.png",
        "Horn.png",
        "Light.png"
    };

    static String[] CONTACT_ICONS = {
        "Contact, Afro.png",
        "Contact, Alien.png",
        "Contact, Ball Cap.png",
        "Contact, Big Ears.png",
        "Contact, Biker.png",
        "Contact, Bug.png",
        "Contact, Cat.png",
        "Contact, Dog.png",
        "Contact, Dreadlocks.png",
        "Contact, Female1.png",
        "Contact, Female2.png",
        "Contact, Female3.png",
        "Contact, Goatee.png",
        "Contact, Kung-Fu.png",
        "Contact, Pig.png",
        "Contact, Pirate.png",
        "Contact, Ranger.png",
        "Contact, Spike.png",
        "Contact, Sumo.png",
        "Contact, Blonde.png",
        "Contact, Clown.png",
        "Contact, Glasses.png",
        "Contact, Panda.png",
        "Contact, Smiley.png",
        "Sad Face.png"
    };

    static String[] DOG_ICONS = {
        "Dog Running.png",
        "Dog Pointing.png",
        "Dog Treed.png",
        "Dog Sitting.png",
        "Dog Unknown.png"
    };

    static String[] LETTER_ICONS = {
        "Letter A, Red.png",
        "Letter B, Red.png",
        "Letter C, Red.png",
        "Letter D, Red.png",
        "Letter A, Green.png",
        "Letter B, Green.png",
        "Letter C, Green.png",
        "Letter D, Green.png",
        "Letter A, Blue.png",
        "Letter B, Blue.png",
        "Letter C, Blue.png",
        "Letter D, Blue.png"
    };

    static String[] NUMBER_ICONS = {
        "Number 0, Red.png",
        "Number 1, Red.png",
        "Number 2, Red.png",
        "Number 3, Red.png",
        "Number 4, Red.png",
        "Number 5, Red.png",
        "Number 6, Red.png",
        "Number 7, Red.png",
        "Number 8, Red.png",
        "Number 9, Red.png",
        "Number 0, Green.png",
        "Number 1, Green.png",
        "Number 2, Green.png",
        "Number 3, Green.png",
        "Number 4, Green.png",
        "Number 5, Green.png",
        "Number 6, Green.png",
        "Number 7, Green.png",
        "Number 8, Green.png",
        "Number 9, Green.png",
        "Number 0, Blue.png",
        "Number 1, Blue.png",
        "Number 2, Blue.png",
        "Number 3, Blue.png",
        "Number 4, Blue.png",
        "Number 5, Blue.png",
        "Number 6, Blue.png",
        "Number 7, Blue.png",
        "Number 8, Blue.png",
        "Number 9, Blue.png"
    };

    /**
     * Returns the same tint that loadSearch passes. loadFromSources uses it to draw the search
     * address and contact icons.
     */
    public static IconTint searchTint() {
        return IconTint.HUNTING_TINT;
    }

    /**
     * Null or empty names return false before the preferences are read. The other checks are
     * exact, case-sensitive equals calls. loadFromSources compares two of these names ignoring
     * case, so "ICON_SEARCH_CONTACT.PNG" still loads a drawn icon here but is not reported as a
     * search name.
     */
    public static boolean isSearchIconName(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }

        if (str.equals(HardwareButtonPrefs.defaultPrefs.getDefaultIcon().getIconName()))
            return true;
        if (str.equals("icon_search_address.png"))
            return true;
        if (str.equals("icon_search_contact.png"))
            return true;
        if (str.equals("icon_search_on_map.png"))
            return true;
        return false;
    }

    /**
     * Checks sources in order: an icon override resolved through IconDescriptor, then a name from
     * CoursePointUtils if the validator accepts it, then the icon path. It returns "" when there
     * is no icon or no path. The cast to IconItem runs only when there is no override, and it
     * throws ClassCastException for a record of another type.
     */
    public static String iconNameOf(ProfileRecord profileRecord) {
        if (profileRecord.getIconOverride() != null) {
            IconDescriptor descriptor = IconDescriptor.resolver.resolve(profileRecord);
            return descriptor.getName();
        }
        String iconName = CoursePointUtils.getIconName((IconItem) profileRecord);
        if (CoordinateValidator.isValidName(iconName)) {
            return iconName;
        }
        if (profileRecord.getIcon() == null || profileRecord.getIcon().getIconPath() == null) {
            return "";
        }
        return profileRecord.getIcon().getIconPath();
    }

    /**
     * No tint, and a freshly loaded bitmap may be stored in the cache.
     */
    public static Bitmap load(String str) {
        return load(str, null, true);
    }

    public static Bitmap load(String str, boolean allowCachedResult) {
        return load(str, null, allowCachedResult);
    }

    /**
     * The cache is still read first; passing false only stops a newly loaded bitmap from being
     * stored.
     */
    public static Bitmap loadUncached(String str) {
        return load(str, IconTint.UNCACHED_TINT, false);
    }

    /**
     * Uses the same tint as searchTint and does not store the result.
     */
    public static Bitmap loadSearch(String str) {
        return load(str, IconTint.HUNTING_TINT, false);
    }

    /**
     * Default tint, with the result not stored.
     */
    public static Bitmap loadNoCache(String str) {
        return loadDefaultTint(str, false);
    }

    public static Bitmap loadDefaultTint(String str, boolean allowCachedResult) {
        return load(str, IconTint.DEFAULT_TINT, allowCachedResult);
    }

    /**
     * Returns null when the name is rejected or no source yields a bitmap. Icons found as drawable
     * resources are returned straight from DrawableLoader and never reach the cache. Only bitmaps
     * from loadFromSources are stored, and they are stored after tinting.
     */
    public static Bitmap load(String str, IconTint tint, boolean allowCachedResult) {
        String key;
        // Invalid names are logged with all three arguments and return null before the cache is
        // touched.
        if (!CoordinateValidator.isValidName(str)) {
            Logger4.w("DataIcons", "getIcon(" + str + ", " + tint + ", " + allowCachedResult + "), invalid icon name");
            return null;
        }
        // cache key is the whole name, so two long names that share their last 50 characters
        // still get separate cache entries
        key = str;
        Bitmap cachedBitmap = BitmapCache.cache.get(key);
        if (cachedBitmap != null) {
            // On a cache hit the tint is applied to the stored bitmap at read time. With a null
            // tint the stored instance itself is returned.
            return tint != null ? BitmapTinter.tint(cachedBitmap, tint.getFilter()) : cachedBitmap;
        }
        try {
            // A result of 0 means no drawable matched, so loading falls through to
            // loadFromSources.
            int iconResourceID = iconResourceId(str);
            if (iconResourceID != 0) {
                return DrawableLoader.loader.getDrawable(iconResourceID).withTint(tint).toBitmap();
            }
        } catch (Exception e) {
            Logger4.e(e, "getIcon(" + str + ", " + tint + ", " + allowCachedResult + ")");
        }
        Bitmap bitmapLoadFromSources = loadFromSources(str);
        if (bitmapLoadFromSources != null) {
            Bitmap bitmapTint = tint != null ? BitmapTinter.tint(bitmapLoadFromSources, tint.getFilter()) : bitmapLoadFromSources;
            if (allowCachedResult) {
                // If a bitmap is already stored under key it is kept, and this call still returns
                // its own tinted bitmap.
                BitmapCache.cache.putIfAbsent(key, bitmapTint);
                return bitmapTint;
            }
            return bitmapTint;
        }
        return null;
    }

    /**
     * Each step returns at the first non-null bitmap, so the order here sets which source wins
     * when several could supply the same name.
     */
    private static Bitmap loadFromSources(String filePath) {
        Bitmap bitmap;
        Bitmap bitmapSource = BitmapMemory.memory.load(filePath);
        if (bitmapSource != null) {
            return bitmapSource;
        }
        // "file:/" is tested before "file:", so "file:/sdcard/a.png" is downloaded while
        // "file:a.png" goes to ZippedIcons.
        if (filePath.startsWith("http") || filePath.startsWith("file:/")) {
            bitmap = ImageLoader.getInstance().download(filePath);
        } else if (filePath.startsWith("file:")) {
            bitmap = ZippedIcons.load(filePath);
        } else if (filePath.startsWith("navig:")) {
            bitmap = loadNavig(filePath);
        } else if (IconRenderer.instance.isIconPath(filePath)) {
            bitmap = IconRenderer.instance.loadIconPath(filePath);
        } else {
            bitmap = null;
        }
        // A null from a prefix branch is not final; the name still goes on to descriptor lookup,
        // the search icons and the assets.
        if (bitmap != null) {
            return bitmap;
        }
        // Reached for every name that earlier steps did not resolve, including names with a URL or
        // "navig:" prefix.
        IconDescriptor descriptor = IconDescriptor.resolver.find(filePath);
        if (descriptor != null) {
            Bitmap bitmapLoad = IconStore.loader.load(descriptor);
            if (bitmapLoad != null) {
                return bitmapLoad;
            }
        }
        // Both search names are compared ignoring case and drawn at the icon size from
        // DrawableCache, so no asset file is needed for them.
        if (filePath.equalsIgnoreCase("icon_search_address.png")) {
            return IconRenderer.instance.drawIcon(R.drawable.ic_get_location, searchTint(), DrawableCache.memory.getIconWidth(), DrawableCache.memory.getIconHeight());
        }
        if (filePath.equalsIgnoreCase("icon_search_contact.png")) {
            return IconRenderer.instance.drawIcon(R.drawable.ic_contact, searchTint(), DrawableCache.memory.getIconWidth(), DrawableCache.memory.getIconHeight());
        }
        InputStream stream = null;
        Bitmap bitmap2 = null;
        try {
            AssetManager assets = AppContext.getContext().getAssets();
            // substring(5) strips the five characters of "flag:", so "flag:x.png" opens
            // "world/flags/x.png" with no extension added.
            if (filePath.startsWith("flag:")) {
                stream = assets.open("world/flags/" + filePath.substring(5));
            } else if (filePath.startsWith("google:")) {
                // substring(7) strips "google:" and ".png" is always appended: "google:pin" opens
                // "google_icon_original/pin.png".
                stream = assets.open("google_icon_original/" + filePath.substring(7) + ".png");
            } else {
                stream = openIconStream(assets, filePath);
            }
            if (stream != null) {
                // The extension comes from the whole name, so "google:pin" is decoded as a raster
                // image, not SVG, even though ".png" was added only to the asset path.
                String extension = FileUtils2.util.getExtension(filePath);
                if (extension.equalsIgnoreCase("svg")) {
                    bitmap2 = SvgLoader.instance.render(SvgSource.util.parse(stream, IconLoader::ignoreSvgSource));
                } else {
                    // BitmapFactory returns null for data it cannot decode, and that null becomes
                    // the method's result.
                    bitmap2 = BitmapFactory.decodeStream(stream, null, IconRenderer.instance.decodeOptions());
                }
            }
        } catch (IOException e) {
            // Only the flag and google branches can throw here. openIconStream catches its own
            // failures, so a missing plain icon simply leaves stream null.
            Logger4.w(e, "DataIcons", "getIconBitmap(" + filePath + ")");
        } finally {
            if (stream != null) {
                // The stream is closed whether or not decoding succeeded.
                IoUtils.closeQuietly(stream);
            }
        }
        return bitmap2;
    }

    // SVG parse callback, nothing to configure
    static EmptyResult ignoreSvgSource(SvgSource svgSource) {
        return EmptyResult.INSTANCE;
    }

    /**
     * An unparsed path returns null, and loadFromSources then carries on to descriptor lookup for
     * it.
     */
    private static Bitmap loadNavig(String path) {
        TurnType parsedDirection = TurnParser.util.parse(path);
        if (parsedDirection == TurnType.UNDEFINED) {
            return null;
        }
        return IconRenderer.instance.drawIcon(TurnParser.util.getIconName(parsedDirection), IconTint.DEFAULT_TINT);
    }

    /**
     * Names starting with "type_" are mapped by the switch. A "type_" name not listed falls
     * through to the generic resource lookup.
     */
    private static int iconResourceId(String str) {
        if (str.startsWith("type_")) {
            switch (str) {
                case "type_osm.png":
                    return R.drawable.ic_type_osm;
                case "type_car_fast.png":
                    return R.drawable.ic_type_car_fast;
                case "type_boat.png":
                    return R.drawable.ic_type_boat;
                case "type_motorbike.png":
                    return R.drawable.ic_type_motorcycle;
                case "type_aerial.png":
                    return R.drawable.ic_type_aero;
                case "type_bus.png":
                    return R.drawable.ic_type_bus;
                case "type_car.png":
                    return R.drawable.ic_type_car_short;
                case "type_directions.png":
                    return R.drawable.ic_directions;
                case "type_canoe.png":
                    return R.drawable.ic_type_rowing;
                case "type_train.png":
                    return R.drawable.ic_type_train;
                case "type_run.png":
                    return R.drawable.ic_type_runner;
                case "type_no.png":
                    return R.drawable.ic_tracks;
                case "type_horseriding.png":
                    return R.drawable.ic_type_horse;
                case "type_geocaching.png":
                    return R.drawable.ic_type_geocaching;
                case "type_chart.png":
                    return R.drawable.ic_statistic;
                case "type_swim.png":
                    return R.drawable.ic_type_swim;
                case "type_ski.png":
                    return R.drawable.ic_type_downhill_skiing;
                case "type_record.png":
                    return R.drawable.ic_track_record;
                case "type_info.png":
                    return R.drawable.ic_info;
                case "type_pencil.png":
                    return R.drawable.ic_path_add_new;
                case "type_foot.png":
                    return R.drawable.ic_type_tourist;
                case "type_cycle.png":
                    return R.drawable.ic_type_cycle;
            }
        }
        // Only the text before the first '|' is looked up, so "ic_pin|x" resolves as "ic_pin".
        if (str.contains("|")) {
            return ResourceNames.getDrawableId(str.substring(0, str.indexOf("|")));
        }
        return ResourceNames.getDrawableId(str);
    }

    private static InputStream openIconStream(AssetManager assetManager, String str) {
        // The extension check ignores case. Names not ending in png or svg get ".png" appended:
        // "Anchor" becomes "Anchor.png", and "a.jpg" becomes "a.jpg.png".
        String lowerCase = FileUtils2.util.getExtension(str).toLowerCase();
        if (!lowerCase.equals("png") && !lowerCase.equals("svg")) {
            str = str + ".png";
        }
        InputStream inputStream = null;
        // AssetManager.open throws when the file is missing. Each failure is swallowed, and the
        // next folder is tried until one opens.
        try {
            inputStream = assetManager.open("icons_poi/" + str);
        } catch (Exception e) {
        }
        if (inputStream == null) {
            try {
                // Only this folder gets '/' replaced by '-', so "a/b.png" is looked up as
                // "icons_garmin/a-b.png".
                inputStream = assetManager.open("icons_garmin/" + str.replace("/", "-"));
            } catch (Exception e2) {
            }
        }
        if (inputStream == null) {
            try {
                inputStream = assetManager.open("google_maps_icons_old/" + str);
            } catch (Exception e3) {
            }
        }
        if (inputStream == null) {
            try {
                inputStream = assetManager.open("icons_numbers/" + str);
            } catch (Exception e4) {
            }
        }
        if (inputStream == null) {
            try {
                inputStream = assetManager.open("icons_private/" + str);
            } catch (Exception e5) {
            }
        }
        if (inputStream == null) {
            try {
                inputStream = assetManager.open("icons_db_poi/" + str);
            } catch (Exception e6) {
            }
        }
        if (inputStream == null) {
            try {
                inputStream = assetManager.open("icons_db_poi2/" + str);
            } catch (Exception e7) {
            }
        }
        if (inputStream == null) {
            try {
                // Last try is the asset root with the name as given. If that fails, inputStream is
                // still null, so the method returns null.
                return assetManager.open(str);
            } catch (Exception e8) {
                return inputStream;
            }
        }
        return inputStream;
    }

    /**
     * A null style or a rejected name leaves the style untouched. Every other path either sets
     * mode 2 or returns without change.
     */
    public static void applyStyle(GeoDataStyle style, String iconName) {
        if (style == null || !CoordinateValidator.isValidName(iconName)) {
            return;
        }

        String nameWithoutExtension = FileUtils2.util.getNameWithoutExtension(iconName);
        // Checked on the bare name before ".png" is added, so both "x_hscc" and "x_hscc.svg"
        // match.
        if (nameWithoutExtension.endsWith("_hscc")) {
            style.setStyleMode(2);
            return;
        }
        // The check is case-sensitive: "Bridge" becomes "Bridge.png", but "Bridge.svg" becomes
        // "Bridge.svg.png".
        if (!iconName.endsWith(".png")) {
            iconName = iconName + ".png";
        }
        if (iconName.startsWith("z-")) {
            // A "z-" name not in this list skips the special names below and goes on to the table
            // lookup.
            switch (iconName) {
                case "z-ico02.png":
                case "z-ico03.png":
                case "z-ico04.png":
                case "z-ico07.png":
                case "z-ico08.png":
                case "z-ico09.png":
                case "z-ico12.png":
                case "z-ico13.png":
                case "z-ico14.png":
                case "z-ico17.png":
                case "z-ico18.png":
                case "z-ico19.png":
                    style.setStyleMode(2);
                    return;
            }
        } else if (iconName.equals("osm_bugs_open.png") || iconName.equals("osm_bugs_closed.png") || iconName.equals("icon_what3words.png")) {
            style.setStyleMode(2);
            return;
        }
        // '/' is replaced by '-', the same change openIconStream makes for the garmin folder.
        String replace = iconName.replace("/", "-");
        if (replace.equalsIgnoreCase("Flag.png")) {
            // Any case of "Flag.png" returns here before the tables are searched, so the style
            // stays unchanged.
            return;
        }
        // A match in any one table is enough; the tables are searched in the order listed, and a
        // name found in none leaves the style unchanged.
        if (ArrayUtils3.util.indexOf(TRAIL_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(HUNTING_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(SERVICE_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(SHOPPING_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(WAYPOINT_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(SAFETY_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(MARINE_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(AVIATION_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(NAVAID_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(CONTACT_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(DOG_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(LETTER_ICONS, replace, true) >= 0 ||
                ArrayUtils3.util.indexOf(NUMBER_ICONS, replace, true) >= 0) {
            style.setStyleMode(2);
        }
    }

}
