/*
 * Builds and drives the top panel of the main GIS screen: a toolbar whose navigation icon opens
 * navigation, plus a title button that hosts a label view. The options menu is filled from one of
 * two sources. When the activity's controller is enabled, it supplies the items and receives the
 * selections. Otherwise the title button is attached to the toolbar and the toolbar menu helper
 * fills the menu. findViews must run before any menu or event method, because toolbar, titleButton
 * and labelView are lateinit, and menuMode remembers which menu was built last.
 */
package com.dradenia.locus.gis.features.mainActivity.components

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.features.mainActivity.views.LabelInfoView
import com.dradenia.locus.gis.core.MainActivityGis
import o.BaseActivity
import o.CoordinatesFormatter
import o.format
import o.CustomActivity
import o.FunctionActions
import o.Geometry
import o.union
import o.ImageBuilder
import com.dradenia.locus.features.mainActivity.views.LabelItem
import o.MacAnimation
import o.PanelConfig
import o.PrefsRegistry
import o.ProjectManager
import o.ResourceUtils
import o.SettingsEvents
import org.greenrobot.eventbus.Subscribe
import o.ThemeColors
import o.ToolbarMenuHelper
import o.ToolbarUtils
import o.UiAction
import org.greenrobot.eventbus.ThreadMode

class MacPanelTop(private val activity: MainActivityGis) :
	MacBase(activity) {

	companion object {

		const val ACTION_ID = 8

		/**
		 * Opens navigation with argument 1, then notifies the activity; goHome runs the same two
		 * steps.
		 */
		private fun navigateHome(top: MacPanelTop, view: View) {
			top.getMainActivity().navigation.open(1)
			top.getMainActivity().onNavigationOpened()
		}

		private fun goHome(top: MacPanelTop, view: View) {
			top.getMainActivity().navigation.open(1)
			top.getMainActivity().onNavigationOpened()
		}
	}

	override fun getPanelConfig(): PanelConfig {
		// Whether the panel is hidden is driven by the menuTopPanelHide preference.
		return PanelConfig.create(PrefsRegistry.menuTopPanelHide)
	}

	private lateinit var toolbar: Toolbar
	private lateinit var titleButton: Button
	private lateinit var labelView: LabelInfoView
	// 0 = not set yet, 1 = toolbar menu, 2 = controller menu
	private var menuMode: Int = 0

	override fun findViews() {
		// toolbar
		val tb = ToolbarUtils.setupToolbar(getMainActivity() as CustomActivity, "")
		tb.setNavigationIcon(ImageBuilder.from(
			R.drawable.ic_menu
		).tint(ThemeColors.current.getIconColor()).build())
		tb.setNavigationOnClickListener { navigateHome(this, it) }
		toolbar = tb

		// title button of action bar
		titleButton = View.inflate(getMainActivity(), R.layout.main_activity_title, null) as Button

		// labels available in the title button
		val labelIds = ArrayList<Int>()
		// List order is the label order passed to LabelInfoView. Ids 0, 4, 1 and 6 are always
		// present, while 10, 3 and 2 depend on resource flags; with every flag false the array is
		// [0, 4, 1, 6].
		labelIds.add(0)
		if (ResourceUtils.getBoolean(R.bool.param_mac_panel_top_project)) {
			labelIds.add(10)
		}
		if (ResourceUtils.getBoolean(R.bool.param_mac_panel_top_map)) {
			labelIds.add(3)
		}
		labelIds.add(4)
		labelIds.add(1)
		if (ResourceUtils.getBoolean(R.bool.param_mac_panel_top_track_record)) {
			labelIds.add(2)
		}
		labelIds.add(6)

		labelView = object : LabelInfoView(
			getMainActivity(),
			titleButton,
			labelIds.toIntArray()
		) {
			// Only id 10 gets a locally built item with a project title and icon; every other id
			// uses the base item.
			override fun createLabelItem(id: Int): LabelItem =
				if (id == 10) {
					LabelItem(id) { item ->
						item.setTitle(ResourceUtils.getString(R.string.project))
						item.setIcon(R.drawable.ic_view_module)
					}
				} else {
					super.createLabelItem(id)
				}

			override fun showLabel(labelId: Int) {
				if (labelId == 10) {
					// Shows the active project's name, or the no-project string when
					// getActiveProject returns null.
					ProjectManager.getInstance().getActiveProject()?.let { project ->
						setLabel(null, project.getName(), R.style.TextAppearance_MyTheme_Body1)
					} ?: run {
						setLabel(null, ResourceUtils.getString(R.string.no_project_active))
					}
				} else {
					super.showLabel(labelId)
				}
			}

			override fun getCoordinatesText(lat: Double, lon: Double, highlight: Boolean): CharSequence? =
				if (ResourceUtils.getBoolean(R.bool.param_enable_choose_project_crs)) {
					ProjectManager.getInstance().getActiveProject()
						?.let { project ->
							CoordinatesFormatter.format(project, lat, lon, highlight)
						}
						?: super.getCoordinatesText(lat, lon, highlight)
				} else {
					super.getCoordinatesText(lat, lon, highlight)
				}
		}
	}

	override fun views(): Array<View> {
		return arrayOf(
			toolbar
		)
	}

	override fun adjustGeometry(gt: Geometry): Geometry {
		var res = gt
		// When findGeometry returns null for the toolbar, the incoming geometry is returned
		// unchanged.
		findGeometry(toolbar)?.let { extra ->
			res = res.union(extra)
		}
		return res
	}

	/*
	 * MENU METHODS
	 * *********************************************************************************************
	 */

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// clear menu
		menu.clear()

		// check if menu should integrate controller
		menuMode = if (activity
				.macController()
				.isEnabled()) {
			// remove title button from toolbar
			removeTitleButton()

			// add controller items
			activity
				.macController()
				.fillMenu(menu)
			2
		} else {
			// setup toolbar menu
			setupToolbarMenu(menu)
			1
		}

		return true
	}

	override fun onMenuItemSelected(item: MenuItem): Boolean {
		// trigger operation
		if (activity
				.macController()
				.isEnabled()) {
			// In controller mode every item, including home, goes to the controller and is
			// reported as handled.
			activity
				.macController()
				.onMenuItem(item)
			return true
		}

		// go home, otherwise
		when (item.itemId) {
			// Matches the navigation icon's click behaviour.
			android.R.id.home -> {
				getMainActivity().navigation.open(1)
				getMainActivity().onNavigationOpened()
				return true
			}
		}

		// check generic functions
		FunctionActions.findAction(item.itemId)?.let {
			// The view with the item's id is passed as the anchor; findViewById returns null when
			// no such view exists.
			it.launch(
				getMainActivity() as CustomActivity,
				getMainActivity().findViewById(item.itemId),
				UiAction.FUNCTIONS_PANEL
			)
			return true
		}
		return false
	}

	private fun setupToolbarMenu(menu: Menu) {
		// check if title button should be added
		if (menuMode != 1) {
			// -1 is MATCH_PARENT, so the button fills the toolbar in both dimensions.
			toolbar.addView(titleButton, Toolbar.LayoutParams(-1, -1))

			// change navigation icon
			ToolbarUtils.setToolbarTitle(getMainActivity() as CustomActivity, "")
			toolbar.setNavigationIcon(ImageBuilder.from(
				R.drawable.ic_menu
			).tint(ThemeColors.current.getIconColor()).build())
			toolbar.setNavigationOnClickListener { goHome(this, it) }
		}

		// add menu actions and refresh label
		ToolbarMenuHelper.invoke(getMainActivity() as BaseActivity, menu)
		// Refreshed on every toolbar build, so the label reflects current state after the menu is
		// invalidated.
		labelView.refreshLabel()
	}

	/*
	 * TITLE BUTTON
	 */

	private fun removeTitleButton() {
		// The parent check makes removal harmless when the button was never attached or has
		// already been removed.
		if (titleButton.parent != null) {
			toolbar.removeView(titleButton)
		}
	}

	/*
	 * EVENTS
	 */

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(e: SettingsEvents.PrefChanged) {
		when (e.getPrefKey()) {
			PrefsRegistry.hardwareControl.key -> {
				// Invalidating re-runs onCreateOptionsMenu, which checks the controller again and
				// switches the menu mode.
				getMainActivity().invalidateOptionsMenu()
				refreshPanel(MacAnimation.Type.ALPHA)
			}
		}
	}
}
