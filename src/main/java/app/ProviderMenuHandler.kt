package app

import o.AppContext
import o.ActionPopup as Attribute
import o.BaseMapFragment as ItemListFragment
import o.MapProviderManager
import o.ProviderSimple
import app.MapIntents as SourcePickerScreen

import android.app.Activity
import android.view.View
import com.dradenia.locus.core.R

/**
 * Menu handler for map providers.
 */
class ProviderMenuHandler(
	fragment: ItemListFragment
) : ItemMenuHandler<ProviderSimple>(fragment) {
	
	/**
	 * IDs of menu items.
	 */
	private var detailsId: Long = 0
	
	override fun onItemClick(entry: ProviderSimple) {
		// check if pick mode
		if (isPickMode()) {
			// prepare result
			val intent = SourcePickerScreen.serviceIntent(entry)
			
			// finish with return
			activity().run {
				// In pick mode the provider is returned to the caller as the result and the screen
				// closes, before the lock check.
				setResult(Activity.RESULT_OK, intent)
				finish()
			}
			return
		}
		
		// check if provider is locked
		if (MapSourceRestrictions.isProviderLocked(entry)) {
			// A click on a locked provider does nothing and the screen stays open.
			return
		}
		
		// set new map source for provider
		MapProviderManager.manager(entry.type)
			.setActiveProvider(entry.serviceId)
		
		// finish activity
		activity().finish()
	}
	
	override fun showMenu(
		anchorView: View,
		entry: ProviderSimple,
		callback: ItemMenuHandler.Callback
	) {
		// create menu
		val attribute = Attribute(
			context = activity(),
			anchorView = anchorView
		)
		
		// details
		attribute.addItem(
			id = detailsId,
			titleResId = R.string.details,
			icResId = R.drawable.ic_info
		)
		
		// set listener
		attribute.setOnItemClickListener { event ->
			val id = event.id
			if (id == detailsId) {
				ProviderDetailsScreen.show(
					activity = activity(),
					provider = entry
				)
			}
			// Only the details item exists, so every click reports true.
			true
		}
		
		// show menu
		attribute.show()
	}
}
