package common

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

/**
 * Part of the main screen's layout placed in a container of the layout.
 */
interface LayoutComponent {

    /**
     * Container of the component.
     */
    val container: LinearLayout

    /**
     * Views of the component.
     */
    fun views(): List<View> = (0 until container.childCount).map { container.getChildAt(it) }
}

/**
 * Creates the layout components of the main screen.
 */
object LayoutComponentFactory {

    /**
     * Component of the activity in given container.
     */
    fun create(activity: Activity, container: LinearLayout): LayoutComponent {
        return object : LayoutComponent {
            override val container: LinearLayout = container
        }
    }
}
