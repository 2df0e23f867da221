package app

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import o.LayerDbEditor
import o.LayerScheme
import o.LoadState
import o.Project
import o.SpatialiteDb
import o.SchemeAttribute
import o.AttributeType
import o.DefaultValueAttribute
import o.GeometryType
import o.LayerEvents
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Shared by the pages of a layer's screen: the layer they show ([model]) and the changes made to
 * it ([session]). The screen sets [setLayer] before its pages read it.
 */
class LayerViewModel : ViewModel() {

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    /** The attribute dialog changed the layer's attributes: they are stored and shown again. */
    @Subscribe
    fun onEvent(event: LayerEvents.AttributesChanged) {
        if (this::session.isInitialized) {
            session.project.saveProject()
            onAttributesChanged()
        }
    }

    lateinit var model: LayerModel
        private set

    lateinit var session: LayerSession
        private set

    private val _loadState = MutableLiveData<LoadState<Int>>()

    /** State of the layer's attributes: each change of them ends with [LoadState.Done]. */
    val loadState: LiveData<LoadState<Int>> = _loadState

    /** Sets the [layer] of [project] the pages show; [editable] when the screen may change it. */
    fun setLayer(project: Project, layer: LayerDb, editable: Boolean) {
        model = LayerModel(layer, editable, project)
        session = LayerSession(project, layer)
    }

    private var basics: LayerController? = null

    /** The layer of the screen whose view model is [screen], for its basics page. */
    fun basics(screen: LayerImportViewModel): LayerController =
            basics ?: LayerController(screen).also { basics = it }

    /** The labels page's model: the labels of the layer. */
    val labels: LabelsModel
        get() = LabelsModel(model.layer, session.project)

    /** Tells the pages that the layer's attributes changed. */
    fun onAttributesChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _loadState.value = LoadState.Done
        } else {
            _loadState.postValue(LoadState.Done)
        }
    }

    /** A page has shown the current attributes. */
    fun finishRefresh() {
        if (_loadState.value !is LoadState.Done) {
            _loadState.value = LoadState.Done
        }
    }
}

/** The layer a layer's screen shows. */
class LayerModel(val layer: LayerDb, private val editable: Boolean, private val project: Project? = null) {

    /** How the layer screen shows a layer: a stored one, a new empty one or one imported from a file. */
    enum class Type {
        DISPLAY,
        NEW_EMPTY,
        NEW_IMPORT
    }

    val scheme: LayerScheme?
        get() = layer.getScheme()

    val isEditable: Boolean
        get() = editable && layer.isEditable()

    val isLocked: Boolean
        get() = layer.isLocked()

    /** Attribute that titles the layer's features. */
    var primaryId: String
        get() = layer.getPrimaryAttributeId()
        set(value) {
            layer.setPrimaryAttributeId(value)
            project?.saveProject()
        }
}

/** Changes of a layer's attributes, stored in the layer's table and in its [project]. */
class LayerSession(val project: Project, private val layer: LayerDb? = null) {

    fun project(): Project = project

    /** The layer whose attributes change. */
    fun layer(): LayerDb = layer!!

    fun geometryType(): GeometryType? = layer().getScheme()?.getGeometryType()

    /** How the screen shows the layer: a stored one. */
    fun creationMode(): LayerModel.Type = LayerModel.Type.DISPLAY

    /** Makes the stored values of the attribute at [index] of [layer] match its definition. */
    fun refreshAttribute(layer: LayerDb, index: Int) {
        project.getDb().refreshLayer(layer)
    }

    /**
     * Gives [attribute] the type [type] (and [defaultValue]) and stores the project; [done] runs
     * after.
     */
    fun changeAttributeType(attribute: SchemeAttribute, type: AttributeType, defaultValue: Any?, done: () -> Unit) {
        attribute.setType(type)
        (attribute as? DefaultValueAttribute)?.setDefaultValue(defaultValue)
        project.saveProject()
        done()
    }

    /** What the pages offer. */
    class Ui(var menuVisible: Boolean = true)

    val ui = Ui()

    /** Adds [attribute] to the layer of [model] as a new column; false when it can't be added. */
    fun add(model: LayerModel, attribute: SchemeAttribute): Boolean {
        val done = LayerDbEditor(project, model.layer)
                .addColumn(attribute.getName(), attribute.getAlias(), attribute.getType()).getValue() == 1
        if (done) {
            project.saveProject()
        }
        return done
    }

    /** Removes the attribute at [index] of the layer of [model]; false when it can't be removed. */
    fun remove(model: LayerModel, index: Int): Boolean {
        val scheme = model.scheme ?: return false
        val name = scheme.getAttributeId(index)
        val db = project.getDataProvider() as? SpatialiteDb ?: return false
        if (!db.deleteColumn(model.layer.getId(), name)) {
            return false
        }
        scheme.removeAttribute(index)
        model.layer.removeAttribute(name)
        project.saveProject()
        return true
    }
}

/** The labels page's model: the labels of [layer] drawn on the map ([LabelSettings]). */
class LabelsModel(layer: LayerDb, project: Project) {
    val layer = LabelSettings(layer, project)
}

/** Labels of a layer's features on the map; each change is stored with the [project]. */
class LabelSettings(private val layerDb: LayerDb, private val project: Project) {

    private val labels get() = layerDb.getLabels()

    val scheme: LayerScheme?
        get() = layerDb.getScheme()

    /** Attribute whose values label the features, empty for no labels. */
    var labelAttribute: String
        get() = labels.attributeId
        set(value) = store { labels.attributeId = value }

    var size: Float
        get() = labels.size
        set(value) = store { labels.size = value }

    var textColor: Int
        get() = labels.color
        set(value) = store { labels.color = value }

    var outlineEnabled: Boolean
        get() = labels.strokeEnabled
        set(value) = store { labels.strokeEnabled = value }

    var outlineColor: Int
        get() = labels.strokeColor
        set(value) = store { labels.strokeColor = value }

    var backgroundEnabled: Boolean
        get() = labels.backgroundEnabled
        set(value) = store { labels.backgroundEnabled = value }

    var backgroundColor: Int
        get() = labels.backgroundColor
        set(value) = store { labels.backgroundColor = value }

    private fun store(change: () -> Unit) {
        change()
        project.saveProject()
    }
}
