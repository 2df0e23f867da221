/*
 * Works out what to do when the user returns to offline map downloading: show the progress of a
 * download already running, offer to resume or delete an unfinished download whose config is saved
 * on disk, or else open the offline map creator. Resuming looks up the map's provider, resolves a
 * store item id, and sends a store search whose DownloadContinueCallback calls back into
 * startDownload; deleting removes the creator directory and the saved config.
 */
package o;

import app.DialogBuilder;

import java.io.File;
import java.util.List;
import app.Logger4;

public class UnfinishedDownloadHelper {
    public static void downloadContinue(final AppActivity activity) {
        downloadContinue(activity, AppContext.getInstance().getActiveMapId());
    }

    public static void downloadContinue(final AppActivity activity, final int mapId) {
        // Checked in priority order: a running download wins, then a saved unfinished one; only
        // when neither is shown does the creator open, and only for a map that passes checkMap.
        if (handleUnfinishedDownload(activity) || showUnfinishedDownloadDialog(activity)) {
            return;
        }
        ActivityActions.INSTANCE.run(activity, () -> {
            if (!MapController.INSTANCE.checkMap(activity, mapId)) {
                return Unit.INSTANCE;
            }
            TaskRunner.run(() -> {
                OfflineMapCreator.INSTANCE.open(activity, mapId);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public static boolean hasUnfinishedDownload() {
        return OfflineMapDownloader.hasRunningDownload();
    }

    public static boolean handleUnfinishedDownload(AppActivity activity) {
        // Returns false with no dialog for a missing or finishing activity, or when nothing is
        // running.
        if (activity == null || activity.isFinishing() || !hasUnfinishedDownload()) {
            return false;
        }
        DownloadProgressDialog.show(activity);
        return true;
    }

    /**
     * Returns null when the config file is missing, loads nothing, or is empty, or when its first
     * entry's type isn't 1; only the first entry's type is checked, so a returned list always has
     * at least one element.
     */
    public static List<DownloadConfig> getUnfinishedDownloads() {
        if (!FileUtils2.INSTANCE.exists(DownloadConfig.getConfigFile())) {
            return null;
        }
        List<DownloadConfig> list = DownloadConfig.load(DownloadConfig.getConfigFile());
        if (list != null && list.size() != 0) {
            if (list.get(0).getType() != 1) {
                Logger4.d("isUnfinishedDownload(), attempt to download incorrect config type");
                return null;
            }
            return list;
        }
        return null;
    }

    public static boolean showUnfinishedDownloadDialog(AppActivity activity) {
        final List<DownloadConfig> unfinishedDownloads = getUnfinishedDownloads();
        if (unfinishedDownloads == null) {
            return false;
        }
        // The first config decides the map, and it is checked against the currently tracked
        // activity, not the one passed in.
        int mapId = unfinishedDownloads.get(0).mapId;
        if (!MapController.INSTANCE.checkMap(ActivityTracker.getCurrent(), mapId)) {
            return false;
        }
        // -1 is the "continue" button, -3 the "delete" button
        AppDialog.OnButtonClickListener listener = (dialog, view, which) -> {
            if (which == -3) {
                showDeleteDialog(ActivityTracker.getCurrent());
            } else if (which == -1) {
                resumeDownload(unfinishedDownloads);
                return true;
            }
            return true;
        };
        AppDialog.Builder builder = new AppDialog.Builder(activity, AppDialog.Builder.Type.QUESTION);
        builder.setMessage(ResourceUtils.getString(com.dradenia.locus.core.R.string.unfinished_offline_map_exist_continue, unfinishedDownloads.get(0).getName()), false);
        builder.setPositiveButton(com.dradenia.locus.core.R.string.continu, listener);
        builder.setNegativeButton(com.dradenia.locus.core.R.string.later, listener);
        builder.setNeutralButton(com.dradenia.locus.core.R.string.delete, listener);
        builder.setStyle(DialogStyles.INSTANCE.getDefault());
        builder.show();
        // True means only that the dialog was shown; the user's choice is handled later by the
        // listener.
        return true;
    }

    public static String getUnfinishedDownloadName() {
        List<DownloadConfig> unfinishedDownloads = getUnfinishedDownloads();
        if (unfinishedDownloads != null && unfinishedDownloads.size() != 0) {
            return unfinishedDownloads.get(0).getName();
        }
        return null;
    }

    private static void showDeleteDialog(final AppActivity activity) {
        // Confirming removes the offline map creator directory and then the saved config file
        // before closing the dialog.
        new DialogBuilder(activity, DialogBuilder.DialogType.QUESTION).setMessage(com.dradenia.locus.core.R.string.unfisnished_offline_map_exist_delete).setPositiveAction((dialog, view, which) -> {
            File file = AppDirs.getDir(AppDirs.Dir.MAP_OFFLINE_CREATOR);
            FileUtils2.INSTANCE.delete(file, true);
            DownloadConfig.delete(DownloadConfig.getConfigFile());
            dialog.dismiss();
            return true;
        }).show();
    }

    private static void resumeDownload(final List<DownloadConfig> list) {
        long itemId;
        int mapId = list.get(0).mapId;
        OnlineMapProvider provider = MapProviderRegistry.INSTANCE.getProvider(mapId);
        if (provider == null) {
            ErrorNotifier.INSTANCE.showError();
            return;
        }
        // A single item id is preferred, then the first of an id list, else 0: with no single id
        // and ids {42, 43}, 42 is used.
        if (provider.getStoreInfo().hasItemId()) {
            itemId = provider.getStoreInfo().getItemId();
        } else {
            itemId = provider.getStoreInfo().hasItemIds() ? provider.getStoreInfo().getItemIds()[0] : 0L;
        }
        // Without a usable item id the download starts with no store item and no store request is
        // made.
        if (itemId <= 0) {
            startDownload(null);
            return;
        }
        final StoreRequest request = new StoreRequest(StoreRequest.Type.SEARCH);
        request.setItemId(itemId);
        // The search runs through ActivityActions on the current activity; on success the callback
        // passes the found item to startDownload.
        ActivityActions.INSTANCE.run(ActivityTracker.getCurrent(), () -> {
            StoreClient.INSTANCE.execute(request, new DownloadContinueCallback());
            return Unit.INSTANCE;
        });
    }

    static void startDownload(StoreItem item) {
        // Always uses the current tracked activity and the shared config file; item may be null.
        OfflineMapDownloader.startDownload(ActivityTracker.getCurrent(), DownloadConfig.getConfigFile(), item);
    }
}
