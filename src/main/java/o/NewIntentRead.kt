/*
 * Click action that sets the shared Boolean state to true; calling it again leaves the state true.
 */
package o

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class NewIntentRead(private val colors: MutableState<Boolean>) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        colors.value = true
    }
}
