/*
 * Declares a VectorizedAnimationSpec over AnimationVector type V that adds no members.
 */
package o

import androidx.compose.animation.core.AnimationVector as SpecValue
import androidx.compose.animation.core.VectorizedAnimationSpec as ValueSpec

interface SizeAnimationModifierElement<V : SpecValue> : ValueSpec<V>
