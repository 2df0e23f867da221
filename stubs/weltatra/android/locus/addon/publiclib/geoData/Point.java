package weltatra.android.locus.addon.publiclib.geoData;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the point of the Locus add-on public library (weltatra...publiclib.geoData.Point),
 * which no registry serves: the point another app returns in "EXTRA_POINT", parcelled as its name,
 * latitude and longitude (only what o/PointIntentHandler.java reads of it).
 */
public class Point implements Parcelable {

    private final String name;
    private final double latitude;
    private final double longitude;

    public Point(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in.readString(), in.readDouble(), in.readDouble());
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
