/*
 * Shows the details of one map item, identified only by the path stored in its arguments. Each
 * time the fragment resumes, reload looks the path up again through the activity's MapActivity and
 * calls showItem. The first showItem builds the detail panel, taken from an external factory or
 * else from the fragment's own DetailScreen, and adds it to the container along with a home FAB
 * and a show/hide FAB. The item table is filled only for the fragment's own panel, because only
 * its bindSection1 callback stores titleView and table. The show/hide FAB adds or removes the
 * item's layer in MapItemStore, loading the file first if needed.
 */
package o;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.dradenia.locus.core.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapItemsFragment extends BaseFragment {

    public static MapItemsFragment newInstance(MapItem log) {
        MapItemsFragment fragment = new MapItemsFragment();
        Bundle args = new Bundle();
        // Only the path is kept, so a recreated fragment finds the current MapItem again in reload
        // instead of holding a stale object.
        args.putString("item", log.getItemInfo().getPath());
        fragment.setArguments(args);
        return fragment;
    }

    private MapItemsActivity activity;

    /**
     * True only when this fragment built its own panel. updateTable checks it because titleView
     * and table are assigned only by that panel's bindSection1.
     */
    private boolean panelCreated;
    private DetailScreen panel;

    private ButtonBarHelper buttonBar;
    private FrameLayout container;
    private FloatingActionButton fab;
    private SubheaderView titleView;
    private TableLayout table;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MapItemsActivity; any other host throws ClassCastException here.
        activity = (MapItemsActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_loading_switcher_frame_layout, container, false);
        panelCreated = false;
        buttonBar = new ButtonBarHelper(view, R.id.frame_layout_container);
        this.container = view.findViewById(R.id.frame_layout_container);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    public void reload() {
        // If there are no arguments, the path is empty and goes through the same lookup; a null
        // result shows the error message.
        String path = getArguments() != null ? getArguments().getString("item") : "";
        // Assumes findItem returns a MapItem for this path; any other non-null type would fail the
        // cast.
        MapItem log = (MapItem) activity.getMapActivity().findItem(path);
        if (log == null) {
            showError();
            return;
        }
        showItem(log, log.getMapObject());
    }

    protected void showError() {
        buttonBar.setMessage(new MessageText.FromRes(R.string.problem_with_data_files));
    }

    protected void showItem(MapItem log, MapItemLayer g) {
        ItemData.Details details = log.getDetails();
        boolean hasDetails = true;

        // The panel is built only once per fragment instance; later calls only refresh the image,
        // the top text and the table.
        if (panel == null) {
            panel = AppContext3.getPanels().getDetailsFactory().createPanel(activity, new File(log.getItemInfo().getPath()));
            // The factory returns null when it has no panel for this file, so the fragment falls
            // back to its own panel and sets panelCreated.
            if (panel == null) {
                panel = createPanel(log);
                panelCreated = true;
            }

            IconHelper.INSTANCE.setAnimated(container, false);
            container.addView(panel.inflate(activity));
            setupFabs(log);
        }
        buttonBar.update();

        BigImagePanel imagePanel = panel.getBigImagePanel();
        imagePanel.setToken(activity.getMapActivity().getToken());
        // Tapping the image opens the map centred on the item (openMap and centerMap both true),
        // loading the layer first if it isn't in the store.
        imagePanel.setOnClickListener(v -> onFabClick(log, true, true));

        if (g != null) {
            BoundsHolder gb = MapObjectUtils.getBounds(g);
            // A layer with non-empty bounds is drawn in the image panel and the top text is
            // skipped; a null layer or empty bounds falls back to showDetails.
            if (!gb.isEmpty()) {
                imagePanel.showMapItem(g);
                hasDetails = false;
            }
        }

        if (hasDetails) {
            showDetails(details);
        }
        updateTable(g);
    }

    private DetailScreen createPanel(MapItem log) {
        ItemData.Details details = log.getDetails();
        return new DetailScreen() {
            @Override
            public void bindOverview(SubheaderView title, BigImagePanel panel) {
                title.setVisibility(View.GONE);
                panel.setHeight((int) access$300.read(160.0F));
            }

            @Override
            public void bindSection1(SubheaderView title, TableLayout table) {
                titleView = title;
                MapItemsFragment.this.table = table;
            }

            @Override
            public View getExtra1View() {
                // Raw List so it can hold both the attachments and the photos.
                List attachments = new ArrayList<>();

                List<Attachment> originalAttachments = details.getAttachments();
                // With two or more attachments the first is dropped, because showDetails already
                // uses its name as the top text; a single attachment is kept. Example: 3
                // attachments and 2 photos give 4 previews, and 1 attachment with no photos gives
                // 1.
                if (originalAttachments.size() > 1) {
                    originalAttachments = originalAttachments.subList(1, originalAttachments.size());
                }
                attachments.addAll(originalAttachments);

                attachments.addAll(details.getPhotos());
                if (attachments.size() == 0) {
                    // Returning null means the panel gets no attachments view.
                    return null;
                }

                PanelAttachments panel = new PanelAttachments(activity);
                panel.setPreviewWidth((int) access$300.read(128.0F));
                panel.setPreviewHeight((int) access$300.read(128.0F));
                panel.setArguments(activity, null, attachments, new MapItemPaths());
                return panel;
            }

            @Override
            public View getExtra2View() {
                String iconName = details.getIconName();
                return StringUtils.isPresent(iconName) ? IconHelper.INSTANCE.createFileIcon(activity, iconName) : null;
            }

            @Override
            public void hideSection(SubheaderView headerTitle, TableLayout table) {
                headerTitle.setVisibility(View.GONE);
                table.setVisibility(View.GONE);
            }

            @Override
            public void bindSection2(SubheaderView headerTitle, TableLayout table) {
                headerTitle.setText(ResourceHelper.getString(R.string.file));
                addChannel(activity, table, ResourceHelper.getString(R.string.name), log.getItemInfo().getName());
                addChannel(activity, table, ResourceHelper.getString(R.string.size), android.text.format.Formatter.formatFileSize(activity, log.getItemInfo().getSize()));
                addChannel(activity, table, ResourceHelper.getString(R.string.last_updated), TextFormatter2.formatDate(log.getItemInfo().getModified()));
            }

            @Override
            public View getDescriptionView(SubheaderView headerTitle) {
                headerTitle.setVisibility(View.GONE);
                LinearLayout row = new LinearLayout(activity);
                row.addView(new android.widget.Space(activity));
                return row;
            }
        };
    }

    private void setupFabs(MapItem log) {
        View.inflate(activity, R.layout.view_floating_button_bl_home, container);
        container.findViewById(R.id.fab_home).setOnClickListener(v -> AppLauncher.Companion.callHome(activity));
        View.inflate(activity, R.layout.view_floating_button_br, container);
        fab = container.findViewById(R.id.fab);
        updateFab(log);
    }

    private void updateFab(MapItem log) {
        FabUtils.reset(fab, null);
        // When a layer is present, the FAB uses the hide style and removes the layer, then
        // restyles itself. When none is present, it uses the show style and calls onFabClick
        // without opening or centring the map.
        if ((MapItemStore.getLayer(log.getItemInfo()) != null)) {
            IconHelper.INSTANCE.setIconTint(fab, ColorPalette.INSTANCE.getHideIconTint());
            IconHelper.INSTANCE.setBackgroundTint(fab, ColorPalette.INSTANCE.getHideBackground());
            IconFactory.INSTANCE.getIcon(R.drawable.ic_hide).into(fab);
            fab.setOnClickListener(v -> {
                MapItemStore.remove(log.getItemInfo());
                updateFab(log);
            });
        } else {
            IconHelper.INSTANCE.setIconTint(fab, ColorPalette.INSTANCE.getShowIconTint());
            IconHelper.INSTANCE.setBackgroundTint(fab, ColorPalette.INSTANCE.getShowBackground());
            IconFactory.INSTANCE.getIcon(R.drawable.ic_visibility).into(fab);
            fab.setOnClickListener(v -> onFabClick(log, false, false));
        }
    }

    private void showDetails(ItemData.Details details) {
        BigImagePanel imagePanel = panel.getBigImagePanel();
        if (details.getAttachments().size() > 0) {
            imagePanel.setTopText(((Attachment) details.getAttachments().get(0)).getName());
        } else {
            imagePanel.setTopText(PrefsRegistry.Companion.getPointDefaultIcon().readValue());
        }
    }

    private void updateTable(MapItemLayer g) {
        // An external panel never supplied table or titleView, so there is nothing to fill.
        if (!panelCreated) {
            return;
        }

        table.removeAllViews();
        // With no layer, the table stays cleared and its header is hidden.
        if (g == null) {
            titleView.setVisibility(View.GONE);
            return;
        }

        MapObjectUtils.Counts counts = MapObjectUtils.countItems(g);
        // Exactly one track with an other-count of 1 shows that track's statistics. Any other mix
        // shows count rows; for example, 2 tracks and 5 points give a "tracks" row of 2 and a
        // "points" row of 5.
        if (counts.getTrackCount() == 1 && counts.getOtherCount() == 1) {
            addTrackRows((Track2) MapObjectUtils.getTracks(g).get(0));
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(ResourceHelper.getString(R.string.item));

            // Only non-zero counts get a row, so if all counts are zero, only the header remains.
            if (counts.getPointCount() > 0) {
                DetailScreen.addChannel(activity, table, ResourceHelper.getString(R.string.points), Integer.toString(counts.getPointCount()));
            }
            if (counts.getTrackCount() > 0) {
                DetailScreen.addChannel(activity, table, ResourceHelper.getString(R.string.tracks), Integer.toString(counts.getTrackCount()));
            }
            if (counts.getOverlayCount() > 0) {
                DetailScreen.addChannel(activity, table, ResourceHelper.getString(R.string.kml_ground_overlay), Integer.toString(counts.getOverlayCount()));
            }
        }
    }

    private void addTrackRows(Track2 d) {
        RideSummary snapshot = d.getStatistics();
        List<StatsAdapter.StatsItem> rows = new ArrayList<>();

        boolean hasDistance = snapshot.getDistance() > 0L;
        // This first row is enabled only when the distance is zero; the second row is added only
        // when the distance is positive.
        rows.add(new StatsAdapter.StatsItem(1202L, "").setEnabled(!hasDistance));
        if (hasDistance) {
            rows.add(new StatsAdapter.StatsItem(1210L, ""));
        }
        // These two rows appear only when the track has timestamps.
        if (snapshot.hasTimestamps()) {
            rows.add(new StatsAdapter.StatsItem(1205L, ""));
            rows.add(new StatsAdapter.StatsItem(1206L, ""));
        }
        rows.add(new StatsAdapter.StatsItem(1199L, ""));

        LinearLayout content = new LinearLayout(activity);
        // Starts hidden so a resumed fragment can fade it in; if the fragment is not resumed, it
        // is simply made visible.
        content.setVisibility(View.GONE);
        TrackStatsFragment.setupAdapter(activity, content, d, rows, 0);
        table.addView(content);
        if (isResumed()) {
            ViewAnimations.INSTANCE.fadeIn(content);
        } else {
            content.setVisibility(View.VISIBLE);
        }
    }

    private void onFabClick(MapItem log, boolean openMap, boolean centerMap) {
        // Runs either at once or as the completion callback of MapItemStore.load, so the layer is
        // in the store by the time the bounds are read.
        Runnable runnable = () -> {
            if (centerMap) {
                BoundsHolder gb = MapObjectUtils.getBounds(MapItemStore.getLayer(log.getItemInfo()));
                MapContent.instance().getMeasurement().fitRect(gb, 10.0F);
            }

            if (openMap) {
                new AppLauncher().showMap(activity);
            } else {
                // When the map is not opened, the FAB restyles to the hide state now that the
                // layer is present.
                updateFab(log);
            }
        };

        if ((MapItemStore.getLayer(log.getItemInfo()) != null)) {
            runnable.run();
        } else {
            File file = new File(log.getItemInfo().getPath());
            // The load goes through MapItemStore; the runnable runs once it finishes.
            MapItemStore.load(file, false, runnable);
        }
    }

}
