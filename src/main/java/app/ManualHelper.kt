/*
 * Adds a user guide entry to menus, rows, scenario holders and dialog buttons, but only when the
 * subclass's getManualItem returns a page for the given source view. Each entry's click goes
 * through sendView, which looks the page up again and opens its url with LinkOpener. When the page
 * or its url is missing, it logs a warning if the default log category allows it and shows a
 * notice instead.
 */
package app
import o.ResourceUtils

import android.content.Context
import android.view.Menu
import com.dradenia.locus.core.R
import o.FeatureFlagHolderBoundaryInterface
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Base for adding a user guide (manual) entry to menus, rows and dialogs.
 */
abstract class ManualHelper {

    // SET UP

    fun isEnabled(sourceView: Int): Boolean {
        // A source view counts as enabled exactly when the subclass finds a manual page for it.
        return getManualItem(sourceView) != null
    }

    fun addButton(manualView: MenuOwner, menu: Menu, sourceView: Int, order: Int = 0) {
        if (isEnabled(sourceView)) {
            Converter.addMenuItem(
                menu,
                manualView,
                1367,
                R.string.user_guide,
                R.drawable.ic_manual,
                order
            )
        }
    }

    fun setup(
        rowHolder: Attribute,
        sourceView: Int
    ) {
        if (isEnabled(sourceView)) {
            // Uses the same item id 1367 as the menu entry, and the click handler returns true.
            rowHolder.addItem(1367L, R.string.user_guide, R.drawable.ic_manual) {
                sendView(rowHolder.context, sourceView)
                true
            }
        }
    }

    fun setup(scenarioHolder: FeatureFlagHolderBoundaryInterface.write, sourceView: Int) {
        if (isEnabled(sourceView)) {
            val callback = FeatureFlagHolderBoundaryInterface.RemoteActionCompatParcelizer { _, _, _ ->
                sendView(scenarioHolder.`MediaBrowserCompat$CustomActionResultReceiver`(), sourceView)
                false
            }
            scenarioHolder.write(R.drawable.ic_manual, callback)
        }
    }

    fun setButton(
        rowHolder: ButtonDialog,
        whichButton: Int,
        title: CharSequence = ResourceUtils.getString(R.string.user_guide),
        sourceView: Int
    ) {
        if (isEnabled(sourceView)) {
            rowHolder.setButton(whichButton, title) { _ ->
                sendView(rowHolder.context, sourceView)
                false
            }
        }
    }

    fun sendView(context: Context, sourceView: Int) {
        // The page is looked up again at click time, so a null result here ends in the warning
        // path below.
        sendView(context, getManualItem(sourceView))
    }

    fun sendView(context: Context, item: ManualPage?) {
        // A null page and a null url both become an empty string, which fails the text check.
        val expression = item?.url ?: ""
        if (TextChecks.hasText(expression)) {
            LinkOpener.open(context, expression)
            return
        }

        // log only when warnings are enabled
        val logger = LogCategory.default
        // The warning is written only when the category's minimum priority is at or below the WARN
        // priority.
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), "sendView($context, $item), manual does not exists")
        }
        Notifier.show(11218, "Unable to find manual page $item")
    }

    fun addMenuButton(manualView: MenuOwner, menu: Menu, sourceView: Int) {
        // Same as addButton with its default order of 0.
        addButton(manualView, menu, sourceView)
    }

    abstract fun getManualItem(sourceView: Int): ManualPage?
}
