package o

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.dradenia.locus.gui.activities.info.InfoAboutFragment
import com.dradenia.locus.gui.activities.info.InfoLibrariesFragment
import com.dradenia.locus.gui.activities.info.InfoNewsFragment
import com.dradenia.locus.gui.activities.info.InfoThanksFragment

/*
 * The tabs of the About screen ([AboutActivity]) under the names the screen gives them, and the
 * few helpers it calls.
 */

/** First tab: the app, its version and folders. */
typealias AboutAppFragment = InfoAboutFragment

/** Second tab: the release notes between two version codes. */
typealias ReleaseNotesFragment = InfoNewsFragment

/** Third tab: supporters and translators. */
typealias ThanksFragment = InfoThanksFragment

/** Last tab: the libraries the app uses. */
typealias LibrariesFragment = InfoLibrariesFragment

/** Arguments of the release notes (versions from/to), as [InfoNewsFragment.createArguments] makes them. */
var InfoNewsFragment.params: Bundle?
    get() = arguments
    set(value) {
        arguments = value
    }

/** Arguments for the release notes from version code [from] to [to]. */
fun InfoNewsFragment.Companion.createParams(from: Int, to: Int): Bundle = createArguments(from, to)

/** The app's main settings store. */
fun Settings.Companion.getInstance(): AppSettings = AppSettings.getInstance()

/** Starts [intent] from [activity] with [options]. */
fun Launcher.launch(activity: Activity, intent: Intent, options: Bundle?) {
    activity.startActivity(intent, options)
}

/** Position of the page with [id], -1 if there is none. */
fun FragmentPagerStateAdapter.getPositionForId(id: Long): Int = indexOfItemId(id)

/**
 * Sets the screen of [activity]: its layout [layoutRes] and [title].
 */
fun setupScreen(activity: Activity, layoutRes: Int, title: CharSequence?) {
    activity.setContentView(layoutRes)
    if (title != null) {
        activity.title = title
    }
}

/** Build parameters (bool resources of the app). */
object Config {
    @JvmStatic
    fun getBoolean(resId: Int): Boolean = ResourceUtils.getBoolean(resId)
}

/** The app as the About screen names it. */
class ApplicationInfo private constructor() {

    /** Name of the app. */
    val title: CharSequence
        get() = AppInfo.title()

    companion object {
        @JvmField
        val instance = ApplicationInfo()
    }
}
