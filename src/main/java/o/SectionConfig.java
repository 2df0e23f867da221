package o;

public final class SectionConfig extends UM {
    private static final SectionConfig DEFAULT_INSTANCE;
    int type;
    TitleText title;

    static {
        DEFAULT_INSTANCE = new SectionConfig();
        UM.RemoteActionCompatParcelizer(SectionConfig.class, DEFAULT_INSTANCE);
    }

    private SectionConfig() {
    }

    static SectionConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TitleBuilder newBuilder() {
        return (TitleBuilder) DEFAULT_INSTANCE.MediaSessionCompat$QueueItem();
    }

    public static SectionConfig parseFrom(Ui byteSource, Uu uu) {
        return (SectionConfig) UM.IconCompatParcelizer(DEFAULT_INSTANCE, byteSource, uu);
    }

    static void setTitle(SectionConfig config, TitleText title) {
        title.getClass();
        config.title = title;
    }

    public final TitleText getTitle() {
        TitleText titleText = this.title;
        return titleText == null ? TitleText.defaultInstance() : titleText;
    }

    public final int getType() {
        return this.type;
    }

    @Override // o.UM
    protected final java.lang.Object read(int method, java.lang.Object arg, java.lang.Object arg0) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return UM.MediaBrowserCompat$CustomActionResultReceiver(DEFAULT_INSTANCE, "", new java.lang.Object[]{"", ""});
            case 3:
                return new SectionConfig();
            case 4:
                return new TitleBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static void setType(SectionConfig config, int i) {
        config.type = 0;
    }
}
