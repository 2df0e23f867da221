package o;

import android.app.Activity;
import android.content.Intent;

import app.Logger4;

/** Starts screens that hand a result back to the screen that started them. */
public final class ActivityLauncher2 {

    public static final ActivityLauncher2 INSTANCE = new ActivityLauncher2();

    private ActivityLauncher2() {
    }

    /** Extensions of the files that the data export writes (gpx, kml ...). */
    public static java.util.List<String> types() {
        java.util.List<String> res = new java.util.ArrayList<>();
        for (ExportDefinition def : ExportDefinitions.INSTANCE.formats()) {
            if (def.getType() == ExportDefinition.Type.LOCAL_FILE) {
                res.add(def.getExtension());
            }
        }
        return res;
    }

    /** Kind of target the folder pickers pick: a folder of the file system. */
    public static int currentType() {
        return ExportParams.MODE_DIR;
    }

    /**
     * Lets the user pick a file to import into the data manager; the pick comes back to
     * {@code activity} under {@code requestCode}.
     */
    public void launchImport(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger4.e(e, "launchImport(" + activity + ", " + requestCode + ")");
        }
    }
}
