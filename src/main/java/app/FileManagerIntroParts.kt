package app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import o.AppActivity
import o.DirectoryMover
import o.FileManagerActivity
import o.HiddenClasses
import o.ItemAdapter
import o.ListItem
import o.ListItemView
import o.PathStorage
import o.RootFull
import o.StoragePermissions

/*
 * What the file manager's intro page (app/FileManagerFragment.kt) calls: its list builder, the
 * actions of its rows and the state of the app's root folder.
 */

/** The hidden class lookup of the intro page, under the name it calls (see [HiddenClasses]). */
object ClassDecoder {
    fun decode(index: Int, key: Char, length: Int): Any = HiddenClasses.load(index, key, length)
}

/** A list of [ListItem] rows, each row set up by [setupView], then custom views below them. */
class ItemList(private val context: Context) {

    /** How the rows look: plain rows or cards. */
    enum class ViewMode { LIST, CARDS }

    /** Click on a row of [list]. */
    interface OnItemClickListener {
        fun onItemClick(list: ItemList, item: ListItem, position: Int)
    }

    internal val items = ArrayList<ListItem>()
    internal var setupView: (ListItemView) -> Unit = {}
    internal var viewMode = ViewMode.LIST
    internal var listener: OnItemClickListener? = null
    private val customViews = ArrayList<View>()

    /** Adds [view] below the rows. */
    fun addCustomView(view: View) {
        customViews.add(view)
    }

    internal fun adapter(): RecyclerView.Adapter<*> {
        val rows = object : ItemAdapter(context, items) {
            override fun configure(view: ListItemView) {
                // cards: the rows stand apart, with the big icon
                if (viewMode == ViewMode.CARDS) view.setDisplayMode(2)
                setupView(view)
            }
        }
        rows.setOnItemClickListener(object : ItemAdapter.OnItemClickListener {
            override fun onItemClick(adapter: ItemAdapter, item: ListItem, position: Int) {
                listener?.onItemClick(this@ItemList, item, position)
            }
        })
        val views = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = customViews.size
            override fun getItemViewType(position: Int): Int = position
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val holder = FrameLayout(parent.context)
                holder.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                (customViews[viewType].parent as? ViewGroup)?.removeView(customViews[viewType])
                holder.addView(customViews[viewType])
                return object : RecyclerView.ViewHolder(holder) {}
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        return ConcatAdapter(rows, views)
    }
}

/** Builds an [ItemList] ([setup] fills it) and shows it in a RecyclerView ([attachTo]). */
class ListBuilder(context: Context, setup: (ListBuilder) -> Unit) {

    private val list = ItemList(context)

    init {
        setup(this)
    }

    /** Adds [items] as rows, each row's view set up by [setupView]. */
    fun addItems(items: List<ListItem>, setupView: (ListItemView) -> Unit): ItemList {
        list.items.addAll(items)
        list.setupView = setupView
        return list
    }

    fun setViewMode(mode: ItemList.ViewMode) {
        list.viewMode = mode
    }

    fun setOnItemClickListener(listener: ItemList.OnItemClickListener) {
        list.listener = listener
    }

    fun attachTo(recyclerView: RecyclerView): RecyclerView {
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        }
        recyclerView.adapter = list.adapter()
        return recyclerView
    }
}

/** State of the app's root folder. */
object RootStorage {

    /** The root still lies in the old place (legacy storage): its data have to be transferred first. */
    fun needsTransfer(): Boolean = DirectoryMover.isLegacy()

    /** Data folder of the alternative app, blank when it is not installed. */
    fun altAppRoot(): String = DirectoryMover.getAlternativeAppDataPath()

    fun altAppName(): String = DirectoryMover.alternativeAppName
}

/** The access to the whole shared storage, which the root folder needs. */
object StoragePermission {

    /** The root folder lies outside the app's own storage. */
    fun isRequired(): Boolean = !RootFull.current().startsWith(PathStorage.rootPath)

    fun isGranted(): Boolean = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R
            || android.os.Environment.isExternalStorageManager()

    fun request(activity: AppActivity, requestCode: Int) = StoragePermissions.request(activity, requestCode)
}

/** Actions of the intro page's rows: the pages and screens of the file manager they open. */
object RootActions {

    private fun host(activity: FragmentActivity) = activity as FileManagerActivity

    /** The page that asks for the move of the root before anything else. */
    fun showForceMoveRootInfo(activity: AppActivity) = FileManagerActivity.launchPage22(activity)

    /** The root folder's place: the move of the root to another storage. */
    fun setRoot(activity: FragmentActivity) = FileManagerActivity.openMoveRoot(host(activity))

    /** The move of custom data folders. */
    fun moveCustom(activity: FragmentActivity) = FileManagerActivity.openPage10(host(activity))

    /** Copy or move of the data folder [path] into the root. */
    fun mergeFrom(activity: FragmentActivity, path: String, copyAllowed: Boolean, moveAllowed: Boolean) =
        FileManagerActivity.showCopy(host(activity), path, copyAllowed, moveAllowed)

    /** The move of the root's data out of the app. */
    fun moveRootTo(activity: FragmentActivity) = FileManagerActivity.openPage4(host(activity))

    /** The data of the alternative app into the root. */
    fun mergeFromAltApp(activity: FragmentActivity) =
        FileManagerActivity.showMerge(host(activity), RootStorage.altAppRoot())

    fun showRestartInfo(activity: FragmentActivity) = host(activity).showRestartDialog()

    /** The offer to take the data of the old root [path]. */
    fun showOfferMergeOld(activity: AppActivity, path: String) = FileManagerActivity.launchMerge(activity, path)
}

/** The file manager's dialog that asks to exit the app. */
fun FragmentActivity.showExitInfo() = (this as FileManagerActivity).showExitDialog()
