package app

/**
 * Collection of labels.
 *
 * @param labelsAll list with all labels, that are possible to add as active
 */
class LabelsContainer(labelsAll: List<Label>) {

    private val allLabels = mutableListOf<Label>().apply {
        addAll(labelsAll)
    }

    private val activeLabels = mutableListOf<Label>()

    /**
     * Get list with all possible labels as defined while creating this container.
     */
    val all: MutableList<Label>
        get() {
            // Returns a new copy, so changes to the returned list never affect the container.
            val list = mutableListOf<Label>()
            list.addAll(allLabels)
            return list
        }

    /**
     * Get list with active labels.
     */
    var active: MutableList<Label>
        get() {
            val list = mutableListOf<Label>()
            list.addAll(activeLabels)
            return list
        }
        set(list) {
            // Only labels whose id exists in all are kept. Duplicates are dropped, and first-seen
            // order is kept.
            activeLabels.clear()
            for (label in list)
                addLabelActive(label.id)
        }

    /**
     * Get labels with requested IDs.
     * @param ids requested IDs.
     */
    fun allWithIds(vararg ids: Int): List<Label> {
        return filterById(allLabels, *ids)
    }

    /**
     * Get labels with requested IDs.
     * @param ids requested IDs.
     */
    fun activeWithIds(vararg ids: Int): List<Label> {
        return filterById(activeLabels, *ids)
    }

    /**
     * Matches on id, like addLabelActive.
     */
    private fun filterById(labels: List<Label>, vararg ids: Int): List<Label> {
        return labels.filter { it ->
            ids.contains(it.id)
        }
    }

    /**
     * Set active label. Please note, that label has to exists in `all` container, before
     * it could be added to `active` container.
     */
    fun addLabelActive(id: Int) {
        // If several labels share an id, the first one in all wins.
        val label = allLabels.find { it.id == id }
        if (label == null) {
            Diagnostics.log("addLabelActive($id), label does not exists in 'all' container")
            return
        }
        if (!activeLabels.contains(label)) {
            activeLabels.add(label)
        }
    }

}
