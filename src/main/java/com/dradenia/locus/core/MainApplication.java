/*
 * Serves as the application object: it builds one process-wide component lazily, owns a lazily
 * created InitProcess, and answers framework hooks for lifecycle, caches, files, bitmaps, dialogs
 * and themes. onResume attaches the application to the component, and onPause detaches it and
 * drops the InitProcess, so the next getInitProcess or doMainInit call builds and attaches a fresh
 * one. doMainInit and getInitProcess are synchronized on this object, so they cannot interleave
 * while a process is being created or started. Subclasses supply the component and the InitProcess
 * through the two abstract factory methods.
 */
package com.dradenia.locus.core;

import android.graphics.Bitmap;

import com.dradenia.locus.gui.fragments.MainCloseDialog;
import com.dradenia.locus.utils.Native;

import java.io.File;

import o.ActivityBase;
import app.ActivityRegistry;
import app.AppConfig;
import o.AppContext;
import app.AppEvent;
import o.AppInfo;
import app.AppInitializer;
import o.AppSettings;
import o.AnalyticsTracker;
import o.SessionStatsBuffer;
import app.BaseApplication;
import app.BitmapCache;
import app.BitmapLoader;
import app.CacheManager;
import common.CustomDialog;
import app.DisplayUtils;
import app.FeatureFlags;
import o.FileUtils;
import app.InitProcess;
import app.LifecycleHandler;
import app.LifecycleObserver;
import app.LocationService;
import app.MapManager;
import o.NotificationHelper;
import app.PermissionFactory;
import app.PermissionHelper;
import app.PreferenceKeys;
import app.ProcessMonitor;
import app.ResourceManager;
import app.ResourceProvider;
import o.ResourceUtils;
import app.SettingsCache;
import o.StringUtils;
import app.SyncManager;
import app.TaskScheduler;
import o.ThemeColors;
import app.ViewCache;
import app.WaypointActions;
import app.WidgetManager;
import app.Logger4;

/**
 * Locus main application 
 */
public abstract class MainApplication extends BaseApplication implements AppConfig.Hooks {

    /** app component */
    private static volatile WaypointActions appComponent;

    /** main init process */
    private InitProcess initProcess;

    /**
     * Append UTM params to url
     * @param url url to append
     * @return same/appended url
     */
    public static String appendUtmParams(String url) {
        if (url.contains("?")) {
            url += "&" + utmParams();
        } else {
            url += "?" + utmParams();
        }
        return url;
    }

    /**
     * Return UTM params
     */
    private static String utmParams() {
        // The medium is the feature flavor with each space turned into an underscore, so a flavor
        // of "Pro Edition" yields utm_medium=Pro_Edition; tabs and other whitespace are left as
        // they are.
        return "utm_source=application" +
                "&utm_medium=" + FeatureFlags.getFlavor().replaceAll(" ", "_");
    }

    /**
     * @return the running application
     */
    public static MainApplication getInstance() {
        // The cast throws ClassCastException if the registered context is some other Application
        // type.
        return (MainApplication) AppContext.getContext();
    }

    /**
     * @return initializer of the application, attached when it started
     */
    public AppInitializer getInitializer() {
        return AppInitializer.INSTANCE.getCurrent();
    }

    /**
     * @return name of the application's version
     */
    public String getVersionName() {
        return AppInfo.INSTANCE.versionName();
    }

    /**
     * Abstract method for creating APP component
     * @return app component
     */
    protected abstract WaypointActions createAppComponent();

    /**
     * Get application component. Each implementation has it's own
     * @return application component
     */
    public WaypointActions getAppComponent() {
        // Double-checked locking: the field is static and volatile, so the component is built at
        // most once per process, and other threads only see it once it is fully assigned; after
        // that the outer check skips the lock.
        if (appComponent == null) {
            // The monitor is an interned string literal, so any other code that synchronizes on
            // the same literal shares this lock.
            synchronized ("MainApplication") {
                if (appComponent == null) {
                    appComponent = createAppComponent();
                }
            }
        }

        return appComponent;
    }

    @Override
    public AppConfig createConfiguration() {
        // The configuration uses mode 4 and builder defaults for everything else.
        return new AppConfig.ConfigBuilder()
                .setMode(4)
                .build();
    }

    /**
     * Runs in this order: clear the close dialog's closing flag, attach this application to
     * AppInitializer, then check the native library with this application as context.
     */
    @Override
    public void onAppStart() {
        // reset closing flag
        MainCloseDialog.setClosing(false);

        // init basic things
        AppInitializer.INSTANCE.attach(this);

        // ensure valid native library
        Native.isValid(this);
    }

    public void onDestroy(int reason) throws Throwable {
        // ignore invalid destroy type
        if (reason == 2001) {
            Logger4.e(null, "onDestroy(" + reason + "), invalid type");
            return;
        }

        // The steps run strictly in sequence: caches and the scheduler first, then registry,
        // analytics and notifications, then the context reset, and only after that the managers
        // are refreshed and the location service is stopped.
        DisplayUtils.init(this);
        ResourceManager.INSTANCE.init(this);
        TaskScheduler.INSTANCE.shutdown();
        CacheManager.INSTANCE.clear();
        SettingsCache.clear();

        // finish initialization
        AppInfo.ensureRootDir(this);
        // The log line combines the project_id string resource with the root directory that
        // ensureRootDir was just asked to set up.
        final String ATTR_ROOT_DIR = "Finished init, fbId: " + ResourceUtils
                .getString(R.string.project_id) +
                ", root dir: " + AppInfo.rootDir;
        Logger4.i("MainApplication", ATTR_ROOT_DIR);

        // remove activity references
        ActivityRegistry.INSTANCE.clear();

        AnalyticsTracker.INSTANCE.release();

        // remove notifications
        NotificationHelper.INSTANCE.cancelAll();

        // reset application context
        AppContext.reset();

        WidgetManager.INSTANCE.refresh();
        SyncManager.INSTANCE.refresh();
        MapManager.INSTANCE.refresh();
        LocationService.INSTANCE.stop(this);
    }

    @Override
    public void onResume() {
        // The component comes from getAppComponent, so the first resume may be the call that
        // creates it.
        super.onResume();

        // set event receiver
        getAppComponent().attach(this);
    }

    @Override
    public void onPause() {
        // After the superclass pause, the application is detached from the component, the session
        // stats buffer is flushed and the InitProcess reference is dropped. Until getInitProcess
        // builds a new one, hasInitProcess and isInitFinishedOk report false.
        super.onPause();

        // unset event receiver
        getAppComponent().detach(this);

        // pause analytics
        SessionStatsBuffer.INSTANCE.flush();

        // dispose InitProcess
        initProcess = null;
    }

    /**
     * Starts the process only from NO_STATE. For RUNNING, FINISHED_OK and FINISHED_FAIL it only
     * logs, so repeated calls never restart an initialization that has already begun or ended.
     */
    public synchronized void doMainInit() {
        InitProcess initProcess = getInitProcess();
        if (initProcess.getState() == InitProcess.State.NO_STATE) {
            Logger4.i("MainApplication",
                    "doMainInit(), initialization started");
            initProcess.start();
        } else {
            switch (initProcess.getState()) {
                case RUNNING:
                    Logger4.d("MainApplication", "doMainInit()," +
                            "initialization is running");
                    break;

                case FINISHED_OK:
                    Logger4.d("MainApplication", "doMainInit()," +
                            "initialization finished successfully");
                    break;

                case FINISHED_FAIL:
                    Logger4.d("MainApplication", "doMainInit()," +
                            "initialization finished with a problem");
                    break;
            }
        }
    }

    /**
     * Creates a process on first use or after onPause cleared the field, and attaches each new
     * process to the component before returning it. The logged elapsed time covers both creation
     * and attachment.
     */
    public synchronized InitProcess getInitProcess() {
        if (initProcess == null) {
            long started = System.currentTimeMillis();
            initProcess = createInitProcess();
            getAppComponent().attachProcess(initProcess);
            Logger4.i("MainApplication",
                    "getInitProcessInstance(), process " +
                    "created after " +
                    (System.currentTimeMillis() - started) + "ms");
        }

        return initProcess;
    }

    /**
     * Same as {@link #getInitProcess()}.
     */
    public InitProcess getInitProcessInstance() {
        return getInitProcess();
    }

    /**
     * @return <b>true</b> if init process is available
     */
    public boolean hasInitProcess() {
        // Unlike getInitProcess, this never creates a process.
        return initProcess != null;
    }

    /**
     * @return <b>true</b> if init process is available and finished without problem.
     */
    public boolean isInitFinishedOk() {
        // No process yet counts as not finished.
        if (initProcess == null) {
            return false;
        }
        return (initProcess.getState() == InitProcess.State.FINISHED_OK);
    }

    /**
     * Create new InitProcess. Different for each project
     * @return init process for current project
     */
    protected abstract InitProcess createInitProcess();

    /**
     * Check if process is ready
     *
     * @return <code>true</code> if application was properly initialized
     */
    @Override
    public boolean isProcessReady() {
        return ProcessMonitor.INSTANCE.getState().isReady();
    }

    /**************************************************/
    /** EVENTS
     /**************************************************/

    /**
     * Handle application events
     *
     * @param event Application event
     */
    public void onEvent(AppEvent event) {
    }

    /**
     * Stopping any activity clears BitmapCache.
     */
    @Override
    public void onActivityStopped(ActivityBase activity) {
        // dispose app images
        BitmapCache.clear();
    }

    /**
     * Clear image and view caches.
     */
    @Override
    public void onTrimMemory(Object level) {
        // The level argument is ignored, so both caches are cleared at every trim level.
        BitmapCache.clear();
        ViewCache.clear();
    }

    @Override
    public String getStoreKey() {
        return ResourceProvider.INSTANCE.getConfig().getStoreKey();
    }

    @Override
    public void onDialogCreated(CustomDialog dialog) {
        // The window highlight is applied only after the superclass has set the dialog up.
        super.onDialogCreated(dialog);

        // set super window controller
        AppSettings.INSTANCE.getWindowController().setHighlight2(dialog.getWindow());
    }

    @Override
    public java.io.File getRootDir() {
        // A root path without text yields null instead of creating a directory.
        if (!StringUtils.hasText(AppInfo.rootDir)) {
            return null;
        }
        return AppInfo.ensureRootDir(this);
    }

    @Override
    public java.io.File getCacheDirectory() {
        java.io.File root = getRootDir();
        // Returns null when the root is null or not a valid directory. The cache path is only
        // composed here; constructing a File does not create it on disk.
        if (!FileUtils.INSTANCE.isValidDirectory(root)) {
            return null;
        }
        return new java.io.File(root, "cache/");
    }

    @Override
    public PermissionHelper getPermissionHelper() {
        return PermissionFactory.create();
    }

    @Override
    public Bitmap loadBitmap(String key) {
        // A cached bitmap is returned for any key. On a miss, keys starting with "http" give null
        // instead of being loaded, and all other keys go to BitmapLoader.
        Bitmap bitmap = BitmapCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        if (key.startsWith("http")) {
            return null;
        }
        return BitmapLoader.load(key);
    }

    @Override
    public int getThemeResource(String theme) {
        // Theme keys recognised by PreferenceKeys map to the ThemeColors resource; any other theme
        // falls back to the superclass.
        if (PreferenceKeys.isThemeKey(theme)) {
            return ThemeColors.INSTANCE.getThemeResId();
        } else {
            return super.getThemeResource(theme);
        }
    }

    @Override
    public LifecycleHandler createLifecycleHandler() {
        return new LifecycleObserver();
    }
}
