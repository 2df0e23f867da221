/*
 * Searches Wikipedia articles around the search location in a language chosen from a fixed spinner
 * list sorted alphabetically. The app settings store the chosen spinner position, not the language
 * code. That position is restored on view creation and written back on every search. The code is
 * found by rebuilding the same sorted list and indexing it, so adding or removing a language
 * shifts stored positions and the meaning of the default 7.
 */
package com.dradenia.locus.features.search.wikipedia;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.features.search.base.MvpSearchFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.AppSettings;
import o.ListSpinnerAdapter;
import o.PopupMenuHelper;
import o.PresenterBinding;
import o.SpinnerItem;
import o.WikipediaSearchPresenter;

/**
 * Fragment for searching Wikipedia articles in a selected language
 */
@PresenterBinding(presenter = WikipediaSearchPresenter.class)
public class SearchWikipediaFragment extends MvpSearchFragment<WikipediaSearchPresenter> {

    /**
     * List of available locale languages
     */
    private Spinner spinnerLocale;

    @Override
    public int getContentLayoutId() {
        return R.layout.search_wikipedia_fragment;
    }

    @Override
    public void onViewCreated10(View view, Bundle savedInstanceState) {
        // init language control
        spinnerLocale = (Spinner) view.findViewById(R.id.spinner_locale);
        // The adapter gets its own list, and performSearch rebuilds an identical one. Positions
        // match because the sort is deterministic.
        spinnerLocale.setAdapter(new ListSpinnerAdapter(getContext(), getLocaleItems()));

        // set current language
        int curr = AppSettings.instance.get("KEY_I_WIKI_LOCALE_SELECTED", 7);
        // The stored value is a position in the sorted list, so it keeps its meaning only while
        // the list keeps its order and size.
        spinnerLocale.setSelection(curr);

        // setup search support
        startToolSearch(20080);

        // setup attribution
        setAttribution("Wikipedia CC BY-SA 3.0, GeoNames CC BY 3.0");
    }

    @Override
    public void performSearch() {
        // set current language
        int locIndex = spinnerLocale.getSelectedItemPosition();
        // Saved at search time rather than on selection, so a language that is picked but never
        // searched is not remembered.
        AppSettings.instance.set("KEY_I_WIKI_LOCALE_SELECTED", locIndex);
        // For example, position 3 maps to Chinese with code zh, because sorting by title moves it
        // ahead of Czech.
        String locCode = (String) getLocaleItems().get(locIndex).getValue();

        // No search text is used; the query is just the location and the language code.
        getPresenter().searchWikipedia(getSearchLocation(), locCode);
    }

    @Override
    public void onPopupMenuCreated(PopupMenuEx menu) {
        PopupMenuHelper.PopupMenuItems.addTitleItems(menu);
        PopupMenuHelper.PopupMenuItems.addActionItems(menu);
        PopupMenuHelper.PopupMenuItems.addFilterItems(menu);
    }

    /**
     * Builds a new list of 37 languages on each call, each with the English name as title and the
     * language code as value, then sorts it by title.
     */
    private List<SpinnerItem> getLocaleItems() {
        // load items
        List<SpinnerItem> result = new ArrayList<>();
        addLocale(result, "Arabic", "ar");
        addLocale(result, "Bulgarian", "bg");
        addLocale(result, "Catalan", "ca");
        addLocale(result, "Czech", "cs");
        addLocale(result, "Danish", "da");
        addLocale(result, "German", "de");
        addLocale(result, "English", "en");
        addLocale(result, "Esperanto", "eo");
        addLocale(result, "Spanish", "es");
        addLocale(result, "Persian", "fa");
        addLocale(result, "Finnish", "fi");
        addLocale(result, "French", "fr");
        addLocale(result, "Gallegan", "gl");
        addLocale(result, "Hebrew", "he");
        addLocale(result, "Hungarian", "hu");
        addLocale(result, "Indonesian", "id");
        addLocale(result, "Italian", "it");
        addLocale(result, "Japanese", "ja");
        addLocale(result, "Korean", "ko");
        addLocale(result, "Lithuanian", "lt");
        addLocale(result, "Malay", "ms");
        addLocale(result, "Dutch", "nl");
        addLocale(result, "Norwegian", "no");
        addLocale(result, "Polish", "pl");
        addLocale(result, "Portuguese", "pt");
        addLocale(result, "Romanian", "ro");
        addLocale(result, "Russian", "ru");
        addLocale(result, "Slovak", "sk");
        addLocale(result, "Slovenian", "sl");
        addLocale(result, "Serbian", "sr");
        addLocale(result, "Swedish", "sv");
        addLocale(result, "Turkish", "tr");
        addLocale(result, "Ukrainian", "uk");
        addLocale(result, "Vietnamese", "vi");
        addLocale(result, "Volapük", "vo");
        addLocale(result, "Waray (Philippines)", "war");
        addLocale(result, "Chinese", "zh");

        // sort values
        Collections.sort(result, SearchWikipediaFragment::compareLocaleItems);

        return result;
    }

    /**
     * String.compareTo is case-sensitive and compares UTF-16 code units, so Volapük sorts after
     * Vietnamese and before Waray (Philippines).
     */
    private static int compareLocaleItems(SpinnerItem o1, SpinnerItem o2) {
        // Ordered by name, so the default position 7 is English.
        return o1.getTitle().toString().compareTo(o2.getTitle().toString());
    }

    private void addLocale(List<SpinnerItem> list, String name, String code) {
        // Every item has id 0; items are identified by position and value.
        SpinnerItem si = new SpinnerItem(0L);
        si.setTitle(name);
        si.setValue((Object) code);
        list.add(si);
    }

    @Override
    public boolean showToolsMenu() {
        return true;
    }
}
