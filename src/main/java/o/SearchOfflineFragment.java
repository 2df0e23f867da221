/*
 * Offline address search screen that steps from a database list down to city, street, building and
 * house results. The presenter drives it through showDatabases, showCity, showStreet and
 * showHouses. Each of these reconfigures the shared header, search input and attribution, then
 * either shows a loading state or hands the results to showResults with a click handler. That
 * handler calls back into the presenter for the next level. Typed text returns to the presenter
 * through afterTextChanged, and back presses go to its goBack.
 */
package o;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.locus.core.R;

import java.util.List;
import app.Logger4;

@PresenterType(presenter = SearchPresenter.class)
public class SearchOfflineFragment extends BaseFragment<SearchPresenter> implements TextWatcher, BackPressHandler {

    /**
     * Set in onAttachToContext and used later by createContentView to read the cached last query.
     */
    private BaseActivity activity;

    private SearchHeader header;

    private SubheaderView subheaderTitle;

    private SearchInputLayout searchInput;
    private StateView stateView;
    private RecyclerView recyclerView;
    private TextView attributionView;

    @Override
    public void onAttachToContext(android.content.Context context) {
        super.onAttachToContext(context);
        // Any host that is not a BaseActivity fails here with a ClassCastException.
        activity = (BaseActivity) context;
        setHasMenu(true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_offline_fragment, container, false);
        header = new SearchHeader(view);
        subheaderTitle = view.findViewById(R.id.subheader_title);

        searchInput = view.findViewById(R.id.input_text_layout_search);
        // The fragment is registered as watcher before any setText call below, so programmatic
        // text changes also reach the presenter through afterTextChanged.
        searchInput.getEditText().addTextChangedListener(this);

        stateView = new StateView(view, R.id.recycler_view_data_container);

        recyclerView = view.findViewById(R.id.recycler_view_data_container);
        attributionView = view.findViewById(R.id.text_view_attribution);
        setAttribution();

        // restore last query
        if (savedInstanceState == null) {
            searchInput.setText(activity.getSearchCache().getLastQuery());
        }

        return view;
    }

    @Override
    public boolean onBackPressed() {
        return getPresenter().goBack();
    }

    void showDatabases(List<SearchResult> list) {
        header.hide();
        searchInput.setVisibility(View.GONE);
        SearchTracker.INSTANCE.resetSearch(activity);
        // Clearing the text also fires afterTextChanged, so the presenter receives an empty query.
        searchInput.setText("");

        // With no databases, both the download icon in the message and action button 0 open the
        // same shop item.
        if (list == null || list.size() == 0) {
            subheaderTitle.setVisibility(View.GONE);
            attributionView.setVisibility(View.GONE);
            stateView.showEmpty(
                    R.drawable.ill_empty,
                    new UiState.Message(R.string.nothing_here_yet),
                    new UiState.Message(
                            R.string.search_address_offline_no_database_desc,
                            new UiState.Action[]{new UiState.Action.Icon(R.drawable.ic_download)}));
            stateView.setActionButton(
                    0,
                    R.drawable.ic_download,
                    view -> ShopLauncher.INSTANCE.openShop(activity, ShopItems.INSTANCE.byId(20)));
            return;
        }

        subheaderTitle.setVisibility(View.GONE);

        showResults(list, "", 1, (p, r, i) -> {
            // The result's data is read as MapSourceInfo, and its id is used to look up the map
            // file. Files that are not address databases are logged and ignored.
            MapFile f = MapManager.INSTANCE.getMapFile(((MapSourceInfo) r.getData()).getId());
            if (!(f instanceof AddressDatabase)) {
                Logger4.e(null, "setLayoutSetDatabase(), selected item " + r.getTitle() + ", not a address database");
                return;
            }
            // If useDatabase refuses the database, an error with two buttons is shown. The back
            // button re-renders this same captured list through showDatabases.
            if (!getPresenter().useDatabase((AddressDatabase) f)) {
                stateView.showError(new UiState.Message(R.string.search_address_offline_wrong_database));
                stateView.getContentView()
                        .setButton(
                                -1,
                                ResourceUtils.getString(R.string.locus_shop),
                                integer -> {
                                    ShopLauncher.INSTANCE.openShop(activity, ShopItems.INSTANCE.byId(20));
                                    return false;
                                });
                stateView.getContentView()
                        .setButton(
                                -2,
                                ResourceUtils.getString(R.string.back),
                                integer -> {
                                    showDatabases(list);
                                    return false;
                                });
            }
        });

        // Attribution is shown only on the database list, and the state view is hidden so the list
        // is visible.
        attributionView.setVisibility(View.VISIBLE);
        stateView.hide();
    }

    void showCity(String query, AddressDatabase database, List<SearchResult> list, boolean showLoading) {
        Logger4.d("SearchOfflineFragment", "setLayoutSearchCity(" + query + ", " + database + ", " + list + ")");
        // The default icon comes from the map type and is replaced by the database's own icon,
        // tinted with the marker colour, whenever one exists.
        Drawable icon = MapTypeIcons.INSTANCE.forType(database.getType())
                .getDrawable();

        if (MapDescriptionBuilder.getIcon(database) != null) {
            icon = DrawableUtils.tint(MapDescriptionBuilder.getIcon(database), ColorPalette.MARKER.getColor());
        }

        header.setHeader(database.getName(), icon);
        // The cast on null selects the AddressDatabase overload of useDatabase.
        header.setOnIconClick(p -> getPresenter().useDatabase((AddressDatabase) null));
        // City level has no close action, so any handler left from a deeper level is removed.
        header.setOnCloseClick(null);

        subheaderTitle.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        attributionView.setVisibility(View.GONE);
        setSearchText(query, ResourceUtils.getString(R.string.city));

        // Header, input and hint are updated even while loading, but no results are passed on.
        if (showLoading) {
            showSearching();
            return;
        }

        showResults(list, query, 1, (p, r, i) -> {
            getPresenter().selectStreet((AddressData.Street) r.getData());
        });
    }

    void showStreet(String query, AddressData.Street street, List<SearchResult> list, boolean showLoading) {
        Logger4.d("SearchOfflineFragment", "setLayoutSearchStreet(" + query + ", " + street + ", " + list + ")");
        header.setHeader(street.getName(), null);
        header.setOnIconClick(p -> getPresenter().goBack());
        header.setOnCloseClick(this::onHeaderClick);

        subheaderTitle.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        attributionView.setVisibility(View.GONE);
        setSearchText(query, ResourceUtils.getString(R.string.street));

        if (showLoading) {
            showSearching();
            return;
        }

        // Street results use label type 0 while the other levels use 1. A building with no houses
        // is selected directly, and one with houses opens the house list.
        showResults(list, query, 0, (p, r, i) -> {
            AddressData.Building house = (AddressData.Building) r.getData();
            if (house.getHouses().size() == 0) {
                getPresenter().selectBuilding(house);
            } else {
                getPresenter().showHouses(house);
            }
        });
    }

    void onHeaderClick(View v) {
        getPresenter().clearStreet();
    }

    void showHouses(String query, AddressData.Building building, List<SearchResult> list) {
        Logger4.d("SearchOfflineFragment", "setLayoutSearchHouse(" + building + ", " + list + ")");
        header.setHeader(building.getName(), null);
        header.setOnIconClick(p -> getPresenter().goBack());
        // Close clears the building selection by passing null, cast to pick the Building overload.
        header.setOnCloseClick(p -> getPresenter().selectBuilding((AddressData.Building) null));

        subheaderTitle.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        attributionView.setVisibility(View.GONE);
        setSearchText(query, ResourceUtils.getString(R.string.houses));

        showResults(list, query, 1, (p, r, i) -> {
            AddressData.House selected = (AddressData.House) r.getData();
            getPresenter().selectHouse(selected);
        });
    }

    private void setSearchText(String query, String hint) {
        // Any query that StringHelper.isNotEmpty rejects is replaced by the empty string before it
        // reaches the input.
        if (!StringHelper.isNotEmpty(query)) {
            query = "";
        }
        searchInput.setText(query, !activity.isKeyboardVisible());
        searchInput.setHint(hint);
    }

    private void setAttribution() {
        attributionView.setText(Html.fromHtml("\u00A9 OpenStreetMap contributors & Example Developers"));
    }

    private void showSearching() {
        stateView.showLoading(ResourceUtils.getString(R.string.searching), true);
    }

    private void showResults(List<SearchResult> list, String query, int labelType, ResultListView.ResultClickListener resultClickListener) {
        // check list
        // handles null, empty etc
        if (list == null) {
            // something is wrong
            stateView.showError(new UiState.Message(R.string.unexpected_problem));
            return;

        } else if (list.size() == 0) {
            // select appropriate state view for user
            if (query != null && query.length() > 2) {
                // nothing found
                stateView.showEmpty(
                        R.drawable.ill_empty,
                        new UiState.Text(""),
                        new UiState.Message
                                (R.string.search_address_offline_no_results));
            } else {
                // just waiting for user input
                stateView.showEmpty(
                        R.drawable.ill_empty,
                        new UiState.Text(""),
                        new UiState.Message
                                (R.string.search_address_offline_no_input));
            }
            return;
        }

        // add result list, but set listener, before to align with a proper state
        new ListLoader<AbstractRecyclerView>(activity, parameter -> {
            // The presenter's selection listener is attached when the list view is created. The
            // click listener is set only after refresh.
            ListViewFactory.create(parameter, list, labelType)
                    .setSelectionListener(getPresenter().getSelectionListener());

            parameter.refresh();
            parameter.setListener(resultClickListener);

            // Returns Kotlin's Unit because the loader callback is a Kotlin function type.
            return kotlin.Unit.INSTANCE;
        }).execute(recyclerView);

        // make sure to hide previous state
        stateView.hide();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every text change, whether typed or set by code, is forwarded as a full string.
        getPresenter().onQueryChanged(s.toString());
    }
}
