/*
 * Builds a ServiceEntity for a spacing token and a modifier value. When both equal the defaults,
 * it hands back one shared instance. Otherwise it remembers a new instance keyed on both
 * arguments. Each instance is built by the same factory call: the Vertical constant, a lambda that
 * delegates to the token's IconCompatParcelizer, and the token's write() result.
 */
package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

public object ModifierFactory {

    /**
     * Built once, when the object is initialized, from the same default values that modifierFor
     * compares against, so every call with those defaults gets this one instance.
     */
    private val cachedModifier: ServiceEntity = getDisplayCutout.RemoteActionCompatParcelizer(
        `MenuHostHelper$$ExternalSyntheticLambda1`.Vertical,
        { totalSize, sizes, _, scope, positions -> setMargin.read.read().IconCompatParcelizer(scope, totalSize, sizes, positions) },
        setMargin.read.read().write(),
        inset.Wrap,
        setGuidelineBegin.IconCompatParcelizer.RemoteActionCompatParcelizer(getValidFrom.RemoteActionCompatParcelizer.`MediaSessionCompat$ResultReceiverWrapper`())
    )

    @Composable fun modifierFor(spacingMode: setMargin.Token, modifier: getValidFrom.IconCompatParcelizer): ServiceEntity {
        // The == checks use equals, so an argument equal to a default but a different object still
        // gets the shared instance.
        return if (spacingMode == setMargin.read.read() && modifier == getValidFrom.RemoteActionCompatParcelizer.`MediaSessionCompat$ResultReceiverWrapper`()) {
            // Reuse the shared instance for the default arrangement and alignment
            cachedModifier
        } else remember(spacingMode, modifier) {
            // This is rebuilt only when spacingMode or modifier changes between recompositions,
            // and the lambda captures that spacingMode.
            getDisplayCutout.RemoteActionCompatParcelizer(
                `MenuHostHelper$$ExternalSyntheticLambda1`.Vertical,
                { totalSize, sizes, _, scope, positions -> spacingMode.IconCompatParcelizer(scope, totalSize, sizes, positions) },
                spacingMode.write(),
                inset.Wrap,
                setGuidelineBegin.IconCompatParcelizer.RemoteActionCompatParcelizer(modifier)
            )
        }
    }
}
