package o;

public final class TitleText extends UM {
    private static final TitleText DEFAULT_INSTANCE;
    private String title = "";

    static {
        DEFAULT_INSTANCE = new TitleText();
        UM.RemoteActionCompatParcelizer(TitleText.class, DEFAULT_INSTANCE);
    }

    private TitleText() {
    }

    static TitleText getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TitleText parseFrom(Ui byteSource, Uu uu) {
        return (TitleText) UM.IconCompatParcelizer(DEFAULT_INSTANCE, byteSource, uu);
    }

    public final String getTitle() {
        return this.title;
    }

    @Override // o.UM
    protected final java.lang.Object read(int method, java.lang.Object arg, java.lang.Object arg0) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return UM.MediaBrowserCompat$CustomActionResultReceiver(DEFAULT_INSTANCE, "", new java.lang.Object[]{""});
            case 3:
                return new TitleText();
            case 4:
                return new TitleTextBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static TitleText defaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
