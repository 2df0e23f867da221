/*
 * Handles the success result of a version 1.0 purchase command. It reads the user ID, marketplace
 * and receipt JSON from the result data. Only when the command's request ID is still registered as
 * pending does it build a PurchaseResponse and send it through the context callback; otherwise it
 * tells the callback the request is unknown. A successful consumable receipt is also saved to
 * PendingReceiptStore. An empty receipt or a receipt that fails to parse produces a FAILED
 * response through respondWithStatus, and the method returns false.
 */
package com.amazon.device.iap.internal.purchase.command;

import com.amazon.device.iap.internal.command.CommandContext;
import com.amazon.device.iap.internal.pending.PendingReceiptStore;
import com.amazon.device.iap.internal.pending.PendingRequestRegistry;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.util.ReceiptParser;
import com.amazon.device.iap.internal.util.StringUtils;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseResponse.RequestStatus;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.venezia.command.SuccessResult;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;
import app.Logger4;

/**
 * <code>PurchaseResponseV1Command</code> manages the caller response for a purchase request
 * in command version 1.0.
 */
public final class PurchaseResponseV1Command extends PurchaseCommand {

    private static final String TAG = "b";

    /**
     * Constructor
     *
     * @param commandContext
     *            The {@link CommandContext}.
     */
    public PurchaseResponseV1Command(CommandContext commandContext) {
        super(commandContext, "1.0");
    }

    /**
     * Parses the raw receipt string again and stores it with the request, user and receipt IDs.
     * Any error from parsing or saving is logged and swallowed, so the caller's response is still
     * sent.
     */
    private void savePendingReceipt(final String requestId, final String userId, final String receiptStr) {
        // Defend against incomplete requests.
        if (requestId == null || userId == null || receiptStr == null) {
            return;
        }

        try {
            final JSONObject receiptJSON = new JSONObject(receiptStr);
            final RequestStatus requestStatus =
                    RequestStatus.safeValueOf(receiptJSON.getString("orderStatus"));
            // Only successful orders are stored; any other status leaves the store untouched.
            if (RequestStatus.SUCCESSFUL == requestStatus) {
                final Receipt receipt = ReceiptParser.parse(receiptJSON, userId, requestId);

                PendingReceiptStore.getInstance().save(requestId, userId, receipt.getReceiptId(), receiptStr);
            }
        } catch (Throwable t) {
            Logger4.e(null, TAG, "Error in savePendingReceipt: " + t);
        }
    }

    /**
     * On success, respond to the caller.
     *
     * @param result        Success result containing the response.
     */
    @Override
    @SneakyThrows
    public boolean handleSuccess(final SuccessResult result) {
        boolean isSuccess = true;

        PurchaseResponse response;

        final Map<String, Object> data = result.getData();
        Logger4.d(TAG, "data: " + data);

        // Get request ID from the command
        final String requestId = (String) getCommandData().get("requestId");

        final String userId = (String) data.get("userId");
        final String marketplace = (String) data.get("marketplace");

        // Purchase receipt
        final String receiptStr = (String) data.get("receipt");

        // Determine if this request expects a response.
        if (requestId != null && PendingRequestRegistry.getInstance().isPending(requestId)) {
            // A missing or empty receipt is answered with FAILED, and false reports that the
            // result was not handled as a success.
            if (StringUtils.isEmpty(receiptStr)) {
                respondWithStatus(userId, marketplace, requestId, RequestStatus.FAILED);
                return false;
            }

            // Malformed JSON or a missing orderStatus makes JSONObject throw; @SneakyThrows lets
            // that exception leave handleSuccess without being declared.
            final JSONObject receiptJSON = new JSONObject(receiptStr);
            final RequestStatus requestStatus =
                    RequestStatus.safeValueOf(receiptJSON.getString("orderStatus"));

            // The receipt stays null for any status other than SUCCESSFUL, so the response carries
            // the status without a receipt.
            Receipt receipt = null;
            if (RequestStatus.SUCCESSFUL == requestStatus) {
                try {
                    receipt = ReceiptParser.parse(receiptJSON, userId, requestId);
                } catch (Throwable t) {
                    respondWithStatus(userId, marketplace, requestId, RequestStatus.FAILED);
                    return false;
                }

                // Save pending receipt for consumable products only
                if (ProductType.CONSUMABLE == receipt.getProductType()) {
                    savePendingReceipt(requestId, userId, receiptStr);
                }
            }

            final CommandContext commandContext = getCommandContext();
            final UserData userData = new UserDataBuilder().setUserId(userId).setMarketplace(marketplace).build();
            // The response takes its request ID from the command context, while the pending check
            // above uses the requestId from the command data.
            response = new PurchaseResponseBuilder()
                    .setRequestId(commandContext.getRequestId())
                    .setRequestStatus(requestStatus)
                    .setUserData(userData)
                    .setReceipt(receipt)
                    .build();
            commandContext.getCallback().sendResponse(response);
        } else {
            getCommandContext().getCallback().notifyUnknownRequest();
        }

        // This is reached after either a response or an unknown-request notice, and both return
        // true.
        return isSuccess;
    }

}
