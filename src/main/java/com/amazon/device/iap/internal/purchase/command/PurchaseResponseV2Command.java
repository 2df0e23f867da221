/*
 * Handles the success result of a version 2.0 purchase command. It follows the same
 * parse-and-respond path as the version 1.0 handler but has no pending-request check and stores no
 * receipts. Every call with a non-empty, parseable receipt builds a PurchaseResponse and sends it
 * through the context callback.
 */
package com.amazon.device.iap.internal.purchase.command;

import com.amazon.device.iap.internal.command.CommandContext;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.util.ReceiptParser;
import com.amazon.device.iap.internal.util.StringUtils;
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
 * This class clones PurchaseResponseV1Command. The major difference is PurchaseResponseV2Command
 * will not save pending receipts for consumable purchases.
 */
public final class PurchaseResponseV2Command extends PurchaseCommand {

    private static final String TAG = "a";

    /**
     * Constructor
     *
     * @param commandContext
     *            The {@link CommandContext}.
     */
    public PurchaseResponseV2Command(CommandContext commandContext) {
        super(commandContext, "2.0");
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
        // There is no pending check here, so requestId may be null when a missing or empty receipt
        // is answered with FAILED.
        if (StringUtils.isEmpty(receiptStr)) {
            respondWithStatus(userId, marketplace, requestId, RequestStatus.FAILED);
            return false;
        }

        // Malformed JSON or a missing orderStatus throws here, and @SneakyThrows lets the
        // exception propagate undeclared.
        final JSONObject receiptJSON = new JSONObject(receiptStr);
        final RequestStatus requestStatus =
                RequestStatus.safeValueOf(receiptJSON.getString("orderStatus"));

        Receipt receipt = null;
        // Only a SUCCESSFUL order is parsed into a Receipt. Any other status is passed on with a
        // null receipt, and a parse failure turns into a FAILED response and a false return.
        if (RequestStatus.SUCCESSFUL == requestStatus) {
            try {
                receipt = ReceiptParser.parse(receiptJSON, userId, requestId);
            } catch (Throwable t) {
                respondWithStatus(userId, marketplace, requestId, RequestStatus.FAILED);
                return false;
            }
        }

        // The response is sent whatever the request status is; its request ID comes from the
        // command context.
        final CommandContext commandContext = getCommandContext();
        final UserData userData = new UserDataBuilder().setUserId(userId).setMarketplace(marketplace).build();
        response = new PurchaseResponseBuilder()
                .setRequestId(commandContext.getRequestId())
                .setRequestStatus(requestStatus)
                .setUserData(userData)
                .setReceipt(receipt)
                .build();
        commandContext.getCallback().sendResponse(response);

        // True is returned whenever a response was built from the receipt, including
        // non-successful order statuses.
        return isSuccess;
    }

}
