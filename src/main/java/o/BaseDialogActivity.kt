package o

import android.view.ViewGroup

/**
 * A screen shown as a dialog over its caller: its content as wide as the window allows and as
 * tall as it needs.
 */
abstract class BaseDialogActivity : BaseActivity() {

    override fun onContentChanged() {
        super.onContentChanged()
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
