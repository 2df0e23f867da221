/*
 * Routes imported points and tracks into storage under the folder set in the import parameters,
 * then moves the map and switches or refreshes the screen when the import finishes. setup must run
 * before the lifecycle callbacks, because onPrepare, onSourceLoaded, storePoint, storeTrack and
 * onFinished all read the stored parameters. Each successful store reports the current import
 * statistics to the listener, if one is set. onFinished ends with a final notification posted to
 * the UI thread. Subclasses supply the actual insertion through insertPoint and insertTrack.
 */
package o;

import java.io.File;
import app.Logger4;

/**
 * Import handler that stores imported points and tracks and notifies an optional listener.
 */
public abstract class DataStoreImporter extends ImportHandler {
    /**
     * Optional; every use checks it for null first.
     */
    private ImportListener listener;
    private ImportParams params;

    public ImportParams getParams() {
        return params;
    }

    private ImportListener getListener() {
        return listener;
    }

    public void setup(ImportParams params, ImportListener listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onPrepare() {
        // Centering is turned on only for the view-and-center action, while the import target is
        // set in every case.
        if (params.getAfterImportAction()
                == ImportParams.AfterImportAction.VIEW_AND_CENTER) {
            enableMapCentering();
        }
        setImportTarget(params.getImportTarget());
    }

    @Override
    public void onSourceLoaded(String source, String format, ImportMetadata metadata) {
        boolean fileParams = params instanceof FileImportParams;
        boolean useStyles = false;
        // Styles are kept only for file imports of a known source that has metadata; since
        // useStyles starts false, the result is true only when style import is enabled and the
        // metadata has a style.
        if (fileParams && ImportFormats.isKnown(source) && metadata != null) {
            setUseStyles(params.isStyleImportEnabled()
                    && metadata.hasStyle() ? true : useStyles);
        } else {
            setUseStyles(false);
        }
        super.onSourceLoaded(source, format, metadata);
    }

    @Override
    public void onFinished() {
        CustomActivity activity = ActivityTracker.getCurrentActivity();
        DataExtent extent = getDataExtent();
        boolean hasExtent;
        if (extent != null) {
            GeoLocation center = MapCore.getInstance().getMapCenter();
            // A single point is centered on, while a larger valid extent is fitted only when it
            // does not already contain the current map center.
            if (extent.isSinglePoint()) {
                MapCore.getInstance().getMapMover().moveTo(extent.getCenter());
            } else if (extent.isValid()
                    && !extent.contains(center.getLatitude(),
                    center.getLongitude())) {
                MapCore.getInstance().getMapMover().moveTo(extent.getBounds());
            }
            hasExtent = true;
        } else {
            hasExtent = false;
        }
        // map screens already show the data, no need to switch
        boolean openMainScreen = activity instanceof MainActivity || activity instanceof MapActivity
                ? false : hasExtent;
        // Opening the main screen also finishes the current activity; otherwise a refreshable
        // activity is refreshed unless the parameters ask to skip it.
        if (!params.isStayOnScreen() && openMainScreen) {
            MainScreenLauncher.INSTANCE.openMain(ActivityTracker.getCurrentActivity());
            if (activity != null) {
                activity.finish();
            }
        } else if (!params.isSkipActivityRefresh() && activity instanceof RefreshableActivity) {
            ((RefreshableActivity) activity).refreshContent();
        }
        MapContent.INSTANCE.getMapView().refresh();
        notifyFinished();
    }

    @Override
    public void storePoint(GeoPoint point) {
        storePoint(point, -1L, false);
    }

    /**
     * Returns false for a null point, or when insertPoint signals failure with a negative result,
     * in which case an error naming the point is shown; the listener is told only about points
     * that were stored.
     */
    boolean storePoint(GeoPoint point, long id, boolean overwrite) {
        if (point == null) {
            Logger4.d("trying to store empty point!");
            return false;
        }
        point.setFolderId(params.getFolderId());
        if (insertPoint(point, id, overwrite) < 0L) {
            AppToast.INSTANCE.showError(ResStrings.get(com.dradenia.locus.core.R.string.problem_with_X,
                    point.getName()));
            return false;
        }
        onPointStored(point);
        if (getListener() != null) {
            getListener().onPointStored(getImportStats());
        }
        return true;
    }

    @Override
    public void storeTrack(GeoTrack track) {
        if (track == null) {
            Logger4.d("trying to store empty track!");
            return;
        }
        if (params.isTrackReadOnly()) {
            track.setReadOnly(true);
        }
        track.setFolderId(params.getFolderId());
        insertTrack(track);
        if (getListener() != null) {
            getListener().onTrackStored(getImportStats());
        }
    }

    private void notifyFinished() {
        if (getListener() == null) {
            return;
        }
        // The listener is read again inside the posted lambda, which runs on the UI thread.
        UiThreadRunner.INSTANCE.run(() -> {
            getListener()
                    .onImportFinished(params.getSourceId(),
                    getImportStats());
            return UnitResult.INSTANCE;
        });
    }

    /**
     * Checks whether a file is small enough to be displayed; when it is not and the check
     * is requested, a warning is shown and false is returned.
     */
    static boolean checkFileSize(File file, boolean check) {
        long maxMemory = MemoryUtils.INSTANCE.getAvailableMemory();
        if (maxMemory <= 0L) {
            return true;
        }
        // a quarter of the memory left after a 10 MB reserve
        long limit = (maxMemory - 10485760L) / 4L;
        long length = file.length();
        // Without the check any file passes, even though its length was already read.
        if (!check) {
            return true;
        }
        if (length < limit) {
            return true;
        }
        AppToast.Builder builder = new AppToast.Builder(AppToast.Style.TOP_BG_COLOR,
                AppToast.Duration.LONG);
        builder.setText(ResStrings.get(com.dradenia.locus.core.R.string.file_size_exceed_limit_for_display,
                ByteFormat.INSTANCE.format(limit, 0)));
        builder.setIcon(com.dradenia.locus.core.R.drawable.ic_warning);
        builder.show();
        return false;
    }

    abstract long insertPoint(GeoPoint point, long id, boolean overwrite);

    abstract void insertTrack(GeoTrack track);
}
