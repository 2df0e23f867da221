package internal;

import o.SpinnerItem;

/** Click on the row [index] of a {@link ListBuilder} list, showing [item]. */
public interface ListItemClickListener {

    void onItemClick(SpinnerItem item, int index);
}
