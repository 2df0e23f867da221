package o

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import o.SpinnerItem as SourceItem

/** Location sources that other apps offer through an intent action: one item per activity, its intent in the tag. */
class IntentSources private constructor() {

    fun getIntents(action: String, list: MutableList<SourceItem>): MutableList<SourceItem> {
        val pm = AppState.context.packageManager
        val resolved = pm.queryIntentActivities(Intent(action), PackageManager.MATCH_DEFAULT_ONLY)
        for (info in resolved) {
            val act = info.activityInfo ?: continue
            val intent = Intent(action).setComponent(ComponentName(act.packageName, act.name))
            list.add(SourceItem(intent.component.hashCode().toLong()) {
                title = info.loadLabel(pm)
                tag = intent
            })
        }
        return list
    }

    companion object {
        val instance = IntentSources()
    }
}

/** Reads which app an intent of a location source starts. */
object IntentParser {
    fun parse(intent: Intent): ComponentName? = intent.component
}

/** Icon of a location source that another app offers. */
object SourceIcons {
    fun iconFor(component: ComponentName?): Any? {
        if (component == null) return null
        return try {
            AppState.context.packageManager.getActivityIcon(component)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}

/** Fills the intent of another app's location source with what the app asks it for. */
class IntentFiller private constructor() {

    /** @param apiItem source registered through the API (it answers with a location of the API) */
    fun fill(intent: Intent, apiItem: Boolean) {
        intent.putExtra("INTENT_EXTRA_PACKAGE_NAME", AppState.context.packageName)
        intent.putExtra("INTENT_EXTRA_API", apiItem)
    }

    companion object {
        val instance = IntentFiller()
    }
}
