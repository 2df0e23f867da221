/*
 * Store callback that takes the item detail returned by a store request and resumes the offline
 * map download with it. The download starts only when both the item and the user profile are
 * present; otherwise, and on a request error, it only logs.
 */
package o;

import com.dradenia.android.library.store.domain.model.profile.UserProfileStore;
import app.Logger4;

class DownloadContinueCallback implements RequestCallback {
    @Override
    public void onSuccess(java.lang.Object obj) {
        // The result is cast without a check, so anything other than a StoreItemResponse throws
        // ClassCastException.
        continueDownload((StoreItemResponse) obj);
    }

    @Override
    public void onError(ErrorResult errorResult) {
        Logger4.d("downloadContinue(), unable to obtain item detail: " + errorResult);
    }

    public void continueDownload(StoreItemResponse response) {
        StoreItem item = response.getItem();
        UserProfileStore userProfile = AppSettings.INSTANCE.getUserProfile();
        if (item == null || userProfile == null) {
            Logger4.d("downloadContinue(), unable to continue in download. Detail: '" + item + "' or user: '" + userProfile + "' are empty");
            return;
        }
        UnfinishedDownloadHelper.startDownload(item);
    }
}
