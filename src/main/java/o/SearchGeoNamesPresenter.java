/*
 * Searches for named places either online through the GeoNames search endpoint or offline in a
 * tab-separated file, and turns each hit into a ProfileRecord that holds a TrackPoint. Each public
 * method passes a TaskCallback to execute: doInBackground runs the private search and keeps the
 * list in a field, and onFinished passes that list to showResults. Offline hits are sorted by
 * where the query appears in the name; online hits keep response order. Kept records get point
 * type 51 and the search icon. A failed online request or an empty offline query sends null to
 * showResults.
 */
package o;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.Logger4;

public class SearchGeoNamesPresenter extends SearchPresenter {

    public void searchOnline(final String query) {
        // The results field carries the list from doInBackground to onFinished, so execute must
        // run the former before the latter.
        execute(new TaskCallback() {

            List<ProfileRecord> results;

            @Override
            public void doInBackground(TaskRunner taskContext) {
                results = searchOnlinePrivate(query);
            }

            @Override
            public void onFinished() {
                showResults(results);
            }
        });
    }

    public void searchOffline(final String query, final File mFile) {
        execute(new TaskCallback() {

            List<ProfileRecord> results;

            @Override
            public void doInBackground(TaskRunner taskContext) {
                results = searchOfflinePrivate(query, mFile);

                // sort results..
                if (results != null && results.size() != 0) {
                    // Tags hold the match position set by the parse methods, so names in which the
                    // query appears earlier come first, and ties fall back to case-insensitive
                    // name order. For query "ber", "Berlin" (tag 0) sorts before "Auberge" (tag
                    // 2). A name without the query is tagged Integer.MAX_VALUE and goes last.
                    Collections.sort(results, (lhs, rhs) -> {
                        int leftValue = (Integer) lhs.getTag();
                        int rightValue = (Integer) rhs.getTag();

                        if (leftValue != rightValue) {
                            return leftValue - rightValue;
                        } else {
                            String leftName = lhs.getName();
                            String rightName = rhs.getName();

                            return leftName.compareToIgnoreCase(rightName);
                        }
                    });
                }
            }

            @Override
            public void onFinished() {
                showResults(results);
            }
        });
    }

    private List<ProfileRecord> searchOnlinePrivate(String query) {
        // make a request
        DetailExtractor fileExtractor = new DetailExtractor(HttpMethod.GET, ResourceUtils.getString(com.dradenia.locus.core.R.string.geonames_uri_base) + "/search");
        fileExtractor.addParam("q", query);
        fileExtractor.addParam("maxRows", Integer.toString(20));
        fileExtractor.addParam("username", "YOUR_GEONAMES_USERNAME");
        Detail fileResult = fileExtractor.execute();

        // parse the result
        if (fileResult.isSuccessful()) {
            // The parser callbacks below fill this list as tags arrive. If parsing throws, the
            // exception is only logged, and whatever was collected so far still gets icons and is
            // returned.
            List<ProfileRecord> result = new ArrayList<>();
            try {
                Node doc = new Node(fileResult.getBody());
                doc.parse(new Node.NodeHandler() {

                    ProfileRecord track = null;
                    TrackPoint point = null;

                    @Override
                    public boolean onStartTag(Node position, String text) {
                        // A geoname start tag begins a new record, and the name, lat, lng and
                        // countryName tags fill the current one. Those tags must therefore appear
                        // inside a geoname element, or track and point are still null.
                        if (text.equalsIgnoreCase("geoname")) {
                            point = new TrackPoint();
                            track = new ProfileRecord("", point);
                        } else if (text.equalsIgnoreCase("name")) {
                            track.setName(position.getText());
                        } else if (text.equalsIgnoreCase("lat")) {
                            point.setLatitude(NumberParser.parseDouble(position.getText()));
                        } else if (text.equalsIgnoreCase("lng")) {
                            point.setLongitude(NumberParser.parseDouble(position.getText()));
                        } else if (text.equalsIgnoreCase("countryName")) {
                            // The country name is stored under parameter key 54, the same key
                            // parseLine uses.
                            track.setParameter(54, position.getText());
                        }
                        return true;
                    }

                    @Override
                    public boolean onEndTag(Node position, String text) {
                        // On a closing geoname tag, the record is kept only if neither coordinate
                        // is exactly 0.
                        if (text.equalsIgnoreCase("geoname") && point.getLatitude() != 0d
                                && point.getLongitude() != 0d) {
                            // Online records pass true as the last preparePoint flag; all three
                            // offline parsers pass false.
                            TrackUtils.preparePoint(track, point, true, true);

                            // set point type
                            CoursePointUtils.setType(track, (byte) 51);

                            result.add(track);
                        }
                        return true;
                    }

                    @Override
                    public void onFinish(boolean z) {
                    }
                });
            } catch (java.lang.Exception e) {
                Logger4.e(e, "SearchGeoNamesPresenter", "doSearchOnlinePrivate(" + query + ")");
            }

            return applyIcons(result);
        } else {
            // handleError reports the failed response, and the null return then reaches
            // showResults through onFinished.
            handleError(fileResult);
            return null;
        }
    }

    private List<ProfileRecord> searchOfflinePrivate(String query, File mFile) {
        // An empty query returns null before the file is opened.
        if (!StringUtils.isNotEmpty(query))
            return null;

        // format the query
        query = query.trim().toLowerCase();
        int currentLine = 0;
        List<ProfileRecord> wpts = new ArrayList<>();

        Logger4.d("SearchGeoNamesPresenter", "doSearchOfflinePrivate(" + query + ", " + mFile + "), start");
        long currentTime = System.currentTimeMillis();
        int fileType = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(mFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // the header line tells the file format
                if (currentLine == 0) {
                    if (line.toLowerCase().startsWith("rc\tufi\tuni"))
                        fileType = 1;
                    else if (line.toLowerCase().startsWith("rk\tufi\tuni"))
                        fileType = 2;
                }

                // Lines are filtered by the query before any splitting, so lines that don't match
                // are never parsed.
                if (StringMatcherKt.contains(line, query)) {
                    ProfileRecord track = null;
                    if (fileType == 1) {
                        track = parseRcLine(line, query);
                    } else if (fileType == 2) {
                        track = parseRkLine(line, query);
                    } else {
                        track = parseLine(line, query);
                    }

                    if (track != null) {
                        // set point type
                        CoursePointUtils.setType(track, (byte) 51);

                        wpts.add(track);
                    } else {
                        // currentLine is zero-based, so one is added to report the line number
                        // counted from one.
                        Logger4.w("SearchGeoNamesPresenter", "doSearchOfflinePrivate(), problem with creating wpt. File:" + mFile + ", line:" + (currentLine + 1));
                    }
                }
                // Every line read is counted, matched or not, so the timing log reports the total
                // lines scanned.
                currentLine++;
            }
            DisplayFormatter formatter = DisplayFormatter.instance;
            Logger4.d("SearchGeoNamesPresenter", "  doSearchOfflinePrivate(), read " +
                    currentLine + " in " + formatter.formatDuration(
                    (System.currentTimeMillis() - currentTime), DisplayFormatter.TimeFormat.DYNAMIC));
        } catch (java.lang.Exception e) {
            // The catch sits outside the loop, so one bad line, such as too few columns, ends the
            // whole scan; records gathered before it are still returned below.
            Logger4.e(e, "SearchGeoNamesPresenter", "doSearchOfflinePrivate(" + query + ", " + mFile + ")");
        } finally {
            if (reader != null)
                CloseQuietly.close(reader);
        }
        return applyIcons(wpts);
    }

    /**
     * Gives each record its own icon object built from the same image name. A null or empty list
     * passes through unchanged.
     */
    private List<ProfileRecord> applyIcons(List<ProfileRecord> wpts) {
        if (wpts != null && wpts.size() != 0) {
            for (ProfileRecord track : wpts) {
                track.setIcon(GeoDataStyleFactory.INSTANCE.create("icon_search_on_map.png"));
            }
        }
        return wpts;
    }

    /**
     * Default layout, with zero-based columns: 1 is the name, 3 a comma list, 4 and 5 latitude and
     * longitude, 8 a value looked up with IconLoader.find, and 15 the altitude. A line with fewer
     * than 16 fields throws here.
     */
    private ProfileRecord parseLine(String line, String query) {
        TrackPoint point = new TrackPoint();
        ProfileRecord track = new ProfileRecord("", point);

        // split line using tab delimiter
        List<String> wpt = StringSplitter.split(line, "\t");
        // set the points name
        track.setName(wpt.get(1).trim());

        // A space is added after every comma, so "a,b" is stored under key 30 as "a, b".
        track.setParameter(30, wpt.get(3).trim().replaceAll(",", ", "));

        // set the query matching position
        int position = DigitPadder.INSTANCE.indexOfIgnoreCase(track.getName(),
                query);
        // A name that lacks the query is tagged Integer.MAX_VALUE, so it sorts after every name
        // that contains it.
        if (position < 0)
            position = Integer.MAX_VALUE;
        track.setTag(position);

        // lat, lon
        point.setLatitude(NumberParser.parseDouble(wpt.get(4))); // lat
        point.setLongitude(NumberParser.parseDouble(wpt.get(5))); // lon

        // set altitude
        point.setAltitude(NumberParser.parseDouble(wpt.get(15))); // alt

        // set the country
        String country = wpt.get(8);
        CountryInfo info = IconLoader.find(country);
        // The country parameter is set only when the lookup finds an entry; otherwise the record
        // has no country.
        if (info != null) {
            track.setParameter(54, info.getName());
        }

        // check if is all ok
        if (point.getLatitude() != 0d && point.getLongitude() != 0d) {
            // point has valid lat & lon
            TrackUtils.preparePoint(track, point, true, false);
            return track;
        } else {
            return null;
        }
    }

    /**
     * RC layout: the name is in column 22, latitude and longitude in 3 and 4, and altitude in 15.
     * No country is set.
     */
    private ProfileRecord parseRcLine(String line, String query) {
        TrackPoint point = new TrackPoint();
        ProfileRecord track = new ProfileRecord("", point);
        List<String> wpt = StringSplitter.split(line, "\t");
        // set the points name
        track.setName(wpt.get(22).trim());

        // set the query matching position
        int position = DigitPadder.INSTANCE.indexOfIgnoreCase(track.getName(),
                query);
        if (position < 0)
            position = Integer.MAX_VALUE;
        track.setTag(position);

        // lat, lon
        point.setLatitude(NumberParser.parseDouble(wpt.get(3))); // lat
        point.setLongitude(NumberParser.parseDouble(wpt.get(4))); // lon

        // set altitude
        point.setAltitude(NumberParser.parseDouble(wpt.get(15))); // alt

        // check if is all ok
        if (point.getLatitude() != 0d && point.getLongitude() != 0d) {
            // point has valid lat & lon
            TrackUtils.preparePoint(track, point, true, false);
            return track;
        } else {
            return null;
        }
    }

    /**
     * RK layout: the name is in column 3, and latitude and longitude in 5 and 6. Neither altitude
     * nor country is set.
     */
    private ProfileRecord parseRkLine(String line, String query) {
        TrackPoint point = new TrackPoint();
        ProfileRecord track = new ProfileRecord("", point);
        List<String> wpt = StringSplitter.split(line, "\t");
        // set the points name
        track.setName(wpt.get(3).trim());

        // set the query matching position
        int position = DigitPadder.INSTANCE.indexOfIgnoreCase(track.getName(),
                query);
        if (position < 0)
            position = Integer.MAX_VALUE;
        track.setTag(position);

        // lat, lon
        point.setLatitude(NumberParser.parseDouble(wpt.get(5))); // lat
        point.setLongitude(NumberParser.parseDouble(wpt.get(6))); // lon

        // check if is all ok
        if (point.getLatitude() != 0d && point.getLongitude() != 0d) {
            // point has valid lat & lon
            TrackUtils.preparePoint(track, point, true, false);
            return track;
        } else {
            return null;
        }
    }
}
