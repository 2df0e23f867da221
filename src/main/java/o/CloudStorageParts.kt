package o

import icons.IconBuilder

/** What a cloud storage tells of itself ([CloudStorage.getInfo]); nothing reads it yet. */
class StorageInfo

/** Size of a storage's icon ([CloudStorage.getIcon]); null keeps the icon's own size. */
class IconParams(val size: IconSize? = null)

fun IconBuilder.withParams(params: IconParams?): IconBuilder =
    if (params?.size != null) withSize(params.size) else this

/** The icon of [storage]: drawn faded while the storage is signed out. */
fun IconBuilder.withSource(storage: CloudStorage): IconBuilder =
    if (storage.session().isLoggedIn()) this else withAlpha(0.5f)

/** A storage as the storage lists show it: its icon and the action drawn beside it. */
sealed class StorageItem {
    class Resource(val iconResId: Int, val actionComposable: (() -> Unit)? = null) : StorageItem()
}

/** Tint of a storage's action: the accent while signed in, the plain icon colour when not. */
object IconTints {
    fun of(storage: CloudStorage): Int =
        if (storage.session().isLoggedIn()) ThemeColors.accent else ThemeColors.iconColor
}

/** Tint of a storage's action where the storage has no sign-in state to show. */
fun IconTint.get(): Int = ThemeColors.iconColor
