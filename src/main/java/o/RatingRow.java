package o;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of a title and a view showing a rating (see {@link RatingBitmaps}). */
public class RatingRow {

    private final LinearLayout view;

    public RatingRow(LayoutInflater inflater, CharSequence title, View ratingView) {
        view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        TextView titleView = new TextView(inflater.getContext());
        titleView.setText(title);
        view.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        view.addView(ratingView);
    }

    public View getView() {
        return view;
    }
}
