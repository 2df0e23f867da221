/*
 * Callback interface for binder results, with Bundle-based methods for errors, sessions,
 * downloads, cancellations and state updates. Several methods come in overloads that differ only
 * in taking an int or a second Bundle, so the caller picks one by the values it holds.
 */
package o;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface ExtractionCallback2 extends IInterface {
    void onError(Bundle bundle, Bundle bundle2);
    void onError(int i, Bundle bundle);
    void onGetSession(Bundle bundle, Bundle bundle2);
    void onGetSession(int i, Bundle bundle);
    void onCancelDownloads(Bundle bundle, Bundle bundle2);
    void onDownloadStarted(Bundle bundle, Bundle bundle2);
    void onGetSessionStates(Bundle bundle);
    void onGetSessionStates(Bundle bundle, Bundle bundle2);
    void onStartDownload(int i, Bundle bundle);
    void onStartDownload(Bundle bundle, Bundle bundle2);
    void onStatesUpdated(Bundle bundle);
    void onStatesUpdated(Bundle bundle, Bundle bundle2);
    void onStatesUpdated(List list);
}
