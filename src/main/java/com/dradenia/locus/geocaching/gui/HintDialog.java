/*
 * Dialog fragment that shows a geocache hint either as stored or as converted by HintCipher, with
 * a floating menu to switch between the two forms, copy the hint or translate it. showHint checks
 * its input and passes the hint in the "hint" argument. onAttach reads that argument before
 * createDialog2 builds the views. The encrypted flag records which form is shown: each getLogTag
 * call flips it, and it is saved as "decrypted" so a recreated dialog shows the same form.
 */
package com.dradenia.locus.geocaching.gui;

import common.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import o.HostActivity;
import o.ClipboardUtils;
import app.DialogBuilder;
import o.ErrorLogger;
import o.IntentHelper;
import o.FloatingActionMenu;
import o.HintCipher;
import o.ResourceUtils;
import kotlin.Unit;
import o.ViewStyler;
import app.Logger4;

/**
 * Dialog for showing a geocache hint.
 */
public class HintDialog extends DialogFragmentEx {

    // data
    private String hintText;
    /**
     * True while the stored hint text is shown; getLogTag flips it after each switch, and
     * onSaveInstanceState saves it.
     */
    private boolean encrypted;

    // current GUI
    private TextView hintView;
    private FloatingActionMenu actionBar;


    /**
     * Show dialog for checking loaded hint value.
     * @param activity reference to parent activity
     * @param hint loaded hint value
     */
    public static void showHint(HostActivity activity, String hint) {
        // Without a host activity there is nothing to show the dialog on, so the call is only
        // logged.
        if (activity == null) {
            Logger4.w("HintDialog", "showGcHint(null, " + hint +
                    "), activity is not valid", new Object[0]);
            return;
        }

        // A null or whitespace-only hint, such as "  ", gives a toast instead of an empty dialog.
        if (hint == null || hint.trim().length() == 0) {
            ErrorLogger.INSTANCE.showToast(R.string.no_hint);
            return;
        }

        HintDialog dialog = new HintDialog();
        Bundle args = new Bundle();
        args.putString("hint", hint);
        dialog.setArguments(args);
        activity.showDialog(dialog, "DIALOG_TAG_GEOCACHING_HINT");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // process arguments
        hintText = getArguments().getString("hint");
    }

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        // inflate main content view
        View contentView = View.inflate(getActivity(), R.layout.geocaching_hint_view, null);
        hintView = contentView.findViewById(R.id.text_view_content);
        actionBar = contentView.findViewById(R.id.fam);
        actionBar.setMainImage(R.drawable.ic_tools);

        // check stored state
        encrypted = (savedInstanceState == null ||
                savedInstanceState.getBoolean("decrypted"));

        // show hint in the state that matches the stored one
        encrypted = !encrypted;
        // For a fresh dialog the flag starts true and is negated to false, so getLogTag shows the
        // raw hint and sets the flag back to true. A saved false becomes true, so the converted
        // text is shown again.
        getLogTag();

        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(getActivity(), true);
        dialogBuilder.setTitle(R.string.hint, R.drawable.ic_hint);
        dialogBuilder.setView(contentView, true);

        // create dialog
        CustomDialog dialog = dialogBuilder.create();
        ViewStyler.style(dialog.getWindow());

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("decrypted", encrypted);
    }

    /**
     * Switch hint between its stored and converted form and refresh actions.
     */
    private void getLogTag() {
        CharSequence text = !encrypted ? hintText : HintCipher.INSTANCE.encrypt(hintText);
        hintView.setText(text);
        encrypted = !encrypted;

        // setup actions
        setupActions();
    }

    private void setupActions() {
        // Items are cleared first because this runs after every switch and would otherwise add
        // duplicates; item 0's label follows the new flag.
        actionBar.clearItems();
        actionBar.addItem(0, ResourceUtils.get(encrypted ?
                R.string.encrypt : R.string.decrypt), R.drawable.ic_refresh);
        actionBar.addItem(1, ResourceUtils.get(R.string.clipboard),
                R.drawable.ic_clipboard);
        actionBar.addItem(2, ResourceUtils.get(R.string.translate),
                R.drawable.ic_synchronize);

        actionBar.setOnClickListener((menu, id) -> onActionSelected(menu, id));
    }

    /**
     * Returns Unit because the listener is a Kotlin function; an unknown id does nothing and
     * leaves the menu open.
     */
    private Unit onActionSelected(FloatingActionMenu menu, Integer id) {
        if (id == 0) {
            getLogTag();
            actionBar.close(true);
        } else if (id == 1) {
            // Copy and translate always use the stored hint, whatever form is currently shown.
            ClipboardUtils.copy(getActivity(), hintText);
            actionBar.close(true);
        } else if (id == 2) {
            IntentHelper.openGoogleTranslate(getActivity(), hintText);
            actionBar.close(true);
        }
        return Unit.INSTANCE;
    }
}
