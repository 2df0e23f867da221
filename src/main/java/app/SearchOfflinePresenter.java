package app;
import o.AppSettings;

import o.AppContext;
import o.AddressDatabase;
import o.GeocoderManager;
import o.HashUtils;
import o.IdList;
import o.Location2;
import o.MapFileBase;
import o.VectorMapFile;
import o.MapManager;
import o.MapSourceInfo;
import o.NumberParser;
import o.ProfileRecord;
import o.SpinnerItem;
import o.StringUtils;
import o.TaskHandle;
import o.TrackPoint;

import android.location.Address;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Presenter for searching addresses in offline maps.
 */
public class SearchOfflinePresenter extends BasePresenter {

    /**
     * Key for active offline map data.
     */
    private static final String KEY_S_OFFLINE_MAP_PATH =
            "KEY_S_SEARCH_OFFLINE_LAST_MAP_PATH";

    /**
     * Tag for logger.
     */
    private static final String TAG = "SearchOfflinePresenter";

    // internal parameters for restoring state
    private String lastCityQuery;
    private List<SpinnerItem> cityResults = new ArrayList<>();
    private AddressDatabase.City selectedCity;
    private int streetLimit;
    private String lastStreetQuery;
    private List<SpinnerItem> streetResults = new ArrayList<>();
    private AddressDatabase.Street selectedStreet;
    private String lastHouseQuery;
    private List<SpinnerItem> houseResults = new ArrayList<>();

    // active parameters which could not be restored
    private VectorMapFile activeMap;
    private AddressDatabase searcher;

    /**
     * Default constructor.
     */
    public SearchOfflinePresenter() {
    }

    @Override
    protected void setView(Object view) {
        deliverResults((SearchOfflineView) view);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // The lists are reset only without saved state; later code calls clear() on them, so
        // they must not be null.
        if (savedInstanceState == null) {
            lastCityQuery = "";
            cityResults = new ArrayList<>();
            selectedCity = null;

            streetLimit = -1;
            lastStreetQuery = "";
            streetResults = new ArrayList<>();
            selectedStreet = null;

            lastHouseQuery = "";
            houseResults = new ArrayList<>();
        }
    }

    protected void deliverResults(SearchOfflineView view) {
        if (view == null) {
            return;
        }

        // load active map (again)
        VectorMapFile map = getActiveOfflineMap(false);
        // prepare full results according to current state
        if (selectedStreet != null) {
            view.showHouse(lastHouseQuery, selectedStreet, houseResults);
        } else if (selectedCity != null) {
            view.showStreet(
                    lastStreetQuery,
                    selectedCity,
                    streetResults, getRunningSearch() != null);
        } else if (map != null) {
            view.showCity(
                    lastCityQuery,
                    map,
                    cityResults, getRunningSearch() != null);
        } else {
            view.showItems(getMapResults());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the searcher so the map is loaded again from preferences when needed.
        clearActiveMap();
    }

    /**
     * Check if we are in some header mode and can be moved into upper.
     *
     * @return {@code true} if was last result deleted.
     */
    public boolean clearSelection() {
        // Each call goes up one level: a running search is cancelled first, then the street, then
        // the city. False means nothing was left to clear.
        if (getRunningSearch() != null) {
            cancelSearch(true);
            return true;
        }
        if (selectedStreet != null) {
            selectedStreet = null;
            refreshView();
            return true;
        }
        if (selectedCity != null) {
            selectedCity = null;
            refreshView();
            return true;
        }
        return false;
    }

    /**
     * @return List of available offline maps.
     */
    private List<SpinnerItem> getMapResults() {
        List<MapSourceInfo> maps = MapManager.INSTANCE.getMapsWithSearchData(true, false);
        return MapManager.INSTANCE.createListItems(maps);
    }

    private VectorMapFile getActiveOfflineMap(boolean forced) {
        // if we've already searcher
        if (searcher != null) {
            // A non-null searcher marks a loaded map; clearActiveMap nulls only the searcher,
            // which forces the next call to load the map again from preferences.
            return activeMap;
        }

        // reset local data
        activeMap = null;
        searcher = null;

        // now we try to load map
        String mapPath = AppSettings.STORAGE.getString(KEY_S_OFFLINE_MAP_PATH, "");
        MapFileBase mapSource = MapManager.INSTANCE.findMapByPath(mapPath);
        // Early returns leave searcher null, so every later call tries to load the map again.
        if (!(mapSource instanceof VectorMapFile)) {
            return null;
        }
        VectorMapFile mapFile = (VectorMapFile) mapSource;

        // check if map has address table
        if (!mapFile.getHasAddressDb()) {
            Logger4.w(TAG, "getActiveOfflineDb(), map file:" + mapPath +
                    ", do not have attached address database");
            return null;
        }

        // try to load address map
        try {
            // get address database
            AddressDatabase addrMap = AddressDatabase.open(
                    mapFile.getMapFile(), mapFile.getName());
            if (addrMap.isValid()) {
                // Both fields are set before the default city search because getRecentCitiesKey
                // reads activeMap.
                activeMap = mapFile;
                searcher = addrMap;
                // load recent cities
                searchCitiesDefault(forced);
            }
        } catch (Exception e) {
            Logger4.e(e, TAG, "getActiveOfflineDb()");
            // Any failure leaves both fields null, so callers see no map and the next call
            // retries.
            activeMap = null;
            searcher = null;
        }
        return activeMap;
    }

    private void saveRecentCities(AddressDatabase.City city) {
        // Most recent first, with no duplicates and at most 10 entries. With [5, 7, 9], selecting
        // 7 gives [7, 5, 9]; selecting 3 gives [3, 5, 7, 9].
        IdList recentCities = loadRecentCityIds();
        recentCities.remove(city.getId());
        recentCities.add(0, city.getId());
        if (recentCities.size() > 10) {
            recentCities = recentCities.subList(0, 10);
        }

        List<String> cities = new ArrayList<>();
        for (int i = 0, size = recentCities.size(); i < size; i++) {
            cities.add(Long.toString(recentCities.get(i)));
        }
        AppSettings.STORAGE.putStringList(getRecentCitiesKey(), cities);
    }

    private IdList loadRecentCityIds() {

        // get from preferences
        String key = getRecentCitiesKey();
        List<String> recentCities = AppSettings.STORAGE.getStringList(key);
        IdList list = new IdList();
        for (String item : recentCities) {
            long cityId = NumberParser.INSTANCE.parseLong(item);
            // Ids of 0 and repeated ids are dropped, so the list holds distinct non-zero ids.
            if (cityId != 0 && !list.contains(cityId)) {
                list.add(cityId);
            }
        }
        return list;
    }

    private String getRecentCitiesKey() {
        // Recent cities are stored per map, under a key built from the hash of the map identifier.
        // Requires activeMap to be set.
        return "KEY_LL_SEARCH_OFFLINE_MAP_LAST_CITIES_" + HashUtils.INSTANCE.hash(activeMap.getFile().getAbsolutePath());
    }

    /**
     * Set new offline map which will replace any earlier search.
     *
     * @param map new map to be set as active.
     * @return {@code true} if {@link #activeMap} has been set correctly.
     */
    boolean setActiveMap(VectorMapFile map) {
        // store currently selected map
        AppSettings.STORAGE.putString(KEY_S_OFFLINE_MAP_PATH, map != null ?
                map.getFile().getAbsolutePath() : "");

        // reset other data
        lastCityQuery = "";
        selectedCity = null;
        cityResults.clear();

        // reset and load map from disk
        clearActiveMap();
        // try to load active map
        if (getActiveOfflineMap(true) != null) {
            // On success no refresh happens here; loading already started the default city search.
            return true;
        }

        // no valid map, refresh view
        refreshView();
        return false;
    }

    /**
     * Drop the current address searcher, so the active map is loaded again when needed.
     */
    private void clearActiveMap() {
        if (searcher != null) {
            try {
                searcher.getDatabase().getDatabase().close();
            } catch (Exception e) {
                Logger4.e(e, TAG, "clearActiveMap()");
            }
        }
        searcher = null;
    }

    void setCity(AddressDatabase.City selectedCity) {
        this.selectedCity = selectedCity;
        streetLimit = searcher.streetCount(selectedCity);
        // Null rather than "" so the following empty-query search gets past the duplicate check in
        // searchStreets, which would otherwise match "" against "" and skip it.
        lastStreetQuery = null;
        streetResults.clear();
        selectedStreet = null;
        // mark this city as recently used
        if (selectedCity != null) {
            saveRecentCities(selectedCity);
        }

        // run search
        searchStreets("", this.selectedCity);
    }

    /**
     * Update view on currently selected city.
     */
    void updateStreetView() {
        if (getView() == null) {
            return;
        }

        ProfileRecord record = toCityRecord(selectedCity);
        ((ResultsHolder) ((SearchOfflineView) getView()).getResultsHolder()).showRecord(record);
    }

    void setStreet(AddressDatabase.Street selectedStreet) {
        this.selectedStreet = selectedStreet;
        lastHouseQuery = null;
        houseResults.clear();

        // run search
        searchHouses("", this.selectedStreet);
    }

    /**
     * Update view on currently selected street.
     */
    void updateHouseView(AddressDatabase.Street street) {
        if (getView() == null) {
            return;
        }

        // A null street means the currently selected one.
        if (street == null) {
            street = selectedStreet;
        }
        ProfileRecord record = toStreetRecord(street);
        ((ResultsHolder) ((SearchOfflineView) getView()).getResultsHolder()).showRecord(record);
    }

    void setHouse(AddressDatabase.House selectedHouse) {
        if (getView() == null) {
            return;
        }

        ProfileRecord record = toHouseRecord(selectedHouse);
        ((ResultsHolder) ((SearchOfflineView) getView()).getResultsHolder()).showRecord(record);
    }

    private void searchCitiesDefault(final boolean selectMostRelevant) {
        // get recent cities
        final IdList recentCities = loadRecentCityIds();
        Logger4.d(TAG, "searchForCitiesDefault(), citiesId:" + recentCities);
        executeSearch(new SearchTask() {
            List<SpinnerItem> results;
            @Override
            public void doInBackground(TaskHandle handle) {
                results = searchCitiesPrivate(recentCities);
            }

            @Override
            public void onFinished() {
                // process results
                cityResults.clear();
                // Results are built in doInBackground and copied only in onFinished, so
                // cityResults changes only there.
                cityResults.addAll(results);
            }
        }, selectMostRelevant, true);
    }

    private List<SpinnerItem> searchCitiesPrivate(IdList recentCities) {
        List<AddressDatabase.City> citiesRaw = new ArrayList<>();

        // always try to load most relevant city
        try {
            // lets the checked exception be caught, the called code does not declare it
            if (false) {
                throw (jsqlite.Exception) null;
            }
            Location2 curLoc = currentLocation();
            AddressDatabase.City city = searcher.cityAt(
                    curLoc.getLongitude(), curLoc.getLatitude(),
                    4, true, true);
            if (city != null) {
                citiesRaw.add(city);
                // The nearest city stays first and is removed from the recent ids so it is not
                // listed twice. This changes the list passed in.
                recentCities.remove(city.getId());
            }
        } catch (jsqlite.Exception e) {
            Logger4.e(e, TAG, "searchForCitiesPrivate(" + recentCities + ")");
        }

        // always try to load more recent cities
        try {
            // lets the checked exception be caught, the called code does not declare it
            if (false) {
                throw (jsqlite.Exception) null;
            }
            List<AddressDatabase.City> citiesLast = searcher.citiesById(recentCities);
            if (citiesLast != null && citiesLast.size() > 0) {
                citiesRaw.addAll(citiesLast);
            }
        } catch (jsqlite.Exception e) {
            Logger4.e(e, TAG, "searchForCitiesPrivate(" + recentCities + ")");
        }

        // convert
        return toResults(citiesRaw);
    }

    /**
     * Search for city based on user query.
     *
     * @param query query of user.
     */
    private void searchCities(String query) {
        Logger4.d(TAG, "searchForCities(" + query + ")");

        // check for duplicate request
        if (StringUtils.isNotEmpty(lastCityQuery) && lastCityQuery.trim().equals(query.trim())) {
            Logger4.d(TAG, " duplicate search, skipped");
            return;
        }
        lastCityQuery = query;

        // run search
        final String trimmedQuery = query.trim();
        // Cities need at least 2 characters after trimming; shorter queries clear the list at
        // once.
        boolean permitted = isLongEnough(trimmedQuery, 2);
        if (!permitted) {
            cityResults.clear();
            refreshView();
            return;
        }

        runSearch(new SearchTask() {
            List<SpinnerItem> results;
            @Override
            public void doInBackground(TaskHandle handle) {
                results = searchCitiesRaw(trimmedQuery);
            }

            @Override
            public void onFinished() {
                // process results
                cityResults.clear();
                cityResults.addAll(results);
            }
        });
    }

    private List<SpinnerItem> searchCitiesRaw(String query) {
        try {
            // run search and fill results
            Location2 location = currentLocation();
            List<AddressDatabase.City> result = searcher.findCities(query, new TrackPoint(location));

            // convert to compatible results
            return toResults(result);
        } catch (Exception e) {
            // Any failure yields an empty list, so onFinished can copy it without a null check.
            Logger4.e(e, TAG, "searchForCities(" + query + ")");
        }
        return new ArrayList<>();
    }

    private List<SpinnerItem> toResults(List<AddressDatabase.City> cities) {
        List<SpinnerItem> results = new ArrayList<>();
        if (cities == null) {
            return results;
        }
        for (AddressDatabase.City s : cities) {
            SpinnerItem r = new SpinnerItem(s.getId());
            r.setTitle((Object) s.getName());

            // prepare Subtitle as Region + District
            StringBuilder subTitle = new StringBuilder();
            // Subtitle is "Region, District", or just the one that is present; with neither, no
            // subtitle is set.
            if (s.getRegion() != null &&
                    StringUtils.isNotEmpty(s.getRegion().getName())) {
                subTitle.append(s.getRegion().getName());
            }
            if (s.getParent() != null &&
                    StringUtils.isNotEmpty(s.getParent().getName())) {
                if (subTitle.length() > 0) {
                    subTitle.append(", ");
                }
                subTitle.append(s.getParent().getName());
            }
            if (subTitle.length() > 0) {
                r.setSubtitle(subTitle.toString());
            }
            r.setIcon(s.getIconRes());
            r.setData(s);

            results.add(r);
        }

        return results;
    }

    private void searchStreets(final String query, final AddressDatabase.City city) {
        Logger4.d(TAG, "searchForStreet(" + query + ", " + city + ")");

        // check for duplicate request
        if (lastStreetQuery != null && lastStreetQuery.trim().equals(query.trim())) {
            Logger4.d(TAG, " duplicate search, skipped");
            return;
        }
        lastStreetQuery = query;

        // run search
        final String trimmedQuery = query.trim();
        // Streets need at least 2 characters only when the city has more than 10 of them;
        // otherwise the minimum is -1, so any query passes, even an empty one. With streetLimit 25
        // the query "a" is rejected; with 8 the empty query lists every street.
        boolean permitted = isLongEnough(trimmedQuery, streetLimit > 10 ? 2 : -1);
        if (!permitted) {
            streetResults.clear();
            refreshView();
            return;
        }
        runSearch(new SearchTask() {
            List<SpinnerItem> results;
            @Override
            public void doInBackground(TaskHandle handle) {
                results = searchStreetsPrivate(trimmedQuery, city);
            }

            @Override
            public void onFinished() {
                // process results
                streetResults.clear();
                streetResults.addAll(results);
            }
        });
    }

    private List<SpinnerItem> searchStreetsPrivate(String query, AddressDatabase.City city) {
        List<SpinnerItem> results = new ArrayList<>();
        try {
            // lets the checked exception be caught, the called code does not declare it
            if (false) {
                throw (jsqlite.Exception) null;
            }
            // run search and fill results
            List<AddressDatabase.Street> streets = searcher.findStreets(query, city);
            // Street names are looked up by street id.
            Hashtable<Long, List<AddressDatabase.Region>> listOfStreetNames =
                    searcher.streetCitiesMap(streets);
            for (AddressDatabase.Street s : streets) {
                // create empty result
                SpinnerItem r = new SpinnerItem(s.getId());
                r.setTitle((Object) s.getName());
                r.setData(s);

                // get names of the street (if exist)
                List<AddressDatabase.Region> names = listOfStreetNames.get(s.getId());
                for (AddressDatabase.Region name : names) {
                    r.setSubtitle(r.getSubtitle() == null ? name.getName() : r.getSubtitle() + ", " + name.getName());
                }

                // check for Subtitle
                if (r.getSubtitle() == null) {
                    r.setSubtitle("");
                }

                results.add(r);
            }
        } catch (jsqlite.Exception e) {
            // A failure drops any results already built, so the caller gets an empty list rather
            // than a partial one.
            Logger4.e(e, "searchForStreet(" + query + ")");
            results.clear();
        }

        return results;
    }

    private void searchHouses(String query, AddressDatabase.Street s) {
        Logger4.d(TAG, "searchForHouse(" + query + ", " + s + ")");

        // Houses have no duplicate check; the street's houses are filtered again on every call.
        lastHouseQuery = query;

        // run search
        final String trimmedQuery = query.trim().toLowerCase();
        boolean permitted = isLongEnough(trimmedQuery, -1);
        if (!permitted) {
            houseResults.clear();
            refreshView();
            return;
        }

        // just filter existing with query and fill results
        List<SpinnerItem> houses = new ArrayList<>();
        for (AddressDatabase.House h : s.getHouses()) {
            int index = h.getDisplayName().toLowerCase().indexOf(trimmedQuery);
            // An empty query keeps every house and adds no highlight.
            if (trimmedQuery.length() > 0 && index < 0) {
                continue;
            }
            // House results all use id 0; the house itself travels as the payload.
            SpinnerItem r = new SpinnerItem(0L);

            // prepare highlighted text
            SpannableStringBuilder sB = new SpannableStringBuilder(h.getDisplayName());
            if (trimmedQuery.length() > 0) {
                sB.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), index, index + trimmedQuery.length(), 0);
            }
            r.setTitle((Object) sB);
            r.setIcon(R.drawable.ic_home);
            r.setData(h);

            houses.add(r);
        }

        // sort final array
        Collections.sort(houses, new Comparator() {
            // Finds the first run of digits in a house number.
            private final Pattern numberPattern = Pattern.compile("(\\d+)");
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareHouses((SpinnerItem) lhs, (SpinnerItem) rhs);
            }

            public int compareHouses(SpinnerItem lhs, SpinnerItem rhs) {

                AddressDatabase.House lh = (AddressDatabase.House) lhs.getData();
                AddressDatabase.House rh = (AddressDatabase.House) rhs.getData();
                Matcher lhm = numberPattern.matcher(lh.getNumber());
                boolean ba = lhm.find();
                Matcher rhm = numberPattern.matcher(rh.getNumber());
                boolean bb = rhm.find();
                // if we dont have number in both, simple compare by name
                if (!ba && !bb) {
                    // Neither has digits, so plain case-insensitive order, e.g. "A" before "b".
                    return lh.getNumber().compareToIgnoreCase(rh.getNumber());
                }
                // if we have number only in one, always return mark pattern
                // without number as bigger
                if (ba && !bb) {
                    return -1;
                } else if (!ba && bb) {
                    return 1;
                }
                // if we have number in both, check at first, if number is hidden
                // in theirs names
                int ai = NumberParser.INSTANCE.parseInt(lhm.group(1));
                int bi = NumberParser.INSTANCE.parseInt(rhm.group(1));
                if (ai < bi) {
                    return -1;
                } else if (ai > bi) {
                    return 1;
                }
                // if we reach partition of same number, sort by counts of groups
                if (lhm.groupCount() <= 2 && rhm.groupCount() <= 2) {
                    // Equal numbers fall back to case-insensitive text, so "12a" sorts before
                    // "12B".
                    return lh.getNumber().compareToIgnoreCase(rh.getNumber());
                } else if (lhm.groupCount() <= 2 && rhm.groupCount() > 2) {
                    return -1;
                } else if (lhm.groupCount() > 2 && rhm.groupCount() <= 2) {
                    return 1;
                }

                // similar compare second number if exist
                ai = NumberParser.INSTANCE.parseInt(lhm.group(2));
                bi = NumberParser.INSTANCE.parseInt(rhm.group(2));
                if (ai < bi) {
                    return -1;
                } else if (ai > bi) {
                    return 1;
                }

                // compare like string at last
                return lh.getNumber().compareToIgnoreCase(rh.getNumber());
            }
        });

        // process results
        houseResults.clear();
        houseResults.addAll(houses);
        refreshView();
    }

    /**
     * Every query passes through here, so a new query always cancels the pending search first,
     * whether or not it is long enough.
     */
    private boolean isLongEnough(String query, int minLength) {
        // cancel previous search
        cancelPendingSearch();

        // check min length
        return query.length() >= minLength;
    }

    Location2 currentLocation() {
        // get last locations
        return AppContext.INSTANCE.getCurrentLocation();
    }

    void search(String query) {
        if (getView() == null) {
            return;
        }

        // Also loads the map on first use; without a valid map the query is ignored.
        if (getActiveOfflineMap(false) == null) {
            return;
        }

        // search on the deepest selected level
        if (selectedStreet != null) {
            searchHouses(query, selectedStreet);
        } else if (selectedCity != null) {
            searchStreets(query, selectedCity);
        } else {
            searchCities(query);
        }
    }

    private ProfileRecord toCityRecord(AddressDatabase.City city) {

        // get address object
        Address a = searcher.createAddress(city, null, null);
        ProfileRecord record = GeocoderManager.INSTANCE.create(a);
        // attach location
        record.setLocation(new Location2(city.getLatitude(),
                city.getLongitude()));
        return record;
    }

    private ProfileRecord toStreetRecord(AddressDatabase.Street street) {

        // get address object
        Address a = searcher.createAddress(selectedCity, street, null);
        ProfileRecord record = GeocoderManager.INSTANCE.create(a);
        // attach location
        record.setLocation(street.getCenter());
        return record;
    }

    private ProfileRecord toHouseRecord(AddressDatabase.House house) {

        // get address object
        Address a = searcher.createAddress(selectedCity, selectedStreet, house);
        ProfileRecord record = GeocoderManager.INSTANCE.create(a);
        // attach location
        record.setLocation(house.getLocation());
        return record;
    }

    /* ACTIONS OF THE SCREEN */

    /** The screen chose the offline map [map] ({@code null}: back to the maps); see {@link #setActiveMap}. */
    public boolean selectCity(VectorMapFile map) {
        return setActiveMap(map);
    }

    /** The screen chose a city: its streets are searched. */
    public void selectStreet(AddressDatabase.City city) {
        setCity(city);
    }

    /** Back on the screen: one level up (see {@link #clearSelection}). */
    public boolean handleBack() {
        return clearSelection();
    }

    /** The chosen city is the result. */
    public void applySelection() {
        updateStreetView();
    }

    /** The street [street] ({@code null}: the chosen one) is the result. */
    public void selectHouse(AddressDatabase.Street street) {
        updateHouseView(street);
    }

    /** The screen opened the street [street]: its houses are listed. */
    public void openHouse(AddressDatabase.Street street) {
        setStreet(street);
    }

    /** The house [house] is the result. */
    public void selectHouseNumber(AddressDatabase.House house) {
        setHouse(house);
    }

    /** The screen's query changed. */
    public void onQueryChanged(String query) {
        search(query);
    }
}
