/*
 * Routes a button's clicks to a callback as soon as it is wrapped.
 */
package app

import android.view.View
import android.widget.Button

class ClickableButton(val button: Button, onClick: (View) -> Unit) {
    init {
        button.setOnClickListener(View.OnClickListener {
            onClick.invoke(it)
        })
    }
}
