package o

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
import com.dradenia.locus.core.R
import app.Logger4
import app.ActivityTracker
import app.ExtendedListAdapter
import common.CustomDialog as AppDialog
import o.HostActivity as MainActivityBase
import o.IconBadge as BitmapOverlay
import o.IconFactory as IconBuilder
import app.BaseTask as Task

/**
 * Contains task queue detail dialog.
 */
@Caller(callback = TasksQueueCallback::class)
class TasksQueueDialog : BaseCallbackDialog<TasksQueueCallback>(), ToolbarRect {

    // store references on views
    private lateinit var stateSwitcher: ViewStateSwitcher
    private lateinit var recyclerView: AppRecyclerView

    private fun onClearClicked(dialog: TasksQueueDialog, view: View) {
        val adapter: TaskQueueAdapter? = dialog.recyclerView.adapter as TaskQueueAdapter?
        if (adapter == null) {
            return
        }

        // clear all possible tasks from queue
        val size = adapter.itemCount
        var countTasks = 0
        var countTasksDisabled = 0

        // process over items
        for (i in size - 1 downTo 0) {
            // Positions are walked from the end, so if a removal shrinks the adapter, the
            // positions still to visit keep pointing at the same rows.
            val task = adapter.getItem(i, true)
            // Clearing needs the ALLOW policy, which is stricter than swiping, where any policy
            // other than DISABLED is accepted. A position with no task is skipped and not
            // counted.
            if (task != null &&
                task.state.access == Task.Access.ALLOW
            ) {
                // can be removed
                if (dialog.listener!!.swipe(
                        task,
                        RemoveReason.REMOVE_ALL
                    )
                ) {
                    // Only removals the listener accepts are counted. A removable task the
                    // listener refuses counts in neither counter.
                    countTasks++
                }
            } else if (task != null) {
                countTasksDisabled++
            }
        }
        if (countTasks == 0) {
            if (countTasksDisabled > 0) {
                // some tasks exists, but cannot be removed
                Toasts.show(R.string.notify_center_no_notify_to_remove)
            } else {
                // nothing to remove
                Toasts.show(R.string.nothing_to_remove)
            }
            return
        }

        // close dialog once no task remains
        UiHandler.postDelayed(1000L) {
            // The delay may outlive the dialog, so isAdded is checked first. The count comes from
            // TaskManager at that moment, so the dialog stays open while any task, removable or
            // not, is still queued.
            if (dialog.isAdded &&
                TaskQueue.getInstance().getTaskCount() == 0
            ) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Display empty content with info that there is nothing to show.
     */
    fun updateLayout() {
        // This only switches to the empty state; the adapter and its items are left as they are.
        stateSwitcher.showEmpty(
            R.drawable.ill_success,
            UiText.Resource(R.string.notify_center_no_info)
        )
    }

    override fun refresh() {
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // read view
        val root: View = View.inflate(requireContext(), R.layout.tasks_queue_dialog, null)
        // The switcher toggles the content group between the list and the empty state.
        stateSwitcher = ViewStateSwitcher(root, R.id.view_group_content)

        // init
        val parent = root.findViewById<ViewGroup>(R.id.view_group_content)
        recyclerView = parent.findViewById<View>(R.id.recycler_view) as AppRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // allow deleting task by swipe
        val itemTouchHelper = ItemTouchHelper(object :
            ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun getSwipeDirs(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
            ): Int {
                // on start, check if manual deletion is possible
                val adapter: TaskQueueAdapter? =
                    this@TasksQueueDialog.recyclerView.adapter as TaskQueueAdapter?

                // check which item is hovered
                val pos = viewHolder.adapterPosition
                // A position past the end is reported and falls back to the default directions,
                // LEFT or RIGHT.
                if (adapter == null || adapter.itemCount <= pos) {
                    ErrorReporter.report("getSwipeDirs(), invalid position")
                    return super.getSwipeDirs(recyclerView, viewHolder)
                }

                // valid item, obtain task
                val task = adapter.getItem(pos, true) ?: return 0

                // check if manual deletion is allowed
                return if (task.state.access != Task.Access.DISABLED) {
                    super.getSwipeDirs(recyclerView, viewHolder)
                } else 0
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                viewHolder1: RecyclerView.ViewHolder
            ): Boolean {
                // Dragging is never supported; the drag directions passed to SimpleCallback are 0.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // check which item is swiped
                val adapter: TaskQueueAdapter? =
                    this@TasksQueueDialog.recyclerView.adapter as TaskQueueAdapter?
                val pos = viewHolder.adapterPosition
                // A stale position is only reported. Nothing is removed and the row is not
                // redrawn.
                if (adapter == null || adapter.itemCount <= pos) {
                    // somehow invalid item was swiped
                    ErrorReporter.report("onSwiped(), invalid position")
                    return
                }

                // if possible, remove task
                val task = adapter.getItem(pos, true)
                if (task != null) {
                    // If the listener refuses the removal, the row is rebound so the swiped item
                    // shows again.
                    if (!listener!!.swipe(
                            task,
                            RemoveReason.SWIPE
                        )
                    ) {
                        // swipe failed, so revert ui
                        adapter.notifyItemChanged(pos)
                    }
                }
            }
        })
        // Swipe handling works only after the helper is attached.
        itemTouchHelper.attachToRecyclerView(recyclerView)

        // set clear list action
        val clearButton = parent.findViewById<ImageButton>(R.id.image_button_clear)
        val pNew = IconBuilder.create(R.drawable.ic_delete)
        pNew.into(clearButton)
        clearButton.setOnClickListener { view -> onClearClicked(this, view) }

        // create dialog
        val builder = AppDialog.Builder(requireContext(), true)
        builder.setTitle(
            ResourceUtils.getString(R.string.notify_center),
            R.drawable.ic_info
        )
        builder.setView(root)
        return builder.create()
    }

    //******************************************
    //************ ADAPTER VIEW HOLDERS ********
    //******************************************

    /**
     * Task action row view holder.
     */
    private inner class TaskActionHolder(
        view: View,
        adapter: TaskQueueAdapter
    ) : RecyclerView.ViewHolder(view) {
        // main part
        private val tvTop: TextView
        private val btnChangeState: ImageButton
        private val ivIcon: ImageView
        private val tvBottom: TextView
        private val pbProgress: ProgressBar
        private val tvDate: TextView
        private val tvProgress: TextView

        // action
        private val actionButton: Button

        init {
            // main part
            tvTop = itemView.findViewById<TextView>(R.id.text_view_top)
            btnChangeState =
                itemView.findViewById<ImageButton>(R.id.image_button_change_state)
            ivIcon =
                itemView.findViewById<ImageView>(R.id.image_view_icon)
            tvBottom = itemView.findViewById<TextView>(R.id.text_view_bottom)
            pbProgress = itemView.findViewById<View>(R.id.progress_bar) as ProgressBar
            tvDate = itemView.findViewById<TextView>(R.id.text_view_date)
            tvProgress = itemView.findViewById<TextView>(R.id.text_view_progress)

            // action part
            actionButton = itemView.findViewById<Button>(R.id.button_action)
            actionButton.setOnClickListener(adapter)
        }

        fun textTop(): TextView {
            return tvTop
        }

        fun buttonChangeState(): ImageButton {
            return btnChangeState
        }

        fun imageIcon(): ImageView {
            return ivIcon
        }

        fun textBottom(): TextView {
            return tvBottom
        }

        fun progressBar(): ProgressBar {
            return pbProgress
        }

        fun textDate(): TextView {
            return tvDate
        }

        fun textProgress(): TextView {
            return tvProgress
        }

        fun buttonAction(): Button {
            return actionButton
        }
    }

    /**
     * Task info row view holder.
     */
    private inner class TaskInfoHolder(
        view: View,
        adapter: TaskQueueAdapter
    ) : RecyclerView.ViewHolder(view) {
        // main part
        private val ivLeft: ImageView
        private val tvTop: TextView
        private val tvBottom: TextView

        // extra info
        private val tvDate: TextView
        private val tvProgress: TextView
        private val btnReadMore: Button

        init {

            // main part
            ivLeft = itemView.findViewById<ImageView>(R.id.image_view_left)
            tvTop = itemView.findViewById<TextView>(R.id.text_view_top)
            tvBottom = itemView.findViewById<TextView>(R.id.text_view_bottom)

            // extra info
            tvDate = itemView.findViewById<TextView>(R.id.text_view_date)
            tvProgress =
                itemView.findViewById<TextView>(R.id.text_view_progress)
            btnReadMore = itemView.findViewById<Button>(R.id.button_read_more)
            btnReadMore.setOnClickListener(adapter)
        }

        fun imageLeft(): ImageView {
            return ivLeft
        }

        fun textTop(): TextView {
            return tvTop
        }

        fun textBottom(): TextView {
            return tvBottom
        }

        fun textDate(): TextView {
            return tvDate
        }

        fun textProgress(): TextView {
            return tvProgress
        }

        fun buttonReadMore(): Button {
            return btnReadMore
        }
    }

    //******************************************
    //*************    ADAPTER    **************
    //******************************************

    /**
     * Task queue adapter class.
     */
    private inner class TaskQueueAdapter constructor(
        context: Context,
        tasks: MutableList<Task>
    ) : ExtendedListAdapter<Task, RecyclerView.ViewHolder>(context, tasks),
        View.OnClickListener {

        override fun onBindItem(
            holder: RecyclerView.ViewHolder, item: Task, position: Int
        ) {
            bindTask(holder, item, position)
        }

        /**
         * Rows that are not tasks all share id 1. A task row uses its time as the id, so two tasks
         * with an equal time also share an id.
         */
        override fun getItemId(position: Int): Long {
            // we need to have unique id of every single item
            return if (super.getItemViewType(position) != 1) {
                // same type can have same id
                1L
            } else getItem(
                position, true
            )!!.startTime
            // unique value
        }

        /**
         * The base class returns 1 for task rows and its own type for other rows, which is passed
         * through unchanged. Task rows then map to 0 for an action task and 1, 2 or 3 for a TINY,
         * SMALL or BIG info task; onCreateHolder and bindTask depend on this same numbering.
         */
        override fun getItemViewType(position: Int): Int {
            // check if we have task that support other types
            val main: Int = super.getItemViewType(position)
            if (main != 1) {
                return main
            }

            // get basic data
            val task = getItem(position, true)
            return if (task is ActionTask) {
                0
            } else if (task is InfoTask) {
                when (task.size) {
                    Task.TaskSize.TINY -> 1
                    Task.TaskSize.SMALL -> 2
                    Task.TaskSize.BIG -> 3
                }
            } else {
                // Any other Task subclass cannot be shown and fails here.
                throw IllegalArgumentException("Unsupported task:" + task.toString())
            }
        }

        override fun createItemHolder(
            inflater: LayoutInflater, parent: ViewGroup, viewType: Int
        ): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    val rowAction: View = inflater.inflate(
                        R.layout.view_list_adapter_task_action,
                        parent, false
                    )
                    TaskActionHolder(rowAction, this)
                }
                1 -> {
                    val rowTiny: View = inflater.inflate(
                        R.layout.view_list_adapter_task_info_tiny,
                        parent, false
                    )
                    TaskInfoHolder(rowTiny, this)
                }
                2 -> {
                    val rowSmall: View = inflater.inflate(
                        R.layout.view_list_adapter_task_info_small,
                        parent, false
                    )
                    TaskInfoHolder(rowSmall, this)
                }
                3 -> {
                    val rowBig: View = inflater.inflate(
                        R.layout.view_list_adapter_task_info_big,
                        parent, false
                    )
                    TaskInfoHolder(rowBig, this)
                }
                else ->
                    // never should be here
                    throw IllegalArgumentException("Unsupported task:$viewType")
            }
        }

        /**
         * Set values into item.
         *
         * @param holder view holder to insert values into
         * @param task task to read values from
         * @param position position of task
         */
        fun bindTask(
            holder: RecyclerView.ViewHolder,
            task: Task,
            position: Int
        ) {
            // the view type is given by task size
            when (getItemViewType(position)) {
                // The casts rely on getItemViewType mapping 0 to ActionTask and 1 to 3 to
                // InfoTask. Any other type binds nothing.
                0 -> bindTaskAction(
                    holder as TaskActionHolder,
                    task as ActionTask
                )
                1, 2, 3 -> bindTaskInfo(
                    holder as TaskInfoHolder,
                    task as InfoTask
                )
            }
        }

        /**
         * Fill holder views with information from info task.
         *
         * @param holder holder to refresh
         * @param task task to read values from
         */
        private fun bindTaskInfo(
            holder: TaskInfoHolder,
            task: InfoTask
        ) {
            // insert image
            if (StringUtils.hasText(
                    task.imageUrl
                )
            ) {
                ImageLoader.load(
                    task.imageUrl,
                    holder.imageLeft()
                )
            } else {
                holder.imageLeft()
                    .scaleType = ImageView.ScaleType.FIT_CENTER
                IconBuilder.create(task.icon)
                    .size(IconSize.INFO)
                    .into(holder.imageLeft())
            }

            // get name
            holder.textTop().typeface = Typeface.DEFAULT_BOLD
            holder.textTop().text = task.title

            // get description
            holder.textBottom().text =
                task.description

            // button
            holder.buttonReadMore().tag = task
            holder.buttonReadMore()
                .text = task.message
            // The read-more button is hidden when the link is empty.
            holder.buttonReadMore().setVisible(
                task.link.length > 0
            )

            // extra info
            if (task.startTime > 0L) {
                // extra info has time
                holder.textDate()
                    .text = DisplayFormatter.formatTimeSpan(
                    task.startTime
                )
            } else {
                holder.textDate().text = ""
            }

            // extra info has detail data
            holder.textProgress()
                .text = task.detail
        }

        /**
         * Fill holder views with information from action task.
         *
         * @param holder holder to refresh
         * @param task task to read values from
         */
        private fun bindTaskAction(
            holder: TaskActionHolder,
            task: ActionTask
        ) {
            // check if task change
            val tag: String = task.iconRes.toString() + "|" + task.state
            // The rendered icon is cached on the view through its tag, and the bitmaps are rebuilt
            // only when the icon or the state changes. For example, icon text 42 in state PAUSED
            // gives "42|PAUSED", and rebinding the same task in the same state skips the drawing.
            if (tag != holder.imageIcon()
                    .tag
            ) {
                // load icon according to current task state
                val uri = IconBuilder.create(task.iconRes)
                    .tint(ThemeColors.iconColor())
                    .size(IconSize.TASK)
                    .toBitmap()
                val uriRed = IconBuilder.create(
                    task.state.iconRes
                )
                    .tint(ThemeColors.badgeColor())
                    .size(IconSize.BADGE)
                    .toBitmap()
                // The state badge is drawn over the task icon and sized to
                // IconSize.TASK_WITH_BADGE.
                val overlay = BitmapOverlay(uriRed)
                overlay.setColor(task.state.colorRes)
                holder.imageIcon().setImageBitmap(
                    overlay.drawOn(
                        uri,
                        IconSize.TASK_WITH_BADGE
                    )
                )
                holder.imageIcon().tag = tag
            }

            // title
            holder.textTop()
                .typeface = Typeface.DEFAULT_BOLD
            holder.textTop().text = task.title

            // progress label and message
            var msg: CharSequence = task.description
            // The message is used only in some states. PAUSED appends it below the description, a
            // failed or invalid task shows it as an error instead of the description, and any
            // other state only logs it, at DEBUG level or finer.
            when (task.state) {
                Task.State.PAUSED -> if (StringUtils.hasText(
                        task.getMessage()
                    )
                ) {
                    // paused tasks are OK, but add info text too
                    msg = String.format(
                        "%s\n\n%s: %s",
                        msg,
                        ResourceUtils.getString(R.string.info),
                        task.getMessage()
                    )
                }
                Task.State.FINISHED_FAILED, Task.State.FINISHED_INVALID -> if (StringUtils.hasText(
                        task.getMessage()
                    )
                ) {
                    msg = String.format(
                        "%s: %s",
                        ResourceUtils.getString(R.string.error),
                        task.getMessage()
                    )
                }
                else -> if (StringUtils.hasText(
                        task.getMessage()
                    )
                ) {
                    val logSettings = LogCategory.default
                    if (logSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            null,
                            LogFormatter.format(
                                logSettings,
                                null
                            ),
                            "onBindViewHolderTaskAction(" + holder + ", " + task + "), " +
                                "msg defined: '" + task.getMessage() + "', " +
                                "but not used"
                        )
                    }
                }
            }
            holder.textBottom().text = msg
            holder.textDate()
                .text = DisplayFormatter.formatTimeSpan(
                task.startTime
            )

            // setup state and progress
            TaskActions.bindButton(
                task,
                holder.buttonChangeState()
            )
            TaskActions.bindProgress(
                task,
                holder.textProgress(),
                holder.progressBar()
            )
            val callback = task.getAction()
            // The action button is shown only when an action handler exists and returns true from
            // updateActionButton.
            val isCancel: Boolean = callback != null && callback.updateActionButton(
                holder.buttonAction(),
                this@TasksQueueDialog
            )

            // hide button as last step
            holder.buttonAction().setVisible(isCancel)
        }

        /**
         * The button on task was clicked.
         *
         * @param view The view that was clicked.
         */
        override fun onClick(view: View) {
            // Every view using this listener must carry an InfoTask in its tag; otherwise the cast
            // throws.
            val task = view.tag as InfoTask
            TaskActions.handleTaskAction(task)
        }
    }

    /**
     * Dialog init state.
     */
    enum class InitState {
        NORMAL,
        STORE_CONTENT
    }

    /**
     * Set tasks into list, or refresh only row of the changed task.
     *
     * @param tasks current tasks
     * @param activeTask changed task
     */
    fun updateTasks(tasks: List<Task>, activeTask: Task?) {
        // A missing active task, or no adapter yet, rebuilds the whole list with the swipe hint as
        // its header. The tasks are copied into a new mutable list, so the caller's list is not
        // changed by later removals.
        if (activeTask == null || recyclerView.adapter == null) {
            // create new adapter with header
            val context: Context = getContextForDialog()
            val adapter = TaskQueueAdapter(context, tasks.toMutableList())
            val header = LinearLayout(getContextForDialog())
            ListItemView.show(
                header,
                ResourceUtils.getString(R.string.chv_tasks_queue_dialog_swipe)
            ) {
                it.setTextSec(ResourceUtils.getString(R.string.swipe_to_dismiss_messages))
            }
            adapter.addHeader(header)
            recyclerView.adapter = adapter
        } else {
            // try to obtain the task position
            val adapter: TaskQueueAdapter? =
                recyclerView.adapter as TaskQueueAdapter?
            val pos = adapter!!.indexOf(activeTask)
            // A task not found in the adapter is ignored, and no row is refreshed.
            if (pos >= 0) {
                // position is valid, try to obtain its view holder
                val holder: RecyclerView.ViewHolder? = recyclerView
                    .findViewHolderForAdapterPosition(pos)
                // A visible row is rebound in place. Otherwise only that position is refreshed,
                // which leaves the other rows untouched.
                if (holder != null) {
                    // refresh UI directly
                    adapter.bindTask(holder, activeTask, pos)
                } else {
                    // there is task under specific position, but corresponding view holder is not visible.
                    // anyway, refresh just this line to ensure UI refresh without mal behaviour on other
                    // lines
                    adapter.notifyItemChanged(pos)
                }
            }
        }

        // show recycler view
        stateSwitcher.showContent()
    }

    /**
     * Remove task from the list.
     *
     * @param task task which was removed
     */
    fun removeTask(task: Task) {
        // Before the first updateTasks call there is no adapter, so nothing is removed.
        if (recyclerView.adapter == null) {
            return
        }
        val adapter: TaskQueueAdapter? =
            recyclerView.adapter as TaskQueueAdapter?
        adapter!!.remove(task)

        // no task left, show empty content
        if (adapter.dataCount() == 0) {
            // Once the last task is gone, the empty state replaces the list.
            updateLayout()
        }
    }

    companion object {
        /**
         * Show dialog.
         */
        @JvmStatic
        @JvmOverloads
        fun show(
            main: MainActivityBase,
            state: InitState = InitState.NORMAL
        ) {
            // prepare arguments
            val dialog = TasksQueueDialog()
            val args = Bundle()
            // The state is stored by its enum name under the "arguments" key, so reading it back
            // needs InitState.valueOf with the same key.
            args.putString("arguments", state.name)

            // show dialog
            dialog.arguments = args
            // This tag must match the one used in dismiss, or the shown dialog cannot be found and
            // closed.
            Dialogs.show(
                dialog,
                main,
                "DIALOG_TAG_TASKS_QUEUE"
            )
        }

        /**
         * Hide dialog if visible.
         */
        fun dismiss() {
            val main: MainActivityBase? = ActivityTracker.getMainActivity()
            // Without a current main activity nothing is dismissed.
            main?.dismissDialog("DIALOG_TAG_TASKS_QUEUE")
        }
    }
}
