package o

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.dradenia.locus.core.R

/**
 * Basic class for notify dialog.
 */
abstract class NotifyPreferenceBase<T : TogglePreference> :
        DialogFactory<BasePreference>() {

    private lateinit var container: LinearLayout
    private lateinit var switchRenderer: ButtonRenderer

    private var alertHolder: AlertSettingsHolder? = null
    private var enabledState = false

    /**
     * Icon resource for notify dialog.
     */
    protected abstract fun getIconRes(): Int

    /**
     * Title of notify dialog.
     */
    protected abstract fun getDialogTitle(): CharSequence

    /**
     * @return Configuration object for alert settings holder.
     */
    protected abstract fun getAlertConfig(): AlertSettingsHolder.Config

    /**
     * Method for creation of main content view for notify dialog.
     *
     * @param inflater Inflater used for loading the layout resource.
     * @param container Main view where content is added.
     * @param source Preference for which is dialog created.
     * @return Content view.
     */
    protected abstract fun createContent(inflater: LayoutInflater, container: LinearLayout,
            source: T): View?

    /**
     * Check if it's possible to take this notify.
     *
     * @param source Preference used for data extraction.
     * @return `true` if it's possible to close this notify dialog, `false` otherwise.
     */
    protected abstract fun canNotify(source: T): Boolean

    public override fun create(args: Bundle?, pref: BasePreference): PrefDialog {
        // This cast is not checked at runtime, so callers must pass a preference of type T.
        @Suppress("UNCHECKED_CAST")
        return createDialog(args, pref as T)
    }

    /**
     * @return Notify holder if available.
     */
    fun getAlertHolder(): AlertSettingsHolder? {
        return alertHolder
    }

    /**
     * Creation method relevant for save cast.
     */
    fun createDialog(args: Bundle?, n: T): PrefDialog {
        // store default values
        enabledState = n.isEnabled()

        // build view
        val loadedLayout = LayoutLoader(getViewContext())
                .load(R.layout.pref_notify_base_view)
        // This throws if the loaded layout has no content view.
        container = loadedLayout.content!! as LinearLayout
        switchRenderer = ButtonRenderer(container).apply {
            bind()
            setChecked(enabledState)
            // The listener is attached after setChecked, so the initial value cannot reach
            // setEnabledState, which reads switchRenderer before this apply block has assigned it.
            setOnCheckedChange { _, isChecked -> setEnabledState(isChecked) }
        }

        // build settings
        val registry = AlertEvents.getRegistry()!!
        alertHolder = AlertSettingsHolder(
                registry,
                this,
                container,
                getAlertConfig(),
                n.getSettings()
        ).apply {
            attach()
        }

        // add content
        val content = createContent(LayoutInflater.from(getDialogContext()), container, n)
        if (content != null) {
            // Subclass content is appended to the container after attach() has run.
            container.addView(content, AlertSettingsHolder.LAYOUT_PARAMS)
        }

        // update view
        setEnabledState(enabledState)

        return PrefDialog.Builder(getDialogContext(), true).apply {
            setTitle(getDialogTitle())
            setIcon(getIconRes())
            setView(loadedLayout.root)
            setPositiveButton(ResourceUtils.getString(R.string.set), { _, _, _ ->
                if (validateAndSave(n)) {
                    // The dialog is closed before refresh() is called.
                    closeDialog()
                    refresh()
                    true
                } else {
                    false
                }
            })
        }.build()
    }

    override fun onStop2() {
        super.onStop2()
        // This is a null-safe call because the holder exists only after createDialog has run.
        alertHolder?.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results whose request code matches the alert config go to the holder; all other
        // results go to the superclass.
        if (requestCode == getAlertConfig().getRequestCode()) {
            alertHolder?.onResult(resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Update enabled state.
     */
    private fun setEnabledState(enabled: Boolean) {
        // This is only working state. The preference itself changes only in validateAndSave.
        enabledState = enabled
        VisibilityAnimator.animate(container, enabled)
        // The switch always stays enabled, so the user can turn the notification back on while the
        // rest is disabled.
        switchRenderer.setEnabled(true)

        alertHolder?.setEnabled(enabled)
    }

    /**
     * Close dialog.
     *
     * @return `true` if dialog can be closed, `false` otherwise.
     */
    private fun validateAndSave(n: T): Boolean {
        // The holder must be ready and the subclass must accept the notification. If either check
        // fails, the preference's enabled flag is left untouched.
        return if (alertHolder!!.isReady && canNotify(n)) {
            alertHolder!!.show()
            n.setEnabled(enabledState)
            true
        } else false

    }

    /**
     * Method used for specific distance object editors.
     */
    fun bindDistance(view: View, distance: Float): DistanceField {
        val distanceField = view.findViewById<DistanceField>(R.id.edit_text_distance)
        DisplayFormatter.setValue(distanceField.editText, distance,
                DisplayFormatter.distanceFormatter(), -1)
        return distanceField
    }

    /**
     * Prepare repeat checkbox and its value editor.
     */
    fun bindRepeatViews(
            view: View,
            repeatInterval: Int
    ): Array<View> {
        val chkBox = view.findViewById<CheckBox>(R.id.checkbox_repeat_notify)
        // Any interval of zero or less counts as repeat disabled, and the field is then left
        // empty.
        chkBox.setChecked(repeatInterval > 0);
        val editView = view.findViewById<EditText>(R.id.edit_text_repeat_notify)
        ViewUtils.setIcon(editView, R.drawable.ic_label_second)
        if (repeatInterval > 0) {
            editView.setText(repeatInterval.toString())
        }

        return arrayOf(chkBox, editView);
    }

    /**
     * Read repeat value from views prepared by [bindRepeatViews], `0` if repeat is disabled.
     */
    fun getRepeatValue(
            views: Array<View>?
    ): Int {
        // The array must be exactly the checkbox followed by the edit text, as returned by
        // bindRepeatViews. Anything else yields 0.
        if (views != null && views.size == 2) {
            val chkBox = views[0] as CheckBox
            val editView = views[1] as EditText

            val tBeforeTurn = editView.text.toString()
            var result = NumberParser.parseInt(tBeforeTurn)
            // The checkbox decides the result: when it is unchecked, 0 is returned whatever the
            // field holds.
            return if (chkBox.isChecked) result else 0
        }

        return 0
    }
}
