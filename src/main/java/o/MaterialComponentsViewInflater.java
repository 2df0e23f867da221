package o;

import android.content.Context;
import android.util.AttributeSet;

public class MaterialComponentsViewInflater extends AssetPackState {

    public MaterialComponentsViewInflater() {
        init();
    }

    public MaterialComponentsViewInflater(Context context, AttributeSet str) {
        super(context, str);
        init();
    }

    /**
     * Both constructors call this, so the steps are always ModeStep(2), PlainStep, ModeStep(1) in
     * that order, with order mode 1.
     */
    private void init() {
        setOrderMode(1);
        add(new ModeStep(2))
                .add(new PlainStep())
                .add(new ModeStep(1));
    }
}
