/*
 * Startup task that initializes the app context, then the core, then the map, and returns a fixed
 * result code tagged with its title. It reports MEDIUM priority and an ordering value of 80.
 */
package o

import com.dradenia.locus.core.R

open class EnumTransform : ZipException() {
    private val title = "InitTaskMapContent"
    private val priority = OAuthExpectationFailedException.Priority.MEDIUM

    override val defaultPriority: OAuthExpectationFailedException.Priority
        get() = priority

    override fun getTitleId(): Int = R.string.init_map_core

    override fun doTheTask(param: OAuthExpectationFailedException.Params): ErrorResult {
        AppContext.getInstance().initAtStartup()

        CoreInitializer.initialize()

        MapInitializer.initialize()

        return ErrorResult(10600, title)
    }

    override fun getOrder(): Int {
        return 80
    }
}
