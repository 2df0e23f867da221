package o

/**
 * Interface used on receiving events during shape manipulation
 */
interface ShapeListener {

    /**
     * Update current shape
     * @param parent shape owner
     * @param p new position
     */
    fun update(parent: ShapeEditor.Owner, p: PositionDescription)

    /**
     * Update current shape
     * @param p new position
     */
    fun update(p: PositionDescription)

    /**
     * Shape selection changed
     * @param p new position
     */
    fun select(p: PositionDescription)
}
