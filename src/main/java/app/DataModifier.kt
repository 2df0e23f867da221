package app

interface DataModifier : ModifierElement {

    /**
     * Both the incoming value and the result may be null.
     */
    fun modify(density: Density, value: Any?): Any?
}
