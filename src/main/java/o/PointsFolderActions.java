package o;

/** Actions on a folder of points of the data manager (the points twin of {@link FolderActions}). */
public final class PointsFolderActions {

    private PointsFolderActions() {
    }

    /**
     * Export of the points of the folder {@code folderId}: the export screen ({@link ExportActivity}).
     */
    public static void start(BaseActivity activity, long folderId, FolderActions.Mode mode) {
        ExportActivity.Companion.startForId(activity, folderId, new ExportJob.Settings(mode));
    }
}
