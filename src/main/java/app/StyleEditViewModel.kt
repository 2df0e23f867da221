/*
 * Edits one style rule. It picks a starting rule from the owner's style and exposes the rule's
 * shape, size, kind, fill color, stroke width and stroke color as editable state. resultFlow
 * combines all six states and emits a rebuilt rule list only while both number texts parse,
 * otherwise null. isValid reports errors on those texts. The companion wraps an injected Factory
 * so a model provider can pass it the saved state handle and the edit target.
 */
package app
import o.StringUtils

import o.UiText

class StyleEditViewModel(
    private val arguments: StateHandle,
    val container: EditTarget
) : BaseEditViewModel(), ResultEditor {

    /**
     * The starting rule is the first StyleRule of a Rules style. Failing that, with an "index"
     * argument, it is the rule of that item in an Entries style. Otherwise it is a default
     * StyleRule.
     */
    private val entry = run {
        (container.owner.style as? StyleDefinition.Rules)
            ?.items
            ?.filterIsInstance<StyleRule>()
            ?.firstOrNull()
            ?: run {
                val index = arguments.get<Int>("index")

                if (index != null) {
                    val entry = (container.owner.style as StyleDefinition.Entries)
                        .items
                        .get(index)
                        .rule
                    entry
                } else {
                    null
                }
            }
            ?: StyleRule()
    }

    val labelState = MutableValues.of(entry.symbol.paint.shape)

    val scaleXText = InputText.create(
        this,
        NumberFormatter.format(entry.symbol.size).toString()
    )

    val flagState = MutableValues.of(entry.kind)

    val colorState = MutableValues.of(entry.symbol.paint.fill.color)

    val scaleYText = InputText.create(
        this,
        NumberFormatter.format(entry.symbol.paint.stroke.width).toString()
    )

    val indexState = MutableValues.of(entry.symbol.paint.stroke.color)

    /**
     * The starting value is built once, from the initial field values, when the model is
     * constructed.
     */
    val resultFlow = FlowCombiner(
        flows = arrayOf(
            labelState,
            scaleXText,
            flagState,
            colorState,
            scaleYText,
            indexState,
        ),
        factory = this
    ).stateIn(
        ModelScopes.of(this),
        SharingStarted.create(),
        buildResult()
    )

    /** Builds the edited rule from the current field values. */
    override fun buildResult(): List<StyleRule> {
        val shape = labelState.value
        val fill = FillStyle(colorState.value)
        val strokeColor = indexState.value
        // toFloat throws on text that is not a number, so callers check that both texts parse
        // before building.
        val strokeWidth = scaleYText.text.toFloat()
        // The stroke is built with an empty dash array.
        val stroke = StrokeStyle(strokeColor, strokeWidth, FloatArray(0))
        val paint = PaintStyle(shape, fill, stroke)
        val size = scaleXText.text.toFloat()
        val symbol = SymbolStyle(paint, size)
        val rule = StyleRule(symbol)
        rule.kind = flagState.value
        return listOf(rule)
    }

    override fun isValid(): Boolean {
        // The lambda is true when the text does not parse as a float. Each field is validated in
        // its own statement, so both get their message even when the first one fails.
        val isScaleXValid = scaleXText.validate(
            UiText.Resource(com.dradenia.locus.core.R.string.field_value_is_not_valid) as UiText
        ) { StringUtils.parseFloatOrNull(it) == null }
        val isScaleYValid = scaleYText.validate(
            UiText.Resource(com.dradenia.locus.core.R.string.field_value_is_not_valid) as UiText
        ) { StringUtils.parseFloatOrNull(it) == null }
        return isScaleXValid && isScaleYValid
    }

    private class FlowCombiner(
        private val flows: Array<BaseCallback2<*>>,
        private val factory: StyleEditViewModel
    ) : BaseCallback2<List<StyleRule>?> {
        override suspend fun collect(collector: FlowCollector<List<StyleRule>?>) {
            // The combined values are ignored and the texts are re-read from the model. For
            // example, size "2.5" with width "abc" emits null.
            FlowCombining.combine(collector, flows, { arrayOfNulls<Any?>(flows.size) }, { emitter, _ ->
                // a result exists only while both texts hold valid numbers
                emitter.emit(
                    if (StringUtils.parseFloatOrNull(factory.scaleXText.text) != null &&
                        StringUtils.parseFloatOrNull(factory.scaleYText.text) != null
                    ) {
                        factory.buildResult()
                    } else {
                        null
                    }
                )
            })
        }
    }

    companion object {
        fun provideFactory(
            assistedFactory: Factory,
            params: EditTarget
        ): ModelProvider.Factory = object : SavedStateModelFactory() {
            // key and modelClass are not used. Every request gets a model built from the handle
            // and the captured target.
            override fun <T : AppViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: StateHandle
            ): T {
                @Suppress("UNCHECKED_CAST")
                return assistedFactory.create(handle, params) as T
            }
        }
    }

    interface Factory {
        fun create(handle: StateHandle, data: EditTarget): StyleEditViewModel
    }
}
