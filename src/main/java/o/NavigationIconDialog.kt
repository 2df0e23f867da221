/*
 * Builds a dialog of turn-direction buttons and reports the chosen direction as a SourceIcon.
 * createView inflates the layout and binds each slot to a TurnDirection through setupButton. Each
 * button's click handler calls sendAction, which wraps the direction's name in a SourceIcon with
 * the CUSTOM source. onCreateDialog gives createView a listener that forwards the icon to
 * resultListener and then dismisses the dialog. It places the view in a LocusDialog titled with
 * the type string and the directions icon.
 */
package o

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.dradenia.locus.core.R

class NavigationIconDialog : BaseDialogFragment() {

    companion object {

        /**
         * Twenty-one slots are bound, each with the same listener; button_layout_12 gets null and
         * is hidden, so twenty directions can be picked. Example: button_layout_53 maps to
         * ROUNDABOUT_EXIT_3.
         */
        fun createView(
            context: Context,
            listener: ResultListener
        ): View {
            val view = View.inflate(
                context, R.layout.dialog_choose_icon_nav,
                null
            )

            setupButton(
                view, R.id.button_layout_11,
                TurnDirection.LEFT_SLIGHT, listener
            )
            setupButton(
                view, R.id.button_layout_12,
                null, listener
            )
            setupButton(
                view, R.id.button_layout_13,
                TurnDirection.RIGHT_SLIGHT, listener
            )

            setupButton(
                view, R.id.button_layout_21,
                TurnDirection.LEFT, listener
            )
            setupButton(
                view, R.id.button_layout_22,
                TurnDirection.CONTINUE_STRAIGHT, listener
            )
            setupButton(
                view, R.id.button_layout_23,
                TurnDirection.RIGHT, listener
            )

            setupButton(
                view, R.id.button_layout_31,
                TurnDirection.LEFT_SHARP, listener
            )
            setupButton(
                view, R.id.button_layout_32,
                TurnDirection.U_TURN, listener
            )
            setupButton(
                view, R.id.button_layout_33,
                TurnDirection.RIGHT_SHARP, listener
            )

            setupButton(
                view, R.id.button_layout_41,
                TurnDirection.EXIT_LEFT, listener
            )
            setupButton(
                view, R.id.button_layout_42,
                TurnDirection.STAY_LEFT, listener
            )
            setupButton(
                view, R.id.button_layout_43,
                TurnDirection.STAY_RIGHT, listener
            )
            setupButton(
                view, R.id.button_layout_44,
                TurnDirection.EXIT_RIGHT, listener
            )

            setupButton(
                view, R.id.button_layout_51,
                TurnDirection.ROUNDABOUT_EXIT_1, listener
            )
            setupButton(
                view, R.id.button_layout_52,
                TurnDirection.ROUNDABOUT_EXIT_2, listener
            )
            setupButton(
                view, R.id.button_layout_53,
                TurnDirection.ROUNDABOUT_EXIT_3, listener
            )
            setupButton(
                view, R.id.button_layout_54,
                TurnDirection.ROUNDABOUT_EXIT_4, listener
            )

            setupButton(
                view, R.id.button_layout_61,
                TurnDirection.ROUNDABOUT_EXIT_5, listener
            )
            setupButton(
                view, R.id.button_layout_62,
                TurnDirection.ROUNDABOUT_EXIT_6, listener
            )
            setupButton(
                view, R.id.button_layout_63,
                TurnDirection.ROUNDABOUT_EXIT_7, listener
            )
            setupButton(
                view, R.id.button_layout_64,
                TurnDirection.ROUNDABOUT_EXIT_8, listener
            )

            return view
        }

        private fun setupButton(
            view: View,
            id: Int,
            turnDirection: TurnDirection?,
            listener: ResultListener
        ) {
            // The inflated layout must hold a ButtonLayout for every id passed here.
            val layout = view.findViewById<ButtonLayout>(id)

            // check if direction is set
            if (turnDirection == null) {
                FabHelper.hide(layout)
                return
            }

            // set basic data
            layout.setIcon(
                IconBuilder.create(
                    DirectionInfo.icon(turnDirection)
                ).style(IconStyle.NORMAL).build()
            )
            layout.setTitle(DirectionInfo.title(turnDirection))
            layout.setTextSizeRes(R.dimen.text_size_body_1)

            // set action
            layout.setOnClickListener { view -> sendAction(listener, turnDirection, view) }
        }

        private fun sendAction(
            listener: ResultListener,
            turnDirection: TurnDirection,
            view: View?
        ) {
            // The result carries only the direction's name with the CUSTOM source;
            // SourceIcon.loadBitmap can later load the bitmap by that name.
            val source = DialogHelper.Source.CUSTOM
            val s = DirectionInfo.name(turnDirection)
            listener.onResult(SourceIcon(source, s))
        }
    }

    /**
     * Read when a button is clicked, so it may be set at any time before a pick; when it is null,
     * a pick only dismisses the dialog.
     */
    var resultListener: ResultListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // prepare view
        val view = createView(requireActivityContext(),
            ResultListener { newIcon ->
                // inform sender
                resultListener?.onResult(newIcon)

                // Dismissing comes after forwarding, so the receiver already has the icon when the
                // dialog closes.
                dismissDialog()
            })

        // prepare builder
        val builder = LocusDialog.Builder(contentView(), true)
        builder.setTitleAndIcon(R.string.type, R.drawable.ic_directions)
        builder.setContent(view)

        // prepare dialog
        val dialog: LocusDialog = builder.build()

        return dialog
    }
}
