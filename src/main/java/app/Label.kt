package app

/**
 * A label of a [LabelsContainer]: its [id], by which it is set active and by which the container's
 * allWithIds and activeWithIds pick it, and its [value].
 */
class Label(val id: Int, val value: Int)
