package app

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSpinner

/**
 *
 * Spinner that calls its selection listener also when the same item is selected again
 * and tracks a click that opened its dropdown.
 *
 */
class ClickAwareSpinner : AppCompatSpinner {


    /**
     * Listener for spinner events.
     *
     */
    interface OnSpinnerEventsListener {

    }

    /**
     * mark true if this spinner was clicked to collapse
     */
    var isClickPending = false
        private set

    private var spinnerEventsListener: OnSpinnerEventsListener? = null

    constructor(context: Context) : super(context) {

        // Consumes every touch and turns only ACTION_UP into a click, so the base spinner never
        // sees touch events directly.
        setOnTouchListener { view, motionEvent ->
            //here is the work with spinner click reactions
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.performClick()
            }

            true
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        setOnTouchListener { view, motionEvent ->
            //here is the work with spinner click reactions
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.performClick()
            }

            true
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

        setOnTouchListener { view, motionEvent ->
            //here is the work with spinner click reactions
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.performClick()
            }

            true
        }
    }

    override fun setSelection(position: Int, animate: Boolean) {
        // Must be read before the super call; afterwards selectedItemPosition already equals
        // position and the check could not tell a repeat from a change.
        val sameSelected = position == selectedItemPosition
        super.setSelection(position, animate)
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if (onItemSelectedListener != null) {
                // Reports the view and id as they stand after the super call.
                onItemSelectedListener!!.onItemSelected(this, selectedView, position, selectedItemId)
            }
        }
    }

    override fun setSelection(position: Int) {
        // Read before the super call, for the same reason as in the two-argument overload.
        val sameSelected = position == selectedItemPosition
        super.setSelection(position)
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if (onItemSelectedListener != null) {
                onItemSelectedListener!!.onItemSelected(this, selectedView, position, selectedItemId)
            }
        }
    }

    override fun performClick(): Boolean {
        //get info for collapse click
        isClickPending = true

        return super.performClick()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        //if User clicked close-spinner button and window has got focus back
        if (isClickPending && hasWindowFocus) {
            clearClickPending()
        }
    }

    /**
     * Click done, do not expect it again before another is done - so clear here
     */
    fun clearClickPending() {
        isClickPending = false
    }

    fun setSpinnerEventsListener(onSpinnerEventsListener: OnSpinnerEventsListener) {
        spinnerEventsListener = onSpinnerEventsListener
    }


}
