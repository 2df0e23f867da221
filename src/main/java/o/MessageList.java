/*
 * MessageList holds a single list of Message objects with a shared DEFAULT_INSTANCE registered
 * with anb at class load. A package helper appends one Message after a null check and a
 * copy-on-write swap, and read() hands out a MessageListBuilder from the default instance.
 */
package o;

import java.util.List;

public final class MessageList extends anb {
    static final MessageList DEFAULT_INSTANCE;
    /**
     * Starts from anb.registerForActivityResult(), the same factory Catalog uses for its ang
     * fields.
     */
    private ang messages = registerForActivityResult();

    static {
        MessageList messageList = new MessageList();
        DEFAULT_INSTANCE = messageList;
        anb.RemoteActionCompatParcelizer(MessageList.class, messageList);
    }

    private MessageList() {
    }

    static void MediaBrowserCompat$CustomActionResultReceiver(MessageList messageList, Message message) {
        // getClass() throws NullPointerException on a null message, before any list is touched.
        message.getClass();
        ang messages = messageList.messages;
        // When write() is false, the list is swapped for a copy first, so the add always lands in
        // the list held by the field afterwards.
        if (!messages.write()) {
            messageList.messages = anb.MediaBrowserCompat$CustomActionResultReceiver(messages);
        }
        messageList.messages.add(message);
    }

    public static MessageListBuilder read() {
        return (MessageListBuilder) DEFAULT_INSTANCE.startIntentSenderForResult();
    }

    /**
     * Same request codes as Catalog: 1 gives byte 1, 3 gives read(...) with Message.class in its
     * array, 4 a new MessageList, 5 a new MessageListBuilder, 6 DEFAULT_INSTANCE, and any other
     * code null.
     */
    @Override
    protected final java.lang.Object IconCompatParcelizer(int i, java.lang.Object obj, java.lang.Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                return read(DEFAULT_INSTANCE, "", new java.lang.Object[]{"", Message.class});
            } else if (i2 == 3) {
                return new MessageList();
            } else {
                if (i2 == 4) {
                    return new MessageListBuilder(null);
                }
                if (i2 != 5) {
                    return null;
                }
                return DEFAULT_INSTANCE;
            }
        } else {
            return (byte) 1;
        }
    }

    /**
     * Cast to Message; an index out of range fails in the list's get.
     */
    public final Message MediaBrowserCompat$CustomActionResultReceiver(int i) {
        return (Message) this.messages.get(i);
    }

    public final List MediaBrowserCompat$CustomActionResultReceiver() {
        return this.messages;
    }
}
