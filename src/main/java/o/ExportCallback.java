/*
 * Once a track has finished loading, exports it through TrackExporter, using the activity given at
 * construction.
 */
package o;

class ExportCallback implements TracksManager.OnLoadListener {

    final BaseActivity holder;
    final TrackActionItems.Callback callback;

    ExportCallback(BaseActivity holder, TrackActionItems.Callback callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public void onLoaded(TrackRecord item) {
        TrackExporter.export(holder, item);
    }

    /**
     * A failed load is ignored, so nothing is exported.
     */
    @Override
    public void onFailed() {
    }
}
