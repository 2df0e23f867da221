/*
 * Keeps one MapLayer in the shared map content, together with its map ID, alias, opacity, blend
 * mode and, for offline sources, extra data and visible web-service layer names. The MapLayer is
 * built lazily by getOrCreateMapLayer, which resolves mapId through LayerIdCodec and falls back to
 * the default online provider. syncSettings copies settings back from the live layer and runs
 * before it is detached or replaced, so those settings carry over to the next instance.
 * applyMapLayer pushes the settings and inserts the layer into map content. XML hooks and
 * readObject/writeObject persist the state, with version 2 adding the alias.
 */
package o

import android.content.Intent
import android.graphics.PorterDuff
import com.dradenia.locus.core.gis.R
import java.util.ArrayList
import java.util.UUID
import org.simpleframework.xml.Element
import org.simpleframework.xml.core.Commit
import app.Logger4

/**
 * Layer that displays a single map.
 *
 * @property mapId ID of map layer
 */
class LayerMap(
		id: String = UUID.randomUUID().toString(),
		mapId: String = LayerIdCodec.defaultMapId()
) : Layer(id, LayerType.MAP_BASIC) {

	companion object {
		const val DEFAULT_FLAGS = 8
	}

	// ID of this layer
	override var layerId: String = id

	/**
	 * Key handed to LayerIdCodec.create; inside this class it changes only in changeMapLayer and
	 * readObject.
	 */
	@field:Element(name = "mapId")
	var mapId: String = mapId
		private set

	@field:Element(name = "alias", required = false)
	private var alias: String = ""

	/**
	 * Percent value; setOpacity keeps it within 0..100.
	 */
	@field:Element(name = "opacity")
	private var opacity = 100

	/**
	 * Starts from a preference value read at construction and may be null.
	 */
	@field:Element(name = "blendMode", required = false)
	private var blendMode: PorterDuff.Mode? = PreferenceReader.readEnum(
			PorterDuff.Mode::class.java,
			ResourceHelper.getString(R.string.param_layer_map_blend_mode))

	// map layer itself
	var mapLayer: MapLayer? = null
		/**
		 * Each new non-null layer gets the stored opacity and blend mode, so assigning a layer is
		 * enough to carry settings over.
		 */
		private set(value) {
			field = value
			value?.let { it.applySettings(opacity, blendMode) }
		}

	// extra data of the offline map source
	private var extraData = ByteArray(0)

	private var pendingSourceName = ""

	/**
	 * Web service layers.
	 */
	@field:Element(name = "wsLayers", required = false, type = ArrayList::class)
	private var wsLayers: List<String>? = null

	/**
	 * The alias wins when it is not blank; otherwise reading the name may create the map layer
	 * through getOrCreateMapLayer.
	 */
	override val displayName: String
		get() = when {
			alias.isNotBlank() -> alias
			else -> when (val layer = getOrCreateMapLayer()) {
				is OnlineMapLayer -> layer.provider.name
				is MapLayerLocal, is OfflineMapLayer -> layer.name
				else -> ResourceHelper.getString(R.string.unknown_problem)
			}
		}

	override val hasMapId: Boolean
		get() = mapId.isNotEmpty()

	/**
	 * True only when a layer exists and the shared map content contains it; updateLayer relies on
	 * this.
	 */
	override val isAvailable: Boolean
		get() = mapLayer?.let { AppContext.getMapContent().containsLayer(it) } == true

	/**
	 * Returns top-left and bottom-right corners for local and offline layers; returns null for
	 * other layer types, or when a local layer has no source.
	 */
	override fun getBounds(): Array<Location2>? {
		when (val layer = getOrCreateMapLayer()) {
			is MapLayerLocal -> {
				val source = layer.getSource() ?: return null
				val bounds = source.getBounds().toBounds()
				return arrayOf(Location2(bounds.left, bounds.top), Location2(bounds.right, bounds.bottom))
			}
			is OfflineMapLayer -> {
				val source = layer.getSource()!!
				val bounds = source.getBounds().toBounds()
				return arrayOf(Location2(bounds.left, bounds.top), Location2(bounds.right, bounds.bottom))
			}
			else -> return null
		}
	}

	/**
	 * Clamps to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
	 */
	fun setOpacity(opacity: Int) {
		this.opacity = when {
			opacity < 0 -> 0
			opacity > 100 -> 100
			else -> opacity
		}
	}

	/**
	 * Records visible layer names before writing: flattened resolver names for WMS, the single
	 * selected layer for WMTS, otherwise null.
	 */
	override fun beforeXmlSerialization(extra: Map<String, Any?>) {
		super.beforeXmlSerialization(extra)

		val layer = getOrCreateMapLayer()
		val source = (layer as? OfflineMapLayer)?.getSource()

		wsLayers = source?.getDocument()?.let { document ->
			when (document) {
				is WmsService -> WmsLayerResolver.layers(document).flatten().map { it.name }
				is WmtsProvider -> document.getLayer()?.name?.let { listOf(it) }
				else -> null
			}
		}
	}

	/**
	 * Simple XML calls this once all fields are filled, so mapId and wsLayers are already loaded;
	 * each WMS layer becomes visible only if its name was saved, and WMTS gets the saved list as
	 * its selection.
	 */
	@Commit
	fun afterXmlDeserialization() {
		wsLayers?.let { visibleLayers ->
			val layer = getOrCreateMapLayer()
			when (val document = (layer as? OfflineMapLayer)?.getSource()?.getDocument()) {
				is WmsService -> {
					document.getLayers()
							.map { it.getLayerInfo() }
							.filterIsInstance<WmsLayer>()
							.forEach {
								document.setLayerVisible(it, visibleLayers.contains(it.name))
							}
				}
				is WmtsProvider -> document.setSelectedLayers(visibleLayers.toList(), null)
			}
		}
	}

	/**
	 * Internal layer creation.
	 */
	private fun getOrCreateMapLayer(): MapLayer? {
		if (mapLayer == null) {
			mapLayer = createMapLayer()
		}
		return mapLayer
	}

	private fun createMapLayer(): MapLayer {
		val content = AppContext.getMapContent()
		var layer: MapLayer? = LayerIdCodec.create(mapId, content, false)

		// add standard layer if previous one was not found
		if (layer == null) {
			// Fallback when mapId no longer resolves; assumes the registry's default provider can
			// always be added.
			layer = content.addOnlineLayer(MapProviderRegistry.get(MapProviderRegistry.defaultProviderId()), true)!!
		}

		// assign extra data if available
		if (layer is OfflineMapLayer && layer.getSource() != null) {
			val holder = layer.getSource()!!.getDocument()
			// The pending source name is registered once and then cleared, so a later recreation
			// does not register it again.
			if (!pendingSourceName.isBlank()) {
				MapProviderManager.addPending(holder, pendingSourceName)
				pendingSourceName = ""
			}
			// Extra data captured by syncSettings or readObject goes to the new document once,
			// then is emptied.
			if (extraData.isNotEmpty()) {
				holder.setExtraData(extraData)
				extraData = ByteArray(0)
			}
		}

		return layer
	}

	/**
	 * Import map layer.
	 *
	 * @param from source of import
	 * @param intent data for import
	 */
	fun importLayer(from: ImportSource, intent: Intent) {
		val content = AppContext.getMapContent()
		// On success the new layer replaces the current one and is inserted at this layer's
		// position in its parent group, which must exist.
		LayerImporter.importLayer(from, intent, content, object : LayerImporter.Callback {
			override fun onLayerImported(layer: MapLayer?) {
				if (layer == null) {
					ImportErrorNotifier.showError()
					return
				}
				changeMapLayer(layer)
				applyMapLayer(getParentGroup()!!.indexOf(this@LayerMap))
			}
		})
	}

	/**
	 * Set new map layer.
	 *
	 * @param layer map layer to set
	 */
	fun changeMapLayer(layer: MapLayer) {
		// Setting the same layer again only logs a warning; going on would detach the very layer
		// being set.
		if (layer == mapLayer) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.WARN.priority) {
				Logger4.w(null, LogFormatter.format(logger, null),
						"onMapChanged($layer), trying to set identical layer!")
			}
			return
		}
		// Detaching first syncs settings from the old layer, so its opacity and blend mode pass to
		// the new one through the mapLayer setter.
		detachMapLayer()

		mapId = LayerIdCodec.idOf(layer)
		mapLayer = layer

		// reset extra data
		extraData = ByteArray(0)
	}

	/**
	 * Apply map layer.
	 *
	 * @param index specify ordinal of the layer inside map
	 * @param replace define if already same layer should be replaced
	 * @return `true` if layer applied
	 */
	fun applyMapLayer(index: Int, replace: Boolean = false): Boolean {
		var result: MapLayer?

		// sync settings with actual instance from map
		syncSettings()

		// if previous lLayer should be replaced
		if (replace) {
			mapLayer?.detach()
			mapLayer = null
		}

		// add layer to selected map content
		result = getOrCreateMapLayer()
		if (result != null) {
			// set settings to map layer
			result.applySettings(opacity, blendMode)

			// add after creation
			if (AppContext.getMapContent().isSingleLayerMode()) {
				AppContext.getMapContent().addLayer(result, 0, false, false)
			} else {
				AppContext.getMapContent().addLayer(result, index, true, false)
			}
		}

		return (result != null)
	}

	/**
	 * Detach current imported map.
	 */
	fun detachMapLayer() {
		// sync settings
		syncSettings()

		// remove current map
		AppContext.getMapContent().remove(mapLayer, true)
		mapLayer = null
	}

	/**
	 * Does nothing without a layer; otherwise opacity is clamped through setOpacity and extraData
	 * is replaced by the document's current data or emptied.
	 */
	fun syncSettings() {
		mapLayer?.let { layer ->
			// refresh opacity
			setOpacity(layer.settings.opacity)

			// refresh blend mode
			blendMode = layer.settings.blendMode

			// refresh extra data
			extraData = if (layer is OfflineMapLayer && layer.getSource() != null) {
				layer.getSource()!!.getDocument().getExtraData()
			} else {
				ByteArray(0)
			}
		}
	}

	/**
	 * Flags are passed through unchanged to the map content.
	 */
	fun updateLayer(flags: Int) {
		if (!isAvailable) {
			return
		}

		// update layer
		AppContext.getMapContent().update(mapLayer, flags, false)
	}

	fun setAlias(alias: String) {
		this.alias = alias
	}

	/**
	 * Without a layer only a warning is logged; a missing source returns after the name is set,
	 * leaving sourceName and order unset.
	 */
	override fun fillListData(data: ListData) {
		val layer = getOrCreateMapLayer()
		if (layer == null) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.WARN.priority) {
				Logger4.w(null, LogFormatter.format(logger, null),
						"fillListData(), problem with item")
			}
			return
		}

		data.name = displayName

		when (layer) {
			is OnlineMapLayer -> {
				val provider = layer.provider
				data.sourceName = provider.getSourceName()
				data.order = provider.getOrder()
			}
			is MapLayerLocal -> {
				val source = layer.getSource()
				if (source == null) {
					val logger = LogCategory.default
					if (logger.minPriority.priority <= LogLevel.WARN.priority) {
						Logger4.w(null, LogFormatter.format(logger, null),
								"fillListData(), layer does not have defined source")
					}
					return
				}
				data.sourceName = (source.getSourceName())
				data.order = source.getCount()
			}
			is OfflineMapLayer -> {
				val source = layer.getSource()
				if (source == null) {
					val logger = LogCategory.default
					if (logger.minPriority.priority <= LogLevel.WARN.priority) {
						Logger4.w(null, LogFormatter.format(logger, null),
								"fillListData(), layer does not have defined source")
					}
					return
				}
				when (source.getDocument()) {
					is WmsService -> {
						// Joins the first name of each resolved group with ", ", e.g. groups [[a,
						// b], [c]] give "a, c".
						data.sourceName = WmsLayerResolver.layers(source.getDocument()!! as WmsService)
								.joinToString { it.first().name }
					}
					is WmtsProvider -> {
						// Uses the WMTS layer title, or the source name when no layer or title is
						// present.
						data.sourceName = (source.getDocument()!! as WmtsProvider).getLayer()?.title
								?: source.name
					}
					else -> {
						data.sourceName = source.name
					}
				}
				data.order = source.getCount()
			}
		}
	}

	/**
	 * Read data from object input.
	 *
	 * @param dataVersion version of data format
	 * @param dataIn      data input
	 */
	override fun readObject(dataVersion: Int, dataIn: ObjectReader) {
		// Field order must match writeObject: opacity, blend mode, layerId, mapId, then
		// length-prefixed extra data only for version above 0, and alias only from version 2.
		setOpacity(dataIn.readInt())
		blendMode = dataIn.readInt().toBlendMode()

		layerId = dataIn.readString()
		mapId = dataIn.readString()
		if (dataVersion > 0) {
			extraData = dataIn.readBytes(dataIn.readInt())
		}

		// read from version 2
		if (dataVersion >= 2) {
			alias = dataIn.readString()
		}
	}

	/**
	 * Write data to object output.
	 *
	 * @param dataOut data output
	 */
	override fun writeObject(dataOut: ObjectWriter) {
		// Always writes the version 2 layout reported by getVersion.
		dataOut.writeInt(opacity)
		dataOut.writeInt(blendMode.blendModeToInt())

		dataOut.writeString(layerId)
		dataOut.writeString(mapId)
		// The length comes before the bytes so readObject knows how many to read; an empty array
		// writes 0 and no bytes.
		dataOut.writeInt(extraData.size)
		dataOut.writeBytes(extraData)

		// written since version 2
		dataOut.writeString(alias)
	}

	/**
	 * Get version of data format.
	 */
	override fun getVersion(): Int = 2

	/**
	 * Equality uses only layerId and mapId; alias and display settings are ignored, and hashCode
	 * uses the same two fields.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is LayerMap) return false

		if (layerId != other.layerId) return false
		if (mapId != other.mapId) return false

		return true
	}

	override fun hashCode(): Int {
		var result = layerId.hashCode()
		result = 31 * result + mapId.hashCode()
		return result
	}

	override fun toString(): String {
		return "LayerMap(id=$layerId, mapId=$mapId)"
	}
}
