package o;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Base of the app's list views: a plain {@link ListView} made from a layout's attributes.
 */
public class BaseListView extends ListView {

    public BaseListView(final Context context, final AttributeSet set) {
        super(context, set);
    }
}
