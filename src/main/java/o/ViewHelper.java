package o;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.Insets;
import com.dradenia.locus.core.MainApplication;

import com.dradenia.android.library.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import app.Logger4;

/**
 * Helper that provides methods for easier workflow with views.
 */
@SuppressWarnings({"RtlHardcoded", "unused"})
public class ViewHelper {

    // PANEL SIZES
    public static final int PANEL_WIDTH_LARGE = (int) ScreenMetrics.dpToPx(560);
    private static final int PANEL_WIDTH_SMALL = (int) ScreenMetrics.dpToPx(300);
    private static final int PANEL_WIDTH_MEDIUM = (int) ScreenMetrics.dpToPx(400);
    // Used only as the upper limit on window height in computeMaxHeight.
    private static final int PANEL_MAX_WIDTH = (int) ScreenMetrics.dpToPx(720);

    /**
     * Set the same click and long click listener to all given views.
     */
    public static void setClickListeners(View[] views, View.OnClickListener click,
            View.OnLongClickListener longClick) {
        for (View view : views) {
            view.setOnClickListener(click);
            view.setOnLongClickListener(longClick);
        }
    }

    /**
     * Set medium dialog width.
     *
     * @param window window that will be resized to set dialog width.
     */
    /** Keep the screen on while [window] is shown. */
    public static void keepScreenOn(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void setDialogWidthMedium(Window window) {
        setWindowWidth(window, PANEL_WIDTH_MEDIUM);
    }

    /**
     * Set large dialog width.
     *
     * @param window window that will be resized to set dialog width.
     */
    public static void setDialogWidthLarge(Window window) {
        setWindowWidth(window, PANEL_WIDTH_LARGE);
    }

    /**
     * Set requested window width.
     *
     * @param window window which dimension is set.
     * @param width  requested width.
     */
    public static void setWindowWidth(Window window, int width) {
        // Changes to the returned params only take effect once they are passed back through
        // setAttributes.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = clampWidth(width);
        window.setAttributes(wlp);
    }

    /**
     * Set to window of given dialog maximum height.
     *
     * @param window window which attributes should be updated.
     */
    public static void setWindowHeight(Window window) {
        applyWindowHeight(window);
    }

    private static void applyWindowHeight(Window window) {
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.height = computeMaxHeight(window.getContext());
        window.setAttributes(wlp);
    }

    // A width of zero or less means no request and is treated as unbounded, so the cap is
    // returned. The cap is the shorter screen side if that is below PANEL_WIDTH_LARGE, otherwise
    // PANEL_WIDTH_LARGE. Example at density 2 (large = 1120 px) on a 720x1280 screen: a request of
    // 800 gives 720, and 0 gives 720. Using the shorter side gives the same result in both
    // orientations.
    public static int clampWidth(int width) {
        // prepare maximum size based on screen size
        if (width <= 0) {
            width = Integer.MAX_VALUE;
        }
        int maxWidthBasedOnScreenSize = java.lang.Math.min(ScreenMetrics.INSTANCE.getScreenWidth(), ScreenMetrics.INSTANCE.getScreenHeight());
        if (maxWidthBasedOnScreenSize < PANEL_WIDTH_LARGE) {
            // we need special solution for small screens/tablets
            return java.lang.Math.min(maxWidthBasedOnScreenSize, width);
        } else {
            // we can use standard solution
            return java.lang.Math.min(PANEL_WIDTH_LARGE, width);
        }
    }

    // Result is the screen height minus the left and right insets, each at least double component
    // padding, capped at PANEL_MAX_WIDTH. Example at density 2: a height of 1920 with insets of 48
    // gives 1824, which is capped to 1440.
    private static int computeMaxHeight(Context context) {
        int insetLeft = ResourceHelper.getPx(R.dimen.component_padding_double);
        int insetRight = ResourceHelper.getPx(R.dimen.component_padding_double);
        // try to get device insets
        if (context instanceof BaseActivity) {
            BaseActivity act = (BaseActivity) context;
            WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(act.getWindow().getDecorView());
            Insets systemInsets = windowInsets != null ? Insets.Companion.from(windowInsets) : Insets.Companion.empty();
            insetLeft = java.lang.Math.max(systemInsets.getLeft(),
                    ResourceHelper.getPx(R.dimen.component_padding_double));
            insetRight = java.lang.Math.max(systemInsets.getRight(),
                    ResourceHelper.getPx(R.dimen.component_padding_double));
        }

        // create maximum
        return java.lang.Math.min(ScreenMetrics.INSTANCE.getScreenHeight() - insetLeft - insetRight, PANEL_MAX_WIDTH);
    }

    /**
     * === VIEW POSITIONS ================================================================
     */

    /**
     * Just set a new height of view.
     */
    public static void setViewHeight(View view, int height) {
        // Compares against the measured height, not the current param, so a view already measured
        // at this height is left alone. The view must already have layout params.
        if (view.getMeasuredHeight() == height) {
            return;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * === CONTAINER VIEWS ================================================================
     */

    /**
     * Inflates scroll view with one progress bar centered child.
     */
    public static ScrollView inflateScrollView(Context context) {
        return (ScrollView) View.inflate(context, R.layout.layout_container_scroll_view_progress, null);
    }

    /**
     * Inflates LinearLayout.
     */
    public static LinearLayout inflateLinearLayout(Context context) {
        return (LinearLayout) View.inflate(context, R.layout.layout_container_linear_layout, null);
    }

    /** Same as {@link #inflateLinearLayout(Context)}. */
    public static LinearLayout createLinearLayout(Context context) {
        return inflateLinearLayout(context);
    }

    /**
     * === TEXT ================================================================
     */

    /**
     * Get instance of regular typeface.
     *
     * @return instance of regular typeface.
     */
    public static Typeface getRegularTypeface(Context context) {
        // Created once and cached in a static field, so the context is only used on the first
        // call.
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        }
        return regularTypeface;
    }

    // helper variable for accessing font via singleton pattern
    private static Typeface regularTypeface;

    /**
     * Get instance of bold typeface.
     *
     * @return instance of bold typeface.
     */
    public static Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        }
        return boldTypeface;
    }

    // helper variable for accessing font via singleton pattern
    private static Typeface boldTypeface;

    /**
     * Set regular font for given text view.
     *
     * @param tView text view to be set.
     */
    public static void setRegularFont(TextView tView) {
        tView.setTypeface(getRegularTypeface(tView.getContext()));
    }

    /**
     * Set bold typeface for given text view.
     *
     * @param tView text view to be set.
     */
    public static void setBoldFont(TextView tView) {
        tView.setTypeface(getBoldTypeface(tView.getContext()));
    }

    /**
     * Add info text at the end of a layout container.
     *
     * @param container text info holder.
     * @param text      text to be shown / appended.
     * @return  instance of added TextView control.
     */
    public static TextView addInfoText(LinearLayout container, CharSequence text) {
        return addInfoText(container, text, false, 0);
    }

    /**
     * In given container, append a text info view presentation.
     *
     * @param container     text info holder.
     * @param text          text to be shown / appended.
     * @param isTextBigger  flag to show the text in bold.
     * @param paddingPixels top padding in pixels, used only if positive.
     * @return  instance of added TextView control.
     */
    public static TextView addInfoText(LinearLayout container, CharSequence text,
            boolean isTextBigger, int paddingPixels) {
        TextView resultView = inflateInfoRow(container, R.layout.view_text_view_info_01);
        resultView.setText(text);
        // check if isTextBigger
        if (isTextBigger) {
            resultView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Any other padding on the row text is reset to zero when a top padding is applied.
        if (paddingPixels > 0) {
            resultView.setPadding(0, paddingPixels, 0, 0);
        }
        return resultView;
    }

    private static TextView inflateInfoRow(LinearLayout container, int resX) {
        // inflate view
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // The container is passed as parent only so the row gets LinearLayout params; it is
        // attached explicitly below. The dot image is optional in the row layout.
        View root = inflater.inflate(resX, container, false);
        ImageView iViewDot = root.findViewById(R.id.image_view_dot);
        if (iViewDot != null) {
            iViewDot.setImageResource(R.drawable.ic_circle_small);
        }
        TextView resultView = root.findViewById(R.id.text_view_info);

        // add message view
        container.addView(root);
        return resultView;
    }

    /**
     * Set text with clickable links.
     *
     * @param tView     text view implementation
     * @param text      text to be used
     */
    public static void setTextWithClickableLinks(TextView tView, CharSequence text) {
        // Relative file URIs are resolved only against the application main directory.
        setTextWithClickableLinks(tView, text, new File[]{MainApplication.getInstance().getRootDir()});
    }

    /**
     * Set given text in text view, most probably the same as use using {@link TextView#setText(CharSequence)},
     * but it will automatically make links inside the text clickable.
     *
     * @param tView         text view to be set.
     * @param text          text that should be presented.
     * @param relFileFolder optional argument for case that text contains relative file Uri
     *                      ("file://xxxx.png").
     */
    public static void setTextWithClickableLinks(TextView tView, CharSequence text, File[] relFileFolder) {
        // fix all Uris
        List<String[]> replaceList = new ArrayList<>();
        // Only plain String text is scanned. Any other CharSequence, such as styled text, is set
        // unchanged and gets no link handling.
        if (text instanceof String) {
            // The trimmed copy is used only for finding links; replacements are applied to the
            // untrimmed text.
            String strRef = ((String) text).trim();

            // get web URLs
            for (String url : findWebLinks(strRef)) {
                Logger4.d("UtilsGui", "  found web link: " + url);
                replaceList.add(new String[]{url, createHtmlLink(url, url)});
            }

            // get file URIs
            if (strRef.contains("file:/")) {
                Pattern fileUriPatter = Pattern.compile("(?i)file://(\\S+)");
                // A null folder list is treated as empty, so only absolute paths can match.
                if (relFileFolder == null) {
                    relFileFolder = new File[0];
                }
                java.util.regex.Matcher m = fileUriPatter.matcher(strRef);
                while (m.find()) {
                    String uri = m.group(0);
                    String filePath = m.group(1);

                    // check for absolute path
                    if (FileUtils2.Checker.isAbsoluteFileExisting(filePath)) {
                        Logger4.d("UtilsGui", "  found absolute file Uri: " + filePath);
                        replaceList.add(new String[] {uri, createHtmlLink(uri, "file://" + filePath)});

                    } else {
                        // check relative paths (if available)
                        for (File file : relFileFolder) {
                            File f = new File(file, filePath);
                            if (FileUtils2.Checker.isFileExisting(f)) {
                                Logger4.d("UtilsGui", "  found relative file Uri: " + f.getAbsolutePath());
                                replaceList.add(new String[]{uri, createHtmlLink(uri, "file://" + f.getAbsolutePath())});
                            }
                        }
                    }
                }
            }
        } else {
            Logger4.d("UtilsGui", "setTextToTextViewClickable(" + tView + ", " + text + ", " +
                    Arrays.toString(relFileFolder) + "), unsupported text value, simply set to view");
        }

        // some clickable elements found
        if (replaceList.size() > 0) {
            // Replacements run in list order, with web links first. String.replace rewrites every
            // occurrence, not just the first.
            String finalStr = String.valueOf(text);
            for (String[] replaceData : replaceList) {
                finalStr = finalStr.replace(replaceData[0], replaceData[1]);
            }
            Logger4.d("UtilsGui", "  set final text: '" + finalStr + "'");
            tView.setText(HtmlCompat.fromHtml(finalStr, HtmlCompat.FROM_HTML_MODE_LEGACY));
            tView.setClickable(true);
            // Without a link movement method, link spans are drawn but do not react to taps.
            tView.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            // no clickable object found
            tView.setText(text);
            // Cleared so a view that showed linked text earlier does not keep link handling.
            tView.setClickable(false);
            tView.setMovementMethod(null);
        }
    }

    /**
     * Create HTML link from given string.
     *
     * @param title text title that will be show to user
     * @param url   URL to be published in HTML format
     * @return  converted string with added HTML format
     */
    public static String createHtmlLink(String title, String url) {
        return String.format("<a href=\"%s\" target=\"_blank\">%s</a>",
                (url.startsWith("www") ? "http://" + url : url), title);
    }

    /**
     * Web links (http, https and www addresses) found in the text, in order of appearance.
     */
    private static List<String> findWebLinks(String text) {
        List<String> links = new ArrayList<>();
        java.util.regex.Matcher m = android.util.Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String link = m.group();
            // only real links, not bare words with a dot
            if (StringUtils.startsWith(link.toLowerCase(), "http") || StringUtils.startsWith(link.toLowerCase(), "www")) {
                if (!links.contains(link)) {
                    links.add(link);
                }
            }
        }
        return links;
    }

    /**
     * Create special view for message content.
     * @param context   Context that will be used for inflating view
     * @param content   text content that should be shown view
     * @return          inflated view that might be added to view hierarchy
     */
    public static View createMessageView(Context context, CharSequence content) {
        return createMessageView(context, content, Linkify.ALL);
    }

    /**
     * Create special view for message content.
     * @param context   Context that will be used for inflating view
     * @param content   text content that should be shown view
     * @param linkMask  identification of link in text
     * @return          inflated view that might be added to view hierarchy
     */
    public static View createMessageView(Context context, CharSequence content, int linkMask) {
        // inflate root view
        View root = View.inflate(context, R.layout.view_panel_message_view_single, null);
        TextView tv = root.findViewById(R.id.improved_text_view_content);
        setTextWithClickableLinks(tv, content);

        // set link mask if available
        if (linkMask > 0) {
            tv.setAutoLinkMask(linkMask);
            Linkify.addLinks(tv, linkMask);
        }

        return root;
    }

    /**
     * === HORIZONTAL LINE ================================================================
     */

    /**
     * Add new divider that will automatically resize. This divider is automatically styled
     * by current theme.
     *
     * @param addTo parent view where divider should be added.
     * @return appended view.
     */
    /**
     * Horizontal line of the full width drawn by drawable [resId], appended to [addTo].
     */
    private static ImageView createHorizontalDivider(LinearLayout addTo, int resId) {
        ImageView divider = new ImageView(addTo.getContext());
        divider.setImageResource(resId);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        addTo.addView(divider, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return divider;
    }

    @Deprecated
    public static ImageView addDivider(LinearLayout addTo) {
        return createHorizontalDivider(addTo, R.drawable.var_divider_hor);
    }

    /**
     * Set checked state to a check box or radio button.
     *
     * @param cBut    check box or radio button.
     * @param checked checked flag.
     */
    @Deprecated
    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void setPadding(View view, int padding) {
        view.setPadding(padding, padding, padding, padding);
    }

    public static void setCheckedForced(CompoundButton cBut, boolean checked) {
        // When the state already matches, it is flipped first so the final call always changes
        // state. Listeners then see two changes.
        if (cBut.isChecked() == checked) {
            cBut.setChecked(!checked);
        }
        cBut.setChecked(checked);
    }

    /**
     * Set try directly to set background drawable, but before that take actual view padding as there may be a leak.
     *
     * @param view      view to be prepared.
     * @param drawRes   drawable to be set as the background.
     */
    public static void setBackgroundResourceKeepPadding(View view, int drawRes) {
        // Setting a background applies the drawable's own padding, so the current padding is saved
        // and restored. Absolute left and right are restored, so start and end padding become
        // fixed sides.
        final int paddingStart = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int paddingEnd = view.getPaddingRight();
        final int paddingBottom = view.getPaddingBottom();
        view.setBackgroundResource(drawRes);
        view.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    public static void setBackgroundKeepPadding(View view, Drawable drawable) {
        final int paddingStart = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int paddingEnd = view.getPaddingRight();
        final int paddingBottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    public static void setBackgroundColorKeepPadding(View view, int backgroundColor) {
        final int paddingStart = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int paddingEnd = view.getPaddingRight();
        final int paddingBottom = view.getPaddingBottom();
        view.setBackgroundColor(backgroundColor);
        view.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * Set new background drawable (selectable item background). This background resource is saved from padding not to
     * have possible background padding leak.
     *
     * @param view view that is going to be prepared.
     */
    public static void setSelectableBackground(View view) {
        setBackgroundFromAttr(view, android.R.attr.selectableItemBackground);
    }

    /**
     * Set new background drawable from given theme attribute. This background resource is saved from padding not to
     * have possible background padding leak.
     *
     * @param view       view to be updated.
     * @param attributeId identification of attribute to be used as the background.
     */
    @SuppressWarnings("ConstantConditions")
    public static void setBackgroundFromAttr(View view, int attributeId) {
        // extract id from theme
        @SuppressLint("PrivateResource") int[] attrs = new int[]{attributeId};
        // Resolved against the theme of the view's context. A missing attribute yields 0, which
        // removes the background.
        TypedArray ta = view.getContext().obtainStyledAttributes(attrs);
        int backgroundResId = ta.getResourceId(0, 0);
        ta.recycle();
        // set background resource
        setBackgroundResourceKeepPadding(view, backgroundResId);
    }

    /**
     * Remove all child views of {@code parent}; with {@code recursive} the children of nested
     * containers are removed first.
     */
    public static void removeAllElements(ViewGroup parent, boolean recursive) {
        if (parent == null) {
            return;
        }
        if (recursive) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    removeAllElements((ViewGroup) child, true);
                }
            }
        }
        parent.removeAllViews();
    }

    /**
     * Tint the background of {@code view} (a button for example) with {@code color}.
     */
    public static void setTint(View view, int color) {
        if (view == null) {
            return;
        }
        ViewCompat.setBackgroundTintList(view, android.content.res.ColorStateList.valueOf(color));
    }

    /**
     * On action down, set default accent color as the image button
     * color filter, on touch up or cancel clear the color filter.
     */
    public static void applyTintOnTouch(ImageButton iButton) {
        // The drawable must be non-null. Returning false lets the touch continue to the button's
        // normal click handling; other actions such as move leave the filter as is.
        iButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    ImageView view = ((ImageView) v);
                    view.getDrawable().clearColorFilter();
                    view.invalidate();
                    break;

                case MotionEvent.ACTION_DOWN:
                    view = ((ImageView) v);
                    view.getDrawable().setColorFilter(
                            ColorUtils.setAlphaComponent(ThemeColors.INSTANCE.getAccentColor(), 50),
                            PorterDuff.Mode.SRC_ATOP
                    );
                    view.invalidate();
                    break;
            }
            return false;
        });
    }

    /**
     * Check if given canvas is software or hardware accelerated.
     *
     * @param canvas canvas to be checked.
     * @return {@code true} if canvas is hardware accelerated.
     */
    public static boolean isHardwareAccelerated(Canvas canvas) {
        return canvas.isHardwareAccelerated();
    }

    public static void useSoftwareLayer(View view) {
        // Deferred to the view's message queue, so the layer type is not yet set when this
        // returns.
        view.post(() -> view.setLayerType(View.LAYER_TYPE_SOFTWARE, null));
    }

    public static void useHardwareLayer(View view) {
        view.post(() -> view.setLayerType(View.LAYER_TYPE_HARDWARE, null));
    }

    /**
     * Prepares a view that draws its own preview (text, a scaled image, a marker with its shadow):
     * it draws on a software layer, as the map's icons are drawn.
     */
    public static void initialize(View view) {
        useSoftwareLayer(view);
    }

    /**
     * Custom method to cast view into android.graphics.Bitmap.
     *
     * @param toConvert     view that should be drawn
     * @param makeRoundRect flag for creating round rectangle around view (usable
     *                      mainly for map icons)
     * @return drawn view
     */
    public static android.graphics.Bitmap renderViewToBitmap(View toConvert,
            boolean makeRoundRect) {
        return renderViewToBitmap(toConvert, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, makeRoundRect);
    }

    /**
     * Custom method to cast view into android.graphics.Bitmap.
     *
     * @param toConvert     view that should be drawn
     * @param width         rendering view width
     * @param height        rendering view height
     * @param makeRoundRect flag for creating round rectangle around view (usable
     *                      mainly for map icons)
     * @return drawn view, or warning icon if the view has no size yet
     */
    public static android.graphics.Bitmap renderViewToBitmap(final View toConvert,
                                                             int width, int height, boolean makeRoundRect) {

        // measure and layout view if not yet done
        if (toConvert.getMeasuredHeight() <= 0) {
            toConvert.measure(View.MeasureSpec.makeMeasureSpec(java.lang.Math.max(width, 0),
                            width >= 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(java.lang.Math.max(height, 0),
                            height >= 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
            toConvert.layout(0, 0, toConvert.getMeasuredWidth(), toConvert.getMeasuredHeight());
        } else {
            toConvert.layout(toConvert.getLeft(), toConvert.getTop(),
                    toConvert.getRight(), toConvert.getBottom());
        }

        // check view size
        if ((toConvert.getMeasuredWidth() <= 0) || (toConvert.getMeasuredHeight() <= 0)) {
            Logger4.w(new java.lang.Exception(), "UtilsGui", "renderViewToBitmap(" + toConvert + ", " + makeRoundRect + "), " +
                    "view size not yet fully initialized");
            return IconFactory.INSTANCE.get(R.drawable.ic_warning).toBitmap();
        }

        // create view render
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(
                toConvert.getMeasuredWidth(), toConvert.getMeasuredHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        // ARGB_8888 uses 4 bytes per pixel, so a 100x50 view needs 20000 bytes.
        Canvas c = new Canvas(b);

        // add round rectangle if required
        if (makeRoundRect) {
            // prepare rounding in pixels
            final float radiusPx = ScreenMetrics.dpToPx(3f);
            // create  paint with proper parameters
            Paint bckPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The rounded background is drawn before the view so the view paints over it, and the
            // corners outside the 3 dp radius stay transparent. At density 2 the radius is 6 px.
            bckPaint.setColor(ThemeColors.INSTANCE.getBackgroundColor());
            bckPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // draw rectangle
            c.drawRoundRect(
                    new android.graphics.RectF(0, 0, c.getWidth(), c.getHeight()),
                    radiusPx, radiusPx,
                    bckPaint);
        }

        // draw view
        toConvert.draw(c);
        return b;
    }

    /**
     * The view is drawn again whenever the main map changes, until it is detached from its window.
     */
    public static void attach(final View view) {
        final MapContent.Listener listener = content -> view.postInvalidate();
        MapContent.current().addListener(listener);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                MapContent.current().removeListener(listener);
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    /**
     * Sets {@code listener} (and {@code longListener}, when given) to the views with {@code ids}
     * under {@code root}; ids not found are skipped.
     */
    public static void setClickListener(android.view.View root, int[] ids,
            android.view.View.OnClickListener listener,
            android.view.View.OnLongClickListener longListener) {
        for (int id : ids) {
            android.view.View view = root.findViewById(id);
            if (view == null) {
                continue;
            }
            view.setOnClickListener(listener);
            if (longListener != null) {
                view.setOnLongClickListener(longListener);
            }
        }
    }

    /**
     * The canvas that draws only the map keeps a hardware layer: it is redrawn only when the map
     * moves, not when the data over it changes.
     */
    public static void setMapOnly(View view) {
        useHardwareLayer(view);
    }

    /**
     * Other canvases draw without an own layer.
     */
    public static void setDefault(View view) {
        view.post(() -> view.setLayerType(View.LAYER_TYPE_NONE, null));
    }

    /**
     * Applies the theme's status bar and navigation bar colours to the window (each only when
     * the theme defines it).
     */
    public static void applyWindowStyle(Window window) {
        android.util.TypedValue typedValue = new android.util.TypedValue();
        android.content.res.Resources.Theme theme = window.getContext().getTheme();
        if (theme.resolveAttribute(android.R.attr.statusBarColor, typedValue, true)) {
            window.setStatusBarColor(typedValue.data);
        }
        if (theme.resolveAttribute(android.R.attr.navigationBarColor, typedValue, true)) {
            window.setNavigationBarColor(typedValue.data);
        }
    }

    /**
     * Gets {@code view} ready for a show or hide animator: a view animation still running on it
     * is stopped, so that only the animator moves it.
     */
    public static void prepare(View view) {
        view.clearAnimation();
    }

    /** Gets {@code webView} ready to show pages: JavaScript on, page fitted to the view's width. */
    public static void prepare(android.webkit.WebView webView) {
        android.webkit.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }
}
