/*
 * Message type built on UM with one shared default instance, registered with UM when the class
 * loads; newBuilder gets a StateBuilder from that instance. It holds a mode, defaulting to
 * Ui.read, and raw state and count ints that the getters convert, never returning 0.
 */
package o;

public final class DetailState extends UM {
    private static final DetailState DEFAULT_INSTANCE;
    Ui mode = Ui.read;
    private int state;
    int count;

    static {
        DEFAULT_INSTANCE = new DetailState();
        UM.RemoteActionCompatParcelizer(DetailState.class, DEFAULT_INSTANCE);
    }

    private DetailState() {
    }

    static DetailState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static StateBuilder newBuilder() {
        return (StateBuilder) DEFAULT_INSTANCE.MediaSessionCompat$QueueItem();
    }

    public final Ui getMode() {
        return this.mode;
    }

    public final int getStateValue() {
        // stored state to enum value, unknown states become 1
        int value;
        // For example state 3 gives 5 and state 0 gives 2; state 1 has no case, falls to 0 and is
        // returned as 1.
        switch (this.state) {
            case 0:
                value = 2;
                break;
            case 2:
                value = 4;
                break;
            case 3:
                value = 5;
                break;
            case 4:
                value = 6;
                break;
            case 5:
                value = 7;
                break;
            default:
                value = 0;
                break;
        }
        if (value == 0) {
            return 1;
        }
        return value;
    }

    public final int getCountValue() {
        // A 0 from CountKind.read is reported as 1.
        int read = CountKind.read(this.count);
        return read == 0 ? 1 : read;
    }

    @Override // o.UM
    protected final java.lang.Object read(int method, java.lang.Object arg, java.lang.Object arg0) {
        // Dispatches on method minus one: method 1 gives byte 1, 3 the message info, 4 a new empty
        // instance, 5 a new builder, 6 the default instance; method 2 and any other value give
        // null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return UM.MediaBrowserCompat$CustomActionResultReceiver(DEFAULT_INSTANCE, "", new java.lang.Object[]{"", "", ""});
            case 3:
                return new DetailState();
            case 4:
                return new StateBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static DetailState defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static void setState(DetailState message, int i) {
        // Stores StateKind.getNumber(i), not i, so getStateValue sees the converted number.
        message.state = StateKind.getNumber(i);
    }

    static void setCount(DetailState message, int i) {
        message.count = CountKind.getNumber(i);
    }
}
