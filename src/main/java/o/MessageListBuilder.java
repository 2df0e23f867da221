/*
 * MessageListBuilder fills a MessageList starting from its default instance. It builds each
 * MessageBuilder into a Message and appends it through MessageList's package helper.
 */
package o;

public final class MessageListBuilder extends amW {
    private MessageListBuilder() {
        super(MessageList.DEFAULT_INSTANCE);
    }

    MessageListBuilder(FieldTypeMap baseMessage) {
        this();
    }

    public final MessageListBuilder RemoteActionCompatParcelizer(MessageBuilder messageBuilder) {
        addOnTrimMemoryListener();
        // initViewTreeOwners() builds the nested message; a null result would fail the helper's
        // null check.
        MessageList.MediaBrowserCompat$CustomActionResultReceiver((MessageList) this.MediaBrowserCompat$CustomActionResultReceiver, (Message) messageBuilder.initViewTreeOwners());
        return this;
    }

    public final Message read(int i) {
        return ((MessageList) this.MediaBrowserCompat$CustomActionResultReceiver).MediaBrowserCompat$CustomActionResultReceiver(i);
    }
}
