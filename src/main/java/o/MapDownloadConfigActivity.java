/*
 * Lets the user choose which zoom levels of an online map to download over a given area and how to
 * store the tiles, then passes those choices to MapDownloadPresenter. The presenter's configs
 * drive two alternative selectors: a range slider in simple mode and one checkbox per config in
 * advanced mode. Switching modes copies the selection from one selector to the other, and
 * updateSelection then refreshes the statistics, the preview map and the Download button. The
 * updatingUi flag is raised around code-driven changes to the slider and checkboxes so that their
 * listeners ignore them. onCreate needs at least one config, views are built on the first onReady,
 * and the supplementary type needs a tile file that is picked in a file browser and checked in
 * onActivityResult.
 */
package o;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradenia.locus.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import app.Logger4;
import common.DataEntry;
import common.RangeSeekBar;
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser;

/**
 * Activity that allows to configure downloading process.
 */
@PresenterBinding(presenter = MapDownloadPresenter.class)
public class MapDownloadConfigActivity extends MapActivityBase<MapDownloadPresenter> {

    /**
     * Spinner position to restore when a supplementary file pick is cancelled or rejected; set in
     * startSupplementaryPicker and read in onActivityResult.
     */
    private int lastSelectedType;
    private ButtonPanel buttonPanel;
    // base container of the layout
    private ViewGroup baseContainer;
    // container with zoom checkboxes
    private LinearLayout zoomsContainer;
    /**
     * Progress overlay on the base container; it shows the calculating message with a cancel
     * button and runs the delayed calculation.
     */
    private ProgressPanel panel;
    private MapFragment mapFragment;
    // advanced options container
    private LinearLayout advancedContainer;
    private LinearLayout overwriteContainer;
    /**
     * Simple-mode selector spanning the zooms of the first and last config; only its max thumb can
     * be dragged.
     */
    private RangeSeekBar<Float> rangeSlider;
    private LinearLayout zoomsSimpleContainer;
    private SubheaderView zoomsSubheader;
    private TextView statsTextView;
    private TextView areaTextView;

    // name edit text
    private EditText nameEditText;
    private EditText overwriteDaysEditText;
    private CheckBox overwriteCheckBox;
    private AdvancedOptionsToggle advancedToggle;
    private Spinner typeSpinner;

    /**
     * Type codes in spinner order, so spinner position i stands for downloadTypes[i]; null until
     * initViews runs.
     */
    private IntArrayList downloadTypes;
    /**
     * True while the code itself moves the slider or checkboxes; both of their listeners return at
     * once while it is set, so code-driven changes are not written back into configs.
     */
    private boolean updatingUi;

    /**
     * Start given activity.
     */
    public static void start(BaseActivity ctx, int mapId, Geometry polygon) {
        // The polygon travels as an encoded extra under EXTRA_GEOMETRY, next to the map id under
        // EXTRA_MAP_ID.
        Intent intent = new Intent(ctx, MapDownloadConfigActivity.class);
        intent.putExtra("EXTRA_MAP_ID", mapId);
        intent.putExtra("EXTRA_GEOMETRY", GeometryCodec.INSTANCE.encode(polygon));
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no configs there is nothing to offer, and setupZoomSlider would fail on
        // configs.get(0), so the activity shows a message and finishes before any layout is set.
        if (getPresenter().getConfigs().size() <= 0) {
            Logger4.d("MapDownloadConfigActivity", "onCreate(" + savedInstanceState + "), no map configs available");
            app.Messages.INSTANCE.show(1, ResourceHelper.getString(R.string.nothing_to_download));
            finishWithCancel();
            return;
        }

        ActivityUtils.INSTANCE.setContentView(this, R.layout.map_download_config_activity,
            ResourceHelper.getString(R.string.download_map));
        // Only the panel and containers are bound here; the remaining views are set up by
        // initViews when onReady first runs.
        panel = new ProgressPanel(this, R.id.linear_layout_base_container);
        baseContainer = findViewById(R.id.linear_layout_base_container);
        buttonPanel = findViewById(R.id.panel_button_main);
    }

    /**
     * mapFragment is assigned in initViews, so it marks whether the views exist and initViews runs
     * once; every call then schedules a fresh calculation.
     */
    protected void onReady() {
        // initialize views on first call
        if (mapFragment == null) {
            initViews();
        }
        // advancedToggle is created in initViews, so it is non-null here.
        onStateChanged(advancedToggle.isChecked());
    }

    protected void showCalculating() {
        panel.showMessage(ResourceHelper.getString(R.string.calculating), true);
        // The cancel button lets the user abort the presenter's running calculation.
        panel.addButton(0, R.drawable.ic_cancel, view -> getPresenter().cancel());
    }

    protected void setProgress(int percent, CharSequence text) {
        panel.setProgress(percent, text);
    }

    protected void onStateChanged(boolean advanced) {
        // Clears whatever the panel is showing before a new delayed calculation is queued.
        panel.hide();
        // start calculating after a delay
        panel.showDelayed(ProgressPanel.DELAY_MEDIUM, () -> {
            // The callback is a Kotlin function type, hence the explicit Unit.INSTANCE return.
            getPresenter().calculate();
            return Unit.INSTANCE;
        });
    }

    /**
     * Copies the typed name and overwrite days into the presenter; it runs before a mode toggle, a
     * refresh and a confirm, so the presenter holds current form values when they are read or
     * rewritten.
     */
    public void readInputs() {
            getPresenter().setName(nameEditText.getText().toString());
            getPresenter().setOverwriteDays(NumberParser.INSTANCE.parse(
                    overwriteDaysEditText.getText().toString()));
    }

    private void finishWithCancel() {
        // RESULT_CANCELED tells the caller that no download was set up.
        setResult(RESULT_CANCELED);
        finish();
    }

    //**********************************
    //**** OPTIONS MENU
    //**********************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Help topic 6 matches the one showHelp opens below.
        HelpButtons.INSTANCE.addItems(this, menu, 6);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button behaves like Cancel.
            case android.R.id.home:
                finishWithCancel();
                return true;
            case R.id.menu_help:
                HelpButtons.INSTANCE.showHelp(this, 6);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        // Shows the formatted provider, or "unknown" when the presenter has none.
        TextView mapTypeDescTextView = baseContainer.findViewById(R.id.text_view_top);
        OnlineMapProvider mapProvider = getPresenter().getMapProvider();
        if (mapProvider != null) {
            mapTypeDescTextView.setText(ItemFormatter.DEFAULT.format(mapProvider, true));
        } else {
            mapTypeDescTextView.setText(R.string.unknown);
        }

        // the preview map (its own map content), which cannot be touched
        mapFragment = MapFragment.Factory.createWithLayout(
                this, R.id.frame_layout_map, null);
        // The preview only displays; its map content is set in runWhenReady, which defers until
        // the fragment's map is available.
        mapFragment.setInteractive(false);
        mapFragment.runWhenReady(() -> {
            // the preview shows the map being downloaded
            mapFragment.content().setOnlineMap(getPresenter().getMapProvider());
            return Unit.INSTANCE;
        });

        // small text below map
        statsTextView = baseContainer.findViewById(R.id.text_view_bottom);
        // The subheader and simple container belong to simple mode; the checkbox container and
        // advanced container belong to advanced mode.
        zoomsSubheader = baseContainer.findViewById(R.id.subheader_zooms_simple);
        zoomsSimpleContainer = baseContainer.findViewById(R.id.linear_layout_zooms_simple);
        zoomsContainer = baseContainer.findViewById(R.id.linear_layout_checkbox_container);
        advancedContainer = baseContainer.findViewById(R.id.linear_layout_container_advanced);

        // name text view
        nameEditText = baseContainer.findViewById(R.id.edit_text_name);

        // area information text view
        areaTextView = baseContainer.findViewById(R.id.text_view_stats);

        // refresh list of tiles
        ImageButton calculateButton = baseContainer.findViewById(R.id.image_button_calculate);
        overwriteContainer = baseContainer.findViewById(R.id.linear_layout_overwrite_container);
        overwriteCheckBox = baseContainer.findViewById(R.id.checkbox_overwrite_older);
        overwriteDaysEditText = baseContainer.findViewById(R.id.edit_text_overwrite_older_days);

        // types spinner
        typeSpinner = baseContainer.findViewById(R.id.spinner_download_type);

        // populate zoom checkboxes
        populateZoomCheckboxes();

        // setup slider
        setupZoomSlider();

        calculateButton.setImageResource(R.drawable.ic_refresh);
        calculateButton.setOnClickListener(this::onCalculateClick);
        // Records the overwrite choice in the presenter, then shows the container and enables the
        // days field to match.
        overwriteCheckBox.setOnCheckedChangeListener((button, z) -> {
            getPresenter().setOverwriteOlder(z);
            updateOverwriteVisibility();
        });

        // Only the types the provider supports are offered, always in the order 0, 1, 3; each
        // item's id is its type code, and downloadTypes records the same order. With a null
        // provider the spinner stays empty.
        List<SpinnerItem> items = new ArrayList<>();
        OnlineMapProvider provider = getPresenter().getMapProvider();
        downloadTypes = new IntArrayList();
        if (provider != null && provider.supportsDownloadType(0)) {
            SpinnerItem i = new SpinnerItem(0L);
            i.setTitle(R.string.download_type_sql_cached);
            i.setDescription(R.string.download_type_sql_cached_desc);
            items.add(i);
            downloadTypes.add(0);
        }
        if (provider != null && provider.supportsDownloadType(1)) {
            SpinnerItem i = new SpinnerItem(1L);
            i.setTitle(R.string.download_type_sql_personal);
            i.setDescription(R.string.download_type_sql_personal_desc);
            items.add(i);
            downloadTypes.add(1);
        }
        if (provider != null && provider.supportsDownloadType(3)) {
            SpinnerItem i = new SpinnerItem(3L);
            i.setTitle(R.string.download_type_sql_supplementary);
            i.setDescription(R.string.download_type_sql_supplementary_desc);
            items.add(i);
            downloadTypes.add(3);
        }
        typeSpinner.setAdapter(new BaseSpinnerAdapter<Integer>(this, items));
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id, not the position, carries the type: if the provider supports only types
                // 1 and 3, position 0 gives type 1.
                final int index = (int) items.get(position).getId();
                setDownloadTypeSelected(index);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // setup advanced options
        AdvancedOptionsToggle.OnToggleListener stateListener = (isChecked, executeListener) -> {
            // Saves the typed name and days first, because setAdvancedExpanded rewrites those
            // fields from the presenter and would drop unsaved edits.
            readInputs();
            setAdvancedExpanded(isChecked);
        };
        advancedToggle = new AdvancedOptionsToggle(
                baseContainer,
                0,
                "KEY_MAP_CREATOR_CONFIG",
                stateListener);

        // Download goes through onConfirm, which validates before asking the presenter to confirm.
        buttonPanel.setButton(DialogInterface.BUTTON_POSITIVE,
                ResourceHelper.getString(R.string.download),
                (i) -> {
                    onConfirm();
                    return false;
                });
        buttonPanel.setButton(DialogInterface.BUTTON_NEGATIVE,
                ResourceHelper.getString(R.string.cancel),
                (i) -> {
                    finishWithCancel();
                    return false;
                });
    }

    @SuppressWarnings("UnusedParameters")
    void onCalculateClick(View v) {
        // The refresh button starts a download with the form-derived path from getTypePath(true).
        startDownload();
    }

    /**
     * Initialize map configs slider.
     */
    private void setupZoomSlider() {
        // Runs after populateZoomCheckboxes has dropped oversized configs, so the bounds come from
        // the remaining list: the first config's zoom is taken as the minimum and the last
        // config's as the maximum.
        final List<MapDownloadConfig> configs = getPresenter().getConfigs();
        int zoomsCount = configs.size();
        int minZoom = configs.get(0).zoom;
        int maxZoom = configs.get(zoomsCount - 1).zoom;

        // set labels for map zoom
        Hashtable<Float, String> zoomLabels = new Hashtable<>();
        // Every integer zoom in the range gets a label entry, but only the zooms listed in
        // getZoomLabel get text; the rest are empty.
        for (int i = minZoom; i <= maxZoom; i++) {
            String zoomLabel = getZoomLabel(i);
            zoomLabels.put((float) i, zoomLabel);
        }

        // create map config slider
        float sliderMin = configs.get(0).zoom;
        float sliderMax = configs.get(zoomsCount - 1).zoom;
        rangeSlider = new RangeSeekBar<>(sliderMin, sliderMax, 1f, zoomLabels, this);
        // Only the max thumb moves, so the user changes only the upper end of the range.
        rangeSlider.setMinThumbDraggable(false);
        rangeSlider.setOnRangeSeekBarChangeListener((s, l, r) -> {
            if (updatingUi) {
                return;
            }
            // update configs
            int count = configs.size();
            for (int i = 0; i < count; i++) {
                MapDownloadConfig config = configs.get(i);
                // The 0.5 margin keeps a thumb near an integer inclusive: with l = 11.0 and r =
                // 14.3, zooms 11 to 14 are selected (14 ≤ 14.8), while 15 is not.
                config.setSelected(config.zoom >= (l - 0.5f) && config.zoom <= (r + 0.5f));
            }
            // true makes the presenter recompute its totals from the new selection.
            updateSelection(true);
        });
        zoomsSimpleContainer.addView(rangeSlider, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private String getZoomLabel(int zoom) {
        // Names a map scale for a few fixed zooms; every other zoom gets an empty label.
        switch (zoom) {
            case 11:
                return ResourceHelper.getString(R.string.countries);
            case 14:
                return ResourceHelper.getString(R.string.regions);
            case 17:
                return ResourceHelper.getString(R.string.cities);
            case 20:
                return ResourceHelper.getString(R.string.villages);
            case 23:
                return ResourceHelper.getString(R.string.streets);
            case 26:
                return ResourceHelper.getString(R.string.houses);
            default:
                return "";
        }
    }

    /**
     * Populate container with list of zoom checkboxes.
     */
    private void populateZoomCheckboxes() {
        final List<MapDownloadConfig> configs = getPresenter().getConfigs();
        // Walking backwards means configs.remove(i) never shifts an index still to be visited, and
        // inserting each checkbox at position 0 leaves the boxes in list order from top to bottom.
        for (int i = configs.size() - 1; i >= 0; i--) {
            MapDownloadConfig config = configs.get(i);
            // Configs wider or taller than 10000 tiles, or with more than 1,000,000 tiles, are
            // removed before any view is made.
            if (config.width() <= 10000 && config.height() <= 10000
                    && config.count() <= 1000000) {
                // reasonable amount of tiles
            } else {
                configs.remove(i);
                continue;
            }

            // create item
            SpannableStringBuilder text = new SpannableStringBuilder();

            // title
            text.append(Integer.toString(i + 1)).append(". ");
            // The title is the list position plus one, the tile grid width x height, and the zoom
            // shown minus 8, so config zoom 17 is labelled 9.
            text.append(Integer.toString(config.width())).append("x")
                    .append(Integer.toString(config.height()));
            text.append(" (").append(ResourceHelper.getString(R.string.zoom));
            text.append(": ").append(Integer.toString(config.zoom - 8)).append(")");
            text.append("\n");

            // tile count
            String text1 = config.count() + " "
                    + ResourceHelper.getString(R.string.tiles) + ", ";
            // Tile count and size are drawn at 0.75 of the normal text size.
            SpanUtils.INSTANCE.append(text, text1, 0.75f, 0, 0);

            // size
            String text2 = "~" + android.text.format.Formatter.formatShortFileSize(this, (long) (config.area() * 1024));
            int color;

            // highlight large downloads
            if (config.area() < (100 * 1024)) {
                color = ThemeColors.INSTANCE.success();
            } else {
                color = ThemeColors.INSTANCE.error();
            }
            SpanUtils.INSTANCE.append(text, text2, 0.75f, 0, color);

            // setup and add checkbox
            CheckBox checkBox =
                    (CheckBox) View.inflate(this, R.layout.view_simple_checkbox, null);
            checkBox.setText(text);
            // Any box change rereads every box and copies its checked state into the config with
            // the same index, then recomputes the totals.
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                if (updatingUi) {
                    return;
                }
                // This relies on child i of zoomsContainer belonging to config i, which the
                // reverse insertion above sets up.
                for (int index = 0; index < zoomsContainer.getChildCount(); index++) {
                    View child = zoomsContainer.getChildAt(index);
                    if (child instanceof CheckBox) {
                        CheckBox ch = (CheckBox) child;
                        configs.get(index).setSelected(ch.isChecked());
                    }
                }
                updateSelection(true);
            });
            zoomsContainer.addView(checkBox, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setAdvancedExpanded(boolean advanced) {
        // Collapsing derives the slider range from the checkbox selection; expanding sets the
        // checkboxes from the configs' selection. Both paths then call updateSelection(false),
        // which recomputes only when the presenter has no tiles counted.
        if (!advanced) {
            syncSliderToSelection();
            ViewAnimations.INSTANCE.fadeIn(zoomsSubheader);
            ViewAnimations.INSTANCE.fadeIn(zoomsSimpleContainer);
            if (advancedContainer.getVisibility() != View.GONE) {
                ViewAnimations.INSTANCE.fadeOut(advancedContainer);
            }
        } else {
            syncCheckboxes();
            ViewAnimations.INSTANCE.fadeOut(zoomsSubheader);
            ViewAnimations.INSTANCE.fadeOut(zoomsSimpleContainer);
            if (advancedContainer.getVisibility() != View.VISIBLE) {
                ViewAnimations.INSTANCE.fadeIn(advancedContainer);
            }
        }

        // update selection if needed
        updateSelection(false);

        // restore name
        nameEditText.setText(getPresenter().getName());

        // restore current type
        updatingUi = true;
        typeSpinner.setSelection(getSelectedTypeIndex());
        updatingUi = false;

        // update overwrite checkbox
        overwriteDaysEditText.setText(String.valueOf(getPresenter().getOverwriteDays()));
        // A change in checked state fires the overwrite listener, which writes the same value back
        // and updates visibility.
        overwriteCheckBox.setChecked(getPresenter().isOverwrite());

        // refresh panel
        panel.refresh();
    }

    private void syncSliderToSelection() {
        List<MapDownloadConfig> configs = getPresenter().getConfigs();
        // left becomes the zoom of the first selected config and right that of the last selected
        // one, in list order.
        int left = -1;
        int right = -1;
        for (MapDownloadConfig config : configs) {
            if (!config.isSelected()) {
                continue;
            }
            if (left == -1) {
                left = config.zoom;
            }
            right = config.zoom;
        }
        // With nothing selected the slider falls back to the first two configs: for zooms [10, 11,
        // 12] it shows 10 to 11; with one config both ends use it.
        if (left < 0) {
            left = configs.get(0).zoom;
            right = configs.get(configs.size() > 1 ? 1 : 0).zoom;
        }
        // Keeps the slider listener from rewriting configs from these programmatic values.
        updatingUi = true;
        rangeSlider.setSelectedMinValue((float) left);
        rangeSlider.setSelectedMaxValue((float) right);
        updatingUi = false;
    }

    private void syncCheckboxes() {
        // Without the flag, each setChecked would make the listener reread all boxes while they
        // are only partly updated.
        updatingUi = true;
        List<MapDownloadConfig> configs = getPresenter().getConfigs();
        for (int i = 0; i < configs.size(); i++) {
            ((CheckBox) zoomsContainer.getChildAt(i)).setChecked(configs.get(i).isSelected());
        }
        updatingUi = false;
    }

    /**
     * Only the personal type (1) uses the name field. Types 0 and 1 are set in the presenter at
     * once, while type 3 is set only once validateSupplementaryFile accepts a file.
     */
    private void setDownloadTypeSelected(int type) {
        if (type == 0) {
            getPresenter().setDownloadType(0, "");
            nameEditText.setEnabled(false);

        } else if (type == 1) {
            getPresenter().setDownloadType(1, "");
            nameEditText.setEnabled(true);

        } else if (type == 3) {
            if (!Validator.isValidPath(getPresenter().getSupplementaryPath())) {
                // Passes the spinner index of the presenter's current type so a failed pick can
                // put the spinner back.
                startSupplementaryPicker(getSelectedTypeIndex());
            }
            nameEditText.setEnabled(false);
        }

        // uncheck overwrite checkbox if overwrite is not available
        if (!isOverwriteVisible() && overwriteCheckBox.isChecked()) {
            overwriteCheckBox.setChecked(false); // this will also update visibility
        }
        updateOverwriteVisibility();
    }

    /**
     * Update statistics and preview map for selected map configs.
     */
    private void updateSelection(boolean updatePresenter) {
        // A zero tile total forces a recount, so the first refresh never shows empty statistics.
        if (getPresenter().getTotalTiles() == 0L) {
            updatePresenter = true;
        }
        if (updatePresenter) {
           // After the presenter's updateSelection, each selected config's count and area are
           // passed to addArea below.
           getPresenter().updateSelection();
        }

        // add selected configs
        List<MapDownloadConfig> configs = getPresenter().getConfigs();
        int configCount = configs.size();
        MapDownloadConfig lastZoomConfig = null;
        for (int i = 0; i < configCount; i++) {
            MapDownloadConfig config = configs.get(i);
            if (!config.isSelected()) {
                continue;
            }
            // Ends as the last selected config in list order; its zoom drives the preview.
            lastZoomConfig = config;

            if (updatePresenter) {
                getPresenter().addArea(config.count(), config.area());
            }
        }

        androidx.fragment.app.FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // With no zoom selected, the preview is hidden and Download is disabled.
        if (lastZoomConfig == null) {
            statsTextView.setText(ResourceHelper.getString(R.string.no_zoom_selected));
            tx.hide(mapFragment);
            buttonPanel.setButtonState(DialogInterface.BUTTON_POSITIVE, false, Menu.NONE);
        } else {
            statsTextView.setText(ResourceHelper.getString(R.string.area_tiles)
                    + ": " + getPresenter().getTotalTiles() + " "
                    + ResourceHelper.getString(R.string.tiles) + ", ~"
                    + android.text.format.Formatter.formatShortFileSize(this,
                    (long) (getPresenter().getTotalSizeKb() * 1024)));
            tx.show(mapFragment);
            buttonPanel.setButtonState(DialogInterface.BUTTON_POSITIVE, true, Menu.NONE);
            // update visible map range
            if (mapFragment.content().getZoom() != lastZoomConfig.zoom) {
                MapCenterController controller = mapFragment.content().getCenterController();
                double centerLat = getPresenter().getBounds().getCenter().getY();
                controller.centerTo(new Location2(centerLat,
                        getPresenter().getBounds().getCenter().getX()));
                mapFragment.content().setZoom(lastZoomConfig.zoom);
            }
        }
        // Applies the hide or show queued on the transaction above.
        tx.commit();
        areaTextView.setText(getPresenter().getDescription());
    }

    /**
     * Maps the presenter's type code to a spinner position; before initViews, or for a type not
     * offered, it returns 1.
     */
    private int getSelectedTypeIndex() {
        int type = getPresenter().getDownloadType();
        if (downloadTypes != null && downloadTypes.contains(type)) {
            return downloadTypes.indexOf(type);
        } else {
            return 1;
        }
    }

    private void updateOverwriteVisibility() {
        if (isOverwriteVisible()) {
            overwriteContainer.setVisibility(View.VISIBLE);
            overwriteDaysEditText.setEnabled(getPresenter().isOverwrite());
        } else {
            overwriteContainer.setVisibility(View.GONE);
        }
    }

    private boolean isOverwriteVisible() {
        // Overwrite is offered only for types 0 and 3.
        int type = getPresenter().getDownloadType();
        return type == 0 || type == 3;
    }

    private void startSupplementaryPicker(int returnToType) {
        // A stored position of 2 is replaced by 0 before it is kept for restoring.
        lastSelectedType = returnToType;
        if (lastSelectedType == 2) {
            lastSelectedType = 0;
        }

        int[] modes = { 0 };
        // Request code 12045 is matched in onActivityResult; the browser opens in the personal
        // maps folder and lists tile file extensions.
        FileBrowser.Params request = new FileBrowser.Params(12045, modes);
        request.setSupportedFormats(RouteFileMatcher.INSTANCE.getTileExtensions());
        request.setBaseDir(new File(MapPrefs.INSTANCE.getMapsPersonal().getDir().getPath()));
        startActivityForResult(request.toIntent(this), request.getRequestCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick is rejected when its path contains the online maps folder (compared in lower
        // case) or fails validation; rejection and cancellation both put the spinner back to
        // lastSelectedType.
        if (requestCode == 12045) {
            FileBrowser.PickResult result = new FileBrowser.PickResult(resultCode, data);
            if (result.isValid()) {
                DataEntry output = result.getEntries()[0];

                // validate file
                String forbidDir = MapPrefs.INSTANCE.onlineMapsFolder().getDir().getPath()
                        .toLowerCase(Locale.ROOT);
                if (!output.getId().toLowerCase(Locale.ROOT).contains(forbidDir) &&
                        validateSupplementaryFile(new File(output.getId()))) {
                    // ok
                } else {
                    typeSpinner.setSelection(lastSelectedType);
                }
            } else {
                typeSpinner.setSelection(lastSelectedType);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Validate selected supplementary file.
     */
    private boolean validateSupplementaryFile(File pathToFile) {
        try {
            // Opens the file as a map database to read its map type. The file is accepted when the
            // registry has no provider for that type or the provider's id matches the current one;
            // acceptance sets type 3 with this path and resyncs the spinner. Any exception while
            // opening is logged and counts as rejection.
            final MapDatabase td = new MapDatabase(pathToFile.getPath(), true);
            int mapId = td.getMapTypeId();
            OnlineMapProvider mapProvider = MapProviderRegistry.INSTANCE.getProvider(mapId);
            if (mapProvider == null || mapProvider.getId() == getPresenter().getMapProvider().getId()) {
                getPresenter().setDownloadType(3, pathToFile.getPath());
                typeSpinner.setSelection(getSelectedTypeIndex());
                return true;
            } else {
                app.Messages.INSTANCE.show(1, ResourceHelper.getString(R.string.download_type_sql_supplementary_err1));
                return false;
            }
        } catch (Exception e) {
            Logger4.e(e, "MapDownloadConfigActivity", "validateSelectedSupplementaryFile(" + pathToFile + ")");
            return false;
        }
    }

    private void startDownload() {
        // check if all is valid
        readInputs();
        // Inputs are read first, so validation sees the values just typed.
        if (!isInputValid()) {
            return;
        }

        // With fromForm true the path is "" for every type except a valid supplementary file,
        // whose path is used.
        getPresenter().download(getTypePath(true), false);
    }

    private void onConfirm() {
        // read inputs from form
        readInputs();

        // get path for type
        String path = getTypePath(false);
        // Only Validator.getTextOrDefault can yield null here; the form then scrolls back to the
        // top and nothing is confirmed.
        if (path == null) {
            ScrollView scrollView = findViewById(R.id.scroll_view_main_content);
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
            return;
        }

        // check if all is valid
        if (!isInputValid()) {
            return;
        }

        getPresenter().confirmDownload(path);
    }

    private boolean isInputValid() {
        // Negative days are an error only when overwrite is on; otherwise the days value is
        // ignored.
        if (getPresenter().isOverwrite() && getPresenter().getOverwriteDays() < 0) {
            Validator.showError(overwriteDaysEditText);
            return false;
        }
        return true;
    }

    private String getTypePath(boolean fromForm) {
        // Type 0 yields "", and type 3 with a valid path yields that path. Type 1, or type 3
        // without a valid path, yields "" when fromForm is true, or else the name field's text (or
        // its default).
        int type = getPresenter().getDownloadType();
        String path = getPresenter().getSupplementaryPath();
        if (type == 0) {
            return "";

        } else if (type == 3) {
            if (Validator.isValidPath(path)) {
                return path;
            }
        }

        // personal or not valid supplementary path
        if (fromForm) {
            return "";
        }
        return Validator.getTextOrDefault(nameEditText);
    }
}
