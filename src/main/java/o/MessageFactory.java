/*
 * Builds request and session messages from their builders, setting a code and, for sessions, a
 * nested info built from a purchase session.
 */
package o;

public final class MessageFactory {
    public static RequestMessage createRequest(int i) {
        RequestMessageBuilder builder = RequestMessage.newBuilder();
        builder.setCode(i);
        // The result of build is cast to the concrete message type expected by callers.
        return (RequestMessage) builder.build();
    }

    public static SessionMessage createSessionMessage(int i, int i2, PurchaseSession purchaseSession) {
        SessionMessageBuilder builder = SessionMessage.newBuilder();
        SessionInfoBuilder infoBuilder = SessionInfo.newBuilder();
        infoBuilder.setKey(purchaseSession.getKey());
        infoBuilder.setValue(purchaseSession.getValue());
        infoBuilder.setValue(i);
        builder.setInfo(infoBuilder);
        builder.setCode(i2);
        return (SessionMessage) builder.build();
    }
}
