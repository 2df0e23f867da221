package o

/**
 * Panel of the feature screen for a date attribute without a time (column [index], stored in
 * milliseconds): shown and edited as "yyyy-MM-dd".
 */
class DateOnlyPanel(scheme: LayerScheme, index: Int, value: Any?) : DatePanel(scheme, index, value) {

    override fun pattern(): String = "yyyy-MM-dd"
}
