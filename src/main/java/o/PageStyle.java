package o;

/**
 * Style of a point's description shown in a web view: the page's text and link colours of the
 * current theme.
 */
public class PageStyle {

    private final ProfileRecord point;

    public PageStyle(ProfileRecord point) {
        this.point = point;
    }

    /** The CSS of the page. */
    public String get() {
        int text = ThemeColors.INSTANCE.getTitle();
        int link = ThemeColors.INSTANCE.getAccent();
        return "body{margin:0;padding:0;color:" + css(text) + ";}a{color:" + css(link) + ";}"
                + "img{max-width:100%;height:auto;}";
    }

    private static String css(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
