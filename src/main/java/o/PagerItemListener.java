/*
 * Marks a pager item receiver type with no members of its own.
 */
package o;

import androidx.viewpager.widget.ViewPager;

public interface PagerItemListener extends ViewPager.ItemReceiver {

}
