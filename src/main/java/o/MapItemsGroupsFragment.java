package o;

import app.DialogBuilder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser;
import common.BadgeDrawer;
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
     * the map manager, so the path must resolve there to a MapItemFolder.
     */
    public static MapItemsGroupsFragment newInstance(MapItemFolder mapFolder) {
        // assign basic data
        MapItemsGroupsFragment ret = new MapItemsGroupsFragment();
        Bundle args = new Bundle();
        args.putString("group", mapFolder.getRef().getPath());
        ret.setArguments(args);

        // return new fragment
        return ret;
    }

    // main activity for communication
    private MapActivity activity;

    // recycler view used for displaying items
    private RecyclerView recyclerView;

    // folder used for displaying current maps
    private MapItemFolder currentFolder;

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
        currentFolder = (MapItemFolder) activity.getMapManager()
                .find(getArguments().getString("group"));

        // set activity title
        activity.setTitle(currentFolder.getInfo().getMetadata().getName());

        // setup path
        HorizontalScrollView horizontalPathView = v.findViewById(R.id.horizontal_scroll_view_path);
        PathScroller pathManager = new PathScroller(horizontalPathView) {
            @Override
            public void onSelected(PathItem selectedItem) {
                // A null selection clears the current entry instead of looking one up.
                if (selectedItem == null) {
                    activity.getMapManager().setCurrent((MapItemNode) null);
                    return;
                }

                MapItemNode entry = activity.getMapManager().find(selectedItem.getId());
                activity.getMapManager().setCurrent(entry);
            }
        };
        // The path bar starts at the map manager's root folder. The displayed folder is appended
        // as the last item with the active-items icon.
        pathManager.setPath(PathScroller.of(new File(activity.getMapManager().getRootFolder().getPath())));
        File folder = new File(currentFolder.getRef().getPath());
        pathManager.addPathItem(PathScroller.of(folder), IconFactory.INSTANCE.get(R.drawable.ic_active_items).build());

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
            emptyView.setVisibility(View.VISIBLE);

            // A folder without a parent shows the add hint, and emptyJob stays true, so the home
            // button is hidden.
            if (currentFolder.getParent() == null) {
                emptyView.setContent(R.drawable.ill_empty, new EmptyText.Text(R.string.nothing_here_yet), new EmptyText.Text(R.string.tap_X_to_add_some, new EmptyText.Action.Icon(R.drawable.ic_add)), new EmptyText.Text(R.string.map_items_inner_desc1));

            } else {
                emptyView.setContent(R.drawable.ill_empty, new EmptyText.Text(R.string.map_items_folder_is_empty), new EmptyText.Text(R.string.map_items_folder_is_empty_desc, new EmptyText.Action.Icon(R.drawable.ic_add)));

                // An empty subfolder still shows the home button.
                emptyJob = false;
            }

        } else {
            EmptyStateView emptyView = v.findViewById(R.id.panel_info_map_items);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            MapItemsAdapter adapter = new MapItemsAdapter(activity, currentFolder.getChildren(true));
            recyclerView.setAdapter(adapter);

            // attach recycler view to the folder, so it can respond to changes
            currentFolder.restoreScrollState(recyclerView);
            emptyJob = false;
        }

        // setup bottom app bar
        FloatingActionButton fabHome = v.findViewById(R.id.fab_home);
        fabHome.setOnClickListener(view -> AppLauncher.Companion.callHome(activity));

        FloatingActionButton fabAdd = v.findViewById(R.id.floating_action_button_add);
        fabAdd.setImageResource(R.drawable.ic_add);
        fabAdd.setOnClickListener(view -> {
            // Data is refreshed before the picker opens, because the fragment leaves the screen
            // while it is shown.
            refreshData();

            // call intent for loading element
            // This request code must match the one checked in onActivityResult; if they differ,
            // the picked files are never imported.
            int requestCode = 12052;
            // the file browser on the device's storage (its first source)
            FilePickerRequest request = new FilePickerRequest(requestCode, new int[]{0});
            // Several files can be picked at once (the file browser offers no filter).
            request.setMultiSelect(true);
            request.setRequestTag("SK_IMPORT");
            request.show(this);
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
            ResultHelper.ActivityResultWrapper result = new ResultHelper.ActivityResultWrapper(resultCode, data);
            if (result.isOk()) {
                // import selected data into current folder
                activity.getMapManager().importInto(currentFolder, result.getData());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setup menu
        MenuItems.INSTANCE.add(menu, activity, MENU_ID_SHOW_ALL, R.string.show_all, R.drawable.ic_add, 0);
        MenuItems.INSTANCE.add(menu, activity, MENU_ID_HIDE_ALL, R.string.hide_all, R.drawable.ic_add, 0);
        MenuItems.INSTANCE.add(menu, activity, MENU_ID_OPEN_IN, R.string.open_in_file_browser, R.drawable.ic_content_files, 0);
        MenuItems.INSTANCE.add(menu, activity, MENU_ID_CLEAR, R.string.remove_temp_map_items, R.drawable.ic_hide, 0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ((int) item.getItemId()) {
            case MENU_ID_SHOW_ALL: {
                // Show all works on getItems, while hide all works on getAllItems. On an empty
                // list, each case only shows a toast but still returns true, so the menu event
                // counts as handled.
                List<MapItemFile> layers = currentFolder.getUnloadedFiles();
                if (layers.size() == 0) {
                    ToastHelper.INSTANCE.show(R.string.nothing_to_display);
                    return true;
                }

                // show all items of the folder on map
                activity.getMapManager().showAll(layers);
                return true;
            }

            case MENU_ID_HIDE_ALL: {
                List<MapItemFile> layers = currentFolder.getAllFiles();
                if (layers.size() == 0) {
                    ToastHelper.INSTANCE.show(R.string.nothing_to_remove);
                    return true;
                }

                // completely remove all layers available for given root folder
                for (MapItemFile mapFile : layers) {
                    MapItemStore.remove(mapFile.getRef());
                }
                // The list is redrawn so that visibility toggles and badges reflect the removed
                // layers.
                notifyDataChanged();

                return true;
            }

            case MENU_ID_OPEN_IN: {
                MapActivity activity2 = activity;
                String folderPath = currentFolder.getRef().getPath();
                // the file browser from the folder, to look at it (no request is answered)
                FileBrowser.show(activity2, new FileBrowser.Params(0, new int[]{0}).setBaseDir(new File(folderPath)));
                return true;
            }

            case MENU_ID_CLEAR: {
                app.TaskLauncher.INSTANCE.launch(10017L, activity, null, ButtonType.MAIN_MENU);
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
            currentFolder.saveScrollState(recyclerView);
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
            visibilityButton = (CompoundButton) itemView.findViewById(R.id.checkable_image_button_visibility);
        }

        CompoundButton visibilityButton;

    }

    static class MapItemsAdapter extends BaseAdapter implements View.OnClickListener {

        // hosting activity
        private final MapActivity activity;

        /**
         * Rows report clicks to the listener created from the hosting activity.
         */
        private MapItemsAdapter(MapActivity activity, List<MapItemNode> mapEntries) {
            super(
                    activity,
                    mapEntries
            );

            this.activity = activity;
        }

        @Override
        public void bindEntry(RecyclerView.ViewHolder holder, Object entry, int position) {
            // These casts hold because every holder comes from createItemHolder and every entry is
            // a MapItemNode.
            bindHolder((ItemViewHolder) holder, (MapItemNode) entry, position);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return createItemHolder(inflater, parent, viewType);
        }

        public ItemViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.map_items_list_adapter_item, parent, false);
            return new ItemViewHolder(v);
        }

        public void bindHolder(ItemViewHolder holder, MapItemNode entry, int position) {
            bindEntryViews(entry, holder);
        }

        // internal method for binding entry with it's holder. This methods allows to call post-call
        // for loading map bitmap
        private void bindEntryViews(MapItemNode entry, ItemViewHolder holder) {
            ItemInfo.Result itemInfo = entry.getInfo();

            // set selection listener
            holder.container.setTag(entry);
            // The entry is stored as the tag because the adapter is the single click listener for
            // all rows, and onClick reads the entry back from the view.
            holder.container.setOnClickListener(this);

            // set image view (the icon of a folder or a file: the infos of map items files hold no
            // place for a map preview)
            {
                Bitmap bitmapIcon = IconFactory.INSTANCE.get(entry instanceof MapItemFolder
                        ? R.drawable.ic_folder : R.drawable.ic_file).bitmap();
                // applyBadge returns the bitmap unchanged for files and for folders with no active
                // items.
                bitmapIcon = applyBadge(entry, bitmapIcon);
                holder.imageLeft.setImageBitmap(bitmapIcon);
            }

            // fill text views
            holder.textTop.setTypeface(Typeface.DEFAULT_BOLD);
            holder.textTop.setText(itemInfo.getMetadata().getName());
            holder.textBottom.setText(DateUtils.getRelativeTimeSpanString(entry.getRef().getModified()));

            // assign common colors
            IconFactory.INSTANCE.get(R.drawable.ic_symbol_time)
                    .setColor(ContextCompat.getColor(activity, R.color.color_primary))
                    .into(holder.image01);
            holder.text01.setText(TextFormatter2.INSTANCE.formatDate(entry.getRef()
                    .getModified()));

            // show size
            IconFactory.INSTANCE.get(R.drawable.ic_content_files)
                    .setColor(ContextCompat.getColor(activity, R.color.color_primary))
                    .into(holder.image02);
            // Folders show a size computed from the path on disk at each bind; files show their
            // stored size.
            if (entry instanceof MapItemFolder) {
                String folderPath = entry.getRef().getPath();
                long size = FileUtils2.INSTANCE.getSize(new File(folderPath));
                String formatted = Formatter.formatFileSize(activity, size);
                holder.text02.setText(formatted);
            } else {
                String data = Formatter.formatFileSize(activity, entry.getRef()
                        .getSize());
                holder.text02.setText(data);
            }

            // setup action menu
            if (entry instanceof MapItemFolder) {
                holder.menuButton.setVisibility(View.VISIBLE);
                IconFactory.INSTANCE.get(R.drawable.ic_more_ver)
                        .into(holder.menuButton);
                holder.menuButton.setOnClickListener((view) -> showFolderMenu(view, (MapItemFolder) entry));

            } else if (entry instanceof MapItemFile) {
                holder.menuButton.setVisibility(View.VISIBLE);
                IconFactory.INSTANCE.get(R.drawable.ic_more_ver)
                        .into(holder.menuButton);
                holder.menuButton.setOnClickListener((view) -> showFileMenu(entry, view));

            } else {
                // item can not have menu action
                holder.menuButton.setVisibility(View.GONE);
            }

            // change visibility button for case when map item or file is inside
            if (entry instanceof MapItemFile) {
                String folderPath = entry.getRef().getPath();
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
                    Runnable runnable = () -> {
                        if (holder.container.getTag() == entry) {
                            bindEntryViews(entry, holder);
                        }
                    };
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

        void showFileMenu(MapItemNode entry, View view) {
            showFileActions(view, (MapItemFile) entry);
        }

        // method that will draw small badge on top of original bitmap to clearly display count
        // stored in given folder
        private Bitmap applyBadge(MapItemNode mapEntry, Bitmap originalBitmap) {
            if (mapEntry instanceof MapItemFolder) {
                // badge is drawn only for a positive count
                int activeCount = ((MapItemFolder) mapEntry).getFileCount();
                if (activeCount > 0) {
                    // For example, a folder with 3 active items gets a badge reading "3".
                    BadgeDrawer badge = new BadgeDrawer(new TextIconDrawable(Integer.toString(activeCount), ContextCompat.getColor(activity, R.color.color_primary), true));
                    return badge.compose(originalBitmap);
                }
            }

            return originalBitmap;
        }

        @Override
        public void onClick(View v) {
            onItemClick((MapItemNode) v.getTag());
        }

        private void onItemClick(MapItemNode item) {
            activity.getMapManager().setCurrent(item);
        }

        private void showFolderMenu(View anchor, MapItemFolder folder) {
            // prepare popup menu
            ItemMenu menu = new ItemMenu(activity, anchor);
            menu.addItem(
                    0L,
                    R.string.hide_all,
                    R.drawable.ic_hide
            ).setEnabled(folder.getFileCount() > 0);
            menu.addItem(
                    1L,
                    R.string.delete,
                    R.drawable.ic_delete
            );
            menu.setOnSelectListener((item) -> {
                switch ((int) item.getItemId()) {
                    case 0: {
                        // hide all map items from provided folder
                        List<MapItemFile> layers = folder.getAllFiles();
                        for (MapItemFile mapFile : layers) {
                            MapItemStore.remove(mapFile.getRef());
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

        private void showFileActions(View anchor, MapItemFile mapFile) {
            // prepare popup menu
            ItemMenu menu = new ItemMenu(activity, anchor);
            menu.addItem(
                    0L,
                    R.string.details,
                    R.drawable.ic_info
            );

            // check if we should show action for to display item
            BoundsHolder bounds = RenderUtils.boundsOf(MapItemStore.getLayer(mapFile.getRef()));
            menu.addItem(1L, R.string.center_item, R.drawable.ic_center_to)
                    .setEnabled(mapFile.isMapObjectLoaded() && !bounds.isEmpty());
            boolean canImport = FileExtensionSets.INSTANCE.matches(
                    mapFile.getRef().getPath(),
                    RouteFileMatcher.INSTANCE.getDataExtensions()
            );
            menu.addItem(2L, R.string.import_action, R.drawable.ic_import)
                    .setEnabled(canImport);
            menu.addItem(3L, R.string.delete, R.drawable.ic_delete);
            menu.setOnSelectListener((item) -> {
                switch ((int) item.getItemId()) {
                    case 0:
                        // Details reuses the row click, which makes this file the current entry.
                        onItemClick((MapItemNode) mapFile);
                        break;

                    case 1:
                        // center view on map item
                        MapContent.instance().getMeasurement().showLocations(new Location2[]{
                                new Location2(bounds.top, bounds.left),
                                new Location2(bounds.bottom, bounds.right)}, true);

                        new AppLauncher().showMap(activity);
                        break;

                    case 2: {
                        // remove item from map and start import
                        deleteFile(mapFile);
                        MapImporter.INSTANCE.importFiles(
                                activity,
                                "",
                                java.util.Collections.singletonList(
                                        new File(mapFile.getRef().getPath())
                                )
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

        private void deleteFile(MapItemFile mapFile) {
            // remove map items of the file from map
            MapItemStore.remove(mapFile.getRef());
            notifyDataSetChanged();
        }

        private void deleteFolder(MapItemFolder folder) {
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
                    .setPositiveButton((dialog, view, which) -> {
                        // remove stored data of the folder
                        AppContext.getFileManager().delete(new File(folder.getPath() + ".info"));

                        // remove folder
                        AppContext.getFileManager()
                                .delete(new File(folder.getRef().getPath()));

                        // refresh data
                        activity.getMapManager().reload(folder.getParent());

                        return true;
                    })

                    .show();
        }

        private void deleteFileConfirm(MapItemFile mapFile) {
            new DialogBuilder(activity, DialogBuilder.DialogType.DELETE)
                    .setMessage(mapFile.getPath())

                    .setPositiveButton((dialog, view, which) -> {
                        // remove file from map and its stored data
                        deleteFile(mapFile);
                        AppContext.getFileManager().delete(new File(mapFile.getPath() + ".info"));

                        // remove file
                        AppContext.getFileManager()
                                .delete(new File(mapFile.getRef().getPath()));

                        // refresh data
                        activity.getMapManager().reload(mapFile.getParent());

                        return true;
                    })

                    .show();
        }
    }
}
