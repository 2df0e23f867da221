/*
 * Holds ten prebuilt composable lambdas, each created once through composableLambdaInstance with
 * its own integer key and false as the second argument. Every lambda takes a composer and a change
 * mask. It either skips its work or emits one element. Half of them draw a text label from a
 * string resource through TextElements.text. The other half draw an image from a drawable resource
 * through ImageElements.image. The lambdas share no state except the composer passed in on each
 * call.
 */
package o

import androidx.compose.runtime.internal.composableLambdaInstance

import com.dradenia.locus.core.gis.R

/**
 * Because this is an object, its properties are created on first access and then shared, so every
 * caller gets the same lambda instances rather than new ones per call.
 */
object SensorSettingsLambdas {

    /**
     * Internal composable lambda #1 (sensorsManager)
     **/
    val sensorsManager: Function2<UiComposer, Int, Unit> = composableLambdaInstance(
        1111911995,
        false
    ) { composer: UiComposer, changed: Int ->
        if ((changed and 0x0B) == 0x02 && composer.canSkip()) {
            // Skipping needs both tests to pass: changed masked with 0x0B must equal 0x02, and the
            // composer must report canSkip(). For changed = 0x06 the mask gives 0x02, so the
            // lambda skips if allowed. For changed = 0x03 the mask gives 0x03, so the label is
            // emitted again.
            composer.skipRest()
        } else {
            // Emits the label built from the string resource, forwarding the composer and the
            // UiText.StringResource stability value. The remaining literal arguments are the same
            // in every text lambda of this object.
            TextElements.text(
                UiText.Resource(R.string.sen_sensors_manager),
                0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null,
                composer,
                UiText.StringResource.stability,
                0,
                4094
            )
        }
    } as Function2<UiComposer, Int, Unit>

    /**
     * Internal composable lambda #2 (sensorsManagerIcon)
     **/
    val sensorsManagerIcon: Function2<UiComposer, Int, Unit> = composableLambdaInstance(
        -1169209923,
        false
    ) { composer: UiComposer, changed: Int ->
        if ((changed and 0x0B) == 0x02 && composer.canSkip()) {
            // Uses the same skip test as the text lambdas: if canSkip() is false, the icon is
            // drawn again even when the masked bits equal 0x02.
            composer.skipRest()
        } else {
            // Draws the icon from a drawable resource, passing null for each of the three optional
            // arguments and the DrawableResource stability value along with the composer.
            ImageElements.image(
                UiImage.DrawableResource(R.drawable.ic_sensors_manager),
                null,
                null,
                null,
                composer,
                UiImage.DrawableResource.stability,
                14
            )
        }
    } as Function2<UiComposer, Int, Unit>

    /**
     * Internal composable lambda #3 (skyplot)
     **/
    val skyplot: Function2<UiComposer, Int, Unit> = composableLambdaInstance(
        1803714474,
        false
    ) { composer: UiComposer, changed: Int ->
        if ((changed and 0x0B) == 0x02 && composer.canSkip()) {
            // A mask such as 0x0A still gives 0x0A after masking, not 0x02, so this lambda
            // re-emits its label whatever canSkip() returns.
            composer.skipRest()
        } else {
            // The string id is resolved from the imported R class, so a missing or renamed string
            // there breaks compilation of this object.
            TextElements.text(
                UiText.Resource(R.string.skyplot),
                0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null,
                composer,
                UiText.StringResource.stability,
                0,
                4094
            )
        }
    } as Function2<UiComposer, Int, Unit>

    /**
     * Internal composable lambda #4 (skyplotIcon)
     **/
    val skyplotIcon: Function2<UiComposer, Int, Unit> = composableLambdaInstance(
        1555746280,
        false
    ) { composer: UiComposer, changed: Int ->
        if ((changed and 0x0B) == 0x02 && composer.canSkip()) {
            // A changed value of 0 gives 0 after masking, so a call with no change bits always
            // draws the icon.
            composer.skipRest()
        } else {
            // Only the drawable id differs from the other icon lambdas; the trailing literal is
            // the same in all five image calls.
            ImageElements.image(
                UiImage.DrawableResource(R.drawable.ic_skyplot),
                null,
                null,
                null,
                composer,
                UiImage.DrawableResource.stability,
                14
            )
        }
    } as Function2<UiComposer, Int, Unit>

    /**
     * Internal composable lambda #5 (ntrip)
     **/
    val ntrip: Function2<UiComposer, Int, Unit> = composableLambdaInstance(
        -521515335,
        false
    ) { composer: UiComposer, changed: Int ->
        if ((changed and 0x0B) == 0x02 && composer.canSkip()) {
            // The test reads only the bits covered by 0x0B, so other bits of changed, such as
            // 0x04, do not affect whether this lambda skips.
            composer.skipRest()
        } else {
            // A new UiText.Resource wrapping R.string.ntrip is created on every call that is not
            // skipped.
            TextElements.text(
                UiText.Resource(R.string.ntrip),
                0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null,
                composer,
                UiText.StringResource.stability,
                0,
                4094
            )
        }
    } as Function2<UiComposer, Int, Unit>

    /**
     * Internal composable lambda #6 (ntripIcon)
     **/
    val ntripIcon: Function2<UiComposer, Int, Unit> = composableLambdaInstance(
        1002247287,
        false
    ) { composer: UiComposer, changed: Int ->
        if ((changed and 0x0B) == 0x02 && composer.canSkip()) {
            composer.skipRest()
        } else {
            // Uses R.drawable.ic_ntrip_client, whose name differs from the property name, so
            // search by the drawable id when tracing this icon.
            ImageElements.image(
                UiImage.DrawableResource(R.drawable.ic_ntrip_client),
                null,
                null,
                null,
                composer,
                UiImage.DrawableResource.stability,
                14
            )
        }
    } as Function2<UiComposer, Int, Unit>

    /**
     * Internal composable lambda #7 (antennaSettings)
     **/
    val antennaSettings: Function2<UiComposer, Int, Unit> = composableLambdaInstance(
        135326182,
        false
    ) { composer: UiComposer, changed: Int ->
        if ((changed and 0x0B) == 0x02 && composer.canSkip()) {
            composer.skipRest()
        } else {
            // Emits the antenna settings label. Unlike the first three labels, this property has
            // no icon lambda of the matching name in this object.
            TextElements.text(
                UiText.Resource(R.string.antenna_settings),
                0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null,
                composer,
                UiText.StringResource.stability,
                0,
                4094
            )
        }
    } as Function2<UiComposer, Int, Unit>

    /**
     * Internal composable lambda #8 (poleHeightIcon)
     **/
    val poleHeightIcon: Function2<UiComposer, Int, Unit> = composableLambdaInstance(
        61741604,
        false
    ) { composer: UiComposer, changed: Int ->
        if ((changed and 0x0B) == 0x02 && composer.canSkip()) {
            composer.skipRest()
        } else {
            // This icon follows antennaSettings in the object, but its name and drawable are
            // independent of that label.
            ImageElements.image(
                UiImage.DrawableResource(R.drawable.ic_symbol_pole_height),
                null,
                null,
                null,
                composer,
                UiImage.DrawableResource.stability,
                14
            )
        }
    } as Function2<UiComposer, Int, Unit>

    /**
     * Internal composable lambda #9 (accuracyFilter)
     **/
    val accuracyFilter: Function2<UiComposer, Int, Unit> = composableLambdaInstance(
        -857903529,
        false
    ) { composer: UiComposer, changed: Int ->
        if ((changed and 0x0B) == 0x02 && composer.canSkip()) {
            composer.skipRest()
        } else {
            // Emits the accuracy filter label with the same fixed arguments as every other text
            // lambda.
            TextElements.text(
                UiText.Resource(R.string.accuracy_filter),
                0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null,
                composer,
                UiText.StringResource.stability,
                0,
                4094
            )
        }
    } as Function2<UiComposer, Int, Unit>

    /**
     * Internal composable lambda #10 (accuracyVerIcon)
     **/
    val accuracyVerIcon: Function2<UiComposer, Int, Unit> = composableLambdaInstance(
        1356480089,
        false
    ) { composer: UiComposer, changed: Int ->
        if ((changed and 0x0B) == 0x02 && composer.canSkip()) {
            composer.skipRest()
        } else {
            // Draws R.drawable.ic_symbol_accuracy_ver under the same skip rule as the other four
            // icon lambdas.
            ImageElements.image(
                UiImage.DrawableResource(R.drawable.ic_symbol_accuracy_ver),
                null,
                null,
                null,
                composer,
                UiImage.DrawableResource.stability,
                14
            )
        }
    } as Function2<UiComposer, Int, Unit>
}
