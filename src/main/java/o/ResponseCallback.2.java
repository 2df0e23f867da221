/*
 * Feeds server results into its RequestStepHandler: replies store the status and data, reset the
 * user's token on status 22 or 25, then cache the data; errors store only the error type.
 */
package o;

/**
 * Response callback
 */
class ResponseCallback implements ServerConnector.Listener {

    final RequestStepHandler owner;

    ResponseCallback(RequestStepHandler handler) {
        this.owner = handler;
    }

    @Override
    public void write(int status, OutputElement data) {
        this.owner.status = status;
        this.owner.lastElement = data;

        // check input data
        owner.checkRefreshToken(owner.lastElement);

        // check and cache server data
        owner.cacheData(owner.lastElement);
    }

    @Override
    public void read(int errorType) {
        this.owner.status = errorType;
        // Null data makes the handler's write() pass the status to onError.
        this.owner.lastElement = null;
    }
}
