package o;

import android.content.Context;
import android.widget.TextView;

/** Text views of the detail screens' tables ({@link DetailScreen}). */
public final class TextViewFactory {

    public static final TextViewFactory INSTANCE = new TextViewFactory();

    private TextViewFactory() {
    }

    public TextView create(Context context) {
        return new TextView(context);
    }
}
