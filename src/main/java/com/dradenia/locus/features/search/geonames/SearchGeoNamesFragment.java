/*
 * Lets the user search GeoNames either online through the presenter or in a text file picked from
 * a local folder, keeping the offline choice in app settings. View setup restores the offline
 * check box. Each toggle stores the new state and calls showSearchForm. That method rescans the
 * folder, fills the file spinner, restores the saved file and enables or disables the search
 * button. performSearch then reads the check box and spinner to pick the presenter call, so it
 * depends on showSearchForm having run for the current mode.
 */
package com.dradenia.locus.features.search.geonames;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.features.search.base.MvpSearchFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import o.AppInfo;
import o.AppSettings;
import o.FileUtils2;
import o.SearchGeoNamesPresenter;
import o.ListSpinnerAdapter;
import o.OfflineFileInfo;
import o.OfflineFileRegistry;
import o.PopupMenuHelper;
import o.PresenterBinding;
import o.ResourceUtils;
import o.SpinnerItem;
import o.StringUtils;
import o.Waypoint;

/**
 * Fragment for searching from GeoNames API
 * Multiple search modes are supported:
 * - remote search
 * - local search from downloaded offline files
 */
@PresenterBinding(presenter = SearchGeoNamesPresenter.class)
public class SearchGeoNamesFragment extends MvpSearchFragment<SearchGeoNamesPresenter> {

    /**
     * Check box switching between offline and online search
     */
    private CheckBox checkBoxOfflineMode;

    /**
     * Text description of current mode selected
     */
    private TextView textDescription;

    /**
     * Spinner with available options for search
     */
    private Spinner spinnerSource;

    @Override
    public int getContentLayoutId() {
        return R.layout.search_geonames_fragment;
    }

    @Override
    public void onViewCreated10(View view, Bundle savedInstanceState) {
        // init common search
        setupSearchInput(savedInstanceState, "KEY_S_SEARCH_ONLINE_ATV", ResourceUtils.getString(R.string.search_text));

        // init offline mode check box
        checkBoxOfflineMode = (CheckBox) view.findViewById(R.id.checkbox_offline_mode);

        textDescription = view.findViewById(R.id.tv_mode_description);
        spinnerSource = view.findViewById(R.id.spinner_choose_source);

        // Offline mode is the default when nothing is stored. The state is set before the listener
        // is attached, so restoring it neither writes the setting back nor rebuilds the form.
        checkBoxOfflineMode.setChecked(AppSettings.instance.get("KEY_B_GEONAMES_OFFLINE_SEARCH", true));
        checkBoxOfflineMode.setOnCheckedChangeListener((buttonView, isChecked) -> onOfflineModeChanged(buttonView, isChecked));
    }

    /**
     * When offline mode is changed, change also UI
     */
    private void onOfflineModeChanged(CompoundButton buttonView, boolean isChecked) {
        // Persisted so the next view creation restores it; the form is then redrawn from the check
        // box state.
        AppSettings.instance.set("KEY_B_GEONAMES_OFFLINE_SEARCH", isChecked);
        showSearchForm();
    }

    @Override
    public void performSearch() {
        // try to get name
        String name = StringUtils.nonEmptyOrNull(getSearchInput().getText().trim());
        // The input is trimmed before this check, so surrounding spaces never reach the presenter;
        // a null name ends the search with no message.
        if (name == null) {
            return;
        }

        // set mode
        if (checkBoxOfflineMode.isChecked()) {
            // The spinner values are the File objects set in loadOfflineFiles, hence the cast. In
            // offline mode the search button is enabled only when that list had at least one file.
            File file = (File) ((SpinnerItem) spinnerSource.getSelectedItem()).getValue();
            getPresenter().searchOffline(name, file);
        } else {
            getPresenter().searchOnline(name);
        }
    }

    @Override
    public void onPopupMenuCreated(PopupMenuEx menu) {
        PopupMenuHelper.PopupMenuItems.addTitleItems(menu);
        PopupMenuHelper.PopupMenuItems.addActionItems(menu);
        PopupMenuHelper.PopupMenuItems.addFilterItems(menu);
    }

    @Override
    public void showSearchForm() {
        boolean isOfflineMode = checkBoxOfflineMode.isChecked();
        boolean isSearchEnabled = false;

        // The folder is rescanned and a new adapter built on every call, so files added or removed
        // since the last toggle appear without recreating the fragment.
        if (isOfflineMode) {
            // check if we have offline file avilable
            List<SpinnerItem> files = loadOfflineFiles();

            if (files.size() != 0) {
                isSearchEnabled = true;
                textDescription.setText(R.string.choose_file);
                spinnerSource.setVisibility(View.VISIBLE);
                spinnerSource.setAdapter(new ListSpinnerAdapter(getContext(), files));
                spinnerSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Stores the picked file's path string, the same form the restore loop
                        // below compares against.
                        AppSettings.instance.set("KEY_S_GEONAMES_OFFLINE_SEARCH_FILE", files.get(position).getValue().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {}

                });

                // Restores the stored choice by matching path strings. With no match, for example
                // after that file was deleted, the spinner keeps the adapter's first item.
                String savedFileValue = AppSettings.instance.get("KEY_S_GEONAMES_OFFLINE_SEARCH_FILE", "");
                for (int i = 0, c = files.size(); i < c; i++) {
                    if (files.get(i).getValue().toString().equals(savedFileValue)) {
                        spinnerSource.setSelection(i);
                        break;
                    }
                }
            } else {
                // The search button stays disabled because offline search needs a file from the
                // spinner.
                isSearchEnabled = false;
                textDescription.setText(R.string.geonames_no_offline_files);
                spinnerSource.setVisibility(View.GONE);
            }
        } else {
            isSearchEnabled = true;
            textDescription.setText(R.string.search_geonames_online);
            spinnerSource.setVisibility(View.GONE);
        }

        // set state of search button
        getSearchFab().setEnabled(isSearchEnabled);

        // The base form is shown only after the mode text, spinner and button state are set.
        super.showSearchForm();
    }

    @Override
    public SpinnerItem createItem(Waypoint w) {
        // Adds the waypoint's string value under key 54 as the item's extra when present;
        // otherwise the base item is returned unchanged.
        SpinnerItem si = super.createItem(w);
        String addInfo = w.getStringValue(54);
        if (addInfo != null) {
            si.setExtra((Object) addInfo);
        }
        return si;
    }

    /**
     * Lists the .txt files in data/geoNames/ under the app root, sorted by name ignoring case.
     * Each becomes a spinner item with the File as value and the file's base name as title. The
     * icon comes from the offline file registry when it knows the path, otherwise a generic map
     * icon. No matching files give an empty list, which showSearchForm treats as no offline data.
     */
    private List<SpinnerItem> loadOfflineFiles() {
        // prepare root path for files
        String rootPath = AppInfo.getRootPath() + "data/geoNames/";

        // try to get file list
        Vector<File> files = AppInfo.listFiles(rootPath, SearchGeoNamesFragment::isTextFile);
        Collections.sort(files, SearchGeoNamesFragment::compareFileNames);

        List<SpinnerItem> result = new ArrayList<>();

        for (File file : files) {
            // Every item gets id 0; entries are told apart by their File value.
            SpinnerItem spinnerItem = new SpinnerItem(0L);
            // set title
            spinnerItem.setTitle(FileUtils2.INSTANCE.getBaseName(file.getName()));
            spinnerItem.setValue(file);

            OfflineFileInfo fileInfo = OfflineFileRegistry.getFileInfo(spinnerItem.getValue().toString());
            if (fileInfo != null) {
                spinnerItem.setIcon(OfflineFileRegistry.getIconResource(fileInfo.getId()));
            } else {
                spinnerItem.setIcon(R.drawable.ic_map);
            }

            result.add(spinnerItem);
        }
        return result;
    }

    /**
     * Check if file is a text file
     */
    private static boolean isTextFile(File file) {
        // The name is lowercased first, so Names.TXT and names.txt both match.
        return file.getName().toLowerCase().endsWith(".txt");
    }

    private static int compareFileNames(File file1, File file2) {
        // Ignoring case, b.txt sorts before C.txt, an order a plain compareTo would reverse.
        return file1.getName().compareToIgnoreCase(file2.getName());
    }

    @Override
    public boolean showToolsMenu() {
        return true;
    }
}
