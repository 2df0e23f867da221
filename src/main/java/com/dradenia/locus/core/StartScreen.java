/*
 * Runs a sequence of start pages before the main application is launched. onCreate compares the
 * stored last version with the installed one to set the static first-start and update flags and
 * counts the launch. initPages then builds the page list from the app config and drops every page
 * whose isRequired rejects those flags. showPage puts one page at a time into the container as a
 * fragment after clearing the shared bottom bar, and the pages' createView methods place their own
 * buttons and listeners on it. nextPage moves through the list and, after the last page, writes
 * the current version to preferences and starts the application, so an unfinished sequence is
 * shown again on the next launch.
 */
package com.dradenia.locus.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenia.android.library.core.gui.views.pageIndicators.CirclePageIndicator;
import com.dradenia.locus.utils.Native;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import o.BaseActivity;
import o.GuiUtils;
import o.DirectoryItem;
import o.ActivityUtils;
import o.AppPrefs;
import o.StorageUtils;
import o.LogUtils;
import o.DeviceUtils;
import o.ConstLoader;
import o.ErrorMessages;
import o.NewsHelper;
import o.DateUtils;
import o.AppUtils;
import o.DeviceInfoException;
import o.VoiceBase;
import o.VoiceSettings;
import o.VoiceBaseProvider;
import o.AppState;
import o.Icons;
import o.Messages;
import o.Page;
import o.DataTask;
import o.ClassLoaderHelper;
import o.Config;
import o.ImageDefs;
import o.LibraryChecker;
import o.Colors;
import o.DrawableUtils;
import o.StatusView;
import o.BottomBar;
import o.PermissionHelper;
import o.LayoutHelper;
import o.StyledButton;
import o.InfoItem;
import o.VoiceBaseSource;
import o.RootDirsLoader;
import o.FilesystemActionListener;
import o.SubheaderView;
import o.WelcomeActionListener;
import o.Logger;
import o.EulaCheckedListener;
import o.NewsNextListener;
import o.RateUsListener;
import o.PrepareStartListener;
import o.VoucherListener;
import o.FailureInfoListener;
import o.SettingsListener;
import o.GrantPermissionsListener;
import o.PreferencesProvider;
import o.Globals;
import o.InfoViewBuilder;
import o.PageTransaction;
import o.BackgroundTask;
import o.DataPreparation;

/**
 * Activity holding the ordered list of start pages and the index of the one on screen; the pages
 * reach it back through getStartScreen() for resources, the bottom bar, nextPage and the version
 * fields. The page list and index live only in this instance, while the first-start and update
 * flags are static so StartStatus can read them from anywhere.
 */
public class StartScreen extends BaseActivity {

    /**
     * Version stored by the last completed start sequence, 0 when nothing was stored; NewsPage
     * uses it as the lower bound of the news it shows.
     */
    private int lastVersion;
    /**
     * Value returned by getApplicationVersionActual2 for the installed application, written to
     * preferences once the sequence ends.
     */
    private int currentVersion;
    /**
     * Static so StartStatus and the pages see the result of the latest onCreate; reset to false at
     * the start of every onCreate.
     */
    private static boolean isFirstStart;
    /**
     * True only when a stored version exists and differs from the current one.
     */
    private static boolean isUpdate;
    /**
     * Container whose id is the target of every fragment replace in showFragment.
     */
    private LinearLayout pageContainer;

    /**
     * Index into pages of the page on screen; nextPage and the permission callback use it to
     * decide what comes next.
     */
    private int currentPage;
    /**
     * Raw list of Page objects, filled by the app config and filtered in initPages; entries are
     * cast back to Page on each read.
     */
    private ArrayList pages;
    /**
     * Bottom bar shared by all pages; showPage hides and clears its slots -1, -2 and -3 before
     * each page sets its own buttons.
     */
    private BottomBar bottomBar;
    /**
     * Indicator that is only told the page count, without a real pager behind it; showPage moves
     * it to the current index.
     */
    private CirclePageIndicator pageIndicator;

    /**
     * Resets the page index to 0 before passing the activity to ActivityUtils.recreate.
     */
    public static void resetToFirstPage(StartScreen screen) {
        screen.currentPage = 0;
        ActivityUtils.recreate(screen);
    }

    /**
     * Derives the start status, counts the launch and builds the pages; any Throwable, checked
     * ones included, is rethrown unchecked through rethrow so the lifecycle method keeps its
     * signature.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // reset first start
            isFirstStart = false;
            isUpdate = false;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // try to read previous and current application version
            lastVersion = prefs.getInt("KEY_S_APPLICATION_VERSION_LAST", 0);
            // When the static boolean field read here by reflection is true, the stored version is
            // replaced with 270, so the run is not a first start and, for any current version
            // other than 270, counts as an update.
            if (ConstLoader.loadClass("com.dradenia.locus.utils.Const").getField("ctL").getBoolean(null)) {
                lastVersion = 270;
            }
            // The lookup returns 0 when it fails with NameNotFoundException.
            currentVersion = StartScreen.getApplicationVersionActual2(this);

            // determine application status
            if (lastVersion == 0) {
                // Worked case: no stored key gives lastVersion 0, so this is a first start
                // whatever currentVersion is; stored 300 with current 310 takes the next branch
                // and marks an update; stored and current both 310 leave both flags false.
                isFirstStart = true;
                isUpdate = false;
            } else if (lastVersion != currentVersion) {
                isFirstStart = false;
                isUpdate = true;
            }

            // increase number of application runs
            new StartStatus();
            // The counter rises on every onCreate, recreations included, before any page is built,
            // so PrepareDataPage.isRequired already sees the current launch in the count.
            AppPrefs.putInt("KEY_I_START_NUM_OF_STARTS",
                    AppPrefs.getInt("KEY_I_START_NUM_OF_STARTS", 0) + 1);

            // make special updates here
            if (isFirstStart && isUpdate) {
                // try to load voice base
                if (!AppPrefs.contains("KEY_S_LAST_VOICE_BASE")) {
                    VoiceBaseSource vBase = new VoiceBaseSource(this);
                    VoiceSettings.voiceBase = new VoiceBase(new VoiceBaseProvider(vBase));
                }

                // check version time
                Calendar validity = ((MainApplication) Globals.application).getAppConfig().getExpirationDate();
                if (validity.get(Calendar.YEAR) < 120) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.version_expired2,
                            DateUtils.formatDate(validity.getTimeInMillis())));
                    sb.append("\n\n");
                    sb.append(getString(R.string.version_expired3));
                    Messages.showWarning(sb.toString());
                }
            }

            // initialize pages
            initPages();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**************************************************/
    // PAGES CONFIGURATION
    /**************************************************/

    private void initPages() throws Throwable {
        // create current page list
        pages = new ArrayList();
        ((MainApplication) Globals.application).getAppConfig().addStartPages(this, pages);

        // filter required pages
        for (int i = pages.size() - 1; i >= 0; i--) {
            // The loop runs from the end so that removing entry i leaves the indices still to be
            // visited unchanged.
            Page page = (Page) pages.get(i);
            // Each page decides from the two flags; some also read system state here, such as
            // granted permissions or storage directories, and FilesystemPage stores its state and
            // directory list for later use in createView.
            if (!page.isRequired(isFirstStart, isUpdate)) {
                pages.remove(i);
            }
        }

        // if there is no page - launch application
        final int pagesCount;
        // With no page left nothing is shown: the current version is stored at once so the next
        // launch compares against it, and the application starts directly.
        if ((pagesCount = pages.size()) == 0) {
            SharedPreferences.Editor edit = PreferenceManager.
                    getDefaultSharedPreferences(this).edit();
            edit.putInt("KEY_S_APPLICATION_VERSION_LAST", currentVersion);
            // commit() writes synchronously, so the version is stored before the activity starts
            // the application and finishes.
            edit.commit();
            AppUtils.startApplication(this);
            this.finish();
            return;
        }

        // initialize design
        LayoutHelper.setContent(this, R.layout.start_screen, "");
        bottomBar = new BottomBar(this);
        pageContainer = (LinearLayout) findViewById(R.id.linear_layout_pages);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator);
        pageIndicator.setViewPagerFake(pagesCount);

        // hide indicator in case there is only one
        if (pagesCount <= 1) {
            pageIndicator.setVisibility(View.GONE);
        }

        // go into first page
        showPage(0);
    }

    /**
     * Accessor the pages use to place their buttons; null until initPages reaches the layout step,
     * which happens only when pages remain.
     */
    public BottomBar getBottomBar() {
        return bottomBar;
    }


    /**************************************************/
    // helper pages classes
    /**************************************************/

    /**
     * Welcome page, displayed on the beginning of application.
     */
    public static final class WelcomePage extends Page {

        public WelcomePage(StartScreen screen) {
            super(screen);
        }

        @Override
        public boolean isRequired(boolean isFirstStart, boolean isUpdate)
                throws IllegalAccessException, NoSuchFieldException {
            // Shown on a first start, or whenever the reflectively read static flag is true.
            return isFirstStart
                    || ConstLoader.loadClass("com.dradenia.locus.utils.Const").getField("ctL").getBoolean(null);
        }

        @Override
        public String getTitle() {
            return getStartScreen().getString(R.string.welcome);
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            try {
                // initialize bottom bar
                BottomBar bar = getStartScreen().getBottomBar();
                WelcomeActionListener listener = new WelcomeActionListener(this);
                // Buttons are addressed by the integer slots -1 and -3; one WelcomeActionListener
                // handles both, and slot -3 gets the secondary style.
                bar.setButton(-1, Config.getString(R.string.begin), listener);
                bar.setButton(-3, Config.getString(R.string.terms_of_use), listener);
                bar.setButtonSecondary(-3);

                // initialize view
                View view = inflater.inflate(R.layout.start_screen_welcome_tab, container, false);

                ImageView imageView = (ImageView) view.findViewById(R.id.image_view_logo);
                Drawable draw;
                if (DeviceUtils.isDensityDrawableSupported()) {
                    // 480 is the extra-extra-high screen density, so the launcher icon is taken
                    // from that density bucket where the device supports lookup by density.
                    draw = getStartScreen().getResources().getDrawableForDensity(R.drawable.ic_launcher, 480);
                } else {
                    draw = getStartScreen().getResources().getDrawable(R.drawable.ic_launcher);
                }
                // Bounds are set to the intrinsic size before the drawable is scaled.
                draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                float logoSize;
                try {
                    Object[] args = {60.0F};
                    // The target size comes from a static float method of the constants class
                    // called by reflection with 60.0F; its result is truncated to int for
                    // DrawableUtils.scale.
                    logoSize = (Float) ConstLoader.loadClass("com.dradenia.locus.utils.Const")
                            .getMethod("\u1427", float.class).invoke(null, args);
                } catch (Throwable e) {
                    // Reflection wraps an exception thrown inside the invoked method in
                    // InvocationTargetException; throwing its cause passes the original exception
                    // on to the outer handler, and the other reflective calls in this class follow
                    // the same pattern.
                    throw e.getCause();
                }
                imageView.setImageDrawable(DrawableUtils.scale(draw, (int) logoSize));
                TextView text = (TextView) view.findViewById(R.id.text_view_subtitle);
                // The subtitle shows the version name; in non-public builds it is overwritten
                // below with processor details.
                text.setText(getStartScreen().getString(R.string.version) + ": "
                        + ((MainApplication) Globals.application).getVersionName());

                // prepare confirm checkbox
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_confirm_eula);
                String title = MainApplication.getAppName(true);
                checkBox.setText(Config.formatString(R.string.confirm_eula_X, title));
                checkBox.setOnCheckedChangeListener(new EulaCheckedListener(this, bar));
                // Setting true and then false forces at least one change callback ending in the
                // unchecked state, since the listener fires only on an actual change;
                // EulaCheckedListener therefore runs with false whatever state the inflated
                // checkbox had.
                checkBox.setChecked(true);
                checkBox.setChecked(false);

                // debug code
                if (!Config.getBool(com.dradenia.android.library.core.R.bool.param_state_public_version)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("DEBUG\n");
                    // The processor architecture from Native and the device CPU info are joined; a
                    // DeviceInfoException is written into the text instead of failing the page.
                    sb.append("proc:").append(Native.getCpuArchitecture()).append("\n");
                    try {
                        sb.append("proc:").append(DeviceUtils.getCpuInfo());
                    } catch (DeviceInfoException e) {
                        sb.append("proc, crash:").append(e.toString());
                    }
                    text.setText(sb);
                }

                // return created view
                return view;
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }
    }

    /**
     * Show news from previous versions
     */
    public static final class NewsPage extends Page {

        public NewsPage(StartScreen screen) {
            super(screen);
        }

        @Override
        public boolean isRequired(boolean isFirstStart, boolean isUpdate)
                throws IllegalAccessException, NoSuchFieldException {
            // Shown after an update, or whenever the reflectively read static flag is true.
            return isUpdate
                    || ConstLoader.loadClass("com.dradenia.locus.utils.Const").getField("ctL").getBoolean(null);
        }

        @Override
        public String getTitle() {
            return getStartScreen().getString(R.string.updated_to_X,
                    ((MainApplication) Globals.application).getVersionName());
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            // initialize bottom button
            getStartScreen().getBottomBar().setButton(-1,
                    getStartScreen().getString(R.string.next), new NewsNextListener(this));
            // Only slot -1 was set above, with a NewsNextListener; the layout inflated here holds
            // the news list and the support section.
            View view = inflater.inflate(R.layout.start_screen_news_tab, container, false);

            // add all necessary updates
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_news);
            // News entries between the stored and the current version are added, with lastVersion
            // and currentVersion read straight from the owning activity.
            NewsHelper.addNews(getStartScreen(), linearLayout,
                    getStartScreen().lastVersion, getStartScreen().currentVersion);

            SubheaderView supportHeader = (SubheaderView) view.findViewById(R.id.subheader_support_us);
            LinearLayout supportLayout = (LinearLayout) view.findViewById(R.id.linear_layout_support_us);

            // initialize Google Play rate us
            if (Config.getBool(com.dradenia.android.library.core.R.bool.param_version_from_google_play)) {
                ImageView iwRateUs = (ImageView) view.findViewById(R.id.image_view_rate_us);
                iwRateUs.setImageBitmap(Icons.RATE.getBitmap(ImageDefs.Size.IMAGE48));

                StyledButton btnRateUs = (StyledButton) view.findViewById(R.id.button_rate_us);
                btnRateUs.setBaseStyleSecondary();
                GuiUtils.styleButton(btnRateUs);
                btnRateUs.setOnClickListener(new RateUsListener(this));
            } else {
                // Both the header and its content are hidden, so no empty support section remains
                // on non Google Play builds.
                supportHeader.setVisibility(View.GONE);
                supportLayout.setVisibility(View.GONE);
            }

            return view;
        }

    }

    /**
     * Permission page, used from Android version Android 6.0.
     */
    public static final class PermissionsPage extends Page {

        /**
         * Set outside this class; the permanently-denied warning appears only when this is true
         * and a listed permission is also found denied without a rationale.
         */
        public boolean permanentlyDenied = false;
        /**
         * Permissions returned by AppUtils for this package; may be null or empty, which
         * isRequired treats as nothing to ask.
         */
        private String[] permissions;

        /**
         * Loading in the constructor fixes the list when the page is created, before isRequired
         * runs.
         */
        public PermissionsPage(StartScreen screen) throws Throwable {
            super(screen);
            // load permission list
            permissions = AppUtils.getRequestedPermissions(getStartScreen(), getStartScreen().getPackageName());
        }

        @Override
        public boolean isRequired(boolean isFirstStart, boolean isUpdate)
                throws IllegalAccessException, NoSuchFieldException {
            // check OS version
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                // Runtime permissions exist only from API 23 (M); below it this page is never
                // shown.
                return false;
            }
            // check if there is any permission to load
            if (permissions == null || permissions.length == 0) {
                // Logged only when debug logging is on, to Logcat and also to the application
                // logger when one exists.
                if (Config.getBool(com.dradenia.android.library.core.R.bool.param_state_debug_logs)) {
                    String message = "PagePermissions, problem with loading permissions from manifest";
                    Log.w("StartScreen", message);
                    Logger logger = Globals.application;
                    if (logger != null) {
                        logger.log("W", "StartScreen", message, null);
                    }
                }
                return false;
            }

            // check if we have all permission
            return getMissingPermissions().size() > 0
                    || ConstLoader.loadClass("com.dradenia.locus.utils.Const").getField("ctL").getBoolean(null);
        }

        @Override
        public String getTitle() {
            return getStartScreen().getString(R.string.permissions);
        }

        /**
         * TargetApi covers shouldShowRequestPermissionRationale, an API 23 call; isRequired
         * returns false below M, so this view is only built on such devices.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            // reset flag
            boolean showShowPermanentlyDenied = false;

            View view = inflater.inflate(R.layout.start_screen_permissions, container, false);
            LinearLayout linearLayout = (LinearLayout)
                    view.findViewById(R.id.linear_layout_container);

            // add basic info
            GuiUtils.addTitle(linearLayout, getStartScreen().getString(R.string.permissions_base_info));

            // add location - GPS
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Location is listed only if the permission list declares fine location; the row
                // color shows whether it is granted.
                boolean granted = PermissionHelper.checkPermission(getStartScreen(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                addPermissionItem(linearLayout, R.string.permission_type_get_location, granted);
                GuiUtils.addDescription(linearLayout,
                        getStartScreen().getString(R.string.permission_type_get_location_desc1));
                // remember permanently denied permission
                if (!granted && !getStartScreen().shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Android gives no rationale for a denied permission when the user asked not
                    // to be asked again, but also before the first request, so this flag alone
                    // does not prove a permanent denial; the permanentlyDenied field is checked as
                    // well.
                    showShowPermanentlyDenied = true;
                }
            }

            // add storage
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Either storage permission in the list produces one storage row, but its granted
                // state is taken from WRITE_EXTERNAL_STORAGE only.
                boolean granted = PermissionHelper.checkPermission(getStartScreen(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                addPermissionItem(linearLayout, R.string.permission_type_get_storage, granted);
                GuiUtils.addDescription(linearLayout,
                        getStartScreen().getString(R.string.permission_type_get_storage_desc1));
                // remember permanently denied permission
                if (!granted && !getStartScreen().shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showShowPermanentlyDenied = true;
                }
            }

            // check if display permanently denied message
            if (showShowPermanentlyDenied && permanentlyDenied) {
                // The warning is appended at the end of the container and offers a settings button
                // handled by SettingsListener.
                String msg = Config.formatString(R.string.permission_denied_permanently_X,
                        MainApplication.getAppLabel());
                InfoItem item = InfoItem.create(linearLayout,
                        linearLayout.getChildCount(), msg, null);
                item.setItemColor(Colors.WARNING_BACKGROUND);
                item.getButtons().setButton(-1,
                        Config.getString(R.string.settings), new SettingsListener(this));
                item.show();
            }

            // initialize bottom bar options
            BottomBar bottomBar = getStartScreen().getBottomBar();
            // The grant button is set here, after showPage has already cleared the bar for this
            // page.
            bottomBar.setButton(-1, getStartScreen().getString(R.string.permissions_grant),
                    new GrantPermissionsListener(this));

            return view;
        }

        /**
         * Case-insensitive match against the permission list; expects the list to be non-null,
         * which isRequired has checked before this page can be shown.
         */
        private boolean hasPermission(String permission) {
            for (String perm : permissions) {
                if (perm.equalsIgnoreCase(permission)) {
                    return true;
                }
            }
            return false;
        }

        private void addPermissionItem(LinearLayout layout, int nameRes, boolean granted) {
            try {
                // Adds a bold title row for one permission, with a top padding obtained like the
                // logo size through a reflective call with 16.0F, colored GRANTED or DENIED.
                TextView tvName = GuiUtils.addTitle(layout, getStartScreen().getString(nameRes));
                tvName.setTypeface(Typeface.DEFAULT_BOLD);
                int paddingLeft = tvName.getPaddingLeft();
                float paddingTop;
                try {
                    Object[] args = {16.0F};
                    paddingTop = (Float) ConstLoader.loadClass("com.dradenia.locus.utils.Const")
                            .getMethod("\u1427", float.class).invoke(null, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                tvName.setPadding(paddingLeft, (int) paddingTop,
                        tvName.getPaddingRight(), tvName.getPaddingBottom());
                if (granted) {
                    tvName.setTextColor(Colors.GRANTED);
                } else {
                    tvName.setTextColor(Colors.DENIED);
                }
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        /**
         * Returns the listed permissions that are not granted, leaving out a fixed set that the
         * start screen does not ask for. The string switch matches exactly, unlike hasPermission.
         * A check result other than 0, the value of PERMISSION_GRANTED, counts as missing, and a
         * permission listed twice is added twice.
         */
        public ArrayList getMissingPermissions() {
            ArrayList<String> permList = new ArrayList<>();

            // load list of permissions that must be granted by user
            for (String permission : permissions) {
                switch (permission) {
                    case "com.dsi.ant.permission.ANT":
                    case "com.dsi.ant.permission.ANT_ADMIN":
                    case "android.permission.ACCESS_MOCK_LOCATION":
                    case "com.android.vending.BILLING":
                    case "com.android.vending.CHECK_LICENSE":
                    case "com.google.android.providers.gsf.permission.READ_GSERVICES":
                    case "android.permission.GET_ACCOUNTS":
                    case "android.permission.RECORD_AUDIO":
                        // permissions that do not need to be checked
                        break;
                    default:
                        // in case we do not have permission - show in 'ask' for permission
                        if (PermissionHelper.checkPermission(getStartScreen(), permission) != 0) {
                            permList.add(permission);
                        }
                        break;
                }
            }

            return permList;
        }
    }

    /**
     * Check and test root directory. Also in case the root dirs are changed, resolve
     * problem.
     */
    public static final class FilesystemPage extends Page {

        /**
         * Outcome of isRequired that createView branches on; starts as ALL_READY, for which
         * createView returns null.
         */
        public StartScreen.FilesystemState state;
        /**
         * Created in createView for the directory-choice layout and set to loading until the
         * directory list is available.
         */
        public StatusView statusView;
        public DirectoryItem host;

        /**
         * Snapshot of the stored root-directory check, read once when the page is created.
         */
        private RootDirPrefs prefs;
        /**
         * Exists only after the directory-choice view was built; saveRootDirState reads it only in
         * that case.
         */
        private CheckBox dontAskCheckBox;

        // list of relevant root dirs
        public List<String> rootDirs;

        /**
         * Static accessor that lets code outside the page call the private getRootDirPaths.
         */
        public static List loadRootDirPaths(StartScreen.FilesystemPage page) {
            return page.getRootDirPaths();
        }

        public FilesystemPage(StartScreen screen) {
            super(screen);
            state = StartScreen.FilesystemState.ALL_READY;
            rootDirs = new ArrayList<String>();
            prefs = new RootDirPrefs();
        }

        @Override
        public boolean isRequired(boolean isFirstStart, boolean isUpdate) {
            try {
                // test if path is still valid
                String dataPath;

                // When the static flag is true, the page always asks the user to choose among all
                // storage directories and skips the checks below.
                if (ConstLoader.loadClass("com.dradenia.locus.utils.Const").getField("ctL").getBoolean(null)) {
                    state = StartScreen.FilesystemState.ROOT_DIRS_CHOOSE;
                    // StorageUtils returns the candidate directories; only their absolute paths
                    // are kept in rootDirs.
                    List<File> files = StorageUtils.getStorageDirs(false, true);
                    int cnt2 = files.size();
                    for (int i = 0; i < cnt2; i++) {
                        rootDirs.add(files.get(i).getAbsolutePath());
                    }
                    // show changed page
                    return true;
                }

                if (isFirstStart) {
                    // On a first start a working directory is created only if write access to
                    // external storage is granted; without it dataPath stays null and the check
                    // below sends the user to choose a directory.
                    boolean isManifest = PermissionHelper.checkPermission(getStartScreen(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED;
                    if (isManifest) {
                        dataPath = StorageUtils.createRootPath();

                        // in case we cannot create working directory, show it to user
                        if (dataPath == null || dataPath.length() == 0) {
                            // A null or empty result means the directory could not be made; the
                            // page then only offers to close.
                            state = StartScreen.FilesystemState.CANNOT_CREATE_ROOT;
                            return true;
                        }
                    } else {
                        dataPath = null;
                    }

                } else {
                    // On later starts the existing root directory is looked up; a null result
                    // becomes a null path.
                    File rootDir = StorageUtils.getRootDir(getStartScreen());
                    dataPath = rootDir == null ? null : rootDir.getAbsolutePath();
                }

                // check data path
                if (dataPath == null || !new File(dataPath).exists()) {
                    // The message is built before the debug check and logged only when debug logs
                    // are on.
                    String message = "isScreenRequired(), root directory '" +
                            dataPath + "', seems not to exists";
                    if (Config.getBool(com.dradenia.android.library.core.R.bool.param_state_debug_logs)) {
                        Log.w("StartScreen", message);
                        Logger logger = Globals.application;
                        if (logger != null) {
                            logger.log("W", "StartScreen", message, null);
                        }
                    }

                    // data path has changed, we must read currently available
                    // data paths
                    state = StartScreen.FilesystemState.ROOT_DIRS_CHOOSE;
                    // This local list shadows the field, so the loop below copies into
                    // this.rootDirs, appending to whatever the field already holds.
                    List<File> rootDirs = StorageUtils.getStorageDirs(false, true);
                    int cnt = rootDirs.size();
                    for (int i = 0; i < cnt; i++) {
                        this.rootDirs.add(rootDirs.get(i).getAbsolutePath());
                    }

                    // show changed page
                    return true;

                } else {
                    // data path is valid, check if previous state is same as
                    // current state
                    if (isRootDirectoryStateSame2()) {
                        // all has not changed, don't show this page
                        saveRootDirState();
                        return false;

                    } else {
                        // root dir has changed, show change page
                        return true;
                    }
                }
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        // -----------------------------------------------------------------------------
        // ROOT DIRS STATE FUNCTIONALITY
        // -----------------------------------------------------------------------------

        /**
         * Get valid root directories
         */
        private ArrayList getRootDirPaths() {
            // Collects the absolute paths of root directories found for the name in
            // R.string.ext_app_root_name, falling back to StorageUtils.defaultRootPath only when
            // none were found and that default is set, so the result may be empty.
            ArrayList<String> rootDirs = new ArrayList<String>();
            List<File> rootDirsFiles = StorageUtils.getRootDirs(Config.getString(R.string.ext_app_root_name));
            int counter = rootDirsFiles.size();
            for (int i = 0; i < counter; i++) {
                rootDirs.add(rootDirsFiles.get(i).getAbsolutePath());
            }

            // in case there is no external root dir - use default one
            if (rootDirs.size() == 0 && StorageUtils.defaultRootPath != null) {
                rootDirs.add(StorageUtils.defaultRootPath);
            }

            // return created list
            return rootDirs;
        }

        /**
         * Test if current root directory status is same as previous. In other
         * words - test if we have something new.
         *
         * @return current status
         */
        private boolean isRootDirectoryStateSame2() {
            // get current state data from system
            rootDirs = getRootDirPaths();

            // check if test was already done
            if (!prefs.rootTested) {
                // Until a check has been stored, a single directory counts as unchanged and
                // several directories as changed, so the user chooses once among them.
                if (rootDirs.size() == 1) {
                    if (Config.getBool(com.dradenia.android.library.core.R.bool.param_state_debug_logs)) {
                        String message = "isRootDirectoryStateSame(), not tested, one dir";
                        Log.d("StartScreen", message);
                        Logger logger = Globals.application;
                        if (logger != null) {
                            logger.log("D", "StartScreen", message, null);
                        }
                    }
                    return true;
                }
                state = StartScreen.FilesystemState.ROOT_DIRS_CHANGED;
                if (Config.getBool(com.dradenia.android.library.core.R.bool.param_state_debug_logs)) {
                    String message = "isRootDirectoryStateSame(), not tested, multiple dirs";
                    Log.d("StartScreen", message);
                    Logger logger = Globals.application;
                    if (logger != null) {
                        logger.log("D", "StartScreen", message, null);
                    }
                }
                return false;
            }

            // check if counts are same
            if (prefs.rootDirs.size() != rootDirs.size()) {
                // Worked case: stored [A, B] against current [A, B, C] differ in count and mark a
                // change here; stored [A, B] against current [A, C] pass this count check but fail
                // the loop below on B.
                state = StartScreen.FilesystemState.ROOT_DIRS_CHANGED;
                String message = "isRootDirectoryStateSame(), diff counts: " +
                        prefs.rootDirs.size() + " vs " + rootDirs.size();
                if (Config.getBool(com.dradenia.android.library.core.R.bool.param_state_debug_logs)) {
                    Log.d("StartScreen", message);
                    Logger logger = Globals.application;
                    if (logger != null) {
                        logger.log("D", "StartScreen", message, null);
                    }
                }
                return false;
            }

            // in case we have same count of folders, test if all folders
            // are same
            int counter = prefs.rootDirs.size();
            // Counts are equal here, so finding every stored path in the current list means both
            // lists hold the same paths, barring duplicates.
            for (int i = 0; i < counter; i++) {
                String root2 = prefs.rootDirs.get(i);
                if (!rootDirs.contains(root2)) {
                    state = StartScreen.FilesystemState.ROOT_DIRS_CHANGED;
                    String message = "isRootDirectoryStateSame(), prevState do not contain:" + root2;
                    if (Config.getBool(com.dradenia.android.library.core.R.bool.param_state_debug_logs)) {
                        Log.d("StartScreen", message);
                        Logger logger = Globals.application;
                        if (logger != null) {
                            logger.log("D", "StartScreen", message, null);
                        }
                    }
                    return false;
                }
            }

            // in case there is only one root dir, nothing to choose
            if (rootDirs.size() == 1) {
                // One directory leaves nothing to choose, so the page is skipped.
                if (Config.getBool(com.dradenia.android.library.core.R.bool.param_state_debug_logs)) {
                    String message = "isRootDirectoryStateSame(), one dir, no change";
                    Log.d("StartScreen", message);
                    Logger logger = Globals.application;
                    if (logger != null) {
                        logger.log("D", "StartScreen", message, null);
                    }
                }
                return true;
            }

            // in case we do not want to ask - pass the test as succeeded
            if (prefs.dontAsk) {
                // The stored don't-ask choice accepts several unchanged directories without
                // showing the page.
                if (Config.getBool(com.dradenia.android.library.core.R.bool.param_state_debug_logs)) {
                    String message = "isRootDirectoryStateSame(), don't ask, no change";
                    Log.d("StartScreen", message);
                    Logger logger = Globals.application;
                    if (logger != null) {
                        logger.log("D", "StartScreen", message, null);
                    }
                }
                return true;
            }

            // multiple dirs, ask user
            state = StartScreen.FilesystemState.ROOT_DIRS_CHANGED;
            // Reaching here means the same several directories as before and no don't-ask choice,
            // so the page asks again on every such start.
            if (Config.getBool(com.dradenia.android.library.core.R.bool.param_state_debug_logs)) {
                String message = "isRootDirectoryStateSame(), multiple dirs";
                Log.d("StartScreen", message);
                Logger logger = Globals.application;
                if (logger != null) {
                    logger.log("D", "StartScreen", message, null);
                }
            }
            return false;
        }

        @Override
        public String getTitle() {
            return getStartScreen().getString(R.string.filesystem);
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            View view = null;

            // define listener for action
            FilesystemActionListener bottomListener;
            if (state == StartScreen.FilesystemState.CANNOT_CREATE_ROOT) {
                // current working directory do not exists, show info window
                // and only let user to exist application
                LinearLayout layout = new LinearLayout(getStartScreen());
                // Built in code instead of inflated, filling the parent, and filled by
                // InfoViewBuilder with the directory icon and the error text.
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                new InfoViewBuilder(getStartScreen()).build(layout, Icons.DIRECTORY,
                        Config.getString(R.string.problem_with_working_directory),
                        Config.getString(R.string.filesystem_cannot_create_root));

                // One FilesystemActionListener handles the single button, whose title comes from
                // the state's resource, close for this state.
                bottomListener = new FilesystemActionListener(this);
                view = layout;

                // update bottom bar
                getStartScreen().getBottomBar().setButton(-1,
                        Config.getString(FilesystemState.getTitleRes(state)), bottomListener);

            } else if (state == StartScreen.FilesystemState.ROOT_DIRS_CHANGED ||
                    state == FilesystemState.ROOT_DIRS_CHOOSE) {
                // app cannot find current root directory, let user to choose
                // current root folder
                view = inflater.inflate(R.layout.start_screen_filesystem_problem, container, false);

                // update info
                TextView tvInfo1 = (TextView) view.findViewById(R.id.text_view_info_01);
                tvInfo1.setText(Config.formatString(R.string.filesystem_root_dirs_changed_01_X,
                        MainApplication.getAppName(true)));
                tvInfo1.setCompoundDrawables(Icons.WARNING.getDrawable(), null, null, null);
                TextView tvInfo2 = (TextView) view.findViewById(R.id.text_view_info_02);
                tvInfo2.setText(Config.formatString(R.string.filesystem_root_dirs_changed_02_X,
                        MainApplication.getAppName(true)));

                // prepare status view
                statusView = new StatusView(view, R.id.linear_layout_content);
                // The content area shows loading until RootDirsLoader, started next through
                // BackgroundTask, has the directory list.
                statusView.showLoading();

                // get available dirs
                RootDirsLoader listener = new RootDirsLoader(this, view);
                new BackgroundTask(listener, null).execute();

                // checkbox
                dontAskCheckBox = (CheckBox) view.findViewById(R.id.check_box_dont_ask);
                // Hidden for ROOT_DIRS_CHOOSE, the missing-root case, and when one or no directory
                // is listed, so a don't-ask choice can only be stored while confirming a changed
                // set of several directories.
                if (rootDirs.size() <= 1 || state == FilesystemState.ROOT_DIRS_CHOOSE) {
                    dontAskCheckBox.setVisibility(View.GONE);
                }

            } else {
                // no valid action defined
                return null;
            }

            return view;
        }

        /**
         * Updates the cached prefs and persists them under the three keys RootDirPrefs reads, so
         * the next start compares against the directories confirmed now. dontAsk keeps its earlier
         * value when no checkbox was created, as on the unchanged path from isRequired.
         */
        public void saveRootDirState() {
            // update cache values
            prefs.rootTested = true;
            if (dontAskCheckBox != null) {
                prefs.dontAsk = dontAskCheckBox.isChecked();
            }
            prefs.rootDirs = rootDirs;

            // save values into preferences
            AppPrefs.putBoolean(
                    "KEY_B_START_ROOT_DIR_ALREADY_TESTED",
                    prefs.rootTested);
            AppPrefs.putBoolean(
                    "KEY_B_START_ROOT_DIR_DONT_ASK",
                    prefs.dontAsk);
            AppPrefs.putList(
                    "KEY_A_START_ROOT_DIR_DIRS",
                    prefs.rootDirs);
        }
    }

    /**
     * Values from the last saved root-directory check; its keys must stay in step with
     * saveRootDirState.
     */
    static final class RootDirPrefs {
        boolean rootTested;
        boolean dontAsk;
        List<String> rootDirs;

        private RootDirPrefs() {
            // initialize default values
            rootTested = PreferencesProvider.getPreferences().getBoolean(
                    "KEY_B_START_ROOT_DIR_ALREADY_TESTED", false);
            dontAsk = PreferencesProvider.getPreferences().getBoolean(
                    "KEY_B_START_ROOT_DIR_DONT_ASK", false);
            rootDirs = AppPrefs.getList("KEY_A_START_ROOT_DIR_DIRS");
        }
    }

    /**
     * Prepare data directory for application. Must be done before application starts,
     * but after figure out where root directory will be hold.
     */
    public static final class PrepareDataPage extends Page {

        /**
         * Created in createView; updateState, showError, showFailure and setProgress all write to
         * it, so they need that view to exist first.
         */
        private StatusView statusView;

        // object responsible for initialisation
        DataPreparation.Helper helper;

        public PrepareDataPage(StartScreen screen) throws Throwable {
            super(screen);
            try {
                // The helper is obtained from a static no-argument method of o.hH called by
                // reflection and then handed the screen and this page through a second reflective
                // method; both steps run in the constructor, before isRequired.
                helper = (DataPreparation.Helper) ClassLoaderHelper.loadClass("o.hH")
                        .getMethod("hX", null).invoke(null, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            try {
                Object[] args = new Object[2];
                // Arguments follow the parameter order StartScreen, then PrepareDataPage.
                args[1] = this;
                args[0] = screen;
                ClassLoaderHelper.loadClass("o.hH")
                        .getMethod("\u02ca", StartScreen.class, PrepareDataPage.class).invoke(helper, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
        }


        @Override
        public boolean isRequired(boolean isFirstStart, boolean isUpdate)
                throws IllegalAccessException, NoSuchFieldException {
            if (isFirstStart) {
                return true;
            }

            // check if we have initialized data dir or not
            if (!LibraryChecker.isDataReady()) {
                return true;
            }

            // check also during first ten application starts
            if (isUpdate && AppState.isActive()) {
                // Worked case: the counter counts every launch and was already raised in onCreate,
                // so an update seen on the 9th launch forces the page while one on the 10th does
                // not; AppState must also report active.
                if (newStartStatus().getStartCount() < 10) {
                    return true;
                }
            }

            // to test if current setup is ok
            return ConstLoader.loadClass("com.dradenia.locus.utils.Const").getField("ctL").getBoolean(null);
        }

        @Override
        public String getTitle() {
            return Config.getString(R.string.initializing);
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            try {
                // initialize whole view
                View view = inflater.inflate(R.layout.start_screen_prepare_data, container, false);

                // prepare status view
                statusView = new StatusView(view, R.id.image_view_empty);

                // start preparation automatically if allowed
                if (AppState.isActive()) {
                    if (AppState.isAutoPrepare()) {
                        // Preparation starts on its own only when the app is active, auto-prepare
                        // is on and the static flag is false; two helper methods are called in
                        // turn, the second with whether data is still missing.
                        if (!ConstLoader.loadClass("com.dradenia.locus.utils.Const").getField("ctL")
                                .getBoolean(null)) {
                            try {
                                ClassLoaderHelper.loadClass("o.hH").getMethod("hY", null).invoke(helper, null);
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            boolean dataMissing = !LibraryChecker.isDataReady();
                            try {
                                Object[] args = {dataMissing};
                                ClassLoaderHelper.loadClass("o.hH").getMethod("\u071d", boolean.class)
                                        .invoke(helper, args);
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            updateState(false);
                        }
                    }
                }

                // create view
                updateState(false);
                // updateState has run again even after an automatic start, so the status view
                // matches the helper's running state before the view is returned.
                return view;
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        /**
         * Static entry point running the same helper sequence as the automatic start in createView
         * and the task callback: the no-argument method, then the boolean one fed with the
         * data-missing result, then a status refresh.
         */
        public static void runPrepare(StartScreen.PrepareDataPage page) {
            try {
                try {
                    ClassLoaderHelper.loadClass("o.hH").getMethod("hY", null).invoke(page.helper, null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                boolean dataMissing = !LibraryChecker.isDataReady();
                try {
                    Object[] args = {dataMissing};
                    ClassLoaderHelper.loadClass("o.hH").getMethod("\u071d", boolean.class)
                            .invoke(page.helper, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                page.updateState(false);
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        /**
         * While the helper reports running, a progress display replaces the content and slot -1 is
         * made INVISIBLE (4); otherwise an info display explains initialisation and slot -1 is
         * made VISIBLE (0) as a start button handled by PrepareStartListener.
         */
        void updateState(final boolean relayoutButtons) throws Throwable {
            boolean running;
            try {
                running = (Boolean) ClassLoaderHelper.loadClass("o.hH").getMethod("isRunning", null)
                        .invoke(helper, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (running) {
                statusView.showProgress(Config.getString(R.string.working), true);
                getStartScreen().getBottomBar().setButtonVisibility(-1, 4);

            } else {
                // get information about application name
                final String text = Config.formatString(
                        R.string.initialization_of_X,
                        MainApplication.getAppName(true));

                statusView.showInfo(
                        Icons.INITIALIZATION,
                        text,
                        Config.getString(R.string.initialization_at_start_desc));

                // proceed with bottom bar
                getStartScreen().getBottomBar().setButtonVisibility(-1, 0);
                getStartScreen().getBottomBar().setButton(-1,
                        Config.getString(R.string.start),
                        new PrepareStartListener(this));
            }
        }

        /**
         * Calls the static destroy of o.hH, then either refreshes the status when data is still
         * not ready or moves on to the next page.
         */
        public void onRetry() throws Throwable {
            // in case we should retry - reset instances
            try {
                ClassLoaderHelper.loadClass("o.hH").getMethod("destroy", null).invoke(null, null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            // test if data are ready
            if (!LibraryChecker.isDataReady()) {
                // test not passed - try to start initialization again
                updateState(false);
            } else {
                // test passed, go to next screen
                getStartScreen().nextPage();
            }
        }

        /**
         * Maps an error code to a status display: 1802 and 1806 share one connection message, 1823
         * shows a voucher prompt with two bottom buttons, and every other code gets its text from
         * ErrorMessages.
         */
        public void showError(int error) {
            // define input path
            String msg = "onInvalidResponse(" + error + ")";
            if (Config.getBool(com.dradenia.android.library.core.R.bool.param_state_debug_logs)) {
                Log.d("StartScreen", msg);
                Logger logger = Globals.application;
                if (logger != null) {
                    logger.log("D", "StartScreen", msg, null);
                }
            }

            switch (error) {
                case 1802:
                case 1806:
                    statusView.showInfo(Icons.WARNING,
                            Config.getString(R.string.unknown_problem),
                            Config.getString(R.string.problem_with_internet_connection));
                    break;

                case 1823:
                    statusView.showInfo(
                            Icons.VOUCHER,
                            Config.formatString(R.string.application_not_activated_voucher,
                                    MainApplication.getAppName(true)),
                            Config.formatString(R.string.application_not_activated_voucher_desc,
                                    Config.getString(R.string.ext_email_support)));

                    // create listener to work with voucher activation
                    VoucherListener voucherListener = new VoucherListener(this);

                    BottomBar bar = getStartScreen().getBottomBar();
                    bar.setButton(-1, Config.getString(R.string.voucher_use), voucherListener);
                    bar.setButtonHighlighted(-1);
                    // Slot -2 gets a cancel button handled by the same VoucherListener as the
                    // highlighted use button.
                    bar.setButton(-2, Config.getString(R.string.cancel), voucherListener);
                    break;

                default:
                    statusView.showError(
                            ErrorMessages.getMessage(
                                    error,
                                    null,
                                    true));
            }
        }

        /**
         * Shows the failure text and turns slot -1 into a more-info button bound to the failed
         * task.
         */
        public void showFailure(SpannableStringBuilder ssb, DataTask task) {
            statusView.showInfo(
                    Icons.WARNING,
                    Config.getString(R.string.process_unsuccessful),
                    ssb);
            getStartScreen().getBottomBar().setButton(-1,
                    Config.getString(R.string.more_info),
                    new FailureInfoListener(this, task));
        }

        /**
         * Forwards progress to the status view, so it works only after createView has run.
         */
        public void setProgress(int progress) {
            statusView.setProgress(progress);
        }
    }

    /**************************************************/
    // HELPER FUNCTIONS
    /**************************************************/

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 101 is handled here; other codes go to the base class.
        switch (requestCode) {
            case 101: {
                // sum all results
                boolean success = true;
                // Any result other than granted fails the whole request; an empty results array
                // leaves success true.
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        success = false;
                        break;
                    }
                }

                // re-call page if permissions where not accepted
                if (!success) {
                    // Showing the same page again rebuilds its view, which re-reads the grants and
                    // rationale flags.
                    showPage(currentPage);
                    return;
                }

                // remove filesystem pages that are no longer required
                for (int i = currentPage + 1; i < pages.size(); i++) {
                    // A grant can change what FilesystemPage.isRequired finds, for example a first
                    // start can now create its working directory, so later filesystem pages are
                    // checked again and dropped when no longer needed.
                    Page page = (Page) pages.get(i);
                    if (page instanceof FilesystemPage) {
                        if (!((FilesystemPage) page).isRequired(isFirstStart, isUpdate)) {
                            pages.remove(i);
                        }
                    }
                }
                nextPage();
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onTaskResult(final int taskId, final int resultCode,
            final String message, final Object data) {
        try {
            switch (taskId) {
                // Task 1001 with result 0 restarts the helper sequence, but only while the current
                // page is the data preparation page; other results for 1001 are ignored.
                case 1001:
                    if (resultCode == 0) {
                        if (pages.get(currentPage) instanceof PrepareDataPage) {
                            PrepareDataPage pdPage = (PrepareDataPage) pages.get(currentPage);
                            try {
                                ClassLoaderHelper.loadClass("o.hH").getMethod("hY", null)
                                        .invoke(pdPage.helper, null);
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            boolean dataMissing = !LibraryChecker.isDataReady();
                            try {
                                Object[] args = {dataMissing};
                                ClassLoaderHelper.loadClass("o.hH").getMethod("\u071d", boolean.class)
                                        .invoke(pdPage.helper, args);
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            pdPage.updateState(false);
                        }
                    }
                    break;
                default:
                    super.onTaskResult(taskId, resultCode, message, data);
                    break;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Show page for requested ID.
     * @param pageId ID of page to be displayed.
     */
    private void showPage(int pageId) {
        // The index is set first, so nextPage and the callbacks work from the page now being
        // shown.
        currentPage = pageId;

        // define new page
        Page page = (Page) pages.get(currentPage);

        // update toolbar
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar_top);
        // The inner container is kept below the toolbar by its RelativeLayout rule, set again for
        // each page.
        LinearLayout lnlt = (LinearLayout) findViewById(R.id.linear_layout_inner_container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                lnlt.getLayoutParams();

        tb.setTitle(page.getTitle());
        tb.setBackgroundColor(Colors.TOOLBAR);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar_top);
        lnlt.setLayoutParams(layoutParams);

        // update page indicator
        pageIndicator.setCurrentPage(pageId);

        // clear bottom bar
        getBottomBar().setButtonVisibility(-1, 4);
        // All three slots are hidden (INVISIBLE, 4) and cleared before the fragment change, so the
        // new page's createView, run when its fragment attaches, starts from an empty bar.
        getBottomBar().clearButton(-1);
        getBottomBar().setButtonVisibility(-3, 4);
        getBottomBar().clearButton(-3);
        getBottomBar().setButtonVisibility(-2, 4);
        getBottomBar().clearButton(-2);

        // perform necessary action
        showFragment(page);
    }

    /**
     * Show system Android fragment.
     * @param page page to show.
     */
    private void showFragment(Page page) {
        // Replaces whatever fragment holds the page container with the page's fragment, using the
        // same in and out animations for entering and returning.
        PageTransaction fm = getPageFragmentManager().beginTransaction();
        fm.setAnimations(
                com.dradenia.android.library.core.R.anim.screen_in,
                com.dradenia.android.library.core.R.anim.screen_out,
                com.dradenia.android.library.core.R.anim.screen_in,
                com.dradenia.android.library.core.R.anim.screen_out);
        fm.replace(pageContainer.getId(), page.getFragment());
        // commitAllowingStateLoss lets this run after the activity state was saved, for example
        // from the permission callback, without an IllegalStateException; the change may then be
        // lost if the activity is restored.
        fm.commitAllowingStateLoss();
    }

    /**
     * Moves forward one page, or after the last page stores the current version, starts the
     * application and finishes; since the version is stored only here and in initPages, leaving
     * the sequence early brings the pages back on the next launch.
     */
    public void nextPage() {
        // if last page was called, start application
        if (currentPage == pages.size() - 1) {
            // end activity
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putInt("KEY_S_APPLICATION_VERSION_LAST", currentVersion);
            edit.commit();
            AppUtils.startApplication(this);
            this.finish();
            return;
        }
        currentPage++;

        // run transaction if allowed
        showPage(currentPage);
    }

    /**
     * Get actual application version.
     */
    public static int getApplicationVersionActual2(ContextWrapper context) {
        // Obtains an int through three reflective steps whose class and member names come from
        // decodeString: a no-argument method invoked on the context, then a method taking a String
        // and an int invoked on that result with the package name and 0, then an int field read
        // from the returned object.
        try {
            Object managerObject;
            try {
                Class<?> reflectedClass = Class.forName(decodeString(
                        (byte) (encodedStrings[16] + 1), 106, (byte) (encodedStrings[14] - 1)));
                byte length = (byte) -encodedStrings[95];
                byte offset = (byte) encodedStrings[60];
                managerObject = reflectedClass.getMethod(decodeString(length, offset, (byte) (offset + 5)), null)
                        .invoke(context, null);
            } catch (Throwable t) {
                try {
                    // A NameNotFoundException cause is logged and yields 0; any other cause
                    // reaches the outer catch and is rethrown unchecked.
                    throw t.getCause();
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.e("StartScreen", "getApplicationVersionActual()", e);
                    return 0;
                }
            }
            try {
                String packageName = context.getPackageName();
                Object infoObject;
                try {
                    Object[] args = new Object[2];
                    // Arguments in parameter order: the package name, then 0.
                    args[1] = 0;
                    args[0] = packageName;
                    Class<?> reflectedClass = Class.forName(decodeString(
                            (byte) encodedStrings[62], 74, (byte) (encodedStrings[14] - 1)));
                    byte length = (byte) encodedStrings[28];
                    byte offset = (byte) -encodedStrings[15];
                    infoObject = reflectedClass.getMethod(decodeString(length, offset, (byte) (offset & 0x17)),
                            String.class, int.class).invoke(managerObject, args);
                } catch (Throwable t) {
                    throw t.getCause();
                }
                Class<?> reflectedClass = Class.forName(decodeString(
                        (byte) encodedStrings[55], 42, (byte) (encodedStrings[14] - 1)));
                byte length = (byte) encodedStrings[60];
                return reflectedClass.getField(decodeString(length, (byte) (length | 0x54),
                        (byte) encodedStrings[60])).getInt(infoObject);
            } catch (PackageManager.NameNotFoundException e) {
                // A NameNotFoundException from the second or third step ends here and leads to the
                // return of 0 below.
                LogUtils.e("StartScreen", "getApplicationVersionActual()", e);
            }

            // nothing found
            return 0;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns a fresh StartStatus, which holds no state of its own; its values come from the
     * static flags and preferences.
     */
    public static StartScreen.StartStatus newStartStatus() {
        return new StartScreen.StartStatus();
    }

    /**
     * States of FilesystemPage, each carrying the string resource used as a button title on the
     * filesystem page.
     */
    public static enum FilesystemState {
        ALL_READY(R.string._no_text),
        CANNOT_CREATE_ROOT(R.string.close),
        ROOT_DIRS_CHANGED(R.string.confirm),
        ROOT_DIRS_CHOOSE(R.string.confirm);

        /**
         * Static accessor for the private title resource.
         */
        public static int getTitleRes(FilesystemState self) {
            return self.titleRes;
        }

        private int titleRes;

        private FilesystemState(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    /**
     * Read-only view of the start status: the two flags last set by StartScreen.onCreate in this
     * process and the stored launch counter; before any onCreate the flags are false.
     */
    public static final class StartStatus {

        /**
         * Get information about fact, if this is first run of application
         * after update
         * @return <code>boolean</code>
         */
        public boolean isUpdate() {
            return StartScreen.isUpdate;
        }

        /**
         * Get information if there is first start of application
         * @return <code>boolean</code>
         */
        public boolean isFirstStart() {
            return StartScreen.isFirstStart;
        }

        /**
         * Get count of application starts.
         * @return count of starts.
         */
        public int getStartCount() {
            // Includes the current launch, since onCreate raises the counter first.
            return AppPrefs.getInt(
                    "KEY_I_START_NUM_OF_STARTS", 0);
        }
    }

    private static int decodeIndex = 0;
    private static int decodeStep = 1;
    private static final byte[] encodedStrings = { 16, 35, -120, 92, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 23, 46, 1, 8, -13, 21, -2, -15, 15, 3, -8, 8, 1, -41, 46, -9, 3, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0, 15, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8, 0, -26, 39, -6, 11, 0, 17, -34, 19, 4, 10, -8, 8, 0, -26, 39, -6, 11, 0, 17, -34, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0, 15 };
    private static int decodeKey = 200;

    // rebuilds a string from the encoded byte table
    private static String decodeString(byte length, int offset, short seed) {
        // Produces length + 11 bytes: the first from 118 - seed * 3, each next one from the
        // previous value plus the table entry minus 2, reading the table forward from index 110 -
        // offset. The bytes become chars with a high byte of 0 and the result is interned, so
        // equal results share one String.
        int value = 118 - seed * 3;
        byte[] data = encodedStrings;
        int index = 110 - offset;
        int size = length + 11;
        int position = 0;
        byte[] result = new byte[size];
        int last = size - 1;
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0).intern();
            }
            position++;
            value = data[index] + value - 2;
            index++;
            int step = decodeStep + 17;
            decodeIndex = step % 128;
        }
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as it is, checked or not;
        // callers write throw rethrow(t) only so the compiler sees the statement end in a throw,
        // since this method never returns.
        throw (T) thrown;
    }

}
