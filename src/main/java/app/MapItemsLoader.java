package app;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import o.AppSettings;
import o.TaskRunner;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import android.os.Bundle;

import kotlin.Unit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Class that loads map items for the view and keeps track of the current node.
 */
public class MapItemsLoader extends BaseTask {

    private final MapFolder rootFolder;
    private PathInfo rootPath;
    private MapNode currentNode;
    private TaskRunner pendingTask;
    private File lastFile;

    private int progress;

    public MapItemsLoader() {
        // get root data folder
        this.rootPath = AppStorage.instance
                .getDirs().getRootDir();

        // use default path if root folder has no path
        if (rootPath.getPath() == null)
            rootPath = new PathInfo(AppStorage.instance
                    .getDirs().getDefaultRootPath());

        // create initial structure
        rootFolder = new MapFolder(null, rootPath);
        currentNode = rootFolder;
        // This starts at -1 so that the first real value, 0, differs and is posted by
        // updateProgress.
        this.progress = -1;

        // register for events to monitor changes
        EventBus.getDefault().register(this);
    }

    @Override
    protected void attachView(java.lang.Object view) {
        showView((ViewHost) view);
    }

    @Override
    protected void restoreState(java.lang.Object v , Bundle b) {
        restoreState((ViewHost) v, b);
    }

    protected void restoreState(ViewHost view, Bundle b) {
        // file passed in the intent
        String parentFile = view.getIntent().getStringExtra("file");
        // An empty or missing extra leaves lastFile unchanged.
        if (TextHelper.hasText(parentFile)) {
            this.lastFile = new File(parentFile);
        }
    }

    protected void showView(ViewHost view) {
        if (view == null) {
            DebugLog.log("onViewCreated(), view not yet ready");
            return;
        }

        // display progress
        if (getLastFile() != null) {
            view.showProgress(this.progress);
        }

        // check for error message
        else if (TextHelper.hasText(getMessage())) {
            view.showNotice(new Notice
                    .Message(getMessage().toString()));
            showMessage(null);
        }

        // check for pending text
        else if (TextHelper.hasText(getPendingPath())) {
            view.showText(getPendingPath());
            showSubtitle(null);
        }

        // display normal content
        else {
            // root folder is ready, display current node
            if (rootFolder.isLoaded()) {
                view.showNode(currentNode);
            }

            // load last selected file
            else {
                // When the load finishes, setCurrentNode refreshes the view, which then reaches
                // the branch above.
                loadLastFile();
            }
        }
    }

    /**
     * Cancelling the load before unregistering stops a late result from refreshing a destroyed
     * view.
     */
    @Override
    protected void onDestroy() {
        // cancel all pending task(s)
        cancelPendingTask();

        // unregister from events
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(ActionEvents.FolderChangedEvent event) {
        DebugLog.log("onEventBusEvent(" + event + ")");

        // refresh changed folder
        String nodePath = event.getFolder()
                .getPath();
        // The path is expected to name a folder. If it matches a MapFile, this cast throws
        // ClassCastException.
        MapFolder node = (MapFolder) findNode(nodePath);
        MapFiles.write(node);

        // refresh current view
        refreshView();
    }

    protected boolean startLoad() {
        // cancel all pending task(s)
        cancelPendingTask();

        if (getLastFile() != null) {
            showLoading();
            refreshView();
            return true;
        }

        // no parent, nothing to do
        if (currentNode.getParent() == null) {
            // Only the root has no parent (it is built with null), so false tells the caller
            // nothing was handled here.
            return false;
        }

        // stay if current node is the requested file, otherwise move to
        // parent
        if (lastFile != null &&
                lastFile.equals(new File(currentNode.write().getPath())))
            return false;
        setCurrentNode(currentNode.getParent());
        return true;
    }

    /**
     * Load last used file as current location.
     */
    private void loadLastFile() {
        execute(new Task() {
            @Override
            public void read(TaskRunner extractor) {
                // refresh root folder
                MapFiles.write(rootFolder);
            }

            @Override
            public void write() {
                // load last file
                String lastFile = AppSettings.instance
                        .getString("KEY_S_MAP_ITEMS_LAST_FILE", "");

                // find node
                MapNode node = findNode(lastFile);
                // The saved path may no longer exist in the tree, and the root is used then.
                if (node == null)
                    node = rootFolder;
                setCurrentNode(node);
            }
        }, true, false);
    }

    /**
     * Get default root path.
     * @return default root path.
     */
    PathInfo getRootPath() {
        return rootPath;
    }

    /**
     * Find and get node which corresponding to defined path.
     * @param pathStr path string.
     * @return existing node or null
     */
    MapNode findNode(String pathStr) {
        return findNode(rootFolder, new PathInfo(pathStr));
    }

    /**
     * Find node by defined path.
     * @param folder folder to search.
     * @param path path to find.
     * @return existing node, otherwise null.
     */
    private MapNode findNode(MapFolder folder, PathInfo path) {
        if (folder == null || path == null) {
            return null;
        }

        // check current node
        if (folder.write().equals(path)) {
            return folder;
        }

        // iterate to sub nodes
        for (MapNode node : folder.read(false)) {

            // check if is file
            if (node instanceof MapFile) {
                MapFile mFile = (MapFile) node;
                if (mFile.write().equals(path)) {
                    return mFile;
                }
            }

            // check if is folder - recursion
            else if (node instanceof MapFolder) {
                MapFolder mFolder = (MapFolder) node;
                if (mFolder.write().equals(path)) {
                    return mFolder;
                }

                // check folder contents
                MapNode result = findNode(mFolder, path);
                if (result != null)
                    return result;
            }
        }

        // file not found
        return null;
    }

    /**
     * Set current working node.
     * @param currentNode current working node.
     */
    void setCurrentNode(MapNode currentNode) {
        // set current node
        if (currentNode != null) {
            this.currentNode = currentNode;
        } else {
            // A null node falls back to the root, so currentNode is never null. showView and
            // startLoad rely on this.
            this.currentNode = rootFolder;
        }

        // save last file
        saveLastFile(this.currentNode.write().getPath());

        // check if is file
        if (this.currentNode instanceof MapFile) {
            MapFile mFile = (MapFile) this.currentNode;
            // Only a file with no loaded content starts a load, so going back to a loaded file
            // does not read it again.
            if (!mFile.isLoaded()) {
                loadFile(mFile);
            }
        }

        // refresh current view
        refreshView();
    }

    /**
     * Save last file.
     * @param path last opened file.
     */
    static void saveLastFile(String path) {
        // save last loaded path
        if (TextHelper.hasText(path)) {
            AppSettings.instance.setString("KEY_S_MAP_ITEMS_LAST_FILE", path);
        } else {
            // Null or blank paths are stored as an empty string.
            AppSettings.instance.setString("KEY_S_MAP_ITEMS_LAST_FILE", "");
        }
    }

    /**
     * Process map files in background.
     * @param files files to process.
     */
    void processFiles(final List<MapFile> files) {
        final MapItemsLoader loader = this;
        execute(new Task() {
            @Override
            public void read(TaskRunner extractor) {
                int count = files.size();
                for (int i = 0; i < count; i++) {
                    // check if we should stop or not
                    if (isCancelled()) {
                        return;
                    }

                    // process current item
                    MapFile mFile = files.get(i);

                    // report progress
                    loader.updateProgress((int) (i * 100.0 / count));

                    // process map file
                    MapFiles.process(new File(mFile.write()
                            .getPath()), true, null);
                }
            }
            @Override
            public void write() {
            }
        });
    }

    /**
     * Check if we have some pending task.
     * @return <code>true</code> if there is some pending task
     */
    boolean hasPendingTask() {
        return (pendingTask != null);
    }

    /**
     * Start new task that loads content of the map file.
     */
    private void loadFile(final MapFile file) {
        // cancel old pending task
        cancelPendingTask();

        // define new task
        Task task;
        // Any earlier load is cancelled before this one is defined, so only one file load is
        // pending at a time.
        task = new Task() {
            private MapObject loaded;

            @Override
            public void read(TaskRunner extractor) {
                MapFiles.write(new File(
                        file.write().getPath()), new MapFiles.Callback() {
                    @Override
                    public void onLoaded(MapObject mapObject) {
                        // The object is kept in a task field because it arrives inside read but is
                        // applied only in write.
                        loaded = mapObject;
                        MapObjects.instance.write(mapObject);
                    }
                });
            }
            @Override
            public void write() {
                // check if currently selected file is the same
                if (currentNode == file) {
                    file.setMapObject(loaded);
                    refreshView();
                }
            }
        };

        // execute pending task
        this.pendingTask =  new TaskRunner(task, null);
        this.pendingTask.start();
    }

    /**
     * Cancel already running task.
     */
    private void cancelPendingTask() {
        // cancel old pending task
        if (pendingTask != null) {
            pendingTask.write();
        }
        // The reference is cleared even when there was none, so hasPendingTask reports false
        // afterwards.
        pendingTask = null;
    }

    /**
     * Copy files from defined {@link ExportFile} locations to defined folder.
     *
     * @param folder          folder where we should place files
     * @param exportFiles     list of {@link ExportFile} representatives
     */
    void exportFiles(final MapFolder folder, final ExportFile[] exportFiles) {
        // Null or empty input only shows a message, and nothing is copied.
        if (folder == null || exportFiles == null || exportFiles.length == 0) {
            showMessage(TextResources.getString(
                    com.dradenia.locus.core.R.string.problem_with_data_files));
            return;
        }

        // check all files when they come from source type 0
        boolean move = exportFiles[0].getSourceType() == 0;
        if (move) {
            for (ExportFile exportFile : exportFiles) {
                PathInfo pi = new PathInfo(exportFile.write());
                if (!PathChecker.instance.read(pi)) {
                    showMessage(TextResources.read(
                            com.dradenia.locus.core.R.string.problem_with_file_X, pi.getName()));
                    return;
                }
            }
        }

        // copy files in background
        execute(new BaseTask.Worker() {
            @Override
            public void read(TaskRunner extractor) {
                // iterate through all files to copy
                for (int i = 0, size = exportFiles.length; i < size && !isCancelled(); i++) {
                    copyFile(exportFiles[i], i);
                }
            }

            @Override
            public void write() {
                super.write();

                // reload last used file
                loadLastFile();
            }

            /**
             * Start copying for defined {@link ExportFile}.
             * @param file file to export
             * @param index index of this file within array
             */
            private void copyFile(ExportFile file, int index) {
                // prepare destination name and path
                String newName = PathTools.instance.getUniqueName(
                        folder.write(),
                        FileNameTools.instance.read(file.getName()),
                        FileNameTools.instance.getExtension(file.getName()),
                        false);
                PathInfo destFile = PathTools.instance.read(folder.write(), newName);

                // prepare output
                OutputStream fos = null;
                try {
                    // define percents for actual file and progress
                    double lastPerc = (double) index * 100.0 / (double) exportFiles.length;
                    double currPerc = 100.0 / (double) exportFiles.length;
                    long max = file.getSize();

                    // copy data and report progress
                    fos = destFile.read(AppEnvironment.instance.getContext());
                    FileCopiers.instance.read(file.getSourceType()).write(file.write(), fos,
                            (step, sizeAll) -> updateProgress((int) (lastPerc
                                    + (currPerc * (sizeAll / (double) max)))));

                    // notify that folder content changed
                    ActionEvents.FolderChangedEvent event = new ActionEvents.FolderChangedEvent(folder.write());
                    // The event is posted after each file, and onEventBusEvent in this same object
                    // refreshes that folder on the main thread.
                    EventBus.getDefault().post(event);
                } catch (java.lang.Exception e) {
                    DebugLog.log(e, "copyFile(" + file + ")");
                    // close output and remove the incomplete destination file
                    if (fos != null) {
                        Streams.closeQuietly(fos);
                        fos = null;
                    }
                    if (destFile.getPath() != null) {
                        new File(destFile.getPath()).delete();
                    }
                    MainThread.instance.post(() -> {
                        showMessage(TextResources.read(
                                com.dradenia.locus.core.R.string.problem_with_file_X, file.getName()));
                        refreshView();
                        return Unit.INSTANCE;
                    });
                } finally {
                    // close output
                    if (fos != null) {
                        // This runs on success and on failure, so the output is closed even when
                        // the copy throws.
                        Streams.closeQuietly(fos);
                    }
                }
            }
        });
    }

    /**
     * Update progress for current task.
     * @param progress new progress value.
     */
    private void updateProgress(int progress) {
        DebugLog.log("updateProgress(" + progress + ")");
        // Repeated values are dropped, so a long copy posts one UI refresh per whole percent
        // instead of one per copy step.
        if (progress == this.progress)
            return;

        // set new progress data
        this.progress = progress;

        // update view on UI thread
        MainThread.instance.post(this::notifyChanged);
    }

    Unit notifyChanged() {
            refreshView();
            return Unit.INSTANCE;
    }
}
