/*
 * Opening step, titled by the initializing string, that sets up notifications and modules with the
 * current activity and returns ErrorResult.create().
 */
package app

import android.content.pm.PackageManager
import com.dradenia.locus.core.R
import o.ErrorResult

class InitializationTask : OpeningItemCompat() {

    override fun getTitleRes(): Int {
        return R.string.initializing
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun run(params: OpeningProcess.Params): ErrorResult {
        // Throws if no activity is current or it is not a MainActivity.
        val context = App.getCurrentActivity()!! as MainActivity

        NotificationHelper.initialize(context)

        ModuleLoader.initialize(context)

        return ErrorResult.create()
    }

    override fun getOrder(): Int {
        return 130
    }
}
