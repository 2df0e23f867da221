package o;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/** Icons put into texts. */
public class IconSpanHelper {

    public static final IconSpanHelper instance = new IconSpanHelper();

    /** Appends the drawable {@code drawableRes}, sized to one line of text, to {@code sb}. */
    public void append(SpannableStringBuilder sb, int drawableRes) {
        Drawable d = ResourceUtils.INSTANCE.getContext().getDrawable(drawableRes);
        if (d == null) {
            return;
        }
        int size = (int) (16 * ResourceUtils.INSTANCE.getContext().getResources().getDisplayMetrics().density);
        d.setBounds(0, 0, size, size);
        int start = sb.length();
        sb.append(" ");
        sb.setSpan(new ImageSpan(d), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
