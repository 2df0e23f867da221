package app

import androidx.cardview.widget.CardView

/**
 * Styling of the app's cards.
 */
object CardStyler {

    /** Sets the background colour of [card] to [color] (ARGB). */
    @JvmStatic
    fun setBackgroundColor(card: CardView, color: Int) {
        card.setCardBackgroundColor(color)
    }
}
