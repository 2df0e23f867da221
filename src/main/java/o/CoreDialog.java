package o;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenia.android.library.core.R;

import java.util.List;

import kotlin.Unit;
import app.Logger4;

/**
 * Root implementation of dialog in application, built on top of {@link BaseDialog}.
 */
public class CoreDialog extends BaseDialog {

    /**
     * Default theme for CoreDialog.
     */
    public static final int DEFAULT_THEME = R.style.Theme_Dradenia_App_Dialog;
    /**
     * Members
     */
    private boolean showCancelButton;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    // root view of main panel
    private View rootView;
    // component of info panel
    private InfoPanelBuilder panelInfo;
    // component of button panel
    private ButtonPanelView buttonPanel;


    /**
     * Constructor of some kind of popup dialog.
     *
     * @param context      context which will be used to show dialog.
     * @param resTheme     theme
     */
    CoreDialog(Context context, int resTheme) {
        super(context, resTheme);
    }

    // GETTERS -----------------------------------------------------------------
    public InfoPanelBuilder getPanelInfo() {
        return panelInfo;
    }

    public ButtonPanelView getButtonPanel() {
        return buttonPanel;
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isShowCancelButton() {
        return showCancelButton;
    }

    DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    DialogInterface.OnCancelListener getCancelListener() {
        return cancelListener;
    }


    /**
     * Callback for plain click on button inside dialog.
     */
    @FunctionalInterface
    public interface ButtonCallback {
        /**
         * On click action of any button or dismiss listener.
         *
         * @param dialog please pass current dialog instance to this method to avoid
         *               potential leaks.
         * @param view   view on which click action has been performed.
         * @param which  click reason.
         * @return <code>true</code> if you want to dismiss dialog after action is finished.
         */
        boolean onClick(CoreDialog dialog, View view, int which);
    }


    /**
     * Listener for click on button inside dialog.
     */
    public interface ButtonListener {
        /**
         * On click action of any button or dismiss listener.
         *
         * @param dialog please pass current dialog instance to this method to avoid
         *               potential leaks.
         * @param event  click event
         * @param which  click reason
         * @return <code>true</code> if you want to dismiss dialog after action is finished.
         */
        boolean onClick(CoreDialog dialog, View event, int which);
    }


    /**
     * Callback for items of {@link ItemData} clicked in list dialog.
     */
    public interface ItemFilter {

        /**
         * Is called once item in list dialog has been clicked.
         *
         * @param item    current item.
         * @return <code>true</code> if dialog can be closed, <code>false</code> otherwise.
         */
        boolean accept(ItemData item);
    }

    // callback for clicking on button to cancel behavior of dialog
    public static final ButtonCallback CANCEL_ON_CLICK = (dialog, event, which) -> {
        // cancel() already fires the cancel listener and closes the dialog. Returning false
        // therefore asks for no second dismiss after the action.
        dialog.cancel();
        return false;
    };

    /**
     * Enum that defines maximal size for window where dialog will
     * be displayed.
     */
    public enum WindowSize {
        /**
         * Default size of CoreDialog window.
         */
        DEFAULT,

        /**
         * Window size limited to the middle of current screen.
         *
         * @see WindowSizer#applyMiddle(Window)
         */
        MIDDLE,

        /**
         * Window width fill whole width of screen
         */
        MAX_W,

        /**
         * Window width and height will fill whole screen.
         */
        MAX_WH,

        /**
         * Whole screen is forced.
         */
        FULLSCREEN
    }

    // =========================================================================
    // OVERRIDDEN METHODS
    // =========================================================================

    @Override
    protected void onStart() {
        super.onStart();

        // attach lifecycle helper to this dialog
        new DialogLifecycle().attach(this);
    }

    @Override
    public void show() {
        // prerequisite for displaying dialog
        if (getContext() instanceof VisibleActivity) {
            if (!((VisibleActivity) getContext()).isActivityVisible()) {
                Logger4.w("show(), attempt to display dialog in not-visible activity");
                return;
            }
        }

        // check if currently used window is available
        if (getWindow() == null) {
            Logger4.e(null, "CoreDialog", "show(), problem with 'window' of current dialog");
            // Without a window, the dialog is shown without the soft input mode, the focus
            // handling and the tracker notification.
            super.show();
            return;
        }

        // pan window when soft keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The window stays non-focusable while it is shown, so adding it does not take focus and
        // reset the system bars. The flag is cleared at the end of this method, after the owner's
        // system UI flags have been copied.
        if (!UiConfig.isLegacyWindow) {
            // keep window not focusable until it is shown
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // notify tracker, that dialog is about to be shown
        DialogTracker.INSTANCE.getManager()
                .onShow(this);

        // show dialog
        super.show();

        if (!UiConfig.isLegacyWindow) {
            // copy system UI visibility of owner activity
            if (getOwnerActivity() != null) {
                // getOwnerActivity is only set when the builder context is an Activity. Otherwise
                // the dialog keeps its own system UI visibility.
                int navVisibility = getOwnerActivity().getWindow().getDecorView()
                        .getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(navVisibility);
            }

            // clear flag
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // notify tracker, that dialog is interacted in any way
        DialogTracker.INSTANCE.getManager()
                .onTouch(this);

        // call default implementation
        return super.dispatchTouchEvent(event);
    }

    public static void showList(
            Builder builder,
            List<ItemData> items,
            final ItemFilter filter) {

        boolean hasIcon = false;
        boolean hasText = false;
        // Every item needs a non-null title, because length() is called on it. With an empty list
        // both flags stay false, so the single-line branch below is used.
        for (ItemData item : items) {
            if (item.getIcon() != null) {
                hasIcon = true;
            }
            if (item.getTitle().length() > 0) {
                hasText = true;
            }
        }

        // show dialog
        final CoreDialog[] dialog = {null};
        ListDialogBuilder lBuilder = new ListDialogBuilder(builder.getContext());

        // set all items
        if (!hasText) {
            // When no item has a title, rows use the fixed single-line height from the dimension
            // resource instead of the text layout.
            lBuilder.setItems(items, hasIcon, false,
                    Res.dimen(R.dimen.component_lists_single_line_with_avatar_height));
        } else {
            lBuilder.setItems(items, hasIcon, true);
            if (hasIcon) {
                lBuilder.enableAvatars();
            }
        }

        // listener for item click
        if (filter != null) {
            // The callback captures the one-element array rather than the dialog, because the
            // dialog is created only after the list and its callback exist. The slot is filled at
            // the assignment below.
            lBuilder.setOnItemCallback((view, item, which) -> dismissIfAccepted(filter, dialog, view, item, which));
        }

        // build list and show dialog
        lBuilder.prepare();
        // Filling the shared slot here makes the dialog reachable from the item callback
        // registered above.
        dialog[0] = builder
                .setCustomView(lBuilder.build(true, true).getView(), true)
                .create(WindowSize.MIDDLE);
        dialog[0].show();
    }

    static void dismissIfAccepted(ItemFilter filter,
                                  CoreDialog[] dialog,
                                  ItemView view,
                                  ItemData data,
                                  int position) {
        // The filter runs on every click, but the dialog is dismissed only if the filter returns
        // true and the array slot has already been filled. A click that arrives before the
        // assignment never dismisses.
        if (filter.accept(data) && dialog[0] != null) {
            dialog[0].dismiss();
        }
    }


    /**
     * Helper method that creates simple view with info.
     *
     * @param context   context used for inflating.
     * @param iconDrawable  icon. If missing, <code>null</code>.
     * @param title     title. If missing, <code>null</code>.
     * @param msg       message for dialog.
     * @return view that can be stored to other dialogs.
     */
    public static View createInfoView(Context context,
                                      Drawable iconDrawable,
                                      String title,
                                      CharSequence msg) {
        // The view is inflated without a parent, so whoever adds it supplies its layout params.
        View view = View.inflate(context, R.layout.layout_quick_panel_info, null);

        // icon
        ImageView ivIcon = view.findViewById(R.id.image_view_icon);
        // A null drawable leaves the icon view empty.
        ivIcon.setImageDrawable(iconDrawable);

        // title
        TextView tvTitle = view.findViewById(R.id.text_view_title);
        // A null or empty title hides the title view entirely.
        if (title != null && title.length() > 0) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        (view.<TextView>findViewById(R.id.text_view_text))
                .setText(msg);

        // return view
        return view;
    }


    // =========================================================================
    // BUILDER
    // =========================================================================


    /**
     * Build that creates {@link CoreDialog} which is application ready dialog.
     */
    public static class Builder {

        /**
         * Type for dialog to be created.
         */
        @SuppressWarnings("WeakerAccess")
        public enum DialogType {
            /**
             * Default usage type for CoreDialog.
             */
            BASIC,

            /**
             * Dialog is shown just to inform user about something.
             */
            INFO,

            /**
             * Dialog asks user for option.
             */
            QUESTION,

            /**
             * Dialog informs user about dangerous option.
             */
            WARNING

        }

        /**
         * Helper to style Button panel to desired layout.
         */
        @SuppressWarnings("WeakerAccess")
        public enum ButtonStyle {
            /**
             * Buttons are presented as styled material Buttons RAISED
             */
            RAISED,

            /**
             * Buttons are presented as material flat material push buttons.
             */
            FLAT,

            /**
             * Buttons are presented as styled Buttons 2 primary, 1 secondary.
             */
            PRIM_SEC
        }

        // context
        private final Context context;

        // theme
        private int themeRes;

        // icon for info panel
        private int iconRes = 0;
        private Drawable iconDrawable = null;

        private CharSequence message;

        // callback for first button
        private CharSequence positiveText;
        private ButtonCallback positiveCallback;
        // callback for second button
        private CharSequence neutralText;
        private ButtonCallback neutralCallback;
        // callback for third button
        private CharSequence negativeText;
        private ButtonCallback negativeCallback;


        /** extra button icon resource */
        private int extraIconRes;

        /** extra button listener */
        private ButtonCallback extraCallback;

        // custom view to display under main info panel
        private View customView;
        // width of inserted custom view
        private int customWidth;
        private int customHeight;

        // view that is displayed in main content section, under top info panel
        private View quickPanelView;
        private boolean quickPanelDivider = false;
        // is this dialog cancelable
        private boolean cancelable;
        // if the dialog height needs to match the dialog content
        private boolean matchContent;

        // handles back press by user
        BackPressHandler backPressHandler;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        /**
         * Desired window size - default is minimal.
         */
        private WindowSize windowSize;

        // allows to override color for buttons
        private int positiveColor = 0;
        private int neutralColor = 0;
        private int negativeColor = 0;


        /**
         * Constructor of this builder.
         *
         * @param context context used for building dialog.
         * @param type    type for dialog which will be created.
         */
        public Builder(Context context, DialogType type) {
            // basic init
            this.context = context;

            // basic settings
            this.message = null;

            // set default theme, style, colors
            setTheme(DEFAULT_THEME);
            // Defaults come first so that the type-specific switch below can override cancelable
            // and the negative button.
            setButtonStyle(ButtonStyle.FLAT);
            this.customView = null;
            // Plain custom views default to full width with wrap-content height.
            // setCustomView(view) changes both to MATCH_PARENT.
            this.customWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            this.customHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.windowSize = WindowSize.DEFAULT;

            // set specific options according to type
            switch (type) {
                case BASIC:
                    setCancelable(true);
                    break;

                case INFO:
                    setCancelable(true);
                    setNegativeButton(R.string.close, CANCEL_ON_CLICK);
                    break;

                // QUESTION and WARNING dialogs are not cancelable, so they get no cancel button in
                // the info panel and do not close on back or an outside touch. The negative button
                // is their default way out.
                case QUESTION:
                    setCancelable(false);
                    setNegativeButton(R.string.no, CANCEL_ON_CLICK);
                    break;

                case WARNING:
                    setCancelable(false);
                    setNegativeButton(R.string.close, CANCEL_ON_CLICK);
                    break;
            }
        }

        /**
         * Simplified constructor of this builder.
         *
         * @param context      context used for building dialog.
         * @param isCancelable <code>true</code> if dialog can be
         *                     canceled by user.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder(Context context, boolean isCancelable) {
            // This overrides the cancelable value that BASIC sets.
            this(context, DialogType.BASIC);
            setCancelable(isCancelable);
        }

        /**
         * Get context which is used in this builder.
         */
        public Context getContext() {
            return context;
        }

        /**
         * Set a specific theme.
         */
        public void setTheme(int themeId) {
            this.themeRes = themeId;
        }

        /**
         * Set desired size for current dialog.
         *
         * @param windowSize defined window size.
         * @return builder for further processing.
         */
        public Builder setWindowSize(WindowSize windowSize) {
            this.windowSize = windowSize;
            return this;
        }

        /**
         * Set flag, whether this dialog should be cancelable.
         *
         * @param isCancelable if dialog should be cancelable.
         * @return current builder.
         */
        Builder setCancelable(boolean isCancelable) {
            this.cancelable = isCancelable;
            return this;
        }

        // =====================================================================
        // SETTERS FOR INFO PANEL
        // =====================================================================

        /**
         * Set text as message to info panel.
         *
         * @param msgId id to string resource
         * @return current builder.
         */
        public Builder setMessageRes(int msgId) {
            return setMessage(Res.text(msgId));
        }

        /**
         * Set text as message to info panel.
         *
         * @param msg message to set
         * @return current builder.
         */
        public Builder setMessage(CharSequence msg) {
            this.message = msg;
            return this;
        }

        /**
         * Set text as message to info panel.
         *
         * @param msgId id to string resource
         * @param iconId id of icon resource
         * @return current builder.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setMessageWithIcon(int msgId, int iconId) {
            return setMessageWithIcon(Res.text(msgId), iconId);
        }

        /**
         * Set text as message to info panel including icon resource.
         *
         * @param msg message to set
         * @param iconId id of icon resource
         * @return current builder.
         */
        public Builder setMessageWithIcon(CharSequence msg, int iconId) {
            setMessage(msg);
            setIconRes(iconId);
            return this;
        }

        /**
         * Set text as message to info panel including icon bitmap.
         *
         * @param msg    message to set
         * @param bitmap image bitmap
         * @return current builder.
         */
        public Builder setMessageWithIcon(CharSequence msg, Bitmap bitmap) {
            this.message = msg;
            // This sets only the drawable. A non-zero icon resource set earlier still wins when
            // the panel is built.
            this.iconDrawable = ImageUtils.toDrawable(bitmap);
            return this;
        }

        /**
         * Set icon reference to icon which will be set to icon section of info panel.
         *
         * @param iconId id of icon resource
         * @return current builder.
         */
        public Builder setIconRes(int iconId) {
            this.iconRes = iconId;
            return this;
        }

        /**
         * Add custom extra button to Info Panel.
         *
         * @param iconRes id of icon resource
         * @param callback callback to be called
         * @return current builder.
         */
        public Builder setExtraButton(int iconRes, ButtonCallback callback) {
            this.extraIconRes = iconRes;
            this.extraCallback = callback;
            return this;
        }

        // =====================================================================
        // SETTERS FOR CONTENT PANEL
        // =====================================================================

        /**
         * Set title for current dialog.
         * This method call {@link #setContentText(CharSequence)} with text
         * created by {@link TextFactory}.
         *
         * @param title title for current dialog or <code>null</code>
         * @return this instance for method chaining.
         * @see #setContentText(CharSequence)
         */
        public Builder setTitle(String title) {
            // This goes through setContentText(cs), so matchContent is false for a title.
            return setContentText(TextFactory.INSTANCE.from(title));
        }

        /**
         * Set text as content to dialog.
         *
         * @param msgId id of new message
         * @return this instance for method chaining.
         */
        public Builder setContentTextRes(int msgId) {
            return setContentText(Res.text(msgId));
        }

        /**
         * Set text as content to dialog.
         *
         * @param cs new content object
         * @return this instance for method chaining.
         */
        public Builder setContentText(CharSequence cs) {
            return setContentText(cs, false);
        }

        /**
         * Set text as content to dialog.
         *
         * @param cs new content object
         * @param isTitle is title
         * @return this instance for method chaining.
         * @see #setContentText(CharSequence, CharSequence, boolean)
         */
        @SuppressWarnings("SameParameterValue")
        public Builder setContentText(CharSequence cs, boolean isTitle) {
            return setContentText(cs, null, isTitle);
        }

        /**
         * Set text as content to dialog.
         *
         * @param cs    new content object.
         * @param cs2   text under {@code cs}.
         * @param isTitle is title
         * @return this instance for method chaining.
         */
        @SuppressWarnings("SameParameterValue")
        public Builder setContentText(
                CharSequence cs, CharSequence cs2, boolean isTitle) {
            // create view
            View view = ContentTextFactory.PLAIN.create(
                    context, cs, cs2);
            // populate to parent
            return setCustomView(view, isTitle);
        }

        /**
         * Set custom view to be inserted under message part in InfoPanel.
         *
         * @param view new custom view
         * @param matchContent whether the width and height should match the dialog content width
         * @return current builder.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setCustomView(View view, boolean matchContent) {
            // Every content-text setter ends here, so the last call replaces any earlier custom
            // view, title or content text.
            this.customView = view;
            this.matchContent = matchContent;
            return this;
        }

        /**
         * Set custom view to be inserted under message part in InfoPanel.
         * The size of the dialog window will be {@link WindowSize#MAX_WH}.
         *
         * @param view new custom view
         * @return current builder.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setCustomView(View view) {
            // This overrides an earlier setWindowSize with MAX_WH. A later setWindowSize call, or
            // a create call with an explicit size, replaces it again.
            setCustomView(view, true);
            this.customWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            this.customHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            this.windowSize = WindowSize.MAX_WH;
            return this;
        }

        /**
         * Set quick panel view. This view is placed to quick panel - bottom
         * section of content panel.
         *
         * @param view top view
         * @return this instance for method chaining.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setQuickPanelView(View view) {
            return setQuickPanelView(view, false);
        }

        /**
         * @param view top view
         * @param addDivider should divider be added to view
         * @return this instance for method chaining.
         */
        public Builder setQuickPanelView(View view, boolean addDivider) {
            this.quickPanelView = view;
            this.quickPanelDivider = addDivider;
            return this;
        }

        /**
         * Set quick panel view. Quick panel view will contain icon followed by title
         * and message text.
         *
         * @param iconDrawable quick panel icon. If missing, <code>null</code>.
         * @param title    quick panel title. If missing, <code>null</code>.
         * @param message  quick panel message.
         * @return this instance for method chaining.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setInfoView(
                Drawable iconDrawable, String title, CharSequence message) {
            View view = createInfoView(context, iconDrawable, title, message);
            // Views added through this method get no divider.
            setQuickPanelView(view);

            return this;
        }


        // =====================================================================
        // SETTERS FOR BUTTON PANEL
        // =====================================================================

        /**
         * Set desired button style. Default is {@link ButtonStyle#FLAT}
         *
         * @param style style for buttons in Dialog
         * @return builder for further processing.
         */
        public Builder setButtonStyle(ButtonStyle style) {
            this.buttonStyle = style;
            return this;
        }

        /**
         * Set positive button text with callback.
         *
         * @param positiveId    id of text for positive button
         * @param positiveClick callback on positive button (can be <code>null</code>)
         * @return current builder.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setPositiveButton(int positiveId, ButtonCallback positiveClick) {
            // The text is resolved from the builder context right away, not when the dialog is
            // created.
            this.positiveText = context.getString(positiveId);
            this.positiveCallback = positiveClick;
            return this;
        }

        /**
         * Set positive button text with callback.
         *
         * @param positiveText  positive button text (can be <code>null</code>).
         * @param positiveClick callback on positive button (can be <code>null</code>).
         * @return current builder.
         */
        public Builder setPositiveButton(CharSequence positiveText, ButtonCallback positiveClick) {
            this.positiveText = positiveText;
            this.positiveCallback = positiveClick;
            return this;
        }

        /**
         * Set positive button color
         */
        public Builder setPositiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        /**
         * Set neutral button text with callback.
         *
         * @param neutralId    id of text for neutral button
         * @param neutralClick callback on neutral button (can be <code>null</code>)
         * @return current builder.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setNeutralButton(int neutralId, ButtonCallback neutralClick) {
            this.neutralText = context.getString(neutralId);
            this.neutralCallback = neutralClick;
            return this;
        }

        /**
         * Set neutral button text with callback.
         *
         * @param neutralText  neutral button text (can be <code>null</code>).
         * @param neutralClick callback on neutral button (can be <code>null</code>).
         * @return current builder.
         */
        public Builder setNeutralButton(CharSequence neutralText, ButtonCallback neutralClick) {
            this.neutralText = neutralText;
            this.neutralCallback = neutralClick;
            return this;
        }

        /**
         * Set neutral button color.
         */
        public Builder setNeutralColor(int color) {
            this.neutralColor = color;
            return this;
        }

        /**
         * Set negative button text with callback.
         *
         * @param negativeId    id of text for negative button
         * @param negativeClick callback on negative button (can be <code>null</code>)
         * @return current builder.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setNegativeButton(int negativeId, ButtonCallback negativeClick) {
            this.negativeText = context.getString(negativeId);
            this.negativeCallback = negativeClick;
            return this;
        }

        /**
         * Set negative button text with callback.
         *
         * @param negativeText  negative button text (can be <code>null</code>).
         * @param negativeClick callback on negative button (can be <code>null</code>).
         * @return current builder.
         */
        public Builder setNegativeButton(CharSequence negativeText, ButtonCallback negativeClick) {
            this.negativeText = negativeText;
            this.negativeCallback = negativeClick;
            return this;
        }

        /**
         * Set negative button color for flat buttons. <p> For PRIM_SEC and RAISED buttons only
         * use its color as ColorTint. </p>
         */
        public Builder setNegativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        // =====================================================================
        // ADDITIONAL
        // =====================================================================

        /**
         * Set handler that is responsible for consuming back press
         * from user.
         *
         * @param handler handler implementation or null, if action
         *                should be done with the press.
         * @return builder for further processing.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setBackHandler(BackPressHandler handler) {
            this.backPressHandler = handler;
            return this;
        }

        /**
         * Set OnCancelListener, that is fired, when dialog is dismissed by back press
         * or click on button that closes dialog.
         *
         * @param listener for cancel events.
         * @return current builder.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Set OnDismissListener, that is fired, when dialog is really dismissed,
         * no matter from what reason.
         *
         * @param listener for dismiss events.
         * @return current builder.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        // =====================================================================
        // GENERATE
        // =====================================================================

        /**
         * Create dialog of specified parameters. In this case dialog is prepared
         * and attached to it. Method {@link CoreDialog#show()}
         * must be called to show it properly.
         *
         * @return instance of {@link CoreDialog} dialog.
         * @see #showDialog(WindowSize)
         */
        public CoreDialog create() {
            return create(windowSize);
        }

        /**
         * Create dialog of specified parameters according to {@link #create()} method.
         *
         * @param preferPartialScreen {@code true} if dialog should be shown in full screen
         *                            with {@link ButtonStyle#RAISED} buttons.
         * @return instance of {@link CoreDialog} dialog.
         * @see #create()
         */
        public CoreDialog create(boolean preferPartialScreen) {
            // With true, this yields a FULLSCREEN window with RAISED buttons. With false, it
            // behaves like create().
            return create(preferPartialScreen, ButtonStyle.RAISED);
        }

        /**
         * Create dialog of specified parameters according to {@link #create()} method.
         *
         * @param preferPartialScreen {@code true} if dialog should be shown in full screen.
         * @param buttonStyle         Button Style to be used for Button Panel
         * @return instance of {@link CoreDialog} dialog.
         * @see #create()
         * @see #setButtonStyle(ButtonStyle)
         */
        public CoreDialog create(boolean preferPartialScreen, ButtonStyle buttonStyle) {
            if (preferPartialScreen) {
                // The style is stored on the builder, so it also applies to later create calls on
                // this builder. When preferPartialScreen is false, both the builder's style and
                // its window size are used unchanged.
                setButtonStyle(buttonStyle);
                return create(WindowSize.FULLSCREEN);
            }

            return create(windowSize);
        }

        /**
         * Create dialog of specified parameters according to {@link #create()} method.
         *
         * @param windowSize mandatory window size.
         * @return instance of {@link CoreDialog} dialog.
         * @see #create()
         */
        public CoreDialog create(WindowSize windowSize) {
            // The fullscreen theme is written to the builder's themeRes field, so it stays in
            // effect for any later create call on this builder.
            if (windowSize == WindowSize.FULLSCREEN) {
                setTheme(R.style.Theme_Dradenia_App_Dialog_Fullscreen);
            }

            // create core dialog, but still don't display it
            CoreDialog dialog = new CoreDialog(context, themeRes) {
                // This anonymous subclass reads the builder's backPressHandler field when back is
                // pressed, not when the dialog is built. Calling setBackHandler on this builder
                // later therefore also changes dialogs it has already created.
                @Override
                public void onBackPressed() {
                    // consume back press by custom handler.
                    boolean shouldConsume = backPressHandler != null &&
                            backPressHandler.consumeBackPress();
                    // When no handler is set, or the handler returns false, the default back
                    // handling runs. That default only cancels when the dialog is cancelable.
                    if (!shouldConsume) {
                        super.onBackPressed();
                    }
                }
            };

            // save passed listeners
            dialog.showCancelButton = cancelable;
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);

            // set owner activity if possible
            if (context instanceof Activity) {
                // show() uses the owner activity to copy its system UI visibility.
                dialog.setOwnerActivity((Activity) context);
            }

            // REGISTER ALL PROPERTIES ---------------------------------------------

            // get root view
            View rootView;
            if (windowSize == WindowSize.FULLSCREEN) {
                rootView = View.inflate(context, R.layout.layout_core_dialog_fullscreen, null);
            } else {
                rootView = View.inflate(context, R.layout.layout_core_dialog, null);
            }
            dialog.rootView = rootView;

            // prepare info panel
            dialog.panelInfo = buildPanelInfo(dialog, rootView, windowSize);

            // check if custom view should be added
            LinearLayout llContent = rootView.findViewById(R.id.linear_layout_content);
            if (customView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        customWidth, customHeight);
                addContentToLayout(llContent, params, customView);
            }

            // process quick panel
            LinearLayout llQuick = rootView.findViewById(R.id.linear_layout_quick_panel);
            if (quickPanelView != null) {
                llQuick.setVisibility(View.VISIBLE);

                if (quickPanelDivider) {
                    // The divider is added before the quick view, so it comes first in the panel.
                    WindowSizer.addDivider(llQuick, null);
                }
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                llQuick.addView(quickPanelView, params);
            } else {
                llQuick.setVisibility(View.GONE);
            }

            // prepare button panel
            dialog.buttonPanel = buildButtonPanel(dialog, rootView);

            // assign dismiss listener
            if (dismissListener != null) {
                // The listeners are also stored on the dialog so that its getters can return them.
                // The dismiss listener fires on every close, including a cancel.
                dialog.dismissListener = this.dismissListener;
                dialog.setOnDismissListener(dismissListener);
            }
            if (cancelListener != null) {
                dialog.cancelListener = this.cancelListener;
                dialog.setOnCancelListener(cancelListener);
            }

            // prepare view
            dialog.setContentView(rootView);

            // at the end, set width for entire content
            boolean setFullWidth = false;
            // matchContent only has an effect when there is a custom view. The content height
            // becomes MATCH_PARENT only when customHeight is MATCH_PARENT, as it is after
            // setCustomView(view). This width setting runs before the window-size switch below, so
            // that switch acts on the window afterwards.
            if (customView != null && matchContent) {
                ViewGroup.LayoutParams params = llContent.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (customHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                llContent.setLayoutParams(params);
                setFullWidth = true;
            }

            if (setFullWidth)
                WindowSizer.applyFullWidth(dialog.getWindow());

            // window parameters can't be changed without a window
            if (dialog.getWindow() == null) {
                // Without a window, the dialog is returned with its content set but with no
                // window-size styling.
                return dialog;
            }

            // prepare dialog style
            if (windowSize != WindowSize.DEFAULT) {
                Window window = dialog.getWindow();
                switch (windowSize) {
                    case MIDDLE: {
                        WindowSizer.applyMiddle(window);
                    }
                    break;

                    case MAX_W: {
                        WindowSizer.applyFullWidth(window);
                    }
                    break;

                    case MAX_WH: {
                        WindowSizer.applyFullWidth(window);
                        WindowSizer.applyFullHeight(window);
                    }
                    break;

                    case FULLSCREEN: {
                        Fullscreen.apply(window);
                    }
                    break;
                }
            }

            // return dialog
            return dialog;
        }

        private void addContentToLayout(
                LinearLayout llContent, LinearLayout.LayoutParams params, View view) {
            // prepare layout params
            if (params == null) {
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // add view
            ContentLayoutHelper.INSTANCE.apply(llContent, false);
            llContent.addView(view, params);
        }

        private InfoPanelBuilder buildPanelInfo(CoreDialog dialog, View rootView, WindowSize windowSize) {
            // disable panel if not filled properly
            InfoPanelBuilder panelInfo = new InfoPanelBuilder(dialog.getContext(), rootView);
            // The panel is shown only if there is an icon resource, an icon drawable or a
            // non-empty message. The extra button and the cancel button are added inside this
            // block, so they never appear when the panel is hidden, even on a cancelable dialog.
            if (iconRes != 0 || iconDrawable != null || TextChecks.isNotEmpty(this.message)) {
                panelInfo.setMessage(message);

                if (windowSize == WindowSize.FULLSCREEN) {
                    panelInfo.setCloseAction(() -> {
                        dialog.onBackPressed();
                        return Unit.INSTANCE;
                    });

                } else if (iconRes != 0) {
                    panelInfo.setIcon(iconRes);
                } else if (iconDrawable != null) {
                    panelInfo.setIcon(iconDrawable);
                }

                // The extra button needs both a non-zero icon and a callback. Setting only one of
                // them adds nothing.
                if (extraIconRes != 0 && extraCallback != null) {
                    panelInfo.addButton(
                            2,
                            R.string._empty, extraIconRes, view -> {
                                // on extra callback executed, check whether dialog should
                                // be dismissed automatically.
                                boolean shouldDismiss = extraCallback.onClick(dialog, view, 0);
                                if (shouldDismiss) {
                                    dialog.dismiss();
                                }
                            }, 2);
                }

                // Fullscreen dialogs get no cancel button here, because they use the close action
                // set above instead.
                if (windowSize != WindowSize.FULLSCREEN) {
                    // set additional buttons
                    if (dialog.isShowCancelButton()) {
                        panelInfo.addButton(
                                1400,
                                R.string.cancel, R.drawable.ic_cancel, view -> dialog.cancel(), 2);
                    }
                }
                panelInfo.setVisibility(View.VISIBLE);
            } else {
                panelInfo.setVisibility(View.GONE);
            }
            return panelInfo;
        }

        private ButtonPanelView buildButtonPanel(CoreDialog dialog, View rootView) {
            FrameLayout frPanelsContainer = rootView.findViewById(R.id.panel_buttons_container);
            // Each of the three layouts is inflated straight into the container and must define
            // panel_buttons for the lookup below. buttonStyle is set to FLAT in the constructor,
            // so it is null only if setButtonStyle(null) is called.
            switch (buttonStyle) {
                case FLAT:
                    View.inflate(getContext(), R.layout.view_panel_buttons_flat, frPanelsContainer);
                    break;
                case RAISED:
                    View.inflate(getContext(), R.layout.view_panel_buttons_raised, frPanelsContainer);
                    break;
                case PRIM_SEC:
                    View.inflate(getContext(), R.layout.view_panel_buttons_prim_sec, frPanelsContainer);
                    break;
            }

            // The dismiss action is handed to the panel here, before the buttons are added below.
            ButtonPanelView buttonPanel = frPanelsContainer.findViewById(R.id.panel_buttons);
            buttonPanel.setCloseAfter(() -> {
                dialog.dismiss();
                return Unit.INSTANCE;
            });
            // ids: -1 positive, -3 neutral, -2 negative
            addPanelButton(dialog, buttonPanel,
                    -1, positiveText, positiveColor, positiveCallback);
            addPanelButton(dialog, buttonPanel,
                    -3, neutralText, neutralColor, neutralCallback);
            addPanelButton(dialog, buttonPanel,
                    -2, negativeText, negativeColor, negativeCallback);
            return buttonPanel;
        }

        private ButtonStyle buttonStyle;

        private void addPanelButton(
                CoreDialog dialog,
                ButtonPanelView panel, int id,
                CharSequence buttonTitle, int buttonColor, final ButtonCallback callback) {

            // A button with text but no callback is never added to the panel. A callback with null
            // text is still passed to the panel.
            if (callback != null) {
                panel.setButton(id, buttonTitle, index ->
                        callback.onClick(dialog, null, index));
                // Flat buttons take the color as text color. RAISED and PRIM_SEC take it as a
                // tint. A color left at 0 is passed through unchanged.
                switch (buttonStyle){
                    case FLAT:
                        panel.setButtonTextColor(id, buttonColor);
                        break;
                    case RAISED:
                    case PRIM_SEC:
                        panel.setButtonColorTint(id, buttonColor);
                        break;
                }
            }
        }


        /**
         * Show the dialog according way specified in method {@link #create()}.
         *
         * @see #create()
         */
        public void show() {
            showDialog(windowSize);
        }

        /**
         * Show the dialog according way specified in method {@link #create(WindowSize)}.
         *
         * @see #create(WindowSize)
         */
        public void showDialog(WindowSize windowSize) {
            try {
                // Any exception from create or show is only logged, and the caller is not told
                // that no dialog appeared.
                CoreDialog dialog = create(windowSize);
                dialog.show();
            } catch (Exception e) {
                Logger4.e(e, "CoreDialog", "show(" + windowSize + ")");
            }
        }
    }

}
