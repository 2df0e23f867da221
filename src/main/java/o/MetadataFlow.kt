/*
 * Wraps the downstream collector in MediaMetadataCollector, so only true values from source reach
 * it and false values are dropped.
 */
package o

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MetadataFlow(private val source:Flow<Boolean>):Flow<Boolean>{

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(MediaMetadataCollector(collector))
    }

}
