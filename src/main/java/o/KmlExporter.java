package o;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dradenia.android.library.core.utils.io.zip.UtilsZip;
import com.dradenia.locus.core.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import app.Logger4;

/**
 * KML export class.
 */
public class KmlExporter extends ExporterBase {

	/**
	 * Zip file output.
	 */
	private final boolean zipOutput;

	// export points even if they are filtered out
	private final boolean ignoreFilter;

	// styles for points
	private final HashMap<String, String> placemarkStyles;
	// styles for tracks
	private final HashMap<String, String> trackStyles;
	// directory used for zipping
	private final File exportDir;

	/**
	 * Set per track in writeTrackStart: true when the track's style has fill enabled, which
	 * switches the track from LineStrings inside a MultiGeometry to a single Polygon.
	 */
	private boolean isPolygon;
	/**
	 * Count of segments started in the current track; reset to 0 for each track, so 1 marks the
	 * first segment.
	 */
	private int pointIndex;

	/**
	 * Size of file at before filling by KML data.
	 */
	private long fileSizeAtStart;

	/**
	 * Final path to the created file.
	 */
	private String resultPath;

	/**
	 * Whether include track timestamps to output.
	 */
	private final boolean includeTimestamps;

	/**
	 * Basic constructor.
	 * @param output export output
	 * @param originPath info about original holder
	 * @param embedStyles <b>true</b> store styles directly to file.
	 * @param writePhotos export placemark attachments?
	 * @param zipOutput compress result to KMZ file
	 * @param withTimeStamps whether include track timestamps to output
	 * @param ignoreFilter export points even if they are filtered out
	 */
	public KmlExporter(ExportOutput output, String originPath, boolean embedStyles,
			boolean writePhotos, boolean zipOutput, boolean withTimeStamps,
					   boolean ignoreFilter) {
		// The header is written here, before the fields below are set, so writeHeader must not
		// read zipOutput, includeTimestamps, ignoreFilter or the style maps.
		super(output, originPath, embedStyles, writePhotos);

		// clean export directory
		exportDir = new File(AppDirs.getDir(
				AppDirs.DirType.TEMP), "export/");
		// Removes files left in the shared temp export directory by an earlier export, so they are
		// not packed into this KMZ.
		FileUtils2.INSTANCE.deleteRecursive(exportDir);

		// write KML header
		writeHeader();

		// prepare temp file and prepare variables
		this.zipOutput = zipOutput;
		// Starts as the KML path; afterCloseAction replaces it with the KMZ path only when zipping
		// succeeds.
		this.resultPath = super.getFilePath();
		this.includeTimestamps = withTimeStamps;
		this.ignoreFilter = ignoreFilter;

		// prepare styles
		placemarkStyles = new HashMap<String, String>();
		trackStyles = new HashMap<String, String>();

		// pass
		if (writePhotos && zipOutput) {
			// Set only for zipped output; pointStyleString hard-codes the same "files/" prefix in
			// icon hrefs, so these two must change together.
			this.photosDir = new File(exportDir, "files");
			this.photosDirName = "files/";
			FileUtils2.INSTANCE.createDirs(exportDir);
		}
    }

	// ---------------------------------------------------
	// FILE MANIPULATION
	// ---------------------------------------------------

	/**
	 * Write KML file header.
	 */
	private void writeHeader() {
		// root element
		writer().println("<?xml version=\"1.0\" encoding=\""
				+ TextEncoding.INSTANCE.getName() + "\"?>");
		// The gx and atom prefixes declared here are used later by gx:TimeStamp, gx:physicalWidth
		// and atom:author.
		writer().println("<kml xmlns=\"http://www.opengis.net/kml/2.2\""
				+ " xmlns:gx=\"http://www.google.com/kml/ext/2.2\""
				+ " xmlns:atom=\"http://www.w3.org/2005/Atom\">");
		writer().println("<Document>");
		// dataset name
		if (StringUtils.isNotEmpty(getExportName())) {
			writer().println(String.format("\t<name>%s</name>",
					FileUtils2.INSTANCE.getNameWithoutExtension(getExportName())));
		}
		// author
		writer().println("\t<atom:author><atom:name>Locus (Android)</atom:name></atom:author>");
		// Flush before reading the length so fileSizeAtStart counts every header byte;
		// afterCloseAction copies exactly that many bytes and then inserts the styles, which
		// places them inside <Document>.
		writer().flush();

		// store length of pre-header
		fileSizeAtStart = new File(super.getFilePath()).length();
    }

	@Override
	protected void writeFooter() {
		// close document
		writer().println("</Document>");
		// close KML
		writer().println("</kml>");
	}

	// ---------------------------------------------------
	// WAYPOINTS
	// ---------------------------------------------------

    @Override
	protected void writePointPrivate(Track point) {
		// check input
		if (!ignoreFilter && PointFilter.isFiltered(point, false)) {
			// Skipped points produce no Placemark and add no style.
			return;
		}

		// check icon
		String bitmapName = null;

		// pass waypoint description
		String wptDescription = point.getParameter(30);
		// write waypoint
		if (zipOutput) {
			// Icons and description pictures are copied only for KMZ output, because only then is
			// there a files/ directory to hold them.
			if (point.getStyle() != null
					&& GeoDataStyleFactory.INSTANCE.loadIconBitmap(point.getStyle()) != null) {
				// load bitmap
				Bitmap b = GeoDataStyleFactory.INSTANCE
						.loadIconBitmap(point.getStyle());
				// get filename
				String refName = IconNames.getIconRefName((EntryBuilder) point);
				// Name fallback order: icon ref name, then the style's icon name, then the bitmap
				// hash, so a style id always exists.
				if (TextUtils.isEmpty(refName)) {
					refName = point.getStyle().getIconName();
					if (TextUtils.isEmpty(refName)) {
						refName = String.valueOf(b.hashCode());
					}
				}
				// Encoded image data is unsuitable as an id or file name, so it is replaced by its
				// string hash.
				if (BitmapUtils.INSTANCE.isEncodedImage(refName)) {
					refName = String.valueOf(refName.hashCode());
				}

				// check if it is not already used
				if (!placemarkStyles.containsKey(refName)) {
					// save icon bitmap to file
					File outFile = photoFile(refName);
					// The map is keyed by style id, so each icon is written to disk and styled
					// only once, however many points share it.
					FileUtils2.INSTANCE.writeBytes(
							BitmapUtils.INSTANCE.toByteArray(b), outFile);
					// remember style
					placemarkStyles.put(refName,
							pointStyleString(refName, outFile.getName(), point.getStyle()));
				}
				// apply name
				bitmapName = refName;
			} else if (MarkerStore.Companion
					.hasMarker(point)) {
				// load this info
				long markerId = MarkerStore.Companion.getInstance()
						.getMarkerId(point.getId());
				MarkerRef markerRef = MarkerStore.Companion.getInstance()
						.getMarker(markerId);

				// check style ref name
				String styleRef = null;
				// styleRef stays null when the marker is not found.
				if (markerRef != null) {
					styleRef = markerRef.getName();
				}

				// check if it is not already used
				if (!placemarkStyles.containsKey(styleRef)) {
					// save icon bitmap to file
					File outFile = photoFile(styleRef);
					FileUtils2.INSTANCE.writeBytes(
							BitmapUtils.INSTANCE.toByteArray(
									AttributeUtil.loadBitmap(styleRef)), outFile);
					// remember style
					placemarkStyles.put(styleRef,
							pointStyleString(styleRef, outFile.getName(), null));
				}
				// apply name
				bitmapName = styleRef;
			}

			// check data for embedded files
			if (!TextUtils.isEmpty(wptDescription)) {
				// read photo dir ref
				String photoDirRef = point.getParameter(32);
				// extract image source files
				List<String> pictures = getAllFilesInDescription(wptDescription);
				// manage pictures
				if (photoDirRef != null && pictures.size() > 0) {
					// Each src value is resolved against the point's photo directory and copied to
					// the same relative path under exportDir.
					for (int i = 0, count = pictures.size(); i < count; i++) {
						File srcDir = new File(AppPaths.ROOT + photoDirRef);
						File f = new File(srcDir, pictures.get(i));
						File target = new File(exportDir, pictures.get(i));
						if (f.exists()) {
							try {
								// The copy happens only if the canonical source stays under srcDir
								// and the canonical target stays under exportDir; names such as
								// "../x" that leave either directory are skipped. Failed copies
								// are logged and the export continues.
								if (isInsideDir(srcDir, f) && isInsideDir(exportDir, target)) {
									FileUtils2.INSTANCE.copyFile(f, target);
								}
							} catch (IOException e) {
								Logger4.e(e, "FileExportKml", "writePointPrivate() - copy photo");
							}
						}
					}
				}
			}
		}

		// write point to file
		writePlacemark(point, wptDescription, bitmapName);
	}

	/**
	 * Compares canonical paths with a trailing separator, so "/tmp/export2/a" is not treated as
	 * inside "/tmp/export".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath.endsWith(File.separator)
				? basePath : basePath + File.separator);
	}

	private List<String> getAllFilesInDescription(String text) {
		List<String> out = new ArrayList<String>();
		try {
			// Collects the value of every src="..." that contains no whitespace, matched
			// case-insensitively. Returns an empty list when nothing matches.
			Matcher m = Pattern.compile("\\.*src=\"(\\S+)\"\\.*", Pattern.CASE_INSENSITIVE
					| Pattern.COMMENTS | Pattern.UNICODE_CASE).matcher(text);
			while (m.find()) {
				out.add(m.group(1));
			}
		} catch (PatternSyntaxException e) {
			Logger4.e(e, "FileExportKml", "getAllFilesInDescription()");
		}
		return out;
	}

	/**
     * Get file in photo directory for given ref name.
     * @param refName file ref name
     * @return {@link File} instance
     */
    private File photoFile(final String refName) {
    	// Adds ".png" unless the name already ends with it in any case: "pin" becomes "pin.png",
    	// while "Pin.PNG" stays as it is.
    	String fileName = FileUtils2.INSTANCE.toValidFileName(refName);
    	// add  extension
    	if (!fileName.toLowerCase().endsWith(".png")) {
    		fileName += ".png";
    	}
    	// create file
    	return new File(photosDir, fileName);
    }

	/**
	 * Add complete waypoint to file.
	 */
	private void writePlacemark(Track point, String wptDescription,
			String bitmapName) {
		// check input values
		if (!embedStyles) {
			// The StringBuilder is discarded, so only the call's side effects matter here; the
			// description passed in is written unchanged.
			PhotoCopier.appendAttachments(point, new StringBuilder(),
					photosDir, photosDirName,
					AppContext2.INSTANCE.getApp().getUiContext());
		} else {
			wptDescription = HtmlDescriptionBuilder.INSTANCE.buildHtml(point, "black", true, photosDir,
					photosDirName,
					AppContext2.INSTANCE.getApp().getUiContext());
		}
		// A null description becomes "", so buildPointDescription never receives null.
		String strDescription = wptDescription == null ? "" : wptDescription;
		// waypoint name
		String wptName = point.getName();
		// waypoint position
		TrackPoint pos = point.getLocation();
		// waypoint time
		long wptTime = point.getTime();

		// output waypoint
		writer().println("<Placemark>");
		// write name
		writer().println("\t<name>" + XmlHelper.INSTANCE.escapeXml(wptName) + "</name>");
		// write description
		String description = buildPointDescription(
				point, strDescription);
		if (!TextUtils.isEmpty(description)) {
			writer().println("\t<description>"
					+ XmlHelper.INSTANCE.escapeDescription(description) + "</description>");
		}
		if (!TextUtils.isEmpty(bitmapName)) {
			// write style URL
			writer().println(String.format("\t<styleUrl>#%s</styleUrl>",
					XmlHelper.INSTANCE.escapeXml(bitmapName)));
        }
		String extendedData = buildExtendedData(point);
		if (StringUtils.isNotEmpty(extendedData)) {
			writer().print(extendedData);
		}
		// write point
		writer().println("\t<Point>");
		// write coordinates
		writer().println("\t\t<coordinates>" + formatCoordinate(pos)
				+ "</coordinates>");
		// finish point
		writer().println("\t</Point>");
		// write time
        if (wptTime == 0) {
            // Falls back to the location time when the point has none; a timestamp is written only
            // when the result is positive.
            wptTime = pos.getTime();
        }
		if (includeTimestamps && wptTime > 0) {
			writer().println("\t<gx:TimeStamp>");
            // Example: 86400000 ms is written as 1970-01-02T00:00:00Z.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", 
                    Locale.US);
            // time is marked as UTC, so format it in UTC
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timeStamp = dateFormat.format(new Date(wptTime));
			writer().println(String.format("\t\t<when>%s</when>", timeStamp));
			writer().println("\t</gx:TimeStamp>");
		}
		// write point end
		writer().println("</Placemark>");
	}

	// ---------------------------------------------------
	// TRACKS
	// ---------------------------------------------------

	@Override
	protected void writeTrackStart(String trackName, String trackDescription,
							Track2 archive) {

		// check description
		if (!embedStyles) {
			PhotoCopier.appendAttachments(archive, new StringBuilder(),
					photosDir, photosDirName,
					AppContext2.INSTANCE.getApp().getUiContext());
		} else {
			trackDescription = HtmlDescriptionBuilder.INSTANCE.buildHtml(archive, "black", true, photosDir,
					photosDirName,
					AppContext2.INSTANCE.getApp().getUiContext());
		}

		// write zero point index
		pointIndex = 0;

		// check if it is closed
		isPolygon = false;
		// Filled styles export as polygons; the same style also produces this track's Style entry.
		GeoDataStyle m = StyleResolver.getStyle(archive);
		if (m.getLineStyle().isFillEnabled()) {
			isPolygon = true;
		}

		// check style
		String trackStyle = "track"  +
				LabelFormatter.INSTANCE.formatInteger(trackStyles.size() + 1, 3, 0);
		// The id comes from the map size, so every track gets a new style numbered from 1, even
		// when its style matches an earlier track.
		trackStyles.put(trackStyle, trackStyleString(trackStyle, m));

		// open placemark
		writer().println("<Placemark>");

		// write name
		writer().println("\t<name>" + XmlHelper.INSTANCE.escapeXml(trackName) + "</name>");
		// write description
		String description = buildTrackDescription(archive, trackDescription);
        if (!TextUtils.isEmpty(description)) {
            writer().println("\t<description>" 
                    + XmlHelper.INSTANCE.escapeDescription(description) + "</description>");
        }
		// write style URL
		if (!TextUtils.isEmpty(trackStyle)) {
			writer().println(String.format("\t<styleUrl>#%s</styleUrl>",
					XmlHelper.INSTANCE.escapeXml(trackStyle)));
		}
		String extendedData = buildExtendedData(archive);
		if (StringUtils.isNotEmpty(extendedData)) {
			writer().print(extendedData);
		}
		// open basic element
		if (!isPolygon) {
			// A line track gets one LineString per segment inside this MultiGeometry. A polygon
			// gets a single outer ring, which is closed in writeTrackEnd.
			writer().println("\t<MultiGeometry>");
		} else {
			writer().println("\t<Polygon>");
			writer().println("\t\t<tessellate>1</tessellate>");
		}
	}

	/**
	 * For polygons only the first segment opens the ring, so points from all segments join one
	 * outer boundary.
	 */
	@Override
	protected void writeSegmentStart(TrackPoint pos) {
		// increase index
		pointIndex++;
		// check for first point
		if (!isPolygon) {
			writer().println("\t\t<LineString>");
			writer().println("\t\t\t<coordinates>");
		} else {
			if (pointIndex == 1) {
				writer().println("\t\t<outerBoundaryIs>");
				writer().println("\t\t\t<LinearRing>");
				writer().println("\t\t\t\t<coordinates>");
			}
		}
	}

	@Override
	protected void writeTrackPoint(int pointsTotal, TrackPoint pos) {
		writer().println("\t\t\t\t" + formatCoordinate(pos));
	}

	/**
	 * Polygon segments close nothing here; the ring stays open until writeTrackEnd.
	 */
	@Override
	protected void writeSegmentEnd() {
		if (!isPolygon) {
			writer().println("\t\t\t</coordinates>");
			writer().println("\t\t</LineString>");
		}
	}

	/**
	 * Closes the elements opened in writeTrackStart and writeSegmentStart; the closing order must
	 * mirror the opening order.
	 */
	@Override
	protected void writeTrackEnd() {
		// finish coordinates
		if (isPolygon) {
			writer().println("\t\t\t\t</coordinates>");
			writer().println("\t\t\t</LinearRing>");
			writer().println("\t\t</outerBoundaryIs>");
		}

		// finish element
		if (!isPolygon) {
			writer().println("\t</MultiGeometry>");
		} else {
			writer().println("\t</Polygon>");
		}

		// finish record
		writer().println("</Placemark>");
	}

	/**
	 * Returns false if rewriting the KML with styles fails. The style order follows HashMap
	 * iteration, which is fine because styles are referenced by id.
	 */
	@Override
	protected boolean afterCloseAction() {
		// get styles to html
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = placemarkStyles.keySet().iterator();
		while (it.hasNext()) {
			sb.append(placemarkStyles.get(it.next()));
		}
		it = trackStyles.keySet().iterator();
		while (it.hasNext()) {
			sb.append(trackStyles.get(it.next()));
		}

		// export temp KML and add styles
		File fileKML = new File(super.getFilePath());
		// With no styles the KML is kept unchanged; otherwise it is rebuilt as header, then
		// styles, then body.
		if (sb.length() != 0) { // try to write temp file
			BufferedInputStream in1 = null;
			BufferedOutputStream out1 = null;
			try {
				// in temp directory to avoid duplication
				File tempFile = new File(AppDirs.getDir(
						AppDirs.DirType.TEMP), "temp.kml");
				FileUtils2.INSTANCE.prepareFile(tempFile);
				// open file
				in1 = new BufferedInputStream(new FileInputStream(super
						.getFilePath()));
				// write styles to output temp file
				out1 = new BufferedOutputStream(new FileOutputStream(
						tempFile));
				// write header to output file
				AppPaths.copyHeader(in1, fileSizeAtStart, out1);
				// flush returned styles to file
				out1.write(sb.toString().getBytes(TextEncoding.INSTANCE.getName()));
				// copy body of data to file
				StreamUtils.INSTANCE.copy(in1, out1);
				// Both streams are closed before the original is deleted and the temp file moved
				// into place; the finally block closes them again.
				out1.flush();
				CloseQuietly.closeQuietly(in1);
				CloseQuietly.closeQuietly(out1);
				// replace original file by temp file
				FileUtils2.INSTANCE.deleteFile(fileKML);
				// If an exception occurs before this point, the original KML is still intact.
				FileUtils2.INSTANCE.moveFile(tempFile, fileKML);
			} catch (Exception e) {
				Logger4.e(e, "FileExportKml", "afterCloseAction(), recreate file with styles");
				return false;
			} finally {
				if (in1 != null) {
					CloseQuietly.closeQuietly(in1);
				}
				if (out1 != null) {
					CloseQuietly.closeQuietly(out1);
				}
			}
		}

		// check if compression is necessary
		if (!zipOutput) {
			return true;
		}

		// create KMZ file
		FileUtils2.INSTANCE.moveFile(fileKML,
				new File(exportDir, "doc.kml"));
		// create output file path
		String targetPath = FileUtils2.INSTANCE.createFilePath(
				fileKML.getParentFile().getAbsolutePath(), FileUtils2.INSTANCE.getNameWithoutExtension(super
				.getFilePath()), ".kmz", AppHolder.INSTANCE.getSettings()
						.getReplaceExisting());
		// create output file and compress it
		File fileKMZ = new File(targetPath);
		// Any existing KMZ at the target path is removed before the archive is written.
		FileUtils2.INSTANCE.deleteFile(fileKMZ);
		// The archive holds doc.kml together with the files/ directory.
		UtilsZip.zip(exportDir, fileKMZ);

		// remove temporary export directory
		FileUtils2.INSTANCE.deleteRecursive(exportDir);
		finishExport();
		// store final result path
		resultPath = targetPath;
		// success
		return true;
    }

	/**
	 * After zipping, this returns the KMZ path; code in this class uses super.getFilePath() for
	 * the raw KML.
	 */
	@Override
	protected String getFilePath() {
        return resultPath;
	}

	/**
	 * Build extended data (attachments and expanded POI attributes)
	 *
	 * @param item item to be processed
	 * @return output string with extended data
	 */
	private String buildExtendedData(final EntryBuilder item) {
		// Returns null, not "", when there is nothing to write; callers test with isNotEmpty.
		StringBuilder sb = new StringBuilder();

		// read attachments
		List<ExtraData.Attachment> list
				= AttachmentParser.parse(item.getExtraData());

		for (ExtraData.Attachment ea : list) {

			String attachPath = attachmentPath(ea.getPath());
			if (StringUtils.isNotEmpty(attachPath)) {
				// add complete entry to data
				sb.append(String.format(
						"\t\t<%s>%s</%s>\n",
						"lc:attachment",
						attachPath,
						"lc:attachment"));
			}
		}

		// add additional information to data
		appendExtendedDataItem(sb, item, "locus_address_street");
		// The order of these calls sets the order of the Data entries.
		appendExtendedDataItem(sb, item, "locus_address_city");
		appendExtendedDataItem(sb, item, "locus_address_region");
		appendExtendedDataItem(sb, item, "locus_address_country");
		appendExtendedDataItem(sb, item, "locus_address_psc");

		// The hook's output is appended verbatim, not escaped, so it must be a valid KML fragment.
		String extendedData = resolveName(item);
		if (StringUtils.isNotEmpty(extendedData)) {
			sb.append(extendedData)
					.append("\n");
		}

		// prepare final output
		String result = null;
		if (sb.length() > 0) {
			result = "\t<ExtendedData xmlns:lc=\"http://www.outdoor-nav.example\">\n"
					+ sb + "\t</ExtendedData>\n";
		}

		return result;
	}

	/**
	 * Appends nothing when the value is empty or the id is unknown. An entry without a label is
	 * still written, just without displayName.
	 */
	private void appendExtendedDataItem(StringBuilder sb, EntryBuilder item, String itemId) {
		String value = getExtendedDataValue(itemId, item);
		if (StringUtils.isNotEmpty(value)) {

			// open entry
			sb.append("\t\t")
					.append("<Data name=\"")
					.append(itemId)
					.append("\">\n");

			// add entry name
			String label = labelFor(itemId);
			if (StringUtils.isNotEmpty(label)) {
				sb.append("\t\t\t<displayName>")
						.append(XmlHelper.INSTANCE.escapeXml(label))
						.append("</displayName>\n");
			}

			// add entry value
			sb.append("\t\t\t<value>")
					.append(XmlHelper.INSTANCE.escapeXml(value))
					.append("</value>\n");

			// close entry
			sb.append("\t\t")
					.append("</Data>\n");
		}
	}

	private String getExtendedDataValue(String itemId, EntryBuilder item) {
		switch (itemId) {
			case "locus_address_street":
				return item.getParameter(50);

			case "locus_address_city":
				return item.getParameter(51);

			case "locus_address_region":
				return item.getParameter(52);

			case "locus_address_country":
				return item.getParameter(54);

			case "locus_address_psc":
				return item.getParameter(53);
		}

		return null;
	}

	private String labelFor(String itemId) {
		switch (itemId) {
			case "locus_address_street":
				return ResourceUtils.get(R.string.street);
			case "locus_address_city":
				return ResourceUtils.get(R.string.city);
			case "locus_address_region":
				return ResourceUtils.get(R.string.region);
			case "locus_address_country":
				return ResourceUtils.get(R.string.country);
			case "locus_address_psc":
				return ResourceUtils.get(R.string.post_code);
		}
		return null;
	}

	/**
	 * Can be overridden in a particular KmlExporter implementation to provide application-specific data.
	 *
	 * @param item application-specific information to be serialized
	 * @return KML fragment with application-specific data
     */
	public String resolveName(EntryBuilder item) {
		// Default adds nothing; subclasses may override.
		return null;
	}

	// ---------------------------------------------------
	// KML SPECIFIC MANIPULATION TOOLS
	// ---------------------------------------------------

	/**
	 * Generate for given values waypoint style.
	 * @param name leading waypoint name
	 * @param bUrl location of bitmap
	 * @param m style of the point
	 * @return style as string
	 */
	private String pointStyleString(String name, String bUrl,
			GeoDataStyle m) {
		// Example: name "pin" with bUrl "pin.png" gives a Style with id "pin" and href
		// "files/pin.png".
		StringBuilder sb = new StringBuilder();
		sb.append("\t<Style id=\"");
		sb.append(XmlHelper.INSTANCE.escapeXml(name));
		sb.append("\">\n");
		sb.append("\t\t<IconStyle>\n");
		sb.append("\t\t\t<Icon><href>files/");
		sb.append(bUrl);
		sb.append("</href></Icon>\n");
		// append other waypoint details
		boolean needScale = true;
		if (m != null) {
			IconStyleBuilder iss = new IconStyleBuilder(m);
			if (iss.getIconStyle() != null) {
				sb.append(iss.getIconStyle().getElement().toXml());
				sb.append("\n");
				needScale = false;
			}
		}
		// add default hot spot if needed
		if (needScale) {
			// Used only when no icon style was produced; it anchors the icon's bottom centre on
			// the point.
			sb.append("\t\t\t<hotSpot x=\"0.5\" y=\"0.0\" xunits=\"fraction\" yunits=\"fraction\" />\n");
		}
		sb.append("\t\t</IconStyle>\n");
		sb.append("\t</Style>\n");

		// return string
		return sb.toString();
	}

	/**
	 * Generate track style.
	 * @param name name of style
	 * @param m track style
	 * @return style as string
	 */
	private String trackStyleString(String name, GeoDataStyle m) {
		LineStyleSource ti = m.getLineStyle();
		StringBuilder sb = new StringBuilder();
		sb.append("\t<Style id=\"");
		sb.append(XmlHelper.INSTANCE.escapeXml(name));
		sb.append("\">\n");

		// process line style
		if (ti.isLineEnabled()) {
			sb.append("\t\t<LineStyle>\n");
			sb.append("\t\t\t<color>")
				.append(KmlColors.toKmlColor(ti.getLineColor()))
				.append("</color>\n");
			// Width in metres goes to gx:physicalWidth; any other unit goes to plain width.
			if (ti.getWidthUnits() == LineStyleSource.Units.METRES) {
				sb.append("\t\t\t<gx:physicalWidth>")
						.append(ti.getWidth())
						.append("</gx:physicalWidth>\n");
			} else {
				float width = ti.getWidth();
				sb.append("\t\t\t<width>")
						.append(width)
						.append("</width>\n");
			}
			sb.append("\t\t</LineStyle>\n");
		}

		// process polygon style
		if (ti.isFillEnabled()) {
			sb.append("\t\t<PolyStyle>\n");
			sb.append("\t\t\t<color>")
				.append(KmlColors.toKmlColor(ti.getFillColor()))
				.append("</color>\n");
			sb.append("\t\t\t<fill>1</fill>\n");
			// The polygon outline is drawn only when the line is enabled.
			sb.append("\t\t\t<outline>")
					.append(ti.isLineEnabled() ? 1 : 0)
					.append("</outline>\n");
			sb.append("\t\t</PolyStyle>\n");
		}

		// finish style
		sb.append("\t</Style>\n");
		return sb.toString();
	}

	/**
	 * Generate string representation of position.
	 * @param pos requested position
	 */
	private String formatCoordinate(TrackPoint pos) {
		// prepare buffer
		StringBuilder sb = new StringBuilder();
		// KML coordinate order is longitude,latitude[,altitude]. Latitude and longitude use the
		// configured precision; altitude uses 2 decimals and is written only when present.
		sb.append(LabelFormatter.INSTANCE.formatDouble(pos.getLongitude(),
				CoordinateSettings.INSTANCE.getPrecision()));
		sb.append(",");
		sb.append(LabelFormatter.INSTANCE.formatDouble(pos.getLatitude(),
				CoordinateSettings.INSTANCE.getPrecision()));
		// write altitude only if it is defined
		if (pos.hasAltitude()) {
			sb.append(",");
			sb.append(LabelFormatter.INSTANCE.formatDouble(pos.getAltitude(), 2));
		}
		// create string
		return sb.toString();
	}

}
