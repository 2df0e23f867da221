/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.device.iap) and the Appstore
 * app behind it, which purchases need (the SDK itself is served as
 * com.amazon.device:amazon-appstore-sdk 3.0.3). It answers unpaid: no user, no products, every purchase fails and
 * no receipt is ever returned.
 */
package com.amazon.device.iap.model;

public final class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }
}
