/*
 * Shows the store controller's current section as a one-row horizontal strip of small cards under
 * the recommended title. Selecting the position just past the section's overlay range selects the
 * whole section. onCreateView builds the holder, or finishes the activity when there is no current
 * section; onDestroyView releases the holder only if it was built.
 */
package app
import o.DebugLog
import o.ResourceUtils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dradenia.locus.core.R

class StoreRecommendedFragment : StoreFragment() {
    private lateinit var holder: Holder

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // check current strength
        val strength = storeActivity().storeController.currentStrength
        // With no section there is nothing to show, so the activity closes and no view is
        // returned.
        if (strength == null) {
            DebugLog.log("onCreateView(), not existing base view")
            storeActivity().finish()
            return null
        }

        // build holder
        holder = StrengthCallback(inflater, container, strength).also {
            it.request = o.SignalStrengthUpdateRequest("").apply {
                index = strength.startIndex

                // A single horizontal row makes the cards scroll sideways.
                layoutManager = GridLayoutManager(storeActivity(), 1, LinearLayoutManager.HORIZONTAL, false)
                boxSize = CardData.Style.BOX_SMALL

                itemWidth = ResourceUtils.getDimen(R.dimen.store_horizontal_item_width)
            }
            it.setTitle(ResourceUtils.get(R.string.store_content_recommended))
            val data = CardListAdapter(
                storeActivity(),
                strength.items,
                CardData.Style.LIST
            )

            it.data = data
        }

        // build view
        return holder.buildView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // holder stays unset when onCreateView returned early, and reading an unset lateinit
        // property throws.
        if (::holder.isInitialized) holder.onDestroy()
    }

    private inner class StrengthCallback(
        inflater: LayoutInflater,
        container: ViewGroup?,
        private val strength: StoreSection
    ) : Holder(inflater, container) {

        override fun onSelected(position: Int): Boolean {
            // the item right after the overlay range selects the whole section
            val overlay = strength.overlay
            // With overlay startIndex 3 and count 4, only position 7 selects the section; any
            // other position, or a null overlay, returns false.
            if (overlay != null && position == overlay.startIndex + overlay.count) {
                storeActivity().storeController.select(strength)
                return true
            }

            // was not selected
            return false
        }
    }
}
