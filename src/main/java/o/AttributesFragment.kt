/*
 * Shows the attributes of the selected layer in a reorderable list, with a menu on each row to
 * edit, remove or mark an attribute as the title. Each refresh goes through updateContent, which
 * builds the adapter, layout manager, divider and drag support on its first call and afterwards
 * only pushes new flags and items into the existing adapter. It also switches between the list, an
 * empty state and the floating add button. Refreshes come from the attribute scanner observer,
 * from AttributesChangedEvent on the event bus, and after removals or title changes made here. The
 * views are looked up in onActivityCreated, so updateContent relies on that having run first.
 */
package o

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.DialogBuilder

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
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.AddEditAttributeDialog
import com.dradenia.locus.gis.gui.layerDb.style.StyleFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class AttributesFragment : BaseFragment() {

    private lateinit var attributeAdapter : AttributeAdapter

    private lateinit var recyclerView : RecyclerView

    private lateinit var fab : FloatingActionButton

    private lateinit var emptyView : EmptyStateView

    /**
     * Menu item ids for the row popup; they only need to differ from each other, because
     * setOnItemSelected dispatches on them.
     */
    private val editId = 1L

    private val removeId = 2L

    private val useAsTitleId = 3L

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // Counterpart of the EventBus.getDefault().unregister(this) call in onDestroyView, which undoes it when
        // the view goes away.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onDestroyView unregisters but a fragment can get a new view without a new onCreate, so
        // registration is restored here; the isRegistered check keeps the first view from
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Success shows the conversion text and, when the state carries a progress value, a
        // progress item in the empty view; Error goes to handleDialogResult; any other state
        // reloads the list.
        dataManager.attributeScanner.observe(attributesSource()) { state ->
            when (state) {
                is UiState.Success -> {
                    emptyView.setText(ResourceUtils.getString(R.string.converting_attribute_type), true)
                    state.value?.let { progress ->
                        emptyView.showItem(
                            progress, ResourceUtils.getString(R.string.converting_attribute_type)
                        )
                    }
                }
                is UiState.Error -> handleDialogResult(state.error)
                else -> updateContent()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val view = requireView()
        emptyView = EmptyStateView(view, R.id.frame_layout_container)
        // fab and recycler_view are searched inside the frame container, the same container the
        // empty view is bound to.
        val viewW = view.findViewById<FrameLayout>(R.id.frame_layout_container)
        fab = viewW.findViewById(R.id.fab)
        recyclerView = viewW.findViewById(R.id.recycler_view)
        updateContent()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Only codes 1 and 3 do anything: 1 shows an info message, 3 asks a question whose yes
     * dismisses the editor and whose cancel cancels it; any other code is ignored.
     */
    private fun handleDialogResult(result : DefaultCompositeHolder) {
        when (result.code) {
            1 -> MessageNotifier
                .showInfo(
                    result.message,
                    MessageNotifier.Type.MEDIUM
                )
            3 -> DialogBuilder(itemBuilder(), DialogBuilder.DialogType.QUESTION)
                .setMessage(result.message)
                .setPositive(R.string.yes) { _, _, _ ->
                    itemBuilder().editor.dismiss()
                    return@setPositive true
                }
                .setNegative(R.string.cancel) { _, _, _ ->
                    itemBuilder().editor.cancel()
                    return@setNegative true
                }
                .show()
        }
    }

    fun updateContent() {
        val layer = dataManager.layerManager.selectedLayer
        // True when the layer manager reports read-only or the editor level is anything but
        // DISPLAY; this one flag drives the row menu button, drag handles and the add button.
        val canEdit = dataManager.layerManager.isReadOnly ||
                (itemBuilder().editor.level != LayerEditor.LevelType.DISPLAY)
        // With no selected layer the list falls back to an empty mutable list, so the adapter
        // always gets something it can hold and refill.
        val items = dataManager.layerManager
            .selectedLayer
            ?.attributes(false) ?: emptyList<Attribute>().toMutableList()
        if (recyclerView.adapter == null) {
            // The row handler receives an attribute key and turns it into a layer index with
            // indexOfName; it does nothing when no layer was selected at the time this adapter was
            // built.
            attributeAdapter = AttributeAdapter(
                itemBuilder(), items, canEdit,
                dataManager.settings.preferences.readOnly,
                dataManager.layerManager.titleName,
                ItemActionHandler { name, view ->
                    layer?.let { showItemMenu(it.indexOfName(name), view) }
                }
            )
            recyclerView.setLayoutManager(
                LinearLayoutManager(
                    itemBuilder(), RecyclerView.VERTICAL, false
                )
            )
            recyclerView.setAdapter(attributeAdapter)
            ListDecorator
                .attachDivider(recyclerView)
            ItemDragHelper
                .setupTouchHelper(
                    recyclerView,
                    attributeAdapter,
                    object : DragSortHelper.ItemTouchCallback {
                        // Works out two layer indexes: g is the attribute at the target position
                        // i2, h is its neighbour on the side the item came from. Dragging from 2
                        // to 5 gives i2 - i = 3, so h is the item at 4; dragging from 5 to 2 gives
                        // -3, so h is the item at 3. The result of swapAttributes is returned, and
                        // false when either index could not be found.
                        override fun onMove(i : Int, i2 : Int) : Boolean {
                            var moved = false
                            var g : Int? = null
                            var h : Int? = null
                            val selectedLayer = dataManager.layerManager.selectedLayer
                            if (selectedLayer != null) {
                                g =
                                    selectedLayer.indexOfName(
                                        attributeAdapter.itemAt(
                                            i2
                                        )?.key
                                    )
                            }
                            val layer = dataManager.layerManager.selectedLayer
                            if (layer != null) {
                                // neighbour of the target position, on the side the item came from
                                h = layer.indexOfName(
                                    attributeAdapter.itemAt(
                                        if (i2 - i < 0) i2 + 1 else i2 - 1
                                    )?.key
                                )
                            }
                            if ((g != null) && (h != null)) {
                                val layer = dataManager.layerManager.selectedLayer!!
                                moved = layer.swapAttributes(g, h)
                            }
                            return moved
                        }
                    },
                    false
                )
        } else {
            // Later calls reuse the adapter and only update its flags and items, so the layout
            // manager, divider and drag helper are attached just once.
            attributeAdapter.setReadOnly(
                dataManager.settings.preferences.readOnly
            )
            attributeAdapter.setLayerId(
                dataManager.layerManager.titleName
            )
            attributeAdapter.setCanEdit(canEdit)
            attributeAdapter.setItems(items)
        }
        itemBuilder().notifyLayerChanged()
        // When preferences.readOnly is true an empty list shows a hint and an empty-view add
        // action, and a filled list shows the floating button; when it is false there is no hint
        // and the floating button is hidden.
        if (dataManager.settings.preferences.readOnly) {
            if (items.isEmpty()) {
                emptyView.show(
                    R.drawable.ill_empty, UiText.Resource(
                        R.string.no_attributes
                    ), UiText.Resource(
                        R.string.tap_X_to_add_some,
                        UiText.Action.Add(
                            R.drawable.ic_add
                        )
                    )
                )
                // The empty state brings its own add action here; it opens the same add dialog as
                // the floating button, under the same tag.
                emptyView.setFabAction(
                    0,
                    R.drawable.ic_add
                ) {
                    showDialogFragment(
                        AddEditAttributeDialog.newInstance(), itemBuilder(), "DIALOG_TAG_ADD_ATTRIBUTE"
                    )
                }
            } else {
                setupFab(fab, canEdit)
                emptyView.hide()
            }
        } else {
            if (items.isEmpty()) {
                emptyView.show(
                    R.drawable.ill_empty,
                    UiText.Resource(R.string.no_attributes)
                )
            } else {
                emptyView.hide()
            }
            fab.hideView()
        }
        dataManager.notifyChanged()
    }

    /**
     * With canEdit the button opens the add dialog with the enabled tint; without it the button
     * becomes unclickable, shows a lock icon for a locked layer or the read-only icon otherwise,
     * and takes the disabled tint. It is made visible in both cases.
     */
    private fun setupFab(fab : FloatingActionButton, canEdit : Boolean) {
        if (canEdit) {
            fab.setOnClickListener {
                showDialogFragment(
                    AddEditAttributeDialog.newInstance(), itemBuilder(), "DIALOG_TAG_ADD_ATTRIBUTE"
                ) }
            fab.setImageResource(R.drawable.ic_add)
            TintUtils.setBackgroundTint(
                this.fab, ThemeColors.enabled()
            )
        } else {
            fab.isClickable = false
            fab.setImageResource(
                if (dataManager.layerManager.isLocked)
                    R.drawable.ic_lock else R.drawable.ic_read_only
            )
            TintUtils.setBackgroundTint(
                this.fab, ThemeColors.disabled()
            )
        }
        fab.showView()
    }

    private fun showItemMenu(itemIndex : Int, view : View) {
        val menu = PopupActionMenu(
            itemBuilder(), view
        )
        menu.addItem(editId, R.string.edit, R.drawable.ic_edit)
        menu.addItem(removeId, R.string.remove, R.drawable.ic_delete)
        val name = dataManager.layerManager.titleName
        // The use-as-title entry is left out when the attribute at this index is already the
        // title.
        if (name != dataManager.layerManager.selectedLayer?.nameAt(itemIndex)) {
            menu.addItem(
                useAsTitleId,
                R.string.attr_use_as_title,
                R.drawable.ic_map_download_country
            )
        }
        menu.setOnItemSelected{ item ->
            when (item.id) {
                // Edit reuses the add dialog in edit mode for the same index, under the same tag
                // as adding.
                editId -> showDialogFragment(
                    AddEditAttributeDialog.newEditInstance(itemIndex), itemBuilder(), "DIALOG_TAG_ADD_ATTRIBUTE"
                )
                removeId -> confirmRemove(itemIndex)
                useAsTitleId -> setTitleAttribute(itemIndex)
                else -> {}
            }
            return@setOnItemSelected true
        }
        menu.show()
    }

    /**
     * The name is read before anything is removed, because after removal the index i may point at
     * another attribute or be out of range.
     */
    private fun confirmRemove(i : Int) {
        val layer = dataManager.layerManager.selectedLayer!!
        val attrName = layer.nameAt(i)
        val items = dataManager.layerManager.selectedLayer!!
        DialogBuilder(itemBuilder(), DialogBuilder.DialogType.REMOVE)
            .setItemName(items.titleAt(i))
            .setPositiveAction { _, _, _ ->
                if (dataManager.settings.removeAttribute(
                        dataManager.layerManager, i
                    )) {
                    (dataManager.layerManager.attributeContainer as? LayerContent.AttributeContainer)
                        ?.attributes
                        ?.filter { it.attribute.name == attrName }
                        ?.onEach { it.hidden = false }
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { EventBus.getDefault().post(StyleFragment.RefreshEvent) }
                    MessageNotifier.refresh()
                    updateContent()
                    return@setPositiveAction true
                } else {
                    MessageNotifier.dismiss()
                    return@setPositiveAction true
                }
            }
            .show()
    }

    /**
     * Runs on the main thread because updateContent touches views, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event : AttributesChangedEvent) {
        updateContent()
    }

    override fun getLayoutId() : Int = R.layout.layer_db_attributes

    /**
     * Stores the name at this index as the layer title and redraws so the title marker moves; with
     * no selected layer it returns without changes.
     */
    private fun setTitleAttribute(i : Int) {
        val name = dataManager.layerManager.selectedLayer?.nameAt(i) ?: return
        dataManager.layerManager.setTitleName(name)
        updateContent()
    }

    /**
     * Row adapter for attributes; the constructor values are copied into mutable fields so
     * updateContent can change them on an existing adapter through the setters.
     */
    inner class AttributeAdapter(
        context : Context,
        list : MutableList<Attribute>,
        canEdit : Boolean,
        readOnly : Boolean,
        layerId : String,
        private val itemHandler : ItemActionHandler
    ) : ListAdapterBase<Attribute, AttributeAdapter.AttributeViewHolder>(
        context, list
    ) {

        /**
         * Refers to the list passed to the constructor, which is also handed to the base class;
         * setItems clears and refills this same list instead of replacing it.
         */
        private val items = list

        private var canEdit = false

        private var readOnly = false

        private var layerId = ""

        init {
            this.canEdit = canEdit
            this.readOnly = readOnly
            this.layerId = layerId
        }

        /**
         * These setters only store the new value, and rows read it when they are bound.
         */
        fun setCanEdit(canEdit : Boolean) {
            this.canEdit = canEdit
        }

        fun setReadOnly(readOnly : Boolean) {
            this.readOnly = readOnly
        }

        fun setLayerId(layerId : String) {
            this.layerId = layerId
        }

        fun setItems(list : List<Attribute>) {
            items.clear()
            items.addAll(list)
            `MediaBrowserCompat$ItemReceiver`()
        }

        override fun onCreateViewHolder(
            layoutInflater : LayoutInflater,
            viewGroup : ViewGroup, i : Int
        ) : AttributeViewHolder =
            layoutInflater.inflate(
                R.layout.view_existing_attribute,
                viewGroup, false
            ).let { view ->
                AttributeViewHolder(view).also {
                    // Every new row gets the drag drawable at its left edge, whether or not
                    // dragging is shown for it.
                    it.leftEdgeView.setImageDrawable(
                        ListDecorator
                            .dragDrawable()
                    )
                }
            }

        override fun onBindViewHolder(
            attributeViewHolder : AttributeViewHolder,
            attribute : Attribute,
            i : Int
        ) {
            attributeViewHolder.nameView.text = attribute.name
            // Locale.ROOT keeps the uppercase type name independent of the device language, for
            // example the Turkish dotted and dotless i.
            attributeViewHolder.typeView.text =
                attribute.type.displayName.uppercase(
                    Locale.ROOT)
            attributeViewHolder.requiredBox
                .isChecked = attribute.isRequired
            // The required box only displays the flag, and the editable box is filled in but
            // always hidden.
            attributeViewHolder.requiredBox.isEnabled = false
            attributeViewHolder.editableBox
                .isChecked = attribute.status == Attribute.Status.EDITABLE
            attributeViewHolder.editableBox.hideView()
            attributeViewHolder.menuButton.setOnClickListener { view ->
                itemHandler.onClick(attribute, view)
            }
            // The menu button is disabled without canEdit, and it is shown only when readOnly is
            // true.
            attributeViewHolder.menuButton.isEnabled = canEdit
            if (!readOnly) {
                attributeViewHolder.menuButton.hideView()
                attributeViewHolder.dividerView.hideView()
            } else {
                attributeViewHolder.menuButton.showView()
                attributeViewHolder.dividerView.showView()
            }
            // Marks the row whose key matches the stored layerId, which updateContent fills with
            // the layer's title name.
            attributeViewHolder.titleView
                .setVisible(attribute.key == layerId)
            // Drag handles need both the resource switch and canEdit; without them the row cannot
            // be dragged from its handle.
            if (ResourceUtils.getBool(R.bool.param_enable_attributes_drag_drop_reordering) && canEdit) {
                attributeViewHolder.leftEdgeView
                    .showView()
                attributeViewHolder.dragAreaView
                    .showView()
            } else {
                attributeViewHolder.leftEdgeView.hideView()
                attributeViewHolder.dragAreaView
                    .hideView()
            }
            // A status icon is shown only when status support is switched on and the status is not
            // EDITABLE, so the usual editable state shows no icon.
            if (ResourceUtils.getBool(R.bool.param_support_attribute_status) &&
                attribute.status != Attribute.Status.EDITABLE) {
                attributeViewHolder.statusView.showView()
                attributeViewHolder.statusView
                    .setImageResource(attribute.status.icon())
            } else {
                attributeViewHolder.statusView.hideView()
            }
        }

        /**
         * Passes the row's drag area to the helper, so a drag starts from that view.
         */
        override fun onEmptyView(dragController : DragController, attributeViewHolder : AttributeViewHolder) {
            ItemDragHelper
                .applyEmpty(dragController, attributeViewHolder, attributeViewHolder.dragAreaView)
        }

        inner class AttributeViewHolder(view : View) :
            RecyclerView.ViewHolder(view) {

            val nameView : TextView = view.findViewById(
                R.id.text_view_name)

            val typeView : TextView = view.findViewById(
                R.id.text_view_attr_type)

            val requiredBox : CheckBox = view.findViewById(
                R.id.check_box_required)

            val editableBox : CheckBox = view.findViewById(
                R.id.check_box_editable)

            private val flagsView : LinearLayout = view.findViewById(
                R.id.ll_attr_flags)

            /**
             * The title marker lives inside the flags layout, so it is looked up there rather than
             * in the whole row.
             */
            val titleView : ImageButton = flagsView
                .findViewById(
                    R.id.attr_flags_title)

            val menuButton : ImageButton = view.findViewById(
                R.id.image_button_menu)

            val dividerView : View = view.findViewById(
                R.id.view_menu_divider)

            val leftEdgeView : ImageView = view.findViewById(
                R.id.image_view_left_edge)

            val dragAreaView : View = view.findViewById(
                com.dradenia.locus.core.R.id.view_drag_area)

            val statusView : ImageView = view.findViewById(
                R.id.attr_flags_status)
        }
    }

    /**
     * Passes the attribute's key, not the attribute itself, to the callback; the fragment maps
     * that key to a layer index.
     */
    class ItemActionHandler constructor(private val callback: (String, View) -> Unit) {
        fun onClick(item : Attribute, view : View) = callback(item.key, view)
    }

    /**
     * Single event instance; posting it to the bus makes every registered fragment of this kind
     * reload its list.
     */
    object AttributesChangedEvent : EventKey
}
