package o

import app.BaseTask

/**
 * Info item of the tasks list (a message for the user, not work to run): its picture ([imageUrl]
 * or [icon]), [description], [detail] and a "read more" button ([message]) that opens [link].
 */
abstract class InfoTask(name: CharSequence) : BaseTask() {

    init {
        title = name.toString()
        description = name.toString()
        // its row
        size = TaskSize.SMALL
    }

    /** Address of its picture, empty to show [icon]. */
    var imageUrl: String = ""

    /** Icon shown without a picture. */
    var icon: Int = 0

    /** Text of the "read more" button. */
    var message: CharSequence = ""

    /** Address the "read more" button opens, empty for no button. */
    var link: String = ""

    /** Extra line of text. */
    var detail: CharSequence = ""

    /** True if it is removed from the queue once its "read more" button was clicked. */
    var isFinishAfterAction: Boolean = false

    /** True if its "read more" button does something ([link] is set). */
    fun hasAction(): Boolean = link.isNotEmpty()

    /** What its "read more" button does: "action:N" for an action of the app, else an address. */
    fun actionString(): String = link
}
