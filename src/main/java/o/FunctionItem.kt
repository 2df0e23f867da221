package o

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.dradenia.locus.core.R

/**
 * Basic function representation.
 */

open class FunctionItem {

    /**
     * Set an action that is connected with this item.
     */

    private val actionHandler: ActionHandler?

    /**
     * Set custom layout for this function item.
     */

    private val viewHandler: ViewHandler?

    /**
     * ID of this function item.
     */

    var itemId: Long = 0

    /**
     * Key representing this item.
     */

    val key: String

    /**
     * Resource id to icon to be presented to a user.
     */

    var iconRes: Int = 0

    /**
     * Label of this item, either resource id of text or text itself.
     */

    private var label: Any?

    /**
     * Resource id of item title to be presented to a user.
     */

    val titleResId: Int

    /**
     * Intent that is executed when function is selected
     */

    private val intent: Intent?

    /**
     * Package name of the activity to be launched.
     */

    var packageName: String? = null

    /**
     * Class name of the activity to be launched.
     */

    var className: String? = null

    /**
     * Toggle section describing this function, if present.
     */

    private val section: ToggleSection?

    /**
     * Last first check value.
     */

    private var lastFirst: Int = 0

    /**
     * Last second check value.
     */

    private var lastSecond: Int = 0

    /**
     * Last time of refresh all.
     */

    private var lastTimeMillis: Long = 0

    /**
     * Override default icon.
     */

    var icon: Drawable? = null

    /**
     * Default icon for function, used when no custom icon is set or when the
     * settings flag is enabled.
     */

    var defaultIcon: Drawable? = null

    /**
     * Whether the resource icon should be tinted.
     * Default is TRUE.
     */

    var isVisible: Boolean

    /**
     * Specifies how widget should perform after receiving callback notification.
     * Default: [ActionMode.HIDE_MENU]
     */

    var mode: ActionMode

    /**
     * Specifies temporal action. If not null, this action is used for only one action by panel
     * functions and then is replaced by configured one.
     */

    private var pendingMode: ActionMode? = null

    /**
     * List of underlying function entries. Single function item can be presented several times.
     */

    private val entries: ArrayList<MenuEntry>

    /**
     * TRUE until the first action is handled while a limit provider is set.
     */

    private var imageDirty: Boolean

    /**
     * Specifies whether this function could be interactive with user or not.
     * Default value is true.
     */

    protected var enabledFlag: Boolean

    /**
     * Extra keys assigned to this function.
     */

    var extraKeys: Array<String>

    /**
     * Object resolved on creation; it decides whether actions are dispatched directly
     * and how the label is presented.
     */

    private var target: Any?

    /**
     * Optional provider of limitation; when it is active, label is marked as limited.
     */

    private var limitProvider: Any? = null

    /**
     * Get a label that should represent this function to user.
     */

    fun labelText(): CharSequence {
        // The label must be either an Int resource id or a CharSequence; any other type fails the
        // cast.
        if (label is Int) {
            return TextResources.text(label as Int)
        }
        return label as CharSequence
    }

    /**
     * Get a label for display, decorated according to the state of [target].
     */

    val displayText: CharSequence
        get() {
            // With access to the target the plain label is shown. Otherwise an active limit
            // provider adds the limited mark, and in all other cases the target decorates the
            // label.
            if (isActive(target)) {
                return labelText()
            }
            val iLimitProvider = limitProvider
            return if (iLimitProvider != null && isActive(iLimitProvider)) {
                // limited function, locked
                SpannableStringBuilder().apply {
                    // The limited mark is placed before the label text, not after it.
                    appendStyled(" (Limited)", textColor = AppSettings.instance.highlightColor())
                    append(labelText())
                }
            } else {
                decorate(labelText())
            }
        }

    /**
     * Get entry type that is used for this item.
     */

    fun entryType(): EntryType {
        // Intent is checked before section, matching the order used in dispatchAction.
        return when {
            intent != null -> EntryType.INTENT
            section != null -> EntryType.TOGGLE
            else -> EntryType.SIMPLE
        }
    }

    /* CONSTRUCTORS */

    /**
     * Full constructor for this class.
     */

    private constructor(
            code: String,
            label: Any?,
            titleResId: Int,
            action: ActionHandler? = null,
            handler: ViewHandler? = null,
            intent: Intent? = null,
            section: ToggleSection? = null) {
        this.key = code
        this.label = label
        this.titleResId = titleResId
        this.actionHandler = action
        this.viewHandler = handler
        this.intent = intent
        this.section = section
        // Icons from a resource are tinted unless setImage turns this off.
        this.isVisible = true

        // resolve object used for access checks
        val holder = (ClassResolver.resolve(14, '\u0000', 35) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        this.target = unwrapped {
            (ClassResolver.resolve(14, '\u0000', 35) as Class<*>)
                    .getMethod("MediaBrowserCompat\$MediaItem").invoke(holder)
        }

        // set default values
        this.imageDirty = true
        // Unless changed, every handled action releases a releasable host.
        this.mode = ActionMode.HIDE_MENU
        this.entries = ArrayList()
        this.enabledFlag = true
        this.extraKeys = arrayOf()
    }

    /**
     * Basic constructor for this class.
     */

    constructor(code: String, label: Int, title: Int, action: ActionHandler?) : this(
        code,
        label,
        title,
        action,
        null,
        null
    )

    /**
     * Constructor with handler for custom view.
     */

    constructor(code: String, label: Any, title: Int, action: ActionHandler?, handler: ViewHandler?) : this(
        code,
        label,
        title,
        action,
        handler,
        null
    )

    /**
     * Create an item that launches given intent.
     */

    internal constructor(key: String, title: CharSequence, intent: Intent) : this(
        key,
        title,
        R.string.external_apps,
        intent = intent
    )

    /**
     * Constructor for items holding toggle section.
     */

    internal constructor(section: ToggleSection) : this(
        section.key(),
        section.label(),
        section.titleRes(),
        section = section
    ) {

        // set listener for section, need to repaint all views
        section.addListener(object : ValueSource.Listener<Boolean> {
            // Any change of the section value rebinds all stored entries, so the checked state of
            // every button follows it.
            override fun onValueChanged(source: ValueSource<Boolean>) {
                refreshAll()
            }
        })
    }

    /**
     * Show title of this function as a hint, unless the item store handles it.
     */

    fun showHint(activity: DragHost) {
        // When the item store handles the id, no hint is shown.
        if (AppContext.get().itemStore().handle(activity, itemId)) {

        } else {
            val title = TextResources.text(titleResId)
            // An empty title falls back to the generic no-hint text.
            if (!StringUtils.isEmpty(title)) {
                Contact.instance.show(title)
            } else {
                Contact.instance.show(TextResources.text(R.string.no_hint))
            }
        }
    }

    /**
     * Resolve icon for this function.
     */

    fun resolveIcon(): Drawable? {
        val defaultValue: Boolean
        // A non-zero icon resource always wins over both drawables, and isVisible decides only
        // whether it is tinted.
        if (iconRes != 0) {
            val union = IconFactory.create(IconFactory.DEFAULT, iconRes)
            if (isVisible) {
                union.tint(AppSettings.instance.iconColor())
            }
            return union.build()
        } else {
            defaultValue = AppSettings.instance.isEnabled(AppSettings.instance.flag())
            // The default icon is used when no custom icon is set or when the settings flag is
            // enabled; it may itself be null.
            return if (icon == null || defaultValue) {
                defaultIcon
            } else {
                icon
            }
        }
    }

    /* PUBLIC METHODS */

    /**
     * Set custom image resource (icon) for item. Custom image will be used when icon is
     * presented in ActionBar icon set.
     */

    fun setImage(res: Int, visible: Boolean = true) {
        this.iconRes = res
        this.isVisible = visible
    }

    /**
     * Custom version of "setImage", with default visibility property.
     *
     * @param res custom resource icon for item
     */

    fun setImageRes(res: Int) {
        setImage(res)
    }

    /**
     * Resolve an intent for this item, if possible.
     *
     * @return intent for this item (if can be resolved)
     */

    fun resolveIntent(): Intent? {
        // check custom intent
        if (intent != null) {
            return intent
        }

        // check packageName/className way
        if (packageName.isNullOrEmpty() || className.isNullOrEmpty()) {
            return null
        }
        val intent = Intent(Intent.ACTION_MAIN)
        // Both names were checked as non-empty just above.
        intent.setClassName(packageName!!, className!!)
        return intent
    }

    /**
     * Invoke an action for an item.
     */
    fun doAction(
            activity: DragHost,
            view: View? = null,
            action: UiAction,
            data: Bundle? = null) {

        when {
            isActive(target) -> {
                // we have full access to action
                dispatchAction(activity, view, action, data)
            }
            // Without access to the target but with a limit provider set, only the first action
            // after construction requests access and clears the flag; every later action is
            // dispatched. Nothing shown sets the flag back to true.
            limitProvider != null -> {
                if (imageDirty) {
                    imageDirty = false
                    requestAccess(activity)
                } else {
                    dispatchAction(activity, view, action, data)
                }
            }
            else -> {
                requestAccess(activity)
            }
        }
    }

    fun dispatchAction(
            activity: DragHost,
            view: View?,
            action: UiAction,
            data: Bundle?) {

        // notify about action
        BusEvents.get().post(ActionEvents.ActionPerformed(this, action))

        // analytics tracking
        AnalyticsTracker.instance.track(key, action)

        // dispatch action
        val intent = resolveIntent()
        // The order is fixed: an intent always wins, then a toggle section, then the action
        // handler. The mode is applied only on the handler path, so intent and toggle actions
        // never release the host.
        if (intent != null) {
            Navigation.open(intent)
        } else {
            val section = section
            if (section != null) {
                when (action) {
                    // A toggle flips only from the functions panel; any other source just shows a
                    // message and leaves the value unchanged.
                    UiAction.FUNCTIONS_PANEL -> {
                        section.updateValue(!section.resolveValue())
                    }
                    else -> {
                        Contact.instance.showMessage(R.string.function_only_from_functions_panel)
                    }
                }
            } else {
                if (actionHandler != null) {
                    // The handler is a val, so the null check above still holds here.
                    actionHandler!!.handle(activity, view, action, data)
                }

                applyMode(activity)
            }
        }
    }

    private fun applyMode(activity: DragHost) {
        // if is not marked some temporary mode, use classic one
        var mode = this.mode
        val pMode = pendingMode
        // A pending mode applies to exactly one action and is cleared before use, so the next
        // action falls back to the configured mode.
        if (pMode != null) {
            pendingMode = null
            mode = pMode
        }

        // check behavior
        when (mode) {
            FunctionItem.ActionMode.NONE -> {
                // NOP
            }
            FunctionItem.ActionMode.HIDE_MENU -> {
                if (activity is Releasable) {
                    activity.release()
                }
            }
        }
    }

    /**
     * Method to show menu for this item.
     */

    private fun showMenu(activity: DragHost, view: View, slot: MenuSlot) {
        val functionView: FunctionItemView
        val vh = viewHandler
        if (vh != null) {
            vh.handle(activity, view, slot)
        } else {
            functionView = FunctionItemView(activity as Context, view)
            Navigation.openMenu(activity, functionView, this, slot)
            functionView.show()
        }
    }

    /**
     * Create [MenuItem] that should be presented for this item in menu.
     */

    fun createMenuItem(activity: DragHost, menu: Menu, options: MenuEntry.Options): MenuItem {
        // The Long id is narrowed to Int, so only its lower 32 bits are kept.
        val item = menu.addItem(activity, itemId.toInt(), label)

        // create action view
        val view: View = createButton(activity as Context)
        item.setActionView(view)

        // assign this entry to button & register for all events
        bind(activity, view, MenuSlot.FUNCTIONS_PANEL, options)

        // done
        return item
    }

    fun bind(activity: DragHost, view: View, slot: MenuSlot, options: MenuEntry.Options) {
        Navigation.setItemId(view, itemId)
        val entry = MenuEntry(view, slot, options)
        // Main menu entries are bound but never stored, so refreshAll, refresh, hasImageView and
        // removeEntry never reach them.
        if (slot != MenuSlot.MENU_MAIN) {
            entries.add(entry)
        }
        bindEntry(entry)
        // Both listeners keep a reference to the activity for as long as the view holds them.
        view.setOnClickListener { onClick(slot, this, activity, view) }
        view.setOnLongClickListener { onLongClick(this, activity, view, slot) }
    }

    private fun createButton(context: Context): ImageButton {
        // Toggle items get a CheckableButton so bindEntry can show the section value on it.
        return if (entryType() == EntryType.TOGGLE) {
                ViewFactory.instance.create(context, CheckableButton::class.java, R.style.Button2_Icon_Panel)
            } else {
                // Non-toggle items use a plain ImageButton with the same panel style.
                ViewFactory.instance.create(context, ImageButton::class.java, R.style.Button2_Icon_Panel)
        }
    }

    /**
     * Check if this function item has ImageView as entry.

     * @return TRUE if any entry uses ImageView as widget
     */

    fun hasImageView(): Boolean {
        for (fp in entries) {
            if (fp.view() is ImageView) {
                return true
            }
        }
        return false
    }

    /**
     * Remove entry that is associated with specified view.

     * @param view view to be used as identifier
     * @return TRUE if entry was successfully removed and can be free
     */

    fun removeEntry(view: View): Boolean {
        for (fp in entries) {
            if (fp.view() == view) {
                // Returning right after the removal ends the iteration before the changed list is
                // read again; only the first matching entry is removed.
                entries.remove(fp)
                return true
            }
        }
        return false
    }

    /* PRIVATE METHODS */

    /**
     * Check state of given object through the reflected class of [target].
     */

    private fun isActive(obj: Any?): Boolean {
        return unwrapped {
            targetClass().getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(obj) as Boolean
        }
    }

    /**
     * Let [target] decorate given label.
     */

    private fun decorate(text: CharSequence): CharSequence {
        return unwrapped {
            targetClass().getMethod("write", CharSequence::class.java).invoke(target, text) as CharSequence
        }
    }

    /**
     * Hand this item over to [target] instead of dispatching the action.
     */

    private fun requestAccess(activity: DragHost) {
        // The key prefix is joined with the decimal item id, so an id of 42 ends the string with
        // "42".
        val id = KeyPrefixes.instance.prefix() + itemId
        // The host must be a HostActivity, or the cast throws.
        val host = activity as HostActivity
        unwrapped {
            targetClass().getMethod("RemoteActionCompatParcelizer", String::class.java, HostActivity::class.java)
                    .invoke(target, id, host)
        }
    }

    /**
     * Fill entry with current values.
     */

    private fun bindEntry(entry: MenuEntry) {

        // render function
        entry.bind(this)
        entry.setEnabled(enabledFlag)

        // check toggle status
        if (entryType() == EntryType.TOGGLE) {
            val view = entry.view()
            if (view is CheckableButton) {
                // With no section the button is shown unchecked.
                view.setChecked(section?.resolveValue() ?: false)
            }
        }
    }

    /**
     * Refresh all views related to current function.
     */

    private fun refreshAll() {
        for (fp in entries) {
            bindEntry(fp)
        }
    }

    protected fun refresh(first: Int, second: Int, force: Boolean) {
        // check if values differ or time since last check elapsed for too long
        val currTimeMillis = System.currentTimeMillis()
        // A refresh passes when either value changed, when more than 5000 ms have passed, or when
        // forced. With the last refresh at 10000 ms and the same values, a call at 14000 is
        // skipped and one at 15001 passes.
        if (first != lastFirst || second != lastSecond ||
                currTimeMillis - lastTimeMillis > 5000 || force) {

            // update current values
            lastFirst = first
            lastSecond = second
            lastTimeMillis = currTimeMillis

            // refresh entries
            if (entries.size > 0) {
                // The loop runs later on the UI handler, so it sees the entries present at that
                // time, not at the time of posting.
                UiHandler.instance.post {
                    for (fp in entries) {
                        fp.refresh(first, second)
                    }
                }
            }
        }
    }

    /**
     * Call to remove old entries.
     */

    fun clearEntries() {
        entries.clear()
    }

    /**
     * Hook for subclasses, does nothing by default.
     */
    open fun onStateChanged(enabled: Boolean) {
    }

    /* CLASSES, INTERFACES */

    /**
     * Interface for receiving action call.
     */

    interface ActionHandler {

        /**
         * Method called when value is requested to be changed by user.

         * @param activity current calling activity
         * *
         * @param view current requested view
         */
        fun handle(activity: DragHost, view: View?, action: UiAction, data: Bundle?)
    }

    /**
     * Interface for creation of custom [FunctionItemView].
     */

    interface ViewHandler {

        /**
         * Method called when item needs to create a custom view.

         * @param activity current context
         * *
         * @param view     item view related to function item
         */
        fun handle(activity: DragHost, view: View, slot: MenuSlot)

    }

    enum class MenuSlot {
        MENU_MAIN,
        MENU_MORE,
        FUNCTIONS_PANEL
    }

    enum class EntryType {
        SIMPLE,
        INTENT,
        TOGGLE
    }

    enum class ActionMode {
        NONE,
        HIDE_MENU
    }

    companion object {

        const val DEFAULT_SIZE = 8
        /**
         * Computed once when the class is initialized; the returned Float is truncated toward zero
         * by toInt.
         */
        private val DEFAULT_PADDING = unwrapped {
            Class.forName("o.access\$300")
                    .getMethod("read", Float::class.javaPrimitiveType)
                    .invoke(null, 32.0f) as Float
        }.toInt()

        fun defaultPadding() = DEFAULT_PADDING

        /**
         * Run a reflective call and rethrow the original cause of its failure.
         */
        private fun <T> unwrapped(block: () -> T): T {
            try {
                return block()
            } catch (e: Throwable) {
                // Reflective calls wrap the thrown exception, so its cause is rethrown to surface
                // the real failure; a throwable with no cause is rethrown as it is.
                throw e.cause ?: e
            }
        }

        /**
         * Class of the [target] object.
         */
        private fun targetClass(): Class<*> {
            // The class is resolved again on every call, not cached.
            return ClassResolver.resolve(12, '\uCFBD', 9) as Class<*>
        }

        /* API */
        private fun onClick(
            slot: MenuSlot,
            item: FunctionItem,
            activity: DragHost,
            v: View) {
            when (slot) {
                // handle main menu click
                FunctionItem.MenuSlot.MENU_MAIN -> {
                    item.doAction(activity, v, UiAction.MAIN_MENU)
                }
                FunctionItem.MenuSlot.MENU_MORE -> {
                    item.doAction(activity, v, UiAction.MENU_FUNCTIONS)
                }
                // handle function panel click
                FunctionItem.MenuSlot.FUNCTIONS_PANEL -> {
                    item.doAction(activity, v, UiAction.FUNCTIONS_PANEL)
                }
            }
        }

        private fun onLongClick(
                item: FunctionItem,
                activity: DragHost,
                v: View,
                slot: MenuSlot): Boolean {

            item.showMenu(activity, v, slot)
            // Returning true consumes the long click so no regular click follows it.
            return true
        }
    }
}
