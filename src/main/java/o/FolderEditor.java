package o;

import app.Group;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.dradenia.locus.core.R;

/**
 * Dialog that names a new folder of points or tracks, or renames one, in the folders of
 * {@link FolderRegistry} of the item type (1 points, 2 tracks).
 */
public final class FolderEditor {

    public static final FolderEditor INSTANCE = new FolderEditor();

    private FolderEditor() {
    }

    /** Asks for the name of a new folder of the item {@code type}; {@code actionId} names the request. */
    public static void open(Activity activity, int type, int actionId) {
        INSTANCE.edit(activity, type, -1L, actionId);
    }

    /** Asks for the new name of the folder {@code folderId} (a new folder for -1) of the item {@code type}. */
    public void edit(Activity activity, int type, long folderId, int actionId) {
        ItemStorage<?> storage = FolderRegistry.getInstance(type);
        Group existing = folderId >= 0 ? storage.getFolder(folderId) : null;
        EditText name = new EditText(activity);
        if (existing != null) {
            name.setText(existing.getName());
        }
        new AlertDialog.Builder(activity)
                .setTitle(existing != null ? R.string.edit : R.string.new_folder)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (d, which) ->
                        save(storage, existing, name.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Stores the folder under {@code name}: a new one when {@code folder} is null. An empty name stores nothing. */
    public static long save(ItemStorage<?> storage, Group folder, String name) {
        if (name.isEmpty()) {
            return -1L;
        }
        long id;
        if (folder == null) {
            Group created = new Group();
            created.setName(name);
            id = storage.insertFolder(created);
        } else {
            folder.setName(name);
            id = storage.updateFolder(folder) ? folder.getId() : -1L;
        }
        DbTransaction.commit();
        ChangeNotifier.INSTANCE.notifyChanged();
        return id;
    }
}
