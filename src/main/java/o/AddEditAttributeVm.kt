package o

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.LayerViewModel
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.AddEditAttributeDialog
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * View model of the dialog that adds an attribute to a layer or edits one ([attributeIndex] in the
 * layer's scheme, null for a new one). The layer is the one of [layerDbVm], the screen's model.
 */
class AddEditAttributeVm(
    private val attributeIndex: Int?,
    private val layerDbVm: LayerViewModel
) : DialogViewModel() {

    interface Factory {
        fun create(attributeIndex: Int?, layerDbVm: LayerViewModel): AddEditAttributeVm
    }

    object DefaultFactory : Factory {
        override fun create(attributeIndex: Int?, layerDbVm: LayerViewModel) = AddEditAttributeVm(attributeIndex, layerDbVm)
    }

    companion object {
        fun provideFactory(factory: Factory, attributeIndex: Int?, layerDbVm: LayerViewModel): ViewModelProvider.Factory =
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T = factory.create(attributeIndex, layerDbVm) as T
                }
    }

    private val scheme: LayerScheme?
        get() = layerDbVm.model.scheme

    /** The attribute edited, null for a new one. */
    val editedAttribute: StateFlow<SchemeAttribute?> = MutableStateFlow(attributeIndex?.let { scheme?.getAttribute(it) })

    val name = MutableStateFlow(editedAttribute.value?.getName() ?: "")
    val alias = MutableStateFlow(editedAttribute.value?.getAlias() ?: "")
    val type = MutableStateFlow(editedAttribute.value?.getType() ?: AttributeType.STRING)
    val defaultValue = MutableStateFlow("")
    val defaultDate = MutableStateFlow(DateAttribute.Default.CURRENT_TIME)
    val defaultDateOnly = MutableStateFlow(DateOnlyAttribute.Default.CURRENT_DATE)
    val defaultBoolean = MutableStateFlow(false)
    val enumerations = MutableStateFlow<List<EnumerationEntry>>(emptyList())
    val defaultEnumeration = MutableStateFlow("LAST_USED_ENUMERATION_ID")
    val status = MutableStateFlow(LayerAttribute.Status.VISIBLE)
    val required = MutableStateFlow(editedAttribute.value?.required ?: false)
    val dateAutoUpdate = MutableStateFlow(false)
    val dateOnlyAutoUpdate = MutableStateFlow(false)
    val crs = MutableStateFlow(CrsEntity(scheme?.getCrsId() ?: 4326, null, "EPSG", scheme?.getCrsId() ?: 4326, null, null))

    private val _nameError = MutableStateFlow<String?>(null)
    val nameError: StateFlow<String?> = _nameError

    private val _enumerationsError = MutableStateFlow<String?>(null)
    val enumerationsError: StateFlow<String?> = _enumerationsError

    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving

    private val _pageEvents = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    /** Pages the dialog is asked to move to. */
    val pageEvents: SharedFlow<Int> = _pageEvents

    /** Types of values the user types. */
    val availableTypes: List<AttributeType> = listOf(AttributeType.STRING, AttributeType.INTEGER,
            AttributeType.DOUBLE, AttributeType.DATE, AttributeType.DATE_ONLY, AttributeType.BOOLEAN,
            AttributeType.ENUM, AttributeType.AUTONUMBERING)

    /** Types measured from a feature's geometry. */
    val extraTypes: List<AttributeType> = listOf(AttributeType.LENGTH, AttributeType.AREA,
            AttributeType.PERIMETER, AttributeType.COORDINATE_X, AttributeType.COORDINATE_Y, AttributeType.COORDINATE_Z)

    /** Types of a feature's own properties. */
    val featurePropertyTypes: List<AttributeType> = listOf(AttributeType.PROJECT_NAME, AttributeType.LAYER_NAME)

    /** Name of [type] shown to the user. */
    fun getTypeName(type: AttributeType): String = type.name.lowercase().replace('_', ' ')
            .replaceFirstChar { it.uppercase() }

    /** Moves on from [page] when it is not the last of [pageCount]. */
    fun requestNextPage(page: AddEditAttributeDialog.Page, pageCount: Int) {
        if (page.ordinal < pageCount - 1) {
            _pageEvents.tryEmit(page.ordinal + 1)
        }
    }

    /**
     * Stores the attribute: a new one as a new column of the layer, an edited one with its new
     * label. The dialog closes when it is stored; a wrong name or missing enumerations stay shown.
     */
    fun confirm() {
        val name = name.value.trim()
        val scheme = scheme ?: return
        val edited = editedAttribute.value
        if (name.isEmpty()) {
            _nameError.value = ResourceUtils.getString(R.string.field_cannot_be_empty)
            return
        }
        if (edited == null && scheme.indexOf(name) >= 0) {
            _nameError.value = ResourceUtils.getString(R.string.name_already_in_use)
            return
        }
        _nameError.value = null
        if (edited == null && type.value == AttributeType.ENUM && enumerations.value.size < 2) {
            _enumerationsError.value = ResourceUtils.getString(R.string.add_at_least_two_options)
            return
        }
        _isSaving.value = true
        val stored = if (edited == null) {
            val attribute = SchemeAttribute(name, alias.value.trim().ifEmpty { name }, type.value)
            attribute.required = required.value && type.value.supportsRequired
            layerDbVm.session.add(layerDbVm.model, attribute)
        } else {
            edited.setAlias(alias.value.trim())
            edited.required = required.value && edited.getType().supportsRequired
            layerDbVm.session.project.saveProject()
            true
        }
        _isSaving.value = false
        if (stored) {
            layerDbVm.onAttributesChanged()
            close()
        } else {
            ErrorLogger.onFailure()
        }
    }
}
