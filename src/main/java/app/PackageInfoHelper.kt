package app
import o.AppInfo

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.widget.Toast
import o.AppContext

/** The application's package as the server protocol tells it: its signature and version code. */
object PackageInfoHelper {

    /** First signature of the application's package, `null` when it has none. */
    @Suppress("DEPRECATION")
    fun signature(): Signature? {
        val ctx = AppContext.context
        return try {
            ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
                .signatures?.firstOrNull()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun versionCode(): Int = AppInfo.versionCode().toInt()
}

/** Short messages to the user. */
object MessageNotifier {

    /** Shows the text [resId] in a toast. */
    fun show(resId: Int) {
        Toast.makeText(AppContext.context, resId, Toast.LENGTH_SHORT).show()
    }
}
