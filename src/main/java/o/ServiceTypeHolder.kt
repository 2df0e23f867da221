/*
 * Provides a composition local for the current service type entity, defaulting to null when no
 * provider sets one.
 */
package o

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.dradenia.android.wsLibrary.data.network.model.ServiceTypeEntity

object ServiceTypeHolder {
    val serviceType: ProvidableCompositionLocal<ServiceTypeEntity?> = compositionLocalOf {
        null
    }
}
