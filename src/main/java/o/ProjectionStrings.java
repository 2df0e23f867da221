package o;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * Builds PROJ.4 parameter strings and transforms coordinates with them.
 */

@Deprecated
public class ProjectionStrings {

    /**
     * Single-slot x/y/z buffers shared by every caller; every read and write of them must happen
     * while holding the ProjectionStrings class lock.
     */
    private final static double[] xBuf = new double[1];
    private final static double[] yBuf = new double[1];
    private final static double[] zBuf = {0};

    /**
     * Create projection parameter string for Mercator projection.
     *
     * @param datumString PROJ.4 parameter string containing datum information.
     * @return PROJ.4 parameter string for Mercator projection.
     */
    public static String mercator(String datumString) {
        return "+proj=merc +lon_0=0 +k=1 +x_0=0 +y_0=0 " +datumString+" +units=m +no_defs";
    }

    /**
     * Create projection parameter string for Stereographic projection.
     *
     * @param longitude from _lon_0 parameter (Longitude of natural origin, in decimal degrees.)
     * @param latitude from _lat_0 parameter (Geodetic latitude of origin, in decimal degrees.)
     * @param scale from _k parameter (Scale at latitude of origin.)
     * @param easting from _x_0 parameter (False easting in projection units.)
     * @param northing from _y_0 parameter (False northing in projection units.)
     * @param latts  from _lat_ts parameter (Latitude of true scale in decimal degrees.)
     * @param datumString PROJ.4 parameter string containing datum information.
     * @return PROJ.4 parameter string for Stereographic projection.
     */
    public static String stereographic(double longitude, double latitude, double scale, double easting,
        double northing, double latts, String datumString) {
        // Locale.ENGLISH keeps '.' as the decimal separator under any device locale. %f prints six
        // decimals, so 15.80827777 becomes "15.808278".
        return String.format(Locale.ENGLISH, "+proj=stere +lon_0=%f +lat_0=%f +k=%f +x_0=%f "
            + "+y_0=%f +lat_ts=%f +ellps=WGS84 %s +units=m +no_defs", longitude, latitude, scale,
            easting, northing, latts, datumString);
    }

    /**
     * Create PROJ.4 parameter string for a fixed Transverse Mercator projection.
     *
     * @param datumString PROJ.4 parameter string containing datum information.
     * @return PROJ.4 parameter string for Transverse Mercator projection.
     */
    public static String tmercZone(String datumString) {
        // Every parameter is fixed here; only the datum part varies.
        return "+proj=tmerc +lat_0=0 +lon_0=15.80827777777778 +k=1 +x_0=1500000 +y_0=0 "+datumString+" +units=m +no_defs";
    }

    /**
     * Resolves the "ch-1903" datum through datum(), giving the Bessel ellipsoid with its shift,
     * then applies the fixed Swiss oblique Mercator origin.
     */
    public static String ch1903() {
        return somerc(datum("ch-1903"));
    }

    public static String somerc(String datumString) {
        return "+proj=somerc +lat_0=46.95240555555556 +lon_0=7.439583333333333 +k_0=1 +x_0=600000 "
            + "+y_0=200000 "+datumString+" +units=m +no_defs";
    }

    /**
     * Create projection parameter string for Transverse Mercator projection.
     *
     * @param longitude from _lon_0 parameter (Longitude of natural origin, in decimal degrees.)
     * @param latitude from _lat_0 parameter (Geodetic latitude of origin, in decimal degrees.)
     * @param scale from _k parameter (Scale at latitude of origin.)
     * @param easting from _x_0 parameter (False easting in projection units.)
     * @param northing from _y_0 parameter (False northing in projection units.)
     * @param datumString PROJ.4 parameter string containing datum information.
     * @return PROJ.4 parameter string for Transverse Mercator projection.
     */
    public static String tmerc(double longitude, double latitude, double scale, double easting,
        double northing, String datumString){
        return String.format(Locale.ENGLISH, "+proj=tmerc +lon_0=%f +lat_0=%f +k=%f +x_0=%f "
                + "+y_0=%f %s +units=m +no_defs", longitude, latitude, scale, easting, northing,
            datumString);
    }

    /**
     * Create an UTM projection string based on WGS84 datum for the zone derived from the given value.
     *
     * @param zone value the UTM zone is derived from
     * @return utm projection string.
     */
    public static String projectionFor(double zone){
        // Always northern hemisphere and WGS84: this path never adds +south.
        return utm(CrsHelper.projections.zoneString(zone));
    }

    /**
     * Create an UTM projection string for the zone derived from the given value.
     *
     * @param zone value the UTM zone is derived from
     * @param datum PROJ.4 parameter string containing datum information.
     * @return utm projection string.
     */
    public static String projectionFor(double zone, String datum){

        // The datum string is used as given and the result is northern hemisphere only.
        return utm(CrsHelper.projections.zoneString(zone), datum);
    }

    /**
     * Create an UTM projection string based on WGS84 datum.
     *
     * @param utmZone specify the utm zone.
     * @return utm projection string.
     */
    public static String utm(int utmZone) {
        return utm(utmZone, false);
    }

    /**
     * Create an UTM projection string based on WGS84 datum.
     *
     * @param utmZone specify the utm zone.
     * @param southern North or south
     * @return utm projection string.
     */
    public static String utm(int utmZone, boolean southern) {
        return utmFull(utmZone, datum("WGS84"), southern);
    }

    /**
     * The datum string is inserted verbatim; the result is always northern hemisphere.
     */
    public static String utm(int utmZone, String datumString) {

        return utmFull(utmZone, datumString, false);
    }

    /**
     * Create an UTM projection string based on datum.
     *
     * @param utmZone specify the utm zone.
     * @param datumString datum or ellipsoid of coordinate space of dataset.
     * @param southern North or south
     * @return utm projection string.
     */
    public static String utmFull(int utmZone, String datumString, boolean southern){

        // The zone is not range-checked. utmFull(33, "+ellps=WGS84 +towgs84=0,0,0", true) gives
        // "+proj=utm +zone=33 +ellps=WGS84 +towgs84=0,0,0 +south +units=m +no_defs".
        StringBuilder utm = new StringBuilder();

        utm.append("+proj=utm +zone=");
        utm.append(utmZone);
        utm.append(" ");
        utm.append(datumString);
        if (southern) {
            utm.append(" +south");
        }
        utm.append(" +units=m +no_defs");
        return utm.toString();
    }

    /**
     * Transform the Point provided.
     *
     * @param transformer to use.
     * @param pointToTransform to transform.
     */
    public static void forward(ProjTransformer transformer, Geometry4.Point pointToTransform) {
        // The lock guards the shared buffers. z is reset so a previous call's height cannot leak
        // into this 2D transform, and the resulting z is discarded.
        synchronized (ProjectionStrings.class) {
            xBuf[0] = pointToTransform.x;
            yBuf[0] = pointToTransform.y;
            zBuf[0] = 0.0;
            transformer.forward(new ProjectionData(xBuf, yBuf, zBuf));
            pointToTransform.x = xBuf[0];
            pointToTransform.y = yBuf[0];
        }
    }


    /**
     * Transform array provided.
     *
     * @param transformer to use.
     * @param doublesToTransform to transform.
     */
    public static void forward(ProjTransformer transformer, double[] doublesToTransform) {
        // The array needs at least two elements or this throws. Only a length of exactly 3 passes
        // a z in and writes it back. Any other length, including 4, transforms with z = 0 and
        // leaves entries after index 1 untouched.
        synchronized (ProjectionStrings.class) {
            xBuf[0] = doublesToTransform[0];
            yBuf[0] = doublesToTransform[1];
            if (doublesToTransform.length == 3) {
                zBuf[0] = doublesToTransform[2];
            } else {
                zBuf[0] = 0.0;
            }
            transformer.forward(new ProjectionData(xBuf, yBuf, zBuf));
            doublesToTransform[0] = xBuf[0];
            doublesToTransform[1] = yBuf[0];
            if (doublesToTransform.length == 3) {
                doublesToTransform[2] = zBuf[0];
            }
        }
    }

    /**
     * Inverse-transform the Point provided.
     *
     * @param transformer to use.
     * @param pointToTransform to transform.
     */
    public static void inverse(ProjTransformer transformer, Geometry4.Point pointToTransform) {
        // Same buffer and lock rules as forward; z is forced to 0 and not returned.
        synchronized (ProjectionStrings.class) {
            xBuf[0] = pointToTransform.x;
            yBuf[0] = pointToTransform.y;
            zBuf[0] = 0.0;
            transformer.inverse(new ProjectionData(xBuf, yBuf, zBuf));
            pointToTransform.x = xBuf[0];
            pointToTransform.y = yBuf[0];
        }
    }

    /**
     * Transform the point provided (a map or projected point), in place.
     */
    public static void forward(ProjTransformer transformer, Geometry2.Point pointToTransform) {
        synchronized (ProjectionStrings.class) {
            xBuf[0] = pointToTransform.x;
            yBuf[0] = pointToTransform.y;
            zBuf[0] = 0.0;
            transformer.forward(new ProjectionData(xBuf, yBuf, zBuf));
            pointToTransform.x = xBuf[0];
            pointToTransform.y = yBuf[0];
        }
    }

    /**
     * Inverse-transform the point provided, in place.
     */
    public static void inverse(ProjTransformer transformer, Geometry2.Point pointToTransform) {
        synchronized (ProjectionStrings.class) {
            xBuf[0] = pointToTransform.x;
            yBuf[0] = pointToTransform.y;
            zBuf[0] = 0.0;
            transformer.inverse(new ProjectionData(xBuf, yBuf, zBuf));
            pointToTransform.x = xBuf[0];
            pointToTransform.y = yBuf[0];
        }
    }

    /**
     * Same as {@link #forward(ProjTransformer, Geometry2.Point)}.
     */
    public static void project(ProjTransformer transformer, Geometry2.Point pointToTransform) {
        forward(transformer, pointToTransform);
    }

    public static boolean isEquirectangular(String projectionName) {
        // A null name throws; matching is a case-insensitive substring test.
        return projectionName.toLowerCase().trim().contains("equirectangular");
    }

    public static boolean isMercator(String projectionName) {

        projectionName = projectionName.toLowerCase().trim();
        // Any name containing "mercator" matches here, including "transverse mercator". parse
        // therefore has to test Transverse Mercator and UTM before this.
        return projectionName.contains("spherical mercator") ||
                projectionName.contains("mercator") ||
                projectionName.contains("wgs 84");
    }

    public static boolean isStereographic(String projectionName) {

        // Exact match ignoring case; surrounding spaces are not trimmed, so they make it fail.
        return projectionName.equalsIgnoreCase("stereographic");
    }

    public static boolean isSwissGrid(String projectionName) {
        projectionName = projectionName.toLowerCase().trim();
        return projectionName.contains("(sui)") ||
            projectionName.contains("swiss grid");
    }

    public static boolean isTransverseMercator(String projectionName) {

        // Whole-string match after trimming; longer names such as UTM descriptions do not match.
        return projectionName.toLowerCase().trim().equalsIgnoreCase("transverse mercator");
    }

    public static boolean isUtm(String projectionName) {
        projectionName = projectionName.toLowerCase().trim();
        // Any name containing "utm" anywhere matches.
        return projectionName.contains("utm");
    }

    /**
     * Plate carree plus latitude of true scale
     * @param latts for true scale
     * @param datumString pre-built ellipsoid parameters
     * @return proj.4 string.
     */
    public static String eqc(String datumString, float latts) {

        // Float concatenation uses Float.toString, so 45f prints as "45.0" regardless of locale.
        return "+proj=eqc +lat_ts="+latts+" +lon_0=0.0 +x_0=0 +y_0=0 "+datumString+" +units=m +no_defs";
    }

    /** Geographic coordinates (latitude/longitude) on WGS84. */
    public static String latLon() {
        return CrsHelper.WGS84;
    }

    /** Same as {@link #tmerc} with its parameters in the order latitude, longitude, easting, northing, scale. */
    public static String transverseMercator(double latitude, double longitude, double easting,
        double northing, double scale, String datumString) {
        return tmerc(longitude, latitude, scale, easting, northing, datumString);
    }

    /** Geographic coordinates on the datum a map names (a PROJ.4 datum, see {@link #datum}). */
    public static String named(String datumString) {
        return CrsHelper.projections.fallback(datumString);
    }

    /** Full PROJ.4 definition of a bare PROJ.4 datum: geographic coordinates on it. */
    public static String normalize(String datumString) {
        return CrsHelper.projections.fallback(datumString);
    }

    /** Same as {@link #parse(String, String)}. */
    public static String getProjection(String projectionParams, String datum) {
        return parse(projectionParams, datum);
    }

    /**
     * Parse projection parameters into a PROJ.4 parameter string.
     *
     * @param projectionParams comma-separated projection name followed by its parameters
     * @param datum datum or ellipsoid of coordinate space of dataset.
     * @return PROJ.4 parameter string.
     */
    public static String parse(String projectionParams, String datum) {

        // Both inputs must be non-null and non-empty; datum() is not given the chance to default
        // an empty datum here.
        if (TextUtils.isEmpty(projectionParams) || TextUtils.isEmpty(datum)) {

            throw new IllegalArgumentException("Parameters cannot be empty!");
        }

        // The first comma-separated item is the projection name; the rest are positional numeric
        // parameters.
        final List<String> params = StringUtils.split(projectionParams, ",");
        if (params == null || params.size() == 0 || !StringUtils.isValid(params.get(0))) {

            throw new IllegalArgumentException("Incorrect projection parameters:" + projectionParams);
        }

        final String projectionName = params.get(0);
        final String datumString = datum(datum);

        // Order matters: names are tested from most to least specific because isMercator would
        // also accept transverse Mercator and UTM names.
        if (isTransverseMercator(projectionName)) {

            // Expects name,lon_0,lat_0,k,x_0,y_0. For example, "Transverse
            // Mercator,9,0,0.9996,500000,0". Any extra items are ignored.
            if (params.size() < 6) {
                throw new IllegalArgumentException("Incorrect Transverse Mercator parameters:" + projectionParams);
            }

            return tmerc(NumberParser.INSTANCE.parseDouble(params.get(1)),
                NumberParser.INSTANCE.parseDouble(params.get(2)),
                NumberParser.INSTANCE.parseDouble(params.get(3)),
                NumberParser.INSTANCE.parseDouble(params.get(4)),
                NumberParser.INSTANCE.parseDouble(params.get(5)), datumString);

        }
        if (isUtm(projectionName)) {

            // The second item is the zone number; the result is always northern hemisphere.
            if (params.size() < 2 || TextUtils.isEmpty(params.get(1))) {
                throw new IllegalArgumentException("Incorrect UTM parameters:" + projectionParams);
            }

            return utm(NumberParser.INSTANCE.parseInt(params.get(1)), datumString);
        }
        if(isMercator(projectionName)) {
            // This literal must stay identical to the default that datum() returns. Only that
            // exact string is routed to the dedicated WGS84 form.
            if (datumString.equals("+ellps=WGS84 +towgs84=0,0,0")) {
                return CrsHelper.projections.wgs84Datum();
            }
            return mercator(datumString);
        }
        if (isSwissGrid(projectionName)) {
            return somerc(datumString);
        }
        if (isEquirectangular(projectionName)) {
            // The optional second item is lat_ts; when absent, 0 is used.
            return eqc(datumString, params.size() > 1 ? NumberParser.INSTANCE.parseFloat(params.get(1)): 0.0f);
        }
        // Names matching none of the tests above fall through to this default.
        return CrsHelper.projections.fallback(datumString);
    }

    /**
     * Get PROJ4 parameter datum information based on datum of coordinate space of dataset.
     *
     * @param datum datum of coordinate space of dataset.
     * @return string containing datum information.
     */
    public static String datum(String datum) {

        // A null or empty datum means WGS84.
        if (datum == null || datum.length() == 0) {
            return "+ellps=WGS84 +towgs84=0,0,0";
        }

        // Lower-cased first, so the contains() tests must use lower-case literals; the
        // equalsIgnoreCase tests are unaffected.
        datum = datum.toLowerCase();

        // Substring tests are checked first, so any name containing "s42" maps to Krassowsky even
        // if it also names another datum.
        if (datum.contains("pulkovo 1942") || datum.contains("s42") || datum.contains("s-42")) {
            return "+ellps=krass +towgs84=23.92,-141.27,-80.9,-0,0.35,0.82,-0.12";
        }
        if (datum.equalsIgnoreCase("Potsdam Rauenberg DHDN")) {
            return "+ellps=bessel +towgs84=598.1,73.7,418.2,0.202,0.045,-2.455,6.7";
        }
        if (datum.equalsIgnoreCase("ch-1903")) {
            return "+ellps=bessel +towgs84=674.4,15.1,405.3,0,0,0,0";
        }
        if (datum.equalsIgnoreCase("Rome 1940")) {
            return "+ellps=intl +towgs84=-104.1,-49.1,-9.9,0.971,-2.917,0.714,-11.68";
        }
        if (datum.equalsIgnoreCase("Australian Geocentric 1994") ||
            datum.equalsIgnoreCase("GDA94")) {
            return "+ellps=GRS80 +towgs84=0,0,0,0,0,0,0";
        }
        if (datum.contains("wgs84") || datum.contains("wgs 84") || datum.contains("wgs 1984")) {
            return "+ellps=WGS84 +towgs84=0,0,0";
        }

        // Any unrecognised datum silently becomes WGS84, the same result as the explicit WGS84
        // match above.
        return "+ellps=WGS84 +towgs84=0,0,0";
    }

    final public static int epsgCode(String crs) {
        // Returns 0 for anything the validator rejects.
        if (!StringUtils.isValid(crs)) {
            return 0;
        }
        if (crs.equals("IGNF:LAMB93")) {
            return 7527;
        }
        // Keeps the text after the last ':' and then after the last '/'. For example,
        // "urn:ogc:def:crs:EPSG::4326" gives "4326" and "OGC:CRS84" gives "CRS84". The tile matrix
        // set names below are compared ignoring case.
        String code = crs.substring(crs.lastIndexOf(":") + 1);
        code = code.substring(code.lastIndexOf("/") + 1);
        if (code.equals("CRS84") || code.equals("WGS84") || code.equals("WGS84G")||
            code.equalsIgnoreCase("globalcrs84pixel") ||code.equalsIgnoreCase("googlemapscompatible")) {
            return wgs84Code;
        }
        return NumberParser.INSTANCE.parseInt(code);
    }

    final public static String webMercatorWgs84() {
        return "+proj=merc +lon_0=0 +k=1 +x_0=0 +y_0=0 +ellps=WGS84 +datum=WGS84 +units=m +no_defs";
    }

    private final static int wgs84Code = 4326;

    public static boolean isKnownEpsg(int epsgCode) {
        // Only these three codes count as known.
        return epsgCode == 2180 || epsgCode == 3006 || epsgCode == wgs84Code;
    }

    public static String cea() {
        return "+proj=cea +lon_0=0 +x_0=0 +y_0=0 +lat_ts=45 +ellps=WGS84 +datum=WGS84 +units=m +no_defs";
    }

    /**
     * UTM projection string (WGS84, northern form) of the zone {@code utmZone}.
     */
    public static String forZone(int utmZone) {
        return utm(utmZone);
    }

    /**
     * UTM projection string (WGS84, northern form) of the zone that holds the longitude.
     */
    public static String forLongitude(double longitude) {
        return projectionFor(longitude);
    }
}
