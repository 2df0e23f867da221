package com.dradenia.locus.projection;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import o.ProjTransformer;
import o.ProjFactory.ProjFactoryImpl;
import o.NumberParser;
import o.Points.PointD;
import o.ProjectionData;
import o.StringUtils;
import o.StringSplitter;

/**
 * Utility methods for working with geographical
 * projections.
 */
@Deprecated
public class UtilsProj4 {

    // buffers for transformation of given point
    private static final double[] xBuffer = new double[1];
    private static final double[] yBuffer = new double[1];
    private static final double[] zBuffer = new double[] {0.0D};


    // Builders for projection objects
    public static String buildMercatorProj(String params) {
        // Appended params must carry the ellipsoid/datum, e.g. the output of getDatumParams; no
        // datum is set here otherwise.
        return "+proj=merc +lon_0=0 +k=1 +x_0=0 +y_0=0 " + params + " +units=m +no_defs";
    }

    public static String buildStereographicProj(double centerLon, double centerLat, double scale,
                                                double falseE, double falseN, double trueScale_lat,
                                                String params) {
        // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale; %f rounds
        // every number to six decimals, so 15.808277777 becomes "15.808278".
        return String.format(Locale.ENGLISH, "+proj=stere +lon_0=%f +lat_0=%f +k=%f +x_0=%f +y_0=%f +lat_ts=%f +ellps=WGS84 %s +units=m +no_defs",
                centerLon, centerLat, scale, falseE,falseN,trueScale_lat, params);
    }


    /* Transverse Mercator centered at 15.808 E with false easting of 1 500 000 m
        <31256> +proj=tmerc +lat_0=0 +lon_0=15.80827777778 +k=1 +x_0=1500000 +y_0=0
     */
    public static String buildTransverseMercatorAustriaProj(String params) {
        return "+proj=tmerc +lat_0=0 +lon_0=15.80827777777778 +k=1 +x_0=1500000 +y_0=0 "
                + params + " +units=m +no_defs";
    }

    /* Switzerland Ch1903/LV03 uses a special case of Oblique Mercator called the
    Swiss Oblique Mercator.

    the ch-1903 here is a reference to the datum, based on bessel ellipsoid
   */
    public static String buildSwissGridProj() {
        // "ch-1903" matches an exact entry in getDatumParams, so this always uses that
        // Bessel-based datum.
        return buildSwissObliqueMercatorProj(UtilsProj4.getDatumParams("ch-1903"));
    }

    public static String buildSwissObliqueMercatorProj(String datum) {
        return "+proj=somerc +lat_0=46.95240555555556 +lon_0=7.439583333333333 +k_0=1 +x_0=600000 +y_0=200000 "
                + datum + " +units=m +no_defs";
    }

    public static String buildTransverseMercatorProj(double centerLon,  double centerLat, double scale,
                                             double falseE, double falseN, String utmParams) {
        // utmParams is inserted as is and should hold datum parameters. Numbers follow the same %f
        // rules as the stereographic builder.
        return String.format(Locale.ENGLISH, "+proj=tmerc +lon_0=%f +lat_0=%f +k=%f +x_0=%f +y_0=%f %s +units=m +no_defs",
                centerLon, centerLat, scale, falseE,falseN, utmParams);
    }

    public static String buildUtmProjForLongitude(double lng) {
        return buildUtmProjForZone(ProjFactoryImpl.getUtmZone(lng));
    }

    public static String buildUtmProjForLongitudeWithDatum(double lng, String datumParams) {
        return buildUtmProjWithDatum(ProjFactoryImpl.getUtmZone(lng), datumParams);
    }

    public static String buildUtmProjForZone(int zone) {
        // Always northern hemisphere with WGS84; there is no way to request "+south" through this
        // path.
        return buildUtmProjWgs84(zone, false);

    }

    public static String buildUtmProjWgs84(int zone, boolean south) {
        String utmParams = UtilsProj4.getDatumParams("WGS84");
        return buildUtmProj(zone, utmParams, south);
    }

    public static String buildUtmProjWithDatum(int zone, String datumParams) {
        // Always northern hemisphere; use buildUtmProj for southern zones.
        return buildUtmProj(zone, datumParams, false);
    }

    /**
     * Example: zone 33, WGS84 datum, south=false gives "+proj=utm +zone=33 +ellps=WGS84
     * +towgs84=0,0,0 +units=m +no_defs".
     */
    public static String buildUtmProj(int zone, String datumParams, boolean south) {
        StringBuilder result = new StringBuilder();
        result.append("+proj=utm +zone=");
        result.append(zone);
        result.append(" ");
        result.append(datumParams);
        if (south) {
            result.append(" +south");
        }
        result.append(" +units=m +no_defs");

        return result.toString();
    }

    /**
     * Transform point to projection defined by transformer object.
     * This method can be called in different thread but it will be synchronized.
     * @param transformer proper transformer object
     * @param point given point to transform
     */
    public static synchronized void transformPoint(ProjTransformer transformer, PointD point) {
        // set values to global buffers
        xBuffer[0] = point.x;
        yBuffer[0] = point.y;
        // Reset z so a value left by an earlier transformArray call does not reach this
        // transformation.
        zBuffer[0] = 0.0D;

        // do transformation
        transformer.transform(new ProjectionData(xBuffer, yBuffer, zBuffer));

        // set values to pointD
        point.x = xBuffer[0];
        // Only x and y are copied back; any z result is dropped.
        point.y = yBuffer[0];
    }

    /**
     * Transform array of values (length 2 or 3) from one projection to another. This array can
     * be used as a source for transformation or target of transformation.
     * This function can be called in different thread and it will be synchronized.
     * @param transformer proper transformation
     * @param array given array for transformation
     */
    public static synchronized void transformArray(ProjTransformer transformer, double[] array) {
        // set values to global buffers (all of them, just to be sure even if will not be used...)
        xBuffer[0] = array[0];
        // Precondition: array holds at least two values. Any length other than 3 is treated as 2D
        // with z = 0.
        yBuffer[0] = array[1];
        if (array.length == 3) {
            zBuffer[0] = array[2];
        } else {
            zBuffer[0] = 0.0D;
        }

        // do transformation
        transformer.transform(new ProjectionData(xBuffer, yBuffer, zBuffer));

        // set values back to array
        array[0] = xBuffer[0];
        array[1] = yBuffer[0];
        // z is written back only for length 3, so a length-2 array is never grown or touched past
        // index 1.
        if (array.length == 3) {
            array[2] = zBuffer[0];
        }
    }

    /**
     * Transformation on opposite site. This method also can be called in different thread.
     * @param transformer proper transformer object
     * @param point given point to transform
     */
    public static synchronized void transformPointReverse(ProjTransformer transformer, PointD point) {
        // set values to global buffers
        xBuffer[0] = point.x;
        yBuffer[0] = point.y;
        // Same shared buffers as transformPoint; must stay static synchronized so calls cannot mix
        // each other's values.
        zBuffer[0] = 0.0D;

        // do transformation
        transformer.transformInverse(new ProjectionData(xBuffer, yBuffer, zBuffer));

        // set values to pointD
        point.x = xBuffer[0];
        point.y = yBuffer[0];
    }

    public static boolean isEquirectangular(String proj) {
        final String projL = proj.toLowerCase().trim();
        return projL.contains("equirectangular");
    }

    public static boolean isMercator(String proj) {
        final String projL = proj.toLowerCase().trim();
        return projL.contains("spherical mercator")
                || projL.contains("mercator")
                || projL.contains("wgs 84");
    }

    public static boolean isStereographic(String proj) {
        // Exact, case-insensitive match; names with any extra text do not count.
        return proj.equalsIgnoreCase("stereographic");
    }

    public static boolean isSwissGrid(String name) {
        name = name.toLowerCase().trim();
        return (name.contains("(sui)")
                || name.contains("swiss grid"));
    }

    public static boolean isTransverseMercator(String name) {
        // Exact match after trimming, unlike isMercator, which matches substrings.
        return name.toLowerCase().trim().equalsIgnoreCase("transverse mercator");
    }

    public static boolean isUtm(String name) {
        name = name.toLowerCase().trim();
        return name.contains("utm");
    }

    public static String buildEquidistantCylindricalProj(String params, float trueScaleLatitude) {
        // The float is appended via Float.toString, so 0 gives "+lat_ts=0.0" regardless of locale.
        return "+proj=eqc +lat_ts=" + trueScaleLatitude + " +lon_0=0.0 +x_0=0 +y_0=0 "
                + params + " +units=m +no_defs";
    }

    /**
     * @param projection projection name followed by comma separated parameters
     * @param datum name of datum
     * @return projection definition
     * @throws IllegalArgumentException for empty or incorrect parameters
     */
    public static String buildProjection(String projection, String datum) {
        if (TextUtils.isEmpty(projection)
                || TextUtils.isEmpty(datum)) {
            throw new IllegalArgumentException("Parameters cannot be empty!");
        }

        List<String> split = StringSplitter.split(projection, ",");
        // First comma-separated field is the projection name; the rest are numeric parameters.
        if (split == null || split.size() == 0 || !StringUtils.isNotEmpty(split.get(0))) {
            throw new IllegalArgumentException("Incorrect projection parameters:" + projection);
        }
        String name = split.get(0);

        String datumParams = getDatumParams(datum);
        // Transverse Mercator must be tested before isMercator, whose substring "mercator" would
        // also match it.
        if (isTransverseMercator(name)) {
            if (split.size() < 6) {
                throw new IllegalArgumentException("Incorrect Transverse Mercator parameters:" + projection);
            }
            // Expected order: name, centre lon, centre lat, scale, false easting, false northing,
            // e.g. "Transverse Mercator,15,0,0.9996,500000,0".
            double centerLon = NumberParser.parseDouble(split.get(1));
            double centerLat = NumberParser.parseDouble(split.get(2));
            double scale = NumberParser.parseDouble(split.get(3));
            double falseEasting = NumberParser.parseDouble(split.get(4));
            double falseNorthing = NumberParser.parseDouble(split.get(5));
            return buildTransverseMercatorProj(centerLon, centerLat, scale,
                    falseEasting, falseNorthing, datumParams);
        } else if (isUtm(name)) {
            if (split.size() < 2 || TextUtils.isEmpty(split.get(1))) {
                throw new IllegalArgumentException("Incorrect UTM parameters:" + projection);
            }
            int zone = NumberParser.parseInt(split.get(1));
            // Only the zone is read; the result is always northern hemisphere.
            return buildUtmProjWithDatum(zone, datumParams);
        } else if (isMercator(name)) {
            // getDatumParams returns this exact string for WGS84, for empty and for unknown
            // datums, so all of them take this branch.
            if (datumParams.equals("+ellps=WGS84 +towgs84=0,0,0")) {
                return ProjFactoryImpl.buildMercatorWgs84Proj();
            }
            return buildMercatorProj(datumParams);
        } else if (isSwissGrid(name)) {
            return buildSwissObliqueMercatorProj(datumParams);
        } else if (isEquirectangular(name)) {
            float trueScaleLatitude = 0.0f;
            // Second field is optional; without it the true-scale latitude stays 0.
            if (split.size() > 1) {
                trueScaleLatitude = NumberParser.parseFloat(split.get(1));
            }
            return buildEquidistantCylindricalProj(datumParams, trueScaleLatitude);
        } else {
            return ProjFactoryImpl.buildDefaultProj(datumParams);
        }
    }

    public static String getDatumParams(String datum) {
        // Null or empty datum falls back to WGS84 parameters.
        if (datum == null || datum.length() == 0) {
            return  "+ellps=WGS84 +towgs84=0,0,0";
        }
        // Lower-cased once; later equalsIgnoreCase checks against mixed-case literals still match.
        String d = datum.toLowerCase();
        // Substring checks catch variants such as "Pulkovo 1942 (S42)". This runs before the WGS84
        // check, so such names never fall through to it.
        if (d.contains("pulkovo 1942") || d.contains("s42") || d.contains("s-42")) {
            return  "+ellps=krass +towgs84=23.92,-141.27,-80.9,-0,0.35,0.82,-0.12";
        }

        if (d.equalsIgnoreCase("Potsdam Rauenberg DHDN")) {
            return "+ellps=bessel +towgs84=598.1,73.7,418.2,0.202,0.045,-2.455,6.7";
        }

        if (d.equalsIgnoreCase("ch-1903")) {
            return "+ellps=bessel +towgs84=674.4,15.1,405.3,0,0,0,0";
        }

        if (d.equalsIgnoreCase("Rome 1940")) {
            return "+ellps=intl +towgs84=-104.1,-49.1,-9.9,0.971,-2.917,0.714,-11.68";
        }

        if (d.equalsIgnoreCase("Australian Geocentric 1994") || d.equalsIgnoreCase("GDA94")) {
            return "+ellps=GRS80 +towgs84=0,0,0,0,0,0,0";
        }

        if (d.contains("wgs84") || d.contains("wgs 84") || d.contains("wgs 1984")) {
            return "+ellps=WGS84 +towgs84=0,0,0";
        }

        // Any unrecognised datum silently becomes WGS84; callers cannot tell it was not found.
        return  "+ellps=WGS84 +towgs84=0,0,0";
    }

    /**
     * Gets the EPSG code from a CRS definition.
     *
     * @param def the CRS definition
     * @return code parsed from the last 'part' of the definition, 0 for empty definition
     */
    public static int getEpsgCode(String def) {
        // Null or empty gives 0, which is not a valid code.
        if (!StringUtils.isNotEmpty(def)) {
            return 0;
        }

        // Checked first because its suffix is not numeric and would fail the parsing below.
        if (def.equals("IGNF:LAMB93")) {
            return 7527;
        }

        // Takes text after the last ':' and then after the last '/'. Example:
        // "urn:ogc:def:crs:EPSG::3857" gives "3857", and "EPSG:4326" gives "4326".
        final String epsgCode = def.substring(def.lastIndexOf(":") + 1);
        final String epsgPart = epsgCode.substring(epsgCode.lastIndexOf("/") + 1);

        // we use some default values that from the practical point of view actually represent same CRS (WGS84)
        if (epsgPart.equals("CRS84") || epsgPart.equals("WGS84") || epsgPart.equals("WGS84G") || epsgPart.equalsIgnoreCase("globalcrs84pixel") || epsgPart.equalsIgnoreCase("googlemapscompatible")) {
            return 4326;
        }

        // Any other non-numeric suffix is passed to NumberParser unchanged; its result decides the
        // return value.
        return NumberParser.parseInt(epsgPart);
    }

    public static String buildCylEqualAreaWgs84Proj() {
        return "+proj=cea +lon_0=0 +x_0=0 +y_0=0 +lat_ts=45 +ellps=WGS84 +datum=WGS84 +units=m +no_defs";
    }

    public static String buildWebMercatorProj() {
        return "+proj=merc +lon_0=0 +k=1 +x_0=0 +y_0=0 +ellps=WGS84 +datum=WGS84 +units=m +no_defs";
    }

    public static boolean isSupportedEpsg(int code) {
        // Only these three codes count as supported; everything else returns false.
        switch (code) {
            case 2180:
            case 3006:
            case 4326:
                return true;

            default:
                return false;
        }
    }
}
