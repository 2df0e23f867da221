/*
 * Builds the corrupted-database dialog from an inflated layout with close, restore and
 * knowledge-base buttons and two text lines set from string resources. The close and
 * knowledge-base clicks each log a tracker event under the current screen name. The restore click
 * dismisses the dialog and then runs an action.
 */
package o;

import common.CustomDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradenia.locus.core.R;

/**
 * Dialog shown when the database is corrupted, offers its restore.
 */
public class CorruptedDatabaseDialog extends BaseDialogFragment {

    /**
     * Creates the dialog with its content.
     */
    @Override public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // create main layout
        final View layout = View.inflate(getContext(), R.layout.corrupted_database_dialog, null);

        Button buttonDialog = layout.findViewById(R.id.button_close_locus);
        buttonDialog.setText(ResourceUtil.getString(R.string.close));
        // Dismisses before logging, so the event is still sent after the dialog is gone.
        buttonDialog.setOnClickListener(v -> {
            dismiss();
            // create tracker event
            Tracker.INSTANCE.newEvent()
                    .build()
                    .log(AppContext.getScreenName());
        });

        buttonDialog = layout.findViewById(R.id.button_restore);
        buttonDialog.setOnClickListener(v -> {
            dismiss();
            // Casts the context to BaseActivity, so this dialog must be hosted by one or the click
            // throws ClassCastException.
            Actions.INSTANCE.run(10031L, (BaseActivity) getContext(), null, UiAction.INNER_BUTTON);
        });

        buttonDialog = layout.findViewById(R.id.button_knowledge_base);
        // Does not dismiss, so the dialog stays open behind the opened help.
        buttonDialog.setOnClickListener(v -> {
            AppContext.getSettings().getHelp().openKnowledgeBase(getContext(),
                    200);
            // create tracker event
            Tracker.INSTANCE.newEvent()
                    .build()
                    .log(AppContext.getScreenName());
        });
        ((TextView) layout.findViewById(R.id.text_view_knowledge_base))
                .setText(ResourceUtil.getString(R.string.info) + " (" + ResourceUtil.getString(R.string.knowledge_base) + ")");
        ((TextView) layout.findViewById(R.id.text_view_contact_us))
                .setText(ResourceUtil.getString(R.string.sorry_for_problems_contact_us_on_X, ContactInfo.INSTANCE.getEmail().getAddress()));

        // create main dialog
        return new CustomDialog.Builder(getContext(), false)
                .setTitle("Ooops!", R.drawable.ic_warning)
                .setView(layout, false)
                .create();

    }
}
