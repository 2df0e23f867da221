package o

import com.dradenia.locus.core.R

/**
 * View model holding editable style values.
 */
class StyleEditViewModel
/**
 * Constructor.
 * @param args saved arguments, may contain index of the edited item.
 * @param provider provider with needed objects.
 */
(args: SavedArgs, provider: Environment) : ViewModelBase(), InputsValidator {

    /**
     * Saved arguments.
     */
    private val args: SavedArgs

    /**
     * Provider of needed objects.
     */
    private val environment: Environment

    /**
     * Style values used as initial input data.
     */
    private val error: StyleValues

    /**
     * Current size value.
     */
    private val sizeFlow: StateFlow2<Int>

    /**
     * Current shape type.
     */
    private val shapeTypeFlow: StateFlow2<Shapes.ShapeType>

    /**
     * Current numeric value as editable text.
     */
    private val numberInput: CompositeArray<String>

    /**
     * Current shape instance.
     */
    private val shapeFlow: StateFlow2<Shapes.Shape>

    /**
     * Current sort index.
     */
    private val sortIndexFlow: StateFlow2<Int>

    /**
     * Styles rebuilt after every change of inputs, `null` if input is not valid.
     */
    private val flowList: StateFlow<List<StyleValues>?>

    /**
     * Initializes state from arguments and provider.
     */
    init {
        this.args = args
        this.environment = provider

        // try to recover style from the current source, then from the item index
        this.error = (this.environment.sourceProvider().currentSource() as? DataSource.Selection)
                ?.list()
                ?.filterIsInstance<StyleValues>()
                ?.firstOrNull()
                ?: (this.args.get("index") as Int?)?.let { index ->
                    ((this.environment.sourceProvider().currentSource()!! as DataSource.Listing)
                            .items()[index] as ListingEntry)
                            .style()
                }
                ?: StyleValues()

        // prepare static flows
        this.sizeFlow = MutableStateFlowFactory.create(error.size().sourceId())
        // Picks the first shape type whose pattern has the same contents as the stored pattern,
        // and falls back to SOLID when none matches.
        this.shapeTypeFlow = MutableStateFlowFactory.create(
                Shapes.ShapeType.values().firstOrNull {
                    it.pattern().contentEquals(error.shapeStyle().pattern())
                } ?: Shapes.ShapeType.SOLID)
        // The text starts from the rounded stored value, so it parses as a float and the initial
        // validateInput() below cannot fail on it.
        this.numberInput = CompositeArray.create(this, ColorMath.roundValue(error.shapeStyle().sourceId()).toString())
        this.shapeFlow = MutableStateFlowFactory.create(error.sourceStyle())
        this.sortIndexFlow = MutableStateFlowFactory.create(error.shapeStyle().sortIndex())

        // prepare dynamic flow
        this.flowList = combine(
                sizeFlow,
                shapeTypeFlow,
                numberInput,
                shapeFlow,
                sortIndexFlow
        ) { _, _, _, _, _ ->
            if (StringUtils.parseFloatOrNull(numberInput.value()) != null) {
                // Reached only when the text parses, so the toFloat() call inside validateInput()
                // does not throw here.
                validateInput()
            } else {
                // Unparsable text yields null instead of a style list, which marks the current
                // input as invalid.
                null
            }
        }
                .stateIn(
                        scope = viewModelScope,
                        started = SharingStarted.WhileSubscribed(),
                        initialValue = validateInput())
    }

    /**
     * Get provider of needed objects.
     */
    fun environment(): Environment {
        return environment
    }

    /**
     * Gets current size value.
     */
    fun size(): StateFlow2<Int> {
        return sizeFlow
    }

    /**
     * Gets current shape type.
     */
    fun shapeType(): StateFlow2<Shapes.ShapeType> {
        return shapeTypeFlow
    }

    /**
     * Get current numeric value as editable text.
     */
    fun numberInput(): CompositeArray<String> {
        return numberInput
    }

    /**
     * Gets current shape.
     */
    fun shape(): StateFlow2<Shapes.Shape> {
        return shapeFlow
    }

    /**
     * Gets current sort index.
     */
    fun sortIndex(): StateFlow2<Int> {
        return sortIndexFlow
    }

    /**
     * Get flow of styles built from valid inputs.
     */
    fun validFlow(): StateFlow<List<StyleValues>?> {
        return flowList
    }

    /**
     * Builds styles from current inputs.
     * @return list with a single style created from current inputs
     */
    override fun validateInput(): List<StyleValues> {
        // get current data
        val size = SizeValue(sizeFlow.value())
        val sortIndex = sortIndexFlow.value()
        // toFloat() throws on text that is not a number; the flow checks the text before calling
        // this.
        val rotation = numberInput.value().toFloat()
        // The shape style is built from the sort index, the parsed rotation and the selected
        // type's pattern.
        val shape = ShapeStyle(sortIndex, rotation, shapeTypeFlow.value().pattern())

        // build style
        return StyleValues(size, shape).let {
            // The source style is set after construction, so the result carries the current shape
            // as well as size and shape style.
            it.setSourceStyle(shapeFlow.value())
            listOf(it)
        }
    }

    override fun isValid(): Boolean {
        // The lambda is true for text that does not parse as a float, which is the case the error
        // message describes.
        return numberInput.validate(
                UiText.Resource(R.string.field_value_is_not_valid),
                { StringUtils.parseFloatOrNull(it) == null }
        )
    }

    /**
     * Class responsible to create instance of StyleEditViewModel class.
     */
    interface Creator {

        /**
         * Method called to create instance.
         * @param args saved arguments for new instance.
         * @param environment instance of provider.
         * @return created instance.
         */
        fun create(args: SavedArgs, environment: Environment): StyleEditViewModel
    }

    companion object {

        /**
         * Creates factory that builds instances through given creator.
         */
        fun provideFactory(creator: Creator, environment: Environment): ModelProvider.Factory {
            return FactoryCreator(creator, environment)
        }
    }
}
