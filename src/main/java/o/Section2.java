/*
 * Message type built on UM holding a Divider and an int type, with a shared default instance
 * registered with UM at class load. Changes go through SectionBuilder, which uses the static
 * setters here; parseFrom hands the default instance and both arguments to
 * UM.IconCompatParcelizer.
 */
package o;

public final class Section2 extends UM {
    private static final Section2 DEFAULT_INSTANCE;
    Divider divider;
    int type;

    static {
        DEFAULT_INSTANCE = new Section2();
        UM.RemoteActionCompatParcelizer(Section2.class, DEFAULT_INSTANCE);
    }

    private Section2() {
    }

    static Section2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SectionBuilder newBuilder() {
        return (SectionBuilder) DEFAULT_INSTANCE.MediaSessionCompat$QueueItem();
    }

    public static Section2 parseFrom(Ui byteSource, Uu uu) {
        return (Section2) UM.IconCompatParcelizer(DEFAULT_INSTANCE, byteSource, uu);
    }

    static void setDivider(Section2 section, Divider divider) {
        // getClass() throws NullPointerException for a null divider before anything is stored.
        divider.getClass();
        section.divider = divider;
    }

    public final Divider getDivider() {
        Divider divider = this.divider;
        // Never returns null: an unset divider reads as Divider's default instance.
        return divider == null ? Divider.defaultInstance() : divider;
    }

    public final int getType() {
        return this.type;
    }

    @Override // o.UM
    protected final java.lang.Object read(int method, java.lang.Object arg, java.lang.Object arg0) {
        // Same dispatch as the other UM messages: method 1 gives byte 1, 3 the message info, 4 a
        // new Section2, 5 a new SectionBuilder, 6 the default instance, others null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return UM.MediaBrowserCompat$CustomActionResultReceiver(DEFAULT_INSTANCE, "", new java.lang.Object[]{"", ""});
            case 3:
                return new Section2();
            case 4:
                return new SectionBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static void setType(Section2 section, int i) {
        section.type = i;
    }
}
