/*
 * Shows a dialog listing the application's tasks, with a presenter supplying the data through
 * setTasks, updateTask and showEmptyState. The companion show method packs the requested Mode into
 * the fragment arguments; createDialog2 then builds the view, the swipe handling and the clear
 * button. Each swipe or clear request goes to the presenter's onTaskAction, whose boolean result
 * decides whether the row is restored or counted as removed. TaskListAdapter picks one of four row
 * layouts per item and binds download tasks and info tasks with separate methods. The adapter
 * exists only after the first full setTasks call, so the update paths check for it first.
 */
package com.dradenia.locus.features.tasksQueue.gui

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.mvp.view.MvpDialogFragment
import com.dradenia.locus.core.R
import o.ActivityBase
import common.BadgeDrawer
import common.ColoredHintView
import common.DateFormatter
import common.DownloadTaskAction
import o.ErrorLogger
import o.FabHelper
import common.IconLoader
import o.KeyboardHelper
import o.LoadingSwitcher

import common.PresenterBinding
import common.RecyclerAdapterBase
import o.ResourceUtils
import common.Size
import o.StringUtils
import common.TaskAction
import common.TaskEventType
import common.TaskInfo
import common.TaskUiHelper
import common.TasksManager
import common.TasksQueuePresenter
import common.TasksRecyclerView
import o.ThemeColors
import common.TimeFormatter
import common.UrlImageLoader
import o.show
import app.Logger4


/**
 * Dialog which shows status of all running/finished/other tasks in application
 */
@PresenterBinding(TasksQueuePresenter::class)
class TasksQueueDialog : MvpDialogFragment<TasksQueuePresenter>() {

    companion object {

        /**
         * Show dialog in requested mode
         */
        @JvmStatic
        @JvmOverloads
        fun show(act: ActivityBase, mode: Mode = Mode.NORMAL) {
            // The mode travels as its enum name under the key "arguments", so renaming a Mode
            // constant changes the stored value.
            val dialog = TasksQueueDialog()
            dialog.arguments = Bundle().apply {
                // fill mode which specifies content of dialog
                putString("arguments", mode.name)
            }
            // The fixed tag identifies this dialog among the activity's dialogs.
            dialog.show(act, "DIALOG_TAG_TASKS_QUEUE")
        }
    }

    // loading switcher
    private lateinit var loadingSwitcher: LoadingSwitcher
    // recycler view with items
    private lateinit var rvContainer: TasksRecyclerView

    /**
     * Builds the whole view tree once; the loadingSwitcher and rvContainer fields are assigned
     * here, so any method using them is valid only after this runs.
     */
    override fun createDialog2(savedState: Bundle?): Dialog {
        // create root view for dialog
        val rootView = View.inflate(requireActivity(), R.layout.tasks_queue_dialog, null).apply {
            // create loading switcher
            loadingSwitcher = LoadingSwitcher(this, R.id.view_group_content)
            // init view group content
            findViewById<ViewGroup>(R.id.view_group_content).apply {
                // init recycler view
                rvContainer = findViewById(R.id.recycler_view)
                rvContainer.layoutManager = LinearLayoutManager(requireActivity())
                // swipe helper
                ItemTouchHelper(object :
                    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT.or(ItemTouchHelper.RIGHT)) {
                    // Swiping is turned off for a row when its item is null or its permission is
                    // DISABLED. Otherwise the LEFT and RIGHT directions given to the callback
                    // apply.
                    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                        val adapter: TaskListAdapter? = rvContainer.adapter as TaskListAdapter?
                        val position = viewHolder.adapterPosition
                        // A position that is not below itemCount is only logged, and the default
                        // directions are still returned.
                        if (adapter != null && adapter.itemCount > position) {
                            val item = adapter.getItem(position, true)
                            if (item == null || item.state.permission == TaskAction.Permission.DISABLED) {
                                return 0
                            }
                        } else {
                            Logger4.w("getSwipeDirs(), invalid position")
                        }
                        return super.getSwipeDirs(recyclerView, viewHolder)
                    }

                    // Drag-to-reorder is not supported, so a move is always refused.
                    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                        return false
                    }

                    // Hands the swiped item to the presenter as a SWIPE event. If the presenter
                    // returns false, restoreItem puts the row back in view, because
                    // ItemTouchHelper has already animated it away.
                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                        val adapter: TaskListAdapter? = rvContainer.adapter as TaskListAdapter?
                        val position = viewHolder.adapterPosition
                        if (adapter != null && adapter.itemCount > position) {
                            val item = adapter.getItem(position, true)
                            item?.let {
                                if (!presenter!!.onTaskAction(it, TaskEventType.SWIPE)) {
                                    adapter.restoreItem(position)
                                }
                            }
                        } else {
                            Logger4.w("onSwiped(), invalid position")
                        }
                    }

                }).attachToRecyclerView(rvContainer)

                // manage clear button
                findViewById<ImageButton>(R.id.image_button_clear).apply {
                    IconLoader.load(R.drawable.ic_delete)
                        .into(this)

                    // Offers every ALLOW item to the presenter as REMOVE_ALL. It then reports
                    // either that nothing could be removed or schedules closing the dialog.
                    setOnClickListener {
                        val adapter: TaskListAdapter? = rvContainer.adapter as TaskListAdapter?
                        if (adapter != null) {
                            // iterate and remove all messages
                            var removedItems = 0
                            var disabled = 0
                            // The loop walks from the last index down to 0, so any row removed
                            // during the loop does not shift the indices still to be visited.
                            for (i in adapter.itemCount - 1 downTo 0) {
                                val item = adapter.getItem(i, true)
                                // Only ALLOW items are offered for removal. Null items are
                                // skipped; any other permission counts as disabled.
                                if (item != null && item.state.permission == TaskAction.Permission.ALLOW) {
                                    // An ALLOW item counts as removed only when the presenter
                                    // returns true. A refused ALLOW item counts neither as removed
                                    // nor as disabled.
                                    if (presenter!!.onTaskAction(item, TaskEventType.REMOVE_ALL)) {
                                        removedItems++
                                    }
                                } else if (item != null) {
                                    disabled++
                                }
                            }
                            // show message that nothing to remove was at all
                            if (removedItems == 0) {
                                // For example, with two DISABLED items and one ALLOW item that the
                                // presenter refuses, removedItems is 0 and disabled is 2, so the
                                // no-notification message is shown. With an empty list, both
                                // counters stay 0 and the generic nothing-to-remove message
                                // appears.
                                if (disabled > 0) {
                                    ErrorLogger.showMessage(R.string.notify_center_no_notify_to_remove)
                                } else {
                                    ErrorLogger.showMessage(R.string.nothing_to_remove)
                                }
                            } else {
                                // close this dialog later if it is still active and no task is left
                                KeyboardHelper.delay(1000) {
                                    // After the one-second delay, the dialog closes only if it is
                                    // still active and TasksManager reports no active tasks.
                                    // Otherwise it stays open.
                                    if (isDialogActive() && TasksManager.instance.activeCount == 0) {
                                        dismiss()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // create dialog
        return CustomDialog.Builder(requireActivity(), true).apply {
            // The title text comes from a string resource, with the info icon beside it.
            setTitle(ResourceUtils.get(R.string.notify_center), R.drawable.ic_info)
            setView(rootView)
        }.create()
    }

    /**
     * Show empty state
     */
    fun showEmptyState() {
        // Replaces the list area with an info image and the no-info text. The trailing empty
        // string is passed as the switcher's third argument.
        loadingSwitcher.showMessage(
            R.drawable.var_panel_info_news,
            ResourceUtils.get(R.string.notify_center_no_info), ""
        )
    }

    /**
     * Update list of tasks with new value
     * @param tasksFiltered list of tasks to show
     */
    fun setTasks(
            tasksFiltered: List<TaskAction>,
            lastAdded: TaskAction?) {
        // check to update if possible
        if (lastAdded != null && rvContainer.adapter != null) {
            // This branch refreshes only lastAdded and ignores tasksFiltered. It assumes the
            // adapter already holds that item.
            val adapter = rvContainer.adapter as TaskListAdapter
            val index = adapter.indexOf(lastAdded)
            // An item the adapter does not contain (index below 0) changes nothing here. Only the
            // loading indicator is turned off below.
            if (index >= 0) {
                val viewHolder = rvContainer.findViewHolderForAdapterPosition(index)
                // A visible row is rebound in place. An off-screen row is handed to restoreItem
                // instead, since findViewHolderForAdapterPosition returns null for it.
                if (viewHolder != null) {
                    adapter.onBindItem(viewHolder, lastAdded, index)
                } else {
                    adapter.restoreItem(index)
                }
            }
        } else {
            // create adapter
            val mTasks = tasksFiltered.toMutableList()
            // The adapter gets its own mutable copy of the list, so later changes inside the
            // adapter do not touch the presenter's list.
            val adapter = TaskListAdapter(requireContext(), mTasks)
            // Each new adapter gets a header holding the swipe hint. The hint's secondary text
            // explains swiping to dismiss messages.
            adapter.headerView = LinearLayout(requireContext()).apply {
                // create hint
                ColoredHintView.show(this, ResourceUtils.get(R.string.chv_tasks_queue_dialog_swipe)) {
                    setTextSec(ResourceUtils.get(R.string.swipe_to_dismiss_messages))
                }
            }

            // apply adapter
            rvContainer.adapter = adapter
        }

        // update progress
        loadingSwitcher.setLoading(false)
    }

    /**
     * Update single item in list
     */
    fun updateTask(task: TaskAction) {
        // Before the first full setTasks there is no adapter to update, so the call is dropped.
        if (rvContainer.adapter == null) {
            return
        }
        val adapter = rvContainer.adapter as TaskListAdapter
        adapter.updateItem(task)
        // When the update leaves no data rows, the empty state replaces the list. A header alone
        // does not count as data.
        if (adapter.dataItemCount == 0) {
            showEmptyState()
        }
    }

    /**
     * Different mode for showing this dialog
     */
    enum class Mode {
        /**
         * The name of each constant is what show stores in the arguments bundle.
         */
        NORMAL, STORE_CONTENT
    }

    /**
     * View holder for normal task
     */
    private inner class TaskActionViewHolder(itemView: View, adapter: TaskListAdapter) : RecyclerView.ViewHolder(itemView) {

        // text to show on top of item
        var textViewTop: TextView = itemView.findViewById(R.id.text_view_top)
        // button to show
        val imageButtonChangeState: ImageButton = itemView.findViewById(R.id.image_button_change_state)
        // task icon (from left)
        var imageViewIcon: ImageView = itemView.findViewById(R.id.image_view_icon)
        // task info:
        var textViewBottom: TextView = itemView.findViewById(R.id.text_view_bottom)
        /**
         * The progress bar and the text fields below are filled by TaskUiHelper and
         * onBindViewHolderTaskAction on every bind.
         */
        var progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        var textViewDate: TextView = itemView.findViewById(R.id.text_view_date)
        var textViewProgress: TextView = itemView.findViewById(R.id.text_view_progress)
        // action button
        var buttonAction: Button = itemView.findViewById(R.id.button_action)

        init {
            // The row's action button reports clicks to the adapter's onClick.
            buttonAction.setOnClickListener(adapter)
        }
    }

    /**
     * Base view holder for info tasks
     */
    private inner class TaskInfoViewHolder(itemView: View, adapter: TaskListAdapter) : RecyclerView.ViewHolder(itemView) {

        /**
         * The left image shows either a URL image or the task icon, chosen in bindTaskInfo.
         */
        var imageViewLeft: ImageView = itemView.findViewById(R.id.image_view_left)
        var textViewTop: TextView = itemView.findViewById(R.id.text_view_top)
        var textViewBottom: TextView = itemView.findViewById(R.id.text_view_bottom)
        var textViewDate: TextView = itemView.findViewById(R.id.text_view_date)
        var textViewProgress: TextView = itemView.findViewById(R.id.text_view_progress)
        /**
         * The "read more" button carries its TaskInfo in its tag, which onClick reads back.
         */
        var buttonReadMore: Button = itemView.findViewById(R.id.button_read_more)

        init {
            buttonReadMore.setOnClickListener(adapter)
        }
    }

    /**
     * Adapter for dialog
     */
    internal inner class TaskListAdapter(ctx: Context, tasks: List<TaskAction>) : RecyclerAdapterBase<TaskAction>(ctx, tasks), View.OnClickListener {

        /**
         * Base view types other than 1 are passed through unchanged. Type 1 is resolved from the
         * item itself: 0 for DownloadTaskAction, and 1 to 3 for TaskInfo by size TINY, SMALL or
         * BIG. onCreateViewHolder and onBindItem rely on this same numbering.
         */
        override fun getItemViewType(position: Int): Int {
            val type = super.getItemViewType(position)
            if (type != 1) {
                return type
            }

            // return type of task
            val item = getItem(position, true)
            return when (item) {
                is DownloadTaskAction -> {
                    0
                }
                is TaskInfo -> {
                    when (item.size) {
                        TaskAction.Size.TINY -> 1
                        TaskAction.Size.SMALL -> 2
                        TaskAction.Size.BIG -> 3
                    }
                }
                else -> {
                    // never should happen
                    throw IllegalArgumentException("Unsupported task:$item")
                }
            }
        }

        /**
         * Every non-data row gets id 1. A data row uses its task's timestamp, so two tasks with
         * equal timestamps share an id.
         */
        override fun getItemId(position: Int): Long {
            return if (super.getItemViewType(position) != 1) {
                1L
            } else getItem(position, true)!!.timestamp
        }

        /**
         * The view type is recomputed from the position, so the holder cast matches the layout
         * chosen in onCreateViewHolder for that same position.
         */
        override fun onBindItem(holder: RecyclerView.ViewHolder, item: TaskAction, position: Int) {
            // bind object based on it's type
            when (getItemViewType(position)) {
                0 -> onBindViewHolderTaskAction(holder as TaskActionViewHolder, item as DownloadTaskAction)
                1, 2, 3 -> bindTaskInfo(holder as TaskInfoViewHolder, item as TaskInfo)
            }
        }

        /**
         * Creates one holder class for download rows and one shared holder class for the three
         * info layouts. The info layouts differ only in their inflated resource.
         */
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    val itemView = inflater.inflate(R.layout.view_list_adapter_task_action, parent, false)
                    TaskActionViewHolder(itemView, this)
                }
                1 -> {
                    val itemView = inflater.inflate(R.layout.view_list_adapter_task_info_tiny, parent, false)
                    TaskInfoViewHolder(itemView, this)
                }
                2 -> {
                    val itemView = inflater.inflate(R.layout.view_list_adapter_task_info_small, parent, false)
                    TaskInfoViewHolder(itemView, this)
                }
                3 -> {
                    val itemView = inflater.inflate(R.layout.view_list_adapter_task_info_big, parent, false)
                    TaskInfoViewHolder(itemView, this)
                }
                else -> {
                    // never should happen
                    throw IllegalArgumentException("Unsupported task:$viewType")
                }
            }
        }

        /**
         * The key joins the icon and the state, for example "icon|PAUSED". The badge bitmap is
         * rebuilt only when this key differs from the one stored in the view's tag, which spares
         * recycled rows repeated drawing.
         */
        private fun onBindViewHolderTaskAction(vh: TaskActionViewHolder, t: DownloadTaskAction) {
            val strIcons = t.icon.toString() + "|" + t.state.toString()
            if (strIcons != vh.imageViewIcon.tag) {
                // main icon
                val iconMain = IconLoader.load(t.icon)
                        .tint(ThemeColors.palette.primary)
                        .size(Size.ICON_SMALL)
                        .build()

                // create badge
                val iconBadge = IconLoader.load(t.state.icon)
                        .tint(ThemeColors.palette.secondary)
                        .size(Size.ICON_MEDIUM)
                        .build()
                // The badge draws the state icon over the main icon, tinted with the state's
                // color.
                val badge = BadgeDrawer(iconBadge)
                badge.setColor(t.state.color)

                vh.imageViewIcon.setImageBitmap(badge.draw(iconMain, Size.IMAGE12))

                // Storing the key after drawing lets the next bind with the same icon and state
                // skip the block above.
                vh.imageViewIcon.tag = strIcons
            }

            vh.textViewTop.setTypeface(Typeface.DEFAULT_BOLD)
            vh.textViewTop.text = t.title

            // get date from action
            val date = DateFormatter.format(t.date)

            // create content
            var content: CharSequence = date
            // The message is shown only for failed, invalid and paused states. For example,
            // FINISHED_FAILED with message "timeout" gives the error string, a colon, "timeout", a
            // blank line, then the date. A present message in any other state is only logged, and
            // the content stays just the date.
            when (t.state) {
                TaskAction.State.FINISHED_FAILED, TaskAction.State.FINISHED_INVALID -> {
                    if (StringUtils.hasText(t.message)) {
                        content = String.format("%s: %s\n\n%s", ResourceUtils.get(R.string.error), t.message, date)
                    }
                }
                TaskAction.State.PAUSED -> {
                    if (StringUtils.hasText(t.message)) {
                        content = String.format("%s: %s\n\n%s", ResourceUtils.get(R.string.info), t.message, date)
                    }
                }
                else -> {
                    if (StringUtils.hasText(t.message)) {
                        Logger4.d("onBindViewHolderTaskAction($vh, $t), " +
                                "msg defined: '${t.message}', but not used")
                    }
                }
            }
            vh.textViewBottom.text = content

            // bind time
            vh.textViewDate.text = TimeFormatter.format(t.timestamp, TimeFormatter.Style.SHORT)

            // bind action views
            TaskUiHelper.bindIcon(t, vh.imageButtonChangeState)
            // TaskUiHelper fills the progress text and bar from the task.
            TaskUiHelper.bindProgress(t, vh.textViewProgress, vh.progressBar)

            // bind optional action button
            val showButtonAction = t.action?.bindTo(vh.buttonAction, this@TasksQueueDialog) ?: false
            // The action button is visible only when the task has an action and its bindTo returns
            // true. A null action hides the button.
            FabHelper.setVisible(vh.buttonAction, showButtonAction)
        }

        /**
         * Binds an info row: image, bold title, date, read-more button, timestamp and description,
         * in that order.
         */
        private fun bindTaskInfo(vh: TaskInfoViewHolder, t: TaskInfo) {
            // set image
            if (StringUtils.hasText(t.imageUrl)) {
                // A non-blank imageUrl is loaded from the URL. Otherwise the task icon is drawn
                // with FIT_CENTER scaling at the big image size.
                UrlImageLoader.getLoader().load(t.imageUrl, vh.imageViewLeft, null, 0, 0,
                        UrlImageLoader.ScaleType.FIT_INSIDE)
            } else {
                vh.imageViewLeft.scaleType = ImageView.ScaleType.FIT_CENTER
                IconLoader.load(t.icon)
                        .size(Size.IMAGE_BIG)
                        .into(vh.imageViewLeft)
            }

            vh.textViewTop.setTypeface(Typeface.DEFAULT_BOLD)
            vh.textViewTop.text = t.title
            vh.textViewBottom.text = DateFormatter.format(t.date)

            // manage "read more" button
            vh.buttonReadMore.tag = t
            // The button is hidden when readMoreUrl is empty, whatever its label text.
            vh.buttonReadMore.text = t.readMoreText
            FabHelper.setVisible(vh.buttonReadMore, t.readMoreUrl.isNotEmpty())

            // add timestamp, if known
            if (t.timestamp > 0) {
                // Only a positive timestamp is formatted. Zero or less clears the text, so a
                // recycled row does not keep an older row's time.
                vh.textViewDate.text = TimeFormatter.formatTimestamp(t.timestamp, TimeFormatter.Style.MEDIUM)
            } else {
                vh.textViewDate.text = ""
            }

            // add description
            vh.textViewProgress.text = t.description
        }

        /**
         * Reads the TaskInfo stored in the clicked view's tag by bindTaskInfo and passes it to
         * TaskUiHelper.
         */
        override fun onClick(v: View) {
            val ti = v.tag as TaskInfo
            TaskUiHelper.onItemClick(ti)
        }
    }

}
