/*
 * Shows a drawer of display options and keeps it in step with the shared display settings.
 * onAttach casts the context to the host activity and takes the settings view model from that
 * activity's store, so the drawer and the activity share one settings instance. onViewCreated
 * copies each current setting into its control and then attaches listeners that write user changes
 * back. The companion helpers turn each control event into a settings update. onAttach must run
 * before the view is created, because both lateinit fields are set there.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import com.dradenia.locus.core.R
import androidx.lifecycle.ViewModelProvider as setItemRippleColor
import androidx.lifecycle.ViewModelStoreOwner
import o.MapManagerDisplaySettings as DisplaySettings
import o.MapManagerActivity as DisplayHost
import o.RadioGroupSet as RadioGroupHelper

class MapManagerDrawerFragment : BaseFragment() {
    private lateinit var host: DisplayHost
    private lateinit var settings: DisplaySettings

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the fragment is attached to any other kind of context.
        this.host = context as DisplayHost
        val viewModelProvider = setItemRippleColor(this.host as ViewModelStoreOwner)
        this.settings = viewModelProvider.get(DisplaySettings::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without a parent and ignores the given inflater and container, so no layout
        // params come from the container.
        return View.inflate(this.host as Context, R.layout.map_manager_drawer_menu, null)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        val modeGroup = RadioGroupHelper()
        val radioSmart = v.findViewById<RadioButton>(R.id.radio_button_display_smart).also { modeGroup.add(it) }
        val radioStructure = v.findViewById<RadioButton>(R.id.radio_button_display_structure).also { modeGroup.add(it) }
        // The saved mode is selected before the change listener exists.
        modeGroup.select(this.settings.displayMode.value)
        modeGroup.setOnCheckedChange { selected ->
            onModeChanged(radioSmart, this, radioStructure, selected)
        }
        val onlineBox = v.findViewById<CheckBox>(R.id.checkbox_display_online)
        // The box is checked before its listener is attached, so this initial value does not
        // trigger onOnlineChanged.
        onlineBox.isChecked = this.settings.online.value
        onlineBox.setOnCheckedChangeListener { button, isChecked ->
            onOnlineChanged(this, button, isChecked)
        }

        val offlineBox = v.findViewById<CheckBox>(R.id.checkbox_display_offline)
        offlineBox.isChecked = this.settings.offline.value
        offlineBox.setOnCheckedChangeListener { button, isChecked ->
            onOfflineChanged(this, button, isChecked)
        }

        val wsBox = v.findViewById<CheckBox>(R.id.checkbox_display_ws)
        wsBox.isChecked = this.settings.ws.value
        wsBox.setOnCheckedChangeListener { check1, isChecked ->
            onWsChanged(this, check1, isChecked)
        }
        // Hides the ws box when WsSupport reports no support at all.
        wsBox.setVisible(WsSupport.hasAnySupport())
    }

    companion object {
        private fun onModeChanged(radioSmart: RadioButton, fmd: MapManagerDrawerFragment, radioStruct: RadioButton, selected: View?) {
            // The smart button maps to mode 0 and the structure button to 1; any other view, or
            // null, leaves the mode unchanged.
            if (selected == radioSmart) {
                fmd.settings.displayMode.value = 0
            } else if (selected == radioStruct) {
                fmd.settings.displayMode.value = 1
            }
        }

        private fun onOnlineChanged(fmd: MapManagerDrawerFragment, chkOnline: CompoundButton?, checked: Boolean) {
            fmd.settings.online.value = checked
        }

        private fun onOfflineChanged(fmd: MapManagerDrawerFragment, chkOffline: CompoundButton?, checked: Boolean) {
            fmd.settings.offline.value = checked
        }

        private fun onWsChanged(fmd: MapManagerDrawerFragment, chkWs: CompoundButton?, checked: Boolean) {
            fmd.settings.ws.value = checked
        }
    }
}
