package com.dradenia.android.library.core.settings.custom

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcel
import android.os.Parcelable
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.dradenia.android.library.core.R
import o.IntParser

/**
 * Alternative to simple [CheckBoxPreference].
 *
 * @param context
 *        current Context
 */
class TogglePreference(context: Context) : PreferenceEx(context) {

    /**
     * Makes the first setChecked() call persist its value even when it equals the current false.
     */
    private var hasBeenSet: Boolean = false
    private var checked: Boolean = false

    private var initialChecked: Boolean = false

    init {
        widgetLayoutResource = R.layout.view_toggle_switcher_button
    }

    /**
     * Set the checked state of this preference. When boolean will be reset, notification
     * about change and summary state should be refreshed.
     *
     * @param aChecked
     *        new checked state.
     */
    fun setChecked(aChecked: Boolean) {
        // detect if change was notified
        val change = checked != aChecked

        // set the value in case the method is called for the first
        // time, to make sure notification is sent
        if (change || !hasBeenSet) {
            // save the checked state
            checked = aChecked
            hasBeenSet = true

            // persist the value
            persistBoolean(aChecked)

            // Dependents and the view are notified only on a real change, not on the first
            // identical set.
            if (change) {
                notifyDependencyChange(shouldDisableDependents())
                notifyChanged()
            }
        }
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        // A missing XML default is read as unchecked.
        return a.getBoolean(index, false)
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        // With no stored value, the current checked state is the fallback.
        setChecked(if (restorePersistedValue) {
            // restore existing state
            getPersistedBoolean(this.checked)
        } else {
            // set state to default value from XML attribute
            IntParser.parseBoolean(defaultValue)
        })
    }

    override fun onClick() {
        super.onClick()

        val newValue = !checked
        if (callChangeListener(newValue)) {
            setChecked(newValue)
        }
    }

    /**
     * *DON'T MODIFY!*
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // itemView must have zero right padding
        val frame = holder.findViewById(android.R.id.widget_frame) as LinearLayout
        // Right padding is removed only when the widget frame holds two children.
        if (frame.childCount == 2) {
            holder.itemView.setPadding(
                    holder.itemView.paddingLeft,
                    holder.itemView.paddingTop,
                    0,
                    holder.itemView.paddingBottom)
        }

        // get view for switch button
        val compoundButton = holder.findViewById(
                R.id.view_toggle_switch_button) as CompoundButton

        // do not take focus from the list item
        compoundButton.isFocusable = false
        compoundButton.isFocusableInTouchMode = false
        // Not clickable, so taps go to the row's onClick() and the state changes only through
        // setChecked().
        compoundButton.isClickable = false

        // set checked state
        compoundButton.isChecked = checked
    }

    override fun shouldDisableDependents(): Boolean {
        // initialChecked is never assigned here and stays false, so dependents are disabled while
        // unchecked, or whenever the base class says so.
        val shouldDisableDependents =  initialChecked == checked
        return shouldDisableDependents || super.shouldDisableDependents()
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // Persisted preferences restore from storage, so no extra state is saved.
        if (shouldPersist() || superState == null) {
            // No need to save instance state
            return superState
        }

        val myState = SavedState(superState)
        myState.checked = checked
        return myState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The exact class must match; any other state is handed to the base class unchanged.
        if (state == null || state.javaClass != SavedState::class.java) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state)
            return
        }

        val myState = state as SavedState
        super.onRestoreInstanceState(myState.superState)
        // The base state is restored first, then the checked flag is applied and persisted.
        setChecked(myState.checked)
    }

    private class SavedState : Preference.BaseSavedState {

        var checked: Boolean = false

        constructor(source: Parcel) : super(source) {
            // restore the checked state
            checked = source.readInt() == 1
        }

        constructor(superState: Parcelable) : super(superState) {}

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)

            // save the checked state
            dest.writeInt(if (checked) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SavedState> {

            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
