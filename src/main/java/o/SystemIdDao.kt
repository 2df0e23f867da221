package o

import androidx.work.impl.model.WorkGenerationalId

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
     * @param spec A [WorkGenerationalId]
     * @return The associated [SystemIdInfo] if it exists; `null` otherwise
     */
    fun getSystemIdInfo(spec: WorkGenerationalId): SystemIdInfo? {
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
     * @param spec A [WorkGenerationalId]
     */
    fun removeSystemIdInfo(spec: WorkGenerationalId) {
        remove(spec.workSpecId, spec.generation)
    }

    fun workSpecIds(): List<String>
}
