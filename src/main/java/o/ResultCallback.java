/*
 * Loader callbacks for a HostActivity. createLoader returns a LoaderTask for the host whatever the
 * id and args. When loading finishes, the activity's result is set and the activity closes.
 */
package o;

final class ResultCallback implements LoaderSupport.Callbacks {
    final HostActivity host;

    ResultCallback(HostActivity host, UnusedHolder unused) {
        this.host = host;
    }
    
    @Override
    public final AsyncLoader createLoader(int id, android.os.Bundle args) {
        return new LoaderTask(this.host, LoaderFactory.create());
    }
    
    @Override
    public final void onLoaderReset(AsyncLoader loader) {}
    
    @Override
    public final void onLoadFinished(AsyncLoader loader, Object data) {
        HostActivity activity = this.host;
        // The result must be set before finish for the caller to receive it.
        activity.setResult(HostActivity.code(activity), HostActivity.data(activity));
        this.host.finish();
    }
}
