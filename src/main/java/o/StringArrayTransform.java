package o;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import app.Logger4;

/**
 * Class that helps distribution store. Gives information about downloaded items, details about downloaded files and so
 * on.
 */
public class StringArrayTransform {

    /**
     * Created lazily by getInstance() and dropped by resetInstance(); a later getInstance() builds
     * a fresh object with empty caches.
     */
    private static StringArrayTransform instance;
    /**
     * Simple state of item download. There is 4 options:
     * <ul>
     * <li>NOT_DOWNLOADED - item is not downloaded at all</li>
     * <li>DOWNLOADED_OLDER - item is downloaded, but seems that there is newer version available</li>
     * <li>DOWNLOADED - item is downloaded and current version</li>
     * <li>NOT_DOWNLOADABLE - item is not downloadable at all</li>
     * </ul>
     */
    public enum DownloadState {
        NOT_DOWNLOADED,
        DOWNLOADED_OLDER,
        DOWNLOADED,
        NOT_DOWNLOADABLE
    }
    private SQLiteDatabase database;
    private List<FileEntry> dirEntries;
    private String baseDirectory;
    private String baseKey;

    /**
     * Get instance of {@link StringArrayTransform} object used to obtain all information about
     * downloaded items.
     *
     * @return object, instance of {@link StringArrayTransform}
     */
    public static StringArrayTransform getInstance() {
        // Both methods lock on the same string literal, and Java interns literals, so they share
        // one monitor. Any other code that synchronizes on this literal also shares it.
        if (instance == null) {
            synchronized ("StoreItemsDownloads") {
                if (instance == null) {
                    instance = new StringArrayTransform();
                }
            }
        }
        return instance;
    }

    /**
     * Clear singleton instance object.
     */
    public static void resetInstance() {
        synchronized ("StoreItemsDownloads") {
            if (instance != null) {
                instance = null;
            }
        }
    }

    /**
     * Private constructor.
     */
    private StringArrayTransform() {
    }

    /**
     * Get internal database pointer.
     * @return database
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            // The handle is fetched once and kept for the life of this instance.
            database = DatabaseHelper.getInstance().getWritableDatabase();
        }
        return database;
    }

    /**
     * This method will go through all "downloaded" items in database, and remove non-downloaded
     * (revoked) items.
     */
    public void removeNotDownloadedItems() {
        SQLiteDatabase db = getDatabase();

        // prepare query
        Cursor c = null;
        try {
            // get service items holders
            c = db.query(false, "store_items", new String[]{
                    "id"
            }, null, null, null, null, null, null);

            long itemId;
            // Checks every stored row with isCurrent = true, so the only outcomes are DOWNLOADED
            // or NOT_DOWNLOADED. A row with a missing file, a size mismatch or no file rows at all
            // is deleted together with its file rows.
            for (int i = 0, cnt = c.getCount(); i < cnt; i++) {
                // get item data
                c.moveToPosition(i);
                itemId = c.getLong(0);

                // check if item exists
                DownloadResult result = checkDownloadedFiles(itemId, true);
                if (result.state != DownloadState.DOWNLOADED) {
                    removeItem(itemId);
                }
            }
        } finally {
            if (c != null) {
                IoUtils.close(c);
            }
        }
    }

    /**
     * Get download state for given store item provided. Method will check database of currently
     * downloaded items and detect if item can be downloaded and if yes, what is state.
     *
     * @param sp store item
     * @return procedure returns state of download for provided parameter
     */
    public DownloadResult checkItemDownloaded(StreamProvider sp) {
        // if is not downloadable, return result immediately
        if (sp.getDownloadType() != 1) {
            DownloadResult result = new DownloadResult();
            result.state = DownloadState.NOT_DOWNLOADABLE;
            return result;
        }

        // get item version IDs. If no IDs, return instantly
        long mainItemId = sp.getItemId();
        LongArrayList itemVersionIds = getVersionIds(mainItemId);
        // No stored version of this item gives the default result: NOT_DOWNLOADED with an empty
        // file list.
        if (itemVersionIds.size() == 0) {
            return new DownloadResult();
        }

        // get database ID of current version
        long itemId = findItemId(sp.getItemId(), sp.getVersionId());
        // The requested version is not stored, so the first stored version is checked instead with
        // isCurrent = false. If its files are intact the state is DOWNLOADED_OLDER. The ID in
        // index 0 came from the same table, so that lookup finds a row. The query has no ORDER BY,
        // so "first" is whatever order the database returns.
        if (itemId < 0) {
            // check main item ID... zero index must exist to this point

            return checkDownloadedFiles(findItemId(mainItemId,
                    itemVersionIds.get(0)), false);
        }

        // return downloaded value
        return checkDownloadedFiles(itemId, true);
    }

    /**
     * Simple check if provided store item is downloaded or not.
     *
     * @param sp store item to check
     * @return result of operation
     */
    public DownloadState getItemDownloadState(StreamProvider sp) {
        return checkItemDownloaded(sp).state;
    }

    /**
     * Check if for item, with database ID provided in input parameters, all files exists fine.
     *
     * Also check other condition, either if correct version/revision is located or not. This parameter
     * is needed to show correct notification whether to let user know that newer version is
     * available or not.
     *
     * @param itemId        store item ID to check
     * @param isCurrent     if item is in current revision/version
     * @return
     *      result with state of the item and the list of its existing files
     */
    private DownloadResult checkDownloadedFiles(long itemId, boolean isCurrent) {
        // Starts as NOT_DOWNLOADED with no files; only a fully intact item changes the state.
        DownloadResult result = new DownloadResult();

        SQLiteDatabase db = getDatabase();

        // prepare query
        Cursor c = null;
        try {
            // get service items holders
            c = db.query(false, "store_item_files", new String[]{
                    "relative_path", "size"
            }, "parent_id=" + itemId, null, null, null, null, null);

            // check if any value exists
            if (c.getCount() == 0) {
                Logger4.e(null, "StoreItemsDownloads", "isItemDownloaded(" + itemId + "), no stored files, should not happen");
                return result;
            }

            // go through all items
            boolean isStateCorrect = true;
            for (int i = 0, cnt = c.getCount(); i < cnt; i++) {
                // get item data
                c.moveToPosition(i);
                long dbSize = c.getLong(1);

                // load stored file with details
                StoredFile sFile = getStoredFile(c.getString(0));
                if (sFile == null) {
                    Logger4.d("StoreItemsDownloads", "isItemDownloaded(" + itemId + "), file not anymore exists:" + null);
                    isStateCorrect = false;
                    continue;
                }

                // check if file exists
                result.files.add(sFile);
                // The size recorded at insert time must equal the current length on disk. For
                // example, db 1048576 against disk 1040000 marks the item as not downloaded.
                if (dbSize != sFile.size) {
                    Logger4.d("StoreItemsDownloads", "isItemDownloaded(" + itemId + "), sizes are different, db:" + dbSize + ", current:" + sFile.size + ", file:" + sFile);
                    isStateCorrect = false;
                }
            }

            // in case state of item is "all files exists"
            if (isStateCorrect) {
                if (isCurrent) {
                    result.state = DownloadState.DOWNLOADED;
                } else {
                    result.state = DownloadState.DOWNLOADED_OLDER;
                }
            } else {
                // A result that is not fully downloaded never carries a partial file list.
                result.files.clear();
            }
            return result;
        } finally {
            if (c != null) {
                IoUtils.close(c);
            }
        }
    }

    /**
     * Delete all item files from device and remove it from database at the end.
     *
     * @param source    source of activity
     * @param mainItemId   item to delete
     */
    public void deleteItemFiles(GroupExtractor source, long mainItemId) {
        // get current file revision and ID
        LongArrayList itemVersionIds = getVersionIds(mainItemId);
        // Only the version at index 0 is deleted, not every stored version of the item.
        if (itemVersionIds.size() == 0) {
            Logger4.e(null, "StoreItemsDownloads", "doActionDeleteItemFiles(" + source + ", " + mainItemId + "), unable to find item ID");
            return;
        }

        // get database ID of current version
        long itemId = findItemId(mainItemId, itemVersionIds.get(0));
        if (itemId < 0) {
            Logger4.e(null, "StoreItemsDownloads", "doActionDeleteItemFiles(" + source + ", " + mainItemId + "), unable to find item ID");
            return;
        }

        // reset current directory data (to avoid multiple use)
        clearBaseDirectory();

        // get service items holders
        SQLiteDatabase db = getDatabase();
        Cursor c = null;
        try {
            c = db.query(false, "store_item_files", new String[]{
                    "relative_path"
            }, "parent_id=" + itemId, null, null, null, null, null);

            // delete each file
            for (int i = 0, cnt = c.getCount(); i < cnt; i++) {
                c.moveToPosition(i);
                String relPath = c.getString(0);

                // check if item is not used by others
                Cursor fileCursor = getDatabase().query(false, "store_item_files", new String[]{
                        "id"
                }, "relative_path = ?", new String[]{String.valueOf(relPath)}, null, null, null, null);
                int fileCounter =  fileCursor.getCount();
                IoUtils.close(fileCursor);
                if (fileCounter > 1) {
                    Logger4.w("doActionDeleteItemFiles(), file `" + relPath + "` used "
                            + fileCounter + " times, delete skipped");
                    continue;
                }

                // delete single file
                deleteFile(source, c.getString(0));
            }

            // remove those files from database
            removeItem(itemId);
        } finally {
            // clear current base directory data
            clearBaseDirectory();

            // close cursor
            if (c != null) {
                IoUtils.close(c);
            }
        }
    }

    /**
     * Get items versions found in database.
     *
     * @return map, where key contains ID of item, and value store item version
     */
    public Map<Long, Long> getItemVersions() {
        // remove item that are not downloaded
        removeNotDownloadedItems();

        Map<Long, Long> versions = new Hashtable<>();
        SQLiteDatabase db = getDatabase();

        // prepare query
        Cursor c = null;
        try {
            // get service items holders
            c = db.query(false, "store_items", new String[]{
                    "id", "item_id", "version_id"
            }, null, null, null, null, null, null);

            long itemId;
            long versionId;
            for (int i = 0, cnt = c.getCount(); i < cnt; i++) {
                // get item data
                c.moveToPosition(i);
                itemId = c.getLong(1);
                versionId = c.getLong(2);

                // save to collection
                versions.put(itemId, versionId);
            }
        } finally {
            if (c != null) {
                IoUtils.close(c);
            }
        }

        return versions;
    }

    /**
     * Inform database that given store item is downloaded (all files) an create or update database
     * to keep information about this.
     *
     * Update database to contain information about files related to this store item.
     *
     * @param mainItemId   source store item ID
     * @param versionId current store item version ID
     * @param filesPaths    list of paths to files that belong to this store item
     * @return              returns 'true' in case all data are correctly saved to device database
     */
    public boolean afterItemDownloaded(long mainItemId, long versionId, List<String> filesPaths) {
        // check input parameters
        if ((filesPaths == null) || (filesPaths.size() == 0)) {
            Logger4.e(null, "StoreItemsDownloads", "afterItemDownloaded(" + mainItemId + ", " + versionId + ", " + filesPaths + "), invalid list of files");
            return false;
        }

        // convert input path to StoredFile objects
        List<StoredFile> convertedFiles = new ArrayList<>();
        for (String filesPath : filesPaths) {
            StoredFile convPath = getStoredFile(filesPath);
            // One missing file aborts the whole call, and the database stays unchanged.
            if (convPath == null) {
                Logger4.e(null, "StoreItemsDownloads", "afterItemDownloaded(" + mainItemId + ", " + versionId + ", " +
                                filesPaths + "), attempt to insert file that no longer exists:" + filesPath +
                                ", converted:" + null);
                return false;
            } else {
                convertedFiles.add(convPath);
            }
        }

        // try to get database ID of current store item version
        long itemId = findItemId(mainItemId, versionId);
        // A row for the same item and version is replaced with its file rows; rows for other
        // versions of the item are kept.
        if (itemId >= 0) {
            removeItem(itemId);
        }

        // insert master item to database
        itemId = insertItem(mainItemId, versionId);

        // add also all files
        if (itemId >= 0) {
            insertItemFiles(itemId, convertedFiles);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Insert given parameters to database.
     *
     * @param mainItemId   store item ID
     * @param versionId store item version ID
     * @return  database ID of inserted item or -1 in case of error
     */
    private long insertItem(long mainItemId, long versionId) {
        ContentValues values = new ContentValues();
        values.put("item_id", mainItemId);
        values.put("version_id", versionId);
        return getDatabase().insert("store_items", null, values);
    }

    /**
     * Insert given list of items into device database.
     *
     * @param itemId    ID of item with files
     * @param entries   entries to insert
     */
    private void insertItemFiles(long itemId, List<StoredFile> entries) {
        for (StoredFile entry : entries) {
            // prepare output values
            ContentValues values = new ContentValues();
            values.put("parent_id", itemId);
            values.put("relative_path", entry.path);
            values.put("size", entry.size);

            // save values to database
            getDatabase().insert("store_item_files", null, values);
        }
    }

    /**
     * Remove given item from device database.
     *
     * @param itemId   database ID of given item that should be removed
     */
    private void removeItem(long itemId) {
        Logger4.d("StoreItemsDownloads", "removeItem(" + itemId + ")");
        SQLiteDatabase db = getDatabase();

        // remove top level and then all related children
        db.delete("store_items", "id=" + itemId, null);
        db.delete("store_item_files", "parent_id=" + itemId, null);
    }

    /**
     * Get database ID of given main item, look into stored data. In case item is not in database,
     * return -1.
     *
     * @param mainItemId   item main ID to check
     * @param versionId version of main item to check
     * @return database ID of the item or -1
     */
    private long findItemId(long mainItemId, long versionId) {
        SQLiteDatabase db = getDatabase();

        // prepare query
        Cursor c = null;
        try {
            // get service items holders
            c = db.query(false, "store_items", new String[]{
                    "id"
            }, "item_id=" + mainItemId + " AND version_id=" + versionId, null, null, null, null, null);

            // check if any value exists
            if (c.moveToFirst()) {
                return c.getLong(0);
            } else {
                return -1;
            }
        } finally {
            if (c != null) {
                IoUtils.close(c);
            }
        }
    }

    /**
     * Get versions of given item.
     *
     * @param mainItemId   item ID we need all version for
     * @return list of versions that belongs to given item
     */
    private LongArrayList getVersionIds(long mainItemId) {
        SQLiteDatabase db = getDatabase();
        LongArrayList result = new LongArrayList();

        // prepare query
        Cursor c = null;
        try {
            // get service items holders
            c = db.query(false, "store_items", new String[]{
                    "id", "version_id"
            }, "item_id=" + mainItemId, null, null, null, null, null);

            // check all values
            while (c.moveToNext()) {
                result.add(c.getLong(1));
            }
        } finally {
            if (c != null) {
                IoUtils.close(c);
            }
        }

        return result;
    }

    /**
     * Delete single file from device.
     *
     * @param source    source activity
     * @param relPath   relative file path
     */
    private void deleteFile(GroupExtractor source, String relPath) {
        // correct output directory
        if (!updateBaseDirectory(relPath, true)) {
            Logger4.e(null, "StoreItemsDownloads", "deleteFile(" + source + ", " + relPath + "), unable to get valid base directory");
            return;
        }

        // decode file name
        String fileName = FileUtils2.INSTANCE.getFileName(relPath);
        Logger4.d("StoreItemsDownloads", "deleteFile(" + source + ", " + relPath + "), " + fileName + ", dir:" + dirEntries.size());

        // iterate over content and try to find entry to delete
        for (int i = dirEntries.size() - 1; i >= 0; i--) {
            FileEntry dEntry = dirEntries.get(i);
            if (!dEntry.exists()) {
                Logger4.e(null, "StoreItemsDownloads", "deleteFile(" + relPath + "), file:" + dEntry.getName() + ", no more exists");
                continue;
            }
            if (dEntry.getName().equals(fileName)) {
                // notify source about the deleted file
                source.write(ResourceUtils.getString(com.dradenia.locus.core.R.string.file) + ": " +
                        dEntry.getName());

                // delete file
                dirEntries.remove(dEntry);
                FileOperations.INSTANCE.delete(dEntry, false);

                // stop iterating over content
                return;
            }
        }
    }

    /**
     * Return stored file representation from directory under input parameter.
     *
     * @param filePath  store item file as saved in device database
     * @return file representation or 'null' in case file does not exists
     */
    private StoredFile getStoredFile(String filePath) {
        // update base directory data
        if (!updateBaseDirectory(filePath, false)) {
            return null;
        }

        // find file in cached files
        String fileName = FileUtils2.INSTANCE.getFileName(filePath);
        // Only the file name from the stored path is used, resolved inside the directory that the
        // path's directory key maps to.
        File file = new File(baseDirectory, fileName);
        // A directory with the same name does not count as a stored file.
        if (file.exists() && file.isFile()) {
            return new StoredFile(filePath, file);
        }

        return null;
    }

    /**
     * Check if current base directory matches directory key for item.
     *
     * @param itemKey       item key to check
     * @param loadContent   if content of directory should be loaded
     * @return              returns true in case folder exists
     */
    private boolean updateBaseDirectory(String itemKey, boolean loadContent) {
        // get corrected key - directory
        String curKey = FileUtils2.INSTANCE.getDirectoryKey(itemKey);

        // check if current/new base directory needed
        if ((baseKey == null) || (!baseKey.equals(curKey))) {
            // load new base directory first
            FileEntry baseDir = DirectoryManager.INSTANCE.getDirectory(curKey, false);
            if (baseDir == null) {
                // Failure keeps the previously cached key, path and listing.
                return false;
            }

            // update directory data
            baseKey = curKey;
            baseDirectory = baseDir.getPath();
            if (loadContent) {
                dirEntries = baseDir.listFiles();
            }
        }

        return true;
    }

    /**
     * Clear current data from base directory. Needs to be called mainly after processing of all
     * items done (check/delete).
     */
    private void clearBaseDirectory() {
        baseKey = null;
        baseDirectory = null;
        dirEntries = null;
    }

    /**
     * Get reference size of file on disk. Also add entry into log about inconsistency of data in
     * case file is not on device already.
     *
     * @param file  file to check
     * @return      exact size on device or '-1' in case file does not exists
     */
    private long getFileSize(File file) {
        // Returns -1 for a missing file, so a StoredFile built after the file vanished never
        // matches a recorded size.
        if (!file.exists()) {
            Logger4.d("StoreItemsDownloads", "getFileSize(" + file.getName() + "), file not exists anymore");
            return -1L;
        }
        return file.length();
    }

    /**
     * Result object returned from method {@link StringArrayTransform#checkItemDownloaded(StreamProvider)}. It
     * returns details about state after checking store item.
     */
    public class DownloadResult {

        DownloadState state;
        List<StoredFile> files;

        /**
         * The default state is NOT_DOWNLOADED with an empty, non-null list.
         */
        private DownloadResult() {
            this.state = DownloadState.NOT_DOWNLOADED;
            this.files = new ArrayList<>();
        }

        /**
         * Get stored file paths that truly exists. This method should be used in case item is
         * partly downloaded only.
         * @return exact list of paths that really exists
         */
        public List<File> getExistingFiles() {
            List<File> results = new ArrayList<>();
            for (StoredFile storedFile : files) {
                // Existence is checked again at call time, so files deleted after the check are
                // left out.
                if (FileUtils2.INSTANCE.exists(storedFile.file)) {
                    results.add(storedFile.file);
                }
            }
            return results;
        }
    }

    class StoredFile {

        final String path;
        final File file;
        final long size;

        StoredFile(String path, File file) {
            this.path = path;
            this.file = file;
            // Size is captured once at construction and does not follow later changes to the file.
            this.size = getFileSize(this.file);
        }
    }
}
