package o;

public final class TitleBuilder extends UF {
    private TitleBuilder() {
        super(SectionConfig.getDefaultInstance());
    }

    TitleBuilder(TitleSwitchMap switchMap) {
        this();
    }

    public final TitleBuilder setTitle(TitleText titleText) {
        MediaBrowserCompat$SearchResultReceiver();
        SectionConfig.setTitle((SectionConfig) this.write, titleText);
        return this;
    }

    public final TitleBuilder setType(int i) {
        MediaBrowserCompat$SearchResultReceiver();
        SectionConfig.setType((SectionConfig) this.write, 0);
        return this;
    }
}
