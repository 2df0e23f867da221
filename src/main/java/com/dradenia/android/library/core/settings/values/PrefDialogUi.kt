package com.dradenia.android.library.core.settings.values

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.preference.Preference

import com.dradenia.android.library.core.gui.DialogFragmentEx

import kotlin.UninitializedPropertyAccessException

import o.BasePreference
import app.DialogBuilder
import app.Logger4

/**
 * Dialog UI for one preference factory. bind() must run before the dialog is shown; otherwise
 * createDialog2() dismisses it.
 */
abstract class PrefDialogUi<T : BasePreference>: DialogFragmentEx() {

    companion object {
        private const val TAG = "PrefDialogUi"
    }

    /**
     * Getter for preference factory encapsulated in this dialog UI.
     */
    lateinit var factory: T
        /**
         * Only bind() assigns the factory, so it stays uninitialized until then.
         */
        private set

    /**
     * Refer to UI where is this preference hosted to be able update view.
     */
    private var prefView: Preference? = null

    /** The preference factory of this dialog (the same as [factory]), as some dialogs name it. */
    val preference: T
        get() = factory

    /**
     * Flag indicates whether we have to push value of the factory in onResume() operation.
     */
    private var dirty = false

    /**
     * Bind this UI dialog to preference preference and factory.
     * @param pref factory object for which is this dialog displayed.
     * @param preference view value is displaying.
     */
    @Suppress("UNCHECKED_CAST")
    fun bind(pref: BasePreference,
             preference: Preference?) {
        // The cast to T is unchecked, so a factory of the wrong type is not rejected here but only
        // where T-specific members are used.
        this.factory = pref as T
        this.prefView = preference
    }

    /**
     * The factory's values were changed in this dialog: they are stored and applied, and the
     * summary of the preference view is refreshed.
     */
    fun notifyValueChanged() {
        factory.notifyChanged()
        refreshViewDescription()
    }

    /**
     * Mark that we should refresh value of registered preference.
     */
    fun logState() {
        // Only sets the flag. The factory value is pushed when the dialog is dismissed or in the
        // next onResume().
        dirty = true
    }

    /** Closes the dialog. */
    fun dismissSelf() = dismiss()

    /** The dialog closes with its values changed: they are stored and applied ([notifyValueChanged]). */
    fun close() = notifyValueChanged()

    /**
     * Method for building UI dialog and display it. Please use own method createContent()
     * to build content of dialog.
     */
    override fun createDialog2(savedInstanceState: Bundle?): Dialog? {

        // start dialog
        try {

            // test if factory is not uninitialized
            factory.validate()

        } catch (e: UninitializedPropertyAccessException) {
            // Reading an unset lateinit factory throws. The dialog is then dismissed and no dialog
            // is returned.
            Logger4.w(TAG, "createDialog($savedInstanceState), factory not ready to use")
            dismiss()
            return null
        }

        // fill the items the content shows, then return generated dialog
        fillItems()
        return createContent(savedInstanceState, factory)

    }

    /**
     * Flag to disable automatic handling of dialog creation.
     */
    override fun isAutoDisplayEnabled() = false

    /**
     * Method when we prepare content of dialog. Method should return basic UI dialog which
     * will be returned by createDialog2() overload.
     */
    /**
     * Fill the items the dialog lists from the factory; called before [createContent].
     */
    protected open fun fillItems() {}

    protected abstract fun createContent(
            savedInstanceState: Bundle?,
            factory: T): Dialog?


    /**
     * Values changed in the dialog ([logState]) are stored and applied when it is dismissed (the
     * dialog's own dismiss listener, which may mark them, has run in super).
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        resetEmptyName()
        if (dirty) {
            dirty = false
            factory.setValue(Unit, true, true)
            refreshViewDescription()
        }
    }

    /**
     * The dialog closes: a value left empty in it may be set back to its default here (and marked
     * with [logState]) before the values are stored.
     */
    protected open fun resetEmptyName() {}

    // ONRESUME //

    override fun onResume() {
        super.onResume()

        // if we need, set up actual values of settings to it state
        if (dirty) {
            // set up value to UI (state can be manually pushed to Prefs)
            val isImmediately = true
            val isAlreadyCommitted = true
            // Pushed only after logState(). Every resume still refreshes the summary below.
            factory.setValue(Unit, isImmediately, isAlreadyCommitted)
        }

        // refresh view value
        refreshViewDescription()
    }

    /**
     * Force reload description of preference to UI.
     */
    private fun refreshViewDescription() {
        // A dialog bound with a null preference has no view to update, so this only logs.
        if (prefView != null) {
            prefView?.setSummary(factory.getDescription())
        } else {
            Logger4.w(TAG, "refreshViewDescription(), preference not registered")
        }
    }
}
