/*
 * Lets the user manage extra map locations as two stored lists of absolute paths, one for
 * directories and one for single files, each saved as a pipe-joined string in app settings. The
 * dialog shows both groups in a recycler view, or an empty panel when neither has entries. The add
 * button starts a multi-select picker, and each result goes through addItem, which rejects null,
 * forbidden, duplicate, unreadable or invalid paths. Removal goes through a popup and a confirm
 * dialog, then edits the matching list. A successful add or any removal sets dataChanged, and
 * onResume then resets configuration and reloads maps.
 */
package com.dradenia.locus.gui.fragments;

import app.DialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import o.AlertDialogBuilder;
import o.AppPaths;
import o.AppSettings;
import o.ActivityHost;
import o.ActivityLauncher;
import o.BindItemsCallback;
import o.ColorPalette;
import o.ConfigManager;
import o.FabClickListener;
import o.FileHelper;
import o.IconFactory;
import o.IconSize;
import o.InfoPanel;
import o.IntentRequest;
import o.ItineraryListener;
import o.ListBuilder;
import o.SpinnerItem;
import o.ListUtils;
import o.Logger;
import o.MessageDialog;
import o.PaintFactory;
import o.PickedFile;
import o.Preferences;
import o.RemoveConfirmListener;
import o.ResourceUtils;
import o.ScreenHost;
import o.StreetNameFormatter;
import o.StringUtils;
import o.ToastHelper;
import kotlin.Unit;
import o.EmptyAddClickListener;
import o.ViewSwitcher;
import app.Logger4;

public class FileMapDirectories extends DialogFragmentEx {

    /**
     * Holds the recycler view and the fab; refreshItems attaches the built list into it.
     */
    private FrameLayout frameLayout;
    /**
     * Switches the dialog body between the list content and the empty info panel.
     */
    private ViewSwitcher switcher;
    /**
     * This and onEmptyAddClick both lead to the same picker request.
     */
    private void onFabClick(View view) {
        startFolderPicker();
    }
	/**
	 * Set after any successful add or any removal; onResume reads it to reload maps, and no shown
	 * code clears it.
	 */
	private boolean dataChanged = false;
	/**
	 * The activity cast in onAttach; it hosts the dialog builder, the list and, through the click
	 * handler, the popup menu.
	 */
	ItineraryListener host;

	/**
	 * Shows a new instance through the given activity under a fixed tag.
	 */
	public static void show(ItineraryListener activity) {
		activity.showDialog(new FileMapDirectories(),
				"DIALOG_TAG_FILE_MAP_DIRECTORIES");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A hosting activity that does not implement ItineraryListener makes this cast throw
		// ClassCastException.
		this.host = (ItineraryListener) context;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// create main dialog layout
		View v = View.inflate(ł(), R.layout.view_loading_switcher_rv_fab, null);
		frameLayout = (FrameLayout)v.findViewById(R.id.frame_layout_container);
		// The frame layout and switcher must exist before refreshItems runs, since it attaches the
		// list into the frame and toggles the switcher.
		switcher = new ViewSwitcher(v, frameLayout.getId());

		FloatingActionButton fab = (FloatingActionButton) frameLayout.findViewById(R.id.fab);
		fab.setImageResource(R.drawable.ic_add);
		fab.setOnClickListener(new FabClickListener(this));
        fab.setVisibility(View.VISIBLE);

		// build alert dialog
		AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(host, true);
		builder.setTitle(R.string.external_maps, R.drawable.ic_folder_add);
		builder.setContentView(v);

		// add maps to list
		refreshItems();

		// create all dialog
		return builder.build(AlertDialogBuilder.SizeMode.MAX_WH);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This also runs when the picker activity returns, so paths added there are applied once
		// the dialog is in the foreground again.
		if (dataChanged) {
			showAfterCheck(host, null);
		}
	}

	private void refreshItems() {
		// prepare items
		List<File> mISC_DIRS_MAPS = getItems("KEY_S_MISC_DIRS_MAPS");
		List<File> mISC_FILES_MAPS = getItems("KEY_S_MISC_FILES_MAPS");
        List<SpinnerItem> l = new ArrayList<>();

		// add directories
		if (mISC_DIRS_MAPS.size() > 0) {
			// Directories come first under their own header; the files group is then added inside
			// this branch, and the else branch adds the files group alone when no directories are
			// stored.
			l.add(SpinnerItem.factory.createHeader(R.string.directories));
			for (int i = 0, size = mISC_DIRS_MAPS.size(); i < size; i++) {
		       	// create item
		       	File item = mISC_DIRS_MAPS.get(i);
				// Every row uses id 0, so rows are told apart only by the File set as their tag.
				SpinnerItem il = new SpinnerItem(0L);
		       	il.setTitle(item.getName());
				il.setIcon(R.drawable.ic_folder);

		       	// check if directory is valid
		       	if (!FileHelper.INSTANCE.canRead(item)) {
					// An unreadable directory stays listed, and can still be removed, but gets an
					// error-colored invalid suffix after its title.
					il.setTitleSuffix(
							PaintFactory.INSTANCE.colorize(
									(CharSequence) ResourceUtils.getString(R.string.invalid_value), ColorPalette.INSTANCE.getErrorColor()));
		       	}

		       	// add more details
		       	StringBuilder sb = new StringBuilder();
		       	sb.append(item.getParent());
		       	// Builds HTML, e.g. parent "/storage/maps" with 12 files gives
		       	// "/storage/maps,&nbsp;&nbsp;<b>" + files label + "</b>: ~12".
		       	sb.append(",&nbsp;&nbsp;<b>");
				sb.append(ɩ(R.string.files));
				sb.append("</b>: ~");
				sb.append(FileHelper.INSTANCE.countFiles(item));
				// The HTML is turned into styled text so the bold files label renders.
				il.setDescription(StreetNameFormatter.INSTANCE.fromHtml(sb.toString()));

		       	// item
		       	il.setTag(item);

		       	l.add(il);
			}
			
			// add files
			if (mISC_FILES_MAPS.size() > 0) {
				// division
				l.add(SpinnerItem.factory.createHeader(R.string.files));
				
				// go through list
				for (File item : mISC_FILES_MAPS) {
					SpinnerItem il = new SpinnerItem(0L);
					il.setTitle(item.getName());
					il.setDescription(item.getParent());
					il.setIcon(IconFactory.INSTANCE.getFileIcon(item.getName(),
							IconSize.DEFAULT));
					il.setTag(item);

					l.add(il);
				}
			}
		} else {
			// add files
			if (mISC_FILES_MAPS.size() > 0) {
				l.add(SpinnerItem.factory.createHeader(R.string.files));
				
				// go through list
				for (File item : mISC_FILES_MAPS) {
					SpinnerItem il = new SpinnerItem(0L);
					il.setTitle(item.getName());
					il.setDescription(item.getParent());
					il.setIcon(IconFactory.INSTANCE.getFileIcon(item.getName(),
							IconSize.DEFAULT));
					il.setTag(item);
					
					l.add(il);
				}
			}
		}

		// The list is shown when at least one header row was added; otherwise the empty panel with
		// an add action is shown.
		if (l.size() > 0) {
			new ListBuilder(host, new BindItemsCallback(this, l))
					.attachTo(frameLayout, R.id.recycler_view);
			switcher.showContent();
		} else {
			InfoPanel panel = new InfoPanel(
					10600, "FileMapDirectories");
			panel.setImage(R.drawable.var_panel_info_empty_01);
			panel.setTitle(ResourceUtils.getString(R.string.nothing_here_yet));
			panel.setDescription(ResourceUtils.getStringWithIcon(R.string.tap_X_to_add_folder_maps, R.drawable.ic_add));

			switcher.showInfoPanel(panel);
			// The empty-state action button gets an add icon and a click listener bound to this
			// fragment.
			switcher.setEmptyAction(0, R.drawable.ic_add, new EmptyAddClickListener(this));
		}
	}

	/**
	 * Called back with the built list; it sets the rows, dividers, selection and a
	 * MapItemClickHandler for taps, and returns Unit as the callback type requires.
	 */
	private Unit bindItems(List l, ListBuilder lb) {
		lb.setItems(l);
		lb.enableDividers();
		lb.setSelectable(true);
		lb.setOnItemClickListener(new MapItemClickHandler(this));
		return Unit.INSTANCE;
	}

	private void onEmptyAddClick(View view) {
		startFolderPicker();
	}

	/**
	 * Open picker activity where user can select maps to add.
	 */
	private void startFolderPicker() {
		// prepare request
		IntentRequest ir = new IntentRequest(12042, new int[]{0});
		// The picker may create folders, shows files as well as folders and returns several picks
		// at once, under a fixed storage key.
		ir.setAllowCreate(true);
		ir.setShowFiles(true);
		ir.setMultiSelect(true);
		ir.setStorageKey("SK_MAPS");

		// open activity
		ActivityLauncher.INSTANCE.startForResult(this, ir);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is logged, including results for other request codes.
		Logger4.d("onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");

		// handle response
		if (requestCode == 12042) {
			// get result object
			ActivityLauncher.Result ar = new ActivityLauncher.Result(resultCode, data);

			// check if action was confirmed
			if (ar.isOk()) {
				// add selected items
				for (PickedFile item : ar.getItems()) {
					// A picked path that is neither a directory nor a file is rejected by addItem
					// and also ends the loop.
					if (!addItem(new File(item.getPath()))) {
						break;
					}
					// Set once any picked item was added; items added before a failing one
					// stay stored.
					dataChanged = true;
				}
			}
			
			// refresh list
			refreshItems();
		} else {
			// Other request codes get the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Package-private so MapItemClickHandler can call it. It needs an attached ItineraryListener
	 * activity, otherwise it logs a warning and returns. The remove dialog shows the file name,
	 * and its confirm listener is built with this fragment and the file.
	 */
	void deleteRecord(File file) {
		if (ƚ() == null || !(ƚ()
				instanceof ItineraryListener)) {
			Logger4.w("FileMapDirectories", "clickDeleteRecord(" + file + "), incorrect current " +
							"activity", new Object[0]);
			return;
		}

		// create remove dialog
		ItineraryListener activity =
				(ItineraryListener) ƚ();
		new DialogBuilder(activity, DialogBuilder.DialogType.REMOVE)
				.setMessage(file.getName())
				.setPositiveAction(new RemoveConfirmListener(this, file))
				.show();
	}

	/**
	 * Chooses the list by what the path is now: an existing file leaves the files list and an
	 * existing directory leaves the directories list. A path gone from disk is removed from both,
	 * since its kind can no longer be told. Always returns true.
	 */
	private boolean removeFromLists(File file, AlertDialogBuilder dialogFragment, View view1, int id) {
		// check if file really exists
		if (file.exists()) {
			if (file.isFile()) {
				// for files we are removing only files
				removeItem(
						"KEY_S_MISC_FILES_MAPS", file);
			} else {
				removeItem(
						"KEY_S_MISC_DIRS_MAPS", file);
			}
		} else {
			// just in case remove from both lists
			removeItem(
					"KEY_S_MISC_FILES_MAPS", file);
			removeItem(
					"KEY_S_MISC_DIRS_MAPS", file);
		}

		// mark that items was changed, and refresh items
		dataChanged = true;
		// Rows are rebuilt at once, while the map reload is tied to dataChanged in onResume.
		refreshItems();

		return true;
	}

	// add all picked items, stop on first failure
	private static boolean addItems(PickedFile[] items) {
		for (PickedFile item : items) {
			if (!addItem(new File(item.getPath()))) {
				return false;
			}
		}
		return true;
	}

    /**
     * Checks one picked path in order: null, forbidden location, then kind, showing a toast for
     * each of the first two. A path that is neither a directory nor a file, such as one that does
     * not exist, returns false with no message.
     */
    public static boolean addItem(File item) {
		// check if item is correct
		if (item == null) {
			ToastHelper.INSTANCE.showErrorCode(
					11230, "Item is 'null'");
			return false;
		}

		// check if item is not inside the app's own map directories
		if (!isPathAllowed(item)) {
			ToastHelper.INSTANCE.showMessage(
					ResourceUtils.getString(R.string.path_already_in_use));
			return false;
		}
		
		// add value
		if (item.isDirectory()) {
			return addDirectory(item);
		} else if (item.isFile()) {
			return addFile(item);
		} else {
			return false;
		}
	}
    
    /**
     * Rejects a directory already stored, compared by File.equals on the path, or one FileHelper
     * reports unreadable. Otherwise it appends the directory and rewrites the whole setting.
     */
    private static boolean addDirectory(File dir) {
        List<File> files = getItems("KEY_S_MISC_DIRS_MAPS");
        if (files.contains(dir)) {
            ToastHelper.INSTANCE.showMessage(
                    ResourceUtils.format(R.string.item_X_already_exist,
                            dir.getName()));
            return false;
        }
        
        // check if path is readable
        if (!FileHelper.INSTANCE.canRead(dir)) {
			ToastHelper.INSTANCE.showMessage(
					ResourceUtils.format(R.string.problem_with_X,
							dir));
			return false;
        }
        
        files.add(dir);
        saveItems("KEY_S_MISC_DIRS_MAPS", files);
        return true;
    }
    
    /**
     * Here files are only checked for duplicates, because map-file validity was already tested in
     * isPathAllowed.
     */
    private static boolean addFile(File record) {
        List<File> records = 
                getItems("KEY_S_MISC_FILES_MAPS");
        
        if (!records.contains(record)) {
            records.add(record);
            saveItems("KEY_S_MISC_FILES_MAPS", records);
        } else {
            ToastHelper.INSTANCE.showMessage(
                    ResourceUtils.format(R.string.item_X_already_exist,
                            record.getName()));
            return false;
        }
        
        return true;
    }

    /**
     * Parses the pipe-separated setting into File objects, for example "/a/maps|/b/x.map" gives
     * two entries. Empty pieces and paths with no parent, such as a bare "maps", are logged and
     * skipped, so the result can be shorter than what is stored. Callers edit the returned list
     * and pass it back to saveItems.
     */
    public static List<File> getItems(String prefName) {
        // load values
        String value = AppSettings.INSTANCE.getString(prefName, "");
        List<String> valuesTmp = ListUtils.split(value, "|");
        List<File> values = new ArrayList<>();
        for (String s : valuesTmp){
			if (!StringUtils.isNotEmpty(s)) {
				Logger.logInfo("FileMapDirectories", "getItems(" + prefName + "), "
						+ "file '" + s + "' has no parent", new Object[0]);
			} else {
				File f = new File(s);
				if (f.getParentFile() == null) {
					Logger.logInfo("FileMapDirectories", "getItems(" + prefName + "), "
							+ "file '" + s + "' has no parent", new Object[0]);
				} else {
					values.add(f);
				}
			}
		}
        return values;
    }
    
    /**
     * Joins absolute paths with "|", for example [/a/maps, /b/x.map] gives "/a/maps|/b/x.map"; an
     * empty list stores an empty string.
     */
    private static void saveItems(String prefName, List<File> items) {
        StringBuilder sb = new StringBuilder();
        for (File item : items) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(item.getAbsolutePath());
        }
        AppSettings.INSTANCE.putString(prefName, sb.toString());
    }
    
    /**
     * Resets configuration first. A ScreenHost then refreshes its maps directly, while other hosts
     * run FileHelper.checkMaps with the given action. The done toast shows in both cases.
     */
    public static void showAfterCheck(ActivityHost activity,
            Runnable action) {
        ConfigManager.INSTANCE.reset();
        
        if (activity instanceof ScreenHost) {
            ((ScreenHost) activity).refreshMaps();
        } else {
            FileHelper.INSTANCE.checkMaps(activity, false,
                    action, null);
        }
        
        ToastHelper.INSTANCE.notifyDone();
    }
    
    /**
     * Reads the list, removes the first entry equal to the item and writes the list back; when the
     * item is absent, the same paths are rewritten.
     */
    private static void removeItem(String prefName, File item) {
        List<File> items = getItems(prefName);
        items.remove(item);
        saveItems(prefName, items);
    }

    /**
     * Rejects a path whose folder, or the parent folder for a file, starts with any forbidden
     * directory. A trailing slash is added first, so a directory "/x/data" itself matches a
     * forbidden "/x/data/" entry. Files must also pass isValidMapFile, and directories pass once
     * they are outside the forbidden set.
     */
    private static boolean isPathAllowed(
			File file) {
		boolean b;
        String fileTestPath = null;
		if (file.isFile()) {
			fileTestPath = file.getParentFile().getAbsolutePath();
		} else {
			fileTestPath = file.getAbsolutePath();
		}
		if (!fileTestPath.endsWith("/")) {
			fileTestPath += "/";
		}
		String[] forbiddenDirs = getForbiddenDirs();
		for (String item2 : forbiddenDirs) {
			if (fileTestPath.startsWith(item2)) {
				Logger4.w("FileMapDirectories", "isPathAllowed(" + file.getAbsolutePath() + 
						"), path is not allowed. Forbidden dirs: " + 
						Arrays.toString(forbiddenDirs), new Object[0]);
				return false;
			}
		}
		if (file.isFile()) {
			if (!FileHelper.INSTANCE.isValidMapFile(file)) {
				return false;
			}
			b = true;
		} else {
			b = true;
		}
		return b;
    }
 
  /**
   * Forbidden prefixes: the app root, its data folder, and for online, personal and vector maps
   * both the default folder under the root and the configured folder. The array is built on each
   * call, so changed settings are picked up.
   */
  private static String[] getForbiddenDirs() {
	  return new String[] {AppPaths.ROOT, AppPaths.ROOT + "data/", AppPaths.ROOT + Preferences.getDefaultValue("KEY_S_DEFAULT_FOLDER_MAPS_ONLINE"), 
	                   AppSettings.INSTANCE.getOnlineMapsFolder().getValue().getPath(), AppPaths.ROOT + Preferences.getDefaultValue("KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL"), 
	                   AppSettings.INSTANCE.getPersonalMapsFolder().getValue().getPath(), AppPaths.ROOT + Preferences.getDefaultValue("KEY_S_DEFAULT_FOLDER_MAPS_VECTOR"), 
	                   AppSettings.INSTANCE.getVectorMapsFolder().getValue().getPath()};
  }

	/**
	 * These static forwarders give code outside the class access to the private click, bind and
	 * remove handlers.
	 */
	public static void handleEmptyAddClick(final com.dradenia.locus.gui.fragments.FileMapDirectories fileMapDirectories, final View view) {
		fileMapDirectories.onEmptyAddClick(view);
	}

	public static Unit handleBindItems(final com.dradenia.locus.gui.fragments.FileMapDirectories fileMapDirectories, final List l, final ListBuilder lb) {
		return fileMapDirectories.bindItems(l, lb);
	}

	public static void handleFabClick(final com.dradenia.locus.gui.fragments.FileMapDirectories fileMapDirectories, final View view) {
		fileMapDirectories.onFabClick(view);
	}

	public static boolean handleRemoveFromLists(final com.dradenia.locus.gui.fragments.FileMapDirectories fileMapDirectories, final File file, final AlertDialogBuilder dialogFragment, final View view, final int id) {
		return fileMapDirectories.removeFromLists(file, dialogFragment, view, id);
	}
}
