/*
 * A menu hook that adds the draw-sketch item with the brush icon only when the custom draw
 * attachments boolean resource is true; otherwise the menu is left unchanged.
 */
package o

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx as ActionMenu
import com.dradenia.locus.core.gis.R

internal object SketchAttributeAction : Function1<ActionMenu, Unit> {
    override operator fun invoke(menu: ActionMenu) {
        if (ResourceUtils.getBoolean(R.bool.param_enable_custom_draw_attachments)) {
            menu.addItem(512L, R.string.draw_sketch, R.drawable.ic_brush)
        }
    }
}
