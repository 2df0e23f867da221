package com.dradenia.locus.gui.activities.fileBrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.dradenia.android.library.core.R;

import java.util.ArrayList;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.Arrays;

import o.ActivityUtils;
import o.AppSettings;
import o.BaseActivity;
import o.ResourceUtils;
import common.DataEntry;
import common.DisplayRemoteFileClickListener;
import common.FileBrowserPageListener;
import common.FileFilters;
import com.dradenia.locus.features.fileBrowser.pages.StorageRemoteFragment;
import common.LoadRemoteFileListener;
import com.dradenia.locus.features.fileBrowser.pages.StorageLocalFragment;
import common.LogListener;
import app.Logger4;
import o.Notifier;
import o.AutoCompleteHistory;
import common.SourceNames;
import o.PagerHelper;
import o.TabPager;
import common.TabsAdapterBase;
import common.TextInputDialog;

public class FileBrowser extends BaseActivity {

    // order of tabs
    public final static int[] tabOrder = { 0, 1, 3, 2 };

    /**
     * Parameters needed for calling {@link FileBrowser} activity
     */
    public static final class Params {

        /**
         * Request code used when the activity is started for result.
         */
        private final int requestCode;

        /**
         * Base directory used. May be <code>null</code>.
         */
        private File baseDir;

        /**
         * Which sources are allowed in file browser
         */
        int[] allowedSources;

        /**
         * Only specific file format string types are supported.
         */
        String[] supportedFormats;

        /**
         * If <code>true</code>, allow directory selection.
         */
        public boolean canSelectDir;

        /**
         * If <code>true</code>, allow file selection.
         */
        boolean canSelectFile;

        /**
         * If <code>true</code> multi select of files/directories will be active
         */
        public boolean allowMultiSelect;

        /**
         * Remote file address to pre-fill in remote file tab
         */
        private String remoteFilePrefill;

        /**
         * Special key appended to parameter keys
         */
        private String specialKey;

        /**
         * ACO files which should be accepted automatically.
         */
        private String[] autoAcceptAcoFiles;

        /**
         * Defaults are file selection on, directory selection off, single select and an empty
         * special key. requestCode is later passed unchanged to startActivityForResult.
         */
        public Params(int requestCode, int[] allowedSources) {

            this.requestCode = requestCode;
            this.baseDir = null;
            this.allowedSources = allowedSources;
            this.supportedFormats = null;
            this.canSelectDir = false;
            this.canSelectFile = true;
            this.allowMultiSelect = false;
            this.remoteFilePrefill = null;
            this.specialKey = "";
            this.autoAcceptAcoFiles = null;
        }

        public Params(Intent intent) {

            // allowedSources is passed as null here and always replaced below, so a Params built
            // from an intent never keeps it null.
            this(intent.getIntExtra("requestCode", 0), null);

            if (intent.hasExtra("baseDir")) {
                baseDir = new File(intent.getStringExtra("baseDir"));
            }
            if (intent.hasExtra("allowedSources")) {
                allowedSources = intent.getIntArrayExtra("allowedSources");
            } else {
                allowedSources = new int[] { 0 };
            }
            if (intent.hasExtra("supportedFormats")) {
                supportedFormats = intent.getStringArrayExtra("supportedFormats");
            }
            canSelectDir = intent.getBooleanExtra("canSelectDir", false);
            canSelectFile = intent.getBooleanExtra("canSelectFile", true);
            allowMultiSelect = intent.getBooleanExtra("allowMultiSelect", false);
            if (intent.hasExtra("remoteFilePrefill")) {
                remoteFilePrefill = intent.getStringExtra("remoteFilePrefill");
            }
            // This is null when the intent has no "specialKey" extra; appendSpecialKey accepts
            // null.
            specialKey = intent.getStringExtra("specialKey");
            if (intent.hasExtra("autoAcceptAcoFiles")) {
                autoAcceptAcoFiles = intent.getStringArrayExtra("autoAcceptAcoFiles");
            }
        }

        /**
         * Fill intent parameters according to settings.
         * @param ctxt calling context as activity or fragment
         * @return filled intent
         */
        public Intent toIntent(Context ctxt) {
            // The keys written here must match those read by Params(Intent). Null fields are left
            // out, so the reader falls back to its own defaults: for example, missing
            // allowedSources becomes { 0 }.
            Intent intent = new Intent(ctxt, FileBrowser.class);
            intent.putExtra("requestCode", requestCode);

            if (baseDir != null) {
                intent.putExtra("baseDir", baseDir.getAbsolutePath());
            }
            if (allowedSources != null) {
                intent.putExtra("allowedSources", allowedSources);
            }
            if (supportedFormats != null) {
                intent.putExtra("supportedFormats", supportedFormats);
            }
            intent.putExtra("canSelectDir", canSelectDir);
            intent.putExtra("canSelectFile", canSelectFile);
            intent.putExtra("allowMultiSelect", allowMultiSelect);
            if (remoteFilePrefill != null) {
                intent.putExtra("remoteFilePrefill", remoteFilePrefill);
            }
            intent.putExtra("specialKey", specialKey);
            if (autoAcceptAcoFiles != null) {
                intent.putExtra("autoAcceptAcoFiles", autoAcceptAcoFiles);
            }

            return intent;
        }

        /**
         * Get the request code associated with the call
         * @return request code
         */
        /** Files may be selected. */
        public boolean acceptsFiles() { return canSelectFile; }

        /** Extensions of the files that may be selected, null for all. */
        public String[] fileFilter() { return supportedFormats; }

        /**
         * Same rule as {@link FileBrowser#isItemSelectable(DataEntry)}, for a file of a list.
         */
        public boolean isSelectable(app.FileItem file) {
            if (file.isDirectory()) {
                return canSelectDir;
            }
            return canSelectFile && FileFilters.isSupported(file.name(), supportedFormats);
        }

        /**
         * A new folder may be made where a folder may be picked.
         */
        public boolean canCreateDirectory() {
            return canSelectDir;
        }

        /** Options of the browser: the sources it offers. */
        public Params getOptions() {
            return this;
        }

        /** Sources the browser offers (content types of its pages). */
        public java.util.List<Integer> getAllowedContents() {
            java.util.List<Integer> list = new ArrayList<>();
            for (int source : allowedSources == null ? new int[] { 0 } : allowedSources) {
                list.add(source);
            }
            return list;
        }

        public int getRequestCode() {
            return requestCode;
        }

        /**
         * Get preset base dir (if defined). Otherwise is <code>null</code>.
         * @return base dir or <code>null</code>
         */
        public File getBaseDir() {
            return baseDir;
        }

        /**
         * Set initial base dir
         * @param baseDir base dir to set
         * @return Builder instance
         */
        public Params setBaseDir(File baseDir) {
            this.baseDir = baseDir;
            return this;
        }

        /**
         * Set list of supported file formats that can be selected.
         * @param supportedFormats list of supported formats. Can be <code>null</code>
         * @return Builder instance
         */
        public Params setSupportedFormats(String[] supportedFormats) {
            this.supportedFormats = supportedFormats;
            return this;
        }

        /**
         * Set information about directory selection option.
         * @param canSelectDir indicator about directory selection
         * @return Builder instance
         */
        public Params setCanSelectDir(boolean canSelectDir) {
            this.canSelectDir = canSelectDir;
            return this;
        }

        /**
         * Set information about file selection option.
         * @param canSelectFile indicator about file selection
         * @return Builder instance
         */
        public Params setCanSelectFile(boolean canSelectFile) {
            this.canSelectFile = canSelectFile;
            return this;
        }

        /**
         * Set information about possibility of selecting multiple items a time.
         * @param allowMultiSelect indicator about multi select possibility.
         * @return Builder instance
         */
        public Params setAllowMultiSelect(boolean allowMultiSelect) {
            this.allowMultiSelect = allowMultiSelect;
            return this;
        }

        /**
         * Get remote file to pre-fill.
         * @return remote file name
         */
        public String getRemoteFilePrefill() {
            return remoteFilePrefill;
        }

        /**
         * Store remote file to pre-fill.
         * @param remoteFilePrefill remote file to use
         */
        public void setRemoteFilePrefill(String remoteFilePrefill) {
            this.remoteFilePrefill = remoteFilePrefill;
        }

        /**
         * Append special key to parameter.
         * @param param parameter to which's will be special key attached
         * @return parameter with attached special key at the end (or basic parameter if special
         * key doesn't exists).
         */
        public String appendSpecialKey(String param) {
            // A null or empty key returns param unchanged. Example: "KEY_X" with key "SK_IMPORT"
            // gives "KEY_XSK_IMPORT".
            if (specialKey != null && specialKey.length() > 0) {
                return param + specialKey;
            }
            return param;
        }

        /**
         * Set special key appended to parameters in {@link #appendSpecialKey(String)}.
         * @param specialKey key to be used
         */
        public void setSpecialKey(String specialKey) {
            this.specialKey = specialKey;
        }

        /**
         * Get all ACO files which should be automatically accepted.
         * @return strings of ACO files
         */
        public String[] getAutoAcceptAcoFiles() {
            return autoAcceptAcoFiles;
        }

        /**
         * Set list of ACO files which should be automatically accepted.
         * @param autoAcceptAcoFiles ACO files
         */
        public void setAutoAcceptAcoFiles(String[] autoAcceptAcoFiles) {
            this.autoAcceptAcoFiles = autoAcceptAcoFiles;
        }
    }

    public static final class RemoteFileFragment extends Fragment {

        /**
         * Parent browser activity
         */
        public FileBrowser browser;

        /**
         * Remote file auto complete view
         */
        private AutoCompleteHistory remoteFileView;

        public static AutoCompleteHistory getRemoteFileView(RemoteFileFragment fragment) {
            return fragment.remoteFileView;
        }

        /**
         * Call dialog used for loading requested file from input link
         * @param parentFrag parent fragment from which dialog is called
         * @param remoteFile remote file to pre-fill
         */
        public static void showLoadDialog(RemoteFileFragment parentFrag, String remoteFile) {
            TextInputDialog dialog = new TextInputDialog();
            dialog.setOnConfirmListener(new LoadRemoteFileListener(parentFrag, remoteFile));

            // show dialog
            parentFrag.browser.showDialogFragment(dialog, "DIALOG_TAG_LOAD_REMOTE_FILE");
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // onCreateView reads browser.params, so it depends on browser being set here first.
            browser = (FileBrowser) activity;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(com.dradenia.locus.core.R.layout.file_browser_fragment_remote_file, container, false);

            remoteFileView = new AutoCompleteHistory(
                    (AutoCompleteTextView) v.findViewById(com.dradenia.locus.core.R.id.auto_complete_text_view_remote_file),
                    "",
                    InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_URI,
                    getResources().getString(com.dradenia.locus.core.R.string.url),
                    "KEY_S_IMPORT_REMOTE_FILE",
                    true);
            remoteFileView.setThreshold(0);
            // The prefill is applied only on first creation, so text restored after recreation is
            // not overwritten.
            if (savedInstanceState == null) {
                String remoteFileToAdd = browser.params.getRemoteFilePrefill();
                if (remoteFileToAdd != null) {
                    remoteFileView.getInput().setText(remoteFileToAdd);
                }
            }

            Button button = (Button) v.findViewById(com.dradenia.locus.core.R.id.buttonDisplayRemoteFile);
            button.setOnClickListener(new DisplayRemoteFileClickListener(this));

            return v;
        }

        @Override
        public void onDestroy() {
            // remoteFileView stays null if the view was never created.
            if (remoteFileView != null) {
                remoteFileView.release();
            }
            super.onDestroy();
        }
    }

    /**
     * Tab ids are the source values from allowedSources: 0 local files, 1 items list 1, 2 remote
     * file, 3 items list 2. Any other id gets a null title and a null fragment.
     */
    final class TabsAdapter extends TabsAdapterBase {

        // base activity instance
        private FileBrowser browser;

        public TabsAdapter() {
            super(FileBrowser.this.getSupportFragmentManager());

            this.browser = FileBrowser.this;
        }

        @Override
        public ArrayList<Long> getTabIds() {
            final ArrayList<Long> list = new ArrayList<>();

            // A null allowedSources still yields one tab, the local files tab with id 0.
            if (browser.params.allowedSources == null) {
                // in basic case, add only single ID
                list.add(0L);
            } else {
                // get all tabs defined in input object
                int count = browser.params.allowedSources.length;
                for (int i = 0; i < count; i++) {
                    // Tabs appear in array order, so tabOrder { 0, 1, 3, 2 } puts the remote file
                    // tab last. Each int is widened to a long id.
                    list.add((long) browser.params.allowedSources[i]);
                }
            }

            return list;
        }

        @Override
        public CharSequence getTabTitle(long position) {
            if (position == 0L) {
                return SourceNames.getName(0);
            } else if (position == 1L) {
                return SourceNames.getName(1);
            } else if (position == 2L) {
                return browser.getString(com.dradenia.locus.core.R.string.remote_file);
            } else if (position == 3L) {
                // Id 3 shows source name 2, matching StorageRemoteFragment.newInstance(2) in
                // createFragment.
                return SourceNames.getName(2);
            }
            return null;
        }

        @Override
        public Fragment createFragment(long position) {
            if (position == 0L) {
                return StorageLocalFragment.Companion.newInstance(0, null);
            } else if (position == 1L) {
                return StorageRemoteFragment.Companion.newInstance(1);
            } else if (position == 2L) {
                return new RemoteFileFragment();
            } else if (position == 3L) {
                return StorageRemoteFragment.Companion.newInstance(2);
            }
            return null;
        }
    }

    /**
     * Class for result once it comes back to caller
     */
    public static final class PickResult {

        /**
         * Source where we pick item
         */
        private int source = -1;

        /**
         * Custom title
         */
        private String title = null;

        /**
         * Selected data, internal param
         */
        private String[] itemsData = null;

        /**
         * Selected entry
         */
        private DataEntry[] entries = null;

        /**
         * For any result code other than RESULT_OK, the defaults remain and isValid returns false.
         * With RESULT_OK, entries are read from "entriesData", which setPickResult adds only for a
         * non-empty entries array; without it, entries stay null and isValid returns false.
         */
        public PickResult(int resultCode, Intent data) {
            // check if call was successful
            if (resultCode == Activity.RESULT_OK) {
                this.source = data.getIntExtra("itemsSource", 0);
                this.title = data.getStringExtra("itemsTitle");
                this.itemsData = data.getStringArrayExtra("itemsData");

                // parse content of entries
                String[] entries = data.getStringArrayExtra("entriesData");
                if (entries != null) {
                    this.entries = new DataEntry[entries.length];
                    for (int i = 0; i < entries.length; i++){
                        this.entries[i] = DataEntry.deserialize(entries[i]);
                    }
                }
            }
        }

        /**
         * Get custom title
         * @return custom title
         */
        public String getTitle() {
            return title;
        }

        /**
         * Indicator if result is valid
         * @return <code>true</code> if result is valid
         */
        public boolean isValid() {
            // A source of -1 marks a result that was never filled. A result also needs at least
            // one parsed entry.
            return source >= 0 && entries != null && entries.length > 0;
        }

        /**
         * Get all selected entries
         * @return selected entries, may be <code>null</code>
         */
        public DataEntry[] getEntries() {
            return entries;
        }

        /**
         * Indicator if we have some item data
         * @return <code>true</code> if we have, <code>false</code> otherwise
         */
        @Deprecated
        public boolean hasItemsData() {
            return source >= 0 && itemsData != null && itemsData.length > 0;
        }

        /**
         * Get attribute {@link #itemsData}
         * @return attribute {@link #itemsData}
         */
        @Deprecated
        public String[] getItemsData() {
            return itemsData;
        }

        @Override
        public String toString() {
            return "PickResult[" +
                    "source:" + source + ", " +
                    "title:" + title + ", " +
                    "res:" + Arrays.toString(itemsData) + ", " +
                    "entries:" + Arrays.toString(entries) + "]";
        }
    }

    /**
     * Params for call of file browser
     */
    public Params params;

    // view pager
    private TabPager viewPager;

    // adapter for tabs
    private TabsAdapter tabAdapter;

    /**
     * Same rule as the file branch of isItemSelectable, applied to a bare file name.
     */
    public static boolean isFileSelectable(FileBrowser browser, String fileName) {
        if (!browser.params.canSelectFile) {
            return false;
        }
        return FileFilters.isSupported(fileName, browser.params.supportedFormats);
    }

    public static TabsAdapterBase getTabsAdapter(FileBrowser browser) {
        return browser.tabAdapter;
    }

    public static void showImport(BaseActivity activity, int mode) {
        // Both import entry points use request code 12040 and special key "SK_IMPORT", so the
        // caller handles their results the same way.
        Params params = new Params(12040, tabOrder);

        // supported formats: first 8 items of the first list, first 7 items of the second
        String[] formats = new String[15];
        // 15 = 8 + 7 slots. This requires IMPORT_FORMATS to have at least 8 items and
        // IMPORT_FORMATS_EXTRA at least 7, or the copy throws ArrayIndexOutOfBoundsException.
        int index = 0;
        for (int i = 0; i < 8; i++) {
            formats[index] = FileFilters.IMPORT_FORMATS[i];
            index++;
        }
        for (int i = 0; i < 7; i++) {
            formats[index] = FileFilters.IMPORT_FORMATS_EXTRA[i];
            index++;
        }
        params.setSupportedFormats(formats);
        params.setAllowMultiSelect(true);
        params.setSpecialKey("SK_IMPORT");
        show(activity, params);
    }

    public static void showImportRemoteFile(BaseActivity activity, String remoteUrl) {
        // For a null or empty URL, no browser opens. A warning is logged only when debug logs are
        // enabled, and a general error is always shown.
        if (remoteUrl != null && remoteUrl.length() != 0) {
            // Only the remote file tab (id 2) is offered, pre-filled with the URL.
            Params params = new Params(12040, new int[] { 2 });
            params.setRemoteFilePrefill(remoteUrl);
            params.setSpecialKey("SK_IMPORT");
            show(activity, params);
            return;
        }
        String msg = "showImportRemoteFile(" + activity + ", " + remoteUrl + "), incorrect remote URL parameter";
        if (ResourceUtils.getBoolean(R.bool.param_state_debug_logs)) {
            Log.w("FileBrowser".replace("weltatra.android.locus.core.", "L.").replace("com.dradenia.locus.", "L."),
                    msg != null ? msg : "null");
            LogListener listener = Logger4.listener;
            if (listener != null) {
                listener.onLog("W", "FileBrowser", msg, null);
            }
        }
        Notifier.showGenericError();
    }

    public static void show(BaseActivity activity, Params params) {
        if (activity == null) {
            throw new InvalidParameterException("show(" + activity + ", " + params + "), invalid parameters");
        }
        activity.startActivityForResult(params.toIntent(activity), params.getRequestCode());
    }

    public static void show(Fragment fragment, Params params) {
        if (fragment == null) {
            throw new InvalidParameterException("show(" + fragment + ", " + params + "), invalid parameters");
        }
        // The fragment's activity serves as the intent context, while the result is delivered to
        // the fragment.
        fragment.startActivityForResult(params.toIntent(fragment.getActivity()),
                params.getRequestCode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create layout
        ActivityUtils.setContentLayout(
                this,
                com.dradenia.locus.core.R.layout.base_screen_view_pager,
                getString(com.dradenia.locus.core.R.string.browse_data));

        // read input params
        params = new Params(getIntent());

        // initial setup of allowed sources
        if (!TextUtils.isEmpty(getIntent().getAction())) {
            // A non-empty action overrides the selection extras. PICK_DIRECTORY allows only
            // directories, PICK_FILE only files, and any other action disables both.
            String action = getIntent().getAction();
            params.setCanSelectDir(action.equals("org.openintents.action.PICK_DIRECTORY"));
            params.setCanSelectFile(action.equals("org.openintents.action.PICK_FILE"));

            // check if custom title is defined
            if (getIntent().hasExtra("org.openintents.extra.TITLE")) {
                // the screen has no action bar (a NoActionBar theme): the title is the window's
                ActivityUtils.setTitle(this, getIntent().getStringExtra("org.openintents.extra.TITLE"));
            }
        }

        // store reference to tab adapters
        tabAdapter = new TabsAdapter();

        // initialize view pager and adapter
        viewPager = PagerHelper.setupPager(this, tabAdapter, new FileBrowserPageListener(this));

        // set last used tab
        final long lastTabID = AppSettings.INSTANCE.getLong("KEY_L_LAST_TAB_ID", -1L);
        // With no stored tab (-1), or an id not among the current tabs, the position is negative
        // and the pager keeps its initial tab.
        long position = tabAdapter.getPositionById(lastTabID);
        if (position >= 0) {
            viewPager.setCurrentItem((int) position);
        }
    }

    @Override
    public void onDestroy() {
        // The tab id is stored under a key without appendSpecialKey, so every browser mode shares
        // the last used tab.
        super.onDestroy();

        // store last used tab
        AppSettings.INSTANCE.putLong("KEY_L_LAST_TAB_ID", tabAdapter.getItemId(viewPager.getCurrentPosition()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home pressed
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onCustomTaskDone(int taskId, int resultCode, String resultMsg, Object resultObject) {
        switch (taskId) {

            case 1002:
                // Task 1002 results go to the tab with id 3; the fragment may not exist yet, and
                // the result is then only logged.
                StorageRemoteFragment frag = (StorageRemoteFragment) tabAdapter.getFragmentById(3L);
                String msg = "onCustomTaskDone(" + taskId + ", " + resultCode + ", " +
                        resultMsg + ", " + resultObject + "), frag:" + frag;
                if (ResourceUtils.getBoolean(R.bool.param_state_debug_logs)) {
                    Log.w("FileBrowser".replace("weltatra.android.locus.core.", "L.")
                            .replace("com.dradenia.locus.", "L."), msg != null ? msg : "null");
                    LogListener listener = Logger4.listener;
                    if (listener != null) {
                        listener.onLog("W", "FileBrowser", msg, null);
                    }
                }
                if (frag != null) {
                    frag.onTaskDone(resultCode, resultMsg);
                }
                break;
        }
    }

    /**
     * Shows the page of the source [content], if the browser offers it.
     */
    public void openContent(int content) {
        long position = tabAdapter.getPositionById(content);
        if (position >= 0) {
            viewPager.setCurrentItem((int) position);
        }
    }

    /**
     * Indicate if parameter item is selectable.
     * @param entry to check if is selectable
     * @return if parameter item is selectable
     */
    public boolean isItemSelectable(DataEntry entry) {
        if (entry == null) {
            return false;
        } else if (entry.isDirectory()) {
            // Directories ignore supportedFormats and depend only on canSelectDir.
            return params.canSelectDir;
        } else {

            // check format type
            String fileName = entry.getTitle();
            // Files need canSelectFile and then a name accepted by FileFilters for
            // supportedFormats.
            if (!params.canSelectFile) {
                return false;
            }
            return FileFilters.isSupported(fileName, params.supportedFormats);
        }
    }

    /**
     * Set result to caller with specific parameters if exist
     * @param source source of items
     * @param title title of selection
     * @param entries entries to send
     */
    public void setPickResult(int source, String title, DataEntry[] entries) {
        finishWithResult(createPickResult(source, title, entries));
    }

    /**
     * Result for the caller: the source, the title and the entries picked.
     */
    public static Intent createPickResult(int source, String title, DataEntry[] entries) {
        Intent intent = new Intent();
        intent.putExtra("itemsSource", source);
        intent.putExtra("itemsTitle", title);

        // With a null or empty array, only source and title are sent; no data URI, itemsData or
        // entriesData is added.
        if (entries != null && entries.length > 0) {
            // deprecated data
            intent.setData(Uri.fromFile(new File(entries[0].getId())));

            String[] res = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                res[i] = entries[i].getId();
            }
            intent.putExtra("itemsData", res);

            // put entries
            String[] it = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                it[i] = entries[i].serialize();
            }
            intent.putExtra("entriesData", it);
        }
        return intent;
    }

    /**
     * Ends the browser with the result [intent] for its caller.
     */
    public void finishWithResult(Intent intent) {
        // The result is always RESULT_OK, and the browser closes right after.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /** Ends the browser with [resultCode] (the storage pages). */
    public void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /** Hands the pick result [intent] of a storage page to the caller. */
    public void launchIntent(Intent intent) {
        finishWithResult(intent);
    }

    /** Action mode a storage page started (its selection). */
    private androidx.appcompat.view.ActionMode actionMode;

    @Override
    public void onSupportActionModeStarted(androidx.appcompat.view.ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        actionMode = mode;
    }

    public void closeActionMode(androidx.appcompat.view.ActionMode mode, boolean animate) {
        mode.finish();
    }

    public void closeActionModes() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }
}
