package o;

import android.content.Context;
import android.webkit.WebView;

/** Shows an HTML text in a web view, styled by a page style (see {@link PageStyle}). */
public class WebContentLoader {

    /**
     * Loads {@code html} with the CSS {@code style} into {@code webView}.
     *
     * @param bgColor background colour of the page (0: transparent)
     */
    public static void load(Context context, WebView webView, String html, String style, int bgColor) {
        webView.setBackgroundColor(bgColor);
        String page = "<html><head><meta charset=\"utf-8\"/><style>" + style + "</style></head><body>"
                + html + "</body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
