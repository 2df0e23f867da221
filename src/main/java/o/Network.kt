/*
 * Provides a StatusEntityDto that is enabled by default and holds an empty status in every one of
 * its eight slots.
 */
package o

class Network : StatusEntityDto {
    override var isEnabled: Boolean = true

    override val status1: Status = Status.empty()
    override val status2: Status = Status.empty()
    override val status3: Status = Status.empty()
    override val status4: Status = Status.empty()
    override val status5: Status = Status.empty()
    override val status6: Status = Status.empty()
    override val status7: Status = Status.empty()
    override val status8: Status = Status.empty()

    /**
     * Both lambdas ignore the id and return Status.empty().
     */
    override val writer: (StatusId) -> Status = { Status.empty() }

    override val reader: (StatusId) -> Status = { Status.empty() }
}
