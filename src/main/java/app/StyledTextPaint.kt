package app

/**
 * [android.text.TextPaint] implementation that keeps text decoration, shadow, color, shader and
 * paint style in sync with the wrapped paint.
 */
class StyledTextPaint(flags: Int, density: Float) : android.text.TextPaint(flags) {

    /**
     * Wrapper over this paint.
     */
    private val products: PaintWrapper

    /**
     * Currently active paint style.
     */
    private var activeParams: PaintStyle? = null

    /**
     * Current text decoration.
     */
    private var textDecoration: TextDecoration

    /**
     * Current shadow.
     */
    private var shadow: TextShadow

    /**
     * Current line color.
     */
    var lineColor: Int
        get() = products.getLineColor()
        set(value) {
            products.setLineColor(value)
        }

    /**
     * Both fields start as none, so a later call passing none changes nothing and the
     * constructor's paint flags stay as they are.
     */
    init {
        this.density = density
        products = PaintWrappers.wrap(this)
        textDecoration = TextDecoration.none()
        shadow = TextShadow.none()
    }

    /**
     * Set text decoration (underline, strike-through).
     */
    fun setTextDecoration(textDecoration: TextDecoration?) {
        // A null argument keeps the current decoration.
        textDecoration ?: return

        if (this.textDecoration != textDecoration) {
            this.textDecoration = textDecoration
            // Each flag follows its own line, so a decoration containing both underline and
            // line-through sets both flags.
            isUnderlineText = this.textDecoration.contains(TextDecoration.underline())
            isStrikeThruText = this.textDecoration.contains(TextDecoration.lineThrough())
        }
    }

    /**
     * Set shadow used for drawing the text.
     */
    fun setWriteStyle(shadow: TextShadow?) {
        shadow ?: return

        if (this.shadow != shadow) {
            this.shadow = shadow

            // None clears the shadow layer instead of setting a zero-radius layer.
            if (this.shadow == TextShadow.none()) {
                clearShadowLayer()
            } else {
                setShadowLayer(
                    ShadowBlur.toRadius(this.shadow.blurRadius()),
                    Offsets.x(this.shadow.offset()),
                    Offsets.y(this.shadow.offset()),
                    ColorConversions.toArgb(this.shadow.color())
                )
            }
        }
    }

    /**
     * Set color value (when specified) and reset the shader.
     */
    fun setLoCoinsBalance(loCoinsBalance: Long) {
        // The no-value color leaves both color and shader as they are. Otherwise the shader is
        // cleared after the color is set, so the solid color is what shows.
        if (loCoinsBalance != PaintColor.Default.noValue()) {
            products.setColor(loCoinsBalance)
            products.setShader(null)
        }
    }

    /**
     * Apply animation on canvas according given arguments.
     *
     * @param animation current animation
     * @param loCoinsBalance size passed to the animation
     * @param alpha current alpha value
     */
    fun applyAnimation(animation: PaintAnimation?, loCoinsBalance: Long, alpha: Float) {
        when {
            (animation is ColorAnimation && animation.value() != PaintColor.Default.noValue()) ||
            (animation is ShaderAnimation && loCoinsBalance != SizeValue.Default.defaultValue()) -> {

                // NaN means no alpha was given. Other values are clamped, e.g. 1.4 becomes 1.0 and
                // -0.2 becomes 0.0.
                val nextValue = if (!java.lang.Float.isNaN(alpha)) { // we have alpha value
                    alpha.coerceIn(0.0f, 1.0f)
                } else { // missing alpha value, keep the current one
                    products.getAlpha()
                }

                animation?.applyTo(loCoinsBalance, products, nextValue)
            }
            else -> {
                // reset data
                if (animation == null) {
                    // Only a null animation clears the shader. An animation that fails the checks
                    // above leaves the paint unchanged.
                    products.setShader(null)
                }
            }
        }
    }

    /**
     * Set currently active paint style.
     */
    fun setActiveParams(params: PaintStyle?) {
        params ?: return

        if (activeParams != params) {
            activeParams = params

            // Only fill and stroke styles touch the paint. Any other style is stored but applies
            // nothing.
            if (activeParams == FillStyle) {
                products.setStyle(
                    PaintStyleType.fill()
                )
            } else if (activeParams is StrokeStyle) {
                products.setStyle(
                    PaintStyleType.stroke()
                )

                // All stroke attributes are written whenever a different stroke style becomes
                // active.
                val pointParams = activeParams as StrokeStyle
                products.setStrokeWidth(pointParams.width())
                products.setStrokeMiter(pointParams.miter())
                products.setStrokeCap(pointParams.cap())
                products.setStrokeJoin(pointParams.join())
                products.setPathEffect(pointParams.pathEffect())
            }
        }
    }

}
