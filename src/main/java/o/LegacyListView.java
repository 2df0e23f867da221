/*
 * A deprecated BaseListView subclass with no behavior of its own. The one-argument constructor
 * passes a null AttributeSet.
 */
package o;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class LegacyListView extends BaseListView
{
    public LegacyListView(final Context context) {
        this(context, null);
    }
    
    public LegacyListView(final Context context, final AttributeSet set) {
        super(context, set);
    }
}
