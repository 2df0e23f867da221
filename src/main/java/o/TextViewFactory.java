package o;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** Text views of the detail screens' tables ({@link DetailScreen}). */
public final class TextViewFactory {

    public static final TextViewFactory INSTANCE = new TextViewFactory();

    private TextViewFactory() {
    }

    public TextView create(Context context) {
        return new TextView(context);
    }

    /**
     * Shows {@code icon} with its {@code name} in a small popup over {@code anchor} (a long press
     * on an icon of a grid); a tap outside closes it.
     */
    public static PopupWindow showPreview(View anchor, Bitmap icon, CharSequence name) {
        Context context = anchor.getContext();
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(0xEE333333);
        android.widget.ImageView iv = new android.widget.ImageView(context);
        iv.setImageBitmap(icon);
        content.addView(iv);
        TextView tv = new TextView(context);
        tv.setText(name);
        tv.setTextColor(0xFFFFFFFF);
        tv.setPadding(pad, 0, 0, 0);
        content.addView(tv);
        PopupWindow popup = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
        return popup;
    }
}
