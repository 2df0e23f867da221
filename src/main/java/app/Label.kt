package app

/**
 * A label of a [LabelsContainer]: its [id], by which it is set active, and its [value], by which
 * the container's allWithIds and activeWithIds pick it.
 */
class Label(val id: Int, val value: Int)
