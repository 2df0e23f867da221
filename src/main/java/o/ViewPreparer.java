/*
 * Base preparer that calls one method on the given interface and then sets its visibility to 0.
 */
package o;

public abstract class ViewPreparer {
    public void prepare(WebViewClientBoundaryInterface webViewClientBoundaryInterface) {
        webViewClientBoundaryInterface.RemoteActionCompatParcelizer();
        webViewClientBoundaryInterface.setVisibility(0);
    }

    /**
     * Accepts any response time unless a subclass overrides this.
     */
    public boolean isSupported(long responseTime) {
        return true;
    }
}
