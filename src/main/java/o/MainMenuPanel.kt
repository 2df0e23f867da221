/*
 * Builds the inline main menu for a WaypointActivity: a RecyclerView list of fixed items split by
 * headers, plus a secondary dialog of sources for a new waypoint. onAttach stores the host, then
 * onCreateLayout fills the item list through addItem, wires bind, select and action listeners into
 * a MenuBuilder and attaches it to the built view. A selected item either acts and falls through
 * to closeDrawer, or returns early so the drawer stays open. The add-waypoint overflow runs
 * buildProjectsMenu, whose choices open a NoSuchPaddingException drawer seeded with a track group.
 * Many steps dereference activity.profile.cacheDetails with !!, so it must be non-null while the
 * menu is built and used.
 */
package o

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import app.Strings
import common.SettingsScreen
import o.BaseDialogFragment.DisplayMode
import o.CacheHintNavigator as Navigator
import o.ContentBuilder.ScrollType as LayoutType
import o.EventBuilder as MediaTrack
import o.LayoutHolder as MenuLayout
import o.ListDialog as ItemListDialog
import o.MenuAdapter.Holder as ItemViewHolder
import o.SpinnerItem as MenuItem
import o.WaypointEditDialog as NoSuchPaddingException

class MainMenuPanel : MenuPanelBase() {

    /**
     * Set only in onAttach; any use before attachment throws UninitializedPropertyAccessException,
     * so onCreateLayout and every listener rely on attach having run first.
     */
    private lateinit var activity: WaypointActivity

    override val title: CharSequence
        get() = Strings.get(R.string.main_menu)

    override val displayMode: DisplayMode
        get() = DisplayMode.INLINE

    /**
     * Item ids are widened with toLong() wherever they are compared with MenuItem.id, because
     * MenuItem stores a Long; the order shown comes from the addItem calls, not from these
     * numbers.
     */
    private val hintId = 1001
    private val logVisitId = 1002
    private val logTrackableId = 1003
    private val notesId = 1004
    private val webPageId = 1005
    private val geocacheOfflinizerId = 1006
    private val computedId = 1007
    private val settingsId = 1008
    private val addWaypointId = 1009
    private val addToCalendarId = 1010

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the panel is attached to any other host.
        activity = context as WaypointActivity
    }

    /**
     * The order of the addItem and header calls is the display order: hint, log visit, log
     * trackable, notes, then tools and various groups.
     */
    override fun onCreateLayout(support: LayoutBuilder, bundle: Bundle?): MenuLayout {
        val itemList = ArrayList<MenuItem>()

        // add all items
        addItem(itemList, hintId)
        addItem(itemList, logVisitId)
        addItem(itemList, logTrackableId)
        addItem(itemList, notesId)
        itemList.add(MenuItem.header(R.string.tools))
        addItem(itemList, addWaypointId)
        addItem(itemList, geocacheOfflinizerId)
        // Throws NullPointerException if the profile has no cache details; the calendar item is
        // added only when its calendar data is enabled.
        val cache = activity.profile.cacheDetails!!
        if (TrackRepository.isEnabled(cache.calendarData)) {
            addItem(itemList, addToCalendarId)
        }
        itemList.add(MenuItem.header(R.string.various))
        addItem(itemList, computedId)
        addItem(itemList, webPageId)
        addItem(itemList, settingsId)

        // init menu
        support.setLayoutType(LayoutType.RECYCLER_VIEW)
        // The layout type must be set before buildView, because the view is later cast to
        // RecyclerView when the menu is attached.
        val layout = support.buildView()
        val menu = MenuBuilder(activity as Context) {

            // set adapter
            val adapter = object : MenuAdapter(activity as Context, itemList) {

                // The add-waypoint row gets an overflow icon that opens buildProjectsMenu; the
                // computed row keeps whatever the holder shows, and every other row hides its
                // menu.
                override fun bind(
                    holder: ItemViewHolder,
                    item: MenuItem,
                    position: Int
                ) {
                    when (item.id) {
                        addWaypointId.toLong() -> {
                            holder.setMenuItem(
                                R.drawable.ic_more_ver
                            ) {
                                this@MainMenuPanel.buildProjectsMenu()
                            }
                        }

                        computedId.toLong() -> {
                            // do nothing
                        }

                        else -> {
                            holder.hideMenu()
                        }
                    }
                }
            }
            it.setAdapter(adapter)

            // OnItemSelectListener
            it.setOnSelectListener(object : MenuAdapter.OnSelectListener {
                // Branches that return leave the drawer open because they replace or keep its
                // content; all other branches, including the ones that only close, reach
                // closeDrawer at the end.
                override fun onSelect(port: MenuAdapter, item: MenuItem, position: Int) {
                    when (item.id) {
                        hintId.toLong() -> {
                            Navigator.navigate(
                                activity as NavigationHost,
                                activity.profile.cacheDetails!!.title
                            )
                        }

                        // Returning skips closeDrawer, so opening the panel is not undone straight
                        // away.
                        logVisitId.toLong() -> {
                            activity.openPanel()
                            return
                        }

                        logTrackableId.toLong() -> {
                            // only closes the menu
                        }

                        notesId.toLong() -> {
                            // only closes the menu
                        }

                        webPageId.toLong() -> {
                            LinkOpener.open(activity as Context, activity.profile.cacheDetails!!.url)
                        }

                        geocacheOfflinizerId.toLong() -> {
                            activity.profile
                        }

                        addToCalendarId.toLong() -> {
                            TrackRepository.addToCalendar(activity.profile, activity as Activity)
                        }

                        // The computed row is expandable and its changes arrive through onAction,
                        // so selecting it leaves the drawer open.
                        computedId.toLong() -> {
                            return
                        }

                        settingsId.toLong() -> {
                            SettingsScreen.show(activity as Context, 70)
                        }

                        // Opens the drawer with the track group built from the profile and a mode
                        // of 0, then returns so closeDrawer does not dismiss the new content; !!
                        // throws if toTrack yields null.
                        addWaypointId.toLong() -> {
                            val trackGroup = TrackRepository.toTrack(activity.profile)!!
                            activity.openDrawer(
                                NoSuchPaddingException::class.java,
                                NoSuchPaddingException.create(
                                    trackGroup,
                                    0
                                ),
                                true
                            )
                            return
                        }
                    }

                    // close menu
                    activity.closeDrawer()
                }
            })

            // OnItemActionListener
            it.setOnActionListener(object : MenuAdapter.OnActionListener {
                // Copies the row's extras back into the cache details and reloads the panel, so
                // values edited in the expanded row become the cache's current extras.
                override fun onAction(adapter: MenuAdapter, item: MenuItem, position: Int) {
                    when (item.id) {
                        computedId.toLong() -> {
                            activity.profile.cacheDetails!!.extras = item.extras
                            activity.reloadPanel()
                        }
                    }
                }
            })

            it.show()
        }
        // Relies on the RECYCLER_VIEW layout type set above; a null or different view would throw
        // here.
        menu.attachTo(layout.view!! as RecyclerView)

        return layout
    }

    /**
     * Creates one MenuItem whose id is the given constant, sets its title and icon by id, and
     * appends it; an unknown id still appends an item with no title or icon.
     */
    private fun addItem(itemList: ArrayList<MenuItem>, itemId: Int) {
        val item = MenuItem(itemId.toLong())

        when (itemId) {
            hintId -> {
                item.setTitle(R.string.hint)
                item.setIcon(R.drawable.ic_hint)
            }

            logVisitId -> {
                item.setTitle(R.string.log_visit)
                item.setIcon(R.drawable.ic_field_notes)
            }

            // The title is fetched by resolving a class through ClassLookup, looking up its
            // read(int) method and invoking it on the TextProvider instance with the string
            // resource id.
            logTrackableId -> {
                // title text is resolved through a reflective lookup
                val provider = TextProvider.instance()
                val title = try {
                    (ClassLookup.resolve(
                        ((Process.getThreadPriority(0) + 20) shr 6) + 12,
                        (MotionEvent.axisFromString("") + 53182).toChar(),
                        Drawable.resolveOpacity(0, 0) + 9
                    ) as Class<*>).getMethod("read", Int::class.javaPrimitiveType)
                        .invoke(provider, R.string.log_trackable)
                } catch (e: Throwable) {
                    // A reflective call wraps the callee's exception, so the cause is rethrown
                    // when present; otherwise the original throwable is rethrown.
                    throw e.cause ?: e
                }
                item.setTitle(title)
                item.setIcon(R.drawable.ic_gc_item_trackable)
            }

            notesId -> {
                item.setTitle(R.string.notes)
                item.setIcon(R.drawable.ic_gc_note)
            }

            webPageId -> {
                item.setTitle(R.string.web_page)
                item.setIcon(R.drawable.ic_www)
            }

            geocacheOfflinizerId -> {
                // title text is resolved through a reflective lookup
                val provider = TextProvider.instance()
                val title = try {
                    (ClassLookup.resolve(
                        TextUtils.getCapsMode("", 0, 0) + 12,
                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 53181).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 9
                    ) as Class<*>).getMethod("read", Int::class.javaPrimitiveType)
                        .invoke(provider, R.string.geocache_offlinizer)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                item.setTitle(title)
                item.setIcon(R.drawable.ic_gc_offlinizer)
            }

            // The row carries the cache's current extras as its data, and onAction writes the
            // row's extras back, so both sides share the same field.
            computedId -> {
                item.setTitle(R.string.computed)
                item.setIcon(R.drawable.ic_gc_computed)
                item.isExpandable = true
                item.data = activity.profile.cacheDetails!!.extras
            }

            addToCalendarId -> {
                // title text is resolved through a reflective lookup
                val provider = TextProvider.instance()
                val title = try {
                    (ClassLookup.resolve(
                        View.resolveSizeAndState(0, 0, 0) + 12,
                        (53181 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar(),
                        9 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                    ) as Class<*>).getMethod("read", Int::class.javaPrimitiveType)
                        .invoke(provider, R.string.add_to_calendar)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                item.setTitle(title)
                item.setIcon(R.drawable.ic_calendar)
            }

            settingsId -> {
                item.setTitle(R.string.settings)
                item.setIcon(R.drawable.ic_settings_geocaching)
            }

            addWaypointId -> {
                item.setTitle(R.string.add_new_waypoint)
                item.setIcon(R.drawable.ic_point_add)
            }
        }

        // Appended last, so each call extends the list in call order.
        itemList.add(item)
    }

    /**
     * Builds the list for a new waypoint: fixed ids 100 and 200 for the cache and the clipboard,
     * then one row per waypoint with valid coordinates, and shows it in a dialog.
     */
    private fun buildProjectsMenu() {
        // create items
        val itemList = ArrayList<MenuItem>()
        itemList.add(MenuItem(100L) {
            setTitle(R.string.add_new_waypoint_project_from_cache)
            setIcon(ProjectsHelper.toRecord(activity.profile as RecordBase))
        })
        itemList.add(MenuItem(200L) {
            setTitle(R.string.add_new_waypoint_clipboard)
            setIcon(R.drawable.ic_clipboard)
        })

        val tracks = ArrayList<MediaTrack>()
        val cache = activity.profile.cacheDetails!!
        // Waypoints failing the coordinate check are skipped, so tracks holds only accepted ones
        // and is shorter than waypoints when any are dropped.
        for (wIndex in 0 until cache.waypoints.size) {
            val track = activity.profile.cacheDetails!!.waypoints[wIndex] as MediaTrack
            if (JtsGeometryUtils.isValid(
                    track.latitude,
                    track.longitude
                )
            ) {
                tracks.add(track)
                // The id is the track's index within tracks, so accepted waypoints get 0, 1, 2 and
                // so on regardless of how many were skipped.
                itemList.add(MenuItem((tracks.size - 1).toLong()) {
                    setTitle(
                        Strings.format(
                            R.string.add_new_waypoint_project_from_X, track.name
                        )
                    )
                    setIcon(TrackRepository.toTrack(track.profile))
                    tag = track
                })
            }
        }

        // show dialog
        ItemListDialog.show(
            ItemListDialog.Builder(activity as Context, true)
                .setHeader(R.string.add_new_waypoint, R.drawable.ic_add),
            itemList
        ) { item ->
            when (if (item.tag is MediaTrack) -1 else item.id.toInt()) {
                // Any row tagged with a track is routed to -1 before matching, so a waypoint whose
                // index happens to be 100 or 200 still reaches the else branch and not the fixed
                // choices.
                100 -> {
                    val trackGroup = TrackRepository.toTrack(activity.profile)!!
                    val point = trackGroup.trackPoint
                    // Seeds the new waypoint with the profile's own point before the drawer opens
                    // with mode 10111.
                    point.copyFrom(activity.profile.trackPoint)
                    activity.openDrawer(
                        NoSuchPaddingException::class.java,
                        NoSuchPaddingException.create(
                            trackGroup,
                            10111
                        ),
                        true
                    )
                }

                // Same as the cache choice except the drawer opens with mode 10113.
                200 -> {
                    val trackGroup = TrackRepository.toTrack(activity.profile)!!
                    val point = trackGroup.trackPoint
                    point.copyFrom(activity.profile.trackPoint)
                    activity.openDrawer(
                        NoSuchPaddingException::class.java,
                        NoSuchPaddingException.create(
                            trackGroup,
                            10113
                        ),
                        true
                    )
                }

                else -> {
                    // An untagged row that is neither 100 nor 200 ends the callback without
                    // opening anything.
                    val track = item.tag as? MediaTrack ?: return@show true
                    val trackGroup = TrackRepository.toTrack(activity.profile)!!
                    // The new waypoint starts from the chosen waypoint's latitude and longitude
                    // instead of the profile's point.
                    trackGroup.trackPoint.copyFrom(
                        TrackPoint(track.latitude, track.longitude)
                    )
                    activity.openDrawer(
                        NoSuchPaddingException::class.java,
                        NoSuchPaddingException.create(
                            trackGroup,
                            10111
                        ),
                        true
                    )
                }
            }
            // Every path that opens a drawer ends here with true, the same value the untagged
            // fallback returns.
            true
        }
    }
}
