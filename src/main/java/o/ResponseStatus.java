/*
 * Holds a billing response code and a debug message, normally built through Builder, which copies
 * its fields into a new instance through the static setters.
 */
package o;

/**
 * Holds a response code and a debug message.
 */
public final class ResponseStatus {

    private int responseCode;
    private String debugMessage;

    @Override
    public String toString() {
        // The code is shown through BillingLog.toStatusName instead of as a raw number.
        return "Response Code: " + BillingLog.toStatusName(responseCode) + ", Debug Message: " + debugMessage;
    }

    static void setResponseCode(ResponseStatus response, int code) { response.responseCode = code; }

    static void setDebugMessage(ResponseStatus response, String message) { response.debugMessage = message; }

    public static Builder newBuilder() { return new Builder(); }

    public int getResponseCode() { return responseCode; }

    public String getDebugMessage() { return debugMessage; }

    public static class Builder {
        private int responseCode;
        private String debugMessage;

        /**
         * The message defaults to empty, so a status built without setDebugMessage has an empty
         * message, not null.
         */
        private Builder() { debugMessage = ""; }

        public Builder setResponseCode(int code) {
            responseCode = code;
            return this;
        }

        public Builder setDebugMessage(String message) {
            debugMessage = message;
            return this;
        }

        /**
         * Each call creates a new status, so one builder can produce several independent results.
         */
        public ResponseStatus build() {
            ResponseStatus status = new ResponseStatus();
            ResponseStatus.setResponseCode(status, responseCode);
            ResponseStatus.setDebugMessage(status, debugMessage);
            return status;
        }
    }
}
