package o;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import app.ActivityTracker;
import app.Logger4;
import app.StorageUtils;
import com.dradenia.locus.gui.fragments.StartTestFailedDialog;

/**
 * Static holder of the application root; once setRootDirectory accepts a directory, rootPath
 * always ends with "/", so relative paths are appended to it directly.
 */
public class AppPaths extends FileRootBase {

    /* current root of app */
    public static String rootPath;

    /* current root of app, as the project files read it; set together with rootPath */
    public static String ROOT_DIR;

    /* app's data directory: its root, set together with rootPath */
    public static String dataDir;

    /* app's data directory, as the projection registry reads it; set together with dataDir */
    public static String DATA_DIR;

    /**
     * Get file path to the root of application. This method call
     * {@link #createRoot(String)} method with name locale specific for
     * application root dir.
     * @return obtained file path to the root dir on external card
     */
    public static String getRootPath() {
        // The result of createRoot is not checked, so this returns null, or the earlier root, when
        // no directory could be set.
        createRoot(StringResources.getString(com.dradenia.locus.core.R.string.ext_app_root_name));
        return rootPath;
    }

    /**
     * Create root directory for application.
     * @param rootName name of application root dir
     * @return <b>true</b> if root directory is available.
     */
    private static boolean createRoot(String rootName) {
        // check if root is already set and not NULL
        if (rootPath != null) {
            // A known root is reused only while it is still writable; otherwise the whole search
            // runs again.
            if (FileUtils2.INSTANCE.isWritable(new File(rootPath))) {
                return true;
            }
        }
        if (app.FeatureFlags.INSTANCE.isDebugEnabled()) {
            Logger4.d("FileSystem","createRoot(" + rootName + ")");
        }

        boolean result = false;
        try {
            List<File> locusRoots;

            // check base external root
            List<File> externalRoots = Formatter.INSTANCE.getRootDirs(true, false);
            // Without any external storage the search stops and rootPath is left as it was.
            if (externalRoots.size() == 0) {
                if (app.FeatureFlags.INSTANCE.isDebugEnabled()) {
                    Logger4.d("FileSystem","createRoot(), cannot obtain cardRoot");
                }
                return false;
            }

            // check available roots
            locusRoots = StorageLocator.INSTANCE.findLocusDirs(rootName, externalRoots);
            if (app.FeatureFlags.INSTANCE.isDebugEnabled()) {
                Logger4.d("FileSystem","createRoot(), externalDirs:" + externalRoots +
                        ", locusDirs:" + locusRoots.size());
            }

            // try to choose the best available directory
            File optimized = chooseBestDirectory(locusRoots);
            if (app.FeatureFlags.INSTANCE.isDebugEnabled()) {
                Logger4.d("FileSystem","createRoot(), optimized:" + optimized);
            }
            if (optimized != null) {
                result = setRootDirectory(optimized);
            }
            if (result) {
                return true;
            }

            // if not possible, create new root directory:
            // - check data recreation limit
            if (SystemClock.elapsedRealtime() < 60000) {
                if (app.FeatureFlags.INSTANCE.isDebugEnabled()) {
                    Logger4.d("FileSystem", "createRoot(), " +
                            "device after boot, do not allow new directory");
                }
                return false;
            }

            // - try other potential storages
            for (int i = 0; i < externalRoots.size(); i++) {
                result = setRootDirectory(new File(externalRoots.get(i), rootName));
                if (result) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger4.d(e, "FileSystem", "createRoot(" + rootName + ")");
        } finally {
            if (app.FeatureFlags.INSTANCE.isDebugEnabled()) {
                Logger4.d("FileSystem", "createRoot(" + rootName + "), done:" +
                                rootPath + ", result:" + result);
            }
        }
        return result;
    }

    /**
     * Try to find and choose best directory. It's most important that between available
     * directories is selected directory with most of data.
     * @param locusDirs available application directories
     * @return best application directory
     */
    private static File chooseBestDirectory(List<File> locusDirs) {
        // there is no directory to choose
        if (locusDirs.size() == 0) {
            return null;
        }

        // there is only one directory to choose
        if (locusDirs.size() == 1) {
            return locusDirs.get(0);
        }

        // test if some directory was used before, if yes, just use it again
        String tmpRoot = StorageLocator.INSTANCE.getPrefs().resolveValue();
        if (tmpRoot.length() > 0) {
            File prevDir = new File(tmpRoot);
            if (locusDirs.contains(prevDir)) {
                if (app.FeatureFlags.INSTANCE.isDebugEnabled()) {
                    Logger4.d("FileSystem", "chooseBestDirectory(), using prev dir:"
                            + tmpRoot);
                }
                return prevDir;
            }
        }

        // try to find directory with most of data
        long sizeMax = Long.MIN_VALUE;
        int posFinal = 0;
        for (int i = 0; i < locusDirs.size(); i++) {
            // Only the size of "data/database/" is compared, not the whole directory.
            File databaseDir = new File(locusDirs.get(i), "data/database/");
            long dirSize = FileUtils2.INSTANCE.getSize(databaseDir);
            if (app.FeatureFlags.INSTANCE.isDebugEnabled()) {
                Logger4.d("FileSystem", "chooseBestDirectory(), test on size:"
                        + databaseDir + ", res:" + dirSize);
            }
            if (dirSize > sizeMax) {
                sizeMax = dirSize;
                posFinal = i;
            }
        }

        // return best directory
        return locusDirs.get(posFinal);
    }

    /**
     * Set root directory for application. Directory can't be a system storage root.
     * @param f desired location for root file
     * @return <b>true</b> if root was successfully created.
     */
    public static boolean setRootDirectory(File f) {
        // get root path string.
        String rootPathStr = f.getAbsolutePath();
        if (!rootPathStr.endsWith("/")) {
            rootPathStr += "/";
        }
        List<File> volumes = Formatter.INSTANCE.getRootDirs(true, true);

        // check if user tries to choose system ROOT directories
        for (int i = 0; i < volumes.size(); i++) {
            if (volumes.get(i).equals(f)) {
                Logger4.w("setRootDirectory(" + f
                        + "), unable to set root directory to system ROOT");
                return false;
            }
        }

        // check if directory is writable
        boolean isOk;
        try {
            FileUtils2.INSTANCE.ensureDirectory(f);
            isOk = FileUtils2.INSTANCE.isWritable(f);
        } catch (IOException ioe) {
            Logger4.w(ioe, "setRootDirectory(" + f + ")");
            isOk = false;
        }

        // check result
        if (isOk) {
            // set application root path
            rootPath = rootPathStr;
            ROOT_DIR = rootPathStr;
            dataDir = rootPathStr;
            DATA_DIR = rootPathStr;

            // save selected directory to preferences
            StorageLocator.INSTANCE.getPrefs().setValue(rootPathStr);

            // write to directory info file with basic info
            writeInfoFile(f);

            // initialize application structure
            return initRootDirs();
        } else {
            Logger4.d("FileSystem",
                    "setRootDirectory(" + f + "), unable to set root directory");
            return false;
        }
    }

    // write directory info file
    private static void writeInfoFile(File dirLocus) {
        // set info data
        String appName = AppInfo.INSTANCE.appName();
        String appVersion = AppInfo.INSTANCE.versionName();
        SimpleDateFormat createdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                Locale.getDefault());
        createdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String created = createdFormat.format(new Date());
        String deviceId = DeviceIdentity.INSTANCE.userId();

        // create final info data
        String data =
                "Application: " + appName + "\n" +
                        "Version: " + appVersion + "\n" +
                        "Started: " + created + "\n" +
                        "User ID: " + deviceId + "\n";

        // create info file in root directory
        File infoFile = new File(dirLocus, "info");
        FileUtils2.INSTANCE.saveBytes(data.getBytes(), infoFile, false);
    }

    /**
     * Get current application root directory.
     * @return current root directory or <b>NULL</b>.
     */
    public static File getRootDirectory() {
        return getRootDirectory(AppContext.get());
    }

    /**
     * Get current application root directory.
     * @param ctx current application context to call methods on
     * @return current root directory or <b>NULL</b>.
     */
    public static File getRootDirectory(Context ctx) {
        // check if dir is already set
        if (rootPath != null && rootPath.length() > 0) {
            return new File(rootPath);
        }

        // check if it's possible to extract current root
        String tmpRoot = StorageLocator.INSTANCE.getPrefs().resolveValue();
        // Restoring from preferences goes through setRootDirectory, so the info file, the
        // preference and the directory structure are all written again.
        if (!TextUtils.isEmpty(tmpRoot)) {
            // now we have dir, check if it's valid and return
            File dirRoot = new File(tmpRoot);
            if (dirRoot.exists()) {
                if (setRootDirectory(dirRoot)) {
                    return dirRoot;
                }
            }
        }
        return null;
    }

    /**
     * Initialization of another structure directories (when the default path to
     * application is already set).
     */
    private static boolean initRootDirs() {
        // Without a context this returns false even though setRootDirectory has already assigned
        // rootPath.
        if (rootPath == null || rootPath.length() == 0
                || !AppContext.isReady()) {
            return false;
        }

        // get list of app directories
        String[] dirsStr = FolderPaths.getDirectories();
        for (String aDirsStr : dirsStr) {
            // Names are appended directly to rootPath, which relies on its trailing "/". Failures
            // of mkdirs are ignored.
            new File(rootPath + aDirsStr).mkdirs();
        }

        // create no media files in root folder
        createNoMediaFiles();

        // save preferences (they are kept in the app's shared preferences, not in the root folder)
        AppSettings.save();

        // initialize private config for current root
        new PrivateConfig();
        return true;
    }

    /**
     * Failures are only logged, so a missing marker does not stop root initialisation.
     */
    private static void createNoMediaFiles() {
        try {
            FileUtils2.INSTANCE.createNoMediaFile(new File(rootPath + "data/import/"));
            FileUtils2.INSTANCE.createNoMediaFile(new File(rootPath + "data/nav_audio/"));
            FileUtils2.INSTANCE.createNoMediaFile(new File(rootPath + "icons/"));
        } catch (Exception e) {
            Logger4.d(e, "FileSystem", "createNoMediaFiles()");
        }
    }

    /**
     * Never returns null: the result is an empty Vector when the path is missing, is not a
     * directory or cannot be listed.
     */
    public static Vector<File> listFiles(String path, FileFilter fileFilter){
        File[] files = listFilesSafe(path, fileFilter);
        if (files.length == 0) {
            return new Vector<>();
        }

        Vector<File> ret = new Vector<>();
        Collections.addAll(ret, files);
        return ret;
    }

    private static File[] listFilesSafe(String path, FileFilter fileFilter) {
        try {
            File fDir = new File(path);
            if (!fDir.exists()) {
                return new File[0];
            }
            // File.listFiles returns null when the path is not a directory or on an I/O error.
            File[] files = fDir.listFiles(fileFilter);
            if (files == null) {
                return new File[0];
            } else {
                return files;
            }
        } catch (Exception e) {
            Logger4.i("FileSystem", "getFiles2(), folder: " + path);
            return new File[0];
        }
    }

    /**
     * Copies at most amount bytes, in reads of up to 1024 bytes, and stops early at end of stream.
     * For example, amount 2500 gives reads of 1024, 1024 and 452.
     */
    public static void copyStream(InputStream in, long amount, OutputStream out) throws IOException {
        byte[] buffer = new byte[10240];
        long position = 0;
        while (true) {
            int toRead = (int) Math.min(amount - position, 1024);
            if (toRead <= 0) {
                return;
            }
            int read = in.read(buffer, 0, Math.min(toRead, 1024));
            position += read;
            if (read >= 0) {
                out.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    /**
     * A non-positive amount counts as enough without checking the disk. Otherwise the result is
     * true only when the normalized free space is strictly greater than amountSpace.
     */
    public static boolean hasEnoughFreeSpace(String path, long amountSpace, boolean flagToast) {
        boolean enoughFreeSpace = true;
        if (amountSpace <= 0) {
            Logger4.v("FileSystem",
                    "isEnoughFreeSpace(" + amountSpace + ", " + flagToast + "), invalid input parameter");
            return true;
        }
        File fWorkDir = new File(path);
        try {
            FileUtils2.INSTANCE.ensureDirectory(fWorkDir);
            if (StorageUtils.INSTANCE.getSizeAvailable(fWorkDir) <= amountSpace) {
                enoughFreeSpace = false;
            }
            if (!enoughFreeSpace && flagToast) {
                BaseActivity a = ActivityTracker.currentActivity();
                if (a != null) {
                    StartTestFailedDialog.showForPath(a, path);
                } else {
                    Logger4.d("FileSystem", "isEnoughFreeSpace("
                            + amountSpace + ", true), unable to notify, invalid activity");
                }
            }
            return enoughFreeSpace;
        } catch (IOException ioe) {
            Logger4.d(ioe, "FileSystem", "isEnoughFreeSpace(" + path + ", " + amountSpace + ", "
                    + flagToast + ")");
            if (flagToast) {
                Notifier.show(StringResources.format(
                        com.dradenia.locus.core.R.string.problem_with_dir_read_only, path), Notifier.Duration.LONG);
            }
            return false;
        }
    }

    /**
     * Opening in "rw" mode creates the file when it is missing. The length is grown by one byte
     * and then set back, so the content stays unchanged. Failures are only printed and are not
     * reported to the caller.
     */
    public static void checkWritable(File folder, long number) {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(folder, "rw");
            long length = f.length();
            f.setLength(length + 1);
            f.setLength(length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (f != null)
                IoUtils.closeQuietly(f);
        }
    }
}
