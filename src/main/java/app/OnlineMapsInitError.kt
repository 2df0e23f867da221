/*
 * Task definition in the MEDIUM category with a 60-second timeout whose execute ignores its input
 * and returns an ErrorResult with code 10600 and the fixed label.
 */
package app
import o.ErrorResult

class OnlineMapsInitError : BaseError() {

    private val label = "InitTaskOnlineMaps"

    override val category: TaskDefinition.Category
        get() = TaskDefinition.Category.MEDIUM

    override val titleRes: Int
        get() = com.dradenia.locus.core.R.string.init_online_maps

    override fun execute(data: TaskDefinition.Input): ErrorResult {
        return ErrorResult(10600, label)
    }

    override val timeoutSeconds: Int
        get() = 60
}
