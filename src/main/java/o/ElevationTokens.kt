package o

internal object ElevationTokens {
    /**
     * Values rise in dp steps: 0, 1, 3, 6, 8, 12.
     */
    val state = Dimens.dp(0.0f)
    val corner = Dimens.dp(1.0f)
    val size = Dimens.dp(3.0f)
    val elevation = Dimens.dp(6.0f)
    val elevation1 = Dimens.dp(8.0f)
    private val top1 = Dimens.dp(12.0f)
}
