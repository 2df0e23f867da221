package o;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the online places service (Google Places) that loads the details of a place by its
 * id: the service can't be reached here, so every load ends in the callback's onError. The
 * details a point already keeps (its parameter 17, a JSON object) are read as the service wrote
 * them: "places" (a list of names) and "opening_hours" ("weekday_text", Monday first).
 */
public class PlacesLoader {

    public interface Callback {
        void onSuccess(PlacesLoader loader, List<ProfileRecord> places, String location, String radius);

        void onError(PlacesLoader loader, TaskFailure tf);
    }

    private final Callback callback;

    public PlacesLoader(Callback callback) {
        this.callback = callback;
    }

    /** Loads the place {@code id}: refused here (no places service). */
    public void load(String id) {
        callback.onError(this, new TaskFailure("places service not available"));
    }

    /** Details of a place as stored with a point. */
    public static class PlacesResult {

        private final ValueMap data;

        public PlacesResult(ValueMap data) {
            this.data = data;
        }

        /** Places of the result, as points named by them. */
        public List<ProfileRecord> getPlaces() {
            List<ProfileRecord> places = new ArrayList<>();
            Object list = data.get("places");
            if (list instanceof List) {
                for (Object name : (List<?>) list) {
                    ProfileRecord p = new ProfileRecord();
                    p.setName(String.valueOf(name));
                    places.add(p);
                }
            }
            return places;
        }

        public PlacesDetails getDetails() {
            Object hours = data.get("opening_hours");
            return new PlacesDetails(hours instanceof ValueMap ? (ValueMap) hours : null);
        }
    }

    /** Opening hours of a place, by weekday (0 Sunday to 6 Saturday). */
    public static class PlacesDetails {

        private final List<String> weekdays = new ArrayList<>();

        PlacesDetails(ValueMap hours) {
            Object text = hours == null ? null : hours.get("weekday_text");
            if (text instanceof List) {
                for (Object line : (List<?>) text) {
                    weekdays.add(String.valueOf(line));
                }
            }
        }

        public boolean isValid() {
            return weekdays.size() == 7;
        }

        // weekday_text starts on Monday
        private String line(int day) {
            return weekdays.get((day + 6) % 7);
        }

        public String getDayName(int day) {
            String l = line(day);
            int i = l.indexOf(':');
            return i < 0 ? l : l.substring(0, i);
        }

        public String getDayHours(int day) {
            String l = line(day);
            int i = l.indexOf(':');
            return i < 0 ? "" : l.substring(i + 1).trim();
        }
    }
}
