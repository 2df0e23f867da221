/*
 * Shows one feature of a layer in the opened project as a column of attribute panels, with a small
 * map, an attachments panel and a button bar, and lets the user edit it or fill in a new one.
 * onCreate reads the start mode from the intent and then resolves the feature: it loads a stored
 * item for DB_ITEM, or for ADD_NEW builds one from an encoded geometry, an optional copied feature
 * and cached recording attachments. restoreState then builds the layout and one panel per scheme
 * column, and picks the view mode. showMode switches between NORMAL (map and button bar) and EDIT
 * (save and cancel). Saving runs snapshot, then storeCurrentState, then deletes attachment files
 * the item no longer references. The companion's start and addNew build the intents, passing GNSS
 * and accuracy figures as extras that addAttribute reads back by key; a static savedState carries
 * a snapshot across recreation.
 */
package o

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.text.Html
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import java.io.File
import java.io.Serializable
import java.net.URI
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashSet
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import app.LayerDb
import lib.ModelProvider
import app.ToolbarActivity
import app.AppEvents
import common.CustomDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The lateinit fields scheme and activeFeature are assigned in onCreate before restoreState runs,
 * and restoreState assigns the views and mapFragment; any method that reads one of them before
 * that point throws UninitializedPropertyAccessException.
 */
class ItemDetailActivity : HostActivity() {

    // reference to displayed feature
    private lateinit var activeFeature: GeoItem
    /**
     * Created in restoreState; showMode shows it through a fragment transaction in NORMAL mode and
     * hides it in EDIT mode.
     */
    private lateinit var mapFragment: MapFragment

    // common variables
    private lateinit var inflater: LayoutInflater
    /**
     * Parsed from the "mode" extra as an ordinal of StartMode, defaulting to DB_ITEM. It decides
     * whether values come from the stored item or from intent extras, whether saving updates or
     * inserts, and whether discard finishes the activity.
     */
    private var startMode: StartMode? = null

    // layer data
    private lateinit var scheme: LayerDb
    /**
     * Null until restoreState calls showMode for the first time; its ordinal is saved under "mode"
     * and read back by restoreState after recreation.
     */
    private var viewMode: PanelItem.ViewMode? = null
    /**
     * Holds the editable attachment list; snapshot encodes its current content into the
     * attachments column.
     */
    private lateinit var panelAttachments: PanelAttachments
    /**
     * Rebuilt by each restoreState for the layer's id; addPanelsFromList also asks it whether an
     * attachment file may be deleted and where that file is.
     */
    private var attachmentCounter: AttachmentCounter? = null
    /**
     * Shown in NORMAL mode only when setupButtonsBar created at least one button.
     */
    private lateinit var buttonsBar: ButtonsBar
    /**
     * Holds the save and cancel buttons that are visible in EDIT mode.
     */
    private lateinit var panelButtons: ButtonsPanel
    /**
     * Container of the map fragment; a tap on it opens the full map centred on the feature.
     */
    private lateinit var mapFrame: FrameLayout

    // ID of displayed item
    private var itemDbId = 0L

    /**
     * The opened project, set in onCreate; every database read, insert, update, delete, content
     * refresh and lock check of this screen goes through it.
     */
    lateinit var itemIdError: Project
        private set
    /**
     * Obtained from ModelProvider in onCreate; createPanels observes its event stream.
     */
    lateinit var viewModel: ItemDetailViewModel
        private set
    /**
     * Each panel passed to addPanel, in layout order. restoreState clears it first so a rebuild
     * does not keep stale panels, and panelAt, setMode and validation all walk this list.
     */
    private val panels: MutableList<PanelItem> = ArrayList()

    /**
     * Registration comes before any early return, so the unregister in onDestroy, which also runs
     * after finish, always has a matching registration.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // events of the enumeration picker and of recreation
        EventBus.getDefault().register(this)
        viewModel = ModelProvider(this).get(ItemDetailViewModel::class.java)
        // Needs viewModel set on the line above, because it subscribes to the view model's events.
        createPanels()

        // initialize inflater
        inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE)!! as LayoutInflater

        // mode of activity
        startMode = StartMode.values()[intent.getIntExtra("mode", StartMode.DB_ITEM.ordinal)]

        // Without an opened project nothing can be loaded, so the activity ends before any
        // lateinit field is read.
        val e = ProjectManager.get().openedProject()
        if (e == null) {
            Logger4.d("onCreate($savedInstanceState), invalid starting parameters")
            finish()
            return
        }

        itemIdError = e
        if (startMode == StartMode.DB_ITEM) {
            // Carries the value of DbItem.uniqueId() that start put into the intent.
            val itemUniqueId = intent.getStringExtra("itemDbId")
            if (itemUniqueId == null) {
                Logger4.d("onCreate($savedInstanceState), invalid parameter 'id'")
                finish()
                return
            }
            // ID is in format "layerId|featureId"
            val tokens = Regex("\\|").split(itemUniqueId, 0).toTypedArray()

            // The split uses a literal '|' with no limit: "5|12" gives ["5", "12"], while "512" or
            // "5|12|3" gives the wrong count and the activity ends.
            if (tokens.size != 2) {
                val res = Arrays.toString(tokens)
                Logger4.d("onCreate($savedInstanceState), invalid itemID:$itemUniqueId, res:$res")
                finish()
                return
            }
            scheme = e.getLayerDb(tokens[0])
            // The second token must be numeric; toLong throws NumberFormatException otherwise.
            itemDbId = tokens[1].toLong()

            // A missing item becomes an empty GeoItem, so the geometry check below decides whether
            // the screen goes on.
            activeFeature = e.getDb().loadItem(scheme, itemDbId) ?: GeoItem()
            // Only a feature with geometry is shown; returning here skips the ADD_NEW branch
            // further down.
            if (activeFeature.geometry != null) {
                restoreState(savedInstanceState)
                return
            }
            Logger4.d("onCreate($savedInstanceState), invalid feature:$activeFeature")
            finish()
            return
        }

        // add intent
        if (startMode == StartMode.ADD_NEW) {
            scheme = e.getLayerDb(intent.getStringExtra("layer_id"))
            // -1 marks a feature that is not stored yet; confirmChanges uses the same marker to
            // detect an insert that left no id.
            itemDbId = -1L

            // metadata feature source
            val metadataId = intent.getLongExtra("metadata_feature_id", -1L)
            // addNew puts -1 here unless it was asked to reuse the last metadata feature, whose
            // values then become the starting values without creation time or attachments.
            if (metadataId != -1L) {
                activeFeature = copyFeature(
                    e.getDb().loadItem(scheme, metadataId) ?: GeoItem()
                )
            }

            // initialise empty feature
            if (!::activeFeature.isInitialized) {
                // A blank feature is created only when the layer has a scheme.
                if (scheme.getScheme() != null) {
                    activeFeature = GeoItem()
                }
            }

            // set required geometry
            activeFeature.geometry = GeometryCodec.fromBytes(intent.getByteArrayExtra("geometry"))
            // The bytes come from GeometryCodec.encode in addNew; a geometry that cannot be
            // decoded ends the activity.
            if (activeFeature.geometry == null) {
                Logger4.d("onCreate($savedInstanceState), invalid geometry")
                finish()
            }

            // check if it's recorded
            if (intent.getBooleanExtra("is_recorded", false)) {
                // Attachments cached while recording are moved into the project folder and written
                // into the attachments column before restoreState, so the attachments panel lists
                // them at once.
                addCachedAttachments(activeFeature, scheme)
            }
        }

        // initialize base items
        restoreState(savedInstanceState)
    }

    /**
     * Observes the view model for the activity's lifecycle. Each Data event is offered to the
     * PanelWithCheck panels in list order, and the first whose check returns true ends the loop,
     * so at most one panel consumes an event. The list is read when the event arrives, so an event
     * before restoreState reaches no panel.
     */
    private fun createPanels() {
        viewModel.events().observe(this) { event ->
            if (event is UiEvent.Data) {
                for (panel in panels) {
                    if (panel is PanelWithCheck && panel.check(event.value())) {
                        break
                    }
                }
            }
        }
    }

    // Display geometry of the item on the map
    private fun onMapClick() {
        // Nothing happens for a feature without geometry.
        val geometry = activeFeature.geometry
        if (geometry != null) {
            // A hidden layer is loaded first so the feature is actually drawn on the main map.
            if (!scheme.isVisible()) {
                itemIdError.setLayerLoadedById(scheme.getId(), true)
            }
            // The measurement view is moved to the geometry's centroid, taken as latitude and
            // longitude.
            MapContent.instance.measurement.moveTo(
                Location2(geometry.centroid().latitude(), geometry.centroid().longitude())
            )
            (ActivityProvider.getMainActivity() as? MainActivityGis)?.closeSidePanel()
            // Runs after the side panel of the main activity is closed, when that activity is a
            // MainActivityGis.
            MapScreen.show(this)
        }
    }

    /**
     * Builds the whole screen once per onCreate, after scheme and activeFeature are resolved. The
     * order matters: layout, map, attachments, attribute panels, geometry info, buttons and
     * finally showMode, which needs buttonsBar, panelButtons, mapFrame and mapFragment to be
     * assigned.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        // The title starts empty; refreshTitle, called from showMode, sets the real one.
        ToolbarUtils.setupToolbar(this, R.layout.item_db_details_activity, "")
        // Every attribute and info panel is appended to this container.
        val layout = findViewById<LinearLayout>(com.dradenia.locus.core.R.id.linear_layout)
        layout.isFocusableInTouchMode = true

        // create map panel
        mapFrame = findViewById(R.id.frame_layout_cont_map)
        // A tap on the small map opens the full map at the feature.
        mapFrame.setOnClickListener { onMapClick() }
        mapFragment = MapFragment.create(this, mapFrame.id, DetailMapCallback())
        // The feature can only be drawn into a ready map, so saveFeature runs in this callback
        // instead of directly here.
        mapFragment.setOnReady {
            saveFeature(mapFragment)
            mapFragment.setVisible(false)
        }

        // remove all existing panels
        panels.clear()

        // prepare attachments panel
        panelAttachments = findViewById(R.id.panel_attachments)
        // Throws IllegalStateException for a layer without a scheme, since every following step
        // reads scheme.getScheme() with !!.
        check(scheme.getScheme() != null) { "addAttributeToLayout(), scheme does not exists" }
        // Built for the current layer id; it tells the attachments panel which mode to use and
        // reports each new attachment.
        attachmentCounter = object : AttachmentCounter(scheme.getId()) {
            override fun mode(): PanelAttachments.Mode =
                if (ResourceUtils.getBool(R.bool.param_enable_attachments)) {
                    PanelAttachments.Mode.HYBRID_MODE
                } else {
                    PanelAttachments.Mode.READ_ONLY
                }

            // The path and receiver are not used; an attachment change only triggers
            // onAttachmentsChanged, which saves right away in NORMAL mode.
            override fun onAttach(path: String, receiver: FilePathProvider.Receiver) {
                onAttachmentsChanged()
            }
        }
        // Kept in a local as well, because the end of this method hides the attachments header
        // when the list is empty and attachments are disabled.
        val attachments = attachmentList(activeFeature)
        // The resizePhotos argument is read from the attachment setting in the preferences.
        panelAttachments.setArguments(
            this,
            null,
            attachments,
            attachmentCounter!!,
            resizePhotos = Preferences.attachmentSetting().value()
        )
        // The add-attachment menu always offers the same six entries: take or select a photo,
        // record or select audio, shoot or select video.
        panelAttachments.setShowMenuAddAttachment { view ->
            panelAttachments.showMenuAddAttachment(
                view!!,
                listOf(
                    PanelAttachments.MenuItemType.TAKE_PHOTO,
                    PanelAttachments.MenuItemType.SELECT_PHOTO,
                    PanelAttachments.MenuItemType.RECORD_AUDIO,
                    PanelAttachments.MenuItemType.SELECT_AUDIO,
                    PanelAttachments.MenuItemType.SHOOT_VIDEO,
                    PanelAttachments.MenuItemType.SELECT_VIDEO
                ),
                AttachmentPickCallback
            )
        }

        // add all current attributes
        val count = scheme.getScheme()!!.size()
        // One call per scheme column; addAttribute itself skips hidden and special columns.
        for (i in 0 until count) {
            addAttribute(layout, scheme, i)
        }

        // add non-attribute info about geometry
        when (scheme.getScheme()!!.getGeometryType()!!) {
            // Coordinates are shown only when the geometry has exactly one point, so a multipoint
            // with several points gets no coordinate line.
            GeometryType.POINT, GeometryType.MULTIPOINT -> {
                if (activeFeature.geometry != null && activeFeature.geometry!!.pointCount() == 1) {
                    val p = activeFeature.geometry!!.coordinates()[0]
                    // The formatter receives y first as latitude, then x as longitude; its HTML
                    // result is rendered with Html.fromHtml in legacy mode.
                    val coordinates = CoordinatesFormatter.format(itemIdError, p.y, p.x, true)
                    val dataScheme = scheme.getScheme()!!
                    val label = ResourceUtils.getString(R.string.coordinates)
                    addPanel(
                        TextPanel(dataScheme, label, Html.fromHtml(coordinates.toString(), Html.FROM_HTML_MODE_LEGACY)),
                        layout
                    )

                    // An altitude line is added only when the scheme has no COORDINATE_Z
                    // attribute, which would show it itself, and the z value is valid.
                    if (scheme.getScheme()!!.getAttributes(true).none { it.getType() == AttributeType.COORDINATE_Z } && NumberUtils.isValid(p.z)) {
                        addPanel(
                            TextPanel(
                                scheme.getScheme()!!,
                                AttributeType.COORDINATE_Z.label(),
                                UnitFormats.altitude().format(p.z)
                            ),
                            layout
                        )
                    }
                }
            }

            // A length line is added only when the scheme has no LENGTH attribute, so the value is
            // never shown twice.
            GeometryType.LINESTRING, GeometryType.MULTILINESTRING -> {
                val track = activeFeature.geometry
                if (track != null) {
                    if (scheme.getScheme()!!.getAttributes(true).none { it.getType() == AttributeType.LENGTH }) {
                        addPanel(
                            TextPanel(
                                scheme.getScheme()!!,
                                AttributeType.LENGTH.label(),
                                UnitFormats.length().format(track.length())
                            ),
                            layout
                        )
                    }
                }
            }

            // An area line needs a positive area and no AREA attribute in the scheme; a zero-area
            // polygon shows none.
            GeometryType.POLYGON, GeometryType.MULTIPOLYGON -> {
                val track = activeFeature.geometry
                if (track != null && track.area() > 0.0) {
                    if (scheme.getScheme()!!.getAttributes(true).none { it.getType() == AttributeType.AREA }) {
                        addPanel(
                            TextPanel(
                                scheme.getScheme()!!,
                                AttributeType.AREA.label(),
                                UnitFormats.area().format(track.area())
                            ),
                            layout
                        )
                    }
                }
            }

            else -> {
            }
        }

        // prepare buttons
        buttonsBar = findViewById(R.id.buttons_bar)
        // Both button containers must be found before showMode, which fills and shows or hides
        // them.
        panelButtons = findViewById(R.id.panel_buttons)

        // show required view mode
        if (savedInstanceState == null) {
            // On a first start a new item opens in EDIT and a stored one in NORMAL; after
            // recreation the mode ordinal saved in onSaveInstanceState wins.
            if (startMode == StartMode.ADD_NEW) {
                showMode(PanelItem.ViewMode.EDIT)
            } else {
                showMode(PanelItem.ViewMode.NORMAL)
            }
        } else {
            showMode(PanelItem.ViewMode.values()[savedInstanceState.getInt("mode")])
        }

        // hide attachments header if attachments are disabled and item has none
        if (!ResourceUtils.getBool(R.bool.param_enable_attachments) && attachments.isEmpty()) {
            // The header stays when attachments are disabled but the item still has some, so they
            // can at least be read.
            findViewById<View>(R.id.subheader_attachments).visibility = View.GONE
        }
    }

    /**
     * Adds at most one panel for the column at index, chosen by attribute type. Hidden columns
     * (flagged or the id column) and the geometry, attachments and creation-time columns get none,
     * and addPanel ignores the null.
     */
    private fun addAttribute(layout: LinearLayout, input: LayerDb?, index: Int) {
        val dataScheme = input!!.getScheme()!!
        val type = dataScheme.getAttribute(index).getType()
        val hidden = dataScheme.getAttribute(index).isFlagged || index == dataScheme.getIdColumnIndex()
        var panel: PanelItem? = null

        // geometry, attachments and creation time have no own panel
        if (!hidden && !listOf(
                dataScheme.getCurrentIndex(),
                dataScheme.getAttachmentsIndex(),
                dataScheme.getCreatedIndex()
            ).contains(index)
        ) {
            // These plain value types share PanelWithCheck, which also receives the view model's
            // Data events through createPanels.
            if (type == AttributeType.STRING || type == AttributeType.INTEGER
                || type == AttributeType.DOUBLE || type == AttributeType.AUTONUMBERING
            ) {
                panel = PanelWithCheck(this, input, index, activeFeature.value(index))
            } else if (type == AttributeType.DATE) {
                panel = DatePanel(dataScheme, index, activeFeature.value(index))
            } else if (type == AttributeType.DATE_ONLY) {
                panel = DateOnlyPanel(dataScheme, index, activeFeature.value(index))
            } else if (type == AttributeType.BOOLEAN) {
                panel = BooleanPanel(dataScheme, index, activeFeature.value(index))
            } else if (type == AttributeType.ENUM) {
                // The enumeration lookup is a lambda run by the panel, so values are read from the
                // opened project's database when needed, not here.
                panel = PanelFilter(this, dataScheme, index, activeFeature.value(index)) {
                    ProjectManager.get().openedProject()!!.getDb().getEnumerations(input, dataScheme.getName(index))
                }
            } else {
                // NEGATIVE_INFINITY stands for "no value" in all numeric panels of this method.
                var value = kotlin.Double.NEGATIVE_INFINITY
                // The range follows the declaration order of AttributeType: every type declared
                // from GNSS_QUALITY through LAYER_NAME is filled from the stored item or from
                // intent extras, so reordering the enum changes which types land here.
                if (type in AttributeType.GNSS_QUALITY..AttributeType.LAYER_NAME) {
                    // values are taken from the item or from the starting intent
                    when (type) {
                        AttributeType.GNSS_QUALITY -> {
                            // stringValue returns the stored value for an existing item, or the
                            // extra under the given key for a new one, with "" when absent.
                            val quality: Any = if (dataScheme.isEditable(index)
                            ) stringValue(index, "gnss_quality") else kotlin.Double.NEGATIVE_INFINITY
                            panel = TextPanel(dataScheme, dataScheme.getAlias(index), quality, index)
                        }

                        AttributeType.GNSS_WORST_QUALITY -> {
                            val quality: Any = if (dataScheme.isEditable(index)
                            ) stringValue(index, "gnss_worst_quality") else kotlin.Double.NEGATIVE_INFINITY
                            panel = TextPanel(dataScheme, dataScheme.getAlias(index), quality, index)
                        }

                        AttributeType.GNSS_BEST_QUALITY -> {
                            val quality: Any = if (dataScheme.isEditable(index)
                            ) stringValue(index, "gnss_best_quality") else kotlin.Double.NEGATIVE_INFINITY
                            panel = TextPanel(dataScheme, dataScheme.getAlias(index), quality, index)
                        }

                        // intValue uses Int.MAX_VALUE as its "no value" marker.
                        AttributeType.GNSS_NUM_OF_SATS -> {
                            val label = dataScheme.getAlias(index)
                            val satellites: Number = if (dataScheme.isEditable(index)
                            ) intValue(index, "gnss_num_of_sats") else kotlin.Double.NEGATIVE_INFINITY
                            panel = TextPanel(dataScheme, label, satellites, index)
                        }

                        // doubleValue returns NEGATIVE_INFINITY when the item or the intent has no
                        // usable number.
                        AttributeType.GNSS_HDOP -> {
                            panel = NumberValuePanel(
                                dataScheme, index, UnitFormats.dop(),
                                if (dataScheme.isEditable(index))
                                    doubleValue(index, "gnss_hdop") else value
                            )
                        }

                        AttributeType.GNSS_PDOP -> {
                            panel = NumberValuePanel(
                                dataScheme, index, UnitFormats.dop(),
                                if (dataScheme.isEditable(index))
                                    doubleValue(index, "gnss_pdop") else value
                            )
                        }

                        // The key has no "gnss_" prefix, matching the key addNew writes for the
                        // maximal PDOP.
                        AttributeType.GNSS_MAXIMAL_PDOP -> {
                            panel = NumberValuePanel(
                                dataScheme, index, UnitFormats.dop(),
                                if (dataScheme.isEditable(index))
                                    doubleValue(index, "maximal_pdop") else value
                            )
                        }

                        AttributeType.GNSS_VDOP -> {
                            panel = NumberValuePanel(
                                dataScheme, index, UnitFormats.dop(),
                                if (dataScheme.isEditable(index))
                                    doubleValue(index, "gnss_vdop") else value
                            )
                        }

                        // Accuracy columns share the accuracy unit format; the key names match
                        // those written by addNew.
                        AttributeType.ACCURACY_HOR_MIN -> {
                            panel = NumberValuePanel(
                                dataScheme, index, UnitFormats.accuracy(),
                                if (dataScheme.isEditable(index))
                                    doubleValue(index, "accuracy_hor_min") else value
                            )
                        }

                        AttributeType.ACCURACY_HOR_MAX -> {
                            panel = NumberValuePanel(
                                dataScheme, index, UnitFormats.accuracy(),
                                if (dataScheme.isEditable(index))
                                    doubleValue(index, "accuracy_hor_max") else value
                            )
                        }

                        AttributeType.ACCURACY_HOR_AVG -> {
                            panel = NumberValuePanel(
                                dataScheme, index, UnitFormats.accuracy(),
                                if (dataScheme.isEditable(index))
                                    doubleValue(index, "accuracy_hor_avg") else value
                            )
                        }

                        AttributeType.ACCURACY_VER_MIN -> {
                            panel = NumberValuePanel(
                                dataScheme, index, UnitFormats.accuracy(),
                                if (dataScheme.isEditable(index))
                                    doubleValue(index, "accuracy_ver_min") else value
                            )
                        }

                        AttributeType.ACCURACY_VER_MAX -> {
                            panel = NumberValuePanel(
                                dataScheme, index, UnitFormats.accuracy(),
                                if (dataScheme.isEditable(index))
                                    doubleValue(index, "accuracy_ver_max") else value
                            )
                        }

                        AttributeType.ACCURACY_VER_AVG -> {
                            panel = NumberValuePanel(
                                dataScheme, index, UnitFormats.accuracy(),
                                if (dataScheme.isEditable(index))
                                    doubleValue(index, "accuracy_ver_avg") else value
                            )
                        }

                        // addNew always puts the project and layer names, so a new item gets both
                        // even when other metadata is missing.
                        AttributeType.PROJECT_NAME -> {
                            val label = dataScheme.getAlias(index)
                            panel = TextPanel(dataScheme, label, stringValue(index, "project_name"), index)
                        }

                        AttributeType.LAYER_NAME -> {
                            val label = dataScheme.getAlias(index)
                            panel = TextPanel(dataScheme, label, stringValue(index, "layer_name"), index)
                        }

                        else -> {
                        }
                    }
                } else {
                    // computed attribute
                    if (dataScheme.getAttribute(index) !is ComputedAttribute) {
                        // Any type outside the metadata range that is not a ComputedAttribute
                        // stops the build of the screen with an exception.
                        throw java.lang.IllegalArgumentException("Unsupported attribute type: $type")
                    }
                    // A stored item reuses its saved value and a new one asks the database to
                    // compute it from the feature and the layer; text that is not a number keeps
                    // NEGATIVE_INFINITY, e.g. "12.5" gives 12.5 but "abc" gives negative infinity.
                    if (startMode == StartMode.DB_ITEM) {
                        if (activeFeature.value(index) != null) {
                            value = activeFeature.value(index).toString().toDoubleOrNull() ?: value
                        }
                    } else {
                        val computed = itemIdError.getDb().calculateAttributeValue(
                            dataScheme.getAttribute(index) as ComputedAttribute,
                            activeFeature,
                            input
                        )
                        if (computed != null) {
                            value = computed.toDoubleOrNull() ?: value
                        }
                    }
                    Logger4.d("addAttributeToLayout($layout, $input, $index), label: "
                                + dataScheme.getAlias(index) + ", value: " + value)
                    // Length, perimeter and area get unit formatting; any other computed type is
                    // shown as the plain double.
                    panel = when (type) {
                        AttributeType.LENGTH, AttributeType.PERIMETER ->
                            NumberValuePanel(dataScheme, index, UnitFormats.length(), value)

                        AttributeType.AREA ->
                            NumberValuePanel(dataScheme, index, UnitFormats.area(), value)

                        else -> {
                            val label = dataScheme.getAlias(index)
                            TextPanel(dataScheme, label, value, index)
                        }
                    }
                }
            }
        }

        // A null panel, as for hidden or special columns, is ignored by addPanel.
        addPanel(panel, layout)
    }

    /**
     * An existing item's stored value is parsed from its string form, a new item's value comes
     * from the double extra; a missing, null or unparsable value yields NEGATIVE_INFINITY.
     */
    private fun doubleValue(index: Int, key: String): kotlin.Double {
        var value = kotlin.Double.NEGATIVE_INFINITY
        if (startMode == StartMode.DB_ITEM) {
            value = activeFeature.value(index)?.toString()?.toDoubleOrNull() ?: kotlin.Double.NEGATIVE_INFINITY
        } else if (intent.hasExtra(key)) {
            value = intent.getDoubleExtra(key, kotlin.Double.NEGATIVE_INFINITY)
        }
        return value
    }

    /**
     * Same rules as doubleValue, with Int.MAX_VALUE as the result for a missing or non-integer
     * value, e.g. a stored "7.5" gives Int.MAX_VALUE.
     */
    private fun intValue(index: Int, key: String): Int {
        var value = Int.MAX_VALUE
        if (startMode == StartMode.DB_ITEM) {
            value = activeFeature.value(index)?.toString()?.toIntOrNull() ?: Int.MAX_VALUE
        } else if (intent.hasExtra(key)) {
            value = intent.getIntExtra(key, Int.MAX_VALUE)
        }
        return value
    }

    /**
     * Never returns null: an absent stored value or a missing extra both give an empty string.
     */
    private fun stringValue(index: Int, key: String): String {
        return if (startMode == StartMode.DB_ITEM) {
            activeFeature.value(index)?.toString() ?: ""
        } else {
            if (!intent.hasExtra(key)) {
                ""
            } else {
                intent.getStringExtra(key) ?: ""
            }
        }
    }

    // Values of a feature by the column index of the layer's scheme.
    private fun GeoItem.value(index: Int): Any? = getValue(scheme.getScheme()!!.getName(index))

    /**
     * Maps the column index to its name in the layer's scheme; snapshot and storeCurrentState
     * write values by index through it.
     */
    private fun GeoItem.setValue(index: Int, value: Any?) = setValue(scheme.getScheme()!!.getName(index), value)

    // A new feature with the values of [source], ready to be stored as another one: without its
    // id, creation time and attachments.
    private fun copyFeature(source: GeoItem): GeoItem {
        // Only the value map is copied, so the copy carries no id and no geometry; the geometry is
        // set afterwards in onCreate.
        val copy = GeoItem()
        for ((column, value) in source.getValues()) {
            // Column names are compared ignoring case, so a column spelled in other case than the
            // constant is skipped too.
            if (!column.equals(LayerScheme.COLUMN_CREATED, true) && !column.equals(LayerScheme.COLUMN_ATTACH, true)) {
                copy.setValue(column, value)
            }
        }
        return copy
    }

    // The build's layer scheme keeps no access level of an attribute: every attribute shown is
    // editable.
    private fun LayerScheme.isEditable(index: Int): Boolean = !getAttribute(index).isFlagged

    // Add attribute view to panel layout
    private fun addPanel(panel: PanelItem?, layout: LinearLayout) {
        // The panel is bound before its view is read, and it joins panels so panelAt, setMode and
        // validation reach it; it fills the layout's width.
        if (panel != null) {
            panel.bind(inflater)
            panels.add(panel)
            layout.addView(panel.view(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Extra menu entries depend on resource flags and on the layer's geometry type; both open
     * dialogs for itemDbId, which is -1 for an item that is not stored yet.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // parallel lines menu
        if (ResourceUtils.getBool(R.bool.param_support_parallel_lines)) {
            // check if current item supports parallel line creation
            if (listOf(GeometryType.LINESTRING, GeometryType.MULTILINESTRING)
                    .contains(scheme.getGeometryType())
            ) {
                // Offered only for line layers.
                MenuHelper.addMenuItem(this, menu, R.string.create_parallel_lines)
                    .setOnMenuItemClickListener { onParallelClick(it) }
            }
        }

        if (ResourceUtils.getBool(R.bool.param_support_offset_polygon_edges)) {
            // check if current item supports offset of polygon edges
            if (listOf(GeometryType.POLYGON, GeometryType.MULTIPOLYGON)
                    .contains(scheme.getGeometryType())
            ) {
                // Offered only for polygon layers.
                MenuHelper.addMenuItem(this, menu, R.string.offset_polygon_edges)
                    .setOnMenuItemClickListener { onOffsetClick(it) }
            }
        }

        return true
    }

    private fun onParallelClick(item: MenuItem): Boolean {
        // Returning true marks the menu click as handled.
        ParallelLinesDialog.show(this, scheme, itemDbId)
        return true
    }

    private fun onOffsetClick(item: MenuItem): Boolean {
        OffsetEdgesDialog.show(this, scheme, itemDbId)
        return true
    }

    /**
     * Runs after onCreate has rebuilt the panels, so the snapshot taken in onSaveInstanceState can
     * be pushed back into them. Values that failed validation when saved were left out of it, so
     * their panels get null.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // refresh all panels
        savedState?.let {
            restoreFeature(it)
        }
    }

    @Subscribe
    fun onEvent(event: AppEvents.Request) {
        // Only the request with code 512 is handled; its result returns to onActivityResult, where
        // the "exported_file" path is added as a photo.
        if (event.code() == 512L) {
            RequestLauncher.launch(this, 512)
        }
    }

    override fun onStop() {
        super.onStop()
        // release all temporary variables
        if (isFinishing) {
            // A stop while going to the background keeps the map item; only a finishing activity
            // removes what saveFeature registered.
            releaseTemp()
        }
    }

    /**
     * savedState lives in the companion, so it outlives this instance; snapshot(false) keeps a
     * half-filled form without validating it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // save current view mode
        outState.putInt("mode", viewMode!!.ordinal)

        // save current state
        savedState = snapshot(false)
    }

    override fun onDestroy() {
        // Unregisters first, matching the registration at the start of onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // Cleared only when the activity really ends; a destroy for recreation keeps it for the
        // new instance.
        if (isFinishing) {
            savedState = null
        }
    }

    /**
     * In EDIT mode the back key never leaves the screen directly: it either returns to NORMAL or
     * asks first, and always reports the press as handled.
     */
    override fun handleBackPress(event: CustomActivity.BackPressType): Boolean {
        if (viewMode == PanelItem.ViewMode.EDIT) {
            // leave edit mode directly if nothing changed, otherwise ask first
            if (snapshot(false)?.getValues()?.all { (k, v) -> activeFeature.getValue(k)?.toString() == v?.toString() } == true
                && (!intent.getBooleanExtra("is_recorded", false) || panelAttachments.isUnchanged())
            ) {
                // Values are compared as strings, so a panel's 5 and a stored "5" count as equal;
                // only keys present in the snapshot are compared. A null snapshot, or changed
                // attachments of a recorded item, leads to the confirmation dialog instead.
                discard()
            } else {
                // On confirmation the edits are dropped and the mode goes back to NORMAL, or a new
                // item's screen closes.
                app.ConfirmDialog(this, app.ConfirmDialog.Kind.QUESTION)
                    .setMessage(ResourceUtils.getString(R.string.discard_changes))
                    .setCallback { _, _, _ -> discard(); true }.show()
            }
            return true
        }

        // default behaviour
        return super.handleBackPress(event)
    }

    // Show the feature on the map fragment
    private fun saveFeature(fragment: MapFragment) {
        // Registers a SingleFeatureItem holding this item's id in the shared LayerMapItems store,
        // then draws a simplified geometry on the fragment's own content and redraws it.
        val content = fragment.content()
        val item = SingleFeatureItem(itemIdError, scheme)
        val ids = IdList()
        ids.add(itemDbId)
        item.setIds(ids)

        val store = LayerMapItems
        // releaseTemp removes the item under the same key when the activity finishes.
        store.addItem("MAP_ITEM_SINGLE_FEATURE", item)

        // Simplification runs on geometry.copy() with tolerance 110.0 and the flag true; the
        // painter draws the result.
        val geometry = GeometryTools.simplify(activeFeature.geometry!!.copy(), 110.0, true)
        content.addLayer(ItemsPainter(geometry))

        // repaint
        content.redraw()
    }

    /**
     * Release all temporary map items.
     */
    private fun releaseTemp() {
        // Pairs with the addItem call in saveFeature, using the same key.
        LayerMapItems.removeItem("MAP_ITEM_SINGLE_FEATURE")
    }

    /**
     * Returns whether the database accepted the feature; any exception is logged and reported as
     * false.
     */
    private fun storeCurrentState(feature: GeoItem): Boolean {
        var stored: Boolean
        try {
            // For an existing item the feature gets the stored id and is updated; activeFeature is
            // replaced only on success, so the NORMAL view and later comparisons show what was
            // stored.
            if (startMode != StartMode.ADD_NEW) {
                feature.id = itemDbId
                stored = itemIdError.updateItem(scheme, feature)
                if (stored) {
                    activeFeature = feature
                }
            } else {
                val dataScheme = scheme.getScheme()
                // A new item gets the current time in its creation column when the scheme has one;
                // a negative index means the column is absent.
                if (dataScheme != null && dataScheme.getCreatedIndex() >= 0) {
                    feature.setValue(dataScheme.getCreatedIndex(), DateFormats.dateTimeFormat.format(Date()))
                }
                stored = itemIdError.insertItem(scheme, feature)
            }
            // The project content is refreshed after an update or an insert, whatever the result.
            itemIdError.refreshContent()
        } catch (e: java.lang.Exception) {
            Logger4.e(e, "storeCurrentState($feature)")
            stored = false
        }
        return stored
    }

    // Set values of the feature into the panels
    private fun restoreFeature(feature: GeoItem) {
        // Pushes each column value into the panel with the same index; columns without a panel are
        // skipped.
        val count = scheme.getScheme()!!.size()
        for (i in 0 until count) {
            panelAt(i)?.setValue(feature.value(i))
        }
        // The attachments panel is reloaded from the feature's attachments column.
        panelAttachments.setContent(attachmentList(feature))
    }

    /**
     * Linear search returning the first panel with that column index, or null for a column without
     * a panel.
     */
    private fun panelAt(index: Int): PanelItem? {
        for (panel in panels) {
            if (panel.index() == index) {
                return panel
            }
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Called first for every request code, before the code is dispatched.
        ResultTracker.onResult()
        when (requestCode) {
            512 -> {
                // A missing or blank exported path is ignored quietly; only a failed add shows an
                // error.
                if (resultCode == RESULT_OK && data != null) {
                    val path = data.getStringExtra("exported_file")
                    if (!path.isNullOrBlank()) {
                        if (!panelAttachments.addAttachmentFile(File(path), Attachment.Type.PHOTO)) {
                            Notifier.showGenericError()
                        }
                    }
                }
            }

            10019 -> {
                // A cancelled pick shows nothing; a missing URI or a failed copy into the cache
                // shows the generic error.
                if (resultCode == RESULT_OK) {
                    val uri = data?.data
                    if (uri != null) {
                        val file = MediaPicker.copyToCache(this, uri)
                        if (file != null) {
                            panelAttachments.addAttachmentFile(file, Attachment.Type.AUDIO)
                            return
                        }
                    }
                    Notifier.showGenericError()
                }
            }

            10021 -> {
                if (resultCode == RESULT_OK && data != null) {
                    // Entries that fail to copy are dropped quietly; the error appears only when
                    // none of them could be copied.
                    val files = ArrayList<File>()
                    for (entry in MediaPicker.pickedEntries(data)) {
                        val file = MediaPicker.copyToCache(this, entry.uri())
                        if (file != null) {
                            files.add(file)
                        }
                    }
                    if (files.isNotEmpty()) {
                        for (file in files) {
                            panelAttachments.addAttachmentFile(file, Attachment.Type.PHOTO)
                        }
                    } else {
                        Notifier.showGenericError()
                    }
                }
            }

            10025 -> {
                if (resultCode == RESULT_OK) {
                    val uri = data?.data
                    if (uri != null) {
                        val file = MediaPicker.copyToCache(this, uri)
                        if (file != null) {
                            // Same flow as the audio case, added as VIDEO.
                            panelAttachments.addAttachmentFile(file, Attachment.Type.VIDEO)
                            return
                        }
                    }
                    Notifier.showGenericError()
                }
            }

            10027 -> {
                if (resultCode == RESULT_OK) {
                    // Only the first output of the external app is attached; its URI must be a
                    // file URI, because File(URI) throws IllegalArgumentException for any other
                    // scheme.
                    val output = ExternalApps.Result(resultCode, data).outputs().firstOrNull()
                    if (output != null) {
                        panelAttachments.addAttachmentFile(File(URI(output.uri())), Attachment.Type.OTHER)
                        return
                    }
                    Notifier.showGenericError()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Show required mode.
     */
    private fun showMode(viewMode: PanelItem.ViewMode) {
        // Title, buttons and visibility follow the new mode, and the fragment change is committed
        // in one transaction.
        this.viewMode = viewMode
        refreshTitle()
        setupButtonsBar(buttonsBar)
        setupButtonsPanel(panelButtons)
        val transaction = supportFragmentManager.beginTransaction()
        when (viewMode) {
            PanelItem.ViewMode.NORMAL -> {
                // A locked project gets no buttons from setupButtonsBar, so the bar is hidden.
                if (buttonsBar.buttonCount > 0) {
                    buttonsBar.visible()
                } else {
                    buttonsBar.gone()
                }
                panelButtons.gone()
                mapFrame.visible()
                transaction.show(mapFragment)
            }

            PanelItem.ViewMode.EDIT -> {
                buttonsBar.gone()
                panelButtons.visible()
                mapFrame.gone()
                transaction.hide(mapFragment)
            }

            else -> {
            }
        }
        transaction.commit()

        if (viewMode == PanelItem.ViewMode.NORMAL) {
            // Refilling the panels from activeFeature drops any unsaved edits, which is how cancel
            // and back restore the stored values.
            restoreFeature(activeFeature)
            KeyboardHelper.hideKeyboard(this)
        } else {
            // Edit mode also opens the attachments panel for changes.
            panelAttachments.enableEditing()
        }

        // set mode to all panels
        if (startMode == StartMode.DB_ITEM || startMode == StartMode.ADD_NEW) {
            // Panels get the mode last, after their values have been restored.
            val size = panels.size
            for (i in 0 until size) {
                panels[i].setMode(this.viewMode!!)
            }
        }
    }

    /**
     * NORMAL mode shows the layer title when that flag is set, else the value of the layer's
     * primary attribute, else the geometry label; EDIT mode shows "add new item" for a new feature
     * and "edit" otherwise.
     */
    private fun refreshTitle() {
        if (viewMode == PanelItem.ViewMode.NORMAL) {
            val dataScheme = scheme.getScheme()
            val titleAttribute = scheme.getPrimaryAttributeId()
            val title: String
            if (ResourceUtils.getBool(R.bool.param_item_detail_title_as_layer)) {
                title = scheme.getTitle()
            } else if (titleAttribute.isNotEmpty() && dataScheme != null) {
                val index = dataScheme.indexOfName(titleAttribute)
                val value = activeFeature.value(index)
                // A primary attribute without a value falls back to the geometry label.
                title = if (value != null) {
                    val attribute = dataScheme.getAttributes(true).firstOrNull { it.getName().equals(titleAttribute, true) }
                    if (attribute == null) {
                        value.toString()
                    } else {
                        value.toString()
                    }
                } else {
                    AttributeType.GEOMETRY.label()
                }
            } else {
                title = AttributeType.GEOMETRY.label()
            }
            ToolbarUtils.setToolbarTitle(this, title)
            return
        }
        if (viewMode == PanelItem.ViewMode.EDIT) {
            if (startMode == StartMode.ADD_NEW) {
                ToolbarUtils.setToolbarTitle(this, ResourceUtils.getString(com.dradenia.locus.core.R.string.add_new_item))
                return
            }
            ToolbarUtils.setToolbarTitle(this, ResourceUtils.getString(R.string.edit))
        }
    }

    // Delete files of attachments removed from the item
    private fun addPanelsFromList(pastItems: List<Attachment>) {
        // Must run after storeCurrentState has replaced activeFeature; before that both lists
        // would be the same and nothing would be deleted.
        val currentItems = attachmentList(activeFeature)
        val currentPaths = HashSet<String>()
        for (a in currentItems) {
            currentPaths.add(a.getPath())
        }
        for (a in pastItems) {
            // Example: past [a.jpg, b.jpg], current [a.jpg] leaves only b.jpg as a candidate,
            // deleted only when the counter allows it.
            if (!currentPaths.contains(a.getPath())) {
                if (attachmentCounter!!.canDelete(a.getPath())) {
                    val attFile = attachmentCounter!!.path(a.getPath())
                    val file = File(attFile)
                    // A delete that fails is only logged; the save itself still counts as done.
                    if (file.exists() && !file.delete()) {
                        Logger4.w("Failed to physically delete attachment $attFile")
                    }
                }
            }
        }
    }

    /**
     * Also runs from onAttachmentsChanged in NORMAL mode; there the EDIT block at the end is
     * skipped and the screen stays as it is.
     */
    private fun confirmChanges() {
        val logger = LogCategory.default
        // The debug message is built only when the default log category lets DEBUG through.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "confirmChanged(), startMode: $startMode, editMode: $viewMode"
            )
        }

        // get current list of attachments
        val pastItems = attachmentList(activeFeature)

        // Validation failure, with the invalid panels shaken, leaves the form open without saving.
        val fs = snapshot(true)
        if (fs == null) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(log, null), "confirmChanges(), confirm, invalid feature")
            }
            return
        }

        // pastItems was read before this call because storeCurrentState may replace activeFeature;
        // a failed store returns early and deletes no files.
        if (!storeCurrentState(fs)) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    null, LogFormatter.format(log, null),
                    "confirmChanges(), confirm, problem with storing to DB"
                )
            }
            return
        }
        addPanelsFromList(pastItems)

        // if required set feature ID to new item
        if (startMode == StartMode.ADD_NEW) {
            AppContext.mapSession.selection.disableSelectionMode()
            val id = fs.id
            // -1 is the marker onCreate gives a new item, so here the insert did not report an id.
            if (id == -1L) {
                val log = LogCategory.default
                if (log.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null, LogFormatter.format(log, null),
                        "confirmChanges(), unable to locate inserted ID"
                    )
                }
            } else {
                fs.id = id
                FeatureEditor.store(scheme, fs)
            }
        }

        // switch panel to preview
        if (viewMode == PanelItem.ViewMode.EDIT) {
            // A new item was handed to FeatureEditor above already, so store runs at most once per
            // save.
            if (startMode != StartMode.ADD_NEW) {
                FeatureEditor.store(scheme, fs)
            }
            // For an existing item activeFeature now holds the stored id, which the change event
            // carries.
            EventBus.getDefault().post(
                ChangeEvents.OnDbItemChanged(
                    scheme.getId(), activeFeature.id,
                    ChangeEvents.OnDbItemChanged.ChangeType.EDITED
                )
            )
            // Leaves EDIT mode, and closes the screen for a new item.
            discard()
        }
    }

    // Leave edit mode
    private fun discard() {
        // Going to NORMAL refills the panels from activeFeature, so unsaved edits are lost.
        showMode(PanelItem.ViewMode.NORMAL)
        KeyboardHelper.hideKeyboard(this)

        // new item is not kept open
        if (startMode == StartMode.ADD_NEW) {
            finish()
        }
    }

    /**
     * Builds a new GeoItem from the panels. With checkValid every visible, non-hidden,
     * non-special attribute must have a valid panel or null is returned. Without it, invalid
     * values are simply left unset, which is how back-press comparison and state saving take a
     * snapshot of half-filled forms.
     */
    private fun snapshot(checkValid: Boolean): GeoItem? {
        Logger4.d("generateNewFeature($checkValid)")
        val scheme = this.scheme.getScheme()
            ?: throw java.lang.IllegalStateException("generateNewFeature(), scheme does not exists")
        // Every invalid panel is shaken before null is returned, not only the first one found.
        if (checkValid) {
            // check if all panels are valid
            var itemsValid = true
            val count = scheme.size()
            for (i in 0 until count) {
                if (!(scheme.getAttribute(i).isFlagged || i == scheme.getIdColumnIndex())
                    && !listOf(scheme.getCurrentIndex(), scheme.getAttachmentsIndex(), scheme.getCreatedIndex())
                        .contains(i)
                    && !scheme.getAttribute(i).isFlagged
                ) {
                    val p = panelAt(i)
                    // A missing panel for a regular column makes the whole snapshot null.
                    if (p == null) {
                        Logger4.d("generateNewFeature(true), unable to find correct panel for index: $i")
                        return null
                    }

                    if (!p.validate(true).isValid) {
                        Logger4.d("generateNewFeature(), invalid attribute: $i")
                        val held = p.view()
                        val animation = Animations.shake()
                        animation.start()
                        held.animation = animation
                        itemsValid = false
                    }
                }
            }

            // if something invalid, exit
            if (!itemsValid) {
                return null
            }
        }

        // create collector item
        val fs = GeoItem()
        val count = scheme.size()
        for (i in 0 until count) {
            if (scheme.getAttribute(i).isFlagged || i == scheme.getIdColumnIndex()) {
                continue
            }

            // The first matching branch wins; a negative special index matches no loop index, so
            // an absent column never takes these branches.
            when (i) {
                // we always use same geometry
                scheme.getCurrentIndex() ->
                    fs.geometry = activeFeature.geometry

                // attachments
                scheme.getAttachmentsIndex() ->
                    fs.setValue(i, AttachmentCounter.encode(panelAttachments.getAttachments()).text())

                // creation time is kept
                scheme.getCreatedIndex() ->
                    fs.setValue(i, activeFeature.value(i))

                else -> {
                    // regular attribute, store correct value into object
                    val p = panelAt(i)
                    if (p == null) {
                        Logger4.d("generateNewFeature($checkValid), unable to find correct panel for index:$i")
                        return null
                    }
                    val (isValid, value) = p.validate(false)
                    Logger4.d("generateNewFeature($checkValid), panel: ${p.index()}, vis: ${p.visibility()}"
                                + ", isValid: $isValid, value: $value")
                    // An invalid value is left unset rather than stored as null.
                    if (isValid) {
                        fs.setValue(i, value)
                    }
                }
            }
        }

        // return prepared data
        return fs
    }

    /**
     * Called on each showMode; reset clears the earlier buttons. Buttons exist only in NORMAL mode
     * of an unlocked project, while the click listener is always installed.
     */
    private fun setupButtonsBar(bar: ButtonsBar) {
        bar.reset()
        if (viewMode == PanelItem.ViewMode.NORMAL && !itemIdError.isLocked()) {
            if (ResourceUtils.getBool(R.bool.param_show_geometry_btn_feature_detail)) {
                // The button id 8807 opens the map, 8802 edits attributes, 8801 edits the
                // geometry, 8805 starts guiding and 8806 deletes, as dispatched in onClick.
                bar.createButton(8807L, R.drawable.ic_map)
            }
            bar.createButton(8802L, R.drawable.ic_edit)
            // The geometry button's icon follows the feature's geometry type.
            bar.createButton(8801L, IconSet.forType(LayerHelper.geometryType(activeFeature.geometry)).icon())
            // Guiding and delete need a stored item, so a new one never gets them.
            if (startMode != StartMode.ADD_NEW) {
                if (ResourceUtils.getBool(R.bool.param_allow_guiding_point)) {
                    if (activeFeature.geometry != null && activeFeature.geometry!!.pointCount() > 0) {
                        bar.createButton(8805L, R.drawable.ic_guide_on)
                    }
                }
                bar.createButton(8806L, R.drawable.ic_delete)
            }
        }

        // Requests access to this layer in the opened project when the user picks unlock in the
        // warning.
        val onUnlock = CustomDialog.OnButtonClick { _, _, _ ->
            LayerAccess.request(this, itemIdError, scheme.id())
            true
        }
        bar.setButtonsClickListener(object : ButtonsBar.ButtonsClickListener {

            // layer has to be editable, otherwise offer to unlock it
            private fun checkEditable(): Boolean {
                // A layer that is not editable shows the locked-layer warning, with unlock offered
                // through onUnlock, and the action stops.
                if (!scheme.isEditable()) {
                    LayerHelper.showLockedLayerWarning(this@ItemDetailActivity, scheme.isLocked(), onUnlock)
                    return false
                }
                return true
            }

            override fun onClick(id: Long, button: ImageButton) {
                if (id == 8807L) {
                    onMapClick()
                    return
                }
                if (id == 8802L) {
                    if (checkEditable()) {
                        showMode(PanelItem.ViewMode.EDIT)
                        return
                    }
                } else if (id == 8801L) {
                    // The geometry is handed to the main activity's edit controller and then shown
                    // on the map.
                    if (checkEditable()) {
                        (ActivityProvider.getMainActivity()!! as MainActivityGis).editController()
                            .editGeometry(scheme.id(), activeFeature)
                        onMapClick()
                        return
                    }
                } else if (id == 8805L) {
                    // The guiding target is named after the current toolbar title and placed at
                    // the geometry's centroid.
                    val target = activeFeature.geometry?.centroid()?.let {
                        ProfileRecord(supportActionBar!!.title.toString(), Location2(it.latitude(), it.longitude()))
                    }
                    if (target == null) {
                        Notifier.showMessage(ResourceUtils.getString(R.string.unknown_problem))
                    }
                    GuidingHelper.start(target!!, this@ItemDetailActivity, false)
                    return
                } else if (id == 8806L && checkEditable()) {
                    // The default title is R.string.item, a space and the feature id; when
                    // findItemsById finds the item, the primary attribute's value is used if
                    // present.
                    val defaultTitle = ResourceUtils.getString(R.string.item) + ' ' + activeFeature.id
                    val ids = IdList()
                    ids.add(itemDbId)
                    val result = itemIdError.findItemsById(scheme, ids)
                    val message = if (!result.isEmpty()) activeFeature.getValue(scheme.getPrimaryAttributeId())?.toString() ?: defaultTitle else defaultTitle
                    // On confirmation the item is deleted by itemDbId, the project content
                    // refreshed and the screen closed.
                    ConfirmDialog(this@ItemDetailActivity, ConfirmDialog.Type.DELETE)
                        .setTitle(message)
                        .setOnConfirm { _, _, _ ->
                            itemIdError.deleteItem(scheme, itemDbId)
                            itemIdError.refreshContent()
                            finish()
                            true
                        }
                        .show()
                }
            }

            override fun onLongClick(id: Long, button: ImageButton) {
            }
        })
    }

    private fun setupButtonsPanel(panel: ButtonsPanel) {
        // Save validates and stores through confirmChanges; cancel only leaves edit mode.
        panel.setButton(-1, ResourceUtils.getString(R.string.save)) {
            confirmChanges()
            false
        }
        panel.setButton(-2, ResourceUtils.getString(R.string.cancel)) {
            discard()
            false
        }
    }

    private fun attachmentList(f: GeoItem?): List<Attachment> {
        // Reads the attachment list from the feature; a null feature throws NullPointerException.
        return FeatureAttachments.of(f!!)
    }

    fun onAttachmentsChanged() {
        // In NORMAL mode an attachment change is saved at once; in EDIT mode it waits for Save.
        if (viewMode == PanelItem.ViewMode.NORMAL) {
            confirmChanges()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AttributeEvents.Selected) {
        // Only a PanelFilter at the event's column index is updated, first its value and then its
        // display.
        val panel = panels.firstOrNull { it.index() == event.attributeIndex } as? PanelFilter
        if (panel != null) {
            panel.update(event.enumerationId)
            panel.refresh(event.enumerationId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RecreateEvent) {
        // Recreation passes through onSaveInstanceState, so the current form values survive in
        // savedState.
        recreate()
    }

    /**
     * Constants travel as ordinals in the "mode" extra, so start, addNew and onCreate rely on this
     * order.
     */
    private enum class StartMode {
        DB_ITEM, // existing item
        ADD_NEW // new item
    }

    data class OnEnumerationSelected(val attributeIndex: Int, val enumerationId: String)

    /**
     * A single instance posted on EventBus; onEvent(RecreateEvent) recreates the activity.
     */
    object RecreateEvent

    /**
     * savedState is shared by every instance of this activity, so it holds the state of one screen
     * at a time.
     */
    companion object {

        // state saved before the activity is recreated
        private var savedState: GeoItem? = null

        /**
         * Opens the detail only from a visible activity and for an item whose geometry passes
         * GeometryValidator; the unique id is split on '|' in onCreate.
         */
        fun start(activity: AppActivity?, item: DbItem?) {
            if (activity != null && activity.isActivityVisible()) {
                if (item != null && item.geometry() != null && GeometryValidator(item.geometry()!!).isValid) {
                    val intent = Intent(activity, ItemDetailActivity::class.java)
                    intent.putExtra("mode", StartMode.DB_ITEM.ordinal)
                    intent.putExtra("itemDbId", item.uniqueId())
                    activity.startActivity(intent)
                    return
                }
                Logger4.d("show($activity, $item), incorrect Database item: '$item'")
                return
            }
            Logger4.d("show($activity, $item), incorrect activity: '$activity'")
        }

        fun addNewFromTrack(activity: ToolbarActivity?, layerId: String, track: TrackRecord) {
            // The track's points become a geometry, and are also passed for metadata; isRecorded
            // is true so cached attachments join the new item.
            addNew(
                activity,
                layerId,
                GeometryConverter.toGeometry(track.points(), false) as Geometry?,
                track.points(),
                true
            )
        }

        fun addNew(
            activity: android.app.Activity?,
            layerId: String,
            geometry: Geometry?,
            points: List<Location2>,
            isRecorded: Boolean,
            useMetadataFeature: Boolean = false
        ) {
            Logger4.d("showAddNew($activity, $layerId, $geometry, "
                        + points.joinToString(transform = LocationLabel) + ", $isRecorded)")
            // Without an activity a coded error 20051 is shown and nothing is stored.
            if (activity == null) {
                Logger4.w("showAddNew($activity, $layerId, $geometry, $points, $isRecorded), invalid activity")
                Notifier.showCodedError(20051, ResourceUtils.getString(R.string.unknown_problem))
                return
            }

            // A null or invalid geometry, or an empty point list, ends with the invalid-geometry
            // error below.
            if (geometry != null && GeometryValidator(geometry).isValid && !points.isEmpty()) {
                val database = ProjectManager.get().openedProject()!!
                val layer = database.getLayerDb(layerId)!!
                // Static metadata such as GNSS and accuracy figures is computed from the points,
                // together with the project name and the layer title.
                val metadata = LayerHelper.computeStaticAttributes(points, database.getName(), layer.getTitle())
                val dataScheme = layer.getScheme()!!

                // no attributes to fill, store item directly
                if (dataScheme.getAttributes(false).size == 0) {
                    saveTrackQuietly(database, layer, geometry, isRecorded, metadata)
                    return
                }

                // -1 tells onCreate that no feature's values are to be copied.
                val metadataFeatureId = if (useMetadataFeature) FeatureEditor.lastMetadataFeatureId(layer) else -1L
                val intent = Intent(activity, ItemDetailActivity::class.java)
                intent.putExtra("mode", StartMode.ADD_NEW.ordinal)
                intent.putExtra("layer_id", layerId)
                intent.putExtra("geometry", GeometryCodec.encode(geometry))
                intent.putExtra("metadata_feature_id", metadataFeatureId)
                intent.putExtra("is_recorded", isRecorded)
                // Only valid numbers are put; missing extras make doubleValue return
                // NEGATIVE_INFINITY later.
                if (NumberUtils.isValid(metadata.accuracyHorMin)) {
                    intent.putExtra("accuracy_hor_min", metadata.accuracyHorMin as Serializable?)
                }
                if (NumberUtils.isValid(metadata.accuracyHorMax)) {
                    intent.putExtra("accuracy_hor_max", metadata.accuracyHorMax as Serializable?)
                }
                if (NumberUtils.isValid(metadata.accuracyHorAvg)) {
                    intent.putExtra("accuracy_hor_avg", metadata.accuracyHorAvg as Serializable?)
                }
                if (NumberUtils.isValid(metadata.accuracyVerMin)) {
                    intent.putExtra("accuracy_ver_min", metadata.accuracyVerMin as Serializable?)
                }
                if (NumberUtils.isValid(metadata.accuracyVerMax)) {
                    intent.putExtra("accuracy_ver_max", metadata.accuracyVerMax as Serializable?)
                }
                if (NumberUtils.isValid(metadata.accuracyVerAvg)) {
                    intent.putExtra("accuracy_ver_avg", metadata.accuracyVerAvg as Serializable?)
                }
                if (!metadata.gnssQuality.isNullOrBlank()) {
                    intent.putExtra("gnss_quality", metadata.gnssQuality)
                }
                if (!metadata.gnssWorstQuality.isNullOrBlank()) {
                    intent.putExtra("gnss_worst_quality", metadata.gnssWorstQuality)
                }
                if (!metadata.gnssBestQuality.isNullOrBlank()) {
                    intent.putExtra("gnss_best_quality", metadata.gnssBestQuality)
                }
                val satellites = metadata.gnssNumOfSats
                // The count is put unless it equals Int.MAX_VALUE, which intValue also uses for
                // "no value"; a null count is put as a null extra.
                if (satellites == null || satellites != Int.MAX_VALUE) {
                    intent.putExtra("gnss_num_of_sats", metadata.gnssNumOfSats as Serializable?)
                }
                if (NumberUtils.isValid(metadata.gnssHdop)) {
                    intent.putExtra("gnss_hdop", metadata.gnssHdop as Serializable?)
                }
                if (NumberUtils.isValid(metadata.gnssPdop)) {
                    intent.putExtra("gnss_pdop", metadata.gnssPdop as Serializable?)
                }
                if (NumberUtils.isValid(metadata.gnssMaximalPdop)) {
                    intent.putExtra("maximal_pdop", metadata.gnssMaximalPdop as Serializable?)
                }
                if (NumberUtils.isValid(metadata.gnssVdop)) {
                    intent.putExtra("gnss_vdop", metadata.gnssVdop as Serializable?)
                }
                // Project and layer names are always put, unlike the numeric metadata.
                intent.putExtra("project_name", metadata.projectName)
                intent.putExtra("layer_name", metadata.layerName)
                activity.startActivity(intent)
                return
            }

            Logger4.w("showAddNew($activity, $layerId, $geometry, $points, $isRecorded), invalid geometry")
            // Code 20052 is shown with the invalid-geometry reason formatted with an empty
            // argument and trimmed.
            Notifier.showCodedError(
                20052,
                ResourceUtils.format(R.string.invalid_geometry_reason, "").trim { it <= ' ' }
            )
        }

        /**
         * Stores a feature for a layer without editable attributes: geometry, creation time,
         * cached attachments if recorded, then each metadata value whose column exists. Failures
         * are reported with the generic error; an exception during insert is only logged and
         * counts as not stored.
         */
        private fun saveTrackQuietly(
            database: Project,
            layer: LayerDb,
            geometry: Geometry,
            isRecorded: Boolean,
            metadata: LayerHelper.ComputedStaticAttributes
        ) {
            val dataScheme = layer.getScheme()
            if (dataScheme == null) {
                Logger4.w("saveTrackQuietly($database, $layer, $geometry, $isRecorded), null LayerScheme")
                return
            }
            val feature = GeoItem()
            // The geometry is checked again, since this method does not rely on its caller.
            if (!GeometryValidator(geometry).isValid) {
                Logger4.w("saveTrackQuietly($database, $layer, $geometry, $isRecorded), invalid geometry: '$geometry'")
                return
            }
            feature.geometry = geometry
            // Always stamped with the current time, through the created column constant.
            feature.setValue(LayerScheme.COLUMN_CREATED, DateFormats.dateTimeFormat.format(Date()))
            if (isRecorded) {
                addCachedAttachments(feature, layer)
            }

            metadata.gnssQuality?.takeIf { !it.isBlank() }?.let {
                putString(dataScheme, feature, AttributeType.GNSS_QUALITY, it)
            }
            metadata.gnssWorstQuality?.takeIf { !it.isBlank() }?.let {
                putString(dataScheme, feature, AttributeType.GNSS_WORST_QUALITY, it)
            }
            metadata.gnssBestQuality?.takeIf { !it.isBlank() }?.let {
                putString(dataScheme, feature, AttributeType.GNSS_BEST_QUALITY, it)
            }
            putInt(dataScheme, feature, AttributeType.GNSS_NUM_OF_SATS, metadata.gnssNumOfSats)
            putDouble(dataScheme, feature, AttributeType.GNSS_HDOP, metadata.gnssHdop)
            putDouble(dataScheme, feature, AttributeType.GNSS_PDOP, metadata.gnssPdop)
            putDouble(dataScheme, feature, AttributeType.GNSS_MAXIMAL_PDOP, metadata.gnssMaximalPdop)
            putDouble(dataScheme, feature, AttributeType.GNSS_VDOP, metadata.gnssVdop)
            putDouble(dataScheme, feature, AttributeType.ACCURACY_HOR_MIN, metadata.accuracyHorMin)
            putDouble(dataScheme, feature, AttributeType.ACCURACY_HOR_MAX, metadata.accuracyHorMax)
            putDouble(dataScheme, feature, AttributeType.ACCURACY_HOR_AVG, metadata.accuracyHorAvg)
            putDouble(dataScheme, feature, AttributeType.ACCURACY_VER_MIN, metadata.accuracyVerMin)
            putDouble(dataScheme, feature, AttributeType.ACCURACY_VER_MAX, metadata.accuracyVerMax)
            putDouble(dataScheme, feature, AttributeType.ACCURACY_VER_AVG, metadata.accuracyVerAvg)
            putString(dataScheme, feature, AttributeType.PROJECT_NAME, metadata.projectName)
            putString(dataScheme, feature, AttributeType.LAYER_NAME, metadata.layerName)

            var stored = false
            try {
                stored = database.insertItem(layer, feature)
                database.refreshContent()
            } catch (e: java.lang.Exception) {
                Logger4.w("Problem saving new empty feature to the DB")
            }
            // Selection mode is turned off whether or not the insert succeeded.
            AppContext.mapSession.selection.disableSelectionMode()
            if (!stored) {
                Notifier.showGenericError()
                Logger4.w("showAddNew(), storing empty feature to DB failed")
            }
        }

        private fun putDouble(
            dataScheme: LayerScheme,
            feature: GeoItem,
            attribute: AttributeType,
            value: kotlin.Double?
        ) {
            // The column is looked up by the enum constant's name, e.g. GNSS_HDOP writes the
            // column named "GNSS_HDOP"; a null or invalid number or a missing column writes
            // nothing.
            if (value != null && NumberUtils.isValid(value) && dataScheme.indexOfName(attribute.name) >= 0) {
                feature.setValue(attribute.name, value)
            }
        }

        private fun putInt(dataScheme: LayerScheme, feature: GeoItem, attribute: AttributeType, value: Int?) {
            // Int.MAX_VALUE is treated as no value, matching intValue and addNew.
            if (value != null && value != Int.MAX_VALUE && dataScheme.indexOfName(attribute.name) >= 0) {
                feature.setValue(attribute.name, value)
            }
        }

        private fun putString(dataScheme: LayerScheme, feature: GeoItem, attribute: AttributeType, value: String?) {
            // Null or blank strings are skipped, so no empty text is written.
            if (value != null && !value.isBlank() && dataScheme.indexOfName(attribute.name) >= 0) {
                feature.setValue(attribute.name, value)
            }
        }

        // Move cached attachments into the project and attach them to the feature
        private fun addCachedAttachments(feature: GeoItem, layer: LayerDb) {
            // Each cached attachment is copied first, so the encoded list written to the
            // attachments column points at the project copies; one whose copy failed keeps its
            // cache path.
            val list = LayerHelper.loadAttachments()
            for (a in list) {
                copyAttachmentToProject(a)
            }
            feature.setValue(
                LayerScheme.COLUMN_ATTACH,
                AttachmentCounter.encode(list).text()
            )
        }

        private fun copyAttachmentToProject(a: Attachment) {
            try {
                // The destination is the project folder's absolute path, "/" and the file name,
                // e.g. a cached p1.jpg becomes <project dir>/p1.jpg.
                val fileName = FileUtils2.fileName(a.getPath())
                val database = ProjectManager.get().openedProject()!!
                val fileDest = database.getProjectDir().absolutePath + "/" + fileName
                val attNew = File(fileDest)

                // cache file
                val cacheFile = File(a.getPath())
                FileUtils2.copyFile(cacheFile, attNew)
                // The URL is switched only after a successful copy, because an IOException skips
                // the rest of this block.
                a.url = attNew.path

                // remove cache file
                FileUtils2.delete(LayerHelper.attachmentFile(cacheFile.path))
            } catch (e: java.io.IOException) {
                // Only IOException is caught and logged; any other exception reaches the caller.
                Logger4.e(e, "attachmentFromCacheToProject(..)")
            }
        }
    }
}
