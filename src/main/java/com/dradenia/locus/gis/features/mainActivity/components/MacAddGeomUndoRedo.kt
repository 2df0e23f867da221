/*
 * Shows undo/redo floating buttons for geometry editing and keeps them in step with the shared
 * edit controller from RouteState. registerListeners attaches a listener that shows the buttons
 * with an alpha overlay while the edit mode is not NONE and hides them otherwise, and it binds the
 * buttons to that controller; unregisterListeners undoes both. A main-thread event handler passes
 * a selected item's geometry to the controller.
 */
package com.dradenia.locus.gis.features.mainActivity.components

import android.view.View
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.gis.core.MainActivityGis
import o.EditController
import o.FabUndoRedo
import o.GeomListener
import o.MapEvents
import o.PreviewUtils
import o.RouteState
import o.Screen
import o.VisibilityAnimator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MacAddGeomUndoRedo(private val activity: MainActivityGis) : MacBase(activity) {
	
	// listener
	private var listener: GeomListener? = null
	
	// UI
	private lateinit var fabUndoRedo: FabUndoRedo

	/**
	 * fabUndoRedo is lateinit, so this must run before views, registerListeners or
	 * unregisterListeners touch it.
	 */
	override fun findViews() {
		// get fab
		fabUndoRedo = object: FabUndoRedo(activity) {
		}

        // set initial state
        if (RouteState.get().editController.isAlphaEnabled) {
            hide()
        } else {
            disableAlpha()
        }
    }
	
	override fun views(): Array<View> {
        return arrayOf(
                fabUndoRedo.fabUndo,
                fabUndoRedo.fabRedo)
	}
	
	override fun registerListeners() {
        listener = object: GeomListener {
            override fun onCoordinates(x: Double, y: Double) {
                super.onCoordinates(x, y)
            }

            // Any mode other than NONE counts as active editing, so the buttons appear for every
            // edit mode.
            override fun onModeChanged(mode: EditController.Mode, index: Int) {
                if (mode != EditController.Mode.NONE) {
                    show(VisibilityAnimator.OverlayType.ALPHA)
                } else {
                    hide(VisibilityAnimator.OverlayType.ALPHA)
                }
            }

            override fun onChangeEvent(change: EditController.ChangeEvent) {
                super.onChangeEvent(change)
            }
        }

		// bind changes
		val editCtrl = RouteState.get().editController
        editCtrl.addListener(listener)

        // bind
        fabUndoRedo.bind(editCtrl)
	}
	
	/**
	 * Removes the same listener instance that registerListeners stored, then unbinds the buttons
	 * from the controller.
	 */
	override fun unregisterListeners() {
        val editCtrl = RouteState.get().editController
		editCtrl.removeListener(listener)

        fabUndoRedo.unbind()
	}
	
	/**
	 * Only events with code 20000 are handled. isSubPainter is true for every resolved type except
	 * 10103. When findPainter returns null, the controller is left unchanged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MapEvents.Event) {

		// handle selected item
		if (event.code == 20000) {
			// get ID type
			val painterType = PreviewUtils.resolveType(event.layer, event.item)
            // decide if it is a sub-painter based on its type
            val isSubPainter = (painterType != 10103)
			// prepare painter
            PreviewUtils.findPainter(event.layer, event.item)?.apply {
                RouteState.get().editController.updateState(geom, EditController.Phase.END, isSubPainter)
            }
		}
	}
	
	override fun prepareScreen(screen: Screen): Screen {
		return screen
	}
}
