/*
 * A deprecated BaseView subclass that adds nothing. The one-argument constructor delegates with a
 * null AttributeSet.
 */
package o;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class LegacyView extends BaseView
{
    public LegacyView(final Context context) {
        this(context, null);
    }
    
    public LegacyView(final Context context, final AttributeSet set) {
        super(context, set);
    }
}
