/*
 * Shows the attributes of the view model's scheme in a list and lets the user add, edit, remove,
 * reorder and mark one as the title attribute. setupViews binds the views and does the first
 * refreshAttributes; onViewCreated then observes viewModel.loadState, so a Loading state shows
 * progress, an Error shows a message or dialog, and any other state rebuilds the list.
 * refreshAttributes builds the adapter and its drag-drop wiring once, and on later calls only
 * pushes the new primary id, edit flag, menu flag and items into it. A row's menu button reaches
 * showItemMenu through AttributeClickListener, which turns the attribute id back into a scheme
 * index before edit, remove or set-primary actions run.
 */
package com.dradenia.locus.gis.gui.layerDb

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.gis.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale
import o.AnimationUtils
import o.ByteWriter as AttributeSerializer
import app.DialogBuilder
import o.DragCallbacks
import o.DragDrop
import o.DragDropHelper
import o.EmptyStateItem
import o.ErrorLogger
import o.FabHelper
import o.FragmentUtils
import o.LoadState
import o.LoadingSwitcher
import o.RecyclerAdapterBase
import o.ResourceUtils
import o.SchemeAttribute
import o.StateObserver
import o.ThemeColors
import o.DragDrop as ViewBinder
import o.ViewState

class AttributesFragment : BaseFragment() {

    // local views
    private lateinit var fabAdd: FloatingActionButton
    private lateinit var rvAttributes: RecyclerView
    /**
     * Wraps the main frame container and is used to swap the list for a loading, progress or
     * empty-state panel, or to hide that panel again.
     */
    private lateinit var loadingSwitcher: LoadingSwitcher

    // attributes adapter
    private lateinit var adapter: AttributeAdapter

    // menu items
    private val editItemId = 1L
    /**
     * Ids for the popup menu items built in showItemMenu; the menu action matches on them, so they
     * must differ from each other.
     */
    private val removeItemId: Long = 2
    private val useAsTitleItemId: Long = 3

    override val layoutResource: Int
        get() = R.layout.layer_db_attributes

    /**
     * Both views are looked up inside the same frame the LoadingSwitcher wraps, and the first
     * refresh runs here so the list shows the current scheme without waiting for a load state.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        val idMain = R.id.frame_layout_container
        loadingSwitcher = LoadingSwitcher(baseView, idMain)

        val flMain = baseView.findViewById<FrameLayout>(idMain)
        fabAdd = flMain.findViewById(R.id.fab)
        rvAttributes = flMain.findViewById(R.id.recycler_view)

        // show all on start
        refreshAttributes()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // observe attributes loading
        viewModel.loadState.observe(viewLifecycleOwner, object : StateObserver<LoadState<Int>> {
            override fun onChanged(value: LoadState<Int>) = onLoadState(value)
            fun onLoadState(state: LoadState<Int>) {
                // Loading shows the converting-attribute-type message and, when the state carries
                // a value, passes it on as progress; Error routes its EmptyStateItem to
                // showMessage; every other state reloads the list from the scheme.
                when (state) {
                    is LoadState.Loading -> {
                        loadingSwitcher.showLoading(ResourceUtils.getS(R.string.converting_attribute_type), true)
                        state.value?.let {
                            loadingSwitcher.setProgress(it, ResourceUtils.getS(R.string.converting_attribute_type))
                        }
                    }
                    is LoadState.Error -> showMessage(state.item)
                    else -> refreshAttributes()
                }
            }
        })
    }

    /**
     * item.type picks how the message appears: 1 passes it to ErrorLogger at MEDIUM level with no
     * dialog, 2 shows an info dialog whose OK cancels the activity's view state, 3 asks a
     * yes/cancel question that confirms or cancels it. Any other type shows nothing.
     */
    private fun showMessage(item: EmptyStateItem) {
        when (item.type) {
            1 -> {
                ErrorLogger.defaultLogger.show(item.message, ErrorLogger.Level.MEDIUM)
            }
            2 -> {
                DialogBuilder(act, DialogBuilder.DialogType.INFO)
                        .setMessage(item.message)
                        .setPositive(R.string.ok, object : DialogBuilder.OnClickListener {
                            override fun onClick(dialog: DialogBuilder, v: View, id: Int): Boolean {
                                act.viewState.cancel()
                                return true
                            }
                        }).show()
            }
            3 -> {
                DialogBuilder(act, DialogBuilder.DialogType.QUESTION)
                        .setMessage(item.message)
                        .setPositive(R.string.yes, object : DialogBuilder.OnClickListener {
                            override fun onClick(dialog: DialogBuilder, v: View, id: Int): Boolean {
                                act.viewState.confirm()
                                return true
                            }
                        })
                        .setNegativeButton(R.string.cancel, object : DialogBuilder.OnClickListener {
                            override fun onClick(dialog: DialogBuilder, v: View, id: Int): Boolean {
                                act.viewState.cancel()
                                return true
                            }
                        }).show()
            }
        }
    }

    /**
     * Rereads the scheme on every call, so the same method serves the first load, load-state
     * changes, removals and primary changes. Editing is allowed when the model is editable or the
     * activity is in any mode other than DISPLAY. A null scheme yields an empty list, which leads
     * to the empty panel below.
     */
    fun refreshAttributes() {
        // get available attributes
        val scheme = viewModel.model.scheme
        val allowEdit = viewModel.model.isEditable
                || act.viewState.mode != ViewState.Mode.DISPLAY
        val attributes = viewModel.model.scheme?.getAttributes(
                false,
                false,
                false, false
        ) ?: mutableListOf()

        // show attributes
        if (rvAttributes.adapter == null) {
            // The adapter is created only while the RecyclerView has none; later calls reuse it,
            // so the click listener and drag callbacks registered here stay attached. The listener
            // gets an attribute id and converts it to a scheme index; if indexOfName gives null,
            // no menu opens.
            adapter = AttributeAdapter(act, attributes, allowEdit,
                    viewModel.session.ui.menuVisible, viewModel.model.primaryId,
                    AttributeClickListener { id, view ->
                        scheme?.indexOfName(id)?.let {
                            showItemMenu(it, view)
                        }
                    })
            rvAttributes.layoutManager = LinearLayoutManager(act, RecyclerView.VERTICAL, false)
            rvAttributes.adapter = adapter
            ViewBinder.attachDragIcon(rvAttributes)
            DragDrop.attach(rvAttributes, adapter, object : DragCallbacks.Listener {
                // Looks up the scheme index of the item now at position to and of its neighbour
                // one step back toward from, then asks the scheme whether that move is allowed.
                // Example: from 2 to 5 gives to - from = 3, so the neighbour is position 4; from 5
                // to 2 gives -3, so it is position 3. A missing id on either side refuses the
                // move.
                override fun onItemMove(from: Int, to: Int): Boolean {
                    val fromIdx = viewModel.model.scheme?.indexOfName(
                            (adapter.getItem(to) as SchemeAttribute?)?.id)
                    val toIdx = viewModel.model.scheme?.indexOfName(
                            (adapter.getItem(if (to - from < 0) to + 1 else to - 1) as SchemeAttribute?)?.id)
                    return fromIdx != null && toIdx != null && viewModel.model.scheme!!.canMove(fromIdx, toIdx)
                }
            }, false)
        } else {
            // The flags are set before replaceItems because that call redraws every row, which is
            // when bindAttribute reads them.
            adapter.setPrimaryId(viewModel.model.primaryId)
            adapter.setItemsEnabled(allowEdit)
            adapter.setMenuVisible(viewModel.session.ui.menuVisible)
            adapter.replaceItems(attributes)
        }
        // Progress is hidden before the empty-or-list decision so it is cleared on every path
        // through this method.
        act.hideProgress()

        // when menu is visible
        if (viewModel.session.ui.menuVisible) {
            if (attributes.isEmpty()) {
                val ico = R.drawable.var_panel_info_empty_01
                val title = ResourceUtils.getS(R.string.no_attributes)
                val subtitle = ResourceUtils.getSwithImage(R.string.tap_X_to_add_some,
                        R.drawable.ic_add)
                loadingSwitcher.showEmpty(ico, title, subtitle)
                loadingSwitcher.setAction(0, R.drawable.ic_add, View.OnClickListener {
                    FragmentUtils.show(AddEditAttributeDialog(), act,
                            "DIALOG_TAG_ADD_ATTRIBUTE")
                })
            } else {
                updateFab(fabAdd, allowEdit)
                loadingSwitcher.hide()
            }
        } else {
            if (attributes.isEmpty()) {
                val ico = R.drawable.var_panel_info_empty_01
                val title = ResourceUtils.getS(R.string.no_attributes)
                loadingSwitcher.showEmpty(ico, title, "")
            } else {
                loadingSwitcher.hide()
            }
            FabHelper.hide(fabAdd)
        }
        // Called last on every path, after the views already reflect the new data.
        viewModel.finishRefresh()
    }

    /**
     * When editing is allowed the FAB opens the add dialog and is tinted with the accent colour;
     * otherwise it is made unclickable and shows a lock icon if the model is locked, else a
     * read-only icon, in the disabled colour. In both cases it ends up shown.
     */
    private fun updateFab(fab: FloatingActionButton, allowEdit: Boolean) {
        if (allowEdit) {
            fab.setOnClickListener {
                FragmentUtils.show(AddEditAttributeDialog(), act,
                        "DIALOG_TAG_ADD_ATTRIBUTE")
            }
            fab.setImageResource(R.drawable.ic_add)
            AnimationUtils.animateFab(fabAdd, ThemeColors.accent())
        } else {
            fab.isClickable = false
            fab.setImageResource(
                    if (viewModel.model.isLocked) R.drawable.ic_lock else R.drawable.ic_read_only)
            AnimationUtils.animateFab(fabAdd, ThemeColors.disabled())
        }
        FabHelper.show(fab)
    }

    /**
     * idx is the scheme index, not the adapter position. The use-as-title item is offered only
     * when that attribute is not already the primary one, so choosing it always changes primaryId.
     */
    private fun showItemMenu(idx: Int, iconView: View) {
        val pmx = PopupMenuEx(act, iconView)
        pmx.addItem(editItemId, R.string.edit, R.drawable.ic_edit)
        pmx.addItem(removeItemId, R.string.remove, R.drawable.ic_delete)
        val primaryId = viewModel.model.primaryId
        val scheme = viewModel.model.scheme
        if (primaryId != scheme?.getAttributeId(idx)) {
            pmx.addItem(useAsTitleItemId, R.string.attr_use_as_title, R.drawable.ic_map_download_country)
        }
        pmx.addAction {
            when (it.id) {
                editItemId -> { // EDIT ATTRIBUTE
                    // open edit dialog
                    FragmentUtils.show(
                            AddEditAttributeDialog().apply {
                                // The edit dialog gets the index plus the attribute written
                                // through SchemeAttribute.writeAttribute into a byte array, so it
                                // receives serialized bytes rather than the scheme object. The
                                // scheme!! throws if the scheme is null when Edit is chosen.
                                arguments = Bundle().apply {
                                    putInt("attribute_index", idx)
                                    putByteArray("attr", AttributeSerializer().let {
                                        SchemeAttribute.writeAttribute(it,
                                                this@AttributesFragment.viewModel.model.scheme!!.getAttribute(idx))
                                        it.toByteArray()
                                    })
                                }
                            },
                            act, "DIALOG_TAG_EDIT_ATTRIBUTE")
                }
                removeItemId -> confirmRemove(idx) // REMOVE ATTRIBUTE
                useAsTitleItemId -> setPrimaryAttribute(idx) // SET ATTRIBUTE AS TITLE
            }
            // Returns true for every item id, including ones that match no branch.
            true
        }
        pmx.show()
    }

    /**
     * The dialog names the attribute by its alias. The result of session.remove decides between
     * success with a list refresh and failure with no refresh; the click handler returns true
     * either way.
     */
    private fun confirmRemove(idx: Int) {
        // confirm attribute removing
        val name = viewModel.model.scheme!!.getAlias(idx)
        val builder = DialogBuilder(act, DialogBuilder.DialogType.REMOVE)
                .setItemName(name)
                .setPositiveButton(object: DialogBuilder.OnClickListener {
                    override fun onClick(dialog: DialogBuilder, v: View, id: Int): Boolean {
                        return if (viewModel.session.remove(viewModel.model, idx)) {
                            ErrorLogger.defaultLogger.onSuccess()
                            refreshAttributes()
                            true
                        } else {
                            ErrorLogger.defaultLogger.onFailure()
                            true
                        }
                    }
                })
        builder.show()
    }

    /**
     * Does nothing when the scheme is null or gives no id for idx; otherwise it stores the id as
     * primaryId and refreshes, so the title flag moves to the new row.
     */
    private fun setPrimaryAttribute(idx: Int) {
        this.viewModel.model.scheme?.getAttributeId(idx)?.let {
            this.viewModel.model.primaryId = it
            this.refreshAttributes()
        }
    }

    /**
     * Adapts a lambda taking an attribute id and the clicked view; the adapter hands over the
     * whole SchemeAttribute and only its id is forwarded.
     */
    class AttributeClickListener(private val listener: (String, View) -> Unit) {

        fun onAttributeClick(attribute: SchemeAttribute, view: View) {
            listener.invoke(attribute.id, view)
        }
    }

    /**
     * items is the same list passed to RecyclerAdapterBase, so replaceItems changes it in place
     * rather than swapping in a new list. itemsEnabled, menuVisible and primaryId are read at bind
     * time, so changes only show after a redraw.
     */
    private inner class AttributeAdapter(
            context: Context,
            private val items: MutableList<SchemeAttribute>,
            private var itemsEnabled: Boolean,
            private var menuVisible: Boolean,
            private var primaryId: String,
            private val clickListener: AttributeClickListener
    ) : RecyclerAdapterBase(context, items) {

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): AttributeViewHolder {
            return createHolder(inflater, parent, viewType)
        }

        override fun onBindItem(holder: RecyclerView.ViewHolder, item: Any, pos: Int) {
            bindAttribute(holder as AttributeViewHolder, item as SchemeAttribute, pos)
        }

        override fun attachDragDrop(dragDropHelper: DragDropHelper, holder: RecyclerView.ViewHolder) {
            attachDragHelper(dragDropHelper, holder as AttributeViewHolder)
        }

        fun setItemsEnabled(enabled: Boolean) {
            this.itemsEnabled = enabled
        }

        fun setMenuVisible(visible: Boolean) {
            this.menuVisible = visible
        }

        fun setPrimaryId(id: String) {
            this.primaryId = id
        }

        fun getClickListener() = clickListener

        /**
         * Each new holder gets the drag icon from ViewBinder on its left edge once; bindAttribute
         * then only toggles that view's visibility.
         */
        fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): AttributeViewHolder {
            val view = inflater.inflate(R.layout.view_existing_attribute, parent, false)
            return AttributeViewHolder(view).apply {
                getLeftEdge().setImageDrawable(ViewBinder.getDragIcon())
            }
        }

        /**
         * The required box is display-only since it is always disabled, and the editable box is
         * always hidden. The title flag shows only on the row whose id equals primaryId. Drag
         * handles appear only when the drag-drop resource flag is true and editing is allowed.
         */
        fun bindAttribute(holder: AttributeViewHolder, item: SchemeAttribute, pos: Int) {
            holder.getNameView().text = item.getName()
            holder.getTypeView().text = item.getType().name.uppercase(Locale.ROOT)
            holder.getRequiredBox().isChecked = item.required
            holder.getRequiredBox().isEnabled = false
            holder.getEditableBox().isChecked = item.editable
            FabHelper.hide(holder.getEditableBox())
            holder.getMenuButton().setOnClickListener { view ->
                clickListener.onAttributeClick(item, view)
            }
            holder.getMenuButton().isEnabled = itemsEnabled
            FabHelper.setVisible(holder.getMenuButton(), menuVisible)
            FabHelper.setVisible(holder.getMenuDivider(), menuVisible)
            FabHelper.setVisible(holder.getFlagsTitleButton(), item.id == primaryId)
            if (ResourceUtils.getBool(R.bool.param_enable_attributes_drag_drop_reordering) && itemsEnabled) {
                FabHelper.show(holder.getLeftEdge())
                FabHelper.show(holder.getDragArea())
            } else {
                FabHelper.hide(holder.getLeftEdge())
                FabHelper.hide(holder.getDragArea())
            }
        }

        fun attachDragHelper(dragDropHelper: DragDropHelper, holder: AttributeViewHolder) {
            // Passes only the drag area view to DragDrop.attachHolder for this holder.
            return DragDrop.attachHolder(dragDropHelper, holder, arrayOf(holder.getDragArea()))
        }

        /**
         * Clears and refills the backing list, then redraws all rows; no per-item change is
         * computed.
         */
        fun replaceItems(newItems: List<SchemeAttribute>) {
            this.items.clear()
            this.items.addAll(newItems)
            notifyDataSetChanged()
        }

        /**
         * Looks up every child view once when the holder is built; the title flag button is found
         * inside the flags layout rather than the whole row.
         */
        inner class AttributeViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

            private val nameView: TextView = view.findViewById(R.id.text_view_name)
            private val typeView: TextView = view.findViewById(R.id.text_view_attr_type)
            private val requiredBox: CheckBox = view.findViewById(R.id.check_box_required)
            private val editableBox: CheckBox = view.findViewById(R.id.check_box_editable)
            private val flagsLayout: LinearLayout = view.findViewById(R.id.ll_attr_flags)
            private val flagsTitleButton: ImageButton = flagsLayout.findViewById(R.id.attr_flags_title)
            private val menuButton: ImageButton = view.findViewById(R.id.image_button_menu)
            private val menuDivider: View = view.findViewById(R.id.view_menu_divider)

            private val leftEdge = view.findViewById<ImageView>(R.id.image_view_left_edge)
            private val dragArea = view.findViewById<View>(R.id.view_drag_area)

            fun getNameView(): TextView = nameView
            fun getTypeView(): TextView = typeView
            fun getRequiredBox(): CheckBox = requiredBox
            fun getEditableBox(): CheckBox = editableBox
            fun getFlagsTitleButton(): ImageButton = flagsTitleButton
            fun getMenuButton(): ImageButton = menuButton
            fun getMenuDivider(): View = menuDivider
            fun getLeftEdge(): ImageView = leftEdge
            fun getDragArea(): View = dragArea
        }
    }
}
