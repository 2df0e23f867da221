package o

/**
 * Interface that allow universal method how to handle icon and label setting into
 * target [TextAppearanceTarget].
 */
interface IconTarget {

    /**
     * Bind stuff into target.
     * @param target target that this class binds stuff into
     */
    fun bind(target: TextAppearanceTarget)

    /**
     * Label to show in target.
     * @return label to show in target
     */
    fun label(): String
}
