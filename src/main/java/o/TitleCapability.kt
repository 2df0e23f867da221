/*
 * Supplies fixed capability parameters: the title passed in, high level, priority 1, a
 * notification ID from an integer resource, and empty prepare and finish steps.
 */
package o

import com.dradenia.locus.core.R

class TitleCapability(private val titleText: CharSequence) : CapabilityParams() {
    override fun getTitle(): CharSequence = titleText
    override fun getNotificationId(): Int =
        R.integer.service_worker_move_data.resInt
    override fun getLevel(): Level = Level.HIGH
    override fun prepare() {}
    override fun getPriority(): Int = 1
    override fun finish() {}
}
