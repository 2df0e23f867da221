package o

class ScaleContextElement : ScaleContext {
    /**
     * Scale starts at 1f until setScale is called. No range is enforced.
     */
    private val scale = FloatStates.create(1f)

    fun setScale(newScale: Float) {
        scale.setValue(newScale)
    }

    override fun scaleValue(): Float {
        return scale.value()
    }
}
