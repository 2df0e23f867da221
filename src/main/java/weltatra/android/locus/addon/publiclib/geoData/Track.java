/*
 * Carries a track between processes as a Parcelable. writeToParcel writes a version int, the name,
 * the description, a counted list of locations, a counted list of points, then the colour and the
 * width. The private constructor reads them back in the same order.
 */
package weltatra.android.locus.addon.publiclib.geoData;

import android.graphics.Color;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import common.LocationParcelUtils;

public class Track implements Parcelable {

	private ArrayList<Location> locations;
	private ArrayList<Point> points;
	private String name;
	private String description;
	private int color;
	private float width;

	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {

		@Override
		public Track createFromParcel(Parcel source) {
			return new Track(source);
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	/**
	 * Blue and width 5 are the defaults; name, description and both lists stay null.
	 */
	public Track() {
		color = Color.BLUE;
		width = 5.0f;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<Location> getLocations() {
		return locations;
	}

	public ArrayList<Point> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private Track(Parcel in) {
		// version number, not used
		in.readInt();
		name = in.readString();
		description = in.readString();
		int size = in.readInt();
		// Only the preallocated capacity is clamped; the loop still reads size entries.
		locations = new ArrayList<Location>(initialCapacity(in, size));
		for (int i = 0; i < size; i++) {
			locations.add(LocationParcelUtils.readLocation(in));
		}
		size = in.readInt();
		points = new ArrayList<Point>(initialCapacity(in, size));
		for (int i = 0; i < size; i++) {
			points.add(Point.CREATOR.createFromParcel(in));
		}
		color = in.readInt();
		width = in.readFloat();
	}

	/**
	 * The capacity is clamped to the bytes still unread and to at least 0. For example, size -3
	 * gives 0, and size 1000 with 200 bytes left gives 200.
	 */
	private static int initialCapacity(Parcel in, int size) {
		return Math.max(0, Math.min(size, in.dataAvail()));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(1);
		dest.writeString(name);
		dest.writeString(description);
		// A null list is written as count 0, so it comes back as an empty list, not null.
		int size = locations == null ? 0 : locations.size();
		dest.writeInt(size);
		for (int i = 0; i < size; i++) {
			LocationParcelUtils.writeLocation(dest, locations.get(i));
		}
		size = points == null ? 0 : points.size();
		dest.writeInt(size);
		for (int i = 0; i < size; i++) {
			points.get(i).writeToParcel(dest, flags);
		}
		dest.writeInt(color);
		dest.writeFloat(width);
	}
}
