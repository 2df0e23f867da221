/*
 * Binds the drawer's controls to the activity-scoped MapManagerDisplaySettings model obtained in
 * onAttach, which must run before onViewCreated reads it. The two display mode buttons form one
 * RadioGroupSet, and each checkbox maps to the model field of the same name. Every control is
 * first set from the model's current value and then given a listener that writes user changes
 * back. The model is read only once, when the view is created.
 */
package com.dradenia.locus.features.mapManager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.R
import o.FabHelper
import o.RadioGroupSet
import o.MapManagerActivity
import o.MapManagerDisplaySettings
import o.WsSupport

/**
 * Drawer controls that bind the display mode and the online, offline and ws filters to the
 * MapManagerDisplaySettings.
 */
class MapManagerDrawerMenu : FragmentEx() {
	
	private lateinit var activity: MapManagerActivity
	
	/**
	 * Obtained through the activity's ViewModelProvider, so components of the same activity share
	 * these values.
	 */
	private lateinit var model: MapManagerDisplaySettings
	
	override fun onAttach(ctx: Context) {
		super.onAttach(ctx)
		activity = ctx as MapManagerActivity
		model =  ViewModelProvider(activity).get(MapManagerDisplaySettings::class.java)
	}
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return View.inflate(activity, R.layout.map_manager_drawer_menu, null)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		RadioGroupSet().apply {
			val smart = view.findViewById<RadioButton>(R.id.radio_button_display_smart)
			add(smart)
			val structure = view.findViewById<RadioButton>(R.id.radio_button_display_structure)
			add(structure)
			
			// set selection
			select(model.displayMode.value as Int)
			
			// add  listener
			setOnClickListener(object : View.OnClickListener {
				override fun onClick(v: View) {
					when (v) {
						// displayMode stores 0 for smart and 1 for structure; the select call
						// above reads the same value back, so both mappings must stay in step.
						smart -> this@MapManagerDrawerMenu.model.displayMode.value = 0
						structure -> this@MapManagerDrawerMenu.model.displayMode.value = 1
					}
				}
			})
		}
		
		val online = view.findViewById<CheckBox>(R.id.checkbox_display_online)
		// The checked state is set before the listener is attached so that this assignment does
		// not write back into the model; the value must be a non-null Boolean or the cast throws.
		online.isChecked = model.online.value as Boolean
		online.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
			override fun onCheckedChanged(v: CompoundButton, r: Boolean) {
				this@MapManagerDrawerMenu.model.online.value = r
			}
			
		})
		
		
		val offline = view.findViewById<CheckBox>(R.id.checkbox_display_offline)
		// Same order as for online: state first, then the listener.
		offline.isChecked = model.offline.value as Boolean
		offline.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
			override fun onCheckedChanged(v: CompoundButton, r: Boolean) {
				this@MapManagerDrawerMenu.model.offline.value = r
			}
			
		})
		
		val ws = view.findViewById<CheckBox>(R.id.checkbox_display_ws)
		ws.isChecked = model.ws.value as Boolean
		ws.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
			override fun onCheckedChanged(v: CompoundButton, r: Boolean) {
				this@MapManagerDrawerMenu.model.ws.value = r
			}
			
		})
		
		// The ws filter is bound like the others, but its checkbox visibility follows
		// WsSupport.hasAnySupport().
		FabHelper.setVisible(ws, WsSupport.hasAnySupport())
	}

}
