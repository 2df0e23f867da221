package o;

public final class TitleTextBuilder extends UF {
    private TitleTextBuilder() {
        super(TitleText.getDefaultInstance());
    }

    TitleTextBuilder(SectionConfigSwitchMap sectionConfigSwitchMap) {
        this();
    }
}
