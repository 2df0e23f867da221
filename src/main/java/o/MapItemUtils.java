/*
 * Static helpers that build a tree of map items from the maps container, find map objects for
 * files, and load map files, decrypting encrypted ones into a temporary copy first.
 * loadMapItemInternal is the shared entry point. It checks that the file exists, asks the item
 * info to unlock encrypted files, and hands either the original or the decrypted copy to a
 * LoadCallback. enableMapItem then opens the file on the map through the load manager and
 * registers a file observer, so later changes reload the item or remove it from the active maps.
 * loadMapItem with a callback only loads the object and returns it. Temporary copies are removed
 * from the cache once loading completes.
 */
package o;

import com.dradenia.locus.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapItemUtils {

    public static float minValue = Float.MIN_VALUE;

    static void openMapItem(final MapItemTask mapTask, final String mapPath, final File file,
                               final boolean isAnimated, final Runnable listener) {
        openMapItemInternal(mapTask, mapPath, file, isAnimated, listener);
    }

    public static boolean hasMapObject(FileRef fileRef) {
        return findMapObject(fileRef) != null;
    }

    /**
     * onLoaded receives the file to read, which is a temporary decrypted copy when isTemp is true.
     * onFailure runs when the file is missing or unlocking is refused.
     */
    interface LoadCallback {
        void onLoaded(File file, boolean isTemp);

        void onFailure();
    }

    /**
     * Interface for listening on loaded map objects.
     */
    public interface MapObjectCallback {
        void onMapObjectLoaded(MapObject mapObject);
    }

    static void enableMapItem(final File file, final boolean isFullRepaint, final Runnable onFinish) {
        // isFullRepaint doubles as the showErrors flag, so missing-file and unlock notices appear
        // only for full repaints.
        loadMapItemInternal(file, isFullRepaint, new LoadCallback() {
            @Override
            public void onLoaded(File loadedFile, boolean isTemp) {
                // This runs after the open listener finishes, on the UI thread. It deletes the
                // temporary copy before notifying the caller.
                Runnable runnable = () -> {
                    // remove temporary decrypted copy
                    if (isTemp) {
                        MapCacheUtils.INSTANCE.remove(loadedFile);
                    }
                    if (onFinish != null) {
                        onFinish.run();
                    }
                };
                // The map loads the possibly temporary path, but the original file is passed along
                // so the refresher watches the real file rather than the copy.
                openMapItem(MapItemTasks.current(), loadedFile.getAbsolutePath(), file, isFullRepaint, runnable);
            }

            @Override
            public void onFailure() {
                MapLog.error("enableMapItem(" + file + ", " + isFullRepaint + ", " + onFinish
                        + "), preparation failed");
            }
        });
    }

    private static void openMapItemInternal(final MapItemTask task, String path, final File file, boolean isFullRepaint, final Runnable onFinish) {
        MapItemRequest request = new MapItemRequest();
        request.setPath(path);
        request.setEnabled(true);
        request.setChange(MapItemOption.Change.NO_CHANGE);
        request.setMissing(!MapFiles.INSTANCE.exists(path));
        // A full repaint opens with Visibility.NO and Display.ONLY_VIEW. Otherwise the item uses
        // VIEW_AND_CENTER. Both are animated.
        if (isFullRepaint) {
            request.setVisibility(MapItemOption.Visibility.NO);
            request.setAnimated(true);
            request.setDisplay(MapItemOption.Display.ONLY_VIEW);
        } else {
            request.setAnimated(true);
            request.setDisplay(MapItemOption.Display.VIEW_AND_CENTER);
        }
        MapItemOpenListener listener = new MapItemOpenListener(true) {
            @Override
            public void onMapItemLoaded(String path, OverlayGroup group) {
                MapItemLoadHelper.Tracker.track(group);
                super.onMapItemLoaded(path, group);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (onFinish != null) {
                    ThreadHelper.INSTANCE.runOnUi(() -> {
                        onFinish.run();
                        return kotlin.Unit.INSTANCE;
                    });
                }
                // A refresher is registered after each open, including reopens triggered by the
                // refresher itself, and is attached to the listener's token map object.
                registerRefresher(file, getToken());
            }
        };
        listener.start(file.getAbsolutePath());
        // Full repaints, or cases with no current task, go through the plain load. Otherwise the
        // load is queued on the current task.
        if (isFullRepaint || task == null) {
            MapLoadManager.INSTANCE.load(request, listener, null, true);
        } else {
            MapLoadManager.INSTANCE.loadWithTask(task, request, listener);
        }
    }

    private static void registerRefresher(final File file, MapObject mapObject) {
        FileObserverTag.Observer fileObserver = new FileObserverTag.Observer() {
            // Change events pass through a Throttle with a 250 ms window instead of being handled
            // directly. A file that still exists is re-enabled with a full repaint. A file that no
            // longer exists has its map object removed from the active maps.
            private final Throttle<File> fileRefresher = new Throttle<>(250L, changedFile -> {
                MapLog.debug("refresher(), file: " + file + ", exists: "
                        + FileUtils.INSTANCE.exists(changedFile));
                if (FileUtils.INSTANCE.exists(changedFile)) {
                    enableMapItem(changedFile, true, null);
                } else {
                    loadMapItemFile(changedFile);
                }
                return kotlin.Unit.INSTANCE;
            });

            @Override
            public Integer[] getEvents() {
                return FileObserverTag.INSTANCE.getDefaultEvents();
            }

            @Override
            public void onChanged(File observedFile, int event) {
                fileRefresher.post(observedFile);
            }
        };
        // The same observer is registered with the global file observer and also stored on the map
        // object, keyed by file.
        FileObserverTag.INSTANCE.register(file, fileObserver);
        mapObject.addObserver(file, fileObserver);
    }

    static void loadMapItem(FileRef ref) {
        loadMapItemFile(new File(ref.getPath()));
    }

    static void loadMapItemFile(final File file) {
        final MapObject mapObject = findMapObject(file);
        // The path is touched in the matcher before the found object, if any, is removed from the
        // active maps.
        MapObjectMatcher.touch(file.getAbsolutePath());
        if (mapObject != null) {
            MapContent.getActiveMaps().remove(mapObject);
        }
    }

    /**
     * Load map from selected file.
     *
     * @param file Map file to load
     */
    public static void loadMapItem(final File file, final MapObjectCallback callback) {
        loadMapItemInternal(file, true, new LoadCallback() {
            @Override
            public void onLoaded(File loadedFile, final boolean isTemp) {
                MapItemLoadListener listener = new MapItemLoadListener() {
                    @Override
                    public void onMapItemLoaded(String mapItemPath, OverlayGroup result) {
                        if (isTemp) {
                            MapCacheUtils.INSTANCE.remove(loadedFile);
                        }
                        // The callback fires only on success. Preparation failures are just
                        // logged, so the callback never hears of them.
                        callback.onMapObjectLoaded(result);
                    }
                };
                listener.start(file.getAbsolutePath());
                MapLoadManager.INSTANCE.loadFromFile(loadedFile.getAbsolutePath(), listener, true);
            }

            @Override
            public void onFailure() {
                MapLog.error("loadMapItem(" + file + ", " + callback + "), preparation failed");
            }
        });
    }

    private static void loadMapItemInternal(File file, boolean showErrors, final LoadCallback callback) {
        if (!FileUtils.INSTANCE.exists(file)) {
            if (showErrors) {
                Notifier.INSTANCE.show(ResourceUtils.format(R.string.problem_with_file_X, file.getName()));
            }
            callback.onFailure();
            return;
        }
        ItemInfo info = ItemInfo.Registry.findForFile(file);
        // Only files whose registry info marks them as encrypted go through the user unlock. All
        // other existing files load directly as non-temporary.
        if (info != null && info.getResult().isEncrypted()) {
            info.unlock(new FileRef(file), ItemInfo.Mode.USER, showErrors,
                    granted -> onMapItemLoadChecked(showErrors, file, callback, granted));
        } else {
            callback.onLoaded(file, false);
        }
    }

    static void onMapItemLoadChecked(boolean showErrors, File file, LoadCallback callback, boolean granted) {
        if (granted) {
            // A granted unlock leads to decryption, and the decrypted copy reaches the callback
            // flagged as temporary.
            decryptMapItem(file, callback);
        } else {
            if (showErrors) {
                Notifier.INSTANCE.show(file, ResourceUtils.getString(R.string.invalid_value));
            }
            callback.onFailure();
        }
    }

    private static void decryptMapItem(File file, LoadCallback callback) {
        // The whole file is read into memory and decrypted in CBC mode without padding, using the
        // provider's key. The copy keeps the original file name inside the temp directory.
        byte[] data = AesCrypto.decrypt(FileUtils.INSTANCE.toBytes(file), KeyProvider.getKey(),
                AesCrypto.CipherMode.CBC, AesCrypto.Padding.NoPadding, false);
        File dir = AppDirs.getDir(AppDirs.Type.TEMP);
        final File decrypted = new File(dir, file.getName());
        FileSaver.INSTANCE.write(data, new FileRef(decrypted));
        callback.onLoaded(decrypted, true);
    }

    /**
     * Inspect and report paths of map items already loaded.
     */
    public static void reportMapItemsLoaded() {
        // A full tree is built from the container root on every call. Only paths of files whose
        // map object is found are stored, in tree order.
        MapItemFolder root = MapItemUtils.buildMapItemTree();
        List<String> refs = new ArrayList<>();
        for (MapItemFile file : root.getAllFiles()) {
            refs.add(file.getRef().getPath());
        }
        PrefsStore.INSTANCE.put("KEY_A_MAP_ITEM_CHOOSER_LOADED", refs);
    }

    static MapObject findMapObject(FileRef fileRef) {
        return findMapObject(new File(fileRef.getPath()));
    }

    /**
     * Lookup order is local, then storage, then the matcher by absolute path. The first non-null
     * hit wins.
     */
    static MapObject findMapObject(File file) {
        OverlayGroup mapObject = MapFileResolver.findInLocal(file);
        if (mapObject != null) {
            return mapObject;
        }
        mapObject = MapFileResolver.findInStorage(file);
        if (mapObject != null) {
            return mapObject;
        }
        return MapObjectMatcher.find(file.getAbsolutePath(), true);
    }

    private static MapItemFolder buildMapItemTree() {
        MethodTracer tracer = new MethodTracer("getAllItems()").start();
        MapItemFolder root = new MapItemFolder(null, MapStorage.INSTANCE.getMapsContainer().getRootRef());
        fillMapItemTree(root);
        tracer.stop();
        return root;
    }

    static void fillMapItemTree(MapItemFolder folder) {
        List<MapItemNode> children = new ArrayList<>();
        // Null refs and file names rejected by the map filter are skipped. Each subfolder is
        // filled recursively right away, so empty folders still get an empty child list.
        for (FileRef ref : folder.getRef().getChildRefs()) {
            MapItemNode item = createMapItemNode(folder, ref);
            if (item != null) {
                children.add(item);
            }
            if (item instanceof MapItemFolder) {
                fillMapItemTree((MapItemFolder) item);
            }
        }
        folder.setChildren(children);
    }

    private static MapItemNode createMapItemNode(MapItemFolder folder, FileRef ref) {
        if (ref == null) return null;
        if (ref.isFolder()) return new MapItemFolder(folder, ref);
        return createMapItemFile(folder, ref);
    }

    private static MapItemFile createMapItemFile(MapItemFolder folder, FileRef ref) {
        if (ref == null || ref.isFolder()) return null;
        if (!Helper.INSTANCE.accepts(ref.getName(), MapFiles.INSTANCE.getFilter())) return null;
        return new MapItemFile(folder, ref);
    }
}
