package o

interface Reprojector {
    fun reproject(input: ProjectedData): ProjectedData

    /**
     * Variant that also states whether the minimum model level should be calculated.
     */
    fun reproject(
        input: ProjectedData,
        calculateMinModelLevel: Boolean,
    ): ProjectedData
}
