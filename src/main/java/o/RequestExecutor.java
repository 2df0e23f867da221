package o;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;
import app.Logger4;

/**
 * Class responsible for whole execution of request.
 */
public class RequestExecutor {

    /**
     * Singleton instance of RequestExecutor.
     */
    private static volatile RequestExecutor instance;

    /**
     * Substep for sending request.
     */
    int step;

    /**
     * Callback used after send request
     */
    public static abstract class Callback {

        /**
         * Called after successfully server response.
         * @param data general data object, it depends on the request that is sent
         */
        public abstract void onSuccess(Object data);
        /**
         * Called for any error.
         * @param status status that cause Error.
         */
        public abstract void onError(int status);
    }

    /**
     * Get RequestExecutor instance of itself.
     *
     * @return
     * RequestExecutor
     */
    public static RequestExecutor getInstance() {
        // Creation is lazy; the second null check inside the lock keeps two threads that both saw
        // null from building two instances.
        RequestExecutor result = instance;
        if (result == null) {
            // The lock is the interned string literal, the same object reset() locks on, so
            // creation and reset exclude each other.
            synchronized ("ServerHandler") {
                result = instance;
                if (result == null) {
                    result = new RequestExecutor();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Reset RequestExecutor.
     */
    public static void reset(){
        // After reset the next getInstance() call builds a fresh executor, so the step field
        // starts over.
        synchronized ("ServerHandler") {
            if (instance != null) {
                instance = null;
            }
        }
    }

    /**
     * Constructor.
     */
    private RequestExecutor() {

    }

    /**
     * Handle dataRequest and send appropriate message to server.
     * @param callback
     * Parameter in which callback functions are stored.
     * @param massages
     * Purchase data to verify.
     * @param mode
     * Execution mode of the request.
     */
    public void verifyInAppPurchase(Callback callback, PurchaseVerification massages, ExecutionMode mode) {
        // Purchase data goes into the write field, not requestData as in execute().
        OutputElement element = new OutputElement();
        element.write = massages;

        Request request = new Request("verifyInAppPurchase", callback, element);
        request.mode = mode;
        processRequest(request, 0);
    }

    /**
     * Sends request to purchase an item version.
     */
    public void purchase(Callback callback, long id, long versionCode) {
        // An empty in-app key with service 1 is the default for a plain item purchase.
        purchase(callback, id, versionCode, "", 1);
    }

    public void purchase(Callback callback, long id, long versionCode, String inAppKey, int inAppService) {
        ItemRequestData data = new ItemRequestData(id, versionCode, inAppKey, inAppService);
        data.setForce(false);

        execute("purchaseItemVersion", callback, data, ExecutionMode.ASYNC_WITH_DIALOG);
    }

    public void download(Callback callback, long id, long versionCode, boolean force, ExecutionMode mode) {
        ItemRequestData data = new ItemRequestData(id, versionCode);
        data.setForce(force);

        execute("downloadItemVersion", callback, data, mode);
    }

    public void consume(Callback callback, long id, long versionCode, int purchaseIdx) {
        ItemRequestData data = new ItemRequestData(id, versionCode);
        data.setPurchaseIndex(purchaseIdx);

        execute("consumeItemVersion", callback, data, ExecutionMode.ASYNC);
    }

    public void purchase(Callback callback, long itemId, long versionCode, int subResId) {
        ItemRequestData data = new ItemRequestData(itemId, versionCode, subResId);
        data.setForce(false);
        execute("purchaseItemVersion", callback, data, ExecutionMode.ASYNC_WITH_DIALOG);
    }

    /**
     * Version code 0 is passed because a cancellation names only the item and service.
     */
    public void cancelSubscription(Callback callback, long itemId, int subServiceId) {
        // execute request
        ItemRequestData data = new ItemRequestData(itemId, 0L, subServiceId);
        data.setForce(false);
        execute("cancelItemSubscription", callback, data, ExecutionMode.ASYNC_WITH_DIALOG);
    }

    public void consumeVoucher(String voucherId, Callback callback) {
        execute("consumeVoucher", callback, new ItemRequestData(voucherId), ExecutionMode.ASYNC);
    }

    /**
     * Executes a request
     */
    private void execute(String name, Callback callback, ItemRequestData data,
                         ExecutionMode mode) {

        OutputElement element = new OutputElement();
        element.requestData = data;

        Request request = new Request(name, callback, element);
        request.mode = mode;
        processRequest(request, 0);
    }

    /**
     * Sends generated request. On some failures it is called again with increased step.
     *
     * @param request
     * Request to be sent.
     * @param step
     * Number of entry to this method, cause of failure of sending request.
     */
    final void processRequest(Request request, int step) {
        // check connectivity
        if (!ConnectionState.read.isConnected()) {
            // With no connection nothing is sent and no token is fetched; the caller gets 10099 at
            // once.
            request.callback.onError(10099);
            return;
        }

        // in case of some problems we can call this method recursively,
        // but this should be only 1x
        this.step = step;
        // Retries pass executor.step + 1, so a run goes 0, then 1, then 2, and 2 stops it. That
        // allows one retry per run. For example, status 22 at step 0 retries at step 1; a second
        // 22 lands here and reports 22.
        if (step >= 2) {
            Logger.read("executeRequestStep1(" + request.name + ", " +
                    request.callback + ", " + request.element +
                    ", " + step + "), too much same requests");
            // Only with showError is the user offered a login action; the callback gets error 22
            // either way.
            if (request.showError) {
                ErrorResult nError = new ErrorResult(10104);

                nError.setMessage(ResourceUtils.getString(R.string.auth_problem_log_in));
                nError.setIcon(R.drawable.ic_synchronize);
                nError.setAction(
                        () -> {
                            // The retry starts again at step 0, about 1000 ms after the login
                            // request, since the earlier run ended at the step limit.
                            AccountHandler.instance.requestLogin(Composite.read(), 1);

                            // add little artificial delay
                            Threads.write.read(1000L,
                                    () -> retry(request)
                            );
                        });
                ErrorHandler.instance.read(nError);
            }
            request.callback.onError(22);
            return;
        }

        // if we need token
        if (request.needsToken) {
            // A token is fetched before every send when needsToken is set. If it fails, the token
            // result's code goes to the caller and nothing is sent.
            AppSettings.current.requestToken(1, new ResultCallback<UserAccount>() {
                @Override
                public void read(UserAccount user) {
                    sendRequest(request);
                }

                @Override
                public void onFailed(ErrorResult result) {
                    Logger4.d("onFailed(" + result + "), " +
                            "failed to get valid token, err:" + result.getCode() +
                            ", msg:" + result.getMessage());
                    request.callback.onError(result.getCode());
                }
            });
        } else {
            sendRequest(request);
        }
    }

    /**
     * Used by the login action to restart a request with a fresh retry count.
     */
    kotlin.Unit retry(Request request) {
        processRequest(request, 0);
        return kotlin.Unit.INSTANCE;
    }


    private void sendRequest(final Request request) {
        List<String> checkName = new ArrayList<>();
        boolean profileRequested = false;

        switch (request.name) {
            case "getLiveTrackingToken":
                // The first entry is always the requested method name; later entries are extra
                // calls sent in the same request.
                checkName.add(request.name);

                // if user profile is null, get it from server too
                if (AppSettings.current.getUserProfile() == null) {
                    // The profile is only fetched together with the token when no profile is
                    // stored yet.
                    checkName.add("getUserProfile");
                    profileRequested = true;
                }

                break;
            default:
                // just add method which is called
                checkName.add(request.name);
                break;
        }

        // prepare result data
        request.results = new String[checkName.size()];
        // results is the list of server method names handed to ServerConnector.send.
        checkName.toArray(request.results);

        // try to return cached result, if there is any available.
        // Never do this when the user profile is requested too
        if (!profileRequested) {
            if (applyCachedResponse(request, null)) {
                return;
            }
        }

        // dispatch request properly
        dispatch(request);
    }

    private void dispatch(Request req){
        // The activity is read once and reused below, so the finishing check and showDialog refer
        // to the same object.
        AppActivity activity = Composite.read();

        // check if activity is finishing. If so, call requests ASYNC only
        if (req.mode == ExecutionMode.ASYNC_WITH_DIALOG && (activity == null || activity.isFinishing())) {
            // The wait dialog needs a live activity. Downgrading here guarantees activity is
            // non-null in the dialog branch below.
            req.mode = ExecutionMode.ASYNC;
        }

        // create executing task
        ServerTask r = new RequestStepHandler(this, req);

        // check that we are not trying to execute SYNC operation from UI
        // automatically convert method to ASYNC in this case.
        if (req.mode == ExecutionMode.SYNC && Threads.write.isUiThread()) {
            // A blocking call on the UI thread would stall it, so the request runs in the
            // background instead.
            Logger4.d("executeRequestStep3(), change style to ASYNC " +
                    "because of UI thread");
            req.mode = ExecutionMode.ASYNC;
        }

        // in case of asynchronous call
        if (req.mode == ExecutionMode.ASYNC) {
            new GroupExtractor(r, null).execute();

            // in case of asynchronous call with wait dialog
        } else if (req.mode == ExecutionMode.ASYNC_WITH_DIALOG) {
            Group dialog = new Group();
            dialog.write(r);
            activity.showDialog(dialog, "DIALOG_TAG_GET_DATA_FROM_SERVER");

            // call synchronous
        } else {
            // In sync mode the server call and the result delivery both run on the calling thread,
            // in this order.
            r.read(null);
            r.write();
        }
    }

    /**
     * @param cachedData
     * data received from the server, can be <code>null</code> !
     * @return true if cached result was applied, false otherwise.
     */
    boolean applyCachedResponse(Request request, OutputElement cachedData) {
        // Returns true only when the field this request expects is present. Then onSuccess has
        // already been called exactly once.
        switch (request.name) {
            case "purchaseItemVersion":
                // Purchase, verify, consume, cancel and voucher requests all answer with the
                // purchaseResult field.
                if (cachedData != null && cachedData.purchaseResult != null) {
                    request.callback.onSuccess(cachedData.purchaseResult);
                    return true;
                }
                break;

            case "getInAppPayload":
                if (cachedData != null && cachedData.info != null && cachedData.info.read() != null) {
                    request.callback.onSuccess(cachedData.info.read());
                    return true;
                }
                break;

            case "verifyInAppPurchase":
                if (cachedData != null && cachedData.purchaseResult != null) {
                    request.callback.onSuccess(cachedData.purchaseResult);
                    return true;
                }
                break;

            case "isAppUpdate":
                if (cachedData != null && cachedData.info != null) {
                    // A missing update text is delivered as "" rather than null, so callers always
                    // get a String.
                    if (StringUtils.isNotEmpty(cachedData.info.write())) {
                        request.callback.onSuccess(cachedData.info.write());
                    } else {
                        request.callback.onSuccess("");
                    }
                    return true;
                }
                break;

            case "downloadItemVersion":
                if (cachedData != null && cachedData.downloadResult != null) {
                    request.callback.onSuccess(cachedData.downloadResult);
                    return true;
                }
                break;

            case "getItemsForUpdate":
                if (cachedData != null &&
                        cachedData.getItemsForUpdate() != null) {
                    request.callback.onSuccess(
                            cachedData.getItemsForUpdate());
                    return true;
                }
                break;

            case "getLiveTrackingToken":
                if (cachedData != null && cachedData.info != null &&
                        StringUtils.hasText(cachedData.info.getLiveTrackingToken())) {
                    request.callback.onSuccess(cachedData.info.getLiveTrackingToken());
                    return true;
                }
                break;

            case "consumeItemVersion":
                if (cachedData != null && cachedData.purchaseResult != null) {
                    request.callback.onSuccess(cachedData.purchaseResult);
                    return true;
                }
                break;

            case "cancelItemSubscription":
                if (cachedData != null && cachedData.purchaseResult != null) {
                    request.callback.onSuccess(cachedData.purchaseResult);
                    return true;
                }
                break;

            case "consumeVoucher":
                if (cachedData != null && cachedData.purchaseResult != null) {
                    request.callback.onSuccess(cachedData.purchaseResult);
                    return true;
                }
                break;

            case "verifyLicense":
                if (cachedData != null) {
                    // Without a license the answer is always "". With one, missing info falls
                    // through to false and so becomes an error.
                    if (request.element.licenseData.hasLicense()) {
                        if (cachedData.info != null) {
                            request.callback.onSuccess(cachedData.info.getLicense());
                            return true;
                        }
                        break;
                    }
                    request.callback.onSuccess("");
                    return true;
                }
                break;

            case "getVoucherDetails":
                if (cachedData != null &&
                        cachedData.voucherDetails != null) {
                    request.callback.onSuccess(cachedData.
                            voucherDetails);
                    return true;
                }
                break;

            case "recommendTo":
                if (cachedData != null) {
                    // Any non-null data counts as success here, even when response itself is null.
                    request.callback.onSuccess(cachedData.response);
                    return true;
                }
                break;
            default:
                // Names without a case never succeed; RequestStepHandler turns the false result
                // into error 1819.
                Logger.write("handleDataRequest(" + request + ", " + ", " +
                        cachedData + "), request do not have defined handler");
                break;
        }

        return false;

    }

    /**
     * Only shows a user message; the callback is notified separately by the caller.
     */
    void notifyFailed(Request request, OutputStack response) {
        Logger4.d("notifyAboutFailedRequest(), response:" + response);
        if (response == null) {
            Logger.write("notifyAboutFailedRequest(), invalid response");
            return;
        }

        // check for any custom message that can be shown to user
        CharSequence msg = StatusMessages
                .getMessage(response.getStatus());
        // Statuses without a message text are only logged, even when the response is notifiable.
        if (!StringUtils.hasText(msg)) {
            Logger.write("notifyAboutFailedRequest(), no error message for user");
            return;
        }

        // check if we can notify user
        if (response.isNotifiable() && request.showError) {
            ErrorHandler.instance.write(msg);
        }
    }

    boolean isHandledStatus(int status) {
        switch (status) {
            // Only these two statuses continue to result parsing; every other status is reported
            // to the caller as an error.
            case 1:
            case 3021:

                return true;

            default:
                return false;
        }
    }

    /**
     * Class that wraps basic information about sending request.
     */
    static class Request {

        /**
         * Name of server method
         */
        final String name;

        /**
         * Callback for the caller.
         */
        final Callback callback;

        /**
         * Data for the request.
         */
        final OutputElement element;

        /**
         * Array of result entries.
         */
        String[] results;

        /**
         * Execution mode of the request.
         */

        private ExecutionMode mode;

        /**
         * Flag whether a valid token is needed before the request is sent.
         */
        private boolean needsToken;

        /**
         * Flag for showing error via ErrorHandler
         */
        boolean showError;

        /**
         * Every request starts with these defaults; the public entry points change only the mode.
         */
        Request(String name, Callback callback, OutputElement data) {
            this.name = name;
            this.callback = callback;
            this.element = data;
            this.results = null;
            // by default executed with wait dialog
            this.mode = ExecutionMode.ASYNC_WITH_DIALOG;
            // by default, "needsToken" is true
            this.needsToken = true;
            // by default, show error messages
            this.showError = true;
        }

    }


}
