/*
 * Message holding one nested ItemMessage, with a default instance registered at class load that
 * newBuilder and parseFrom start from. setItems rejects null, and getItems substitutes
 * ItemMessage's default when nothing is set.
 */
package o;

public final class ListMessage extends GeneratedMessage {
    private static final ListMessage DEFAULT_INSTANCE = new ListMessage();
    ItemMessage items;

    private ListMessage() {
    }

    static {
        GeneratedMessage.registerDefaultInstance(ListMessage.class, DEFAULT_INSTANCE);
    }

    public static ListBuilder newBuilder() {
        return (ListBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    static void setItems(ListMessage listMessage, ItemMessage obj) {
        // Throws NullPointerException for a null item before anything is stored.
        obj.getClass();
        listMessage.items = obj;
    }

    public static ListMessage parseFrom(ByteSource byteString, ExtensionRegistryLite extensionRegistryLite) {
        return (ListMessage) GeneratedMessage.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public final ItemMessage getItems() {
        ItemMessage obj = this.items;
        // An unset field is null, so the default ItemMessage is returned in its place.
        return obj == null ? ItemMessage.defaultInstance() : obj;
    }

    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        // Request numbers are shifted down by one. Request 2 and any unlisted value return null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{""});
            case 3:
                return new ListMessage();
            case 4:
                return new ListBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static ListMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
