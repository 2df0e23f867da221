/*
 * Stand-in for the store's purchase service as the map download uses it (the store server's
 * charging of downloaded tiles in LoCoins, the confirmation of a bought map and the registration
 * of its files with the store item; no store can be reached here): a map that needs a subscription
 * is open only with a valid store purchase of the signed-in user (StoreManager), every charge and
 * purchase confirmation is refused, so nothing is paid and no file is registered.
 */
package o

import app.Logger4

object TilePurchases {

    /** The user may download the tiles of a map whose download needs a subscription ([params]). */
    fun hasAccess(params: MapModeParams): Boolean = StoreManager.hasValidPurchase(params)

    /** Charging [count] downloaded tiles of [productId] in LoCoins: refused, nothing is charged. */
    fun chargeTiles(listener: DownloadListener?, count: Int, productId: String?) {
        Logger4.w("TilePurchases", "chargeTiles($count, $productId), refused: not paid")
    }

    /** Confirming the purchase of a store map: refused, the map stays unpaid. */
    fun confirmPurchase(listener: DownloadListener?) {
        Logger4.w("TilePurchases", "confirmPurchase(${listener?.getItemId()}), refused: not paid")
    }

    /** Registering the downloaded [files] with the store item [itemId]: not done (unpaid). */
    fun registerFiles(itemId: Long, versionId: Long, files: List<String>) {
        Logger4.w("TilePurchases", "registerFiles($itemId, $versionId, $files), refused: not paid")
    }
}
