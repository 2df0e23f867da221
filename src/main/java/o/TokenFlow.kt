/*
 * Wraps each downstream collector in TokenCollector, so only true values from source reach it and
 * false values are silently dropped.
 */
package o

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TokenFlow(private val source: Flow<Boolean>): Flow<Boolean>{

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(TokenCollector(collector))
    }

}
