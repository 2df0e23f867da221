/*
 * Offsets the geometry of one layer item by a distance the user types, keeps the result as a
 * preview and writes it back to the database. The constructor reads the serialized layer and the
 * item id from the saved state and loads that item. Each edit of text sets loading, and once the
 * text has rested for one second a numeric value is turned into a new offset geometry. onValidate
 * checks the text, recomputes the geometry, saves it as a new item or into the loaded one
 * depending on dirty, stores the distance as the next starting value and clears the preview.
 */
package o

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dradenia.locus.core.R
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.greenrobot.eventbus.EventBus

class PolygonOffsetViewModel @Inject constructor(saved: SavedStateHandle) : BaseViewModel() {

    companion object

    // stored offset distance
    private val offsetDistance = FloatPreference("KEY_F_POLYGON_EDGES_OFFSET_DISTANCE", -1.0f)

    val layer: Layer
    val itemId: Long
    val bottomLayer: LayerItem

    init {
        // get arguments
        layer = saved.get<ByteArray>("layer")?.let {
            // A missing "layer" entry leaves null here, so the !! throws and the view model cannot
            // be built without a layer.
            ObjectReader(it).readStorable(Layer::class.java)
        }!!
        // A missing item id falls back to 0.
        itemId = saved["item_id"] ?: 0L
        // load item of the layer
        val database = Services.provider().database()!!
        bottomLayer = database.items().getItem(layer, itemId)
    }

    val geometry = MutableStateFlow<Geometry?>(null)
    val loading = MutableStateFlow(false)
    /**
     * The stored float becomes the start text, so a stored 2.5f shows as "2.5".
     */
    val text = ValidatedField.create(
        this,
        offsetDistance.resolveValue().toFloat().toString()
    )
    val dirty = MutableStateFlow(false)

    init {
        // register listener to text
        text.onEach {
            // Set on every change before the debounce, so loading stays true from the first edit
            // until the handler below runs.
            loading.value = true
        }.debounce(
            1_000
        ).onEach {
            // Text that does not parse, such as "abc", skips the computation but still clears
            // loading.
            if (text.value.toDoubleOrNull() != null) {
                updateToken()
            }
            loading.value = false
        }.launchIn(viewModelScope)
    }

    /**
     * Compute offset geometry of the item for the distance in the text.
     */
    private fun updateToken() {
        // The item geometry is held in 4326 (WGS84) and is moved into the database srid so the
        // distance is applied in that system's units.
        val byIdGeomType = Services.provider().database()!!.srid

        // prepare geometry
        val gtPolygon = GeometryUtils2.transform(bottomLayer.getGeometry()!!, 4326, byIdGeomType, false)

        // read params
        val distance = text.value.toDouble()

        // create offset geometry
        val numAttr = BufferParameters()
        numAttr.IconCompatParcelizer(1)
        numAttr.`MediaBrowserCompat$CustomActionResultReceiver`(2)
        numAttr.write(2)
        numAttr.read(1.0)
        // The result of buffer(0.0) is what gets offset, with distance passed unchanged from the
        // text.
        val offsetPoly = BufferOp.bufferOp(gtPolygon.buffer(0.0), distance, numAttr)

        // transform geometry back to WGS84
        GeometryUtils2.transform(offsetPoly, byIdGeomType, 4326, true)
        geometry.value = offsetPoly
    }

    private fun updateLayer() {
        // When dirty is true the loaded item is left untouched and a copy is inserted; otherwise
        // the loaded item gets the new geometry in place and an itemUpdated event is posted.
        if (dirty.value) {
            // insert copy of the item with the new geometry
            val copyAttrValues = LayerItem(layer.attributes()!!).apply {
                // Values are copied index by index from the loaded item, except the index equal to
                // first(), which is skipped, and the one equal to second(), which receives the
                // offset geometry.
                for (i in 0 until layer.attributes()!!.count()) {
                    when (i) {
                        layer.attributes()!!.first() -> continue
                        layer.attributes()!!.second() -> {
                            setGeometry(geometry.value)
                        }
                        else -> {
                            set(i, bottomLayer.get(i))
                        }
                    }
                }
            }

            // insert item into database
            Services.provider().database()!!.insertItem(layer, copyAttrValues)
        } else {
            val database = Services.provider().database()!!

            // update item in database
            database.updateItem(layer, bottomLayer.also {
                it.setGeometry(geometry.value)
            })

            // notify about geometry change
            EventBus.getDefault().post(LayerEvents.itemUpdated)
        }
    }

    /**
     * Check if we can proceed with saving.
     */
    private fun isValid(): Boolean {
        // The predicate returns true when the text is not a number, and that case is paired with
        // the field_value_is_not_valid message.
        return text.validate(TextValue.Resource(R.string.field_value_is_not_valid) to { value: String ->
            value.toDoubleOrNull() == null
        })
    }

    /**
     * Perform layer update using current offset distance.
     */
    fun onValidate() {
        if (isValid()) {
            // Recomputing here means a save made within the one-second debounce still uses the
            // current text rather than an older preview.
            updateToken()
            updateLayer()
            // The distance is stored only after the database write.
            offsetDistance.set(text.value.toFloat())
            DataRefresher.refreshAll()
            onDestroy()
        }
    }

    public override fun onDestroy() {
        // clear computed geometry
        geometry.value = null

        // perform super functionality
        super.onDestroy()
    }

}
