/*
 * Searches for places near the search location through the presenter and shows the presenter's
 * HTML attribution with the results. Setup wires the text input, tool search and a fixed
 * attribution image. performSearch needs both a search text and a search location before it calls
 * the presenter.
 */
package com.dradenia.locus.features.search.googlePlaces;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.features.search.base.MvpSearchFragment;

import java.util.List;

import o.GooglePlacesPresenter;
import o.Location2;
import o.PopupMenuHelper;
import o.PresenterBinding;
import o.ResourceUtils;
import o.StringUtils;
import o.Waypoint;

/**
 * Fragment for searching from Google API
 */
@PresenterBinding(presenter = GooglePlacesPresenter.class)
public class SearchGooglePlaceFragment extends MvpSearchFragment<GooglePlacesPresenter> {

    @Override
    public int getContentLayoutId() {
        return R.layout.search_google_places_fragment;
    }

    @Override
    public void onViewCreated10(View view, Bundle savedInstanceState) {
        // init common search
        setupSearchInput(savedInstanceState, "KEY_S_SEARCH_ONLINE_ATV", ResourceUtils.getString(R.string.search_text));

        // setup search support
        startToolSearch(20210);

        // setup attribution
        setAttributionImage(R.drawable.var_banner_powered_by_google);
    }

    @Override
    public void performSearch() {
        // try to get name
        String name = StringUtils.nonEmptyOrNull(getSearchInput().getText());
        // Unlike the GeoNames search, the text is not trimmed here, so leading or trailing spaces
        // reach the presenter.
        if (name == null) {
            return;
        }

        Location2 loc = getSearchLocation();
        // Nothing is sent without a location, since the nearby search is built around a point.
        if (loc == null) {
            return;
        }

        getPresenter().searchNearby(name, loc);
    }

    @Override
    public void onPopupMenuCreated(PopupMenuEx menu) {
        PopupMenuHelper.PopupMenuItems.addTitleItems(menu);
        PopupMenuHelper.PopupMenuItems.addActionItems(menu);
        PopupMenuHelper.PopupMenuItems.addFilterItems(menu);
        // Presenter-specific entries come after the shared title, action and filter items.
        getPresenter().addMenuItems(menu);
    }

    @Override
    public boolean showResults(List<Waypoint> wpts) {
        boolean isOk = super.showResults(wpts);

        // setup attribution
        if (isOk && StringUtils.hasText(getPresenter().getAttributionText())) {
            // The attribution is replaced only when results were shown and the presenter has
            // non-empty text, which is parsed as HTML.
            setAttribution(Html.fromHtml(getPresenter().getAttributionText()));
        }
        return isOk;
    }

    @Override
    public boolean showToolsMenu() {
        return true;
    }
}
