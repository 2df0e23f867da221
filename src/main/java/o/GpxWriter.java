/*
 * Serializes waypoints, geocaches, tracks and routes into GPX XML text, choosing between the 1.0
 * and 1.1 element layouts from the document's version. The constructor writes the XML declaration
 * and opens the root element at once, so the root is open before the base class calls any of the
 * overridden hooks. Waypoints go through writeWaypoint, which branches into a plain-waypoint body
 * or a geocache body; tracks go through writeTrackBegin, writeSegmentStart, writePoint,
 * writeSegmentEnd and writeTrackEnd; writeFooter closes the root and must come last. Two fields
 * carry state between calls: useTrackTime is set per track and read for each point, and
 * waypointPrefix is shared by the helpers that generate names for a geocache's child waypoints.
 */
package o;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes points, geocaches, tracks and routes in GPX 1.0 or 1.1 format.
 */
public class GpxWriter extends XmlWriterBase {
    /**
     * Source of the GPX version, creator, route flag and hidden flag; almost every write method
     * checks it to pick element names or to include or skip version-specific output.
     */
    private final GpxDocument document;
    /**
     * Letter used to build generated child-waypoint names such as "L0". writeGeocache resets it to
     * 'L' for each cache, collectPrefixes reads it, and nextWaypointName moves it to the next
     * letter once digits 0–9 are taken.
     */
    private char waypointPrefix;
    /**
     * Set once per track in writeTrackBegin and read by writePoint for every point of that track,
     * so point times are written only for tracks longer than 1000 units of getLength.
     */
    private boolean useTrackTime;

    /**
     * The document is assigned before writeHeader runs because the header reads its version and
     * creator; the base class must already provide a usable writer() once super returns.
     */
    public GpxWriter(OutputTarget target, String systemName, boolean isRoute,
                     boolean supportAscii, GpxDocument document) {
        super(target, systemName, isRoute, supportAscii);
        this.document = document;
        writeHeader();
    }

    /**
     * Emits the declaration with the configured charset name, then the opening gpx tag with its
     * namespaces. The tag is left open; writeFooter closes it.
     */
    private void writeHeader() {
        writer().println("<?xml version=\"1.0\" encoding=\"" + EncodingSettings.INSTANCE.getCharsetName() + "\" standalone=\"yes\"?>");
        // The 1.1 branch also declares the gpxx and gpxtpx prefixes; the extension code below
        // writes elements with those prefixes only when the version is 1.1, so each written prefix
        // has a declaration.
        if (document.getVersion() == GpxSettings.GpxVersion.V10) {
            writer().println("<gpx version=\"1.0\" creator=\"" + document.getCreator() + "\"");
            writer().println(" xmlns=\"http://www.topografix.com/GPX/1/0\"");
            writer().println(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            writer().println(" xmlns:locus=\"http://www.locusmap.eu\"");
            writer().println(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">");
        } else {
            writer().println("<gpx version=\"1.1\" creator=\"" + document.getCreator() + "\"");
            writer().println(" xmlns=\"http://www.topografix.com/GPX/1/1\"");
            writer().println(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            writer().println(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"");
            writer().println(" xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\"");
            writer().println(" xmlns:gpxtrkx=\"http://www.garmin.com/xmlschemas/TrackStatsExtension/v1\"");
            writer().println(" xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v2\"");
            writer().println(" xmlns:locus=\"http://www.locusmap.eu\">");
        }
        // Metadata exists only in 1.1. Its description is built from the app name and version and
        // escaped, and its time is the moment the header is written, not a data timestamp.
        if (document.getVersion() == GpxSettings.GpxVersion.V11) {
            writer().println("\t<metadata>");
            String desc = "File with points/tracks from " + AppInfo.INSTANCE.appName() + "/" + AppInfo.INSTANCE.versionName();
            desc = XmlHelper.INSTANCE.escape(desc);
            writer().println("\t\t<desc>" + desc + "</desc>");
            writer().println(String.format("\t\t<time>%s</time>", formatTime(System.currentTimeMillis())));
            writer().println("\t</metadata>");
        }
    }

    @Override
    protected void writeFooter() {
        // Closes the root opened in writeHeader; output written after this falls outside the gpx
        // element.
        writer().println("</gpx>");
    }

    @Override
    protected void writeWaypoint(Track waypoint) {
        // A waypoint is written when the document's hidden flag is set or the waypoint itself is
        // visible; otherwise it produces no output at all. Elevation is written here, before
        // either body method, because in GPX ele comes before time and name.
        if (document.isHidden() || waypoint.isVisible()) {
            TrackPoint location = waypoint.getLocation();
            writer().println(String.format("<wpt lat=\"%s\" lon=\"%s\">",
                    LabelFormatter.instance.formatDecimal(location.getLatitude(), CoordinateSettings.INSTANCE.getPrecision()),
                    LabelFormatter.instance.formatDecimal(location.getLongitude(), CoordinateSettings.INSTANCE.getPrecision())));

            writeElevation(location);
            if (waypoint.getGeocache() == null) {
                writeWaypointBody(waypoint, location);
            } else {
                writeGeocache(waypoint, location);
            }
        }
    }

    /**
     * Writes the rest of a plain waypoint after writeWaypoint has opened it: time, name, cmt,
     * desc, links, sym, hdop and extensions, in that order, then closes the wpt element. The order
     * follows the GPX element sequence, so new elements must be inserted at the matching position.
     */
    private void writeWaypointBody(Track waypoint, TrackPoint location) {
        // The waypoint's own time wins; a value of 0 falls back to the location's time. If both
        // are non-positive, writeTime writes nothing, so the element is simply left out.
        long time = waypoint.getTime() == 0
                ? location.getTime()
                : waypoint.getTime();
        writeTime(time);
        writer().println(String.format("\t<name>%s</name>", XmlHelper.INSTANCE.escape(waypoint.getName())));

        // The cmt element takes the value of field 31; when that is null or empty it takes field
        // 109 (the street) instead; when both are empty no cmt is written.
        String comment = waypoint.getField(31);
        String street = waypoint.getField(109);
        if (StringUtils.isNotEmpty(comment)) {
            writer().println(String.format("\t<cmt>%s</cmt>", XmlHelper.INSTANCE.escape(comment)));
        } else if (StringUtils.isNotEmpty(street)) {
            writer().println(String.format("\t<cmt>%s</cmt>", XmlHelper.INSTANCE.escape(street)));
        }

        // The stored description is skipped only when HTML export is off, the waypoint carries
        // flag 52 and HtmlConverter reports the text as encoded. When HTML export is on, the
        // stored text is replaced entirely by HtmlConverter output built from the whole waypoint.
        String descriptionField = waypoint.getField(30);
        boolean skipInvisibleDescription = !exportHtmlDescription
                && IconNames.hasFlag(waypoint, (byte) 52)
                && HtmlConverter.isEncoded(descriptionField);
        if (!skipInvisibleDescription) {
            if (exportHtmlDescription) {
                descriptionField = HtmlConverter.INSTANCE.format(waypoint, "#ff000000", true,
                        null, null, 60);
            }
            if (StringUtils.isNotEmpty(descriptionField)) {
                writer().println(String.format("\t<desc>%s</desc>", XmlHelper.INSTANCE.format(descriptionField)));
            }
        }

        // Links come from the waypoint's contacts plus any extracted from them (see collectLinks);
        // writeLinks decides how many the version allows.
        writeLinks(collectLinks(waypoint));

        // Add icon if present
        String icon = null;
        // A turn type that hasTurn accepts overrides the attribute icon name, so navigation points
        // get the turn's name as their symbol.
        String iconName = AttributeUtil.iconName(waypoint);
        TurnType turnType = IconNames.turnType(waypoint);
        if (IconNames.hasTurn(turnType)) {
            iconName = turnType.getName();
        }
        if (StringUtils.isNotEmpty(iconName)) {
            boolean appIcon = false;
            String symbol = iconName;
            // Derives the sym text by keeping what follows the last colon and then dropping from
            // the last dot. Example: "set:flag.png" gives appIcon true and symbol "flag"; "flag"
            // stays "flag" with appIcon false.
            int index = iconName.lastIndexOf(":");
            if (index != -1) {
                appIcon = true;
                symbol = iconName.substring(index + 1);
            }
            index = symbol.lastIndexOf(".");
            if (index != -1) {
                symbol = symbol.substring(0, index);
            }

            writer().println(String.format("\t<sym>%s</sym>", XmlHelper.INSTANCE.escape(symbol)));
            // Only colon-style names in 1.1 also produce an icon extension line, and it carries
            // the full unmodified icon name; writeExtensions places it first in the extensions
            // block.
            if (appIcon && document.getVersion() == GpxSettings.GpxVersion.V11) {
                icon = String.format("\t\t<%s>%s</%1$s>\n", "locus:icon",
                        XmlHelper.INSTANCE.escape(iconName));
            }
        }

        // hdop follows sym in the GPX sequence, and extensions must be the last child before the
        // closing tag.
        writeHdop(location);
        writeExtensions(waypoint, icon);
        writer().println("</wpt>");
    }

    /**
     * Builds all waypoint extension markup in one buffer and hands it to writeExtensionsBlock,
     * which writes nothing for an empty buffer, so a waypoint with no extras gets no extensions
     * element.
     */
    private void writeExtensions(Track waypoint, String icon) {
        StringBuilder waypointExtension = new StringBuilder();
        if (null != icon) {
            waypointExtension.append(icon);
        }

        // Address, phones, emails, routing values and turn action all require both non-null
        // contacts and version 1.1. With version 1.0 or null contacts, even routing fields and
        // turn types that are present are left out.
        if (null != waypoint.getContacts() && document.getVersion() == GpxSettings.GpxVersion.V11) {
            // Add address element if needed
            StringBuilder addressBuilder = new StringBuilder();
            // Each address part is optional and appended in the fixed order street, city, state,
            // country, postal code; the Address wrapper is added only if at least one part was
            // found.
            if (null != waypoint.getField(50)) {
                addressBuilder.append(String.format("\t\t\t\t<gpxx:StreetAddress>%s</gpxx:StreetAddress>\n",
                        XmlHelper.INSTANCE.escape(waypoint.getField(50))));
            }
            if (null != waypoint.getField(51)) {
                addressBuilder.append(String.format("\t\t\t\t<gpxx:City>%s</gpxx:City>\n",
                        XmlHelper.INSTANCE.escape(waypoint.getField(51))));
            }
            if (null != waypoint.getField(52)) {
                addressBuilder.append(String.format("\t\t\t\t<gpxx:State>%s</gpxx:State>\n",
                        XmlHelper.INSTANCE.escape(waypoint.getField(52))));
            }
            if (null != waypoint.getField(54)) {
                addressBuilder.append(String.format("\t\t\t\t<gpxx:Country>%s</gpxx:Country>\n",
                        XmlHelper.INSTANCE.escape(waypoint.getField(54))));
            }
            if (null != waypoint.getField(53)) {
                addressBuilder.append(String.format("\t\t\t\t<gpxx:PostalCode>%s</gpxx:PostalCode>\n",
                        XmlHelper.INSTANCE.escape(waypoint.getField(53))));
            }
            // Collects the address and phone entries; the WaypointExtension wrapper is emitted
            // only when this holds something.
            StringBuilder waypointExtensionBuilder = new StringBuilder();
            if (addressBuilder.length() > 0) {
                waypointExtensionBuilder.append("\t\t\t<gpxx:Address>\n");
                waypointExtensionBuilder.append(addressBuilder.toString());
                waypointExtensionBuilder.append("\t\t\t</gpxx:Address>\n");
            }

            // Add phone element if present
            List<ExtraData.Link> phones = waypoint.getContacts().getPhones();
            for (int i = 0, size = phones.size(); i < size; i++) {
                ExtraData.Link phone = phones.get(i);
                // The Category attribute is added only when the phone's text is non-empty; the
                // number itself is taken from the link's href.
                waypointExtensionBuilder.append(String.format("\t\t\t<gpxx:PhoneNumber%s>",
                        StringUtils.isNotEmpty(phone.getText()) ? " Category=\"" + XmlHelper.INSTANCE.escape(phone.getText()) + "\"" : ""));
                waypointExtensionBuilder.append(XmlHelper.INSTANCE.escape(phone.getHref()));
                waypointExtensionBuilder.append("</gpxx:PhoneNumber>\n");
            }

            if (waypointExtensionBuilder.length() > 0) {
                waypointExtension.append("\t\t<gpxx:WaypointExtension>\n");
                waypointExtension.append(waypointExtensionBuilder.toString());
                waypointExtension.append("\t\t</gpxx:WaypointExtension>\n");
            }

            // Add email
            for (ExtraData.Link email : waypoint.getContacts().getEmails()) {
                // One element per email, with a label attribute only when the link text is
                // non-empty.
                waypointExtension.append(String.format("\t\t<%s%s>%s</%1$s>\n", "locus:email",
                        StringUtils.isNotEmpty(email.getText()) ? " label=\"" + XmlHelper.INSTANCE.escape(email.getText()) + "\"" : "",
                        XmlHelper.INSTANCE.escape(email.getHref())));
            }

            // Add routing distances and time if present
            if (null != waypoint.getField(101)) {
                // Routing distance, time and speed are each written only when their field is
                // non-null, using the stored string as it is.
                waypointExtension.append(String.format("\t\t<%s>%s</%1$s>\n", "locus:rteDistance",
                        waypoint.getField(101)));
            }
            if (null != waypoint.getField(102)) {
                waypointExtension.append(String.format("\t\t<%s>%s</%1$s>\n", "locus:rteTime",
                        waypoint.getField(102)));
            }
            if (null != waypoint.getField(103)) {
                waypointExtension.append(String.format("\t\t<%s>%s</%1$s>\n", "locus:rteSpeed",
                        waypoint.getField(103)));
            }
            String street = waypoint.getField(109);
            if (StringUtils.isNotEmpty(street)) {
                waypointExtension.append(String.format("\t\t<%s>%s</%1$s>\n", "locus:rteStreet",
                        XmlHelper.INSTANCE.escape(street)));
            }
            TurnType turnType = IconNames.turnType(waypoint);
            // Any defined turn type is written as the point action; an unannounced PASS_PLACE gets
            // "_silent" appended to its name.
            if (turnType != TurnType.UNDEFINED) {
                String turnName = turnType.getName();
                if (turnType == TurnType.PASS_PLACE && !IconNames.isAnnounced(waypoint)) {
                    turnName += "_silent";
                }
                waypointExtension.append(String.format("\t\t<%s>%s</%1$s>\n", "locus:rtePointAction",
                        turnName));
            }
        }

        // Add backup of original final destination if present
        if (waypoint.getGeocache() != null) {
            // The before-correction coordinates are written only for a geocache with a final
            // location, in either version and whether or not contacts exist. The wrapper declares
            // its namespace inline because the header does not declare it.
            StringBuilder gsakExtension = new StringBuilder();
            EventData data = waypoint.getGeocache();
            if (data.hasFinalLocation()) {
                gsakExtension.append(String.format("\t\t\t<%s>%s</%1$s>\n", "gsak:LatBeforeCorrect",
                        data.getLatBeforeCorrect()));
                gsakExtension.append(String.format("\t\t\t<%s>%s</%1$s>\n", "gsak:LonBeforeCorrect",
                        data.getLonBeforeCorrect()));
            }
            if (gsakExtension.length() > 0) {
                waypointExtension.append("\t\t<gsak:wptExtension xmlns:gsak=\"http://www.gsak.net/xmlv1/6\">\n");
                waypointExtension.append(gsakExtension);
                waypointExtension.append("\t\t</gsak:wptExtension>\n");
            }
        }

        // Must be called after hdop and before the closing wpt tag so that extensions stay the
        // last child.
        writeExtensionsBlock(waypointExtension);
    }

    /**
     * Gathers the numbers already used after the current prefix letter among the cache's child
     * codes, so generated names don't collide with existing ones. Example: with prefix 'L' and
     * codes "L0", "L3", "S1", the result holds 0 and 3. waypointPrefix must be set before the
     * call.
     */
    private ColorList collectPrefixes(EventData data) {
        ColorList result = new ColorList();
        for (int i = 0, size = data.getWaypoints().size(); i < size; i++) {
            EventBuilder waypoint = (EventBuilder) data.getWaypoints().get(i);
            if (waypoint.getCode().startsWith(String.valueOf(waypointPrefix))) {
                String indexStr = waypoint.getCode().substring(1);
                int index = NumberParser.INSTANCE.parse(indexStr);
                result.add(index);
            }
        }
        return result;
    }

    /**
     * Returns the prefix plus the lowest digit 0–9 not yet in the set and records that digit.
     * Example: with {0, 1} it returns "L2" and the set becomes {0, 1, 2}. When all ten are taken,
     * it moves to the next letter and returns that letter plus "0". The set is not cleared, so
     * every later call also finds 0–9 taken and advances the letter again (M0, N0, …).
     */
    private String nextWaypointName(ColorList prefixes) {
        for (int i = 0; i < 10; i++) {
            if (!prefixes.contains(i)) {
                prefixes.add(i);
                return waypointPrefix + String.valueOf(i);
            }
        }
        waypointPrefix++;
        prefixes.add(0);
        return waypointPrefix + "0";
    }

    /**
     * Writes a geocache waypoint after writeWaypoint has opened it and written the elevation. It
     * writes the standard elements, then a cache block with attributes, descriptions and logs,
     * then extensions, and closes the wpt. Only after that closing tag does it write each child
     * waypoint, and possibly a synthetic final, as separate wpt elements.
     */
    private void writeGeocache(Track waypoint, TrackPoint location) {
        EventData data = waypoint.getGeocache();

        long time;
        // A positive hidden time is used; zero or negative falls back to the waypoint's time,
        // which writeTime may in turn skip.
        if (data.getHiddenTime() <= 0) {
            time = waypoint.getTime();
        } else {
            time = data.getHiddenTime();
        }
        writeTime(time);
        writer().println(String.format("\t<name>%s</name>", XmlHelper.INSTANCE.escape(data.getCacheCode())));

        String descriptionField = waypoint.getField(30);
        if (descriptionField != null) {
            writer().println(String.format("\t<desc>%s</desc>", XmlHelper.INSTANCE.format(descriptionField)));
        }

        // Write cache URL
        List<ExtraData.Link> links = collectLinks(waypoint);
        // The cache's own link is put first because version 1.0 writes only the first link, so the
        // cache URL survives in both versions.
        links.add(0, new ExtraData.Link(data.getCacheName(), data.getUrl()));
        writeLinks(links);
        // Write cache details
        boolean found = CacheHelper.INSTANCE.isFound(waypoint);
        if (found) {
            writer().println("\t<sym>Geocache Found</sym>");
        } else {
            writer().println("\t<sym>Geocache</sym>");
        }
        // The type name is escaped once and reused for both the type element and the cache type
        // element.
        String typeName = EventData.CacheType.fromId(data.getTypeId());
        typeName = XmlHelper.INSTANCE.escape(typeName);
        writer().println("\t<type>Geocache|" + typeName + "</type>");

        writeHdop(location);

        // The cache element declares its namespace inline; availability and archive state are
        // written as "True" or "False".
        writer().print("\t<groundspeak:cache id=\"" + data.getCacheId() + "\" ");
        writer().print("available=\"" + (data.isAvailable() ? "True" : "False") + "\" ");
        writer().print("archived=\"" + (data.isArchived() ? "True" : "False") + "\" ");
        writer().println("xmlns:groundspeak=\"http://www.groundspeak.com/cache/1/0/1\">");
        writer().println("\t\t<groundspeak:name>" + XmlHelper.INSTANCE.escape(data.getCacheName()) + "</groundspeak:name>");
        writer().println("\t\t<groundspeak:placed_by>" + XmlHelper.INSTANCE.escape(data.getPlacedBy()) + "</groundspeak:placed_by>");
        writer().println("\t\t<groundspeak:owner>" + XmlHelper.INSTANCE.escape(data.getOwner()) + "</groundspeak:owner>");
        writer().println("\t\t<groundspeak:type>" + typeName + "</groundspeak:type>");
        writer().println("\t\t<groundspeak:container>" + data.getContainer() + "</groundspeak:container>");

        writer().println("\t\t<groundspeak:attributes>");
        // Each attribute carries its id, inc as "1" or "0" from isEnabled, and a label from
        // CacheHelper.
        for (int i = 0; i < data.getCacheAttributes().size(); i++) {
            WaypointAttribute attribute = (WaypointAttribute) data.getCacheAttributes().get(i);
            writer().println(String.format("\t\t\t<groundspeak:attribute id=\"%s\" inc=\"%s\">%s</groundspeak:attribute>",
                    attribute.getId(), attribute.isEnabled() ? "1" : "0",
                    CacheHelper.INSTANCE.attributeLabel(attribute)));
        }
        writer().println("\t\t</groundspeak:attributes>");

        writer().println("\t\t<groundspeak:difficulty>" + data.getDifficulty() + "</groundspeak:difficulty>");
        writer().println("\t\t<groundspeak:terrain>" + data.getTerrain() + "</groundspeak:terrain>");
        // Favorite points are written only when the count is zero or more; a negative count leaves
        // the element out.
        if (data.getFavoritePoints() >= 0) {
            writer().println(String.format("\t\t<groundspeak:favorite_points>%s</groundspeak:favorite_points>",
                    data.getFavoritePoints()));
        }
        writer().println(String.format("\t\t<groundspeak:country>%s</groundspeak:country>", data.getCountry()));
        writer().println("\t\t<groundspeak:state>" + data.getState() + "</groundspeak:state>");

        // Write descriptions
        String[] descriptions = data.getDescriptions();
        // Index 0 holds the short description and index 1 the long one; each is written only when
        // its length is non-zero. The hints element is always written, even when empty.
        if (descriptions[0].length() > 0) {
            writer().println("\t\t<groundspeak:short_description html=\"True\">" +
                    XmlHelper.INSTANCE.format(descriptions[0]) + "</groundspeak:short_description>");
        }
        if (descriptions[1].length() > 0) {
            writer().println("\t\t<groundspeak:long_description html=\"True\">" +
                    XmlHelper.INSTANCE.format(descriptions[1]) + "</groundspeak:long_description>");
        }
        writer().println("\t\t<groundspeak:encoded_hints>" + XmlHelper.INSTANCE.format(data.getEncodedHints()) + "</groundspeak:encoded_hints>");

        // Write personal note if present
        if (StringUtils.isNotEmpty(data.getPersonalNote())) {
            writer().println(String.format("\t\t<groundspeak:personal_note>%s</groundspeak:personal_note>",
                    XmlHelper.INSTANCE.format(data.getPersonalNote())));
        }

        // Write logs
        writer().println("\t<groundspeak:logs>");
        // Stored logs are written with their id. The logs from CacheHelper.toLogItems for this
        // cache code follow without an id attribute, and get a finder element only when a user
        // name is set.
        for (int i = 0; i < data.getLogs().size(); i++) {
            LogItem log = (LogItem) data.getLogs().get(i);
            writer().println("\t\t<groundspeak:log id=\"" + log.getId() + "\">");
            writer().println("\t\t\t<groundspeak:date>" + formatDate(log.getDate()) + "</groundspeak:date>");
            writer().println("\t\t\t<groundspeak:type>" + LogTypes.getName(log.getType()) + "</groundspeak:type>");
            writer().println("\t\t\t<groundspeak:finder>" + XmlHelper.INSTANCE.escape(log.getFinder()) + "</groundspeak:finder>");
            writer().println("\t\t\t<groundspeak:text encoded=\"False\">" + XmlHelper.INSTANCE.format(log.getText()) + "</groundspeak:text>");
            writer().println("\t\t</groundspeak:log>");
        }

        for (LogItem foundLog : CacheHelper.INSTANCE.toLogItems(data.getCacheCode())) {
            writer().println("\t\t<groundspeak:log>");
            writer().println("\t\t\t<groundspeak:date>" + formatDate(foundLog.getDate()) + "</groundspeak:date>");
            writer().println("\t\t\t<groundspeak:type>" + LogTypes.getName(foundLog.getType()) + "</groundspeak:type>");
            String user = CacheHelper.INSTANCE.userName();
            if (StringUtils.isNotEmpty(user)) {
                writer().println("\t\t\t<groundspeak:finder>" + XmlHelper.INSTANCE.escape(user) + "</groundspeak:finder>");
            }
            writer().println("\t\t\t<groundspeak:text encoded=\"False\">" +
                    XmlHelper.INSTANCE.format(foundLog.getText()) + "</groundspeak:text>");
            writer().println("\t\t</groundspeak:log>");
        }
        writer().println("\t</groundspeak:logs>");

        writer().println("\t</groundspeak:cache>");

        // Write extensions
        writeExtensions(waypoint, (String) null);

        writer().println("</wpt>");

        // Write additional waypoints
        waypointPrefix = 'L';
        boolean finalReplaced = false;
        ColorList prefixes = null;
        // The set is built only when children exist; the loop below runs only in that case, so
        // nextWaypointName never receives null.
        if (data.getWaypoints().size() > 0) {
            prefixes = collectPrefixes(data);
        }
        for (int i = 0; i < data.getWaypoints().size(); i++) {
            EventBuilder child = (EventBuilder) data.getWaypoints().get(i);
            // A child lying within 0.0001 degrees of the cache location in both latitude and
            // longitude counts as the final, which suppresses the synthetic final written at the
            // end.
            if (java.lang.Math.abs(waypoint.getLocation().getLatitude() - child.getLat()) < 0.0001 &&
                    java.lang.Math.abs(waypoint.getLocation().getLongitude() - child.getLon()) < 0.0001) {
                finalReplaced = true;
            }

            String code;
            // A code of one character or none is replaced: "FI" when the symbol is "Final
            // Location" (any case), otherwise the next free generated name. Longer codes are kept
            // as they are.
            if (child.getCode().length() <= 1) {
                if (child.getSymbol().equalsIgnoreCase("Final Location")) {
                    code = "FI";
                } else {
                    code = nextWaypointName(prefixes);
                }
            } else {
                code = child.getCode();
            }
            // Write entry
            writeWaypointEntry(waypoint, child, code);
        }

        // Write final waypoint if present and not replaced by a real waypoint
        if (data.hasFinalLocation() && !finalReplaced) {
            EventBuilder final_point = new EventBuilder();
            final_point.setLat(waypoint.getLocation().getLatitude());
            final_point.setLon(waypoint.getLocation().getLongitude());
            final_point.setDescription("Final");
            final_point.setComment("FI");
            final_point.setSymbol("Final Location");
            writeWaypointEntry(waypoint, final_point, "FI");
        }
    }

    /**
     * Content is printed as it is because every fragment already ends with a newline; an empty
     * builder produces no extensions element.
     */
    private void writeExtensionsBlock(StringBuilder extensionContent) {
        String content = extensionContent.toString();
        if (StringUtils.isNotEmpty(content)) {
            writer().println("\t<extensions>");
            writer().print(content);
            writer().println("\t</extensions>");
        }
    }

    /**
     * A name of two characters or fewer gets the cache code from its third character on appended.
     * Example: "FI" with code "GC12AB" gives "FI12AB", while a kept code such as "ABC" stays
     * unchanged. navigationRef must carry a geocache, and the time comes from the parent waypoint.
     */
    private void writeWaypointEntry(Track navigationRef, EventBuilder waypoint, String name) {
        String waypointName = name;
        if ((waypointName.length() <= 2) && (navigationRef.getGeocache().getCacheCode().length() > 2)) {
            waypointName += navigationRef.getGeocache().getCacheCode().substring(2);
        }
        writer().println("<wpt lat=\"" + waypoint.getLat() + "\" lon=\"" + waypoint.getLon() + "\">");
        writeTime(navigationRef.getTime());
        writer().println("\t<name>" + waypointName + "</name>");
        if (StringUtils.isNotEmpty(waypoint.getComment())) {
            writer().println(String.format("\t<cmt>%s</cmt>", XmlHelper.INSTANCE.format(waypoint.getComment())));
        }
        writer().println("\t<desc>" + XmlHelper.INSTANCE.format(waypoint.getDescription()) + "</desc>");
        writer().println("\t<sym>" + waypoint.getSymbol() + "</sym>");
        writer().println("\t<type>Waypoint|" + waypoint.getSymbol() + "</type>");
        writer().println("</wpt>");
    }

    @Override
    public void writeTrack(String name, String description, Track2 track) {
        // The track is rebuilt by TrackNames.build in TRACK_WITH_NAVIGATION mode before the base
        // class drives the begin, segment, point and end hooks.
        super.writeTrack(name, description, TrackNames.build(track, TrackOptions.TrackMode.TRACK_WITH_NAVIGATION));
    }

    @Override
    protected void writeTrackBegin(String trackName, String description, Track2 track) {
        // Computed here before any point is written, because writePoint reads it for every point
        // of this track.
        useTrackTime = track.getStats().getLength() > 1000L;

        // Routes and tracks share this method; only the element name differs, and writeTrackEnd
        // closes with the matching name.
        writer().println(document.isRoute() ? "<rte>" : "<trk>");
        writer().println(String.format("<name>%s</name>", XmlHelper.INSTANCE.escape(trackName)));
        if (StringUtils.isNotEmpty(description)) {
            writer().println(String.format("<desc>%s</desc>", XmlHelper.INSTANCE.format(description)));
        }
        List<ExtraData.Link> urls = collectLinks(track);
        writeLinks(urls);

        StringBuilder trackExtension = new StringBuilder();
        // Line style, activity and compute settings are written only in 1.1; in 1.0 the builder
        // stays empty and no extensions element appears.
        if (document.getVersion() == GpxSettings.GpxVersion.V11) {
            // Add Locus line style if visible
            GeoDataStyle style = StyleLookup.forTrack(track);
            // The style block appears only when a line style exists and is visible.
            if ((style.getLineStyle() != null) && style.getLineStyle().isVisible()) {
                LineStyle source = style.getLineStyle();
                trackExtension.append("\t\t<line xmlns=\"http://www.topografix.com/GPX/gpx_style/0/2\">\n");
                // Color is split into an RGB hex value and a separate opacity of alpha / 255
                // rounded to two decimals. Example: alpha 128 gives 0.50, alpha 255 gives 1.00.
                trackExtension.append(String.format("\t\t\t<color>%s</color>\n", ColorUtils.INSTANCE.hexWithoutAlpha(
                        style.getLineStyle().getColor(), true)));
                trackExtension.append(String.format("\t\t\t<opacity>%s</opacity>\n", LabelFormatter.instance.formatDecimal(
                        ColorUtils.INSTANCE.alpha(style.getLineStyle().getColor()) / 255.0, 2)));
                trackExtension.append(String.format("\t\t\t<width>%s</width>\n", LabelFormatter.instance.formatFixed(
                        style.getLineStyle().getWidth(), 1, 1)));
                trackExtension.append("\t\t\t<extensions>\n");
                // The base color is written again as full hex including alpha.
                trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsColorBase",
                        ColorUtils.INSTANCE.toHex(style.getLineStyle().getColor(), true)));
                // The symbol color is written only alongside a symbol.
                if (source.hasSymbol()) {
                    trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsSymbol",
                            source.getSymbol().name()));
                    trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsColorSymbol",
                            ColorUtils.INSTANCE.toHex(style.getLineStyle().getSymbolColor(), true)));
                }
                // Coloring mode and its bounds are written only for modes other than SIMPLE.
                if (source.getColoring() != LineStyle.Coloring.SIMPLE) {
                    trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsColoring",
                            source.getColoring().name()));
                    // Altitude bounds are written only when the stored minimum is set ("true" or
                    // a number other than 0). The same applies to slope bounds below.
                    if ((source.getColoring() == LineStyle.Coloring.BY_ALTITUDE) &&
                            NumberParser.INSTANCE.isValid(source.getValue(LineStyle.Key.altitudeMin()))) {
                        trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsColoringAltMin",
                                source.getValue(LineStyle.Key.altitudeMinValue())));
                        trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsColoringAltMax",
                                source.getValue(LineStyle.Key.altitudeMaxValue())));
                    }
                    if ((source.getColoring() == LineStyle.Coloring.BY_SLOPE) &&
                            NumberParser.INSTANCE.isValid(source.getValue(LineStyle.Key.slopeMin()))) {
                        trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsColoringSlopeMin",
                                source.getValue(LineStyle.Key.slopeMinValue())));
                        trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsColoringSlopeMax",
                                source.getValue(LineStyle.Key.slopeMaxValue())));
                    }
                }
                // Width and units are always written inside a visible style, while outline and
                // fill colors appear only when present.
                trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsWidth",
                        source.getWidth()));
                trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsUnits",
                        source.getUnits().name()));
                if (source.hasOutline()) {
                    trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsColorOutline",
                            ColorUtils.INSTANCE.toHex(style.getLineStyle().getOutlineColor(), true)));
                }
                if (source.hasFill()) {
                    trackExtension.append(String.format("\t\t\t\t<%s>%s</%1$s>\n", "locus:lsColorFill",
                            ColorUtils.INSTANCE.toHex(style.getLineStyle().getFillColor(), true)));
                }
                trackExtension.append("\t\t\t</extensions>\n\t\t</line>\n");
            }

            // Add activity if non-default
            ActivityItem activity = ActivityRegistry.INSTANCE.byId(track.routeTypeId());
            // An activity id of 0 is treated as the default and not written.
            if (activity.getId() != 0) {
                trackExtension.append(String.format("\t\t<%s>%s</%1$s>\n", "locus:activity",
                        activity.getKey()));
            }

            // Add track computing type if flagged
            if (track.getField(120) != null) {
                trackExtension.append(String.format("\t\t<%s>%s</%1$s>\n", "locus:rteComputeType",
                        track.getField(120)));
            }
            if (track.getField(121) != null) {
                trackExtension.append(String.format("\t\t<%s>%s</%1$s>\n", "locus:rteSimpleRoundabouts",
                        track.getField(121)));
            }
        }
        writeExtensionsBlock(trackExtension);
    }

    @Override
    protected void writeSegmentStart(TrackPoint previousPoint) {
        // Routes have no segments, so route points sit directly under rte; tracks wrap each
        // segment in trkseg.
        if (!document.isRoute()) {
            writer().println("<trkseg>");
        }
    }

    @Override
    protected void writePoint(int status, TrackPoint location) {
        // Extension markup for the point is collected here and written last, after hdop, through
        // writeExtensionsBlock.
        StringBuilder extension = new StringBuilder();

        // Element name and coordinate precision follow the same rules as waypoints; elevation
        // precedes time as GPX requires.
        writer().print(document.isRoute() ? "<rtept" : "<trkpt");
        writer().println(String.format(" lat=\"%s\" lon=\"%s\">",
                LabelFormatter.instance.formatDecimal(location.getLatitude(), CoordinateSettings.INSTANCE.getPrecision()),
                LabelFormatter.instance.formatDecimal(location.getLongitude(), CoordinateSettings.INSTANCE.getPrecision())));

        writeElevation(location);
        if (useTrackTime) {
            writeTime(location.getTime());
        }

        // Write course and speed values only in GPX 1.0 and in tracks, not in routes.
        if ((document.getVersion() == GpxSettings.GpxVersion.V10) && !document.isRoute()) {
            // In 1.1 the same course and speed values go into the track point extension below
            // instead.
            if (location.hasCourse()) {
                writer().println("\t<course>" + LabelFormatter.instance.formatDecimal(location.getCourse(), 3) + "</course>");
            }
            if (location.hasSpeed()) {
                writer().println("\t<speed>" + LabelFormatter.instance.formatDecimal(location.getSpeed(), 2) + "</speed>");
            }
        }

        // Write other values
        writeHdop(location);
        // Power is added for both versions and sits outside the TrackPointExtension wrapper.
        if (location.hasPower()) {
            extension.append("\t\t<power>");
            extension.append(location.getPower());
            extension.append("</power>\n");
        }

        // The wrapper is emitted only when at least one of temperature, heart rate, cadence, speed
        // or course is present.
        if (document.getVersion() == GpxSettings.GpxVersion.V11) {
            StringBuilder extensionsBuilder = new StringBuilder();
            if (location.hasAtemp()) {
                extensionsBuilder.append("\t\t\t<gpxtpx:atemp>");
                extensionsBuilder.append(location.getAtemp());
                extensionsBuilder.append("</gpxtpx:atemp>\n");
            }
            if (location.hasHr()) {
                extensionsBuilder.append("\t\t\t<gpxtpx:hr>");
                extensionsBuilder.append(location.getHr());
                extensionsBuilder.append("</gpxtpx:hr>\n");
            }
            if (location.hasCad()) {
                extensionsBuilder.append("\t\t\t<gpxtpx:cad>");
                extensionsBuilder.append(location.getCad());
                extensionsBuilder.append("</gpxtpx:cad>\n");
            }
            if (location.hasSpeed()) {
                extensionsBuilder.append("\t\t\t<gpxtpx:speed>");
                extensionsBuilder.append(location.getSpeed());
                extensionsBuilder.append("</gpxtpx:speed>\n");
            }
            if (location.hasCourse()) {
                extensionsBuilder.append("\t\t\t<gpxtpx:course>");
                extensionsBuilder.append(location.getCourse());
                extensionsBuilder.append("</gpxtpx:course>\n");
            }
            if (extensionsBuilder.length() > 0) {
                extension.append("\t\t<gpxtpx:TrackPointExtension>\n");
                extension.append(extensionsBuilder);
                extension.append("\t\t</gpxtpx:TrackPointExtension>\n");
            }
        }

        writeExtensionsBlock(extension);
        // Closes with the same element name that was opened above.
        writer().println(document.isRoute() ? "</rtept>" : "</trkpt>");
    }

    @Override
    protected void writeSegmentEnd() {
        if (!document.isRoute()) {
            writer().println("</trkseg>");
        }
    }

    @Override
    protected void writeTrackEnd() {
        // Must match the opening element chosen in writeTrackBegin.
        writer().println(document.isRoute() ? "</rte>" : "</trk>");
    }

    /**
     * A time of zero or less means no time, so the element is omitted instead of writing an epoch
     * value.
     */
    private void writeTime(long rawTime) {
        if (rawTime <= 0) {
            return;
        }
        writer().println(String.format("\t<time>%s</time>", formatTime(rawTime)));
    }

    /**
     * Elevation is written with two decimals only when the location has one.
     */
    private void writeElevation(TrackPoint location) {
        if (location.hasElevation()) {
            String elevation = LabelFormatter.instance.formatDecimal(location.getElevation(), 2);
            writer().println(String.format("\t<ele>%s</ele>", elevation));
        }
    }

    /**
     * HDOP is written with two decimals only when present; callers place it after sym or type to
     * keep GPX order.
     */
    private void writeHdop(TrackPoint location) {
        if (location.hasHdop()) {
            String hdop = LabelFormatter.instance.formatDecimal(location.getHdop(), 2);
            writer().println(String.format("\t<hdop>%s</hdop>", hdop));
        }
    }

    /**
     * Returns a new mutable list (writeGeocache inserts into it): first the contacts' links, then
     * links from LinkExtractor with normalized hrefs. Extracted links whose normalized href is
     * empty are dropped, and kept ones lose their text.
     */
    private List<ExtraData.Link> collectLinks(Element navigationRef) {
        List<ExtraData.Link> result = new ArrayList<>();
        if (navigationRef.getContacts() != null) {
            result.addAll(navigationRef.getContacts().getLinks());
        }

        for (ExtraData.Link link : LinkExtractor.extract(navigationRef.getContacts())) {
            String href = normalizeLink(link.getHref());
            if (StringUtils.isNotEmpty(href)) {
                result.add(new ExtraData.Link(href));
            }
        }
        return result;
    }

    /**
     * Null or empty input writes nothing. Version 1.0 writes only the first link as url with an
     * optional urlname; version 1.1 writes every link as a link element with an optional text
     * child.
     */
    private void writeLinks(List<ExtraData.Link> urls) {
        if (null == urls || 0 == urls.size()) {
            return;
        }

        switch (document.getVersion()) {
            case V10:
                ExtraData.Link link = urls.get(0);
                writer().println(String.format("\t<url>%s</url>", XmlHelper.INSTANCE.escape(link.getHref())));
                if (StringUtils.isNotEmpty(link.getText())) {
                    writer().println(String.format("\t<urlname>%s</urlname>", XmlHelper.INSTANCE.escape(link.getText())));
                }
                break;

            case V11:
                for (int i = 0, size = urls.size(); i < size; i++) {
                    link = urls.get(i);
                    writer().println(String.format("\t<link href=\"%s\">", XmlHelper.INSTANCE.escape(link.getHref())));
                    if (StringUtils.isNotEmpty(link.getText())) {
                        writer().println(String.format("\t\t<text>%s</text>", XmlHelper.INSTANCE.escape(link.getText())));
                    }
                    writer().println("\t</link>");
                }
                break;
        }
    }
}
