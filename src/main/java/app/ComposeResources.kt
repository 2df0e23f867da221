package app

import android.content.Context
import android.content.res.Resources

fun getResources(`$composer`: CompositionScope, `$changed`: Int): Resources {
    // Reading the configuration local ties this call to configuration changes.
    `$composer`.consume(AppLocals.localConfiguration())
    return (`$composer`.consume(AppLocals.localContext()) as Context).resources
}
