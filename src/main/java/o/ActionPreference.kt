package o

import android.content.Context
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.view.ViewConfiguration
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.settings.custom.PreferenceEx

/**
 * Preference without a stored value that runs an action when clicked.
 *
 * @param titleRes          resource of the preference title
 * @param descRes           resource of the preference summary/description
 * @param identifier        identifier of the preference
 */
abstract class ActionPreference(
    titleRes: Int,
    descRes: Int,
    identifier: String
) : BasePreference<Unit>(titleRes, descRes, identifier, Unit, null) {

    /**
     * Create the preference and let the action handler run [onPreferenceClicked] on click.
     * @param host activity context
     * @param group parent preference group
     * @return created preference
     */
    override fun createPreference(host: HostContext, group: PreferenceGroup): Preference {
        return PreferenceEx(host as Context).also { preference ->
            // prepare
            setupPreference(preference, group)

            // on click listener to handle all click values
            preference.RemoteActionCompatParcelizer { clicked ->
                val handler = getActionHandler()
                val key = preference.createFullyDrawnExecutor()
                val activity = host as HostActivity
                val action: () -> Unit = { onPreferenceClicked(host, clicked) }
                try {
                    val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cpuTime = Process.getElapsedCpuTime()
                    // the handler's class is resolved at runtime and its method is called by name
                    val handlerClass = ClassLookup.find(
                        (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 12,
                        (53182 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 9
                    ) as Class<*>
                    handlerClass.getMethod(
                        "MediaBrowserCompat\$CustomActionResultReceiver",
                        String::class.java,
                        HostActivity::class.java,
                        Function0::class.java
                    ).invoke(handler, key, activity, action) as Boolean
                } catch (e: Throwable) {
                    // Reflective calls wrap the thrown exception in InvocationTargetException. The
                    // cause is rethrown so callers see the handler's own exception.
                    throw e.cause ?: e
                }
            }
        }
    }

    // EMPTY values do not need any special handling
    override fun writeTo(creators: Creators) {}
    /**
     * Nothing is stored, so there is nothing to read or write.
     */
    override fun readFrom(creators: Creators, z: Boolean) {}

    abstract fun onPreferenceClicked(host: HostContext, preference: Preference): Boolean
}
