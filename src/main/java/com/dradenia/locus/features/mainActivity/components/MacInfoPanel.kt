package com.dradenia.locus.features.mainActivity.components

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import o.AppContext
import o.BaseActivity
import o.Geometry
import o.union
import o.GridDataReader
import o.UiHandler as Handlers
import o.Location2
import o.SessionCallbacks
import o.getCallbacks
import o.getLocationNames
import o.ResourceUtils as StringResources
import o.HtmlFormatter as TextExtractor
import androidx.lifecycle.findViewTreeLifecycleOwner as findOwner
import o.hasText
import androidx.lifecycle.lifecycleScope
import o.setGone
import o.setVisibleChanged
import org.greenrobot.eventbus.Subscribe

/**
 * Component that handles the info panel.
 */
class MacInfoPanel(
    transform: BaseActivity
) : MacBase(transform), SessionCallbacks {

    // root panel holding the button
    private lateinit var infoPanel: LinearLayout

    // button to display info text / trigger action
    private lateinit var infoButton: Button

    // default label shown when no location info is available
    private val persistentLabel =
        StringResources.getString(R.string.lco_persistent_label)

    // current UI state: label + optional action
    private val state = MutableStateFlow<Pair<CharSequence, (() -> Unit)?>?>(null)

    /**
     * Discover views and bind content.
     */
    override fun findViews() {
        infoPanel = host.findViewById(R.id.ma_info_panel)
        // The button is looked up inside the panel, not in the whole activity.
        infoButton = infoPanel.findViewById(R.id.ma_info_panel_button)

        // combine UI state with selected item keys
        val flow = state.combine(host.mapViewModel.selectedFlow()) { vz, set ->
            vz to set.map { it.key() }
        }.onEach { (vz, keys) ->

            // hide while search is active
            if (keys.contains("SEARCH")) {
                // The component-level setGone also clears pressed state and triggers a state
                // update. The posted branch below changes the panel view directly and does
                // neither.
                setGone()

                // update views in a posted callback
            } else {
                // The callback runs later, so the host may already be finished by then. The
                // liveness check guards against that.
                Handlers.post {
                    if (!host.isAlive()) return@post

                    // no text: hide panel
                    if (!vz?.first.hasText()) {
                        // The state starts as null, so the panel stays hidden until a label with
                        // text is set.
                        infoPanel.setGone()

                        // text present: show and bind click
                    } else {
                        infoPanel.setVisibleChanged()

                        // set button text
                        infoButton.text = vz?.first

                        // attach click action if provided
                        val mAction = vz?.second
                        if (mAction == null) {
                            // Clears any action left over from an earlier point, so a label
                            // without an action is not clickable.
                            infoButton.setOnClickListener(null)
                        } else {
                            infoButton.setOnClickListener {
                                mAction()
                            }
                        }
                    }
                }
            }
        }

        // collect flow within view owner lifecycle
        flow.launchIn(infoPanel.findOwner()!!.lifecycleScope)
    }

    /**
     * Return managed views for visibility handling.
     */
    override fun views(): Array<View> {
        return arrayOf(infoPanel)
    }

    /**
     * Extend geometry with the panel area.
     */
    override fun adjustGeometry(geometry: Geometry): Geometry {
        // Adds the panel area to the geometry, or returns the geometry unchanged when the panel's
        // geometry is not found.
        return findGeometry(infoPanel)
            ?.let { geometry.union(it) }
            ?: geometry
    }

    /**
     * Subscribe to app session callbacks.
     */
    override fun registerListeners() {
        AppContext.getCallbacks().register(this)
    }

    /**
     * Reset UI to default state.
     */
    override fun updateRating() {
        // On every start the panel falls back to the default label, with no click action.
        state.value = persistentLabel to null
    }

    /**
     * Remove callbacks.
     */
    override fun unregisterListeners() {
        AppContext.getCallbacks().unregister(this)
    }

    /**
     * Build the panel label for a changed point.
     */
    fun onPointChanged(point: Location2, visible: Boolean) {
        // ignore updates when point is not visible
        if (!visible) return

        // load names for point
        val mInfo = AppContext.get().getLocationNames(point)

        // no data → fallback label
        if (mInfo == null || !GridDataReader.isValid(mInfo)) {
            // Missing or invalid names fall back to the default label, with no click action.
            state.value = persistentLabel to null

            // format names into a readable label
        } else {
            val mText = GridDataReader.format(mInfo)
            // The click action clears the loaded names by passing mInfo to GridDataReader.clear.
            state.value = TextExtractor.format(mText) to { GridDataReader.clear(mInfo); Unit }
        }
    }

    /**
     * The remaining session callbacks are not used by this panel.
     */
    fun onEnabledChanged(enabled: Boolean) {}

    override fun onStarted() {}

    override fun onPaused() {}

    override fun onStopped() {}

    fun onActiveChanged(active: Boolean) {}

    fun onStateChanged(first: Boolean, second: Boolean) {}

    /*
     * Session callbacks, handled by the methods above.
     */

    override fun track(location2: Location2, flag: Boolean) = onPointChanged(location2, flag)

    override fun setEnabled(enabled: Boolean) = onEnabledChanged(enabled)

    override fun show() = onStarted()

    override fun onStart() = super<MacBase>.onStart()

    override fun refresh() = onPaused()

    override fun clear() = onStopped()

    override fun setFlag(flag: Boolean) = onActiveChanged(flag)

    override fun setFlags(enabled: Boolean, value: Boolean) = onStateChanged(enabled, value)
}
