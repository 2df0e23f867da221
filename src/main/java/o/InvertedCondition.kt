package o

/**
 * Condition that is met when the checked boolean value is `false`.
 */
class InvertedCondition(definition: ToggleDefinition) : ValueCondition<Boolean>(
    definition as ConditionDefinition) {

    /**
     * Availability depends only on the context state, not on the checked value.
     */
    override fun isAvailable(context: ConditionContext): Boolean {
        return context.state.isActive()
    }

    /**
     * A value of false matches, true does not.
     */
    override fun matches(value: Boolean): Boolean {
        return !value
    }
}
