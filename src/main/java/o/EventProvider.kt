package o

import androidx.compose.foundation.interaction.Interaction
import kotlinx.coroutines.flow.Flow

interface EventProvider {

    /**
     * Callers receive interaction events through the returned flow.
     */
    fun eventFlow(): Flow<Interaction>
}
