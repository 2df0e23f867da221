/*
 * Copies a ProfileRecord, with its optional CacheDetails, into a Point carrying
 * PointGeocachingData, and copies it back. toPoint and fromPoint handle the record-level fields
 * and delegate the cache to readCache or writeCache. Those two map the cache field by field and
 * rebuild the attribute, log, travel bug and waypoint lists. Top-level dates go through
 * TimestampConverter; log and travel bug date texts go through DateParser one way and TimeParser
 * the other. fromPoint then does record-only work: it adds a summary text, sets the found kind and
 * encodes a marker, or it drops a cache that is not available.
 */
package o;

import weltatra.android.locus.addon.publiclib.geoData.Point;
import weltatra.android.locus.addon.publiclib.geoData.PointGeocachingAttributes;
import weltatra.android.locus.addon.publiclib.geoData.PointGeocachingData;
import weltatra.android.locus.addon.publiclib.geoData.PointGeocachingDataLog;
import weltatra.android.locus.addon.publiclib.geoData.PointGeocachingDataTravelBug;
import weltatra.android.locus.addon.publiclib.geoData.PointGeocachingDataWaypoint;

/**
 * Converts between records and Locus points, including their geocache details.
 */
public class PointMapper {

	public static Point toPoint(ProfileRecord profileRecord) {
		String name = profileRecord.getName();
		Point point = new Point(name, TimestampConverter.toDate(profileRecord.getTimestamp()));
		// Attribute 30 is the same slot that fromPoint fills with a generated summary when the
		// point brings none.
		point.IconCompatParcelizer(profileRecord.getAttribute(30));
		readCache(profileRecord, point);

		// Marks the copied cache with RatingCompat when the record's kind is "Geocache Found", the
		// kind fromPoint sets for found caches. The null check skips records that have no cache.
		if (point.MediaBrowserCompat$CustomActionResultReceiver() != null && CoursePointUtils.getKind(profileRecord).equals("Geocache Found")) {
			point.MediaBrowserCompat$CustomActionResultReceiver().RatingCompat = true;
		}

		return point;
	}

	private static void readCache(ProfileRecord profileRecord, Point point) {
		// A record without a cache leaves the point's geocaching data unset, and toPoint tests for
		// exactly that null.
		if (profileRecord.getCache() == null) {
			return;
		}

		PointGeocachingData gcData = new PointGeocachingData();
		point.MediaBrowserCompat$CustomActionResultReceiver(gcData);
		CacheDetails cache = profileRecord.getCache();
		// The long id is cast to int, which keeps only its low 32 bits; writeCache widens it back
		// to long.
		gcData.MediaSessionCompat$ResultReceiverWrapper = (int) cache.getId();
		gcData.read = cache.getCode();
		gcData.RemoteActionCompatParcelizer = cache.getType();
		gcData.write = cache.getOwner();
		gcData.addOnConfigurationChangedListener = cache.getDateHidden();
		gcData.ParcelableVolumeInfo = cache.getName();
		gcData.MediaSessionCompat$Token = WaypointHelper.readHints(cache);
		gcData.MediaMetadataCompat = WaypointHelper.readTags(cache);
		gcData.ResultReceiver = cache.getDescription();
		gcData.access$001 = cache.getDateCreated();
		gcData.addOnContextAvailableListener = cache.getSize();
		gcData.MediaDescriptionCompat = cache.getDifficulty();
		gcData.MediaBrowserCompat$SearchResultReceiver = cache.getTerrain();
		gcData.addMenuProvider = cache.getContainer();
		gcData.MediaBrowserCompat$ItemReceiver = cache.getFavorites();
		gcData.addContentView = cache.getNotes();
		// getNames must hold at least two entries; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		String[] names = cache.getNames();
		gcData.initViewTreeOwners = names[0];
		gcData.PlaybackStateCompat = names[1];
		gcData.MediaBrowserCompat$MediaItem = cache.getStatus();
		for (int i = 0; i < cache.getAttributes().size(); i++) {
			CacheAttribute attribute = cache.getAttributes().get(i);
			// Each attribute is created as (0, true) and then given the record attribute's id; no
			// other attribute data is copied.
			PointGeocachingAttributes pga = new PointGeocachingAttributes(0, true);
			pga.MediaBrowserCompat$CustomActionResultReceiver(attribute.getId());
			gcData.IconCompatParcelizer.add(pga);
		}
		for (int i = 0; i < cache.getLogs().size(); i++) {
			ListStyle log = cache.getLogs().get(i);
			PointGeocachingDataLog pgdLog = new PointGeocachingDataLog();
			pgdLog.MediaBrowserCompat$CustomActionResultReceiver = log.getCode();
			pgdLog.MediaMetadataCompat = log.getDate();
			// The log's date text is parsed with DateParser here, and writeCache turns it back
			// into text with TimeParser.
			pgdLog.RemoteActionCompatParcelizer = DateParser.parse(log.getDateText());
			pgdLog.read = log.getComment();
			pgdLog.IconCompatParcelizer = log.getType();
			pgdLog.write = log.getText();
			gcData.MediaSessionCompat$QueueItem.add(pgdLog);
		}
		for (BalloonStyle tb : cache.getTravelBugs()) {
			PointGeocachingDataTravelBug bug = new PointGeocachingDataTravelBug();
			bug.RemoteActionCompatParcelizer = tb.getName();
			bug.read = tb.getText();
			bug.MediaBrowserCompat$SearchResultReceiver = tb.getDescription();
			bug.MediaBrowserCompat$ItemReceiver = tb.getUrl();
			bug.MediaBrowserCompat$MediaItem = DateParser.parse(tb.getDateText());
			bug.IconCompatParcelizer = tb.getType();
			bug.MediaBrowserCompat$CustomActionResultReceiver = tb.getCode();
			bug.write = tb.getLevel();
			gcData.createFullyDrawnExecutor.add(bug);
		}
		// Waypoints are read from the cache's list here. On the way back, writeCache passes them
		// to WaypointHelper.writeWaypoint together with the record instead of adding them to a
		// list.
		for (MediaTrack waypoint : cache.getWaypoints()) {
			PointGeocachingDataWaypoint pgdWaypoint = new PointGeocachingDataWaypoint();
			pgdWaypoint.write = waypoint.getLatitude();
			pgdWaypoint.IconCompatParcelizer = waypoint.getLongitude();
			pgdWaypoint.read = waypoint.getDescription();
			pgdWaypoint.MediaDescriptionCompat = waypoint.getType();
			pgdWaypoint.MediaBrowserCompat$SearchResultReceiver = waypoint.getTime();
			pgdWaypoint.RemoteActionCompatParcelizer = waypoint.getDate();
			pgdWaypoint.MediaBrowserCompat$CustomActionResultReceiver = waypoint.getCode();
			gcData.addOnPictureInPictureModeChangedListener.add(pgdWaypoint);
		}
		gcData.PlaybackStateCompat$CustomAction = cache.getHint();
		gcData.MediaBrowserCompat$CustomActionResultReceiver = cache.isDisabled();
		gcData.RatingCompat = cache.isFound();
	}

	public static ProfileRecord fromPoint(Point point) {
		// The record takes its name from the point's MediaBrowserCompat$ItemReceiver() and starts
		// with a new Location2.
		ProfileRecord profileRecord = new ProfileRecord(point.MediaBrowserCompat$ItemReceiver(), new Location2());
		RecordWriter.writeDate(profileRecord, TimestampConverter.toTimestamp(point.RemoteActionCompatParcelizer()), true, false);
		// The kind code is set first so that a found, available cache can replace it further down
		// with the "Geocache Found" kind.
		CoursePointUtils.setKindCode(profileRecord, (byte) 51);
		profileRecord.setAttribute(30, point.IconCompatParcelizer());
		profileRecord.setAttribute(20, point.write());
		profileRecord.setAttribute(21, point.read());
		// writeCache runs after the plain attributes so that the checks below see the cache it
		// creates, or no cache when the point carries no geocaching data.
		writeCache(point, profileRecord);

		if (profileRecord.getCache() != null) {
			// A cache that is not available is removed from the record, so it never reaches the
			// summary, kind or marker steps.
			if (profileRecord.getCache().isAvailable()) {
				// Build a summary text when the point brought none of its own
				if (profileRecord.getAttribute(30) == null) {
					CacheDetails cache = profileRecord.getCache();
					StringBuffer sb = new StringBuffer();
					sb.append(cache.getName()).append(" by ");
					// With an empty description the text reads "<name> by , <size>
					// (<terrain>/<container>)". A null description throws on length().
					if (cache.getDescription().length() > 0) {
						sb.append(cache.getDescription());
					}
					sb.append(", ").append(CacheDetails.Size.format(cache.getSize())).append(" (").append(cache.getTerrain()).append("/").append(cache.getContainer()).append(")");
					profileRecord.setAttribute(30, sb.toString());
				}

				if (profileRecord.getCache().isFound()) {
					CoursePointUtils.setKind(profileRecord, "Geocache Found");
				}

				// The marker is built last, from the exported XML text, so it includes the summary
				// and kind set just above.
				String content = XmlExporter.INSTANCE.export(profileRecord).getText();
				profileRecord.setMarker(GeoDataStyleFactory.INSTANCE.encode(content));
			} else {
				profileRecord.setCache((CacheDetails) null);
			}
		}

		return profileRecord;
	}

	private static void writeCache(Point point, ProfileRecord profileRecord) {
		PointGeocachingData gcData = point.MediaBrowserCompat$CustomActionResultReceiver();
		if (gcData == null) {
			return;
		}

		// The cache is attached before it is filled; the record holds this same object, so every
		// later setter still reaches it.
		CacheDetails cache = new CacheDetails();
		profileRecord.setCache(cache);
		cache.setId((long) gcData.MediaSessionCompat$ResultReceiverWrapper);
		cache.setCode(gcData.read);
		cache.setType(gcData.RemoteActionCompatParcelizer);
		cache.setOwner(gcData.write);
		cache.setDateHidden(gcData.addOnConfigurationChangedListener);
		cache.setName(gcData.ParcelableVolumeInfo);
		WaypointHelper.writeHints(cache, gcData.MediaSessionCompat$Token);
		WaypointHelper.writeTags(cache, gcData.MediaMetadataCompat);
		cache.setDescription(gcData.ResultReceiver);
		cache.setDateCreated(gcData.access$001);
		cache.setSize(gcData.addOnContextAvailableListener);
		cache.setDifficulty(gcData.MediaDescriptionCompat);
		cache.setTerrain(gcData.MediaBrowserCompat$SearchResultReceiver);
		cache.setContainer(gcData.addMenuProvider);
		cache.setFavorites(gcData.MediaBrowserCompat$ItemReceiver);
		cache.setNotes(gcData.addContentView);
		// Missing names become empty strings, so setNames never receives null here; both names are
		// passed with the flag true.
		String s1 = gcData.initViewTreeOwners == null ? "" : gcData.initViewTreeOwners;
		String s2 = gcData.PlaybackStateCompat == null ? "" : gcData.PlaybackStateCompat;
		cache.setNames(s1, true, s2, true);
		cache.setStatus(gcData.MediaBrowserCompat$MediaItem);
		for (int i = 0; i < gcData.IconCompatParcelizer.size(); i++) {
			// Each attribute starts with an empty text, and only the id taken from read() is
			// copied across.
			CacheAttribute attribute = new CacheAttribute("");
			attribute.setId(gcData.IconCompatParcelizer.get(i).read());
			cache.getAttributes().add(attribute);
		}
		for (int i = 0; i < gcData.MediaSessionCompat$QueueItem.size(); i++) {
			PointGeocachingDataLog pgdLog = gcData.MediaSessionCompat$QueueItem.get(i);
			ListStyle log = new ListStyle();
			log.setCode(pgdLog.MediaBrowserCompat$CustomActionResultReceiver);
			log.setDate(pgdLog.MediaMetadataCompat);
			log.setDateText(TimeParser.format(pgdLog.RemoteActionCompatParcelizer));
			log.setComment(pgdLog.read);
			log.setType(pgdLog.IconCompatParcelizer);
			log.setText(pgdLog.write);
			cache.getLogs().add(log);
		}
		for (int i = 0; i < gcData.createFullyDrawnExecutor.size(); i++) {
			PointGeocachingDataTravelBug pgdBug = gcData.createFullyDrawnExecutor.get(i);
			BalloonStyle bug = new BalloonStyle();
			bug.setName(pgdBug.RemoteActionCompatParcelizer);
			bug.setText(pgdBug.read);
			bug.setDescription(pgdBug.MediaBrowserCompat$SearchResultReceiver);
			bug.setUrl(pgdBug.MediaBrowserCompat$ItemReceiver);
			bug.setDateText(TimeParser.format(pgdBug.MediaBrowserCompat$MediaItem));
			bug.setType(pgdBug.IconCompatParcelizer);
			bug.setCode(pgdBug.MediaBrowserCompat$CustomActionResultReceiver);
			bug.setLevel(pgdBug.write);
			cache.getTravelBugs().add(bug);
		}
		for (int i = 0; i < gcData.addOnPictureInPictureModeChangedListener.size(); i++) {
			PointGeocachingDataWaypoint pgdWaypoint = gcData.addOnPictureInPictureModeChangedListener.get(i);
			MediaTrack waypoint = new MediaTrack();
			waypoint.setLatitude(pgdWaypoint.write);
			waypoint.setLongitude(pgdWaypoint.IconCompatParcelizer);
			// A null description is skipped, so the waypoint keeps whatever description a new
			// MediaTrack starts with.
			if (pgdWaypoint.read != null) {
				waypoint.setDescription(pgdWaypoint.read);
			}
			waypoint.setType(pgdWaypoint.MediaDescriptionCompat);
			waypoint.setTime(pgdWaypoint.MediaBrowserCompat$SearchResultReceiver);
			waypoint.setDate(pgdWaypoint.RemoteActionCompatParcelizer);
			waypoint.setCode(pgdWaypoint.MediaBrowserCompat$CustomActionResultReceiver);
			WaypointHelper.writeWaypoint(profileRecord, waypoint);
		}
		cache.setHint(gcData.PlaybackStateCompat$CustomAction);
		// The disabled flag is copied only while the cache is not already disabled, so a cache
		// that is already disabled stays disabled.
		if (!cache.isDisabled()) {
			cache.setDisabled(gcData.MediaBrowserCompat$CustomActionResultReceiver);
		}
		cache.setFound(gcData.RatingCompat);
	}

}
