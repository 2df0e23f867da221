/*
 * Maps numeric geocache log type ids to display names and icons, resolves a name back to its id
 * case-insensitively, and turns timestamp strings into epoch milliseconds. The name table and the
 * date formatter are static and filled once in static initializers, so every method reads shared
 * state.
 */
package o;

import android.graphics.Bitmap;

import com.dradenia.locus.core.R;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import app.Logger4;

public class LogTypes {

	/**
	 * Ids 0 to 18, each with a distinct name, so a reverse lookup by name finds at most one key.
	 */
	private static final Hashtable<Integer, String> names;
	static {
		names = new Hashtable<Integer, String>();
		names.put(0, "Found it");
		names.put(1, "Didn't find it");
		names.put(2, "Write note");
		names.put(3, "Needs Maintenance");
		names.put(4, "Owner Maintenance");
		names.put(5, "Publish Listing");
		names.put(6, "Enable Listing");
		names.put(7, "Temporarily Disable Listing");
		names.put(8, "Update Coordinates");
		names.put(9, "Announcement");
		names.put(10, "Will Attend");
		names.put(11, "Attended");
		names.put(12, "Post Reviewer Note");
		names.put(13, "Needs Archived");
		names.put(14, "Webcam Photo Taken");
		names.put(15, "Retract Listing");
		names.put(16, "Archive");
		names.put(17, "Unarchive");
		names.put(18, "Permanently Archived");
	}

	/**
	 * The pattern ends in a quoted literal T, so only text with the date followed by that T will
	 * parse.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'");
	
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Returns null for any id outside 0 to 18, since a Hashtable lookup on a missing key gives
	 * null.
	 */
	public static String getName(int id) {
		return names.get(id);
	}

	public static Bitmap getIcon(int id) {
		switch (id) {
		case 0:
			return GeocacheLogIcons.foundIt();
		case 1:
			return GeocacheLogIcons.didntFindIt();
		case 2:
			return GeocacheLogIcons.writeNote();
		case 3:
			return ImageUtils.getBitmap(R.drawable.gc_log_needs_maintenance);
		case 4:
			return ImageUtils.getBitmap(R.drawable.gc_log_owner_maintenance);
		case 5:
			return ImageUtils.getBitmap(R.drawable.gc_log_publish_listing);
		case 6:
			return ImageUtils.getBitmap(R.drawable.gc_log_enable_listing);
		case 7:
			return ImageUtils.getBitmap(R.drawable.gc_log_temporarily_disable_listing);
		case 8:
			return ImageUtils.getBitmap(R.drawable.gc_log_update_coordinates);
		case 9:
			return ImageUtils.getBitmap(R.drawable.gc_log_announcement);
		case 10:
			return ImageUtils.getBitmap(R.drawable.gc_log_will_attend);
		case 11:
			return ImageUtils.getBitmap(R.drawable.gc_log_attended);
		case 12:
			return ImageUtils.getBitmap(R.drawable.gc_log_post_reviewer_note);
		case 13:
			return ImageUtils.getBitmap(R.drawable.gc_log_needs_archived);
		case 14:
			return ImageUtils.getBitmap(R.drawable.gc_log_webcam_photo_taken);
		case 15:
			return ImageUtils.getBitmap(R.drawable.gc_log_retract_listing);
		case 16:
			return ImageUtils.getBitmap(R.drawable.gc_log_archived);
		case 17:
			return ImageUtils.getBitmap(R.drawable.gc_log_enable_listing);
		default:
			// Id 18 has a name but no case of its own, so it gets this icon, like any unknown id.
			return ImageUtils.getBitmap(R.drawable.var_empty);
		}
	}

	/**
	 * Returns -1 for null, empty or unmatched names.
	 */
	public static int getId(String name) {
		if (name == null || name.length() == 0) {
			return -1;
		}

		Enumeration<Integer> keys = names.keys();
		while (keys.hasMoreElements()) {
			int key = keys.nextElement();
			String nameEntry = names.get(key);
			if (nameEntry.equalsIgnoreCase(name)) {
				return key;
			}
		}

		return -1;
	}

	// parses only the date part (up to 'T'); falls back to the current time
	public static long parseTime(String time) {
		try {
			if (time.contains("T")) {
				// Adding one to indexOf keeps the T that the pattern needs, and the clock time
				// after it is dropped, so the result is midnight UTC of that day.
				return dateFormat.parse(time.substring(0, time.indexOf("T") + 1)).getTime();
			} else {
				return System.currentTimeMillis();
			}

		} catch (Exception e) {
			// A null input also lands here, because contains throws, and the method then falls
			// through to the current time.
			Logger4.e(e, "parseTime(" + time + ")");
		}

		return System.currentTimeMillis();
	}

}
