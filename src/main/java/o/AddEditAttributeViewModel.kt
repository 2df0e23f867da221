/*
 * Holds the editable state of a dialog that adds a layer attribute or changes an existing one.
 * Each property is a MutableStateFlow, seeded from the scheme attribute found by attributeId, or
 * from fixed defaults when that ID is null. Flow chains started in init keep dependent fields
 * consistent: they clear errors, reset defaults after a type or item change, and couple auto fill
 * with the date and time defaults. confirm drives the dialog page by page: it validates the
 * current step, asks for the next page through sendEvent, and on the last step converts, updates
 * or creates the attribute through the layer session, with save writing every property. Results
 * from the enumeration editor and the coordinate system picker arrive through EventBus
 * subscriptions, so the instance registers itself on construction and unregisters in onCleared.
 */
package o

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.LayerModel
import app.LayerSession
import com.dradenia.locus.gis.gui.layerDb.AddEditAttributeDialog
import com.dradenia.locus.gis.gui.layerDb.style.StyleFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * View model of the dialog that adds a new layer attribute or edits an existing one.
 */
class AddEditAttributeViewModel(
    private val attributeId: Int?,
    private val session: LayerSession
) : BaseViewModel() {

    /**
     * Edited attribute, `null` when a new attribute is created.
     */
    val attribute: MutableStateFlow<SchemeAttribute?> = MutableStateFlow(
        attributeId?.let { session.layer().getScheme()!!.getAttribute(it) })

    /**
     * Name of the attribute.
     */
    val name = MutableStateFlow(attribute.value?.getName() ?: "")

    /**
     * Description of the attribute.
     */
    val description = MutableStateFlow(attribute.value?.getAlias() ?: "")

    /**
     * Type of the attribute.
     */
    val type = MutableStateFlow(attribute.value?.getType() ?: AttributeType.STRING)

    /**
     * Default value of the attribute as text.
     */
    val defaultValue = MutableStateFlow(
        (attribute.value as? DefaultValueAttribute)?.defaultValue()?.toString() ?: "")

    /**
     * Default value of the date and time attribute.
     */
    val defaultTime = MutableStateFlow(
        (attribute.value as? DateTimeAttribute)?.defaultTime() ?: DateAttribute.Default.CURRENT_TIME)

    /**
     * Default value of the date attribute.
     */
    val defaultDate = MutableStateFlow(
        (attribute.value as? DateOnlyAttribute)?.defaultDate() ?: DateOnlyAttribute.Default.CURRENT_DATE)

    /**
     * Default state of the boolean attribute.
     */
    val defaultState = MutableStateFlow((attribute.value as? BooleanAttribute)?.defaultState() ?: false)

    /**
     * List of items used for enumeration.
     */
    val enumItems: MutableStateFlow<List<EnumerationEntry>> = MutableStateFlow(
        (attribute.value as? EnumAttribute)?.items() ?: emptyList())

    /**
     * Name of the default enumeration item.
     */
    val defaultEnumItem = MutableStateFlow(
        (attribute.value as? EnumAttribute)?.defaultItem() ?: "LAST_USED_ENUMERATION_ID")

    /**
     * Flag if the attribute is required.
     */
    val required = MutableStateFlow(attribute.value?.required ?: false)

    /**
     * Editability of the attribute.
     */
    val editability = MutableStateFlow(attribute.value?.status ?: LayerAttribute.Status.VISIBLE)

    /**
     * Auto fill flag of the date and time attribute.
     */
    val timeAutoFill = MutableStateFlow((attribute.value as? DateTimeAttribute)?.isAutoFill() ?: true)

    /**
     * Auto fill flag of the date attribute.
     */
    val dateAutoFill = MutableStateFlow((attribute.value as? DateOnlyAttribute)?.isAutoFill() ?: true)

    /**
     * Coordinate system used by computed attributes.
     */
    val coordinateSystem: MutableStateFlow<CrsEntity> = MutableStateFlow(
        requireNotNull(
            CrsHelper.getManager().findById(
                (attribute.value as? ComputedAttribute)?.crsCode()
                    ?: session.layer().getScheme()!!.getCrsId()
            )
        )
    )

    /**
     * Flag that is true while the type of the attribute is being changed.
     */
    val typeChangeInProgress = MutableStateFlow(false)

    /**
     * Error message related to the name of the attribute.
     */
    val nameError = MutableStateFlow<String?>(null)

    /**
     * Error message related to the enumeration items.
     */
    val enumError = MutableStateFlow<String?>(null)

    /**
     * List of simple types, which can be selected.
     */
    val basicTypes: List<AttributeType> = run {
        // DATE_ONLY is offered only when this boolean resource is true; takeIf yields null
        // otherwise and listOfNotNull drops it, so the remaining types keep their order without a
        // gap.
        val dateOnlyEnabled = ResourceUtils.getBoolean(
            com.dradenia.locus.core.gis.R.bool.param_enable_attr_type_date_only)
        listOfNotNull(
            AttributeType.STRING,
            AttributeType.INTEGER,
            AttributeType.DOUBLE,
            AttributeType.DATE,
            AttributeType.DATE_ONLY.takeIf { dateOnlyEnabled },
            AttributeType.BOOLEAN,
            AttributeType.ENUM,
            AttributeType.AUTONUMBERING)
    }

    /**
     * List of types computed from the geometry, which can be selected.
     */
    val geometryTypes: List<AttributeType> = run {
        // Both resource flags gate whole groups of geometry derived types, using the same takeIf
        // plus listOfNotNull pattern as basicTypes.
        val accuracyEnabled = ResourceUtils.getBoolean(
            com.dradenia.locus.core.gis.R.bool.param_enable_attr_type_accuracy)
        val gnssEnabled = ResourceUtils.getBoolean(
            com.dradenia.locus.core.gis.R.bool.param_enable_attr_type_gnss)
        // The offered computed types follow the session's geometry type: points get coordinates,
        // lines get a length, and polygons get area and perimeter, each with optional GNSS and
        // accuracy types. Any other geometry type yields an empty list, which also removes
        // computed candidates from isTypeAllowed.
        when (session.geometryType()) {
            GeometryType.POINT,
            GeometryType.MULTIPOINT -> {
                listOfNotNull(
                    AttributeType.COORDINATE_X,
                    AttributeType.COORDINATE_Y,
                    AttributeType.COORDINATE_Z,
                    AttributeType.GNSS_QUALITY2.takeIf { gnssEnabled },
                    AttributeType.GNSS_NUM_OF_SATS.takeIf { gnssEnabled },
                    AttributeType.GNSS_HDOP.takeIf { gnssEnabled },
                    AttributeType.GNSS_PDOP.takeIf { gnssEnabled },
                    AttributeType.GNSS_VDOP.takeIf { gnssEnabled },
                    AttributeType.ACCURACY_HOR_AVG.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_VER_AVG.takeIf { accuracyEnabled })
            }
            GeometryType.LINESTRING,
            GeometryType.MULTILINESTRING -> {
                listOfNotNull(
                    AttributeType.LENGTH,
                    AttributeType.GNSS_WORST_QUALITY.takeIf { gnssEnabled },
                    AttributeType.GNSS_BEST_QUALITY.takeIf { gnssEnabled },
                    AttributeType.GNSS_MAXIMAL_PDOP.takeIf { gnssEnabled },
                    AttributeType.ACCURACY_HOR_MIN.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_HOR_MAX.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_HOR_AVG.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_VER_MIN.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_VER_MAX.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_VER_AVG.takeIf { accuracyEnabled })
            }
            GeometryType.POLYGON,
            GeometryType.MULTIPOLYGON -> {
                listOfNotNull(
                    AttributeType.AREA,
                    AttributeType.PERIMETER,
                    AttributeType.GNSS_WORST_QUALITY.takeIf { gnssEnabled },
                    AttributeType.GNSS_BEST_QUALITY.takeIf { gnssEnabled },
                    AttributeType.GNSS_MAXIMAL_PDOP.takeIf { gnssEnabled },
                    AttributeType.ACCURACY_HOR_MIN.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_HOR_MAX.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_HOR_AVG.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_VER_MIN.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_VER_MAX.takeIf { accuracyEnabled },
                    AttributeType.ACCURACY_VER_AVG.takeIf { accuracyEnabled })
            }
            else -> emptyList()
        }
    }

    /**
     * List of types which hold information about the project or the layer itself.
     */
    val layerInfoTypes: List<AttributeType> =
        if (ResourceUtils.getBoolean(com.dradenia.locus.core.gis.R.bool.param_enable_project_and_layer_attr_types)) {
            // PROJECT_NAME and LAYER_NAME are offered together, and only when this resource flag
            // is true.
            listOfNotNull(AttributeType.PROJECT_NAME, AttributeType.LAYER_NAME)
        } else {
            emptyList()
        }

    /**
     * Runs after every property initializer above; those initializers read attribute.value, so
     * attribute must stay declared first. Each chain below is collected in viewModelScope and ends
     * when the view model is cleared. Because a StateFlow hands its current value to each new
     * collector, every chain also runs once for the initial values.
     */
    init {
        // the enumeration editor and the coordinate system picker answer on the bus
        EventBus.getDefault().register(this)

        // validate name against other attributes of the layer
        combine(attribute, name) { attr, newName -> attr to newName }
            .onEach { (attr, newName) ->
                val message = ResourceUtils.getString(com.dradenia.locus.core.R.string.name_already_in_use)
                // A name counts as taken when the scheme finds an attribute with it, unless it
                // equals the edited attribute's own name. Example: while editing "depth", typing
                // "depth" gives no error, but typing another existing name sets the message.
                // Without a scheme the lookup is null and no error is set.
                nameError.value = if (session.layer().getScheme()?.findAttribute(newName) != null
                    && newName != attr?.getName()) message else null
            }
            .launchIn(viewModelScope)

        // Any new enumeration list clears the error that confirm raises for fewer than two items,
        // so the message disappears as soon as the items are edited.
        enumItems
            .onEach { enumError.value = null }
            .launchIn(viewModelScope)

        // changed type invalidates default value
        type
            .filter { it != attribute.value?.getType() }
            .onEach { defaultValue.value = "" }
            .launchIn(viewModelScope)

        // default item no longer in the list
        enumItems
            .map { items -> items.map { it.id } }
            .filter { !it.contains(defaultEnumItem.value) }
            .onEach { defaultEnumItem.value = "LAST_USED_ENUMERATION_ID" }
            .launchIn(viewModelScope)

        // Choosing a specific default time switches time auto fill off, and switching auto fill on
        // restores CURRENT_TIME in the next chain. The pair does not loop, because each chain
        // filters out the value the other writes and a StateFlow ignores an assignment of an equal
        // value.
        defaultTime
            .filter { it != DateAttribute.Default.CURRENT_TIME }
            .onEach { timeAutoFill.value = false }
            .launchIn(viewModelScope)

        timeAutoFill
            .filter { it }
            .onEach { defaultTime.value = DateAttribute.Default.CURRENT_TIME }
            .launchIn(viewModelScope)

        // Same coupling as the time pair, applied to the default date and dateAutoFill of the date
        // only attribute.
        defaultDate
            .filter { it != DateOnlyAttribute.Default.CURRENT_DATE }
            .onEach { dateAutoFill.value = false }
            .launchIn(viewModelScope)

        dateAutoFill
            .filter { it }
            .onEach { defaultDate.value = DateOnlyAttribute.Default.CURRENT_DATE }
            .launchIn(viewModelScope)
    }

    /**
     * Undoes the registration made in init; otherwise the bus would keep a reference to the
     * cleared view model and keep delivering events to it.
     */
    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Validate the current step and save changes made by user.
     */
    fun confirm(
            step: AddEditAttributeDialog.Page,
            stepCount: Int) {
        // Snapshot of the loaded attribute, null when adding. Together with attributeId it decides
        // below between type conversion, update and creation.
        val current = attribute.value

        // type of an existing attribute has changed, convert it first
        if (attributeId != null && current != null
                && type.value != current.getType()) {
            // Stays true until the session's callback finishes, so observers can tell that a
            // conversion is running.
            typeChangeInProgress.value = true
            val newType = type.value
            // The text default is converted to the new type before the call. Example: "12" becomes
            // 12 for INTEGER, "1.5" becomes 1.5 for DOUBLE, and "abc" becomes null for either; for
            // other types, blank text becomes null.
            val newDefaultValue: Any? = when (type.value) {
                AttributeType.INTEGER -> defaultValue.value.toIntOrNull()
                AttributeType.DOUBLE -> defaultValue.value.toDoubleOrNull()
                else -> defaultValue.value.let { if (it.isBlank()) null else it }
            }
            // The block runs as the session's callback after conversion. It reloads the attribute
            // by ID and copies the stored type and default, or enumeration items, back into the
            // fields. No other edited property is written in this call.
            session.changeAttributeType(current, newType, newDefaultValue) {
                val updated = session.layer().getScheme()!!.getAttribute(attributeId)
                type.value = updated.getType()
                if (updated is DefaultValueAttribute) {
                    defaultValue.value = updated.defaultValue()?.toString() ?: ""
                } else if (updated is EnumAttribute) {
                    enumItems.value = updated.items()
                    defaultEnumItem.value = updated.defaultItem() ?: "LAST_USED_ENUMERATION_ID"
                }

                // disable style rules bound to the changed attribute
                val style = session.layer().getStyleMode()
                (style as? RuleSet.Rules)?.rules
                    ?.filter { it.condition.getAttributeId() == attribute.value?.getName() }
                    ?.onEach { it.enabled = false }
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { EventBus.getDefault().post(StyleFragment.RulesChanged) }
                // Before this post, style rules whose condition names the attribute are switched
                // off, but only when the style mode is RuleSet.Rules. The match uses
                // attribute.value, which still holds the old attribute at that point. RulesChanged
                // is posted only when at least one rule matched, while AttributesChanged is posted
                // in every case.
                EventBus.getDefault().post(LayerEvents.AttributesChanged)
                attribute.value = updated
                // Cleared only after attribute holds the converted attribute, so a following
                // confirm compares type against the new type and skips this branch.
                typeChangeInProgress.value = false
            }
            return
        }

        // single step dialog, validate everything at once
        if (step == AddEditAttributeDialog.Page.NAME && stepCount == 1) {
            // In a one page dialog, the name is checked for blank and duplicate values and the
            // enumeration for at least two items, all in one pass, so both errors can show
            // together.
            nameError.value = if (name.value.isBlank()) {
                ResourceUtils.getString(com.dradenia.locus.core.R.string.field_cannot_be_empty)
            } else if (session.layer().getScheme()?.findAttribute(name.value) != null
                    && name.value != current?.getName()) {
                ResourceUtils.getString(com.dradenia.locus.core.R.string.name_already_in_use)
            } else {
                null
            }
            val message = ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.add_at_least_two_options)
            enumError.value = if (type.value == AttributeType.ENUM && enumItems.value.size < 2) message else null
            if (nameError.value == null && enumError.value == null) {
                // Re-enters with stepCount 0. The NAME checks need a stepCount above 1 and the
                // enumeration check needs the TYPE page, so none of them repeat, and step.ordinal
                // + 1 < 0 is false. Control therefore goes straight to updating or creating the
                // attribute.
                confirm(step, 0)
                return
            }
        } else {
            // In the multi-page flow each page validates only its own fields and returns on the
            // first error, which leaves the dialog on that page.
            if (step == AddEditAttributeDialog.Page.NAME && stepCount > 1 && name.value.isBlank()) {
                nameError.value = ResourceUtils.getString(com.dradenia.locus.core.R.string.field_cannot_be_empty)
                return
            }
            if (step == AddEditAttributeDialog.Page.NAME && stepCount > 1) {
                if (session.layer().getScheme()?.findAttribute(name.value) != null
                        && name.value != current?.getName()) {
                    nameError.value = ResourceUtils.getString(com.dradenia.locus.core.R.string.name_already_in_use)
                    return
                }
            }
            // An enumeration needs at least two items; the message stays until enumItems changes,
            // through the chain in init.
            if (step == AddEditAttributeDialog.Page.TYPE
                    && type.value == AttributeType.ENUM
                    && enumItems.value.size < 2) {
                enumError.value = ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.add_at_least_two_options)
                return
            }

            // not the last step yet
            if (step.ordinal + 1 < stepCount) {
                // Pages are taken in Page ordinal order. Example: with stepCount 3, ordinals 0 and
                // 1 request the next page, while ordinal 2 falls through to storing.
                sendEvent(AddEditAttributeDialog.NextPage)
                return
            }

            // store changes of an existing attribute
            if (attributeId != null && current != null) {
                // A computed attribute also gets its column expression rebuilt from the current
                // type and coordinate system before the generic save.
                if (current is ComputedAttribute) {
                    val attributes = session.layer().getScheme()
                    if (attributes != null) {
                        // The column index is looked up by the attribute's name, and
                        // refreshAttribute runs only when the layer has a scheme.
                        val index = attributes.indexOfName(current.getName())
                        session.refreshAttribute(session.layer(), index)
                    }
                    // The TEMP_GEOMETRY_NAME token is replaced by the scheme's getCurrentName().
                    // For types without an expression the value stays null, and the attribute
                    // receives an empty expression.
                    var expression: String? = null
                    val geometryExpression = computedExpression()
                    if (geometryExpression != null) {
                        val geometryColumn = session.layer().getScheme()!!.getCurrentName()
                        expression = geometryExpression.replace("TEMP_GEOMETRY_NAME", geometryColumn)
                    }
                    // The chosen coordinate system is registered in the project database before
                    // the column is rewritten; saveColumn gets the same name as both old and new
                    // name, so the column is not renamed here.
                    session.project().getDb().registerCrs(coordinateSystem.value, false)
                    LayerDbEditor(session.project(), session.layer())
                        .saveColumn(current.getName(), current.getName(), current.getType(), expression)
                    current.setExpression(expression ?: "")
                    current.setCrsCode(coordinateSystem.value.code)
                }
                // save writes the remaining edited properties, including a changed name, under the
                // unchanged ID.
                save(attributeId)
                return
            }

            // create a new attribute
            val columnName = if (session.creationMode() == LayerModel.Type.NEW_EMPTY) {
                // A layer in NEW_EMPTY creation mode gets its column without an expression.
                // Otherwise a computed type passes its expression with the TEMP_GEOMETRY_NAME
                // token already replaced.
                createColumn()
            } else {
                val geometryExpression = computedExpression()
                createColumn(
                    if (geometryExpression != null) {
                        val geometryColumn = session.layer().getScheme()!!.getCurrentName()
                        geometryExpression.replace("TEMP_GEOMETRY_NAME", geometryColumn)
                    } else {
                        null
                    }
                )
            }
            // columnName is null when createColumn failed. On success save has already run inside
            // createColumn, so this part only completes the computed settings.
            if (columnName != null) {
                var computed: ComputedAttribute? = null
                val created = session.layer().getScheme()?.findAttribute(columnName)
                if (created is ComputedAttribute) {
                    computed = created
                }
                if (computed != null) {
                    // A blank stored expression is filled from computedExpression, or with an
                    // empty string when that returns null.
                    if (computed.expression().isBlank()) {
                        val geometryExpression = computedExpression()
                        computed.setExpression(geometryExpression ?: "")
                    }
                    // The coordinate system is registered in the project database and recorded on
                    // the attribute. AttributesChanged is then posted again, after the post
                    // already sent by save.
                    session.project().getDb().registerCrs(coordinateSystem.value, false)
                    computed.setCrsCode(coordinateSystem.value.code)
                    EventBus.getDefault().post(LayerEvents.AttributesChanged)
                }
            }
        }
    }

    /**
     * Create a new column in the layer and save the attribute into it.
     * @return name of the created column or `null` if creation failed
     */
    private fun createColumn(expression: String? = null): String? {
        // The column name is derived from the display name by ColumnNameUtils; the display name
        // itself is applied afterwards by save through setName.
        val columnName = ColumnNameUtils.toColumnName(name.value)
        var result: String? = null
        val saved = FileDescriptor(session.project(), session.layer())
            .addAttribute(columnName, columnName, type.value, expression)
        // addAttribute returns a pair of a result code and the new attribute ID. Code 1 means
        // success, and the ID is passed to save. Codes 101 and 103 are shown as an invalid name on
        // the name field. Any other code is only logged as a failure and nothing is shown.
        if (saved.first == 1) {
            ErrorLogger.onSuccess()
            save(saved.second)
            result = columnName
        } else if (saved.first != 101 && saved.first != 103) {
            ErrorLogger.onFailure()
        } else {
            nameError.value = ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.attribute_invalid_name)
        }
        return result
    }

    /**
     * Write all edited properties into the attribute with given ID.
     */
    private fun save(attributeId: Int) {
        // Every field is written, not only the changed ones. The type checks below are separate
        // ifs, so an attribute matching several of these interfaces receives each matching group.
        session.layer().getScheme()!!.setName(attributeId, name.value)
        val saved = session.layer().getScheme()!!.getAttribute(attributeId)

        // set common properties
        saved.setAlias(description.value)
        saved.required = required.value
        saved.status = editability.value

        // set type specific properties
        if (saved is DefaultValueAttribute) {
            // Same conversion as in the type change branch: text that does not parse as the target
            // number type is stored as null, and so is blank text for other types.
            val value: Any? = when (type.value) {
                AttributeType.INTEGER -> defaultValue.value.toIntOrNull()
                AttributeType.DOUBLE -> defaultValue.value.toDoubleOrNull()
                else -> defaultValue.value.let { if (it.isBlank()) null else it }
            }
            saved.setDefaultValue(value)
        }
        if (saved is BooleanAttribute) {
            saved.setDefaultState(defaultState.value)
        }
        if (saved is DateTimeAttribute) {
            saved.setAutoFill(timeAutoFill.value)
            saved.setDefaultTime(defaultTime.value)
        }
        if (saved is DateOnlyAttribute) {
            saved.setAutoFill(dateAutoFill.value)
            saved.setDefaultDate(defaultDate.value)
        }
        if (saved is EnumAttribute) {
            saved.setItems(enumItems.value)
            // The LAST_USED_ENUMERATION_ID value is stored as null. A null default item read back
            // maps again to that value, both in the field initializer and in the conversion
            // callback.
            saved.setDefaultItem(
                if (defaultEnumItem.value != "LAST_USED_ENUMERATION_ID") defaultEnumItem.value else null)
        }

        // The map is refreshed and listeners are notified only after every property is set.
        app.MapManager.refresh()
        EventBus.getDefault().post(LayerEvents.AttributesChanged)
        finish()
    }

    /**
     * Get SQL expression computing value of the selected geometry based type.
     */
    private fun computedExpression(): String? {
        // Returns SQL text in which the quoted token TEMP_GEOMETRY_NAME names the geometry column;
        // confirm replaces it with the scheme's current name before saving a column. Types without
        // a geometry expression, including all basic types, give null.
        return when (type.value) {
            AttributeType.LENGTH ->
                "round(ST_Length(Transform(\"TEMP_GEOMETRY_NAME\", 4326), 1), 2)"
            AttributeType.AREA ->
                "round(Area(ST_Transform(CastToXY(\"TEMP_GEOMETRY_NAME\"), 3975)), 2)"
            AttributeType.PERIMETER ->
                "round(ST_Perimeter(Transform(\"TEMP_GEOMETRY_NAME\", 4326), 1), 2)"
            // X and Y are transformed into the selected coordinate system and rounded to the
            // number of decimals that CrsHelper.decimalPlaces gives for it, so changing the system
            // changes both the projection and the rounding. Z is read untransformed and rounded to
            // two places, like length, area and perimeter.
            AttributeType.COORDINATE_X ->
                "round(X(ST_Transform(CastToXY(\"TEMP_GEOMETRY_NAME\"), " +
                        "${coordinateSystem.value.code})), " +
                        "${CrsHelper.decimalPlaces(coordinateSystem.value.code)})"
            AttributeType.COORDINATE_Y ->
                "round(Y(ST_Transform(CastToXY(\"TEMP_GEOMETRY_NAME\"), " +
                        "${coordinateSystem.value.code})), " +
                        "${CrsHelper.decimalPlaces(coordinateSystem.value.code)})"
            AttributeType.COORDINATE_Z ->
                "round(Z(\"TEMP_GEOMETRY_NAME\"), 2)"
            else -> null
        }
    }

    /**
     * Check if given attribute type may be selected.
     */
    fun isTypeAllowed(candidate: AttributeType): Boolean {
        // The allowed set depends on the type of the stored attribute, not on the currently
        // selected one. After a conversion, that stored attribute is the converted one.
        val allowed = when (attribute.value?.getType()) {
            // adding mode => all types
            null -> basicTypes + geometryTypes + layerInfoTypes
            // Numeric, text and boolean attributes may switch among STRING, INTEGER, DOUBLE,
            // BOOLEAN and ENUM; dates switch only between DATE and DATE_ONLY; ENUM switches only
            // to STRING.
            AttributeType.INTEGER, AttributeType.DOUBLE -> listOf(
                AttributeType.STRING, AttributeType.INTEGER, AttributeType.DOUBLE,
                AttributeType.BOOLEAN, AttributeType.ENUM)
            AttributeType.STRING -> listOf(
                AttributeType.STRING, AttributeType.INTEGER, AttributeType.DOUBLE,
                AttributeType.BOOLEAN, AttributeType.ENUM)
            AttributeType.BOOLEAN -> listOf(
                AttributeType.STRING, AttributeType.INTEGER, AttributeType.DOUBLE,
                AttributeType.BOOLEAN, AttributeType.ENUM)
            AttributeType.DATE -> listOf(AttributeType.DATE, AttributeType.DATE_ONLY)
            AttributeType.DATE_ONLY -> listOf(AttributeType.DATE, AttributeType.DATE_ONLY)
            AttributeType.ENUM -> listOf(AttributeType.STRING, AttributeType.ENUM)
            else -> {
                // Any other stored type, such as a computed one or AUTONUMBERING, lands here. A
                // candidate reporting neither isComputed nor isLayerInfo is allowed only if it
                // equals the stored type, while other candidates may be any offered geometry or
                // layer info type. Example: a stored LENGTH rejects STRING and accepts AREA only
                // when geometryTypes contains it.
                if (!candidate.isComputed() && !candidate.isLayerInfo()) {
                    listOfNotNull(attribute.value?.getType())
                } else {
                    geometryTypes + layerInfoTypes
                }
            }
        }
        return allowed.contains(candidate)
    }

    /**
     * Method called if a new list of enumeration items is available.
     * @param event event with new items of the enumeration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EnumItemsEditor.ItemsChanged) {
        // Delivered on the main thread. Replacing the list triggers the init chains that clear
        // enumError and reset a default item that is no longer present.
        enumItems.value = event.items()
    }

    /**
     * Method called with result of an activity.
     * @param event event with the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // result of the coordinate system selection
        if (event.requestCode == 30005) {
            // Only results for request code 30005 are handled. The code read from the "result"
            // extra defaults to -1 when absent.
            event.handle({ intent ->
                val code = intent.getIntExtra("result", -1)
                // A code the CRS manager cannot find leaves the current coordinate system
                // unchanged.
                val system = CrsHelper.getManager().findById(code)
                if (system != null) {
                    coordinateSystem.value = system
                }
            })
        }
    }

    companion object {

        /**
         * Create factory of the view model for given attribute.
         */
        fun provideFactory(
                assistedFactory: Factory,
                attributeId: Int?,
                session: LayerSession): ViewModelProvider.Factory {
            // The returned factory ignores modelClass and builds this view model through
            // assistedFactory in every case, so the unchecked cast holds only when the provider
            // asks for AddEditAttributeViewModel.
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return assistedFactory.create(attributeId, session) as T
                }
            }
        }
    }

    /**
     * Creation contract that provideFactory delegates to, taking the same two arguments as the
     * constructor.
     */
    interface Factory {
        fun create(attributeId: Int?, session: LayerSession): AddEditAttributeViewModel
    }
}
