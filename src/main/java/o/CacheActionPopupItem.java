package o;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenia.locus.core.R;

/**
 * Popup item that runs the action of its item when clicked.
 */
class CacheActionPopupItem extends MapLabel<RunnableItem> {

    CacheActionPopupItem(RunnableItem data) {
        super(data);
    }

    @Override
    Location2 computeLocation(boolean notGenerateArrow, boolean forceUpdateMenu) {
        return getItem().getLocation();
    }

    @Override
    View createView(Context context) {
        View v = View.inflate(context, R.layout.map_popup_item_action, null);
        LinearLayout lvMain = (LinearLayout) v.findViewById(R.id.linear_layout_main_view);
        lvMain.setOnClickListener(view -> {
            // notify about click
            getItem().onClicked();

            // fire click
            performClick();
        });

        // fill view
        TextView tvTitle = (TextView) v.findViewById(R.id.text_view_title);
        fillText(tvTitle,
                HtmlFormatter.INSTANCE.format(
                        getItem().getName()));

        return v;
    }

    /**
     * Fire the click of the popup: the label is closed, as its action has run.
     */
    void performClick() {
        remove();
    }
}
