/*
 * A preference row showing one image button. setIcon stores the icon and an optional click
 * handler, and each bind applies them to the button found in the row's layout.
 */
package com.dradenia.android.library.core.settings.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import androidx.preference.PreferenceViewHolder
import com.dradenia.android.library.core.R
import common.DrawableProvider
import o.IconFactory as Icon

class IconButtonPreference(
        context: Context
) : PreferenceEx(context) {

    /**
     * Shown until setIcon supplies another drawable.
     */
    private var icon: Drawable = Icon.create(R.drawable.ic_bt_config).getDrawable()

    private var clickListener: ((View) -> Unit)? = null

    init {
        layoutResource = R.layout.view_icon_button_preference
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The safe cast gives null when the layout has no ImageButton with this id, and then the
        // button is left untouched.
        val btnIcon = holder.findViewById(R.id.image_button_icon) as? ImageButton
        btnIcon?.apply {
            // set icon drawable
            setImageDrawable(icon)
            // set click listener
            val listener = clickListener
            // Clickability is cleared after removing the listener because setOnClickListener marks
            // the view clickable, even when passed null.
            if (listener == null) {
                setOnClickListener(null)
                isClickable = false
            } else {
                setOnClickListener(
                    listener?.let {
                        View.OnClickListener { view ->
                            listener(view)
                        }
                    }
                )
            }
        }
    }

    /**
     * Set new icon
     */
    fun setIcon(icon: Any, clickListener: ((View) -> Unit)?) {
        // check and set icon
        this.icon = DrawableProvider.getDrawable(icon)
                ?: Icon.create(R.drawable.var_empty).getDrawable()
        // change click listener
        this.clickListener = clickListener
    }

}
