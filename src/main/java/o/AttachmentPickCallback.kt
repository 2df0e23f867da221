package o

import app.Logger4

/**
 * Hears when the feature screen's menu of new attachments is filled
 * ([PanelAttachments.showMenuAddAttachment]): the screen lists its photo, sound and video actions
 * itself, the callback only logs that the menu is shown.
 */
object AttachmentPickCallback : (AddMenu) -> Unit {

    override fun invoke(menu: AddMenu) {
        Logger4.d("AttachmentPickCallback", "add menu shown: $menu")
    }
}
