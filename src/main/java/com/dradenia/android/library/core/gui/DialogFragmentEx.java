package com.dradenia.android.library.core.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import common.CustomDialog;
import o.IntentHelper;
import common.LifecycleFragment;
import app.LifecycleState;
import common.LogConfig;
import o.NumberParser;
import app.Logger4;

public abstract class DialogFragmentEx extends DialogFragment
        implements LifecycleFragment {

    /**
     * Defines what kind of dialog we have
     */
    public enum DisplayStyle {
        /**
         * Default one
         */
        DEFAULT,

        /**
         * Fullscreen item
         */
        FULLSCREEN,

        /**
         * Inline one
         */
        INLINE
    }

    // dialog state
    private LifecycleState lifecycleState = LifecycleState.ON_EMPTY;

    /**
     * Kind of dialog we have
     */
    private DisplayStyle displayStyle;

    /**
     * Runs the overridable getDefaultDisplayStyle() before subclass fields are initialised, so an
     * override must not read instance fields.
     */
    public DialogFragmentEx() {
        // set default initial value
        setDisplayStyle(getDefaultDisplayStyle());
    }

    /**
     * Internal method that tells system, what is our default display style
     */
    public DisplayStyle getDefaultDisplayStyle() {
        // Subclasses override this to pick the style applied at construction; arguments in
        // onCreate can still replace it.
        return DisplayStyle.DEFAULT;
    }

    /**
     * Getter for display style.
     *
     * @return current display style
     */
    public final DisplayStyle getDisplayStyle() {
        return displayStyle;
    }

    /**
     * Setter for current display style.
     *
     * @param displayStyle kind of display style
     */
    public void setDisplayStyle(DisplayStyle displayStyle) {
        // A null style throws NullPointerException at the switch below, after the field is already
        // written.
        this.displayStyle = displayStyle;

        // apply additional logic
        switch (displayStyle) {
            case FULLSCREEN:
                super.setShowsDialog(true);
                break;
            case INLINE:
                super.setShowsDialog(false);
                break;
            // DEFAULT leaves showsDialog as it was, so moving from INLINE to DEFAULT keeps the
            // fragment inline.
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onSaveInstanceState(" + outState + "), id:" + hashCode());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onCancel(), id:" + hashCode());
        }
        super.onCancel(dialog);

        // check if given dialog is instance of our builder
        CustomDialog d = null;
        // Only a DialogBuilder carries its own cancel listener; other dialogs get the framework
        // behaviour alone.
        if (dialog instanceof CustomDialog) {
            d = (CustomDialog) dialog;
        }
        if (d != null && d.getOnCancelListener() != null) {
            d.getOnCancelListener().onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onDismiss(), id:" + hashCode());
        }
        super.onDismiss(dialog);

        // check if given dialog is instance of our builder
        CustomDialog d = null;
        if (dialog instanceof CustomDialog) {
            d = (CustomDialog) dialog;
        }
        // The builder's dismiss listener runs after the fragment has handled the dismiss in super.
        if (d != null && d.getOnDismissListener() != null) {
            d.getOnDismissListener().onDismiss(dialog);
        }
    }

    /**
     * Check if dialog is active.
     * <p>
     * A dialog is added to an activity (isAdded() == true).
     * A dialog is not hidden (isHidden() == false).
     *
     * @return {@code true} if dialog is active.
     */
    public boolean isDialogActive() {
        return isAdded() && !isHidden();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Any exception from starting the activity, such as no activity resolving the intent,
            // goes to IntentHelper instead of propagating to the caller.
            IntentHelper.handleFragmentActivityError(
                    DialogFragmentEx.this,
                    intent,
                    requestCode,
                    e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setLifecycleState(LifecycleState.ON_ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state is stored only after super has finished the callback.
        setLifecycleState(LifecycleState.ON_CREATE);

        // apply overridable flag to the fragment
        setRetainInstance(isAutoDisplayEnabled());

        // display style as configuration
        if (getArguments() != null && getArguments().containsKey("KEY_DISPLAY_STYLE")) {
            // The style arrives as the enum constant name; the current style is passed as the
            // fallback value.
            displayStyle = NumberParser.parseEnum(DisplayStyle.class,
                    getArguments().getString("KEY_DISPLAY_STYLE"),
                    displayStyle);
        }
        // set style
        setDisplayStyle(displayStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onCreateDialog(" + savedInstanceState +
                    "), showAsDialog:" + getShowsDialog() +
                    ", class: " + getClass() +
                    ", id:" + hashCode());
        }

        // in case we do not show this as dialog, use default result
        if (!getShowsDialog()) {
            // INLINE style ends up here, and the content comes from the view instead of a dialog.
            return super.onCreateDialog(savedInstanceState);
        }

        // create new dialog
        final Dialog res = createDialog2(savedInstanceState);
        if (res instanceof CustomDialog) {
            if (LogConfig.instance.isEnabled()) {
                Logger4.d(getLogTag(), "  cancelable:" + ((CustomDialog) res).isCancelable());
            }
            // The builder's flag is copied onto the fragment so both agree on cancelability.
            setCancelable(((CustomDialog) res).isCancelable());
        } else if (res == null) {
            Logger4.w(getLogTag(), "onCreateDialog(" + savedInstanceState + "), no dialog created, dismiss");
            // A null result dismisses the fragment, but a default dialog is still returned so the
            // framework never receives null.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // logger
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onCreateView(" + inflater + ", " + container + ", " + savedInstanceState +
                    "), showAsDialog:" + getShowsDialog() +
                    ", id:" + hashCode());
        }

        // process normally
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onActivityCreated(" + savedInstanceState + "), id:" + hashCode());
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // store lifecycle state
        setLifecycleState(LifecycleState.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();

        // store lifecycle state
        setLifecycleState(LifecycleState.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();

        // store lifecycle state
        setLifecycleState(LifecycleState.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // store lifecycle state
        setLifecycleState(LifecycleState.ON_STOP);
    }

    @Override
    public void onDestroyView() {
        // clear dismiss message of the dialog
        if (getDialog() != null && getRetainInstance()) {
            // Must run before super.onDestroyView, which dismisses the dialog.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();

        // store lifecycle state
        setLifecycleState(LifecycleState.ON_DESTROY_VIEW);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // store lifecycle state
        setLifecycleState(LifecycleState.ON_DESTROY);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // store lifecycle state
        setLifecycleState(LifecycleState.ON_DETACH);
    }

    /**
     * Method which will be used to generate dialog content
     *
     * @param savedInstanceState saved instance
     * @return created dialog or {@code null}
     */
    public abstract Dialog createDialog2(Bundle savedInstanceState);

    //***********************************************
    //**********  INTERNAL INTERFACE   **************
    //***********************************************

    /**
     * Store lifecycle state of the dialog.
     *
     * @param lifecycleState new state to be saved
     */
    private void setLifecycleState(LifecycleState lifecycleState) {
        // Every lifecycle callback stores its state only after its super call returns, so the
        // value names the last completed step.
        this.lifecycleState = lifecycleState;

        // logger
        logState();
    }

    /**
     * Print logger state.
     */
    private void logState() {
        // logger
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), lifecycleState +
                            ", id:" + hashCode() +
                            ", added: " + isAdded() +
                            ", visible: " + isVisible() +
                            ", " + isDialogActive() +
                            ", removing: " + isRemoving() +
                            ", detached: " + isDetached() +
                            ", cancelable: " + isCancelable());
        }
    }

    /**
     * Get logger TAG for this class.
     */
    private String getLogTag() {
        // One fixed tag for every subclass.
        return "DialogFragmentEx";
    }

    //***********************************************
    //****************  INTERFACES  *****************
    //***********************************************

    /**
     * Flag applied to this fragment when it is created.
     */
    public boolean isAutoDisplayEnabled() {
        // Read once in onCreate and passed to Ι; subclasses override to change it.
        return autoDisplayEnabled;
    }

    private boolean autoDisplayEnabled = true;

    public void setAutoDisplayEnabled(boolean autoDisplayEnabled) {
        this.autoDisplayEnabled = autoDisplayEnabled;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

}
