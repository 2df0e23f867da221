/*
 * Shows the map list inside the navigation drawer and switches maps when a row is tapped. onAttach
 * gets the presenter, onCreateView builds the action bar and keeps its loader and RecyclerView,
 * and onViewCreated subscribes to the presenter's results. Each Loaded result builds a fresh
 * adapter whose click listener acts on the row's data type, while Empty shows the loader's empty
 * state. A hint popup created in onStop2 is kept in the companion and shown on the next list
 * build.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R

class MapManagerFragment : BaseFragment() {

    /**
     * Set in onAttach from ModelProvider scoped to this fragment, so it already exists when
     * onViewCreated subscribes to it.
     */
    private lateinit var presenter: MapPresenter
    /**
     * loader and recycler come from the built action bar in onCreateView; handleResult needs both,
     * which is why results are only observed from onViewCreated onward.
     */
    private lateinit var loader: MapLoader
    private lateinit var recycler: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = ModelProvider(this).get(MapPresenter::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // The RECYCLER_VIEW layout is what makes the cast of b.view to RecyclerView below valid.
        val b = ActionBarBuilder(requireActivity()) {
            style = ActionBarBuilder.Style.BASE
            action = true
            layout = ActionBarBuilder.Layout.RECYCLER_VIEW
        }.build()

        // The !! makes a missing menu client fail here, at view creation, and clearItems runs
        // first so a re-created view does not add the map manager item twice.
        val ctm = b.menuClient!!
        ctm.clearItems()
        ctm.setTitle(R.string.quick_map_switch)
        ctm.addItem(
            Menu.NONE, R.string.map_manager, R.drawable.ic_map,
            { openMapManager(it) }, MenuItem.SHOW_AS_ACTION_ALWAYS
        )

        loader = b.loader!!
        recycler = b.view!! as RecyclerView
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // viewLifecycleOwner ends the subscription when the view is destroyed, and each new view
        // subscribes again.
        presenter.results.observe(viewLifecycleOwner) { handleResult(it) }
    }

    private fun handleResult(result: MapResult<List<MapItem>>) {
        // Only Loaded and Empty are handled; any other result changes nothing on screen.
        when (result) {
            is MapResult.Loaded -> showItems(result.items)
            is MapResult.Empty -> loader.showEmpty()
        }
    }

    private fun showItems(items: List<MapItem>) {
        // A result that arrives while the fragment is not ready is dropped, not queued, so the
        // list fills only on a later result.
        if (!isReady) {
            return
        }
        // A new adapter is made for every result, filled with a header row, built, given its
        // listener and only then attached to the recycler.
        val adapter = MapListAdapter(requireContext()).apply {
            submit(items, withHeader = true)
            build()
            setListener(object : ItemHost.Listener() {
                // The data type is checked in order: online provider, user source, Runnable. The
                // first match returns, and any other type leaves the drawer open.
                override fun onItemClicked(host: ItemHost, item: MapItem, ts: Int) {
                    val data = item.data()

                    // try to check if it's an online map provider
                    if (data is OnlineMapProvider) {
                        // Opening is asynchronous: only when the map opens and is then enabled are
                        // the launcher refreshed and the drawer closed, so any failure leaves the
                        // drawer open.
                        MapController.openMap(
                            DrawerHost.get() as BaseActivity,
                            (item.data() as OnlineMapProvider).mapId
                        ) { result, map ->
                            if (!result.hasError()) {
                                // map!! assumes the callback supplies a map whenever the result
                                // has no error.
                                MapController.enableMap(DrawerHost.get() as BaseActivity, map!!) { success ->
                                    if (success) {
                                        AppLauncher.instance.refresh()
                                        closeMapMenu()
                                    }
                                }
                            } else {
                                // The map passed here may be null, because the error branch never
                                // dereferences it.
                                MapController.report(result, map)
                            }
                        }
                        return
                    }

                    // try to check user source, we can directly switch to it
                    if (data is MapSourceInfo) {
                        val source = item.data() as MapSourceInfo
                        // Unlike online providers, a user source is shown at once with no
                        // callback, so the drawer closes right away.
                        MapController.showSource(MapContent.create(), source.source)
                        closeMapMenu()
                        return
                    }

                    // run a custom action
                    if (data is Runnable) {
                        (item.data() as Runnable).run()
                        // The custom action runs before the drawer closes.
                        closeMapMenu()
                        return
                    }
                }
            })
            attach(recycler)
        }
        // pendingHint lives in the companion and is cleared once shown, so it appears on one
        // later list build.
        if (pendingHint != null) {
            pendingHint!!.show(recycler)
            pendingHint = null
        }
        // Content is revealed only after the adapter is attached and any pending hint is shown.
        loader.showContent()
    }

    override fun onStop2() {
        super.onStop2()
        // The hint is stashed only when FabHelper reports it shown on the recycler; otherwise
        // pendingHint stays as it was.
        if (FabHelper.isShown(recycler)) {
            pendingHint = HintPopup("").apply {
                bindTo(recycler)
            }
        }
    }

    private fun closeMapMenu() {
        DrawerHost.get().closeDrawer()
    }


    companion object {

        const val LIMIT = 8
        private var pendingHint: HintPopup? = null

        /**
         * Passes the tapped view and the QUICK_MAP_SWITCH button type to LocusTask.show, then
         * closes the drawer.
         */
        private fun openMapManager(view: View) {
            val host = DrawerHost.get()
            LocusTask.show(
                10024L, host,
                view, ButtonType.QUICK_MAP_SWITCH
            )
            host.closeDrawer()
        }
    }
}
