/*
 * Keeps a static registry of coordinate display formats keyed by integer code, filled when the
 * class loads: first with built-in formats, then with custom entries read from a config file. Each
 * Projection turns a coordinate pair into text through format, which calls the subclass's appendTo
 * on a fresh StringBuilder. Most built-in formats hand the pair to a codec or formatter singleton.
 * getProjectionList turns the registry into sorted, region-grouped picker items. A separate table
 * of proj4 definitions, filled by init, is matched by CRS name in getSystem to build projections
 * for EPSG codes.
 */
package o;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import o.Geometry.Point;
import app.Logger4;

public class CoordinateProjections{

    /**
     * Shared by every lookup and by addCustomProjection. Hashtable.put replaces an existing value,
     * so any later entry with a built-in code overwrites that built-in. Hashtable rejects null
     * values, so get returns null only for codes that are absent.
     */
    private static final Hashtable<Integer, Projection> projections;

    static {
        projections = new Hashtable<>();
        
        // Code 0 has a localized name but formats exactly like code 500, because it passes 500 as
        // the format type.
        int nameRes = com.dradenia.locus.core.R.string.coordinates_type_lat_lon;
        projections.put(0, new Projection(0, ResourceUtils.getString(nameRes), "", "World") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                appendDecimal(sb, 500, first, second, useHtmlLineBreaks);
            }

        });
        // For codes 500 to 503, the format type passed to appendDecimal equals the projection's
        // own code.
        projections.put(500, new Projection(500, "WGS (x.x°)", "", "World") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                appendDecimal(sb, 500, first, second, useHtmlLineBreaks);
            }

        });
        projections.put(501, new Projection(501, "WGS (x° x.x')", "", "World") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                appendDecimal(sb, 501, first, second, useHtmlLineBreaks);
            }
        });
        projections.put(502, new Projection(502, "WGS (x° x' x.x'')", "", "World") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                appendDecimal(sb, 502, first, second, useHtmlLineBreaks);
            }
        });
        projections.put(503, new Projection(503, "WGS (+/- x.x)", "", "World") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                appendDecimal(sb, 503, first, second, useHtmlLineBreaks);
            }
        });
        nameRes = com.dradenia.locus.core.R.string.coordinates_type_utm;
        projections.put(1, new Projection(1, ResourceUtils.getString(nameRes), "", "World") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                // With HTML breaks the separator is four non-breaking spaces followed by a line
                // break; otherwise it is a single space.
                sb.append(CoordinateFormatter2.INSTANCE.formatCoordinates(first, second, CoordinateFormatter2.Precision.HIGH, ((useHtmlLineBreaks) ? "&nbsp;&nbsp;&nbsp;&nbsp;<br />" : " ")));
            }

        });
        projections.put(2, new Projection(2, "MGRS", "", "World") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                // The point is built from first and second in that order, the same as the other
                // Point-based formats here.
                sb.append(MgrsCodec.codec.encode(new Point(first, second), 5, useHtmlLineBreaks));
            }

        });
        projections.put(3, new Projection(3, "CH1903/LV03", "", "Switzerland") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                // The Swiss converter's output fields are each formatted separately and suffixed
                // with "m", joined by a line break or " | ".
                Point point = SwissGridConverter.converter.convert(new Point(first, second), useHtmlLineBreaks);
                sb.append(LabelFormatter.formatter.format(point.first, 2, 3));
                sb.append("m");
                sb.append(((useHtmlLineBreaks) ? "<br />" : " | "));
                sb.append(LabelFormatter.formatter.format(point.second, 2, 3));
                sb.append("m");
            }

        });
        projections.put(4, new Projection(4, "OSGB 1936", "British National Grid", "United Kingdom") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                sb.append(OsGridCodec.INSTANCE.formatGrid(new Geometry2(first, second), useHtmlLineBreaks));
            }

        });
        projections.put(5, new Projection(5, "OS Irish Grid", "", "Ireland") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                sb.append(IrishGridConverter.converter.encode(new Point(first, second), useHtmlLineBreaks));
            }

        });
        projections.put(6, new Projection(6, "Maidenhead Locator System", "QTH locator Grid Square Locator", "World") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                sb.append(MaidenheadCodec.codec.encode(new Point(first, second), useHtmlLineBreaks));
            }

        });
        projections.put(7, new Projection(7, "Open Location Code", "", "World") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) {
                // Unlike the other formats, this encoder receives second before first.
                sb.append(OpenLocationCodec.codec.encode(second, first));
            }

        });
        projections.put(8, new Projection(8, "Korean national point number", "", "South Korea") {
            @Override
            protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks){
                sb.append(KoreanPointFormatter.formatter.format(new Point(first, second), useHtmlLineBreaks));
            }

        });
        // Runs after the built-ins are registered, so a custom line with a built-in code replaces
        // that entry.
        loadCustomProjections();
    }

    /**
     * Reads custom projections from config_projections.cfg under the app root. If the file is
     * missing or zero-length, it first copies the default from assets and then calls itself again
     * to read the copy. If the copy fails, only the built-ins stay registered.
     */
    private static void loadCustomProjections() {
        int keyValType;

        try {
            // prepare file with custom projections
            File projectionsFile = new File(o.AppInfo.INSTANCE.getRoot() + "config_projections.cfg");

            // check if file exists
            if (!projectionsFile.exists() || projectionsFile.length() == 0) {
                Logger4.w("loadCustomProjections(), projections file not exist");

                // copy default projections from assets and load them again
                if (FileUtils.INSTANCE.copy(AssetResolver.INSTANCE.resolve("various/config_projections.cfg"),
                        projectionsFile)) {
                    // The recursive call re-checks the copied file and parses it.
                    loadCustomProjections();
                }
                return;
            }

            // open and read projection file
            byte[] fileArr = FileUtils.INSTANCE.readBytes(projectionsFile);

            // check if file is valid
            if (fileArr == null || fileArr.length == 0) {
                Logger4.w("loadCustomProjections(), projections file is empty");
                return;
            }

            // Decodes with the platform default charset.
            String content = new String(fileArr);
            // StringTokenizer skips empty tokens between consecutive newlines. The trim on each
            // token also strips a trailing "\r" from CRLF files.
            StringTokenizer st = new StringTokenizer(content, "\n");
            while (st.hasMoreTokens()) {
                // get raw line and check
                String line = st.nextToken().trim();
                // Blank lines and lines starting with "#" are comments.
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }

                // process each line
                List<String> parts = ListParser.split(line, "|");
                if (parts == null || parts.size() == 0) {
                    continue;
                }

                // Each line is "type|code|name|description|region". Only type 1 is known. A type-1
                // line with fewer than five fields throws, and the catch below then skips only
                // that line.
                try {
                // A non-numeric type throws into the per-line catch, so only this line is lost.
                keyValType = NumberParser.INSTANCE.parseInt(parts.get(0));
                switch (keyValType) {
                    /**
                     * Custom projection format
                     */
                    case 1:
                        int customCode = NumberParser.INSTANCE.parseInt(parts.get(1));
                        String projectionName = parts.get(2).trim();
                        String projectionDesc = parts.get(3).trim();
                        String projectionRegion = parts.get(4).trim();
                        // Code and name are validated inside addCustomProjection. For example, a
                        // line "1|0|X||" reaches it with code 0, is logged as invalid and is not
                        // added.
                        addCustomProjection(customCode,
                                projectionName,
                                projectionDesc,
                                projectionRegion);
                        break;

                    default:
                        Logger4.w("loadCustomProjections(), unknown type:" + keyValType);
                        break;
                }
                } catch (Exception e) {
                    Logger4.e(e, "loadCustomProjections(), invalid line:" + line);
                }
            }
        } catch (Exception e) {
            // Reached only for failures outside the per-line try, such as reading the file. Lines
            // not yet processed are then not loaded.
            Logger4.e(e, "loadCustomProjections()");
        }
    }

    /**
     * Rejects a code of zero or less and a blank name. Description and region are not checked. The
     * same code is used both as the registry key and as the locale code2 of the CustomProjection.
     */
    public static void addCustomProjection(int codeId, String name, String description, String region) {
        if (codeId <= 0 || !StringHelper.isNotBlank(name)) {
            Logger4.e(null, "addCustomProjection1(" + codeId + ", " + name + ", " + description + ", " + region + "), invalid parameters");
            return;
        }

        projections.put(codeId, new CustomProjection(codeId, codeId, name, description, region));
    }

    /**
     * Collects every registered projection and takes out the five WGS entries. It sorts the rest
     * with "World" first, then by region, then by name. It then prepends either code 0 alone (flag
     * true) or codes 500 to 503. Headers are inserted wherever the region changes.
     */
    public static List<ProjectionItem> getProjectionList(boolean flag) {
        List<Projection> list = new ArrayList<>();
        for (Enumeration<Integer> enumeration = projections.keys(); enumeration.hasMoreElements(); ) {
            Integer code = enumeration.nextElement();
            list.add(projections.get(code));
        }

        // remove(Object) uses equality, and Projection does not override equals, so this removes
        // these exact instances. Removing null for an absent code removes nothing.
        list.remove(projections.get(0));
        list.remove(projections.get(500));
        list.remove(projections.get(501));
        list.remove(projections.get(502));
        list.remove(projections.get(503));
        // "World" projections first, then by region and name
        Collections.sort(list, (p1, p2) -> {
            if (p1.region.equals("World") && !p2.region.equals("World")) {
                return -1;
            }
            if (!p1.region.equals("World") && p2.region.equals("World")) {
                return 1;
            }
            // Within one region, names are compared with String.compareTo, which is
            // case-sensitive.
            if (p1.region.equals(p2.region)) {
                return p1.name.compareTo(p2.name);
            } else {
                return p1.region.compareTo(p2.region);
            }
        });
        if (flag) {
            list.add(0, projections.get(0));
        } else {
            // Each insertion at index 0 pushes the earlier ones down, so the final order is 500,
            // 501, 502, 503. These, and code 0, are all "World", the same region the sorted list
            // starts with. The picker therefore shows a single "World" header at the top.
            list.add(0, projections.get(503));
            list.add(0, projections.get(502));
            list.add(0, projections.get(501));
            list.add(0, projections.get(500));
        }
        List<ProjectionItem> items = new ArrayList<>();
        // Holds the region of the previous item. A header is emitted for the first item and
        // whenever the region differs.
        String last = null;
        for (int i = 0; i < list.size(); i++) {
            Projection projection = list.get(i);
            if (last == null || !last.equals(projection.region)) {
                items.add(ProjectionItem.headers.create(projection.region));
            }
            last = projection.region;
            items.add(projection.toItem());
        }

        return items;
    }

    /** Shared instance, for callers that reach the registry through an object. */
    public static final CoordinateProjections INSTANCE = new CoordinateProjections();

    /** Items of the coordinate system picker, as {@link #getProjectionList(boolean)}. */
    public List<ProjectionItem> getItems(boolean flag) {
        return getProjectionList(flag);
    }

    /** Name of the projection with the code, as {@link #getProjectionName(int)}. */
    public static String nameOf(int code) {
        return getProjectionName(code);
    }

    /**
     * An unknown code yields the localized "unknown" string rather than null.
     */
    public static String getProjectionName(int code) {
        Projection projection = findProjection(code);
        String result;
        if (projection != null) {
            result = projection.name;
        } else {
            result = ResourceUtils.getString(com.dradenia.locus.core.R.string.unknown);
        }
        return result;
    }

    /**
     * Returns null for an unregistered code.
     */
    public static Projection getProjection(int code) {
        return findProjection(code);
    }

    /** The projection with the code, as {@link #getProjection(int)}; null for an unknown code. */
    public static Projection create(int code) {
        return findProjection(code);
    }

    private static Projection findProjection(int code) {
        return projections.get(code);
    }

    /**
     * A projection defined by a config line, whose display depends on the locale data for code2.
     * Whether it is supported is decided once, at construction, from the locale.
     */
    public static class CustomProjection extends Projection {
        public final int code2;
        private String cachedName;

        public CustomProjection(int code, int code2, String name, String description, String region) {
            super(code, name, description, region);
            this.code2 = code2;
            this.supported = Strings.locale.isSupported(code2);
        }

        /**
         * The locale name is looked up on the first call only. If there is no name, a message is
         * shown and an empty string is cached, so the message appears once and later calls return
         * "".
         */
        private String getName() {
            if (cachedName == null)
                cachedName = Strings.locale.get().getNames().getName(code2);
            if (cachedName == null) {
                MessageLog.INSTANCE.show("T:Unsupported code:" + code2, MessageLog.Duration.LONG);
                cachedName = "";
            }
            return cachedName;
        }

        @Override
        protected void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks) 
        {
            // Labels are loaded into the point before formatting, using the locale name as the
            // file name. The point's second field is then written before its first. Decimal places
            // come from the locale for code2.
            Point point = new Point(first, second);
            loadLabels(point);
            appendPair(sb, point.second, point.first, Strings.locale.getDecimals(code2), useHtmlLineBreaks);
        }

        private void appendPair(StringBuilder sb, double first, double second, int decimals, boolean useHtmlLineBreaks) {
            // The 2 and the decimals count are passed straight to LabelFormatter.
            sb.append(LabelFormatter.formatter.format(first, 2, decimals));
            sb.append(((useHtmlLineBreaks) ? "<br />" : " | "));
            sb.append(LabelFormatter.formatter.format(second, 2, decimals));
        }

        /**
         * Reads into the given point from the label file named by getName.
         */
        public void loadLabels(Point points) {
            loadLabels(getName(), points);
        }

        /**
         * Writes the given point to the same file that loadLabels reads.
         */
        public void saveLabels(Point points) {
            saveLabels(getName(), points);
        }
    }

    /**
     * Base of all entries. supported starts false and is changed only by a subclass, as
     * CustomProjection does.
     */
    public static abstract class Projection {
        boolean supported;
        final String description;
        final int code;
        final String name;
        final String region;

        Projection(int code, String name, String description, String region) {
            this.code = code;
            this.name = name;
            this.description = description;
            this.region = region;
            supported = false;
        }

        public boolean isSupported() {
            return supported;
        }

        /**
         * Each call builds its text in a new StringBuilder, so calls do not share output state.
         */
        public CharSequence format(double first, double second, boolean useHtmlLineBreaks) {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, first, second, useHtmlLineBreaks);
            return sb.toString();
        }

        /**
         * When useHtmlLineBreaks is true, the output is HTML with the parts on separate lines joined by
         * "<br />"; otherwise it is a single line.
         */
        protected abstract void appendTo(StringBuilder sb, double first, double second, boolean useHtmlLineBreaks);

        /**
         * The file is resolved inside the locale folder under the given name.
         */
        void loadLabels(String fileName, Point points) {
            ProjectionStore.loadFrom(AppContext.getFileManager().resolve(Strings.locale.getFolder(), fileName), points);
        }

        void saveLabels(String fileName, Point points) {
            ProjectionStore.saveTo(AppContext.getFileManager().resolve(Strings.locale.getFolder(), fileName), points);
        }

        /**
         * Latitude is formatted from second and longitude from first, so the text reads latitude
         * first. They are joined by ", " or a line break.
         */
        void appendDecimal(StringBuilder sb, int formatType, double first, double second, boolean useHtmlLineBreaks) {
            sb.append(CoordinateFormatter2.INSTANCE.formatLatitude(second, formatType));
            sb.append(((useHtmlLineBreaks) ? "<br />" : ", "));
            sb.append(CoordinateFormatter2.INSTANCE.formatLongitude(first, formatType));
        }

        /**
         * The item carries code, name and description but not region. getProjectionList uses the
         * region only for its headers.
         */
        public ProjectionItem toItem() 
        {
            ProjectionItem projectionItem = new ProjectionItem(code);
            projectionItem.setName(name);
            projectionItem.setDescription(description);
            return projectionItem;
        }

        /** Item of the coordinate system picker, as {@link #toItem()}. */
        public ProjectionItem build() {
            return toItem();
        }
    }

    /** Proj4 definitions of coordinate systems registered by {@link #init}, by system name. */
    private static final Hashtable<String, String> definitions = new Hashtable<>();

    /**
     * Register the coordinate system [name] with its proj4 [definition]; {@link #getSystem} then
     * gives a projection for it. The description and region are kept for its listing.
     */
    public static void init(String name, String definition, String description, String region) {
        // Only name and definition are stored; description and region are not used in this method.
        // Calling it again with the same name replaces the earlier definition.
        if (!StringHelper.isNotBlank(name) || !StringHelper.isNotBlank(definition)) {
            Logger4.e(null, "init(" + name + ", " + definition + "), invalid parameters");
            return;
        }
        definitions.put(name, definition);
    }

    /**
     * Projection of the coordinate system with the EPSG code, null if the code is unknown or its
     * system was not registered by {@link #init}.
     */
    public static Projection getSystem(int epsg) {
        // The CRS name found for the EPSG code is the key into definitions, so the name given to
        // init must match that CRS name exactly.
        CrsEntity crs = CrsHelper.INSTANCE.getCrsManager().findById(epsg);
        if (crs == null) {
            return null;
        }
        String definition = definitions.get(crs.getName());
        if (definition == null) {
            return null;
        }
        // A new EpsgProjection is built on every call. It is not put in the code registry, so it
        // appears neither in getProjectionList nor in findProjection.
        return new EpsgProjection(epsg, crs.getName(), definition);
    }
}
