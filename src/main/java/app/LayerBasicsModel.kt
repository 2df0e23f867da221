package app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider
import java.nio.charset.Charset
import o.Geometry
import o.LayerAccess
import o.LayerData
import o.LayerScheme
import o.Project
import o.SpatialiteDb
import o.RuleSet

/*
 * The model of the basics page of the layer screen (o.LayerBasicsFragment): the layer of the
 * screen ([LayerController]), its values ([LayerBasicsData]) and its data source ([LayerProvider]).
 */

/**
 * A page of the layer screen ([LayerImportActivity]) made from the layout [layoutId]: it is set up
 * in [onViewCreated] on the screen's layer ([controller]) and model ([model]).
 */
abstract class LayerPageFragment : o.BaseFragment() {

    abstract val layoutId: Int

    /** Called once the page's view is made. */
    open fun onViewCreated(savedInstanceState: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(savedInstanceState)
    }

    /** The model of the page: the layer of its screen and the screen's pages. */
    val model: LayerBasicsModel
        get() = LayerBasicsModel(requireActivity() as LayerImportActivity)

    /** The layer of the page's screen. */
    val controller: LayerController
        get() = model.controller
}

/** The layers list shows the project's layers again. */
fun AddLayerFragment.refresh() = listAdapter.reload()

/** The basics page's model on the layer [screen]: its layer ([controller]) and its pages. */
class LayerBasicsModel(private val screen: LayerImportActivity) {

    /** The layer of the screen, kept with the screen's pages' view model. */
    val controller: LayerController
        get() = ViewModelProvider(screen)[LayerViewModel::class.java].basics(screen.viewModel)

    /** Fills [spinner] with the charsets, [charset] chosen. */
    fun setupCharset(spinner: Spinner, charset: Charset) = screen.setupCharsetSpinner(spinner, charset)

    /** A new layer takes the geometry type chosen; the pages showing the layer show it again. */
    fun refreshLayer() {
        val type = controller.geomType
        val scheme = screen.viewModel.layer().shapeData()
        if (controller.mode != LayerModel.Type.DISPLAY && type != null && scheme != null) {
            scheme.addGeometry(if (scheme.getCurrentIndex() >= 0) scheme.getCurrentName() else ReservedColumn.GEOMETRY.name, type)
        }
        screen.refreshLabels()
        screen.refreshStyle()
    }

    /** The pages of the screen, by their ids. */
    fun fragments(): PagerTabAdapter = screen.adapter
}

/** The layer of a layer screen (its view model [screen]): how it's shown, its values and its source. */
class LayerController(private val screen: LayerImportViewModel) {

    /** The layer is being imported. */
    val loading: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(screen.importState()) { value = it is TaskState.Progress }
    }

    /** How the screen shows the layer. */
    val mode: LayerModel.Type
        get() = LayerModel.Type.valueOf(screen.mode().name)

    /** The file imported, empty for a stored or an empty layer. */
    val file: String
        get() = screen.filePath()

    /** Values of the layer. */
    val data: LayerBasicsData by lazy { LayerBasicsData(screen.database(), screen.layer()) }

    /** Data source of the layer: the project's database. */
    val provider: LayerProvider by lazy { LayerProvider(screen.database()) }

    /** Geometry type chosen for the layer, null for none. */
    var geomType: Geometry.Type? = null
}

/** Values of the layer [layer] of [project]: the stored layer's, or those of the new one. */
class LayerBasicsData(private val project: Project, private val layer: ImportLayer) {

    private val scheme: LayerScheme?
        get() = layer.shapeData()

    /** Name of the layer. */
    val layerName: String
        get() = layer.layerDb?.getTitle() ?: scheme?.name() ?: ""

    /** Alias of the layer, empty for none. */
    val alias: String
        get() = layer.layerDb?.getAlias() ?: ""

    /** Sets the alias of the stored layer, stored with the project. */
    fun setAlias(alias: String) {
        val lDb = layer.layerDb ?: return
        lDb.setAlias(alias)
        project.saveProject()
    }

    /** Charset of the layer's attributes. */
    val charset: Charset
        get() = layer.layerDb?.getEncoding() ?: layer.charset()

    /** The geometry of the layer's features: its column, type and CRS; null without a scheme. */
    val geomInfo: GeomInfo?
        get() = scheme?.let { GeomInfo(it) }

    /** Number of features of the stored layer, -1 when unknown. */
    val featuresNumber: Int
        get() = layer.layerDb?.getItemsCount() ?: -1

    /** Editing state of the stored layer (editable for a new one). */
    var status: LayerData.Status
        get() = LayerData.Status.values()[layer.layerDb?.getEditMode()?.ordinal ?: 0]
        set(value) {
            val lDb = layer.layerDb ?: return
            lDb.setEditMode(LayerDb.EditMode.values()[value.ordinal])
            project.saveProject()
            org.greenrobot.eventbus.EventBus.getDefault().post(o.LayerEvents.Changed(lDb))
        }

    /** Sets the name of the layer: the stored layer's title, or the name of the new one. */
    fun setName(name: String) {
        val lDb = layer.layerDb
        if (lDb != null) {
            lDb.setName(name)
            project.saveProject()
        } else {
            scheme?.setName(name)
        }
    }

    /** Sets the name of the new layer's scheme. */
    fun setLayerName(name: String) {
        scheme?.setName(name)
    }

    /** Sets the style of the stored layer. */
    fun setStyle(style: RuleSet) {
        val lDb = layer.layerDb ?: return
        lDb.setStyleMode(style)
        project.saveProject()
    }
}

/** The geometry of the features of a layer's [scheme]. */
class GeomInfo(private val scheme: LayerScheme) {

    /** CRS of the geometries, null when not set. */
    val crs: Int?
        get() = scheme.getCrs()

    /** Index of the geometry column, -1 for none. */
    val geomColumnIndex: Int
        get() = scheme.getCurrentIndex()

    /** Type of the geometries, null when not known. */
    val geomType: Geometry.Type?
        get() = scheme.getGeometryType()

    fun getColumnName(index: Int): String = scheme.getName(index)

    /** Sets the geometry column [name] and its [type]. */
    fun setGeomColumn(name: String, type: Geometry.Type) = scheme.addGeometry(name, type)
}

/** The data source of the layers of [project]: its database. */
class LayerProvider(private val project: Project) {

    /** CRS of new layers. */
    val defaultCrs: Int
        get() = Settings.getDefaultCrs().getValue().toInt()

    /** The project's own database gives full access, other sources none. */
    val accessMode: LayerAccess.Mode
        get() = if (project.getDataProvider() is SpatialiteDb) LayerAccess.Mode.FULL else LayerAccess.Mode.READ_ONLY

    /**
     * Renames the layer of [data] to [name], stored with the project; false when another layer of
     * the project has the name.
     */
    fun updateName(data: LayerBasicsData, name: String): Boolean {
        if (!name.equals(data.layerName, true) && project.isLayerNameUsed(name)) {
            o.Notifier.showNotice(com.dradenia.locus.core.gis.R.string.layer_name_already_exists)
            return false
        }
        data.setName(name)
        return true
    }
}
