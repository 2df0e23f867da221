/*
 * Resumes MapDownloadFragment's download flow once the store item detail requested by
 * requestItemDetail arrives. A loaded detail is stored on the fragment and downloadContinue runs
 * with the file name held as title. A null detail sets a "T:" result message and refreshes, so
 * updateActivity finishes the activity with that text. A failure goes to handleError and then a
 * refresh.
 */
package o;
import app.Logger4;

class DownloadDetailCallback implements ResultCallback {
    private final long detailId;
    final MapDownloadFragment outer;
    private final String title;

    DownloadDetailCallback(final MapDownloadFragment outer, long detailId, String title) {
        this.detailId = detailId;
        this.title = title;
        this.outer = outer;
    }

    @Override
    public void onSuccess(Object data) {
        onDetailLoaded((ItemDetailResult) data);
    }

    public void onDetailLoaded(ItemDetailResult detail) {
        // prepare local variable at first
        this.outer.detail = detail.getDetail();
        // The detail field is assigned before this check, so even the null case overwrites any
        // earlier detail on the fragment.
        if (this.outer.detail == null) {
            // unable to prepare detail view, fail download
            this.outer.setResultMessage("T:"
                    + ("Unable to continue in download. Detail of "
                    + detailId + " is empty"));
            Logger4.w("downloadContinue(), unable to continue in download. "
                    + ("Detail of "
                    + detailId + " is empty"));
            this.outer.refreshActivity();

            // proceed with retrieved details
        } else {
            this.outer.downloadContinue(title);
        }
    }

    @Override
    public void onFailure(ErrorResult error) {
        // notify message to user
        this.outer.handleError(error);

        // refresh activity UI
        this.outer.refreshActivity();
    }
}
