package o

/**
 * Sets name and icon of the invisible categories root.
 *
 */
object CategoryInvisibleKeyAction : Function1<KeyBuilder.Key, Unit> {

    override fun invoke(map: KeyBuilder.Key) {
        // set basic root data
        map.name = "waypoints_category_invisible"
        map.icon = AttributeUtil.ICON_INVISIBLE
    }
}
