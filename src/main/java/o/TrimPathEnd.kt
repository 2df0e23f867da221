package o

fun trimPathEnd(
	layoutHeight: Long,
	reveal: Boolean,
	offset: Int,
	positionalThreshold: Float,
): Long = setScaleType.`MediaBrowserCompat$CustomActionResultReceiver`(
	0,
	trimPathEndIndex(layoutHeight, reveal, offset, positionalThreshold),
	0,
	setDrawBarShadow.MediaDescriptionCompat(layoutHeight),
	5,
	null
)

fun trimPathEndIndex(
	layoutHeight: Long,
	reveal: Boolean,
	offset: Int,
	positionalThreshold: Float,
): Int {
	// Threshold stays Int.MAX_VALUE unless reveal or the offset check passes and the height check
	// also holds.
	val threshold = if ((reveal ||
		setScaleLevels.`MediaBrowserCompat$CustomActionResultReceiver`(
			offset,
			setScaleLevels.IconCompatParcelizer.read()
		)) && setDrawBarShadow.`MediaBrowserCompat$CustomActionResultReceiver`(layoutHeight)
	) {
		setDrawBarShadow.MediaMetadataCompat(layoutHeight)
	} else {
		Int.MAX_VALUE
	}
	// The converted positionalThreshold is clamped between the lower bound and threshold; when the
	// two are equal, threshold is returned as is.
	return if (setDrawBarShadow.`MediaBrowserCompat$ItemReceiver`(layoutHeight) != threshold) {
		setParallaxDistance.write(positionalThreshold).coerceIn(
			setDrawBarShadow.`MediaBrowserCompat$ItemReceiver`(layoutHeight),
			threshold
		)
	} else {
		threshold
	}
}

fun trimPathEndOffset(
	reveal: Boolean,
	offset: Int,
	threshold: Int
): Int = if (!reveal &&
	setScaleLevels.`MediaBrowserCompat$CustomActionResultReceiver`(
		offset,
		setScaleLevels.IconCompatParcelizer.read()
	)
) {
	1
} else {
	threshold.coerceAtLeast(1)
}
