/*
 * Shows a dialog with a grid of navigation action buttons and reports the icon of the pressed
 * button. createDialog2 asks the companion NavIconGridFactory for the grid view and passes an
 * inner listener that forwards the pick to onIconSelectedListener and then dismisses the dialog.
 * It wraps that view in a CustomDialog with a title and an icon. The factory inflates the layout
 * and binds each button id to one NavAction through bindNavButton, which sets the image, title,
 * text size and click handler. A button given no action is hidden instead.
 */
package com.dradenia.locus.utils.graphics.icons

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog.SelectedIcon as IconChoice
import o.IconFactory as IconLoader
import o.IconPickListener as IconSelectedListener
import o.IconSize as ImageSize
import o.TurnType as NavAction
import o.NavButtonView
import o.NavPointUtils as TrackGuideTools
import o.hide

class ChooseIconNavDialog : DialogFragmentEx() {

    /**
     * Set by the caller to receive the picked icon; when it is null a click still dismisses the
     * dialog and the pick is dropped.
     */
    var onIconSelectedListener: IconSelectedListener? = null

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // The inner listener reads onIconSelectedListener when a click happens, not when the grid
        // is built, so a listener assigned after creation still gets the pick.
        val iconsLayout = NavIconGridFactory.createView(requireContext(), object : IconSelectedListener {
            override fun onIconPicked(icon: IconChoice) {
                onIconSelectedListener?.onIconPicked(icon)
                // Dismissal follows the forwarding call, so the listener handles the pick before
                // the dialog closes.
                dismiss()
            }
        })

        return CustomDialog.Builder(requireContext(), true).apply {
            setTitleAndIcon(R.string.type, R.drawable.ic_directions)
            setView(iconsLayout)
        }.create()
    }

    /**
     * Builds the grid of navigation action buttons. A click on a button passes
     * the icon of its navigation action to the listener.
     */
    companion object NavIconGridFactory {

        /**
         * Inflates the layout with navigation buttons and binds each of them to its action.
         *
         * @param ctx            the Android context.
         * @param onIconSelected notified with the icon of the clicked button.
         * @return the created view.
         */
        fun createView(ctx: Context, onIconSelected: IconSelectedListener): View {
            val view = View.inflate(ctx, R.layout.dialog_choose_icon_nav, null)
            bindNavButton(view, R.id.button_layout_11, NavAction.LEFT_SLIGHT, onIconSelected)
            // Passing null here makes bindNavButton hide this button, so this slot shows no
            // action; each of the other twenty calls binds a different NavAction.
            bindNavButton(view, R.id.button_layout_12, null, onIconSelected)
            bindNavButton(view, R.id.button_layout_13, NavAction.RIGHT_SLIGHT, onIconSelected)
            bindNavButton(view, R.id.button_layout_21, NavAction.LEFT, onIconSelected)
            bindNavButton(view, R.id.button_layout_22, NavAction.CONTINUE_STRAIGHT, onIconSelected)
            bindNavButton(view, R.id.button_layout_23, NavAction.RIGHT, onIconSelected)
            bindNavButton(view, R.id.button_layout_31, NavAction.LEFT_SHARP, onIconSelected)
            bindNavButton(view, R.id.button_layout_32, NavAction.U_TURN, onIconSelected)
            bindNavButton(view, R.id.button_layout_33, NavAction.RIGHT_SHARP, onIconSelected)
            bindNavButton(view, R.id.button_layout_41, NavAction.EXIT_LEFT, onIconSelected)
            bindNavButton(view, R.id.button_layout_42, NavAction.STAY_LEFT, onIconSelected)
            bindNavButton(view, R.id.button_layout_43, NavAction.STAY_RIGHT, onIconSelected)
            bindNavButton(view, R.id.button_layout_44, NavAction.EXIT_RIGHT, onIconSelected)
            bindNavButton(view, R.id.button_layout_51, NavAction.ROUNDABOUT_EXIT_1, onIconSelected)
            bindNavButton(view, R.id.button_layout_52, NavAction.ROUNDABOUT_EXIT_2, onIconSelected)
            bindNavButton(view, R.id.button_layout_53, NavAction.ROUNDABOUT_EXIT_3, onIconSelected)
            bindNavButton(view, R.id.button_layout_54, NavAction.ROUNDABOUT_EXIT_4, onIconSelected)
            bindNavButton(view, R.id.button_layout_61, NavAction.ROUNDABOUT_EXIT_5, onIconSelected)
            bindNavButton(view, R.id.button_layout_62, NavAction.ROUNDABOUT_EXIT_6, onIconSelected)
            bindNavButton(view, R.id.button_layout_63, NavAction.ROUNDABOUT_EXIT_7, onIconSelected)
            bindNavButton(view, R.id.button_layout_64, NavAction.ROUNDABOUT_EXIT_8, onIconSelected)
            return view
        }

        /**
         * Finds the NavButtonView with resId inside rootView. For a null action it hides the
         * button; otherwise it shows the action's image and name and makes a click report that
         * action's icon to listener. The lookup result is used without a null check, so resId must
         * exist in the inflated layout as a NavButtonView.
         */
        private fun bindNavButton(rootView: View, resId: Int, navAction: NavAction?, listener: IconSelectedListener) {
            val navButton = rootView.findViewById<NavButtonView>(resId)
            if (navAction == null) {
                navButton.hide()
                return
            }
            // The shown image comes from navPointImagePath, while the icon reported on click comes
            // from the separate getNavPointIcon call below.
            val imagePath = TrackGuideTools.navPointImagePath(navAction)
            val choice = IconLoader.load(imagePath)
                .size(ImageSize.DEFAULT)
                .build()
            navButton.setImage(choice)
            val navPointName = TrackGuideTools.getNavPointName(navAction)
            navButton.setTitle(navPointName)
            navButton.setTextSizeRes(R.dimen.text_size_body_1)
            // The lambda captures navAction and listener, so every click builds a fresh IconChoice
            // with the CUSTOM source and the icon path of this button's action.
            navButton.setOnClickListener {
                val iconPath = TrackGuideTools.getNavPointIcon(navAction)
                listener.onIconPicked(
                    IconChoice(ChooseIconDialog.IconSource.CUSTOM, iconPath)
                )
            }
        }
    }
}
