package o;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface that responsible to draw cards correctly when drawn by
 * {@link ItemTouchHelper}
 */
public interface SwipeItemDrawer {
	
	/**
	 * Called when an item is selected.
	 *
	 * @param view the selected view or null
	 */
	void onSelectedChanged(View view);
	
	/**
	 * Called by the RecyclerView when it starts rendering the row.
	 *
	 * @param c           Canvas object
	 * @param parent      RecyclerView reference
	 * @param current     ViewHolder that is being swiped
	 * @param dX          Current X offset.
	 *                    For example, if the user is swiping the
	 *                    View to the right and to cancel this action,
	 *                    user would swipe to left. This swipe action
	 *                    will have negative dX value
	 * @param dY          Current Y offset
	 * @param actionState Action State of the ViewHolder
	 * @param isActive    True if this View is currently being controlled
	 *                    by the user or false it is simply animating back
	 *                    to its original state
	 */
	void onDraw(Canvas c, RecyclerView parent, View current, float dX, float dY, int actionState,
				boolean isActive);
}
