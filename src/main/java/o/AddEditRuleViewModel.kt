package o

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.gis.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import lib.StyleViewModel
import java.util.Date
import kotlin.reflect.KClass

/** Class of the values an attribute of this type holds, as the rule editor offers conditions. */
val AttributeType.valueClass: KClass<*>
    get() = when (this) {
        AttributeType.STRING, AttributeType.PROJECT_NAME, AttributeType.LAYER_NAME -> String::class
        AttributeType.INTEGER, AttributeType.AUTONUMBERING, AttributeType.GNSS_NUM_OF_SATS -> Int::class
        AttributeType.DATE, AttributeType.DATE_ONLY -> Date::class
        AttributeType.BOOLEAN -> Boolean::class
        AttributeType.ENUM -> EnumerationEntry::class
        AttributeType.GNSS_QUALITY, AttributeType.GNSS_WORST_QUALITY, AttributeType.GNSS_BEST_QUALITY -> FixType::class
        AttributeType.GEOMETRY -> Any::class
        else -> Double::class
    }

/**
 * Style values of the rule edited in the rule editor, for the geometry type of the layer; [symbolizers]
 * gives the rule's symbolizers made of them.
 */
abstract class RuleViewModel(rule: Rule?) : ViewModel() {

    /** The symbolizers of the rule as the values are set. */
    abstract fun symbolizers(): List<Symbolizer>

    /** Units of the sizes. */
    val unit = MutableStateFlow(rule?.symbolizers?.firstOrNull()?.mode ?: Symbolizer.Mode.PIXEL)

    protected fun number(text: String, default: Float) = text.replace(',', '.').toFloatOrNull() ?: default

    companion object {
        /** Dash patterns offered: solid, dotted, dashed (by their names' string ids). */
        val PATTERNS = listOf(R.string.solid to FloatArray(0), R.string.dotted to floatArrayOf(1f, 3f),
                R.string.dashed to floatArrayOf(6f, 4f))

        fun patternIndex(dash: FloatArray?) = PATTERNS.indexOfFirst { it.second.contentEquals(dash ?: FloatArray(0)) }
                .coerceAtLeast(0)

        fun <T : ViewModel> factory(create: () -> T): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <M : ViewModel> create(modelClass: Class<M>): M = create() as M
        }
    }
}

/** Point style of a rule: mark shape, size, colour, stroke width and colour. */
class PointStyleViewModel(rule: Rule?) : RuleViewModel(rule) {

    interface Factory {
        fun create(rule: Rule?): PointStyleViewModel
    }

    object DefaultFactory : Factory {
        override fun create(rule: Rule?) = PointStyleViewModel(rule)
    }

    private val point = rule?.getPointSymbolizers() ?: PointSymbolizer()

    val shape = MutableStateFlow(point.graphic.mark.wellKnownName)
    val size = FormField(point.graphic.size.toString())
    val color = MutableStateFlow(point.graphic.mark.fill.toColor())
    val strokeWidth = FormField(point.graphic.mark.stroke.strokeWidth.toString())
    val strokeColor = MutableStateFlow(point.graphic.mark.stroke.color)

    override fun symbolizers(): List<Symbolizer> {
        val result = PointSymbolizer()
        result.mode = unit.value
        result.graphic.size = number(size.value, point.graphic.size)
        result.graphic.mark.wellKnownName = shape.value
        result.graphic.mark.fill.setColor(color.value)
        result.graphic.mark.stroke.strokeWidth = number(strokeWidth.value, point.graphic.mark.stroke.strokeWidth)
        result.graphic.mark.stroke.color = strokeColor.value
        return listOf(result)
    }

    companion object {
        fun provideFactory(assisted: Factory, styleViewModel: StyleViewModel, index: Int?) =
                factory { assisted.create(index?.let { styleViewModel.getRule(it) }) }
    }
}

/** Line style of a rule: pattern, width, colour and an optional border (a second, wider line). */
class LineStyleViewModel(rule: Rule?) : RuleViewModel(rule) {

    interface Factory {
        fun create(rule: Rule?): LineStyleViewModel
    }

    object DefaultFactory : Factory {
        override fun create(rule: Rule?) = LineStyleViewModel(rule)
    }

    private val line = rule?.getLineSymbolizers() ?: LineSymbolizer()
    private val border = rule?.getLineSymbolizerOrNull()

    val pattern = MutableStateFlow(patternIndex(line.stroke.dashArray))
    val width = FormField(line.stroke.strokeWidth.toString())
    val color = MutableStateFlow(line.stroke.color)
    val borderVisible = MutableStateFlow(border != null)
    val borderWidth = FormField((border?.stroke?.strokeWidth ?: line.stroke.strokeWidth * 2).toString())
    val borderColor = MutableStateFlow(border?.stroke?.color ?: line.stroke.color)

    override fun symbolizers(): List<Symbolizer> {
        val result = LineSymbolizer()
        result.mode = unit.value
        result.stroke.dashArray = PATTERNS[pattern.value].second
        result.stroke.strokeWidth = number(width.value, line.stroke.strokeWidth)
        result.stroke.color = color.value
        if (!borderVisible.value) return listOf(result)
        // the border is drawn first, under the line
        val outline = LineSymbolizer()
        outline.mode = unit.value
        outline.stroke.strokeWidth = number(borderWidth.value, result.stroke.strokeWidth * 2)
        outline.stroke.color = borderColor.value
        return listOf(outline, result)
    }

    companion object {
        fun provideFactory(assisted: Factory, styleViewModel: StyleViewModel, index: Int?) =
                factory { assisted.create(index?.let { styleViewModel.getRule(it) }) }
    }
}

/** Area style of a rule: fill colour, stroke pattern, width and colour. */
class PolygonStyleViewModel(rule: Rule?) : RuleViewModel(rule) {

    interface Factory {
        fun create(rule: Rule?): PolygonStyleViewModel
    }

    object DefaultFactory : Factory {
        override fun create(rule: Rule?) = PolygonStyleViewModel(rule)
    }

    private val polygon = rule?.getPolygonSymbolizer() ?: PolygonSymbolizer()

    val color = MutableStateFlow(polygon.fill.toColor())
    val strokePattern = MutableStateFlow(patternIndex(polygon.stroke.dashArray))
    val strokeWidth = FormField(polygon.stroke.strokeWidth.toString())
    val strokeColor = MutableStateFlow(polygon.stroke.color)

    override fun symbolizers(): List<Symbolizer> {
        val result = PolygonSymbolizer()
        result.mode = unit.value
        result.fill.setColor(color.value)
        result.stroke.dashArray = PATTERNS[strokePattern.value].second
        result.stroke.strokeWidth = number(strokeWidth.value, polygon.stroke.strokeWidth)
        result.stroke.color = strokeColor.value
        return listOf(result)
    }

    companion object {
        fun provideFactory(assisted: Factory, styleViewModel: StyleViewModel, index: Int?) =
                factory { assisted.create(index?.let { styleViewModel.getRule(it) }) }
    }
}

/**
 * The rule editor: the rule's name, whether it is on, its condition on one attribute of the layer
 * (an operator and values by the attribute's value type) and its style ([ruleViewModel]).
 * [save] stores the rule in the layer's style: a new one at the end, an edited one ([index]) in
 * its place.
 */
class AddEditRuleViewModel(
        private val styleViewModel: StyleViewModel,
        val ruleViewModel: RuleViewModel,
        private val index: Int?
) : DialogViewModel() {

    interface Factory {
        fun create(styleViewModel: StyleViewModel, ruleViewModel: RuleViewModel, index: Int?): AddEditRuleViewModel
    }

    object DefaultFactory : Factory {
        override fun create(styleViewModel: StyleViewModel, ruleViewModel: RuleViewModel, index: Int?) =
                AddEditRuleViewModel(styleViewModel, ruleViewModel, index)
    }

    private val rule: Rule? = index?.let { styleViewModel.getRule(it) }
    private val condition = rule?.condition

    /** Attributes a condition may be set on. */
    val attributes: StateFlow<List<SchemeAttribute>> = MutableStateFlow(styleViewModel.attributes())

    /** The attribute tested: the edited rule's, the layer's first one for a new rule. */
    val attribute = FormField(if (rule == null) attributes.value.firstOrNull()
            else attributes.value.firstOrNull { it.getName() == condition?.getAttributeId() })
    val name = FormField(rule?.name ?: "")
    val enabled = MutableStateFlow(rule?.enabled ?: true)

    val textOperator = MutableStateFlow(condition?.matchType() ?: TextFilter.Mode.CONTAINS)
    val textContains = FormField((condition as? TextContainsCondition)?.value ?: "")
    val textMatches = FormField((condition as? TextMatchesCondition)?.value ?: "")

    val operator = MutableStateFlow(condition?.equalityType() ?: condition?.comparisonType() ?: NumberFilter.Mode.EQUALS)
    val valueEquals = FormField(numberText { (it as? IntegerEqualsCondition)?.value ?: (it as? DoubleEqualsCondition)?.value })
    val valueLessThan = FormField(numberText { (it as? IntegerLessThanCondition)?.value ?: (it as? DoubleLessThanCondition)?.component1() })
    val valueMoreThan = FormField(numberText { (it as? IntegerMoreThanCondition)?.value ?: (it as? DoubleMoreThanCondition)?.value })
    val valueFrom = FormField(numberText { (it as? IntegerBetweenCondition)?.from ?: (it as? DoubleBetweenCondition)?.from })
    val valueTo = FormField(numberText { (it as? IntegerBetweenCondition)?.to ?: (it as? DoubleBetweenCondition)?.to })

    val dateOperator = MutableStateFlow(condition?.rangeType() ?: TimeFilter.Mode.AFTER)
    val dateAfter = MutableStateFlow((condition as? DateAfterCondition)?.value ?: Date())
    val dateBefore = MutableStateFlow((condition as? DateBeforeCondition)?.value ?: Date())
    val dateFrom = MutableStateFlow((condition as? DateBetweenCondition)?.from ?: Date())
    val dateTo = MutableStateFlow((condition as? DateBetweenCondition)?.to ?: Date())

    val booleanValue = MutableStateFlow((condition as? BooleanEqualsCondition)?.value ?: true)

    /** Values met in the layer's column of an enumeration attribute. */
    val enumValues: List<EnumerationEntry> get() = attribute.value?.let { styleViewModel.enumerations(it.getName()) } ?: emptyList()
    val selectedEnum = FormField<EnumerationEntry?>(null)

    /** GNSS quality compared with. */
    val selectedValue = FormField<FixType?>(FixType.values().firstOrNull {
        it.code() == (condition as? GnssQualityEqualsCondition)?.gnssQualityId
    })

    private fun numberText(read: (Condition?) -> Number?): String = read(condition)?.toString() ?: ""

    /** Checks the values; a valid rule is stored in the layer's style and the dialog closes. */
    fun save() {
        val nameValid = name.check(UiText.Resource(R.string.name)) { it.isNotBlank() }
        val attributeValid = attribute.check(UiText.Resource(R.string.attribute)) { it != null }
        if (!nameValid || !attributeValid) return
        val attr = attribute.value!!
        val made = condition(attr.getType().valueClass) ?: return
        made.setAttributeId(attr.getName())
        val type = styleViewModel.filter ?: GeometryType.POINT
        styleViewModel.setRule(index, Rule(name.value, made, type, ruleViewModel.symbolizers(), enabled.value))
        close()
    }

    private fun FormField<String>.number(): Double? {
        val result = value.replace(',', '.').toDoubleOrNull()
        validate(UiText.Resource(R.string.value)) { result == null }
        return result
    }

    private fun condition(valueClass: KClass<*>): Condition? = when (valueClass) {
        String::class -> when (textOperator.value) {
            TextFilter.Mode.CONTAINS -> TextContainsCondition(textContains.value)
            TextFilter.Mode.MATCHES -> TextMatchesCondition(textMatches.value)
        }
        Int::class, Double::class -> numberCondition(valueClass == Int::class)
        Date::class -> when (dateOperator.value) {
            TimeFilter.Mode.AFTER -> DateAfterCondition(dateAfter.value)
            TimeFilter.Mode.BEFORE -> DateBeforeCondition(dateBefore.value)
            TimeFilter.Mode.BETWEEN -> DateBetweenCondition(dateFrom.value, dateTo.value)
        }
        Boolean::class -> BooleanEqualsCondition(booleanValue.value)
        EnumerationEntry::class -> selectedEnum.value?.let { EnumerationEqualsCondition(it.id) }
        FixType::class -> selectedValue.value?.let { GnssQualityEqualsCondition(it.code()) }
        else -> null
    }

    private fun numberCondition(integer: Boolean): Condition? = when (operator.value) {
        NumberFilter.Mode.EQUALS -> valueEquals.number()?.let {
            if (integer) IntegerEqualsCondition(it.toInt()) else DoubleEqualsCondition(it)
        }
        NumberFilter.Mode.LESS_THAN -> valueLessThan.number()?.let {
            if (integer) IntegerLessThanCondition(it.toInt()) else DoubleLessThanCondition(it)
        }
        NumberFilter.Mode.MORE_THAN -> valueMoreThan.number()?.let {
            if (integer) IntegerMoreThanCondition(it.toInt()) else DoubleMoreThanCondition(it)
        }
        NumberFilter.Mode.BETWEEN -> {
            val from = valueFrom.number()
            val to = valueTo.number()
            if (from == null || to == null) null
            else if (integer) IntegerBetweenCondition(from.toInt(), to.toInt()) else DoubleBetweenCondition(from, to)
        }
    }

    companion object {
        fun provideFactory(factory: Factory, styleViewModel: StyleViewModel, ruleViewModel: RuleViewModel, index: Int?) =
                RuleViewModel.factory { factory.create(styleViewModel, ruleViewModel, index) }
    }
}
