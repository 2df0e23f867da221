/*
 * Builds weather UI through calls on a Compose Composer: a forecast item with a label and a value
 * side by side, and a sequence of temperature bars for an array of Event values. writeForecastItem
 * resolves a layout, passes the composer and modifiers through a fixed sequence of calls, then
 * emits two weighted texts in the same RowScope. writeTemperatureBars scans every event once for a
 * shared temperature range, emits one bar per event with a separator between neighbours, and then
 * registers a lambda that reruns it with the same events and flags or 0x1, e.g. flags 0 becomes 1.
 */
package o

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.dradenia.android.library.weather.api.domain.model.Event

class PrimitiveInlineList : PrimitiveFactory() {

    companion object

    /**
     * Every call on composer runs in a fixed order with fixed integer keys, and the five
     * argument-free calls at the end come after both texts, so moving any of them changes what the
     * composer receives.
     */
    private fun writeForecastItem(textId: Int, value: isAlgorithmicDarkeningAllowed, composer: Composer, flags: Int) {
        composer.RemoteActionCompatParcelizer(901717222)
        composer.RemoteActionCompatParcelizer(693286680)
        val modifier: Modifier = Modifier

        // layout of the two texts placed side by side
        val icon: ServiceEntity =
            getTappableElementInsets.`MediaBrowserCompat$CustomActionResultReceiver`(
                setMargin.read.RemoteActionCompatParcelizer(),
                getValidFrom.RemoteActionCompatParcelizer.RatingCompat(),
                composer,
                0
            )

        composer.RemoteActionCompatParcelizer(-1323940314)
        // componentFactory is read from the composer once and reused below as the value that is
        // compared and written through updater.
        val componentFactory: Int = component6.read(composer, 0)
        val insets: getGdprLocusGISConfirmedAt = composer.`PlaybackStateCompat$CustomAction`()
        val read = FileEntity.write_4.write()
        val netLogger = getTags.`MediaBrowserCompat$CustomActionResultReceiver`(modifier)
        // component6.IconCompatParcelizer runs only when the composer's result is not a component2
        // instance.
        if (composer.`MediaSessionCompat$ResultReceiverWrapper`() !is component2<*>) {
            component6.IconCompatParcelizer()
        }
        composer.addOnPictureInPictureModeChangedListener()
        // The first branch passes read to the composer, and otherwise
        // addOnMultiWindowModeChangedListener runs instead.
        if (composer.PlaybackStateCompat()) {
            composer.RemoteActionCompatParcelizer(read)
        } else {
            composer.addOnMultiWindowModeChangedListener()
        }
        val updater: Composer = setMenuItemBgColor.RemoteActionCompatParcelizer(composer)
        setMenuItemBgColor.RemoteActionCompatParcelizer(updater, icon, FileEntity.write_4.RemoteActionCompatParcelizer())
        setMenuItemBgColor.RemoteActionCompatParcelizer(updater, insets, FileEntity.write_4.`MediaBrowserCompat$MediaItem`())
        val init = FileEntity.write_4.read()
        // componentFactory is written and paired with init only when the first check is true or
        // the stored value differs, e.g. a stored 5 against a current 5 with the check false skips
        // both calls.
        if (updater.PlaybackStateCompat() || updater.initViewTreeOwners() != componentFactory) {
            updater.write(componentFactory)
            updater.IconCompatParcelizer(componentFactory, init)
        }
        netLogger(setDrawerContent.`MediaBrowserCompat$CustomActionResultReceiver`(setDrawerContent.IconCompatParcelizer(composer)), composer, 0)
        composer.RemoteActionCompatParcelizer(2058660585)

        // label text, weighted and padded at its end
        val scope = getStableInsets.IconCompatParcelizer as RowScope
        // textMetric is passed as the label's third argument, and the value text passes 0L in that
        // slot.
        val textMetric = setPinchZoom.`MediaBrowserCompat$CustomActionResultReceiver`(14)
        val fontFamilyResolver = setMinimumScale.IconCompatParcelizer(setMinimumScale.`MediaBrowserCompat$CustomActionResultReceiver`.read())

        // Weight 1.0f matches the value text, so both texts get equal shares of the row, and 8.0f
        // fills the fourth slot.
        val padding =
            consumeStableInsets.read(
                getSystemWindowInsets.write(scope, Modifier, 1.0f, false, 2, null),
                0.0f,
                0.0f,
                setFitBars.IconCompatParcelizer(8.0f),
                0.0f,
                11,
                null
            )
        setForceDark.RemoteActionCompatParcelizer(
            isAlgorithmicDarkeningAllowed.IconCompatParcelizer(textId),
            0L,
            textMetric,
            null,
            null,
            0L,
            fontFamilyResolver,
            0L,
            0,
            0,
            null,
            padding,
            composer,
            isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` or 0x180,
            0,
            1978
        )

        // value text with the same weight
        val weighted =
            getSystemWindowInsets.write(
                scope,
                Modifier,
                1.0f,
                false,
                2,
                null
            )
        // flags is shifted down three bits and masked with 0xe before being merged, e.g. flags
        // 0x70 gives 0xe and flags 0x08 gives 0.
        setForceDark.RemoteActionCompatParcelizer(
            value,
            0L,
            0L,
            null,
            null,
            0L,
            null,
            0L,
            0,
            0,
            null,
            weighted,
            composer,

            isAlgorithmicDarkeningAllowed.write or (flags shr 3 and 0xe),
            0,
            2046
        )
        composer.MediaDescriptionCompat()
        composer.`MediaBrowserCompat$SearchResultReceiver`()
        composer.MediaDescriptionCompat()
        composer.MediaDescriptionCompat()
        composer.MediaDescriptionCompat()
    }

    /*
     * TEMPERATURE BARS
     */


    private fun writeTemperatureBars(events: Array<Event>, composer: Composer, flags: Int) {
        // Every call below goes to restarted, the composer returned for key 311501135, and not to
        // the incoming composer.
        val restarted: Composer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(311501135)

        // get min and max values
        val temperatureMin: Float = events.minOf { it.tempMin }

        // events must hold at least one item, because minOf and maxOf throw NoSuchElementException
        // on an empty array. For example, tempMin values 10 and 12 with tempMax values 20 and 25
        // give a range of 10 to 25.
        val temperatureMax: Float = events.maxOf { it.tempMax }

        // fill content
        for ((index, event) in events.withIndex()) {
            restarted.RemoteActionCompatParcelizer(204839431)

            // A separator comes only before items after the first, so three events produce two
            // separators.
            if (index > 0) {
                WebMessagePayloadBoundaryInterface.write(
                    false,
                    restarted,
                    0,
                    1
                )
            }
            restarted.MediaDescriptionCompat()
            // Every bar receives the same min and max, so all bars are drawn on one shared scale.
            RemoteActionCompatParcelizer(event, temperatureMin, temperatureMax, restarted, 4104)
        }

        // update scope
        restarted.`MediaSessionCompat$QueueItem`()?.read { nextComposer, _ ->
            writeTemperatureBars(events,
                nextComposer, isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(
                    flags or 0x1
                )
            )
        }
    }
}
