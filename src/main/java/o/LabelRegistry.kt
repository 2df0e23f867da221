package o

/** The labels that the labels screen ([LabelsFragment]) lists. */
class LabelRegistry private constructor() {

    private val labels = ArrayList<Label>()

    /** A copy of the labels, in the order they were added. */
    fun labels(): List<Label> = ArrayList(labels)

    companion object {
        @JvmStatic
        val instance = LabelRegistry()
    }
}
