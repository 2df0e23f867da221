package common

/**
 * Holder of the deferred source data.
 * @param sourceDataRef Deferred job with ability to provide [SourceData] instance.
 */
class SourceDataHolder constructor(sourceDataRef: DeferredJob<out SourceData>) : DataHolder {

    // main job for providing read source data
    private val sourceDataRef: DeferredJob<SourceData> =
            sourceDataRef as DeferredJob<SourceData>
}
