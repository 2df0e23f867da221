/*
 * Creates every dialog as an AppCompatDialog that uses the fragment's theme, then maps the
 * fragment style onto it. No-title and no-frame styles drop the title bar. No-input also makes the
 * window unfocusable and untouchable first, and any other dialog class gets the default setup.
 */
package o;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {
   @Override
   public Dialog onCreateDialog(Bundle savedState) {
      return new AppCompatDialog(this.getContext(), this.getTheme());
   }

   @Override
   public void setupDialog(Dialog dialog, int style) {
      if (dialog instanceof AppCompatDialog) {
         AppCompatDialog styledDialog = (AppCompatDialog)dialog;
         // Any other style, such as STYLE_NORMAL, returns here unchanged. Only STYLE_NO_INPUT
         // reaches the flags, and it then still falls through to the no-title request.
         if (style != STYLE_NO_TITLE && style != STYLE_NO_FRAME) {
            if (style != STYLE_NO_INPUT) {
               return;
            }

            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
         }

         // no title
         styledDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
      } else {
         super.setupDialog(dialog, style);
      }
   }
}
