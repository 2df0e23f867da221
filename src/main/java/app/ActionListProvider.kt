package app

import android.view.DragEvent
import o.IdList
import o.MenuRegistry

/**
 * 依選單類型提供 ActionList，並提供可見／隱藏的 ID。
 *
 * ---------------------------------------------------------
 *
 * Provides the ActionList per menu type and the visible / hidden ids.
 */
abstract class ActionListProvider {

    /**
     * ====================================================
     * 列舉與資料結構
     * ====================================================
     *
     * ---------------------------------------------------------
     *
     * Enums & Data Classes
     * ====================================================
     */

    data class ActionListItem(
        /** 項目型別（標題 / 行為）
         *
         * Item type (Header / Action) */
        val type: ActionType,

        /** 對應的功能 ID（behavior 用）
         *
         * Corresponding feature ID (only for behavior) */
        val id: Long,

        /** 顯示名稱
         *
         * Display name */
        val name: String,

        /** 圖示資源 id（可選）
         *
         * Icon resource id (optional) */
        val icon: Int = -1
    )

    /**
     * These helpers append to a list the caller owns and return nothing.
     */
    companion object ActionListBuilder {
        fun addHeader(actionListItem: MutableList<ActionListItem>, title: String, icon: Int = -1) {
            // Every header gets id 0L, so only type tells a header apart from an action.
            actionListItem.add(ActionListItem(ActionType.HEADER, 0L, title, icon))
        }

        fun addAction(actionListItem: MutableList<ActionListItem>, id: Long) {
            // An invalid id is dropped without any signal, and the list is left unchanged.
            if (!MenuRegistry.isValid(id)) return
            // Action items carry an empty name and icon -1, so only id identifies them.
            actionListItem.add(ActionListItem(ActionType.ACTION, id, ""))
        }
    }

    /** 動作類型
     *
     * Action type */
    enum class ActionType {
        /** 標題
         *
         * Header */
        HEADER,

        /** 功能行為
         *
         * Action */
        ACTION
    }

    /**
     * 取得指定選單類型的 ActionList
     *
     * ---------------------------------------------------------
     *
     * Retrieve the ActionList for the given menu type
     */
    abstract fun getItems(type: MenuType): List<ActionListItem>

    /** 取得可見 ID
     *
     * Get visible ids */
    abstract fun visibleIds(): IdList

    /** 取得隱藏 ID
     *
     * Get hidden ids */
    abstract fun hiddenIds(): IdList

    /** 是否能拖放到指定位置（預設不允許）
     *
     * Whether a drop is allowed at the specified position (not allowed by default) */
    open fun canDrop(event: DragEvent, targetId: Long): Boolean {
        // Rejecting every drop means reordering stays off unless a subclass overrides this.
        return false
    }

    abstract fun clear()

    /** 目標選單類型
     *
     * Target menu type */
    enum class MenuType {
        /** 更多選單
         *
         * More menu */
        MENU_MORE,
        /** 修改主選單
         *
         * Modify main menu */
        MODIFY_MAIN_MENU,
        /** 修改功能面板
         *
         * Modify functions panel */
        MODIFY_FUNCTIONS_PANEL
    }

}
