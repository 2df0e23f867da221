package o

/**
 * Sets name and icon of the "My points" root.
 *
 */
object MyPointsKeyAction : Function1<KeyBuilder.Key, Unit> {

    override fun invoke(map: KeyBuilder.Key) {
        // set basic root data
        map.name = ResourceUtil.getString(
                com.dradenia.locus.core.R.string.my_points)
        map.icon = "media-photo.png"
    }
}
