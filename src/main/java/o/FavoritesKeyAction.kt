package o

/**
 * Sets name and icon of the favorites root.
 *
 */
object FavoritesKeyAction : Function1<KeyBuilder.Key, Unit> {

    override fun invoke(map: KeyBuilder.Key) {
        // set basic root data
        map.name = ResourceUtil.getString(
                com.dradenia.locus.core.R.string.favorites)
        // The icon is given as a file name, not a resource id.
        map.icon = "z-favorites.png"
    }
}
