/*
 * Shows a web page, raw HTML or an HTML file in a WebView, either inline in the layout or inside a
 * custom dialog, with fading zoom and back controls. Static helpers build the argument Bundle.
 * generateView creates the WebView, its settings, listeners and FragmentWebViewClient, then
 * onViewCreated decodes the arguments, optionally injects a script and loads the content. A static
 * list of PageState entries, shared by all instances, keeps scroll and zoom per page: onPause
 * saves into it and the client restores from it after loading. Listener classes from the common
 * package reach the private handlers through the static bridge methods at the end.
 */
package com.dradenia.locus.gui.fragments;

import common.CustomDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import common.BackClickListener;
import common.BackKeyListener;
import o.BaseActivity;
import common.Base64Codec;
import app.DialogBuilder;
import common.DialogCancelListener;
import common.ErrorViewFactory;
import o.FabHelper;
import o.IntentHelper;
import o.FileUtils;
import common.GeocacheData;
import common.ImageDownloader;
import common.KeyListenerAttacher;
import common.LongClickListener;
import common.AnimationType;
import o.AppSettings;
import o.ResourceUtils;
import o.StringUtils;
import common.ViewStyler;
import common.WebContentLoader;
import common.WebViewTouchListener;
import common.ZoomInClickListener;
import common.ZoomOutClickListener;
import app.Logger4;

/**
 * Fragment that displays web content in a {@link WebView}, inline or as a dialog.
 *
 */
public class WebViewFragment extends DialogFragmentEx {

    /**
     * Cache of recently visited page states.
     */
    private static final List<PageState> pageStates = new ArrayList<>();

    // content
    private String url;
    /**
     * Decoded HTML; it persists between onViewCreated calls, so arguments without data leave the
     * previous content in place.
     */
    private String data;
    /**
     * Read from the arguments in generateView; when non-empty it is the preferred page ID and
     * turns on image interception in the client.
     */
    String cacheCode;
    /**
     * True from onCreate until generateView reads the autoLoad argument.
     */
    boolean autoLoad;

    // UI
    ProgressBar progressBar;
    /**
     * Starts INVISIBLE; handleTouch fades it in and the hide runnable fades it out.
     */
    LinearLayout controlsLayout;
    ImageButton backButton;
    WebView webView;
    /**
     * Created lazily by getWebViewClient and dropped in onDestroyView, so a new view gets a fresh
     * client.
     */
    private WebViewClient webViewClient;

    // current page state
    PageState pageState;
    /**
     * Latest zoom reported by onScaleChanged, copied into pageState on pause.
     */
    float scale;
    /**
     * When set, the next finished load reruns onViewCreated instead of restoring scroll and zoom.
     */
    boolean needsReload;

    /**
     * Copied from the settings on each onViewCreated and lowered from 2 to 1 for a redirect page;
     * the client serves offline image files only while it is 2.
     */
    int offlineMode;
    /**
     * Host activity, cast in onCreate; its handler schedules the hiding of the controls.
     */
    BaseActivity activity;

    @Override
    public boolean isAutoDisplayEnabled() {
        return false;
    }

    /**
     * Receives the message that requestFocusNodeHref fills in handleLongClick; the link target is
     * in its data bundle under url.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = (String) msg.getData().get("url");
            if (StringUtils.isNotEmpty(url)) {
                IntentHelper.openUrl(getActivity(), url);
            }
        }
    };

    /**
     * One shared instance, so scheduleHideControls can cancel a pending hide before posting a new
     * one.
     */
    private final Runnable hideControlsRunnable = new HideControlsRunnable(this);

    /**
     * Create arguments needed to instantiate object of this class.
     *
     * @param title       title of the dialog
     * @param htmlContent URL of the page to display
     * @return corresponding arguments to use
     */
    public static Bundle createArgs(String title, String htmlContent) {
        // An empty title or URL is left out, so createDialog2 falls back to the default title and
        // onViewCreated to an empty URL.
        Bundle args = new Bundle();
        if (StringUtils.isNotEmpty(title))
            args.putString("title", title);
        if (StringUtils.isNotEmpty(htmlContent)) {
            args.putString("url", htmlContent);
        }
        return args;
    }

    /**
     * The HTML is Base64-encoded into a byte array and decoded again in onViewCreated, where url
     * is passed with it to WebContentLoader.load.
     */
    public static Bundle createDataArgs(String url, String data, boolean autoLoad) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(url))
            args.putString("url", url);
        if (!TextUtils.isEmpty(data))
            args.putByteArray("data", Base64Codec.instance.encode(data));
        args.putBoolean("autoLoad", autoLoad);
        return args;
    }

    /**
     * Create arguments needed to instantiate object of this class from specified file.
     *
     * @param htmlFile file containing HTML content to display
     * @return corresponding arguments to use
     */
    public static Bundle createFileArgs(File htmlFile, boolean autoLoad) {
        Bundle args = new Bundle();
        // A null or missing file leaves only the autoLoad flag in the arguments.
        if (htmlFile != null && htmlFile.exists()) {
            // The base is the file's parent directory with a trailing slash, e.g. /data/pages/ for
            // /data/pages/a.html, so relative references can resolve against that directory.
            args.putString("url", "file://" + htmlFile.getParentFile().getAbsolutePath() + "/");
            // The bytes are turned into text with the platform default charset.
            String data = new String(FileUtils.instance.readFile(htmlFile));
            args.putByteArray("data", Base64Codec.instance.encode(data));
        }
        args.putBoolean("autoLoad", autoLoad);
        return args;
    }

    /**
     * Add parameter for javascript injection
     *
     * @param args    arguments to add parameter to
     * @param content javascript as String
     */
    public static void addParameterInjectJavascript(Bundle args, String content) {
        // Null or empty input is logged and ignored, leaving the arguments unchanged.
        if (args == null || content == null || content.length() == 0) {
            Logger4.w("WebViewFragment", "addParameterInjectJavascript(" + args + ", " + content + ")");
            return;
        }

        // onViewCreated inserts this text just before the closing head tag of HTML data; URL-only
        // arguments ignore it.
        args.putString("injectJavascript", content);
    }

    public static void addParameterGeocacheData(Bundle args, GeocacheData gcd) {
        if (args == null || gcd == null) {
            Logger4.w("WebViewFragment", "addParameterGeocacheData(" + args + ", "
                    + gcd + "),invalid source data");
            return;
        }

        // The cache code later becomes the page ID and turns on cached image handling in the
        // client.
        args.putString("cacheCode", gcd.getCacheCode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        activity = (BaseActivity) getActivity();
        needsReload = false;
        // Default used when generateView finds no arguments.
        autoLoad = true;
    }

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
    // Inline mode returns a bare Dialog; the content then comes from onCreateView.
    if (getDisplayStyle() == DisplayStyle.INLINE) {
            return new Dialog(activity);
        } else {
            CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(getContext(), true);
            // requireArguments throws when the fragment has no arguments; the title falls back to
            // the web_page string.
            dialogBuilder.setTitle(requireArguments()
            .getString("title", ResourceUtils.get(R.string.web_page)), R.drawable.ic_www);
            dialogBuilder.setOnCancelListener(new DialogCancelListener(this));

            // Built without a parent container because the dialog hosts the view.
            View view = generateView(LayoutInflater.from(getContext()), null);
            dialogBuilder.setView(view, true);
            final DialogBuilder dialog = dialogBuilder.build(getDisplayStyle() == DisplayStyle.FULLSCREEN
                    ? DialogBuilder.Style.FULLSCREEN : DialogBuilder.Style.MAX_WH);

            attachKeyListener(dialog.getView());
            return dialog;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Dialog styles return null here because createDialog2 already built the view.
    if (getDisplayStyle() == DisplayStyle.INLINE) {
            return generateView(inflater, container);
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved into the static list, which outlives this instance, so a later visit to the same
        // page can restore it.
        saveCurrentPageState();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private View generateView(LayoutInflater inflater, ViewGroup container) {
        // inflate view
        RelativeLayout rootView;
        // If inflation fails, an error layout is returned and none of the view fields are set.
        try {
            rootView = (RelativeLayout) inflater.inflate(R.layout.webview_fragment, container, false);
        } catch (Exception e) {
            Logger4.e(e, "generateView(" + inflater + ", " + container + ")");

            LinearLayout layoutError = ErrorViewFactory.createView(getActivity());
            ErrorViewFactory.setMessage(layoutError, "Problem with WebView, update over Google Play");
            return layoutError;
        }

        // prepare layout controls
        progressBar = rootView.findViewById(R.id.progress_bar);

        // buttons
        controlsLayout = rootView.findViewById(R.id.linear_layout_controls);
        backButton = controlsLayout.findViewById(R.id.button_back);
        backButton.setImageResource(R.drawable.ic_arrow_complex_left);
        ImageButton fullscreenButton = controlsLayout.findViewById(R.id.button_zoom_in);
        fullscreenButton.setImageResource(R.drawable.ic_zoom_in);
        ImageButton shareButton = controlsLayout.findViewById(R.id.button_zoom_out);
        shareButton.setImageResource(R.drawable.ic_zoom_out);

        // web view
        webView = rootView.findViewById(R.id.web_view);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // JavaScript is on, file URLs may load but may not reach other files or origins, nothing
        // is cached, and mixed content is always allowed.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Feeds load progress to the bar that onPageStarted shows and onPageFinished hides.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });

        // load passed arguments
        Bundle args = getArguments();
        // Read before the client is attached and content loaded, because the client's interception
        // checks cacheCode and autoLoad.
        if (args != null) {
            autoLoad = args.getBoolean("autoLoad", true);
            cacheCode = args.getString("cacheCode");
        }
        webView.setWebViewClient(getWebViewClient());
        webView.setOnKeyListener(new BackKeyListener(this));
        webView.setOnLongClickListener(new LongClickListener(this));

        // Pinch zoom stays enabled while the built-in zoom overlay is hidden; the custom buttons
        // take its place.
        webSettings.setDisplayZoomControls(false);
        controlsLayout.setVisibility(View.INVISIBLE);
        // Touch-triggered controls are skipped only when allowZoomButtons is explicitly false.
        if (args == null || args.getBoolean("allowZoomButtons", true))
            webView.setOnTouchListener(new WebViewTouchListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        fullscreenButton.setOnClickListener(new ZoomInClickListener(this));
        shareButton.setOnClickListener(new ZoomOutClickListener(this));

        // attach loader
        WebContentLoader.instance.attach(webView);

        // process content to open
        onViewCreated(getArguments());

        // apply styles
        ViewStyler.apply(webView);
        return rootView;
    }
    /**
     * Back is consumed on both press and release but acts only on release; volume keys zoom only
     * when the hardware control setting equals the custom value, otherwise they fall through to
     * the system.
     */
    private boolean handleHardwareKey(View view, int keyCode, KeyEvent event) {
        final int action = event.getAction();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == KeyEvent.ACTION_UP) {
                goBack();
            }
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (AppSettings.instance.getConfig().getHardwareControl().equals(ResourceUtils.get(R.string.VALUE_HARDWARE_CONTROL_CUSTOM))) {
                    if (action == KeyEvent.ACTION_UP) {
                        zoomIn();
                    }
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (AppSettings.instance.getConfig().getHardwareControl().equals(ResourceUtils.get(R.string.VALUE_HARDWARE_CONTROL_CUSTOM))) {
                    if (action == KeyEvent.ACTION_UP) {
                        zoomOut();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A plain link opens at once; for an image inside a link, requestFocusNodeHref delivers the
     * target to handler later. Other hit types are not consumed.
     */
    private boolean handleLongClick(View view) {
        final WebView.HitTestResult result = webView.getHitTestResult();
        Logger4.d("WebView", "onLongClick(), res:" + result.getType() + ", extra:" + result.getExtra());
        switch (result.getType()) {
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                IntentHelper.openUrl(requireActivity(), result.getExtra());
                return true;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                final Message message = handler.obtainMessage();
                webView.requestFocusNodeHref(message);
                return true;
        }
        return false;
    }

    /**
     * Every touch shows the controls and restarts the hide timer; returning false lets the WebView
     * still scroll and zoom.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        if (controlsLayout.getVisibility() != View.VISIBLE) {
            FabHelper.animate(controlsLayout, AnimationType.Kind.ALPHA);
        }
        scheduleHideControls();
        return false;
    }

    private void handleBackClick(View view) {
        goBack();
    }

    private void handleZoomIn(View view) {
        zoomIn();
    }

    private void handleZoomOut(View view) {
        zoomOut();
    }

    /**
     * Do all rendering after view creation.
     *
     * @param args arguments fragment was initialized with
     */
    final void onViewCreated(Bundle args) {
        // This overload takes only the arguments Bundle; it is called from generateView and from
        // the client when needsReload is set, not by the fragment lifecycle.
        if (args == null) {
            Logger4.w("WebViewFragment", "onViewCreated(), incorrect arguments");
            return;
        }
        String injectJavascript = "";

        //Load data
        url = args.getString("url", "");

        //Load HTML content
        if (args.containsKey("data")) {
            data = Base64Codec.instance.decode(args.getByteArray("data"));
        }

        //Load scripts to inject
        if (args.containsKey("injectJavascript")) {
            injectJavascript = args.getString("injectJavascript");
        }

        //Insert script
        if (data != null && data.length() > 0 && injectJavascript != null && injectJavascript.length() > 0) {
            // Example: <html><head></head><body>x</body> with script S becomes
            // <html><head>S</head><body onLoad="editPage()" >x</body>; a missing tag skips its
            // step, and a tag at index 0 is treated as missing.
            StringBuilder sb = new StringBuilder();
            int pos = 0;
            int headEndIndex = data.indexOf("</head>");
            if (headEndIndex > 0) {
                sb.append(data.substring(0, headEndIndex));
                sb.append(injectJavascript);
                sb.append("</head>");
                // 7 is the length of </head>, so pos points just past it.
                pos = headEndIndex + 7;
            }
            // The search starts at pos, so a body tag is looked for only after the head.
            int bodyTagStart = data.indexOf("<body", pos);
            if (bodyTagStart > 0) {
                sb.append(data.substring(pos, bodyTagStart));
                sb.append("<body onLoad=\"editPage()\" ");
                // 5 skips <body, so the tag's own attributes and closing > follow the added
                // attribute.
                pos = bodyTagStart + 5;
            }
            sb.append(data.substring(pos));
            data = sb.toString();
        }

        //Load page
        offlineMode = AppSettings.instance.getGcConfig().getOfflineMode();
        // A page that only redirects by meta refresh to this prefix drops offlineMode from 2 to 1,
        // so its images are not served from offline files.
        if (StringUtils.isNotEmpty(data) && offlineMode == 2 && data.contains("<meta http-equiv=\"refresh\" content=\"0;url=http://coord.info/")) {
            offlineMode = 1;
        }

        // Inline data wins over the URL; with neither, nothing is loaded, though a page state may
        // still be found.
        if (StringUtils.isNotEmpty(data)) {
            WebContentLoader.instance.load(webView, url, data);
        } else if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }

        // try to find corresponding page state
        pageState = findOrCreatePageState();
    }

    // try find state of this page, we might already have been here
    private PageState findOrCreatePageState() {
        // try to get corresponding page ID
        String pageId;
        // ID priority is cacheCode, then URL, then data length, e.g. 5000 characters give
        // page_length:5000; no content means no state.
        if (StringUtils.isNotEmpty(cacheCode)) {
            pageId = cacheCode;
        } else if (StringUtils.isNotEmpty(url)) {
            pageId = url;
        } else if (StringUtils.isNotEmpty(data)) {
            pageId = "page_length:" + data.length();
        } else {
            return null;
        }

        // try to load page state
        PageState ps = null;
        for (int i = 0; i < pageStates.size(); i++) {
            // Page IDs are matched ignoring case.
            if (pageStates.get(i).pageId.equalsIgnoreCase(pageId)) {
                ps = pageStates.get(i);
                break;
            }
        }
        // New states go to the front and found ones keep their place, so pruning drops the
        // oldest-created entries, not the least recently used.
        if (ps == null) {
            ps = new PageState(pageId);
            pageStates.add(0, ps);
        }

        // prune stale page states
        final int MAX_CACHE_SIZE = 10;
        if (pageStates.size() > MAX_CACHE_SIZE) {
            // With 11 entries, the one at index 10 is removed.
            pageStates.subList(MAX_CACHE_SIZE, pageStates.size()).clear();
        }

        return ps;
    }

    private void saveCurrentPageState() {
        // Nothing is saved for pages without an ID.
        if (pageState != null) {
            pageState.scrollPosition = computeScrollPosition(webView);
            pageState.scale = scale;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearWebViewClient();
    }

    private void zoomIn() {
        webView.zoomIn();
        scheduleHideControls();
    }

    private void zoomOut() {
        webView.zoomOut();
        scheduleHideControls();
    }
    
    private boolean goBack() {
        boolean goBack = webView.canGoBack();

        // do not go back past the initially loaded page, close instead
        if (StringUtils.isNotEmpty(url) && webView.getUrl() != null && (url.replace("/?", "?").equalsIgnoreCase(webView.getUrl().replace("/?", "?")))) {
            // Both sides drop the slash before ?, so a/b/?x=1 and a/b?x=1 count as the start page.
            Logger4.d("goBack(), root page reached, back not possible");
            goBack = false;
        }
        
        if (goBack) {
            webView.goBack();
        } else {
            // With no history, or at the start page, the fragment closes instead.
            dismiss();
        }
        // The back event is always reported as handled.
        return true;
    }

    private void attachKeyListener(final View dialogView) {
        dialogView.setOnKeyListener(new KeyListenerAttacher(this));
    }

    /**
     * Back is consumed on press and acts on release; any other key passes through.
     */
    private boolean handleBackKey(View view, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return goBack();
            }
            return true;
        }
        return false;
    }
    // relative scroll position of the web view content
    private float computeScrollPosition(WebView view) {
        final float top = view.getTop();
        final float contentHeight = view.getContentHeight();
        // Offset from the view's top divided by content height, e.g. scrollY 575, top 100 and
        // height 2000 give 0.2375.
        return (view.getScrollY() - top) / contentHeight;
    }

    private void scheduleHideControls() {
        // Cancel then repost, so the controls hide 2.5 s after the last touch or zoom, not after
        // the first.
        activity.handler.removeCallbacks(hideControlsRunnable);
        activity.handler.postDelayed(hideControlsRunnable, 2500);
    }

    // Stored scroll position and scale of a page
    static class PageState {

        /**
         * Back to 1x zoom at the top, the values restoreState treats as nothing to restore.
         */
        final void reset() {
            scrollPosition = 0f;
            scale = 1f;
        }
        
        private PageState(String pageId) {
            this.pageId = pageId;
            reset();
        }

        float scrollPosition = 0f;
        /**
         * Overwritten by reset in the constructor, so every new state starts at scale 1.
         */
        float scale = 0f;
        String pageId;

        @Override
        public String toString() {
            return "PageVisible [pageId: "  + pageId + ", pageScroll: " + scrollPosition + ", pageScale: " + scale + "]";
        }
    }

    /**
     * Image response whose stream is opened only when the WebView asks for data; a missing file is
     * downloaded to that path first.
     */
    static class GcImageResourceResponse extends WebResourceResponse {

        private final File file;
        private final String url;
        GcImageResourceResponse(String url, File file) {
            // No stream is passed here because getData supplies it.
            super("image/*", "UTF-8", null);
            this.url = url;
            this.file = file;
        }

        @Override
        public InputStream getData() {
            InputStream is = null;
            try {
                if (!FileUtils.instance.exists(file)) {
                    Logger4.d("WebViewFragment", "GcImageResourceResponse(" + url + ", " + file + "), loading from Uri");
                    // The download runs on whichever thread calls getData.
                    ImageDownloader.instance.download(url, -1, file);
                } else {
                    Logger4.d("WebViewFragment", "GcImageResourceResponse(" + url + ", " + file + "), offline image exists");
                }
                // Rechecked after the download; if the file is still missing, null is returned.
                if (FileUtils.instance.exists(file)) {
                    is = new FileInputStream(file);
                }
            } catch (final FileNotFoundException e) {
                // A file that disappears between the check and opening ends here and also yields
                // null.
                Logger4.e(e, "getData()");
            }
            return is;
        }
    }

    private void clearWebViewClient() {
        webViewClient = null;
    }
    
    /**
     * Returns the same client for the life of the view.
     */
    private WebViewClient getWebViewClient() {
        if (webViewClient != null)
            return webViewClient;
        else {
            webViewClient = new FragmentWebViewClient(this);
            return webViewClient;
        }
    }
    /**
     * These static bridges let listener classes from the common package call the private handlers.
     */
    public static void onBackClick(WebViewFragment fragment, View view) {
        fragment.handleBackClick(view);
    }
    public static boolean onHardwareKey(WebViewFragment fragment, View view, int i, KeyEvent keyEvent) {
        return fragment.handleHardwareKey(view, i, keyEvent);
    }
    public static void onZoomOut(WebViewFragment fragment, View view) {
        fragment.handleZoomOut(view);
    }
    public static void onZoomIn(WebViewFragment fragment, View view) {
        fragment.handleZoomIn(view);
    }
    public static boolean onTouch(WebViewFragment fragment, View view, MotionEvent motionEvent) {
        return fragment.handleTouch(view, motionEvent);
    }
    public static boolean goBack(WebViewFragment fragment) {
        return fragment.goBack();
    }
    public static boolean onLongClick(WebViewFragment fragment, View view) {
        return fragment.handleLongClick(view);
    }

    public static boolean onBackKey(WebViewFragment fragment, View view, int i, KeyEvent keyEvent) {
        return fragment.handleBackKey(view, i, keyEvent);
    }
}
