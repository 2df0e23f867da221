/*
 * Looks up Wikipedia articles near a location through the GeoNames nearby search and turns them
 * into map points. searchWikipedia queues a task whose run builds and sends the GET request, then
 * hands the body to parseResponse, which converts each array entry with parseItem. onFinish then
 * passes the collected list to showResults. The results field is shared between run and onFinish,
 * so it stays null whenever run returns early, the request fails, or the reply has a null geonames
 * entry.
 */
package o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.Logger4;
import app.Strings;

public class WikipediaSearchPresenter extends SearchPresenter {
    // Queries GeoNames for Wikipedia articles near the given location.
    public void searchWikipedia(final Location2 location, final CharSequence language) {
        execute(new TaskCallback() {
            List<ProfileRecord> results;

            @Override
            public void run(TaskRunner extractor) {
                if (location == null) {
                    return;
                }
                // Asks for at most 50 rows within radius 20 around the formatted coordinates.
                DetailExtractor request = new DetailExtractor(HttpMethod.GET, ResourceUtils.getString(com.dradenia.locus.core.R.string.geonames_uri_base) + "/findNearbyWikipediaJSON");
                request.addParam("lat", DisplayFormatter.instance.formatCoordinate(location.getLatitude(), 6));
                request.addParam("lng", DisplayFormatter.instance.formatCoordinate(location.getLongitude(), 6));
                request.addParam("radius", "20");
                request.addParam("maxRows", "50");
                request.addParam("lang", language.toString());
                request.addParam("username", "YOUR_GEONAMES_USERNAME");
                Detail response = request.send();
                if (!response.isSuccessful()) {
                    WikipediaSearchPresenter.this.handleError(response);
                } else {
                    results = WikipediaSearchPresenter.this.parseResponse(response.getBody());
                }
                // Closed on both the error and success paths, after the body has been parsed.
                response.close();
            }

            @Override
            public void onFinish() {
                WikipediaSearchPresenter.this.showResults(results);
            }
        });
    }

    /**
     * Returns an empty list for null or empty data. It returns null after showing an error when
     * geonames is null, and otherwise the items parsed before any exception. For example, if entry
     * 3 throws, entries 0 to 2 are kept and the rest are dropped after logging.
     */
    private List<ProfileRecord> parseResponse(byte[] data) {
        List<ProfileRecord> arrayList = new ArrayList<>();
        if (!(data == null || data.length == 0)) {
            try {
                JSONObject jSONObject = new JSONObject(new String(data));
                if (jSONObject.isNull("geonames")) {
                    showError(Strings.get(com.dradenia.locus.core.R.string.unknown_problem));
                    return null;
                }
                JSONArray jSONArray = jSONObject.getJSONArray("geonames");
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    ProfileRecord parseItem = parseItem(jSONArray.getJSONObject(i));
                    if (parseItem != null) {
                        arrayList.add(parseItem);
                    }
                }
            } catch (Exception e) {
                Logger4.e(null, "SearchWikipediaPresenter", "wikiHandleData(" + Arrays.toString(data) + ')', e);
            }
        }
        return arrayList;
    }

    private ProfileRecord parseItem(JSONObject jSONObject) throws JSONException {
        ProfileRecord profileRecord = new ProfileRecord("SearchWikipediaPresenter", new Location2());
        CoursePointUtils.setType(profileRecord, (byte) 51);
        profileRecord.setName(jSONObject.getString("title"));
        profileRecord.setIcon(GeoDataStyleFactory.iconFactory.create("icon_search_on_map.png"));
        profileRecord.getLocation().setLatitude(jSONObject.getDouble("lat"));
        profileRecord.getLocation().setLongitude(jSONObject.getDouble("lng"));
        if (!jSONObject.isNull("summary")) {
            profileRecord.setParameter(30, jSONObject.getString("summary"));
        }
        // getString throws when wikipediaUrl is absent, which ends the whole loop in parseResponse
        // rather than skipping only this item.
        String string = jSONObject.getString("wikipediaUrl");
        if (CoordinateValidator.isNotEmpty(string)) {
            if (!string.startsWith("http")) {
                string = "http://" + string;
            }
            CoursePointUtils.addLink(profileRecord, string, "Wikipedia");
        }
        // Items whose name was never replaced by a title are dropped
        if (!profileRecord.getName().equals("SearchWikipediaPresenter")) {
            TrackUtils.preparePoint(profileRecord, profileRecord.getLocation(), true, true);
            return profileRecord;
        }
        return null;
    }
}
