/*
 * Holds one fixed color plus an alpha and a color filter that can be changed later, and on each
 * draw hands all three to detail.read. applyAlpha and applyColorFilter only store their argument
 * for the next onDraw call. Equality, hashing and toString look only at the color, so painters
 * that differ just in alpha or filter count as equal.
 */
package o

/**
 * A painter that draws a solid color.
 */
class ColorPainter(private val color: getRefundedLoCoinMicros) : isAcknowledged() {
    /**
     * Starts fully opaque and stays so until applyAlpha replaces it.
     */
    private var alpha: Float = 1.0f

    private var colorFilter: getExternalSubsId? = null

    override val intrinsicSize: UserProfileDto = UserProfileDto.RemoteActionCompatParcelizer.IconCompatParcelizer()

    /**
     * Stores the value for later draws and always returns true; nothing is drawn here.
     */
    override fun applyAlpha(alpha: Float): Boolean {
        this.alpha = alpha
        return true
    }

    override fun applyColorFilter(colorFilter: getExternalSubsId?): Boolean {
        this.colorFilter = colorFilter
        return true
    }

    override fun onDraw(detail: VoucherDetail) {
        detail.read(
            color = color,
            alpha = alpha,
            colorFilter = colorFilter,
        )
    }

    /**
     * Only color is compared, so alpha and colorFilter never affect equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ColorPainter) {
            return false
        }

        if (this.color != other.color) {
            return false
        }

        return true
    }

    /**
     * Hashes the color alone, matching equals.
     */
    override fun hashCode(): Int {
        return color.hashCode()
    }

    override fun toString(): String {
        return "ColorPainter(color=$color)"
    }
}
