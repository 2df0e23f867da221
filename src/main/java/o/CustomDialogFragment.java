package o;

import android.app.Dialog;
import android.os.Bundle;

public class CustomDialogFragment extends BaseDialogFragment {
   @Override
   public Dialog onCreateDialog(Bundle savedState) {
      return new StyledDialog(this.getDialogContext(), this.getDialogTheme());
   }

   @Override
   public void applyStyle(Dialog dialog, int style) {
      // Styles 1 and 2 only drop the title, style 3 also adds the window flags, and other styles
      // leave the dialog unchanged.
      if (dialog instanceof StyledDialog) {
         StyledDialog styledDialog = (StyledDialog)dialog;
         if (style != 1 && style != 2) {
            if (style != 3) {
               return;
            }

            // FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCHABLE
            dialog.getWindow().addFlags(24);
         }

         // no title
         styledDialog.requestFeature(1);
      } else {
         super.applyStyle(dialog, style);
      }
   }
}
