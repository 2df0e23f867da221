/*
 * Shows the contents of one map-item group as a list, with a breadcrumb path, two floating buttons
 * and an options menu, inside an activity that must implement MapItemsHost. The fragment receives
 * only the group's file path, and ɨ resolves it through the host's controller. An empty group gets
 * an info panel. Otherwise MapItemsAdapter is built over the group's children and binds each row
 * from MapItem data. Rows toggle per-file map links through FileManager, and their popup menus
 * delete files, remove registry entries and post a MapEvent for the parent folder. Imports leave
 * with request code 12052 and come back through onActivityResult into the controller's importTo.
 */
package com.dradenia.locus.features.mapItems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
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

import com.dradenia.android.library.core.gui.FragmentEx;
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.core.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;

import o.ActivityLauncher2;
import o.AppActions;
import o.AppContext;
import o.BadgeDrawer;
import o.BitmapLoader;
import o.CheckableImageButton;
import o.DateFormatter;
import o.Dialog3;
import app.DialogBuilder;
import o.ErrorLogger;
import o.EventDispatcher;
import o.IntentHelper;
import o.FileLinkInfo;
import o.FileManager;
import o.FileUtils;
import o.FileUtils2;
import o.IconLoader;
import o.ImageLoader;
import o.ImageSize;
import o.InfoPanelView;
import o.IntentBuilder;
import o.ItemCenterInfo;
import o.ItemVisibilityStore;
import o.MapEventBuilder;
import o.MapItem;
import o.MapItemFile;
import o.MapItemGroup;
import o.MapItemsController;
import o.MapItemsHost;
import o.MapItemsRegistry;
import o.MenuHelper;
import o.PathItem;
import o.PathScrollView;
import o.PicassoLoader;
import o.PointUtils;
import o.PreferenceKeys;
import o.RecyclerAdapterBase;
import o.ResourceUtils;
import o.ScreenOpener;
import o.ScreenType;
import o.ShareHelper;
import o.SpinnerItem;
import o.StringUtils;
import o.TextFormatter2;
import o.ThemeColors;
import o.ViewBinder;
import o.ViewStyler;
import org.greenrobot.eventbus.EventBus;

/**
 * The fields are filled at different points: hostActivity in onAttach, recyclerView in
 * onCreateView, and currentGroup and infoPanel in ɨ. The menu and import handlers read
 * currentGroup without a null check, so they rely on ɨ having run first.
 */
public class MapItemsGroupFragment extends FragmentEx {

	/**
	 * Recycler view.
	 */
	private RecyclerView recyclerView;

	/**
	 * Host activity, if needed.
	 */
	private MapItemsHost hostActivity;

	/**
	 * Current active group.
	 */
	private MapItemGroup currentGroup;

	/**
	 * Info panel inflated from the stub of the current view, if any.
	 */
	private InfoPanelView infoPanel;

	/**
	 * Only the group's file path goes into the arguments, under the key "group"; ɨ later turns it
	 * back into a group through the host's controller. The group passed in must not be null,
	 * because its path is read right away.
	 */
	public static MapItemsGroupFragment newInstance(MapItemGroup group) {
		MapItemsGroupFragment fragment = new MapItemsGroupFragment();

		Bundle bundle = new Bundle();
		bundle.putString("group", group.getFile().getPath());
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The cast throws if the host context does not implement MapItemsHost, so that interface
		// is a precondition of attaching this fragment.
		hostActivity = (MapItemsHost) context;
		// Without this call the framework would not call onCreateOptionsMenu, and the four menu
		// entries would never appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_items_groups_fragment, container, false);

		// init recycler view
		recyclerView = view.findViewById(R.id.recycler_view);
		// Each new view hierarchy brings its own unused stub, so any panel kept from an earlier
		// view is dropped here and ɨ inflates the stub afresh.
		infoPanel = null;

		return view;
	}

	@Override
	public void ɨ() {
		super.ɨ();

		View view = getView();
		if (view == null) {
			// There is nothing to bind without a view, so currentGroup also stays unset in this
			// case.
			return;
		}

		// get current group
		currentGroup = (MapItemGroup) hostActivity.getController().findItem(getArguments().getString("group"));
		// currentGroup was just looked up by the stored path. The cast and this title read assume
		// that the path resolves to a MapItemGroup.
		hostActivity.setTitle(currentGroup.getItem().getHeader().getTitle());

		// init path view
		HorizontalScrollView pathScrollView = view.findViewById(R.id.horizontal_scroll_view_path);
		// Selecting a path item makes the matching item active in the controller by its key. A
		// null item stands for the root icon and clears the active item instead.
		PathScrollView pathView = new PathScrollView(pathScrollView) {
			@Override
			public void onPathItemSelected(PathItem pathItem) {
				if (pathItem == null) {
					((MapItemsController) hostActivity.getController()).setActiveItem((MapItem) null);
				} else {
					MapItem item = ((MapItemsController) hostActivity.getController()).findItem(pathItem.getKey());
					((MapItemsController) hostActivity.getController()).setActiveItem(item);
				}
			}
		};

		// set root
		pathView.setRootIcon(ImageLoader.INSTANCE.load(
				FileUtils2.fileToUri(new File(hostActivity.getController().getRootFolder().getPath()))));

		// set current folder
		File currentPath = new File(currentGroup.getFile().getPath());
		// The breadcrumb holds the root icon plus one entry for the current group's folder.
		pathView.addPathItem(ImageLoader.INSTANCE.load(FileUtils2.fileToUri(currentPath)),
				IconLoader.INSTANCE.forResource(R.drawable.ic_active_items).build());

		// check content
		boolean empty = currentGroup.getItemCount() == 0;
		// The home button is hidden only when the group is empty and has no parent, that is, an
		// empty root; the other two branches clear this flag.
		boolean hideHome = true;

		if (empty) {
			// A ViewStub can be inflated only once, so later passes reuse the inflated panel.
			ViewStub stub = view.findViewById(R.id.view_stub_panel_info_map_items);
			if (stub != null) {
				infoPanel = (InfoPanelView) stub.inflate();
			}
			// On a first pass infoPanel comes from the fresh stub. On a later pass over the same
			// view the stub is already gone, so the earlier panel is reused.
			InfoPanelView viewInfo = infoPanel;

			// root group?
			if (currentGroup.getParent() == null) {
				// root content
				SpannableStringBuilder sb = new SpannableStringBuilder();
				// The root text is two paragraphs: a description, a blank line, and a hint with
				// the add icon embedded in the string.
				sb.append(ResourceUtils.getString(R.string.map_items_inner_desc1)).append("\n\n");
				sb.append(ResourceUtils.getStringWithIcon(R.string.tap_X_to_add_some, R.drawable.ic_add));
				viewInfo.setContent(
						R.drawable.var_panel_info_empty_01,
						ResourceUtils.getString(R.string.nothing_here_yet), sb);
			} else {
				// empty content
				viewInfo.setContent(
						R.drawable.var_panel_info_empty_01,
						ResourceUtils.getString(R.string.map_items_folder_is_empty),
						ResourceUtils.getStringWithIcon(R.string.map_items_folder_is_empty_desc, R.drawable.ic_add));
				hideHome = false;
			}

		} else {
			// create layout
			recyclerView.setHasFixedSize(true);
			// Layout manager and adapter are set only for non-empty groups, so an empty group
			// leaves the recycler without an adapter. notifyItemsChanged guards against exactly
			// that case.
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

			// create & set adapter
			MapItemsAdapter adapter = new MapItemsAdapter(hostActivity, currentGroup.getChildren(true));
			recyclerView.setAdapter(adapter);

			// attach to group
			currentGroup.attachTo(recyclerView);
			// attachTo binds the group to this recycler; refreshGroup later passes the same
			// recycler to refresh.
			hideHome = false;
		}

		// get home FAB
		FloatingActionButton fabHome = view.findViewById(R.id.fab_home);
		fabHome.setOnClickListener(MapItemsGroupFragment::openHelp);

		// get add FAB
		FloatingActionButton fabAdd = view.findViewById(R.id.floating_action_button_add);

		fabAdd.setImageResource(R.drawable.ic_add);
		// Tapping add always starts the import picker, whether or not the group is empty.
		fabAdd.setOnClickListener(this::startImport);

		if (hideHome) {
			fabHome.setVisibility(View.GONE);
		} else {
			fabHome.setVisibility(View.VISIBLE);
		}
	}

	private static void openHelp(View v) {
		AppActions.INSTANCE.showHelp();
	}

	private void startImport(View v) {
		// The group is refreshed before the picker opens.
		refreshGroup();

		// start activity
		IntentBuilder intent = new IntentBuilder(
				12052, ActivityLauncher2.INSTANCE.getContext());
		intent.setPreferenceKey(PreferenceKeys.MAP_ITEMS_IMPORT);
		intent.setMultiSelect(true);
		intent.setExtra("SK_IMPORT");

		// The request code 12052 given above must match the one checked in onActivityResult, or
		// the picked data is ignored.
		ActivityLauncher2.INSTANCE.launch(this, intent);
	}

	@Override
	public void ɪ() {
		super.ɪ();

		// ɪ refreshes the group as well, and refreshGroup skips the call while currentGroup is
		// still unset.
		refreshGroup();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with the import request code are handled; any other request code is
		// ignored.
		if (requestCode == 12052) {
			ActivityLauncher2.ActivityResultParser result = new ActivityLauncher2.ActivityResultParser(resultCode, data);
			// The parser decides success from the result code and data; a cancelled or failed pick
			// returns with nothing imported.
			if (!result.isOk()) {
				return;
			}

			// import items
			hostActivity.getController().importTo(currentGroup, result.getData());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// The ids 101 to 104 must match the checks in onOptionsItemSelected; the icons are passed
		// as resource ids.
		MenuHelper.addMenuItem(menu, hostActivity, 101,
				R.string.show_all,
				R.drawable.ic_add, 0);
		MenuHelper.addMenuItem(menu, hostActivity, 102,
				R.string.hide_all,
				R.drawable.ic_add, 0);
		MenuHelper.addMenuItem(menu, hostActivity, 103,
				R.string.open_in_file_browser,
				R.drawable.ic_content_files, 0);
		MenuHelper.addMenuItem(menu, hostActivity, 104,
				R.string.remove_temp_map_items,
				R.drawable.ic_hide, 0);

		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// show all files
		if (id == 101) {
			// getFiles is used for show-all, while hide-all below uses getVisibleFiles.
			List<MapItemFile> files = currentGroup.getFiles();
			if (files.size() == 0) {
				ErrorLogger.INSTANCE.showMessage(R.string.nothing_to_display);
				// Returning true marks the item as handled even when nothing is shown, so the
				// event does not reach super.
				return true;
			}

			((MapItemsController) hostActivity.getController()).showItems(files);

			return true;

			// hide all files
		} else if (id == 102) {
			List<MapItemFile> files = currentGroup.getVisibleFiles();
			if (files.size() == 0) {
				ErrorLogger.INSTANCE.showMessage(R.string.nothing_to_remove);
				return true;
			}

			// Each visible file is passed to FileManager.delete, one call per file.
			for (MapItemFile file : files) {
				FileManager.delete(file.getFile());
			}

			// refresh
			notifyItemsChanged();

			return true;

			// open in file browser
		} else if (id == 103) {
			IntentHelper.viewFile(hostActivity, new File(currentGroup.getFile().getPath()));
			return true;

			// remove temporal map items
		} else if (id == 104) {
			// 10017L is passed to ScreenOpener unchanged, with no extra data.
			ScreenOpener.INSTANCE
					.open(
						10017L,
						hostActivity,
						null,
						ScreenType.SCREEN_DATA_MANAGER);

			return true;
		}

		// Any id other than 101 to 104 goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

	private void refreshGroup() {
		if (currentGroup != null) {
			currentGroup.refresh(recyclerView);
		}
	}

	private void notifyItemsChanged() {
		// The recycler is null before onCreateView, and the adapter is null whenever the group was
		// empty in ɨ; both cases return without doing anything.
		if (recyclerView == null || recyclerView.getAdapter() == null) {
			return;
		}
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	/**
	 * The adapter binds each MapItem into a MapItemsViewHolder and receives clicks on row
	 * containers through the View.OnClickListener it implements. It finds the clicked item through
	 * the view tag set during binding.
	 */
	public static class MapItemsAdapter extends RecyclerAdapterBase<MapItem, MapItemsViewHolder> implements View.OnClickListener {

		private final MapItemsHost host;

		private MapItemsAdapter(MapItemsHost host, List<MapItem> items) {
			super(host, items);
			this.host = host;
			// The binder is created from the same host the adapter uses for popups and dialogs.
			setBinder(ViewBinder.INSTANCE.create(host));
		}

		@Override
		public MapItemsViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.map_items_list_adapter_item, parent, false);
			return new MapItemsViewHolder(view);
		}

		@Override
		public void bindViewHolder(MapItemsViewHolder holder, MapItem item, int position) {
			bindItemHolder(item, holder);
		}

		private void bindItemHolder(MapItem item, final MapItemsViewHolder holder) {
			// cache item info
			MapItemsRegistry.ItemInfo itemInfo = item.getItem();

			// bind container view
			holder.containerLayout.setTag(item);
			// The item is stored as the container's tag, so one shared listener serves every row
			// and onClick reads the item back from the view.
			holder.containerLayout.setOnClickListener(this);

			// bind main image
			if (StringUtils.isImagePath(itemInfo.getPath())) {
				PicassoLoader.Request request = PicassoLoader.load(itemInfo.getPath(), holder.imageLeft);
				request.setListener((imageView, loaded) -> addBadge(item, loaded));
				PicassoLoader.getInstance().show(request, true);
			} else {
				// Non-image items get a thumbnail loaded from the item's file, and a group gets
				// the visible-file badge drawn on top before the bitmap is set.
				File itemFile = new File(item.getFile().getPath());
				Bitmap bitmap = BitmapLoader.INSTANCE
						.load(itemFile, ImageSize.THUMBNAIL);
				bitmap = addBadge(item, bitmap);
				holder.imageLeft.setImageBitmap(bitmap);
			}

			// set title
			holder.textTop.setTypeface(Typeface.DEFAULT_BOLD);
			holder.textTop.setText(itemInfo.getHeader().getTitle());

			// set date
			holder.textBottom.setText(DateFormatter.INSTANCE.format(itemInfo.getDate()));

			// last modification
			IconLoader.INSTANCE.forResource(R.drawable.ic_symbol_time)
					.tint(ThemeColors.INSTANCE.getAccent())
					.into(holder.imageRight01);
			holder.textRight01.setText(TextFormatter2.formatDate(item.getFile().getLastModified()));

			// size
			IconLoader.INSTANCE.forResource(R.drawable.ic_content_files)
					.tint(ThemeColors.INSTANCE.getAccent())
					.into(holder.imageRight02);
			boolean isGroup = item instanceof MapItemGroup;
			if (isGroup) {
				// A group's size is computed from its folder on every bind, while a file reports
				// its own stored size.
				long size = FileUtils.INSTANCE.computeFolderSize(new File(item.getFile().getPath()));
				holder.textRight02.setText(TextFormatter2.formatSize(size, 0));
			} else {
				holder.textRight02.setText(TextFormatter2.formatSize(item.getFile().getSize(), 0));
			}

			// The menu button is shown for groups and for files, each with its own popup, and
			// hidden for any other MapItem kind.
			if (isGroup) {
				holder.menuButton.setVisibility(View.VISIBLE);
				IconLoader.INSTANCE.forResource(R.drawable.ic_more_ver).into(holder.menuButton);
				holder.menuButton.setOnClickListener(v -> openGroupMenu(v, (MapItemGroup) item));

			} else if (item instanceof MapItemFile) {
				holder.menuButton.setVisibility(View.VISIBLE);
				IconLoader.INSTANCE.forResource(R.drawable.ic_more_ver).into(holder.menuButton);
				holder.menuButton.setOnClickListener(v -> openFileMenu(v, (MapItemFile) item));

			} else {
				holder.menuButton.setVisibility(View.GONE);
			}

			// visibility
			if (item instanceof MapItemFile) {
				File itemFile = new File(item.getFile().getPath());
				FileLinkInfo linkInfo = FileManager.getLink(itemFile);

				holder.visibilityCheckBox.setVisibility(View.VISIBLE);
				// Recycled holders still carry the previous row's listener, so it is cleared
				// first; otherwise setChecked would fire it and change another file's link.
				holder.visibilityCheckBox.setOnCheckedChangeListener(null);
				// The switch is on exactly when FileManager has a link for the file.
				holder.visibilityCheckBox.setChecked(linkInfo != null);
				holder.visibilityCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
					// rebind item once visibility is changed
					Runnable onDone = () -> bindItemHolder(item, holder);
					// linkInfo is the value captured at bind time, so a tap removes an existing
					// link or creates a missing one. onDone rebinds the row to capture the new
					// state; without it a second tap would act on stale information.
					if (linkInfo != null) {
						FileManager.removeLink(itemFile);
						onDone.run();
					} else {
						// Creating a link finishes through the callback, which rebinds the row
						// once it is done.
						FileManager.createLink(itemFile, false, onDone);
					}
				});

			} else {
				holder.visibilityCheckBox.setVisibility(View.GONE);
			}
		}

		/**
		 * Draw count of visible files over icon of group.
		 */
		private Bitmap addBadge(MapItem item, Bitmap bitmap) {
			if (item instanceof MapItemGroup) {
				int visibleCount = ((MapItemGroup) item).getVisibleCount();
				// For example, a group with 3 visible files gets "3" drawn over its icon, while a
				// group with 0 and any non-group item keep the bitmap unchanged.
				if (visibleCount > 0) {
					return new BadgeDrawer(Integer.toString(visibleCount)).draw(bitmap);
				}
			}
			return bitmap;
		}

		@Override
		public void onClick(final View view) {
			// The tag was set to the row's MapItem in bindItemHolder.
			openItem((MapItem) view.getTag());
		}

		private void openItem(MapItem item) {
			// Both a row tap and the file menu's details entry end here, making the item active in
			// the host's controller.
			host.getController().setActiveItem(item);
		}

		private void openGroupMenu(View v, MapItemGroup item) {
			PopupMenuEx menu = new PopupMenuEx(host, v);
			// Hide-all is enabled only when the group has at least one visible file.
			menu.addItem(0L, R.string.hide_all, R.drawable.ic_hide)
					.setEnabled(item.getVisibleCount() > 0);
			menu.addItem(1L, R.string.delete, R.drawable.ic_delete);

			// The chosen entry is passed to onGroupAction, whose ids 0 and 1 match the entries
			// added above.
			menu.setFilter(action -> onGroupAction(item, action));

			menu.show();
		}

		private Boolean onGroupAction(MapItemGroup group, SpinnerItem action) {
			// The ids are the longs given to addItem, narrowed to int here.
			int id = (int) action.getId();
			// hide all
			if (id == 0) {
				// Every visible file in the group is passed to FileManager.delete, and then the
				// whole list is rebound.
				List<MapItemFile> files = group.getVisibleFiles();
				for (MapItemFile file : files) {
					FileManager.delete(file.getFile());
				}

				notifyDataSetChanged();

				// delete
			} else if (id == 1) {
				// deleteGroup refuses groups that still hold items and otherwise asks for
				// confirmation first.
				deleteGroup(group);
			}

			return true;
		}

		private void openFileMenu(View v, MapItemFile item) {
			PopupMenuEx menu = new PopupMenuEx(host, v);
			menu.addItem(0L, R.string.details, R.drawable.ic_info);

			// item center info
			ItemCenterInfo info = PointUtils.getCenterInfo(FileManager.getLinkData(item.getFile()));
			// Centering is enabled only for a visible item that is not already on screen; info is
			// computed when the menu opens and reused by the action.
			menu.addItem(1L, R.string.center_item, R.drawable.ic_center_to)
					.setEnabled(item.isVisible() && !info.isOnScreen());

			// The import entry is enabled or disabled by the IMPORTED preference flag stored for
			// this file's path.
			boolean importEnabled = PreferenceKeys.isEnabled(item.getFile().getPath(), PreferenceKeys.IMPORTED);
			menu.addItem(2L, R.string.import_action, R.drawable.ic_import)
					.setEnabled(importEnabled);

			menu.addItem(3L, R.string.delete, R.drawable.ic_delete);

			// set listener
			menu.setFilter(action -> onFileAction(item, info, action));

			// show menu
			menu.show();
		}

		private Boolean onFileAction(MapItemFile item, ItemCenterInfo info, SpinnerItem action) {
			int id = (int) action.getId();

			// details
			if (id == 0) {
				openItem(item);

				// center on item
			} else if (id == 1) {
				// The map-items center is set from the info captured when the menu opened, then
				// the map is shown.
				AppContext.getCurrent().getMapItems().setCenter(info);
				AppActions.INSTANCE.showMap(host);

				// import
			} else if (id == 2) {
				deleteFile(item);
				ShareHelper.INSTANCE.share(host, "", new String[]{item.getFile().getPath()});

				// delete
			} else if (id == 3) {
				// Deletion goes through a confirm dialog rather than happening at once.
				confirmDeleteFile(item);
			}

			return true;
		}

		private void deleteFile(MapItemFile item) {
			// Every row is rebound afterwards, not just the removed one.
			FileManager.delete(item.getFile());

			// refresh change
			notifyDataSetChanged();
		}

		private void deleteGroup(MapItemGroup group) {
			// Only empty groups can be deleted; for any other group an info dialog is shown and
			// nothing is removed.
			if (group.getItemCount() > 0) {
				// show error
				new DialogBuilder(host, DialogBuilder.DialogType.INFO)
						.setMessage(R.string.directory_is_not_empty)
						.show();
				return;
			}

			// show confirm message
			new DialogBuilder(host, DialogBuilder.DialogType.DELETE)
					.setTitle(group.getName())
					.setOkListener((dialog, v, which) -> onGroupLongClick(group, dialog, v, which))
					.show();
		}

		/**
		 * Runs when the delete dialog is confirmed: removes the group from the registry, stores
		 * its visibility flag, clears its cached file and notifies listeners. It relies on the
		 * group having a parent, since the event targets the parent's file.
		 */
		private static boolean onGroupLongClick(MapItemGroup group, DialogBuilder dm, View v, int which) {
			// remove from registry
			MapItemsRegistry.INSTANCE.removeItem(group.getFile());

			// store visibility
			ItemVisibilityStore.INSTANCE.setVisible(group.getFile(), true);

			// clear cache
			AppContext.get().getFileCache().clearFile(new File(group.getFile().getPath()));

			// update folder
			MapEventBuilder.MapEvent eb = new MapEventBuilder.MapEvent(group.getParent().getFile());
			// The MapEvent on the parent folder lets listeners on the default EventBus refresh
			// that folder.
			EventBus.getDefault().post(eb);
			return true;
		}

		private void confirmDeleteFile(final MapItemFile item) {
			// show confirm message
			new DialogBuilder(host, DialogBuilder.DialogType.DELETE)
					.setTitle(item.getName())
					.setOkListener((dialog, v, which) -> onFileLongClick(item, dialog, v, which))
					.show();
		}

		/**
		 * Confirmed file deletion runs in this order: FileManager delete and list rebind, then
		 * registry removal, the visibility flag set to false and cache clearing.
		 */
		private boolean onFileLongClick(MapItemFile item, DialogBuilder dm, View v, int which) {
			// remove item from map
			deleteFile(item);

			// remove from registry
			MapItemsRegistry.INSTANCE.removeItem(item.getFile());

			// store visibility
			ItemVisibilityStore.INSTANCE.setVisible(item.getFile(), false);

			// clear cache
			AppContext.get().getFileCache().clearFile(new File(item.getFile().getPath()));

			// update folder
			MapEventBuilder.MapEvent eb = new MapEventBuilder.MapEvent(item.getParent().getFile());
			// The event names the parent folder's file, so subscribers can refresh the folder that
			// held the deleted item.
			EventBus.getDefault().post(eb);

			return true;
		}
	}

	// View holder for MapItem
	public static class MapItemsViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Main container view.
		 */
		LinearLayout containerLayout;

		/**
		 * Left image view.
		 */
		ImageView imageLeft;

		/**
		 * Top text view.
		 */
		TextView textTop;

		/**
		 * Bottom text view.
		 */
		TextView textBottom;

		/**
		 * Right 01 image view.
		 */
		ImageView imageRight01;

		/**
		 * Right 01 text view.
		 */
		TextView textRight01;

		/**
		 * Right 02 image view.
		 */
		ImageView imageRight02;

		/**
		 * Right 02 text view.
		 */
		TextView textRight02;

		/**
		 * Menu button (right).
		 */
		ImageButton menuButton;

		/**
		 * Visibility switch view.
		 */
		CheckableImageButton visibilityCheckBox;

		/**
		 * All views are looked up once per holder, and binding reuses them for every row the
		 * holder shows.
		 */
		MapItemsViewHolder(View v) {
			super(v);

			containerLayout = v.findViewById(R.id.linear_layout_container);
			ViewStyler.applyStyle(containerLayout);

			imageLeft = v.findViewById(R.id.image_view_left);
			textTop = v.findViewById(R.id.text_view_top);

			textBottom = v.findViewById(R.id.text_view_bottom);
			// The bottom text is limited to three lines and ends in an ellipsis when longer.
			textBottom.setMaxLines(3);
			textBottom.setEllipsize(TextUtils.TruncateAt.END);

			imageRight01 = v.findViewById(R.id.image_view_01);
			textRight01 = v.findViewById(R.id.text_view_01);

			imageRight02 = v.findViewById(R.id.image_view_02);
			textRight02 = v.findViewById(R.id.text_view_02);

			menuButton = v.findViewById(R.id.image_button_menu);
			visibilityCheckBox = v.findViewById(R.id.checkable_image_button_visibility);
		}
	}
}
