/*
 * Converts parsed KML into the app's records. Static helpers parse coordinate text, colours, hot
 * spots and units, and map tag names to geometry, feature and style parsers. walkFeatures then
 * walks the feature tree: containers push inherited properties down to their children, placemarks
 * go through handleGeometry, and overlays and network links get map objects from the
 * KmlImportHandler. handleGeometry turns points into ProfileRecords and lines, tracks and polygons
 * into TrackRecords through TrackBuilder. Each record receives a name, properties, timestamp, a
 * style resolved from styleUrl and inline styles, and an id from computeDrawOrder before it is
 * handed to the handler.
 */
package app;
import o.*;
import o.TrackBuilder;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class KmlUtils {
    /**
     * Tokens are split on whitespace only and taken by position: first longitude, second latitude,
     * third altitude. Further tokens are ignored and missing ones leave their field untouched, so
     * "10.5 47.2" gives no altitude.
     */
    public static Location2 parsePoint(String pointString) {
        StringTokenizer tokenizer = new StringTokenizer(pointString);
        Location2 pointItem = new Location2();
        int counter = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (counter == 0) {
                pointItem.setLongitude(NumberParser.INSTANCE.parseDouble(token));
            }
            if (counter == 1) {
                pointItem.setLatitude(NumberParser.INSTANCE.parseDouble(token));
            }
            if (counter == 2) {
                pointItem.setAltitude(NumberParser.INSTANCE.parseDouble(token));
            }
            counter++;
        }
        return pointItem;
    }

    public static List<Location2> parseCoordinates(String coordinates) {
        // Tabs and newlines become spaces, then ", " is collapsed repeatedly until nothing
        // changes. The loop is needed because one pass turns ",  " into ", ", which still holds a
        // space. Example: "10.5, 47.2, 300  11,48" becomes "10.5,47.2,300  11,48".
        String normalized = coordinates.replace('\t', ' ').replace('\n', ' ').trim();
        while (true) {
            String coordinatesTrim = normalized.replace(", ", ",");
            if (coordinatesTrim.equals(normalized)) {
                break;
            }
            normalized = coordinatesTrim;
        }
        List<Location2> coordinateList = new ArrayList<>();
        List<String> coordinateStringList = splitCoordinateGroups(normalized);
        int count = coordinateStringList.size();
        for (int index = 0; index < count; index++) {
            String item = coordinateStringList.get(index);
            Vector<String> vector = new Vector<>();
            StringTokenizer tokenizer = new StringTokenizer(item, ",");
            while (tokenizer.hasMoreTokens()) {
                vector.add(tokenizer.nextToken());
            }
            // Groups with fewer than two comma-separated values are dropped. The second value
            // (latitude in KML lon,lat,alt order) is passed first to the Location2 constructor,
            // and a third value becomes the altitude. In the example above this gives two points,
            // the first with altitude 300.
            if (vector.size() > 1) {
                Location2 gp = new Location2(NumberParser.INSTANCE.parseDouble(vector.elementAt(1)), NumberParser.INSTANCE.parseDouble(vector.elementAt(0)));
                if (vector.size() > 2) {
                    gp.setAltitude(Double.parseDouble(vector.elementAt(2)));
                }
                coordinateList.add(gp);
            }
        }
        return coordinateList;
    }

    /**
     * Splits on spaces. When that yields exactly one group holding more than three commas, the
     * text is taken as tuples written without whitespace. Empty input gives an empty list, and
     * several groups are returned as they are.
     */
    private static List<String> splitCoordinateGroups(String coordinates) {
        List<String> result = new ArrayList<>();
        StringTokenizer tokenizer1 = new StringTokenizer(coordinates, " ");
        while (tokenizer1.hasMoreTokens()) {
            result.add(tokenizer1.nextToken());
        }
        if (result.size() != 1) {
            return result;
        }
        int count = coordinates.length();
        int commas = 0;
        int index = 0;
        // Counts commas from the start and stops as soon as a fourth one is seen, so only whether
        // there are more than three matters, not the total.
        while (true) {
            boolean continueScan = true;
            if (index < count) {
                if (coordinates.charAt(index) == ',') {
                    commas++;
                }
                if (commas > 3) {
                    continueScan = false;
                }
                if (!continueScan) {
                    break;
                }
                index++;
            } else {
                break;
            }
        }
        if (commas <= 3) {
            return result;
        }
        // tuples are not separated by whitespace: every third comma separates two tuples
        StringBuilder stringBuilder = new StringBuilder(coordinates);
        int tripleCommas = 0;
        // Assumes three values per tuple: "1,2,3,4,5,6" becomes "1,2,3 4,5,6", and the recursive
        // call then splits it into two groups on the space.
        for (int position = 0; position < count; position++) {
            if (stringBuilder.charAt(position) == ',') {
                tripleCommas++;
                if (tripleCommas % 3 == 0) {
                    stringBuilder.setCharAt(position, ' ');
                }
            }
        }
        return splitCoordinateGroups(stringBuilder.toString());
    }

    // KML colours are written as aabbggrr, Android expects #aarrggbb
    public static int parseKmlColor(String kmlColor) {
        // A seven-character value keeps only its first six characters and is then read as a
        // six-digit colour.
        String trimmedColor = kmlColor.trim();
        if (trimmedColor.length() == 7) {
            trimmedColor = trimmedColor.substring(0, 6);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("#");
        // Eight characters are reordered from aabbggrr, so "80112233" becomes "#80332211". Six
        // characters are read as bbggrr with full alpha, so "112233" becomes "#FF332211". Any
        // other length leaves only "#" for Color.parseColor.
        if (trimmedColor.length() == 8) {
            stringBuilder.append(trimmedColor.substring(0, 2));
            stringBuilder.append(trimmedColor.substring(6));
            stringBuilder.append(trimmedColor.substring(4, 6));
            stringBuilder.append(trimmedColor.substring(2, 4));
        } else if (trimmedColor.length() == 6) {
            stringBuilder.append("FF");
            stringBuilder.append(trimmedColor.substring(4));
            stringBuilder.append(trimmedColor.substring(2, 4));
            stringBuilder.append(trimmedColor.substring(0, 2));
        }
        return Color.parseColor(stringBuilder.toString());
    }

    /**
     * Emits alpha, blue, green and red as two lowercase hex digits each, padding single digits
     * with a leading zero; 0x80FF0000 gives "800000ff".
     */
    public static String colorToKmlHex(int color) {
        String alphaHex = Integer.toHexString(Color.alpha(color));
        if (alphaHex.length() < 2) {
            alphaHex = "0" + alphaHex;
        }
        String kmlAlpha = "" + alphaHex;
        String blueHex = Integer.toHexString(Color.blue(color));
        if (blueHex.length() < 2) {
            blueHex = "0" + blueHex;
        }
        String kmlAlphaBlue = kmlAlpha + blueHex;
        String greenHex = Integer.toHexString(Color.green(color));
        if (greenHex.length() < 2) {
            greenHex = "0" + greenHex;
        }
        String kmlAlphaBlueGreen = kmlAlphaBlue + greenHex;
        String redHex = Integer.toHexString(Color.red(color));
        if (redHex.length() < 2) {
            redHex = "0" + redHex;
        }
        return kmlAlphaBlueGreen + redHex;
    }

    public static IconSource parseHotSpot(Node node) {
        // x and y are read from the node's attributes, each paired with its own units attribute.
        double x = NumberParser.INSTANCE.parseDouble(node.attribute("x"));
        IconSource.CoordinateUnit xunits = parseUnits(node, "xunits");
        double y = NumberParser.INSTANCE.parseDouble(node.attribute("y"));
        return new IconSource(x, xunits, y, parseUnits(node, "yunits"));
    }

    private static IconSource.CoordinateUnit parseUnits(Node node, String attribute) {
        IconSource.CoordinateUnit units = IconSource.CoordinateUnit.FRACTION;
        String valueStr = node.attribute(attribute);
        // An absent or empty attribute and any unrecognised value give FRACTION. "pixels" gives
        // PIXELS, and "inset_pixels" or "insetPixels" give INSET_PIXELS, all compared ignoring
        // case.
        return TextUtils.isEmpty(valueStr) ? units : valueStr.equalsIgnoreCase("pixels") ? IconSource.CoordinateUnit.PIXELS : (valueStr.equalsIgnoreCase("inset_pixels") || valueStr.equalsIgnoreCase("insetPixels")) ? IconSource.CoordinateUnit.INSET_PIXELS : IconSource.CoordinateUnit.FRACTION;
    }

    /**
     * LinearRing and Model are accepted here, yet createGeometry returns null for them, so a
     * recognised tag can still yield no geometry.
     */
    public static boolean isGeometryTag(String tag) {
        return tag.equalsIgnoreCase("Point") || tag.equalsIgnoreCase("LineString") || tag.equalsIgnoreCase("LinearRing") || tag.equalsIgnoreCase("Polygon") || tag.equalsIgnoreCase("MultiGeometry") || tag.equalsIgnoreCase("gx:MultiTrack") || tag.equalsIgnoreCase("Model") || tag.equalsIgnoreCase("gx:Track");
    }

    /**
     * Tags are matched ignoring case; LinearRing, Model and any unrecognised tag fall through to
     * null.
     */
    public static KmlGeometry createGeometry(String tag, KmlReader parser) {
        if (tag.equalsIgnoreCase("Point")) {
            return KmlPoint.parse(parser);
        }
        if (tag.equalsIgnoreCase("LineString")) {
            return KmlLineString.parse(parser);
        }
        if (!tag.equalsIgnoreCase("LinearRing")) {
            if (tag.equalsIgnoreCase("Polygon")) {
                return KmlPolygon.parse(parser);
            }
            if (tag.equalsIgnoreCase("MultiGeometry")) {
                return KmlMultiGeometry.parse(parser);
            }
            if (tag.equalsIgnoreCase("gx:MultiTrack")) {
                return MultiTrack.parse(parser);
            }
            if (!tag.equalsIgnoreCase("Model")) {
                if (tag.equalsIgnoreCase("gx:Track")) {
                    return KmlTrack.parse(parser);
                }
            }
        }
        return null;
    }

    /**
     * gx:Tour and PhotoOverlay count as feature tags, but createFeature returns null for both.
     */
    public static boolean isFeatureTag(String featureTag) {
        return featureTag.equalsIgnoreCase("Document") || featureTag.equalsIgnoreCase("Folder") || featureTag.equalsIgnoreCase("Placemark") || featureTag.equalsIgnoreCase("NetworkLink") || featureTag.equalsIgnoreCase("gx:Tour") || featureTag.equalsIgnoreCase("GroundOverlay") || featureTag.equalsIgnoreCase("PhotoOverlay") || featureTag.equalsIgnoreCase("ScreenOverlay");
    }

    /**
     * GroundOverlay is parsed by StringTransform.parse, and walkFeatures later hands that type to
     * handleGroundOverlay; gx:Tour, PhotoOverlay and unknown tags return null.
     */
    public static KmlFeature createFeature(String tag, KmlReader parser, KmlFeature parent) {
        if (tag.equalsIgnoreCase("Document")) {
            return KmlDocument.parse(parser, parent);
        }
        if (tag.equalsIgnoreCase("Folder")) {
            return KmlFolder.parse(parser, parent);
        }
        if (tag.equalsIgnoreCase("Placemark")) {
            return KmlPlacemark.parse(parser, parent);
        }
        if (tag.equalsIgnoreCase("NetworkLink")) {
            return KmlNetworkLink.parse(parser, parent);
        }
        if (!tag.equalsIgnoreCase("gx:Tour")) {
            if (tag.equalsIgnoreCase("GroundOverlay")) {
                return StringTransform.parse(parser, parent);
            }
            if (!tag.equalsIgnoreCase("PhotoOverlay")) {
                if (tag.equalsIgnoreCase("ScreenOverlay")) {
                    return KmlScreenOverlay.parse(parser, parent);
                }
            }
        }
        return null;
    }

    public static boolean isStyleTag(String tag) {
        return tag.equalsIgnoreCase("Style") || tag.equalsIgnoreCase("StyleMap");
    }

    /**
     * Only Style and StyleMap are created, matched ignoring case; any other tag returns null.
     */
    public static KmlStyleSelector createStyle(String tag, KmlReader parser) {
        if (tag.equalsIgnoreCase("Style")) {
            return KmlStyle.create(parser);
        }
        if (tag.equalsIgnoreCase("StyleMap")) {
            return KmlStyleMap.create(parser);
        }
        return null;
    }

    /**
     * Depth-first: a null feature is ignored, Document and Folder recurse into their children, and
     * the other known feature kinds are converted and handed to kmlParser.
     */
    public static void walkFeatures(KmlFeature feature, KmlReader parser, KmlImportHandler kmlParser) {
        if (feature == null) {
            return;
        }
        if (feature instanceof KmlDocument) {
            KmlDocument documentFeature = (KmlDocument) feature;
            for (KmlFeature innerFeature : documentFeature.getFeatures()) {
                // A child without inherited properties takes its container's before the recursive
                // call, so values flow down through nested containers. A child that already has
                // its own keeps them.
                if (innerFeature.getInheritedProperties() == null) {
                    innerFeature.setInheritedProperties(documentFeature.getInheritedProperties());
                }
                walkFeatures(innerFeature, parser, kmlParser);
            }
        } else if (feature instanceof KmlFolder) {
            KmlFolder folderFeature = (KmlFolder) feature;
            for (KmlFeature innerFeature : folderFeature.getFeatures()) {
                if (innerFeature.getInheritedProperties() == null) {
                    innerFeature.setInheritedProperties(folderFeature.getInheritedProperties());
                }
                walkFeatures(innerFeature, parser, kmlParser);
            }
        } else if (feature instanceof KmlPlacemark) {
            KmlPlacemark placemarkFeature = (KmlPlacemark) feature;
            handleGeometry(parser, placemarkFeature, placemarkFeature.getGeometry(), kmlParser, null);
        } else if (feature instanceof StringTransform) {
            StringTransform groundOverlayFeature = (StringTransform) feature;
            groundOverlayFeature.setMapObject(kmlParser.handleGroundOverlay(groundOverlayFeature));
        } else if (feature instanceof KmlNetworkLink) {
            KmlNetworkLink networkLinkFeature = (KmlNetworkLink) feature;
            networkLinkFeature.setMapObject(kmlParser.handleNetworkLink(networkLinkFeature));
        } else if (feature instanceof KmlScreenOverlay) {
            KmlScreenOverlay screenOverlayFeature = (KmlScreenOverlay) feature;
            screenOverlayFeature.setMapObject(kmlParser.handleScreenOverlay(screenOverlayFeature));
        }
        // Runs after all children have been processed. Only a feature without a parent, whose
        // parser has a source file that exists, is registered with addFeatureFile.
        if (feature.getParent() == null) {
            if (parser.getSourceFile() != null && parser.getSourceFile().exists()) {
                kmlParser.addFeatureFile(new PackageMatcher(feature, parser.getSourceFile()));
            }
        }
    }

    /**
     * trackItem is the shared track of an enclosing multi-geometry, or null. Lines and tracks
     * append to it, while points and polygons always produce records of their own.
     */
    private static void handleGeometry(KmlReader parser, KmlFeature feature, KmlGeometry geometry, KmlImportHandler kmlParser, RecordBase trackItem) {
        if (geometry == null) {
            Logger4.w("handleGeometry(), missing geometry!");
            return;
        }
        if (geometry instanceof KmlPoint) {
            KmlPoint pointGeometry = (KmlPoint) geometry;
            // A point without a location is skipped. Otherwise the marker starts with an empty
            // name, which applyCommonProperties replaces when the feature has a name.
            if (pointGeometry.location == null) {
                return;
            }
            ProfileRecord markerItem = new ProfileRecord("", pointGeometry.location);
            applyCommonProperties(feature, markerItem);
            applyMarkerId(markerItem, feature);
            kmlParser.addPoint(markerItem, parser);
        } else if (geometry instanceof KmlLineString) {
            handleTrack(((KmlLineString) geometry).coordinates, parser, feature, kmlParser, trackItem);
        } else if (geometry instanceof KmlPolygon) {
            KmlPolygon polygonGeometry = (KmlPolygon) geometry;
            // Only the outer boundary is read, and it needs at least two coordinates. The ring
            // becomes a TrackRecord finished with linkWithStyle true, so its style is kept or
            // created rather than having its line style disabled.
            if (polygonGeometry.outerBoundary != null) {
                if (polygonGeometry.outerBoundary.coordinates.size() > 1) {
                    TrackRecord polygonItem = TrackFactory.create();
                    TrackBuilder accumulator = new TrackBuilder(polygonItem);
                    for (Location2 coordinate : polygonGeometry.outerBoundary.coordinates) {
                        accumulator.addPoint(coordinate);
                    }
                    polygonItem.setStyle((GeoDataStyle) null);
                    handleFinishedTrack(polygonItem, parser, feature, kmlParser, true);
                    return;
                }
            }
            Logger4.w("handleGeometry(), polygon with invalid number of coordinates, ignored");
        } else if (geometry instanceof KmlMultiGeometry) {
            handleMultiGeometry(((KmlMultiGeometry) geometry).geometries, parser, feature, kmlParser, trackItem);
        } else if (geometry instanceof KmlTrack) {
            handleTrack(((KmlTrack) geometry).coordinates, parser, feature, kmlParser, trackItem);
        } else if (geometry instanceof MultiTrack) {
            handleMultiGeometry(((MultiTrack) geometry).tracks, parser, feature, kmlParser, trackItem);
        }
    }

    /**
     * All children write into one new TrackRecord, which is then finished once with linkWithStyle
     * false. The incoming trackItem only appears in the log, so a nested multi-geometry builds its
     * own track. If no child adds points, handleFinishedTrack drops the empty track.
     */
    private static void handleMultiGeometry(ArrayList<? extends KmlGeometry> geometries, KmlReader parser, KmlFeature feature, KmlImportHandler kmlParser, RecordBase trackItem) {
        if (geometries.size() == 0) {
            Logger4.w("handleUnfinishedMultiTrack(" + geometries + ", " + parser + ", " + feature + ", " + kmlParser + ", " + trackItem + "), geometries are empty");
            return;
        }
        TrackRecord multiTrack = TrackFactory.create();
        for (KmlGeometry individualGeometry : geometries) {
            handleGeometry(parser, feature, individualGeometry, kmlParser, multiTrack);
        }
        handleFinishedTrack(multiTrack, parser, feature, kmlParser, false);
    }

    /**
     * Fewer than two coordinates cannot form a line and are dropped. When trackItem is a TrackRecord,
     * points are appended to it and finishing is left to handleMultiGeometry. Otherwise a new
     * track is created and finished here.
     */
    private static void handleTrack(List<Location2> coordinates, KmlReader parser, KmlFeature feature, KmlImportHandler kmlParser, RecordBase trackItem) {
        if (coordinates == null || coordinates.size() <= 1) {
            Logger4.w("handleUnfinishedTrack(" + coordinates + ", " + parser + ", " + feature + ", " + kmlParser + ", " + trackItem + "), coords are empty");
            return;
        }
        boolean isFinished;
        TrackRecord track;
        if (!(trackItem instanceof TrackRecord)) {
            isFinished = false;
            track = TrackFactory.create();
        } else {
            isFinished = true;
            track = (TrackRecord) trackItem;
        }
        TrackBuilder builder = new TrackBuilder(track);
        // The style is reset to null before points are added, on a shared track too, so the style
        // comes only from applyCommonProperties when the track is finished.
        track.setStyle((GeoDataStyle) null);
        for (Location2 coordinate : coordinates) {
            builder.addPoint(coordinate);
        }
        // finish runs for every segment, including each one appended to a shared track; only a
        // newly created track is passed on to handleFinishedTrack.
        builder.finish();
        if (!isFinished) {
            handleFinishedTrack(track, parser, feature, kmlParser, false);
        }
    }

    private static void handleFinishedTrack(TrackRecord track, KmlReader parser, KmlFeature feature, KmlImportHandler kmlParser, boolean linkWithStyle) {
        // Empty tracks are skipped with a debug log. The id is set before the common properties,
        // and the style adjustment runs last, after applyCommonProperties may have set a style.
        if (track == null || track.points().size() <= 0) {
            Logger4.d("handleFinishedTrack(" + track + ", " + parser + ", " + feature + ", " + kmlParser + "), empty or invalid track");
            return;
        }
        applyMarkerId(track, feature);
        applyCommonProperties(feature, track);
        updateTrackStyle(track, linkWithStyle);
        kmlParser.addTrack(track, parser);
    }

    private static void updateTrackStyle(TrackRecord track, boolean linkWithStyle) {
        // With linkWithStyle false (lines and multi-tracks), an existing line style is disabled.
        // With true (polygons), a missing style is replaced by an empty GeoDataStyle, so the
        // record always carries one.
        if (!linkWithStyle) {
            if (track.getStyle() == null || track.getStyle().getLineStyle() == null) {
                return;
            }
            track.getStyle().getLineStyle().setEnabled(false);
            return;
        }
        if (track.getStyle() == null) {
            track.setStyle(new GeoDataStyle(""));
        }
    }

    private static void applyCommonProperties(KmlFeature feature, RecordBase markerItem) {
        // The name is cleaned with TextCleaner. A timestamp of zero counts as absent and leaves
        // the record's timestamp unchanged.
        String identifier = feature.getName();
        if (identifier != null) {
            markerItem.setName(TextCleaner.INSTANCE.clean(identifier).toString());
        }
        feature.copyPropertiesTo(markerItem);
        if (feature.getTimeStamp() != 0L) {
            markerItem.setTimestamp(feature.getTimeStamp());
        }
        applyStyleProperties(feature, markerItem);
    }

    private static void applyStyleProperties(KmlFeature feature, RecordBase markerItem) {
        // The styleUrl is resolved first. Then the first entry of feature.styles, if it is a
        // KmlStyle, is either converted when no style was found or merged with the resolved one
        // through KmlStyle.mergeStyles.
        if (StringUtils.hasText(feature.styleUrl)) {
            CoursePointUtils.setStyleUrl(markerItem, feature.styleUrl);
            applyStyleUrl(markerItem, feature);
        }
        if (feature.styles.size() == 0) {
            return;
        }
        KmlStyleSelector style = feature.styles.get(0);
        if (style != null && style instanceof KmlStyle) {
            if (markerItem.getStyle() == null) {
                markerItem.setStyle(GeoDataStyleFactory.INSTANCE.convert((KmlStyle) style));
                return;
            }
            markerItem.setStyle(KmlStyle.mergeStyles(markerItem.getStyle(), (KmlStyle) style));
        }
    }

    private static void applyStyleUrl(RecordBase markerItem, KmlFeature feature) {
        String styleUrl = CoursePointUtils.getStyleUrl(markerItem);
        if (TextUtils.isEmpty(styleUrl)) {
            return;
        }
        // A leading '#' is stripped and stored back, so "#red" matches a style with id "red". The
        // stored value then has no '#', so the recursive call on the parent skips this step.
        if (styleUrl.startsWith("#")) {
            CoursePointUtils.setStyleUrl(markerItem, styleUrl.substring(1));
        }
        applyStyles(markerItem, feature.styles);
        // When no style matched, the lookup climbs to the parent feature and repeats until a style
        // is set or there is no parent left.
        if (markerItem.getStyle() == null && feature.getParent() != null) {
            applyStyleUrl(markerItem, (KmlFeature) feature.getParent());
        }
    }

    /**
     * Every selector whose id equals the stored styleUrl, ignoring case, is applied in list order,
     * so a later match overwrites an earlier one.
     */
    private static void applyStyles(RecordBase markerItem, List<KmlStyleSelector> styleList) {
        int size = styleList.size();
        for (int i = 0; i < size; i++) {
            KmlStyleSelector style = styleList.get(i);
            if (!TextUtils.isEmpty(style.getId())) {
                if (style.getId().equalsIgnoreCase(CoursePointUtils.getStyleUrl(markerItem))) {
                    if (style instanceof KmlStyle) {
                        markerItem.setStyle(GeoDataStyleFactory.INSTANCE.convert((KmlStyle) style));
                    } else if (style instanceof KmlStyleMap) {
                        // For a StyleMap, NORMAL pairs set the main style and HIGHLIGHT pairs the
                        // highlight style. A pair's own style is preferred; otherwise its styleUrl
                        // is looked up by id in the same list.
                        for (KmlStyleMap.Pair styleMapItem : ((KmlStyleMap) style).pairs) {
                            if (styleMapItem.kind == KmlStyleMap.StyleKind.NORMAL) {
                                if (styleMapItem.style != null) {
                                    markerItem.setStyle(GeoDataStyleFactory.INSTANCE.convert(styleMapItem.style));
                                } else {
                                    if (styleMapItem.styleUrl != null) {
                                        markerItem.setStyle(GeoDataStyleFactory.INSTANCE.convert(findStyleByName(styleMapItem.styleUrl, styleList)));
                                    }
                                }
                            } else if (styleMapItem.kind == KmlStyleMap.StyleKind.HIGHLIGHT) {
                                if (styleMapItem.style != null) {
                                    markerItem.setHighlightStyle(GeoDataStyleFactory.INSTANCE.convert(styleMapItem.style));
                                } else {
                                    if (styleMapItem.styleUrl != null) {
                                        markerItem.setHighlightStyle(GeoDataStyleFactory.INSTANCE.convert(findStyleByName(styleMapItem.styleUrl, styleList)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static KmlStyle findStyleByName(String styleName, List<KmlStyleSelector> styleList) {
        // Returns the first KmlStyle whose non-empty id equals the name ignoring case. StyleMaps
        // are skipped, and a null or empty name gives null.
        if (styleName == null || styleName.length() == 0) {
            return null;
        }
        for (KmlStyleSelector style : styleList) {
            if (!(style instanceof KmlStyle)) {
                continue;
            }
            KmlStyle namedStyle = (KmlStyle) style;
            if (namedStyle.getId() != null
                    && namedStyle.getId().length() != 0
                    && namedStyle.getId().equalsIgnoreCase(styleName)) {
                return namedStyle;
            }
        }
        return null;
    }

    public static MapOverlayLayer createGroundOverlayItem(StringTransform feature) {
        // A null or invalid overlay gives null with a warning. A ground overlay layer gets index
        // 1000, a screen overlay index 2, and a network link overlay no explicit index.
        if (feature == null || !feature.isValid()) {
            Logger4.w("createGroundOverlayItem(" + feature + "), invalid!");
            return null;
        }
        MapOverlayLayer overlayItem = new MapOverlayLayer(feature);
        overlayItem.setLayerIndex(1000);
        return overlayItem;
    }

    public static KmlImportOverlay createNetworkLinkItem(KmlNetworkLink feature) {
        Logger4.d("createNetworkLinkItem(" + feature + ")");
        if (feature == null || !feature.isValid()) {
            Logger4.w("createNetworkLinkItem(" + feature + "), invalid!");
            return null;
        }
        return new KmlImportOverlay(feature);
    }

    public static BitmapOverlay createScreenOverlayItem(KmlScreenOverlay feature) {
        Logger4.d("createScreenOverlayItem(" + feature + ")");
        if (feature == null || !feature.isValid()) {
            Logger4.w("createScreenOverlayItem(" + feature + "), invalid!");
            return null;
        }
        BitmapOverlay overlayItem = new BitmapOverlay(feature);
        overlayItem.setLayerIndex(2);
        return overlayItem;
    }

    private static void applyMarkerId(RecordBase markerItem, KmlFeature feature) {
        // Only an id of -1 is replaced, so an id set earlier is kept.
        if (markerItem.getId() == -1) {
            markerItem.setId(computeDrawOrder(feature));
        }
    }

    public static long computeDrawOrder(KmlFeature feature) {
        // A feature with id text returns getIdValue directly. A placemark without one gets -1 plus
        // its geometry type, so type 3 gives 2. Any other feature, or null, gives -1.
        if (feature == null) return -1;
        long drawOrder = -1;
        if (StringUtils.hasText(feature.getIdText())) {
            return feature.getIdValue();
        } else if (feature instanceof KmlPlacemark) {
            long geometryType = ((KmlPlacemark) feature).getGeometry().getGeometryType();
            drawOrder += geometryType;
        }
        return drawOrder;
    }
}
