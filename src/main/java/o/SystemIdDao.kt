package o

/**
 * The Data Access Object for [SystemIdInfo]s.
 */
interface SystemIdDao {
    /**
     * Returns null when no mapping exists for this exact id and generation pair.
     */
    fun getSystemIdInfo(workSpecId: String, generation: Int): SystemIdInfo?

    /**
     * Find the [SystemIdInfo] for a unique WorkSpec id and generation if it exists
     *
     * @param spec A [WorkSpecGeneration]
     * @return The associated [SystemIdInfo] if it exists; `null` otherwise
     */
    fun getSystemIdInfo(spec: WorkSpecGeneration): SystemIdInfo? {
        return getSystemIdInfo(spec.workSpecId, spec.generation)
    }

    fun insert(systemIdInfo: SystemIdInfo)

    /**
     * Matches on both id and generation, unlike removeWorkSpec, which takes only the id.
     */
    fun remove(workSpecId: String, generation: Int)

    fun removeWorkSpec(workSpecId: String)

    /**
     * Removes the [SystemIdInfo] for a unique WorkSpec id and generation if it exists
     *
     * @param spec A [WorkSpecGeneration]
     */
    fun removeSystemIdInfo(spec: WorkSpecGeneration) {
        remove(spec.workSpecId, spec.generation)
    }

    fun workSpecIds(): List<String>
}
