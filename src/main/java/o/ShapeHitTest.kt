/*
 * Hit-tests a point against one of three PrePurchaseParamsResponse shapes: a plain rectangle, a
 * rounded rectangle or a path. Rectangles are checked arithmetically with half-open bounds.
 * Rounded rectangles are checked against their outer bounds and then against the ellipse of any
 * corner the point falls in, but fall back to a path test when opposite corner radii overlap. Path
 * tests combine the shape with a tiny square around the point using the optional startAnimation
 * and endAnimation objects as reusable working paths, creating new ones when they are null.
 */
@file:JvmName("ShapeHitTest")

package o

/**
 * Determines whether the point ([progressX], [progressY]) lies inside [shape].
 */
internal fun isInShape(
    shape: PrePurchaseParamsResponse,
    progressX: Float,
    progressY: Float,
    startAnimation: getLoCoinProductPayment?,
    endAnimation: getLoCoinProductPayment?,
): Boolean {
    // The when has no else branch, so it covers each of the three subtypes and must gain a branch
    // if another is added.
    return when (shape) {
        is PrePurchaseParamsResponse.IconCompatParcelizer -> isInRect(shape.write(), progressX, progressY)
        is PrePurchaseParamsResponse.read -> isInRoundedRect(shape, progressX, progressY, startAnimation, endAnimation)
        is PrePurchaseParamsResponse.RemoteActionCompatParcelizer -> isInPath(shape.`MediaBrowserCompat$CustomActionResultReceiver`(), progressX, progressY, startAnimation, endAnimation)
    }
}

/**
 * Determines whether ([x], [y]) lies inside [rect], right and bottom edges excluded.
 */
private fun isInRect(rect: getUniqueId, x: Float, y: Float): Boolean {
    // Left and top are inclusive, right and bottom exclusive, so a point on the right edge of a
    // 0..100 rectangle (x = 100) is outside.
    return rect.MediaDescriptionCompat() <= x && x < rect.`MediaBrowserCompat$MediaItem`() &&
        rect.`MediaBrowserCompat$ItemReceiver`() <= y && y < rect.IconCompatParcelizer()
}

private fun isInRoundedRect(
    rounded: PrePurchaseParamsResponse.read,
    x: Float,
    y: Float,
    startAnimation: getLoCoinProductPayment?,
    endAnimation: getLoCoinProductPayment?,
): Boolean {
    val roundRect = rounded.write()
    // Same half-open outer bounds as isInRect; anything outside them is rejected before any corner
    // math.
    if (x < roundRect.IconCompatParcelizer() || x >= roundRect.MediaDescriptionCompat() ||
        y < roundRect.`MediaBrowserCompat$MediaItem`() || y >= roundRect.`MediaBrowserCompat$CustomActionResultReceiver`()
    ) {
        return false
    }
    if (!cornersFit(roundRect)) {
        // overlapping corners, test against a path of the rounded rectangle
        val path = endAnimation ?: fromCode.RemoteActionCompatParcelizer()
        path.write(roundRect)
        return isInPath(path, x, y, startAnimation, endAnimation)
    }
    // Each corner gets the centre of its ellipse: the horizontal radius is moved in from the left
    // or right edge and the vertical radius in from the top or bottom edge.
    val cl = roundRect.IconCompatParcelizer() + getVoucherType.`MediaBrowserCompat$CustomActionResultReceiver`(roundRect.MediaMetadataCompat())
    val ct = roundRect.`MediaBrowserCompat$MediaItem`() + getVoucherType.read(roundRect.MediaMetadataCompat())

    val cr = roundRect.MediaDescriptionCompat() - getVoucherType.`MediaBrowserCompat$CustomActionResultReceiver`(roundRect.`MediaBrowserCompat$ItemReceiver`())
    val ct2 = roundRect.`MediaBrowserCompat$MediaItem`() + getVoucherType.read(roundRect.`MediaBrowserCompat$ItemReceiver`())

    val cr2 = roundRect.MediaDescriptionCompat() - getVoucherType.`MediaBrowserCompat$CustomActionResultReceiver`(roundRect.RemoteActionCompatParcelizer())
    val cb2 = roundRect.`MediaBrowserCompat$CustomActionResultReceiver`() - getVoucherType.read(roundRect.RemoteActionCompatParcelizer())

    val cb3 = roundRect.`MediaBrowserCompat$CustomActionResultReceiver`() - getVoucherType.read(roundRect.read())
    val cl3 = roundRect.IconCompatParcelizer() + getVoucherType.`MediaBrowserCompat$CustomActionResultReceiver`(roundRect.read())
    // inside a corner area, test against the corner's ellipse
    return when {
        // Corners are tried in the order top-left, bottom-left, top-right, bottom-right and the
        // first match decides; e.g. a 10 by 10 top-left corner at origin puts the centre at (10,
        // 10), so (2, 2) gives 0.64 + 0.64 = 1.28 and is outside, while (5, 8) gives 0.25 + 0.04 =
        // 0.29 and is inside.
        x < cl && y < ct -> isInEllipse(x, y, roundRect.MediaMetadataCompat(), cl, ct)
        x < cl3 && y > cb3 -> isInEllipse(x, y, roundRect.read(), cl3, cb3)
        x > cr && y < ct2 -> isInEllipse(x, y, roundRect.`MediaBrowserCompat$ItemReceiver`(), cr, ct2)
        x > cr2 && y > cb2 -> isInEllipse(x, y, roundRect.RemoteActionCompatParcelizer(), cr2, cb2)
        else -> true
    }
}

/**
 * Determines whether the sums of the corner radii of [roundRect] stay within its sides.
 */
private fun cornersFit(roundRect: getItemVersionId): Boolean {
    // Horizontal radii of the two top corners and of the two bottom corners are summed and
    // compared with MediaBrowserCompat$SearchResultReceiver(); vertical radii of the left pair and
    // the right pair with write().
    return getVoucherType.`MediaBrowserCompat$CustomActionResultReceiver`(roundRect.MediaMetadataCompat()) +
        getVoucherType.`MediaBrowserCompat$CustomActionResultReceiver`(roundRect.`MediaBrowserCompat$ItemReceiver`()) <= roundRect.`MediaBrowserCompat$SearchResultReceiver`() &&
        getVoucherType.`MediaBrowserCompat$CustomActionResultReceiver`(roundRect.read()) +
        getVoucherType.`MediaBrowserCompat$CustomActionResultReceiver`(roundRect.RemoteActionCompatParcelizer()) <= roundRect.`MediaBrowserCompat$SearchResultReceiver`() &&
        getVoucherType.read(roundRect.MediaMetadataCompat()) + getVoucherType.read(roundRect.read()) <= roundRect.write() &&
        getVoucherType.read(roundRect.`MediaBrowserCompat$ItemReceiver`()) +
        getVoucherType.read(roundRect.RemoteActionCompatParcelizer()) <= roundRect.write()
}

/**
 * Determines whether ([x], [y]) is within the ellipse centred at ([cx], [cy]) with the radii
 * given by [hWidth], border inclusive.
 */
private fun isInEllipse(x: Float, y: Float, hWidth: Long, cx: Float, cy: Float): Boolean {
    // equation for normal ellipse: x^2 / w^2 + y^2 / h^2 = 1
    val vecX = (x - cx)
    val vecY = (y - cy)
    // A zero radius never reaches this division, because the corner test before it (for example x
    // < cl with cl equal to the left edge) cannot pass after the bounds check.
    val hw = getVoucherType.`MediaBrowserCompat$CustomActionResultReceiver`(hWidth)
    val hh = getVoucherType.read(hWidth)
    // Points exactly on the ellipse count as inside, because of the <= comparison.
    return (vecX * vecX) / (hw * hw) + (vecY * vecY) / (hh * hh) <= 1f
}

private fun isInPath(
    shape: getLoCoinProductPayment,
    x: Float,
    y: Float,
    startAnimation: getLoCoinProductPayment?,
    endAnimation: getLoCoinProductPayment?,
): Boolean {
    // a tiny square around the point is combined with the shape
    val clickPointBounds = getUniqueId(x - 0.005f, y - 0.005f, x + 0.005f, y + 0.005f)
    // startAnimation is reused to hold the square when given, otherwise a new path is created.
    val valueAtOrigin = startAnimation ?: fromCode.RemoteActionCompatParcelizer()
    valueAtOrigin.read(clickPointBounds)
    val valueAtTarget = endAnimation ?: fromCode.RemoteActionCompatParcelizer()
    // The shape and the square are combined into valueAtTarget with the operation from
    // ValidatePurchaseResponse; the point is inside when MediaDescriptionCompat() reports false
    // for the result.
    valueAtTarget.RemoteActionCompatParcelizer(shape, valueAtOrigin, ValidatePurchaseResponse.IconCompatParcelizer.read())
    val isContained = !valueAtTarget.MediaDescriptionCompat()
    // Runs only after isContained is captured, so the answer does not depend on what these calls
    // do to the working paths.
    valueAtTarget.`MediaBrowserCompat$ItemReceiver`()
    valueAtOrigin.`MediaBrowserCompat$ItemReceiver`()
    return isContained
}
