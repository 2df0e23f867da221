package app

/**
 * Local value holding an optional handler for [InteractionObject]s; none by default.
 */
val LocalInteractionData: LocalValue<((InteractionObject?) -> Unit)?> = createLocal { null }
