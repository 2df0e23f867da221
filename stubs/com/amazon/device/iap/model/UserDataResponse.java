/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.device.iap) and the Appstore
 * app behind it, which purchases need (the SDK itself is served as
 * com.amazon.device:amazon-appstore-sdk 3.0.3). It answers unpaid: no user, no products, every purchase fails and
 * no receipt is ever returned.
 */
package com.amazon.device.iap.model;

public final class UserDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData userData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return "UserDataResponse[" + requestStatus + "]";
    }
}
