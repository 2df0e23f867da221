package o;

import common.CustomDialog;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.locus.core.R;

import java.util.List;
import app.Logger4;

/**
 * Supporting class for convenient displaying of various dialogs based on folders.
 */
@Deprecated
public class FolderDialogs {

    /**
     * Callback notified once folder content was deleted.
     */
    public interface OnDeleteListener {

        /**
         * Folder content was removed.
         */
        void onDeleted();
    }

    /**
     * Shows dialog with list of folders.
     *
     * @param activity current activity
     * @param array     list with folders
     * @param newFolderName title of the dialog
     * @param folderResult  listener which will catch selection from folder list
     */
    public static void showFolderDialog(Activity activity,
                                        List<FolderItem> array, CharSequence newFolderName,
                                        final CustomDialog.OnItemSelectedListener folderResult) {
        // init list with all data
        final CustomDialog[] dialog = new CustomDialog[1];

        // One-element array so the click lambda can reach the dialog, which is created only after
        // the adapter.
        FolderListAdapter adapter = new FolderListAdapter(activity);
        adapter.setItems(array);
        adapter.setOnItemClickListener((enclosure, element, position) -> {
            // The dialog is dismissed only when the listener returns true. No view is passed.
            if (folderResult.onItemSelected(dialog[0], null, position)) {
                // we can finish this dialog
                dialog[0].dismiss();
            }
        });
        adapter.prepareItems();
        adapter.prepareViews();

        RecyclerView newItemsView = adapter.createRecyclerView();

        // set up dialog
        CustomDialog.Builder builder = new CustomDialog.Builder(activity, true);
        builder.setTitle(newFolderName, R.drawable.ic_folder);
        builder.setContentView(newItemsView, true);
        // Assigned before show, so any click already sees a non-null dialog.
        dialog[0] = builder.create();
        dialog[0].show();
    }

    /**
     * Delete content of folder.
     * @param activity activity for displaying progress dialog
     * @param data instance of data wrapper
     * @param folderId ID of folder that should be deleted
     * @param callback result callback to get notified
     * @param removeFilesOnSD flag if files on SD card should be removed as well
     * @param onlyContent if true, content is deleted directly without progress dialog
     */
    public static void deleteFolder(final BaseActivity activity,
            final DataWrapper data, final long folderId,
            final OnDeleteListener callback, final boolean removeFilesOnSD, boolean onlyContent) {
        // Runs synchronously on the calling thread, and the callback fires right away. The other
        // path deletes in the background and notifies in onFinished.
        if (onlyContent) {
            // delete content without progress dialog
            deleteFolderContent(data, folderId, removeFilesOnSD);
            if (callback != null) {
                callback.onDeleted();
            }
        } else {
            ProgressDialogFragment dg = new ProgressDialogFragment();
            dg.setTask(new ProgressTask() {

                @Override
                public CharSequence getMessage() {
                    return getTitle();
                }

                public String getTitle() {
                    return activity.getString(R.string.deleting_data);
                }

                @Override
                public void doInBackground(ProgressHandle dialog) {
                    // delete folder and it's content
                    deleteFolderContent(data, folderId, removeFilesOnSD);
                }

                @Override
                public void onFinished() {
                    if (callback != null) {
                        callback.onDeleted();
                    }
                }
            });
            activity.showDialog(dg, "DIALOG_TAG_DELETE_CATEGORY_CONTENT");
        }
    }

    /**
     * Delete folder content.
     * @param data instance of data wrapper
     * @param folderId ID of folder that should be deleted
     * @param removeFilesOnSD flag if files on SD card should be removed as well
     */
    private static void deleteFolderContent(DataWrapper data, long folderId,
                                            boolean removeFilesOnSD) {
        // open data
        data.open();
        // The child IDs are collected first, while the folder is still in folderTable. Any
        // exception is logged and skips commit, yet close always runs and callers are still told
        // onDeleted.
        try {
            // collect IDs of folders
            Long[] folders = FolderUtils.getFolderIds(data, folderId);

            // remove folder from folder table
            data.folderTable.remove(folderId);

            // remove all content
            for (Long id : folders) {
                data.deleteFolderData(id, true);
            }

            // remove specified folder from DB
            data.deleteFolder(folderId);

            // remove folder on SD card if necessary
            if (removeFilesOnSD) {
                // remove also folders from SD card
                data.deleteFolderFiles(folderId, true, true);
            }
            // commit all changes
            data.commit();
        } catch (java.lang.Exception e) {
            Logger4.e(e, "deleteFolderContent(" + data
                    + ", " + folderId + ", " + removeFilesOnSD + ")");
        } finally {
            // close data
            data.close();
        }
    }
}
