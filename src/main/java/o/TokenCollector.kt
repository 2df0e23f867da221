package o

import kotlinx.coroutines.flow.FlowCollector

class TokenCollector<T>(private val collector: FlowCollector<T>): FlowCollector<T> {

    // Passes on only the values that are true.
    override suspend fun emit(value: T) {
        // The Boolean cast throws for any other value type instead of skipping it.
        if( value as Boolean) collector.emit(value)
    }

}
