package o;

import app.DialogBuilder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.locus.core.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;

/**
 * Root fragment for all map items management. Allows usage of recycler view
 * to display main entries into organized list.
 */

public class MapItemsGroupsFragment extends BaseFragment {

    // IDs of options menu items
    private static final int MENU_ID_SHOW_ALL = 101;
    private static final int MENU_ID_HIDE_ALL = 102;
    private static final int MENU_ID_OPEN_IN = 103;
    private static final int MENU_ID_CLEAR = 104;

    /**
     * Only the folder path is stored in the arguments. onResume looks the folder up again through
     * the map manager, so the path must resolve there to a MapFolder.
     */
    public static MapItemsGroupsFragment newInstance(MapFolder mapFolder) {
        // assign basic data
        MapItemsGroupsFragment ret = new MapItemsGroupsFragment();
        Bundle args = new Bundle();
        args.putString("group", mapFolder.getFileInfo().getPath());
        ret.setArguments(args);

        // return new fragment
        return ret;
    }

    // main activity for communication
    private MapActivity activity;

    // recycler view used for displaying items
    private RecyclerView recyclerView;

    // folder used for displaying current maps
    private MapFolder currentFolder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // assign activity
        this.activity = ((MapActivity) context);

        // enable options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate UI elements
        View ret = inflater.inflate(R.layout.map_items_groups_fragment, container, false);
        recyclerView = ret.findViewById(R.id.recycler_view);

        // return inflated view
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // There is nothing to bind while the fragment has no view.
        View v = getView();
        if (v == null) {
            return;
        }

        // find displayed folder by the path stored in arguments
        currentFolder = (MapFolder) activity.getMapManager()
                .find(getArguments().getString("group"));

        // set activity title
        activity.setTitle(currentFolder.getInfo().getName().toText());

        // setup path
        HorizontalScrollView horizontalPathView = v.findViewById(R.id.horizontal_scroll_view_path);
        PathScroller pathManager = new PathScroller(horizontalPathView) {
            @Override
            public void onSelected(PathItem selectedItem) {
                // A null selection clears the current entry instead of looking one up.
                if (selectedItem == null) {
                    ((MapManager) activity.getMapManager()).setCurrent((MapEntry) null);
                    return;
                }

                MapEntry entry = ((MapManager) activity.getMapManager()).find(selectedItem.getEntry());
                ((MapManager) activity.getMapManager()).setCurrent(entry);
            }
        };
        // The path bar starts at the map manager's root folder. The displayed folder is appended
        // as the last item with the active-items icon.
        pathManager.setPath(FileConverters.DIRECTORY.convert(PathUtils.of(new File(activity.getMapManager().getRootFolder().getPath()))));
        File folder = new File(currentFolder.getFileInfo().getPath());
        pathManager.addPathItem(FileConverters.DIRECTORY.convert(PathUtils.of(folder)), IconFactory.INSTANCE.forResource(R.drawable.ic_active_items).build());

        // setup UI; home button stays hidden only for an empty folder without parent
        boolean emptyJob = true;
        // An empty folder gets no adapter, so notifyDataChanged does nothing until the list is
        // filled on a later resume.
        if (currentFolder.getChildCount() == 0) {
            EmptyStateView emptyView = v.findViewById(R.id.panel_info_map_items);
            // The empty panel exists only after its ViewStub has been inflated. Since onResume
            // runs on every resume, later passes must reuse the panel: the stub is gone from the
            // layout after its first inflate.
            if (emptyView == null) {
                int id = R.id.view_stub_panel_info_map_items;
                ViewStub viewStub = (ViewStub) v.findViewById(id);
                emptyView = (EmptyStateView) viewStub.inflate();
            }

            // A folder without a parent shows the add hint, and emptyJob stays true, so the home
            // button is hidden.
            if (currentFolder.getParent() == null) {
                emptyView.setContent(R.drawable.ill_empty, new EmptyState.Text(R.string.nothing_here_yet), new EmptyState.Text(R.string.tap_X_to_add_some, new EmptyState.Action[]{new EmptyState.Action.IconAction(R.drawable.ic_add)}), new EmptyState.Text(R.string.map_items_inner_desc1));

            } else {
                emptyView.setContent(R.drawable.ill_empty, new EmptyState.Text(R.string.map_items_folder_is_empty), new EmptyState.Text(R.string.map_items_folder_is_empty_desc, new EmptyState.Action[]{new EmptyState.Action.IconAction(R.drawable.ic_add)}));

                // An empty subfolder still shows the home button.
                emptyJob = false;
            }

        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            MapItemsAdapter adapter = new MapItemsAdapter(activity, currentFolder.getChildren(true));
            recyclerView.setAdapter(adapter);

            // attach recycler view to the folder, so it can respond to changes
            currentFolder.attachTo(recyclerView);
            emptyJob = false;
        }

        // setup bottom app bar
        FloatingActionButton fabHome = v.findViewById(R.id.fab_home);
        fabHome.setOnClickListener(view -> AppLauncher.INSTANCE.goHome());

        FloatingActionButton fabAdd = v.findViewById(R.id.floating_action_button_add);
        fabAdd.setImageResource(R.drawable.ic_add);
        fabAdd.setOnClickListener(view -> {
            // Data is refreshed before the picker opens, because the fragment leaves the screen
            // while it is shown.
            refreshData();

            // call intent for loading element
            ActivityLauncher launcher = ActivityLauncher.INSTANCE;
            // This request code must match the one checked in onActivityResult; if they differ,
            // the picked files are never imported.
            int requestCode = 12052;
            ActivityRequest request = new ActivityRequest(requestCode, launcher.getContext());
            request.setFilter(RouteFileMatcher.INSTANCE.fileFilter());
            // Several files can be picked at once, filtered to what RouteFileMatcher accepts.
            request.setMultiple(true);
            request.setAction("SK_IMPORT");
            ActivityLauncher.INSTANCE.startForResult(this, request);
        });

        // change visibility of bottom FAB
        if (emptyJob) {
            fabHome.setVisibility(View.GONE);
        } else {
            fabHome.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop2() {
        super.onStop2();

        refreshData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the import request are handled. The files go into currentFolder as it
        // stands when the result arrives, not when the picker was opened.
        if (requestCode == 12052) {
            ActivityLauncher.Result result = new ActivityLauncher.Result(resultCode, data);
            if (result.isOk()) {
                // import selected data into current folder
                activity.getMapManager().importInto(currentFolder, result.getData());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setup menu
        MenuItems.addMenuItem(menu, activity, MENU_ID_SHOW_ALL, R.string.show_all, R.drawable.ic_add, 0);
        MenuItems.addMenuItem(menu, activity, MENU_ID_HIDE_ALL, R.string.hide_all, R.drawable.ic_add, 0);
        MenuItems.addMenuItem(menu, activity, MENU_ID_OPEN_IN, R.string.open_in_file_browser, R.drawable.ic_content_files, 0);
        MenuItems.addMenuItem(menu, activity, MENU_ID_CLEAR, R.string.remove_temp_map_items, R.drawable.ic_hide, 0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ((int) item.getItemId()) {
            case MENU_ID_SHOW_ALL: {
                // Show all works on getItems, while hide all works on getAllItems. On an empty
                // list, each case only shows a toast but still returns true, so the menu event
                // counts as handled.
                List<MapFile> layers = currentFolder.getItems();
                if (layers.size() == 0) {
                    ToastHelper.INSTANCE.show(R.string.nothing_to_display);
                    return true;
                }

                // show all items of the folder on map
                ((MapManager) activity.getMapManager()).showAll(layers);
                return true;
            }

            case MENU_ID_HIDE_ALL: {
                List<MapFile> layers = currentFolder.getAllItems();
                if (layers.size() == 0) {
                    ToastHelper.INSTANCE.show(R.string.nothing_to_remove);
                    return true;
                }

                // completely remove all layers available for given root folder
                for (MapFile mapFile : layers) {
                    MapItemStore.remove(mapFile.getFileInfo());
                }
                // The list is redrawn so that visibility toggles and badges reflect the removed
                // layers.
                notifyDataChanged();

                return true;
            }

            case MENU_ID_OPEN_IN: {
                FileBrowserLauncher.Opener parcelizer = FileBrowserLauncher.INSTANCE;
                MapActivity activity2 = activity;
                String folderPath = currentFolder.getFileInfo().getPath();
                parcelizer.open(activity2, new File(folderPath));
                return true;
            }

            case MENU_ID_CLEAR: {
                Navigator.INSTANCE.openScreen(10017L, activity, null, UiAction.SCREEN_DATA_MANAGER);
                return true;
            }
        }

        // Unknown IDs are passed on to the base fragment.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the recycler view to the current folder, if any.
     */
    private void refreshData() {
        // currentFolder is set only in onResume, so any call before the first resume does nothing.
        if (currentFolder != null) {
            currentFolder.refresh(recyclerView);
        }
    }

    /**
     * Notify that all data has changed.
     */
    private void notifyDataChanged() {
        // recyclerView is null before onCreateView, and its adapter is null when the folder was
        // empty.
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Cache holder for given item view.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;

        ImageView imageLeft;
        TextView textTop;
        TextView textBottom;

        ImageView image01;
        TextView text01;

        ImageView image02;
        TextView text02;

        ImageButton menuButton;

        /**
         * Creates holder and binds all views of the item.
         *
         * @param itemView item view provided by given layout
         */
        ItemViewHolder(View itemView) {
            super(itemView);

            // bind all used components
            container = itemView.findViewById(R.id.linear_layout_container);
            ViewHelper.prepareItemContainer(container);
            imageLeft = itemView.findViewById(R.id.image_view_left);

            textTop = itemView.findViewById(R.id.text_view_top);
            textBottom = itemView.findViewById(R.id.text_view_bottom);
            // Long bottom text is cut to three lines and ends with an ellipsis.
            textBottom.setMaxLines(3);
            textBottom.setEllipsize(TextUtils.TruncateAt.END);

            image01 = itemView.findViewById(R.id.image_view_01);
            text01 = itemView.findViewById(R.id.text_view_01);

            image02 = itemView.findViewById(R.id.image_view_02);
            text02 = itemView.findViewById(R.id.text_view_02);

            menuButton = itemView.findViewById(R.id.image_button_menu);
            visibilityButton = (VisibilityToggle) itemView.findViewById(R.id.checkable_image_button_visibility);
        }

        VisibilityToggle visibilityButton;

    }

    static class MapItemsAdapter extends BaseAdapter implements View.OnClickListener {

        // hosting activity
        private final MapActivity activity;

        /**
         * Rows report clicks to the listener created from the hosting activity.
         */
        private MapItemsAdapter(MapActivity activity, List<MapEntry> mapEntries) {
            super(
                    activity,
                    mapEntries
            );

            this.activity = activity;

            // set listener
            setListener(ListenerFactory.INSTANCE.create(activity));
        }

        @Override
        public void bindEntry(RecyclerView.ViewHolder holder, Object entry, int position) {
            // These casts hold because every holder comes from createItemHolder and every entry is
            // a MapEntry.
            bindHolder((ItemViewHolder) holder, (MapEntry) entry, position);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return createItemHolder(inflater, parent, viewType);
        }

        public ItemViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.map_items_list_adapter_item, parent, false);
            return new ItemViewHolder(v);
        }

        public void bindHolder(ItemViewHolder holder, MapEntry entry, int position) {
            bindEntryViews(entry, holder);
        }

        // internal method for binding entry with it's holder. This methods allows to call post-call
        // for loading map bitmap
        private void bindEntryViews(MapEntry entry, ItemViewHolder holder) {
            ItemInfos.ItemInfo itemInfo = entry.getInfo();

            // set selection listener
            holder.container.setTag(entry);
            // The entry is stored as the tag because the adapter is the single click listener for
            // all rows, and onClick reads the entry back from the view.
            holder.container.setOnClickListener(this);

            // set image view
            if (CoordinateValidator.isValid(itemInfo.getMapItem())) {
                MapIconFactory.Request parcelizer = MapIconFactory.create(itemInfo.getMapItem(), holder.imageLeft);
                // For icons loaded asynchronously, the badge is applied to the bitmap in the load
                // callback.
                parcelizer.setCallback((view, bitmap1) -> applyBadge(entry, bitmap1));
                MapIconFactory.getInstance().load(parcelizer, true);
            } else {
                String folderPath = entry.getFileInfo().getPath();
                Bitmap bitmapIcon = BitmapLoader.INSTANCE.loadBitmap(
                        new File(folderPath),
                        ThumbnailSizes.THUMBNAIL
                );
                // applyBadge returns the bitmap unchanged for files and for folders with no active
                // items.
                bitmapIcon = applyBadge(entry, bitmapIcon);
                holder.imageLeft.setImageBitmap(bitmapIcon);
            }

            // fill text views
            holder.textTop.setTypeface(Typeface.DEFAULT_BOLD);
            holder.textTop.setText(itemInfo.getName().toText());
            holder.textBottom.setText(TimeFormatter.INSTANCE.format(itemInfo.getModified()));

            // assign common colors
            IconFactory.INSTANCE.forResource(R.drawable.ic_symbol_time)
                    .setColor(ColorPalette.INSTANCE.getPrimary())
                    .into(holder.image01);
            holder.text01.setText(DisplayFormatter.INSTANCE.format(entry.getFileInfo()
                    .getModified()));

            // show size
            IconFactory.INSTANCE.forResource(R.drawable.ic_content_files)
                    .setColor(ColorPalette.INSTANCE.getPrimary())
                    .into(holder.image02);
            // Folders show a size computed from the path on disk at each bind; files show their
            // stored size.
            if (entry instanceof MapFolder) {
                String folderPath = entry.getFileInfo().getPath();
                long size = FileUtils2.INSTANCE.size(new File(folderPath));
                String formatted = DisplayFormatter.INSTANCE.format(size, 0);
                holder.text02.setText(formatted);
            } else {
                String data = DisplayFormatter.INSTANCE.format(entry.getFileInfo()
                        .getSize(), 0);
                holder.text02.setText(data);
            }

            // setup action menu
            if (entry instanceof MapFolder) {
                holder.menuButton.setVisibility(View.VISIBLE);
                IconFactory.INSTANCE.forResource(R.drawable.ic_more_ver)
                        .into(holder.menuButton);
                holder.menuButton.setOnClickListener((view) -> showFolderMenu(view, (MapFolder) entry));

            } else if (entry instanceof MapFile) {
                holder.menuButton.setVisibility(View.VISIBLE);
                IconFactory.INSTANCE.forResource(R.drawable.ic_more_ver)
                        .into(holder.menuButton);
                holder.menuButton.setOnClickListener((view) -> showFileMenu(entry, view));

            } else {
                // item can not have menu action
                holder.menuButton.setVisibility(View.GONE);
            }

            // change visibility button for case when map item or file is inside
            if (entry instanceof MapFile) {
                String folderPath = entry.getFileInfo().getPath();
                File file = new File(folderPath);
                MapItemLayer layer = MapItemStore.find(file);
                holder.visibilityButton.setVisibility(View.VISIBLE);
                // The listener is cleared before setChecked, so restoring the state of a recycled
                // holder cannot fire the listener left by its previous entry and toggle that
                // entry's layer.
                holder.visibilityButton.setOnCheckedChangeListener(null);
                holder.visibilityButton.setChecked((layer != null));
                // The layer is looked up once at bind time, so a tap decides between hide and load
                // from that snapshot. Both branches rebind the row afterwards; on load, the rebind
                // is passed as the callback and runs when loading finishes.
                holder.visibilityButton.setOnCheckedChangeListener((empty, z) -> {
                    Runnable runnable = () -> bindEntryViews(entry, holder);
                    if (layer != null) {
                        MapItemStore.hide(file);
                        runnable.run();
                    } else {
                        MapItemStore.load(file, false, runnable);
                    }
                });

            } else {
                // folders cannot be hidden
                holder.visibilityButton.setVisibility(View.GONE);
            }
        }

        void showFileMenu(MapEntry entry, View view) {
            showFileActions(view, (MapFile) entry);
        }

        // method that will draw small badge on top of original bitmap to clearly display count
        // stored in given folder
        private Bitmap applyBadge(MapEntry mapEntry, Bitmap originalBitmap) {
            if (mapEntry instanceof MapFolder) {
                // badge is drawn only for a positive count
                int activeCount = ((MapFolder) mapEntry).getActiveCount();
                if (activeCount > 0) {
                    // For example, a folder with 3 active items gets a badge reading "3".
                    BadgeDrawer badge = new BadgeDrawer(Integer.toString(activeCount));
                    return badge.draw(originalBitmap);
                }
            }

            return originalBitmap;
        }

        @Override
        public void onClick(View v) {
            onItemClick((MapEntry) v.getTag());
        }

        private void onItemClick(MapEntry item) {
            activity.getMapManager().setCurrent(item);
        }

        private void showFolderMenu(View anchor, MapFolder folder) {
            // prepare popup menu
            ItemMenu menu = new ItemMenu(activity, anchor);
            menu.add(
                    0L,
                    R.string.hide_all,
                    R.drawable.ic_hide
            ).setEnabled(folder.getActiveCount() > 0);
            menu.add(
                    1L,
                    R.string.delete,
                    R.drawable.ic_delete
            );
            menu.setCallback((item) -> {
                switch ((int) item.getItemId()) {
                    case 0: {
                        // hide all map items from provided folder
                        List<MapFile> layers = folder.getAllItems();
                        for (MapFile mapFile : layers) {
                            MapItemStore.remove(mapFile.getFileInfo());
                        }
                        notifyDataSetChanged();
                        break;
                    }
                    case 1:
                        deleteFolder(folder);
                        break;

                }
                return true;
            });

            // show popup menu
            menu.show();
        }

        private void showFileActions(View anchor, MapFile mapFile) {
            // prepare popup menu
            ItemMenu menu = new ItemMenu(activity, anchor);
            menu.add(
                    0L,
                    R.string.details,
                    R.drawable.ic_info
            );

            // check if we should show action for to display item
            RectD bounds = RenderUtils.boundsOf(MapItemStore.getLayer(mapFile.getFileInfo()));
            menu.add(1L, R.string.center_item, R.drawable.ic_center_to)
                    .setEnabled(mapFile.isVisible() && !bounds.isEmpty());
            boolean canImport = FileExtensionSets.INSTANCE.matches(
                    mapFile.getFileInfo().getPath(),
                    RouteFileMatcher.INSTANCE.matcher()
            );
            menu.add(2L, R.string.import_action, R.drawable.ic_import)
                    .setEnabled(canImport);
            menu.add(3L, R.string.delete, R.drawable.ic_delete);
            menu.setCallback((item) -> {
                switch ((int) item.getItemId()) {
                    case 0:
                        // Details reuses the row click, which makes this file the current entry.
                        onItemClick((MapEntry) mapFile);
                        break;

                    case 1:
                        // center view on map item
                        AppContext.getMap()
                                .getLayers()
                                .hideRect(bounds);

                        AppLauncher.INSTANCE.openMap(activity);
                        break;

                    case 2: {
                        // remove item from map and start import
                        deleteFile(mapFile);
                        ShareUtils.INSTANCE.shareFiles(
                                activity,
                                "",
                                new String[]{
                                        mapFile.getFileInfo().getPath()
                                }
                        );
                        break;
                    }

                    case 3: {
                        deleteFileConfirm(mapFile);
                        break;
                    }
                }
                return true;
            });

            // show menu
            menu.show();
        }

        private void deleteFile(MapFile mapFile) {
            // remove map items of the file from map
            MapItemStore.remove(mapFile.getFileInfo());
            notifyDataSetChanged();
        }

        private void deleteFolder(MapFolder folder) {
            // Only an empty folder can be deleted; otherwise an info dialog is shown and nothing
            // is removed.
            if (folder.getChildCount() > 0) {
                new DialogBuilder(activity, DialogBuilder.DialogType.INFO)
                        .setMessage(R.string.directory_is_not_empty)
                        .show();
                return;
            }

            new DialogBuilder(activity, DialogBuilder.DialogType.DELETE)
                    .setMessage(folder.getPath())
                    .setPositive((dialog, view, which) -> {
                        // remove stored data of the folder
                        ItemInfos.INSTANCE.remove(folder.getFileInfo());
                        MapFileOps.INSTANCE.remove(folder.getFileInfo(), true);

                        // remove folder
                        AppContext.getFileManager()
                                .delete(new File(folder.getFileInfo().getPath()));

                        // refresh data
                        DataEvents.Refresh update = new DataEvents.Refresh(folder.getParent().getFileInfo());
                        AppEvents.get().post(update);

                        return true;
                    })

                    .show();
        }

        private void deleteFileConfirm(MapFile mapFile) {
            new DialogBuilder(activity, DialogBuilder.DialogType.DELETE)
                    .setMessage(mapFile.getPath())

                    .setPositive((dialog, view, which) -> {
                        // remove file from map and its stored data
                        deleteFile(mapFile);
                        ItemInfos.INSTANCE.remove(mapFile.getFileInfo());
                        MapFileOps.INSTANCE.remove(mapFile.getFileInfo(), false);

                        // remove file
                        AppContext.getFileManager()
                                .delete(new File(mapFile.getFileInfo().getPath()));

                        // refresh data
                        DataEvents.Refresh update = new DataEvents.Refresh(mapFile.getParent().getFileInfo());
                        AppEvents.get().post(update);

                        return true;
                    })

                    .show();
        }
    }
}
