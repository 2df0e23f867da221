/*
 * Shows a hint in a dialog whose text a floating action menu can switch between raw and decoded
 * form, copy to the clipboard or send for translation. show() checks the hint and passes it in
 * fragment arguments, onAttach() reads it back, and onCreateDialog() builds the view, restores the
 * toggle state and renders the first text. The decrypted flag is shared by toggleHint(), the menu
 * labels and onSaveInstanceState(), so it survives recreation.
 */
package o;

import common.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import com.dradenia.locus.core.R;
import app.Logger4;

public class HintDialog extends remove {
   private CachePlugin actionMenu;
   /**
    * Picks what the next toggleHint() shows: true means the decoded hint, and each toggle flips
    * it.
    */
   private boolean decrypted;
   private String hint;
   private TextView contentView;

   /**
    * A null activity is only logged, and a null, empty or whitespace-only hint shows a toast
    * instead of the dialog.
    */
   public static void show(BaseActivity activity, String hint) {
      if (activity == null) {
         Logger4.d("HintDialog", "showGcHint(null, " + hint + "), activity is not valid");
      } else {
         if (hint != null && hint.trim().length() != 0) {
            HintDialog dialog = new HintDialog();
            Bundle arguments = new Bundle();
            arguments.putString("hint", hint);
            dialog.setArguments(arguments);
            activity.showDialog(dialog, "DIALOG_TAG_GEOCACHING_HINT");
         } else {
            ToastHelper.INSTANCE.show(R.string.no_hint);
         }
      }
   }

   private void updateActions() {
      // Cleared first because every toggle calls this method, so the actions are rebuilt rather
      // than added twice; the first label follows the current flag.
      this.actionMenu.clearActions();
      this.actionMenu.addAction(0, ResourceUtils.get(this.decrypted ? R.string.encrypt : R.string.decrypt), R.drawable.ic_refresh);
      this.actionMenu.addAction(1, ResourceUtils.get(R.string.clipboard), R.drawable.ic_clipboard);
      this.actionMenu.addAction(2, ResourceUtils.get(R.string.translate), R.drawable.ic_synchronize);
      // The indices match the ids given to addAction(), and each branch collapses the menu after
      // it acts.
      this.actionMenu.setOnClickListener((menu, index) -> {
         if (index == 0) {
            this.toggleHint();
            this.actionMenu.collapse(true);
         } else if (index == 1) {
            ClipboardHelper.INSTANCE.copy(this.ActivityResult(), this.hint);
            this.actionMenu.collapse(true);
         } else if (index == 2) {
            Translator.INSTANCE.translate((Context)this.ActivityResult(), (CharSequence)this.hint);
            this.actionMenu.collapse(true);
         }

         return kotlin.Unit.INSTANCE;
      });
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Relies on the argument that show() stored under the same key.
      this.hint = this.getArguments().getString("hint");
   }

   @Override
   public Dialog onCreateDialog(Bundle savedState) {
      View view = View.inflate(this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver(), R.layout.geocaching_hint_view, null);
      this.contentView = (TextView)view.findViewById(R.id.text_view_content);
      this.actionMenu = (CachePlugin)view.findViewById(R.id.fam);
      this.actionMenu.setMainImage(R.drawable.ic_tools);
      // stored inverted, toggleHint() below flips it back
      boolean decryptedState;
      // Example: a saved false becomes true here, so toggleHint() shows the decoded text and
      // leaves the flag false, as it was saved; with no saved state the raw hint is shown and the
      // flag ends true.
      if (savedState == null || savedState.getBoolean("decrypted")) {
         decryptedState = false;
      } else {
         decryptedState = true;
      }

      this.decrypted = decryptedState;
      // Must run after contentView and actionMenu are assigned above, since it writes the text and
      // rebuilds the menu.
      this.toggleHint();
      CustomDialog.Builder builder = new CustomDialog.Builder(this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver(), true);
      builder.setTitle(R.string.hint, R.drawable.ic_hint);
      builder.setContent(view, true);
      CustomDialog dialog = builder.create();
      ViewHelper.prepareWindow(dialog.getWindow());
      return dialog;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      outState.putBoolean("decrypted", this.decrypted);
   }

   // switches the shown text between the stored hint and its decoded form
   private void toggleHint() {
      CharSequence text;
      if (this.decrypted) {
         text = HintCipher.INSTANCE.decode(this.hint);
      } else {
         text = this.hint;
      }

      TextViewHelper.setText(this.contentView, text);
      this.decrypted ^= true;
      this.updateActions();
   }
}
