/*
 * Protobuf-lite message whose DEFAULT_INSTANCE serves as the schema holder and the template for
 * builders. It holds several repeated lists, which start as shared empty lists, and scalar fields
 * whose presence is tracked in bitField. The static access methods let the builder change lists in
 * place: a list that cannot be modified is swapped for a mutable copy before it is written.
 */
package o;

import java.util.List;

public final class ConfigMessage extends GeneratedMessage {
    static final ConfigMessage DEFAULT_INSTANCE;
    private int bitField;
    private boolean enabled;
    RepeatedList entries = emptyRepeatedList();
    private RepeatedList extras = emptyRepeatedList();
    private RepeatedList keys = emptyRepeatedList();
    private String name = "";
    private RepeatedList options = emptyRepeatedList();
    RepeatedList items = emptyRepeatedList();
    private int sequence;
    private String tag = "";
    private long timestamp;
    private String version = "";

    private ConfigMessage() {
    }

    @Override
    protected final java.lang.Object dynamicMethod(int toDo, java.lang.Object arg0, java.lang.Object arg1) {
        // The operation code is shifted down by one. For example, a code of 4 gives i = 3, which
        // returns a new empty message. A result of 0 reports the message as initialized, 2 builds
        // the schema info, 4 returns a builder and 5 returns the default instance. Any other value
        // returns null.
        int i = toDo - 1;
        if (i == 0) {
            return (byte) 1;
        }
        if (i == 2) {
            java.lang.Object[] objArr = {"", "", "", "", "", Settings4.class, "", RemoteTrackList.class, "", ElementStore.class, "", "", "", AppInfo.class, "", RemoteConfig.class, ""};
            return newMessageInfo(DEFAULT_INSTANCE, "", objArr);
        } else if (i == 3) {
            return new ConfigMessage();
        } else {
            if (i == 4) {
                return new GroupBuilder(null);
            }
            if (i != 5) {
                return null;
            }
            return DEFAULT_INSTANCE;
        }
    }

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final List getKeysList() {
        return this.keys;
    }

    public final List getOptionsList() {
        return this.options;
    }

    public final int getItemsCount() {
        return this.items.size();
    }

    public final RemoteTrackList getItem(int index) {
        return (RemoteTrackList) this.items.get(index);
    }

    public final List getEntriesList() {
        return this.entries;
    }

    public final String getVersion() {
        return this.version;
    }

    public final List getExtrasList() {
        return this.extras;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Bit 1 of bitField records whether timestamp was set, and bit 2 records name. A timestamp of
     * 0 can therefore still count as present.
     */
    public final boolean hasTimestamp() {
        return (this.bitField & 1) != 0;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final boolean hasName() {
        return (this.bitField & 2) != 0;
    }

    static {
        // The default instance must be registered before newBuilder or parsing can find it.
        ConfigMessage configMessage = new ConfigMessage();
        DEFAULT_INSTANCE = configMessage;
        GeneratedMessage.registerDefaultInstance(ConfigMessage.class, configMessage);
    }

    static void access$500(ConfigMessage configMessage, int index, RemoteTrackList item) {
        // getClass() makes a null item fail with NullPointerException before the list is touched.
        item.getClass();
        RepeatedList currentItems = configMessage.items;
        // Lists that cannot be modified, such as the shared empty list, are copied first. The
        // index must lie within the current size.
        if (!currentItems.isModifiable()) {
            configMessage.items = GeneratedMessage.mutableCopy(currentItems);
        }
        configMessage.items.set(index, item);
    }

    static void access$600(ConfigMessage configMessage) {
        // This resets entries to the shared empty list rather than clearing it in place.
        configMessage.entries = emptyRepeatedList();
    }

    public static GroupBuilder newBuilder() {
        return (GroupBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final int getOptionsCount() {
        return this.options.size();
    }
}
