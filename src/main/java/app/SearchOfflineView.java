package app;

import java.util.List;

import o.AddressDatabase;
import o.VectorMapFile;
import o.SpinnerItem;

/**
 * Screen of the offline address search (see {@link SearchOfflinePresenter}): one level at a time,
 * the maps with address data, the cities of a map, the streets of a city, the houses of a street.
 */
public interface SearchOfflineView {

    /** The maps with address data ({@code null} or empty: none). */
    void showItems(List<SpinnerItem> list);

    /** The cities of [map] found for [query]; [isLoading]: a search runs. */
    void showCity(String query, VectorMapFile map, List<SpinnerItem> results, boolean isLoading);

    /** The streets of [city] found for [query]; [isLoading]: a search runs. */
    void showStreet(String query, AddressDatabase.City city, List<SpinnerItem> results, boolean isLoading);

    /** The houses of [street] matching [query]. */
    void showHouse(String query, AddressDatabase.Street street, List<SpinnerItem> results);

    /** Where a chosen address goes ({@link ResultsHolder}). */
    Object getResultsHolder();
}
