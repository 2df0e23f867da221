package o

/**
 * Custom [MediumScale] for the default payload.
 */
private val scale = MediumScale(
    density = MediumScale.Density.value(),
    scale = MediumScale.Mode.level()
)

/**
 * Default [Payload] with the custom [MediumScale] and the error tag applied.
 */
val request = Payload.Default.copy(
    mediumScale = scale,
    error = errorTag()
)
