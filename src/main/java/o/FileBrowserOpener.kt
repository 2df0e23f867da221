package o

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.fragment.app.Fragment
import app.Logger4

/**
 * Opening of web pages and e-mails in other applications.
 */
object FileBrowserOpener {

    /** Shared instance (for callers that reach the helper through an instance). */
    @JvmField
    val instance: FileBrowserOpener = this

    /** Open the web page [url] in a browser; false if no application can open it. */
    @JvmStatic
    fun openUrl(context: Context?, url: String?): Boolean {
        if (context == null || url == null) {
            return false
        }
        return start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @JvmStatic
    fun open(context: Context?, url: String?): Boolean = openUrl(context, url)

    /** Intent that starts the application [packageName] as its launcher icon does. */
    @JvmStatic
    fun getLaunchIntent(packageName: String): Intent {
        return AppContext.context.packageManager.getLaunchIntentForPackage(packageName)
                ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(packageName)
    }

    @JvmStatic
    fun openFile(context: Context?, url: String?): Boolean = openUrl(context, url)

    /** Open the local file [file] in an application that shows its type. */
    @JvmStatic
    fun openFile(context: Context?, file: java.io.File): Boolean {
        if (context == null) {
            return false
        }
        val type = android.webkit.MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        return start(context, Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type))
    }

    /** Open an e-mail to [email] with the subject [subject]; false if no application can. */
    @JvmStatic
    fun sendEmail(context: Context?, subject: String?, email: String): Boolean {
        if (context == null) {
            return false
        }
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject ?: "")
        return start(context, intent)
    }

    /** Open an e-mail to [email] with the text [text]; false if no application can. */
    @JvmStatic
    fun share(context: Context?, text: String?, email: String): Boolean {
        if (context == null) {
            return false
        }
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        intent.putExtra(Intent.EXTRA_TEXT, text ?: "")
        return start(context, intent)
    }

    /**
     * Add-ons that handle [action]: one item each, added to [items], with the add-on's name, its
     * icon as a bitmap and the intent that starts it as data.
     */
    @JvmStatic
    fun getAddonItems(action: String, items: ArrayList<SpinnerItem>): ArrayList<SpinnerItem> {
        val pm = AppContext.context.packageManager
        for (info in pm.queryIntentActivities(Intent(action), 0)) {
            val item = SpinnerItem(items.size.toLong())
            item.setName(info.loadLabel(pm).toString())
            item.icon = Drawables.toBitmap(info.loadIcon(pm))
            item.data = create(info, action, null)
            items.add(item)
        }
        return items
    }

    /** Intent with [action] and [uri] for the activity of [info]. */
    @JvmStatic
    fun create(info: ResolveInfo, action: String, uri: Uri?): Intent {
        val intent = Intent(action, uri)
        intent.component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
        return intent
    }

    /**
     * A fragment could not start an activity (for example no application handles the intent):
     * the failure is logged and the user is told that the action did not succeed.
     */
    @JvmStatic
    fun onStartActivityFailed(fragment: Fragment, intent: Intent, requestCode: Int, e: Exception) {
        Logger4.e(e, "FileBrowserOpener", "onStartActivityFailed($fragment, $intent, $requestCode)")
        ErrorLogger.showError()
    }

    private fun start(context: Context, intent: Intent): Boolean {
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /** Open [file] in an app that views it (as [openFile]). */
    fun open(context: Context?, file: java.io.File): Boolean = openFile(context, file)

    /** Open [text] in Google Translate's web page, translated into the device's language. */
    fun translate(context: Context?, text: CharSequence?): Boolean {
        val lang = java.util.Locale.getDefault().language.let { if (it == "nb") "no" else it }
        return openUrl(context, "https://translate.google.com/#auto/" + Uri.encode(lang) + "/" + Uri.encode(text?.toString() ?: ""))
    }
}
