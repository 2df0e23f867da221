package o;
import app.Logger4;

/**
 * Basic task that checks and caches server data and notifies UI that we are ready.
 */
class RequestStepHandler extends ServerTask {

    final RequestExecutor executor;

    final RequestExecutor.Request request;

    /**
     * Current state of request
     */
    int status = 0;
    /**
     * Last server response
     */
    private OutputStack lastResponse;

    /**
     * Temp result for onServerResponse()
     */
    OutputElement lastElement = null;

    /**
     * Constructor.
     *
     * @param executer
     * Executor that handles the request.
     * @param req
     * Request parameters.
     */
    RequestStepHandler(RequestExecutor executer, RequestExecutor.Request req) {
        this.executor = executer;
        this.request = req;
    }


    @Override
    public void read(GroupExtractor dialog) {
        ResponseCallback callback = new ResponseCallback(this);

        // License checks use their own connector call; all other names are sent by their results
        // list.
        if (request.name.equals("verifyLicense")) {
            ServerConnector.instance.verifyLicense(request.element, callback);
        } else {
            ServerConnector.instance.send(request.results, request.element, callback);
        }
    }

    /**************************************/
    /*** TOKEN METHODS ********************/
    /**************************************/

    /**
     * Resets the user's token when the server reports a token problem.
     *
     * @param data
     * Data that where received from the server.
     */
    void checkRefreshToken(OutputElement data) {
        if (data == null || data.response == null) {
            return;
        }

        // Same statuses that handleResponse retries on; clearing the token first makes the retry
        // request a new token.
        if (data.response.getStatus() == 22 ||
                data.response.getStatus() == 25) {

            // refresh token
            UserAccount user = AppSettings.current.getUser(true);
            if (user == null) {
                Logger4.d("checkRefreshTokenRequest(" + data + "), invalid user, abort");
                return;
            }

            // The token is cleared, not the user, so only a new token is needed on retry.
            user.setToken("");
        }
    }

    @Override
    public void write() {
        // check last response
        if (lastElement != null) {
            // handleResponse needs lastResponse, which cacheData set in the same callback.
            handleResponse(request, lastElement);
            return;
        }

        // problem with server
        request.callback.onError(status);
    }

    /**
     * Checks and stores the response received from the server.
     *
     * @param data
     * received from the server.
     */
    void cacheData(OutputElement data) {
        // check input data
        if (data == null || data.response == null) {
            Logger.write("cacheDataFromServer(" + data + "), invalid data container from server");
            // A null lastResponse makes handleResponse report error 1818.
            lastResponse = null;
            return;
        }

        // prepare variables
        lastResponse = data.response;
        // A non-success status is kept in lastResponse so handleResponse can retry or report it.
        if (lastResponse.getStatus() != 1) {
            Logger.write("cacheDataFromServer(" + data + "), invalid response status:" +
                    lastResponse.getStatus());
            return;
        }

        if (data.purchaseResult != null) {
            // Settings are written only for status 1 with a purchase result, not for status 3021.
            AppSettings.current.write();
        }
    }

    private void handleResponse(RequestExecutor.Request r, OutputElement data) {
        // if we do not have last response object, break here
        if (lastResponse == null) {
            if (r.showError) {
                ErrorHandler.instance.report(
                        11100, "empty lastResponse object");
            }
            r.callback.onError(1818);
            return;
        }

        // token problem, retry
        if (lastResponse.getStatus() == 22 ||
                lastResponse.getStatus() == 25) {
            executor.processRequest(r, executor.step + 1);
            return;
        }

        // check login and retry
        if (lastResponse.getStatus() == 50034) {
            AccountHandler.instance.checkLogin();

            // retry
            executor.processRequest(r, executor.step + 1);
            return;
        }

        // reset the stored user and retry
        if (lastResponse.getStatus() == 40132) {

            UserAccount user = AppSettings.current.getUser(false);
            if (user != null) {
                // The stored user is changed, its token cleared, and it is saved before the retry,
                // so the retry runs without the old token.
                user.write(false);

                user.setToken("");
                AccountHandler.instance.saveUser(user);
            }

            // retry
            executor.processRequest(r, executor.step + 1);
            return;
        }

        // let's check status
        if (!executor.isHandledStatus(lastResponse.getStatus())) {
            executor.notifyFailed(r, lastResponse);
            r.callback.onError(lastResponse.getStatus());
            return;
        }

        // handle request
        if (!executor.applyCachedResponse(r, data)) {
            // returning, some problem appear
            if (r.showError) {
                ErrorHandler.instance.report(
                        11102, "response do not match any option");
            }
            Logger.read("executeRequestStep1(" + r + "), invalid result");
            r.callback.onError(1819);
        }
    }
}
