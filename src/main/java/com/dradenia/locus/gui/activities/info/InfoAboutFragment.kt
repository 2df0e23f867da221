/*
 * Builds an "about" screen as tables, using an inner subclass of TableInfoBuilder whose build
 * result onCreateView returns for the host activity. The three overrides fill an overview header,
 * a basic-info table and a details table from app identity, public URLs, build states, licence
 * expiry and storage folders. Build states are read by reflection in buildState, and the EULA and
 * privacy rows open their URL through small Runnable classes.
 */
package com.dradenia.locus.gui.activities.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.MainApplication
import com.dradenia.locus.core.R
import o.AppContext
import o.AppInfo
import o.AppUrls
import o.BuildState
import o.ClassResolver
import o.HtmlFormatter as DateFormatter
import app.FeatureFlags
import o.IntentHelper
import o.InfoTextView
import app.LicenseManager
import o.ResourceUtils
import app.StorageUtils
import o.StringUtils
import o.TableInfoBuilder
import o.TableRow
import o.TextFormatter2
import o.TextStyler
import o.ThemeColors
import o.DeviceIdentity as UserManager
import java.util.concurrent.TimeUnit

class InfoAboutFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return InfoAboutSections().build(activity)
    }

    internal inner class InfoAboutSections : TableInfoBuilder() {
        // REQUIRED OVERRIDDEN METHODS


        override fun fillOverview(lhOverview: InfoTextView, overview: TableRow) {
            // The header text view is hidden, so the overview row's own title and subtitle carry
            // the header.
            lhOverview.setVisibility(View.GONE)

            // image size computed by a helper looked up by name
            val imageSize = try {
                // A static method taking a primitive float is invoked with a null receiver and
                // 192.0f; the Float result is truncated by toInt, so 191.9 would become 191.
                Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                        .invoke(null, 192.0f) as Float
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by the target in an
                // InvocationTargetException, so its cause is rethrown to surface the original;
                // with no cause the caught throwable itself is rethrown.
                throw e.cause ?: e
            }
            overview.setImageSize(imageSize.toInt())
            overview.setImageUrl(AppUrls.website().url())
            overview.setTitle(ResourceUtils.getS(R.string.by_dradenia_software))
            val appName = FeatureFlags.appName()
            val brand = ResourceUtils.getS(R.string._app_name_brand)
            // With appName "A" and a brand with text "B" the subtitle is "A / B"; when the brand
            // has no text only "A" is shown.
            val identifier = if (StringUtils.hasText(brand)) "$appName / $brand" else appName
            overview.setSubtitle(identifier)
        }


        override fun fillBasicInfo(lhTitle: InfoTextView, table: TableLayout) {
            lhTitle.setText(ResourceUtils.getS(R.string.basic_info))

            // application version
            addRow(activity, table, ResourceUtils.getS(R.string.version), FeatureFlags.version(requireContext()))
            // A second row under the same version label is chosen from two states: both active
            // gives "BETA", only the second gives "DEBUG", neither gives "not BETA!", and only the
            // first active adds nothing.
            if (buildState("\u01c3").active()) {
                if (buildState("\u0131").active()) {
                    addRow(activity, table, ResourceUtils.getS(R.string.version), "BETA")
                }
            } else {
                if (buildState("\u0131").active()) {
                    addRow(activity, table, ResourceUtils.getS(R.string.version), "DEBUG")
                } else {
                    addRow(activity, table, ResourceUtils.getS(R.string.version), "not BETA!")
                }
            }

            // end user license url
            val urlEula = AppUrls.eula().url().takeIf { it.isNotBlank() }
            // The runnable is the link row's action; it keeps the table but its run uses only the
            // URL.
            urlEula?.also { link ->
                addLinkRow(activity, table, "EULA", ResourceUtils.getS(R.string.web_page), OpenEulaRunnable(link, table))
            }

            // privacy policy
            val urlPrivacy = AppUrls.privacy().url().takeIf { it.isNotBlank() }
            urlPrivacy?.also { link ->
                addLinkRow(activity, table,
                        ResourceUtils.getS(R.string.privacy_policy), ResourceUtils.getS(R.string.web_page),
                        OpenPrivacyRunnable(link, table))
            }

            // These two rows appear only while this state is active.
            if (buildState("\u0399").active()) {
                addRow(activity, table, "Private", "true")
                addRow(activity, table, "Full featured", LicenseManager.current().isFullFeatured().toString())
            }
            // The user ID row is added in every case.
            addRow(activity, table, "User ID", UserManager.userId())

            // license time remaining
            val app: MainApplication = AppContext.app()
            val nextExpiration = app.appComponent.licenseExpiration().timeInMillis
            // The row appears when expiry is under 365 days away, including an expiry already past
            // (negative difference); 30 days out shows it, 400 days out hides it.
            if (nextExpiration - System.currentTimeMillis() < TimeUnit.DAYS.toMillis(365)) {
                addRow(activity, table, ResourceUtils.getS(R.string.valid_till),
                        TextFormatter2.formatDate(nextExpiration))
            }
        }


        override fun fillDetails(shTitle: InfoTextView, table: TableLayout) {
            shTitle.setText(ResourceUtils.getS(R.string.details))
            shTitle.setDrawLine(true)


            val workingDir = AppInfo.workingDirectory()
            if (workingDir != null) {
                addRow(activity, table, ResourceUtils.getS(R.string.working_directory), workingDir.absolutePath)
                // After the working directory is removed from the folder list, every remaining
                // folder gets its own row with the same red label; an empty list adds no rows.
                val duplicates = StorageUtils.folders()
                duplicates.remove(workingDir)

                for (index in duplicates.indices) {
                    val text = "${ResourceUtils.getS(R.string.duplicate_folder)}"
                    // The label is wrapped in a red font tag and turned into styled text by
                    // fromHtml.
                    val boldText = DateFormatter.fromHtml("<font color=\"red\">$text</font>")
                    addRow(activity, table, boldText, duplicates[index].absolutePath)
                }
            } else {
                // Without a working directory a single row shows the unknown text coloured with
                // the accent colour.
                val unknown = ResourceUtils.getS(R.string.unknown)
                val unknownColMessage = TextStyler.colorize(unknown, 0, ThemeColors.accent)
                addRow(activity, table, ResourceUtils.getS(R.string.working_directory), unknownColMessage)
            }
        }

        // reads a build state through the flags class resolved at runtime
        private fun buildState(getterName: String): BuildState {
            // The flags class is resolved from fixed arguments and its static field read with
            // get(null) to get the instance; the no-argument getter named by getterName is then
            // invoked on it and cast to BuildState. Only the getter call has its exception
            // unwrapped.
            val instance = (ClassResolver.resolve('\u0000', 4, 4) as Class<*>).getField("\u0269").get(null)
            return try {
                (ClassResolver.resolve('\u0000', 4, 4) as Class<*>).getMethod(getterName)
                        .invoke(instance) as BuildState
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }


        // INNER CLASSES

        private inner class OpenEulaRunnable(private val url: String, private val table: TableLayout) : Runnable {
            /**
             * requireActivity throws IllegalStateException if the fragment is no longer attached
             * when the link is used.
             */
            override fun run() {
                IntentHelper.openUrl(requireActivity(), url)
            }
        }

        private inner class OpenPrivacyRunnable(private val url: String, private val table: TableLayout) : Runnable {
            override fun run() {
                IntentHelper.openUrl(requireActivity(), url)
            }
        }

    }

}
