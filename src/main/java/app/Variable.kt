package app

import o.SpinnerItem

/**
 * 帶有識別碼、顯示名稱與圖示的項目
 *
 * ---------------------------------------------------------
 *
 * Item with an identifier, a display label and an icon
 */
data class Variable(
    /**
     * 識別碼
     *
     * ---------------------------------------------------------
     *
     * Identifier
     */
    val id: Int,

    /**
     * 顯示名稱
     *
     * ---------------------------------------------------------
     *
     * Display label
     */
    val label: CharSequence,

    /**
     * 圖示
     *
     * ---------------------------------------------------------
     *
     * Icon
     */
    val icon: Int
) {

    /**
     * 以此項目的名稱與圖示建立 [MenuEntry]
     *
     * ---------------------------------------------------------
     *
     * Builds a [SpinnerItem] (a menu row) carrying this item's label and icon
     */
    fun toMenuEntry(): SpinnerItem =
        SpinnerItem(id) {
            // Only id goes to the SpinnerItem constructor; label and icon are set in the block. Two
            // Variables with equal ids yield entries with equal ids.
            setTitle(this@Variable.label)
            setIcon(this@Variable.icon)
        }
}
