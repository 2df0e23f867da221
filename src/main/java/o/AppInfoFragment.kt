/*
 * Builds an app information screen: the fragment's only view comes from an InfoScreen, whose
 * overrides of the DetailScreen hooks fill a header panel, a basic-info table and a directory
 * table. Basic-info rows draw on build, account, identity and license services. Several flags are
 * read by resolving a class through ClassDecoder, reading a static field, then invoking methods
 * reflectively, with each result feeding the next call. EULA and privacy links open through
 * ExternalLinks with the fragment's activity.
 */
package o

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TableLayout
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import java.util.concurrent.TimeUnit

/**
 * Basic info about application.
 */
class AppInfoFragment : Fragment() {

    /**
     * Declared inner so its hooks can use the enclosing fragment's activity and requireActivity().
     */
    inner class InfoScreen : DetailScreen() {

        /**
         * The section header is hidden and the panel height is whatever read(192f) returns,
         * truncated to Int by toInt().
         */
        override fun onFillHeader(header: SectionHeader, panel: BigImagePanel) {
            // hide header
            header.visibility = View.GONE

            // setup panel
            panel.height = `access$300`.read(192f).toInt()
            panel.version = BuildInfo.app.versionLabel().text()
            panel.author = ResourceUtils.getString(R.string.by_dradenia_software)
            // The subtitle gets the brand only when CoordinateValidator accepts it, so versionName
            // "4.2" with brand "X" gives "4.2 / X"; otherwise it is just "4.2".
            val versionName = AppInfo.info.versionName()
            var brand: String = ResourceUtils.getString(R.string._app_name_brand)
            if (CoordinateValidator.check(brand as CharSequence)) {
                brand = "$versionName / $brand"
            } else {
                brand = versionName
            }
            panel.subtitle = brand
        }

        override fun onFillDetails(header: SectionHeader, layout: TableLayout) {
            // set text of header
            header.text = ResourceUtils.getString(R.string.basic_info)

            // add row about app version
            addRow(activity,
                layout, ResourceUtils.getString(R.string.version), AppInfo.info.fullVersionName())

            // values resolved by encoded class references
            val buildInstance = (ClassDecoder.decode(View.getDefaultSize(0, 0) + 14,
                Color.green(0).toChar(),
                34 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            // Each flag is read as a three-step chain: a static field gives an instance, a method
            // on it gives a state object, and a boolean method on that state gives the flag; a
            // failure at any step aborts filling the table.
            val buildState = try {
                (ClassDecoder.decode(14 - (ViewConfiguration.getEdgeSlop() shr 16),
                    (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1).toChar(),
                    36 - SystemClock.currentThreadTimeMillis().compareTo(-1L)) as Class<*>)
                    .getMethod("write").invoke(buildInstance)
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so the cause is rethrown to surface the real error; a
                // throwable without a cause is rethrown as is.
                throw e.cause ?: e
            }
            val isBetaBuild = try {
                (ClassDecoder.decode(12 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                    (53182 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                    -16777207 - Color.rgb(0, 0, 0)) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(buildState) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The two branches add version rows in different ways, and the rows sit under the same
            // "version" label as the full version row above.
            if (isBetaBuild) {
                val decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val betaInstance = (ClassDecoder.decode(Color.blue(0) + 14,
                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                    (if (decDegrees > 0.0) 1 else if (decDegrees == 0.0) 0 else -1) + 35) as Class<*>)
                    .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                val betaState = try {
                    val length = PointF.length(0.0f, 0.0f)
                    (ClassDecoder.decode(14 - Color.alpha(0),
                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                        35 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)) as Class<*>)
                        .getMethod("IconCompatParcelizer").invoke(betaInstance)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val showBeta = try {
                    (ClassDecoder.decode(12 - Color.green(0),
                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 53181).toChar(),
                        9 - (ViewConfiguration.getKeyRepeatDelay() shr 16)) as Class<*>)
                        .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(betaState) as Boolean
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // When showBeta is false this branch adds no extra row at all.
                if (showBeta) {
                    addRow(activity,
                        layout, ResourceUtils.getString(R.string.version), "BETA")
                }
            } else {
                // This chain follows the same field, method, boolean pattern as the beta chain,
                // calling IconCompatParcelizer for the intermediate state.
                val debugInstance = (ClassDecoder.decode(KeyEvent.normalizeMetaState(0) + 14,
                    AndroidCharacter.getMirror('0') - 48,
                    View.getDefaultSize(0, 0) + 35) as Class<*>)
                    .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                val debugState = try {
                    (ClassDecoder.decode(-16777202 - Color.rgb(0, 0, 0),
                        (1 - Process.getElapsedCpuTime().compareTo(0L)).toChar(),
                        View.MeasureSpec.getMode(0) + 35) as Class<*>)
                        .getMethod("IconCompatParcelizer").invoke(debugInstance)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val isDebug = try {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    (ClassDecoder.decode((Process.myTid() shr 22) + 12,
                        ((Process.myPid() shr 22) + 53181).toChar(),
                        10 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)) as Class<*>)
                        .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(debugState) as Boolean
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // In this branch exactly one extra row is always added, either "DEBUG" or "not
                // BETA!".
                if (isDebug) {
                    addRow(activity,
                        layout, ResourceUtils.getString(R.string.version), "DEBUG")
                } else {
                    addRow(activity,
                        layout, ResourceUtils.getString(R.string.version), "not BETA!")
                }
            }

            // check if can add EULA link
            val eulaLabel = BuildInfo.app.eulaLabel().text().takeIf { it.isNotBlank() }

            // The link is added only when the label text is non-blank, and the callback passes the
            // apply receiver, that text, to openEula as the URL.
            eulaLabel?.apply {
                addLink(activity, layout, "EULA",
                    ResourceUtils.getString(R.string.web_page)) {
                    openEula(this)
                }
            }

            // check if can add privacy policy link
            val privacyLabel = BuildInfo.app.licenseLabel().text().takeIf { it.isNotBlank() }

            // Same rule as the EULA link: the row appears only for non-blank text, and that text
            // is the URL opened.
            privacyLabel?.apply {
                addLink(activity, layout, ResourceUtils.getString(R.string.privacy_policy),
                    ResourceUtils.getString(R.string.web_page)) {
                    openPrivacy(this)
                }
            }

            // The intermediate state here comes from RemoteActionCompatParcelizer instead of
            // IconCompatParcelizer.
            val privateInstance = (ClassDecoder.decode(TextUtils.lastIndexOf("", '0') + 15,
                (1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(),
                35 - ExpandableListView.getPackedPositionType(0L)) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            val privateState = try {
                (ClassDecoder.decode(TextUtils.getOffsetBefore("", 0) + 14,
                    (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                    35 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>)
                    .getMethod("RemoteActionCompatParcelizer").invoke(privateInstance)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val isPrivate = try {
                (ClassDecoder.decode((ViewConfiguration.getFadingEdgeLength() shr 16) + 12,
                    (Drawable.resolveOpacity(0, 0) + 53181).toChar(),
                    Color.red(0) + 9) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(privateState) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The "Full featured" row is only ever shown together with the "Private" row.
            if (isPrivate) {
                addRow(activity,
                    layout, "Private", "true")

                // check and add Full featured flag
                val context = activity
                // The account state is passed directly to the reflective boolean method, so this
                // check has no field-lookup step.
                val accountState = AccountService.instance.state()
                val isFullFeatured = try {
                    (ClassDecoder.decode(Gravity.getAbsoluteGravity(0, 0) + 12,
                        (TextUtils.lastIndexOf("", '0') + 53182).toChar(),
                        TextUtils.getCapsMode("", 0, 0) + 9) as Class<*>)
                        .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(accountState) as Boolean
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                addRow(context,
                    layout, "Full featured", isFullFeatured.toString())
            }

            // add user id
            addRow(activity,
                layout, "User ID", DeviceIdentity.instance.userId())

            // add information about expiration if it's within a year
            val expiry = AppContext.instance().license().expiry().timeInMillis
            // A negative diff means the license has already expired, and it still passes the check
            // below, so past expiry dates are shown too.
            val diff = expiry - System.currentTimeMillis()

            // TimeUnit.DAYS.toMillis(365) is 31,536,000,000 ms; an expiry 30 days ahead gives a
            // diff of about 2,592,000,000, so the row is added.
            if (diff < TimeUnit.DAYS.toMillis(365)) {
                addRow(activity,
                    layout,
                    ResourceUtils.getString(R.string.valid_till),
                    DisplayFormatter.format(expiry))
            }
        }

        /**
         * requireActivity() throws IllegalStateException if the fragment is no longer attached
         * when the link is used.
         */
        private fun openEula(url: String) {
            ExternalLinks.opener.openUrl(requireActivity(), url)
        }

        /**
         * Identical to openEula; only the URL source differs.
         */
        private fun openPrivacy(url: String) {
            ExternalLinks.opener.openUrl(requireActivity(), url)
        }

        /**
         * Fills the second table with the working directory followed by every scanned
         * supplementary directory.
         */
        override fun onFillDirectories(header: SectionHeader, layout: TableLayout) {
            // set text of header
            header.text = ResourceUtils.getString(R.string.details)
            // draw line
            header.setDrawLine(true)

            // check working directory
            val wd = StorageRoot.workingDir()
            // A null working directory skips the supplementary scan entirely.
            if (wd != null) {
                addRow(activity,
                    layout, ResourceUtils.getString(R.string.working_directory), wd.absolutePath)

                // add also all supplementary directories
                val supDirs = DirectoryScanner.scan()
                // Removing the working directory stops it from being listed a second time; if the
                // scan did not include it, the list stays unchanged.
                supDirs.remove(wd)
                for (i in supDirs.indices) {
                    // The same red-font HTML label is built on every iteration, and HtmlFormatter
                    // turns it into styled text for the row title.
                    val label = "<font color=\"red\">" +
                            ResourceUtils.getString(R.string.supplementary_directory) +
                            "</font>"
                    addRow(activity,
                        layout,
                        HtmlFormatter.format(label),
                        supDirs[i].absolutePath)
                }
            } else {
                // The "unknown" value is passed through PropertyFormatter with the list's text
                // color rather than added as plain text.
                addRow(activity,
                    layout,
                    ResourceUtils.getString(R.string.working_directory),
                    PropertyFormatter.instance.format(
                        ResourceUtils.getString(R.string.unknown),
                        0,
                        CompositeList.instance.textColor()
                    ))
            }
        }
    }

    /**
     * The inflater and container are not used; each call builds a fresh InfoScreen and its view
     * from the current activity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return InfoScreen().createView(activity)
    }
}
