package o

import android.text.SpannableStringBuilder
import com.dradenia.locus.core.gis.R

/**
 * Class used for grouping errors into understandable messages.
 */
object ErrorGrouper {

    /**
     * Add error to the list, if it is not already there.
     */
    fun addError(list: MutableList<ErrorItem>, e: LayerError) {
        // check if we already have this error
        var found = false
        list.forEach {
            // Errors are compared by identity, so an equal but distinct LayerError object is still
            // added.
            if (it.getSource() === e) {
                found = true
            }
        }
        if (found) {
            return
        }

        // create new item with text
        val msgEx = ErrorManager.get().getLastError()
        val errEx = ErrorItem(e.getCode())
        // The title is highlighted only when the last reported error has the same code.
        errEx.setTitle(if (msgEx != null &&
                (msgEx.getCode() == e.getCode())) {
            SpannableStringBuilder().apply {
                appendStyled(e.getTitle(), color = ThemeColors.getHighlightColor())
            }
        } else {
            e.getTitle()
        })

        errEx.setText(e.getDescription(true))
        errEx.setDetails(e.getDetails())
        errEx.setSource(e)

        // check that text is really filled
        if (errEx.getText().toString().isEmpty()) {
            // Empty text is replaced by a single space.
            errEx.setText(" ")
        }

        // fill number of layers
        errEx.setDescription(SpannableStringBuilder().apply {
            appendStyled(ResourceUtils.getString(R.string.layers) + ": ",
                    color = ThemeColors.getLabelColor())
            appendStyled(e.getLayers().size.toString(), color = ThemeColors.getHighlightColor())
        })

        // save error to the list
        list.add(errEx)
    }

    /** Check order of layers. No data layer may be placed before the base map layer. **/
    fun hasOnlyDisplayableLayers(list: List<Layer>): Boolean {
        var mapCount = 0

        // The list is walked from the end. Any data layer at a higher index than a MAP_BASIC layer
        // makes this fail. For example, [MAP_BASIC, FILE_DATA] returns false. An empty list
        // returns true.
        for (v in list.size - 1 downTo 0) {
            when (list[v].getType()) {
                LayerType.FILE_DATA,
                LayerType.DATABASE -> mapCount++
                LayerType.MAP_BASIC -> if (mapCount > 0) {
                    Notifier.showMessage(
                            ResourceUtils.getString(
                                    R.string.layer_X_cannot_be_before_layer_Y,
                                    ResourceUtils.getString(R.string.data),
                                    ResourceUtils.getString(R.string.map)))
                    return false
                }
                else -> {}
            }
        }
        return true
    }
}
