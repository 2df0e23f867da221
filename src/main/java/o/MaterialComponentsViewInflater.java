/*
 * Sequential transition that fades views out, animates bounds changes, then fades views in;
 * setOrdering(1) makes each step start after the previous one, and both constructors run this
 * setup.
 */
package o;

import android.content.Context;
import android.util.AttributeSet;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public class MaterialComponentsViewInflater extends TransitionSet {

    public MaterialComponentsViewInflater() {
        init();
    }

    public MaterialComponentsViewInflater(Context context, AttributeSet str) {
        super(context, str);
        init();
    }

    private void init() {
        setOrdering(1);
        addTransition(new Fade(2))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(1));
    }
}
