/*
 * Runs offline address search as a drill-down: a list of address databases, then one results list
 * each for the showCity, showStreet and showHouse steps. Typed text goes to the presenter through
 * afterTextChanged. The presenter calls back into the matching show method with the query, the
 * selected parent object, the result rows and, for the first two steps, a loading flag. Each show
 * method rebinds the same header, subheader, input, attribution and LoadingSwitcher views. Row
 * clicks map each step's row data (MapSourceInfo, City, Street, House) to the next presenter call.
 * The host is the attaching Context cast to SearchHost, and it serves keyboard handling,
 * navigation, the stored query and closing.
 */
package com.dradenia.locus.features.search.addressOffline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.android.library.core.mvp.view.MvpFragment;
import com.dradenia.locus.core.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import o.AddressDatabase;
import o.MapSourceInfo;
import o.MapManager;
import o.FeatureIds;
import o.HeaderView;
import o.IconLoader;
import o.InfoTextView;
import o.ActivityNavigator;
import o.KeyboardHelper;
import o.MapFileBase;
import o.ListConfigurer;
import o.LoadingSwitcher;
import o.VectorMapFile;
import o.MenuAdapter;
import o.MenuListBuilder;
import o.PresenterBinding;
import o.ResourceUtils;
import o.SearchHost;
import o.SearchInputLayout;
import o.SearchLifecycleListener;
import app.SearchOfflinePresenter;
import app.SearchOfflineView;
import o.SpinnerItem;
import o.StringUtils;
import app.Logger4;
import kotlin.Unit;

@PresenterBinding(presenter = SearchOfflinePresenter.class)
public class SearchOfflineFragment extends MvpFragment<SearchOfflinePresenter> implements TextWatcher, SearchLifecycleListener, SearchOfflineView {

    /**
     * Set in onAttach by casting the Context, so attaching to an activity that does not implement
     * SearchHost throws ClassCastException.
     */
    private SearchHost host;
    /**
     * Switches the results recycler between content, loading, empty and error panels; every step
     * reuses this one switcher.
     */
    private LoadingSwitcher stateView;
    private HeaderView headerView;
    private InfoTextView subheaderTitle;
    private SearchInputLayout searchInput;
    private RecyclerView resultsList;
    private TextView attributionText;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.host = (SearchHost) context;
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View sourceView = inflater.inflate(R.layout.search_offline_fragment, container, false);
        headerView = new HeaderView(sourceView);
        subheaderTitle = sourceView.findViewById(R.id.subheader_title);

        // bind input views state
        searchInput = sourceView.findViewById(R.id.input_text_layout_search);
        // The fragment is its own watcher; only afterTextChanged does any work.
        searchInput.getEditText().addTextChangedListener(SearchOfflineFragment.this);

        // set state view switcher
        stateView = new LoadingSwitcher(sourceView, R.id.recycler_view_data_container);
        resultsList = sourceView.findViewById(R.id.recycler_view_data_container);

        // bind attribution texts
        attributionText = sourceView.findViewById(R.id.text_view_attribution);
        // The attribution text is set once here; later steps only toggle its visibility.
        showAttribution();

        // prefill text input state with last value
        if (savedInstanceState == null) {
            searchInput.setText(host.getSearchState().getQuery());
        }

        return sourceView;
    }

    @Override
    public boolean onBackPressed() {
        // The presenter's answer is returned unchanged.
        return getPresenter().handleBack();
    }

    /**
     * Database-selection step: resets the header, hides the input and keyboard and clears the
     * text. A non-empty list is shown as rows of type 1 whose clicks go to checkDatabase. A null
     * or empty list gets an empty panel with a download action instead.
     */
    public void showItems(@Nullable List<SpinnerItem> list) {
        headerView.reset();
        searchInput.setVisibility(View.GONE);
        KeyboardHelper.INSTANCE.hideKeyboard(host);
        searchInput.setText("");
        if (list != null && list.size() != 0) {
            subheaderTitle.setVisibility(View.GONE);
            // The empty query never matters here, because the list is non-empty and
            // showSearchResults goes straight to the list branch.
            showSearchResults(list, "",
                1,
                (adapter, item, position) -> checkDatabase(list, adapter, item, position));
            attributionText.setVisibility(View.VISIBLE);
            stateView.showContent();
        } else {
            subheaderTitle.setVisibility(View.GONE);
            attributionText.setVisibility(View.GONE);

            // show empty state
            stateView.showEmpty(
                R.drawable.var_panel_info_search,
                ResourceUtils.getByResId(R.string.nothing_here_yet),
                ResourceUtils.getWithIcon(R.string.search_address_offline_no_database_desc, R.drawable.ic_download));

            // bind download action
            stateView.setAction(0, R.drawable.ic_download, this::openShop);
        }
    }

    private void openShop(View sourceView) {
        ActivityNavigator.getInstance().navigate(host, FeatureIds.INSTANCE.getFeature(20));
    }

    /**
     * If selected database is correctly set, set is as current
     * database for provider.
     *
     * @param sourceItems source list of items
     * @param sourceAdapter source adapter
     * @param item  selected item
     * @param position  position in database list
     */
    private void checkDatabase(List sourceItems, MenuAdapter sourceAdapter, SpinnerItem item, int position) {
        // check if file is a address database
        MapFileBase layerSource = MapManager.INSTANCE.findMapByPath(
                ((MapSourceInfo)item.getData()).getFile());
        // The row data is cast to MapSourceInfo and its file is resolved through MapManager. Any
        // result that is not a VectorMapFile, including null, is only logged, and the list stays
        // as it is.
        if (!(layerSource instanceof VectorMapFile)) {
            Logger4.w("setLayoutSetDatabase(), selected item " + item.getTitle() +
                ", not a address database");
            return;
        }

        // When selectCity returns true nothing changes here, so the next screen is left to the
        // presenter. On false an error panel gets two buttons: -1 opens the shop and -2 goes back.
        if (!getPresenter().selectCity((VectorMapFile) layerSource)) {
            // update UI
            stateView.showError(ResourceUtils.getByResId(R.string.search_address_offline_wrong_database));
            stateView.getPanel().setButton(
                -1, R.string.locus_shop,
                this::onShopRequest);
            // Button -2 rebuilds the database list from the same source items through showItems,
            // which replaces the error panel.
            stateView.getPanel().setButton(
                    -2,
                    R.string.back, i -> retryShowResults(sourceItems, i));
        }
    }

    private Boolean onShopRequest(Integer i) {
        // open shop
        ActivityNavigator.getInstance().navigate(host, FeatureIds.INSTANCE.getFeature(20));
        return false;
    }

    private Boolean retryShowResults(List<SpinnerItem> list, Integer i) {
        showItems(list);
        return false;
    }

    // BUILD_CITY

    public void showCity(@NonNull String query, @NonNull VectorMapFile cityMap, @NonNull List<SpinnerItem> results, boolean isLoading) {
        Logger4.d("SearchOfflineFragment", "setLayoutSearchCity(" + query + ", " + cityMap + ", " + results + ")", new Object[0]);

        // setup image
        Drawable image = IconLoader.INSTANCE.load(cityMap.iconResId()).getDrawable();
        // A country-code bitmap, when IconLoader returns one, replaces the default icon taken from
        // iconResId.
        if (IconLoader.load(cityMap.countryCode()) != null) {
            image = new android.graphics.drawable.BitmapDrawable(getResources(), IconLoader.load(cityMap.countryCode()));
        }


        // bind header view
        headerView.setHeader(cityMap.getName(), image);
        // A header tap clears the city through selectCity(null). The action listener is set to
        // null so that none from another step remains.
        headerView.setOnClickListener(this::clearCity);
        headerView.setOnActionListener(null);
        subheaderTitle.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);

        // bind attribution
        attributionText.setVisibility(View.GONE);

        // bind content
        setInputText(query, ResourceUtils.getByResId(R.string.city));
        // While loading, the searching panel is shown and the results argument is ignored.
        if (isLoading) {
            showSearching();
        } else {
            showSearchResults(results, query, 1, this::onStreetClicked);
        }
    }

    private void clearCity(View sourceView) {
        getPresenter().selectCity(null);
    }

    // BUILD_STREET
    private void onStreetClicked(MenuAdapter adapter, SpinnerItem item, int position) {
        // Rows in this step carry AddressDatabase.City data; any other type fails the cast.
        getPresenter().selectStreet((AddressDatabase.City) item.getData());
    }

    /**
     * Street step: a header tap goes back through the presenter and the header action applies the
     * current selection. Its rows use type 0, while the other steps use 1.
     */
    public void showStreet(@Nullable String query, @NonNull AddressDatabase.City street, @NonNull List<SpinnerItem> results, boolean isLoading) {
        Logger4.d("SearchOfflineFragment", "setLayoutSearchStreet(" + query + ", " + street + ", " + results + ")", new Object[0]);

        // bind header view
        headerView.setHeader(street.getName(), null);
        headerView.setOnClickListener(this::onBackClicked);
        headerView.setOnActionListener(this::onApplyClicked);
        subheaderTitle.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);

        // bind attribution
        attributionText.setVisibility(View.GONE);

        // bind content
        setInputText(query, ResourceUtils.getByResId(R.string.street));
        if (isLoading) {
            showSearching();
        } else {
            showSearchResults(results, query, 0, this::onHouseSelected);
        }
    }

    private void onBackClicked(View sourceView) {
        getPresenter().handleBack();
    }

    private void onApplyClicked(View sourceView) {
        getPresenter().applySelection();
    }

    // BUILD_HOUSE

    private void onHouseSelected(MenuAdapter adapter, SpinnerItem item, int position) {
        // A street with an empty house list is selected directly; otherwise the presenter opens
        // its house step.
        AddressDatabase.Street house = (AddressDatabase.Street) item.getData();
        if (house.getHouses().size() == 0) {
            getPresenter().selectHouse(house);
        } else {
            getPresenter().openHouse(house);
        }
    }

    /**
     * House step: it has no loading flag, so results are always rendered. A header tap goes back
     * and the header action clears the house through selectHouse(null).
     */
    public void showHouse(@Nullable String query, @NonNull AddressDatabase.Street house, @NonNull List<SpinnerItem> results) {
        Logger4.d("SearchOfflineFragment", "setLayoutSearchHouse(" + house + ", " + results + ")", new Object[0]);

        // bind header view
        headerView.setHeader(house.getName(), null);
        headerView.setOnClickListener(this::onCloseClicked);
        headerView.setOnActionListener(this::onClearClicked);
        subheaderTitle.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);

        // bind attribution
        attributionText.setVisibility(View.GONE);

        // bind content
        setInputText(query, ResourceUtils.getByResId(R.string.houses));
        showSearchResults(results, query, 1, this::onItemSelected);
    }

    // BUILD_HOUSE_NUMBER

    private void onCloseClicked(View sourceView) {
        getPresenter().handleBack();
    }

    private void onClearClicked(View sourceView) {
        getPresenter().selectHouse(null);
    }

    private void onItemSelected(MenuAdapter adapter, SpinnerItem item, int position) {
        // Rows in this step carry AddressDatabase.House data.
        AddressDatabase.House found = (AddressDatabase.House) item.getData();
        getPresenter().selectHouseNumber(found);
    }


    // ADDITIONAL

    private void setInputText(@Nullable String query, String hint) {
        // A null or textless query becomes "" before it is put in the input; the hint names the
        // current step.
        String editValue = StringUtils.hasText(query) ? query : "";
        searchInput.setText(editValue, true);
        searchInput.setHint(hint);
    }

    private void showAttribution() {
        attributionText.setText(Html.fromHtml("\u00a9 OpenStreetMap contributors & Example Crew"));
    }

    private void showSearching() {
        stateView.showLoading(ResourceUtils.getByResId(R.string.searching), true);
    }

    // List of items
    private void showSearchResults(@Nullable List<SpinnerItem> results, String query, int type, MenuAdapter.ItemClickListener listener) {
        // Null results show a generic error. An empty list picks its message by query length:
        // null, "" or "ab" (length at most 2) gives the no-input hint, while "abc" gives no
        // results.
        if (results == null) {
            stateView.showError(ResourceUtils.getByResId(R.string.unexpected_problem));
        } else if (results.size() == 0) {
            if (query == null || query.length() <= 2) {
                stateView.showEmpty(
                    R.drawable.var_panel_info_search,
                    "",
                    ResourceUtils.getByResId(R.string.search_address_offline_no_input));
            } else {
                // show errors
                stateView.showEmpty(
                    R.drawable.var_panel_info_search,
                    "",
                    ResourceUtils.getByResId(R.string.search_address_offline_no_results));
            }
        } else {
            // A new MenuListBuilder is made for every result set and built onto resultsList, with
            // rows bound through bindResultsList.
            new MenuListBuilder(host,
                builder -> bindResultsList(results, type, listener, builder)).build(resultsList);

            // show content
            stateView.showContent();
        }
    }

    @NotNull
    private Unit bindResultsList(
        List<SpinnerItem> items,
        int type,
        MenuAdapter.ItemClickListener listener,
        MenuListBuilder builder) {

        // ListConfigurer creates rows of the given type tied to the presenter's view scope; the
        // click listener is attached after prepare.
        ListConfigurer.configure(builder,
            items,
            type).withProvider(getPresenter().getViewScope());
        builder.prepare();
        builder.setItemClickListener(listener);
        // The builder callback is a Kotlin lambda, so Unit.INSTANCE must be returned.
        return Unit.INSTANCE;
    }

    /* CALLBACKS */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Left empty on purpose; the presenter is only told about finished edits.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void closeHost() {
        host.finish();
    }

    @Override
    public Object getResultsHolder() {
        // Search results are delivered to the host object itself.
        return host;
    }

    @Override
    public void afterTextChanged(Editable editText) {
        // The whole current text is forwarded on every change; the presenter decides whether and
        // what to search.
        getPresenter().onQueryChanged(editText.toString());
    }
}
