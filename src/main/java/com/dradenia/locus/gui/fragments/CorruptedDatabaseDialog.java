package com.dradenia.locus.gui.fragments;

import common.CustomDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import o.ActivityBase;
import o.AppContext;
import o.AppInfo;
import o.KnowledgeBase;
import o.MainMenuItem;
import o.MenuRegistry;
import o.ResourceUtils;
import o.UiAction;
import o.Links;

/**
 * Dialogue to help user after corrupted database error occur.
 */
public class CorruptedDatabaseDialog extends DialogFragmentEx {

    /**
     * Builds the recovery dialog. It is created non-cancelable, so the user has to pick one of the
     * three buttons.
     */
    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        // compose dialogue container
        View vg = View.inflate(getActivity(),
                R.layout.corrupted_database_dialog, null);
        // init click listeners
        Button btnCloseLocus = (Button)vg.findViewById(R.id.button_close_locus);
        // The label comes from the string resource at runtime, replacing any text set in the
        // layout.
        btnCloseLocus.setText(ResourceUtils.getString(R.string.close));
        btnCloseLocus.setOnClickListener(this::onCloseLocusClick);

        ((Button)vg.findViewById(R.id.button_restore)).setOnClickListener(this::onRestoreClick);

        ((Button)vg.findViewById(R.id.button_knowledge_base)).setOnClickListener(this::onKnowledgeBaseClick);

        // set title for "knowledge base" button
        ((TextView)vg.findViewById(R.id.text_view_knowledge_base)).setText(
                ResourceUtils.getString(R.string.info) + " (" + ResourceUtils.getString(R.string.knowledge_base) + ")");

        // set email text for after knowledge base label
        ((TextView)vg.findViewById(R.id.text_view_contact_us)).setText(
                ResourceUtils.format(R.string.sorry_for_problems_contact_us_on_X,
                        Links.INSTANCE.email().url()));

        // init Dialog
        return new CustomDialog.Builder(getActivity(), false)
                .setTitle("Ooops!", R.drawable.ic_warning)
                .setContent(vg, false)
                .build();
    }

    private void onCloseLocusClick(View v) {
        // Dismiss first so the fragment is not left showing while the app shuts down.
        ActivityBase activity = (ActivityBase) getActivity();
        dismiss();
        MainCloseDialog.closeApp(activity);
    }

    private void onRestoreClick(View v) {
        // Action 200 is started with the current activity, and the app is closed straight after.
        // The action must be handed the activity while it still exists.
        KnowledgeBase.INSTANCE.showKnowledgeBase(getActivity(),
                200);
        MainCloseDialog.closeApp((ActivityBase) getActivity());
    }

    private void onKnowledgeBaseClick(View v) {
        // The cast below requires the host activity to be an ActivityBase.
        dismiss();
        MainMenuItem item = MenuRegistry.INSTANCE.findById(10031L);
        if (item != null) {
            item.execute((ActivityBase) this.getActivity(),
                    null, UiAction.INNER_BUTTON);
        }
    }

}
