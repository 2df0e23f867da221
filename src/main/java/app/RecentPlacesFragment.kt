/*
 * Shows the items held in the activity-scoped MetadataViewModel state as a list, or an empty-state
 * screen when there are none. A small button clears the items after the user confirms. onAttach
 * has to run before onCreateView, since refreshContent reads hostActivity and viewModel. Clearing
 * empties the state and calls refreshContent again.
 */
package app

import o.HostActivity
import o.ListItem
import o.ThemeColors
import o.LoadingSwitcher
import com.dradenia.android.library.core.gui.FragmentEx as BaseFragment
import o.ItemAdapter
import o.create
import o.ViewAnimations
import o.UiText as EmptyText

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class RecentPlacesFragment : BaseFragment() {

    /**
     * Assigned by casting the context in onAttach, so the fragment can only attach to a
     * HostActivity; any other context throws ClassCastException.
     */
    private lateinit var hostActivity: HostActivity
    /**
     * Scoped to the activity, so the same instance and its state outlive this fragment's views.
     */
    private lateinit var viewModel: MetadataViewModel
    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var container: FrameLayout

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as HostActivity
        viewModel = ViewModelProvider(hostActivity).get(MetadataViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?
    ): View {
        val frame =
            inflater.inflate(R.layout.view_loading_switcher_rv_fab, group, false)

        loadingSwitcher =
            LoadingSwitcher(frame, R.id.frame_layout_container)
        container =
            frame.findViewById(R.id.frame_layout_container)

        refreshContent()
        return frame
    }

    /**
     * Returns early on an empty list, so the list and the button are only set up when items exist.
     * Each non-empty call attaches a new ListDialog to container.
     */
    private fun refreshContent() {
        val items = viewModel.state.items

        if (items.isEmpty()) {
            loadingSwitcher.showEmpty(
                R.drawable.ill_empty,
                EmptyText.Resource(R.string.nothing_here_yet),
                EmptyText.Resource(R.string.no_recently_selected_places)
            )
            return
        }

        val list = ListDialog(hostActivity) { rv ->
            rv.create(items)
            rv.hideTitle()
            rv.hideMessage()
            rv.setCancelable(true)
            rv.setItemListener(object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(adapter: ItemAdapter, item: ListItem, position: Int) {
                    // Every item's tag must be an ItemData, otherwise this cast throws on click.
                    val data = item.getTag() as ItemData
                    hostActivity.onItemSelected(data.path, data.title)
                }
            })
        }
        list.attachTo(container, R.id.recycler_view)
        val fab =
            container.findViewById<FloatingActionButton>(R.id.fab)
        // Styled in code on each refresh: mini size, primary-coloured icon, accent background.
        fab.size = FloatingActionButton.SIZE_MINI
        ThemeTint.tintImage(fab, ThemeColors.primary())
        ThemeTint.tintBackground(fab, ThemeColors.accent())
        fab.setImageResource(R.drawable.ic_delete)
        fab.setOnClickListener { v -> onClearClicked(v) }

        ViewAnimations.show(fab)
        loadingSwitcher.showContent()
    }

    private fun onClearClicked(v: View) {
        ConfirmDialog(hostActivity, ConfirmDialog.Kind.QUESTION)
            .setMessage(Strings.get(R.string.clear_data) + "?")
            .setCallback { _, _, _ ->
                clearData()
                true
            }
            .show()
    }

    /**
     * Runs only after the dialog is confirmed; with no items left, refreshContent shows the empty
     * state.
     */
    private fun clearData() {
        viewModel.state.clearAll()

        refreshContent()
    }
}
