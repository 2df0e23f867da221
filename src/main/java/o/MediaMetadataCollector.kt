package o

import kotlinx.coroutines.flow.FlowCollector

class MediaMetadataCollector<T>(private val collector: FlowCollector<T>): FlowCollector<T>{

    // Passes on only the values that are true.
    override suspend fun emit(value: T) {
        // Values are cast to Boolean, so a non-Boolean value throws here.
        if(value as Boolean ) collector.emit(value)
    }
}
