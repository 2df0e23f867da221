package o;

import android.view.View;
import android.widget.ImageButton;

/**
 * Click on the left (icon) button of a group row of {@link ExpandableItemAdapter}, made for the
 * adapter's item listener, the button and the group it shows.
 */
public class GroupButtonClickListener implements View.OnClickListener {

    private final ExpandableItemAdapter.ItemListener listener;
    private final ImageButton button;
    private final PoiItem item;

    public GroupButtonClickListener(ExpandableItemAdapter.ItemListener listener, ImageButton button, PoiItem item) {
        this.listener = listener;
        this.button = button;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // ItemListener declares no callback in the first commit, so the tap has nothing to be
        // handed to.
    }
}
