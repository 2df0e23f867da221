package o;

import android.app.Dialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {
   @Override
   public Dialog onCreateDialog(Bundle savedState) {
      return new AppCompatDialog(this.getContext(), this.getTheme());
   }

   @Override
   public void setupDialog(Dialog dialog, int style) {
      // Styles 1 and 2 only drop the title, style 3 also adds the window flags, and other styles
      // leave the dialog unchanged.
      if (dialog instanceof AppCompatDialog) {
         AppCompatDialog styledDialog = (AppCompatDialog)dialog;
         if (style != 1 && style != 2) {
            if (style != 3) {
               return;
            }

            // FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCHABLE
            dialog.getWindow().addFlags(24);
         }

         // no title
         styledDialog.supportRequestWindowFeature(1);
      } else {
         super.setupDialog(dialog, style);
      }
   }
}
