package o;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Panel listing the items attached to a point (the places found for it), one row each. */
public class AttachmentPanel extends LinearLayout {

    private int previewWidth;
    private int previewHeight;

    public AttachmentPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public AttachmentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPreviewWidth(int width) {
        previewWidth = width;
    }

    public void setPreviewHeight(int height) {
        previewHeight = height;
    }

    /**
     * Shows {@code items} (points) of {@code title}.
     *
     * @param provider provider of the items' icons
     */
    public void setArguments(Context context, Object extra, List<?> items, PoiTypes.Provider provider, String title) {
        removeAllViews();
        if (items == null) {
            return;
        }
        for (Object item : items) {
            TextView row = new TextView(context);
            row.setMinimumHeight(previewHeight);
            row.setMinimumWidth(previewWidth);
            row.setText(item instanceof ProfileRecord ? ((ProfileRecord) item).getName() : String.valueOf(item));
            addView(row);
        }
    }
}
