package com.dradenia.locus.gis.gui.layerDb.style

import androidx.fragment.app.Fragment
import app.IconSize
import app.IconViews
import app.ImageSource
import app.StyleDefinition
import o.FileEntity
import o.PurchaseResponse
import o.aVO
import o.aYG
import o.aYM
import o.aZr
import o.component2
import o.component6
import o.getPreferredLanguageCode
import o.getRefundedLoCoinMicros
import o.getStableInsets
import o.getTags
import o.getTappableElementInsets
import o.getValidFrom
import o.getValidTillDefined
import o.isRound
import o.isVisible
import o.setCompatElevation
import o.setDrawerContent
import o.setFitBars
import o.setItemIconSize
import o.setMargin
import o.setMenuItemBgColor
import o.setSafeBrowsingAllowlist
import o.setTextAppearanceActive
import o.setTextAppearanceInactive
import o.setTextStartPadding

internal class StyleFragment {

    /**
     * Color for the icon of items that are not visible.
     */
    object Argb : aZr(2), aYM<getPreferredLanguageCode, Int, getRefundedLoCoinMicros> {
        /**
         * Each keyed composer.RemoteActionCompatParcelizer call here is closed by
         * composer.MediaDescriptionCompat(), with the color read in between. Keep the two calls
         * paired if this body changes.
         */
        override fun write(composer: getPreferredLanguageCode, changed: Int): getRefundedLoCoinMicros {
            composer.RemoteActionCompatParcelizer(151744604)
            val color = setSafeBrowsingAllowlist.RemoteActionCompatParcelizer
                .`MediaBrowserCompat$CustomActionResultReceiver`(composer, setSafeBrowsingAllowlist.read)
                .MediaDescriptionCompat()
            composer.MediaDescriptionCompat()
            return getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`(color)
        }
    }

    /**
     * Row with the item title, followed by an icon if the item is not visible.
     */
    class TitleRow(
        private val state: StyleDefinition
    ) : aZr(2), aYM<getPreferredLanguageCode, Int, Unit> {
        override fun write(composer: getPreferredLanguageCode, changed: Int): Unit {
            // The whole body is skipped only when changed masked by 11 (binary 1011) equals 2 and
            // addContentView() is true. For example, changed = 6 gives 6 and 11 = 2, which skips.
            // Changed = 3 gives 3, which runs the body.
            if ((changed and 11) == 2 && composer.addContentView()) {
                composer.addMenuProvider()
            } else {
                val arrangement = getValidFrom.RemoteActionCompatParcelizer.`MediaBrowserCompat$MediaItem`()
                // Both title and isVisible are read from this one reference below.
                val styleDef = state
                composer.RemoteActionCompatParcelizer(693286680)
                val container = getValidTillDefined.IconCompatParcelizer_3
                val padding = getTappableElementInsets.`MediaBrowserCompat$CustomActionResultReceiver`(
                    setMargin.read.RemoteActionCompatParcelizer(),
                    arrangement,
                    composer,
                    48
                )
                composer.RemoteActionCompatParcelizer(-1323940314)
                val draggable = component6.read(composer, 0)
                val defaultDensity = composer.`PlaybackStateCompat$CustomAction`()
                val factory: aYG<FileEntity> = FileEntity.write_4.write()
                val block = getTags.`MediaBrowserCompat$CustomActionResultReceiver`(container)
                // component6.IconCompatParcelizer() runs only when the value is not a component2.
                if (composer.`MediaSessionCompat$ResultReceiverWrapper`() !is component2) {
                    component6.IconCompatParcelizer()
                }
                composer.addOnPictureInPictureModeChangedListener()
                // The factory from FileEntity.write_4 is passed only on the PlaybackStateCompat()
                // branch. Otherwise addOnMultiWindowModeChangedListener runs instead.
                if (composer.PlaybackStateCompat()) {
                    composer.RemoteActionCompatParcelizer(factory)
                } else {
                    composer.addOnMultiWindowModeChangedListener()
                }
                val container2 = setMenuItemBgColor.RemoteActionCompatParcelizer(composer)
                setMenuItemBgColor.RemoteActionCompatParcelizer(
                    container2,
                    padding,
                    FileEntity.write_4.RemoteActionCompatParcelizer()
                )
                setMenuItemBgColor.RemoteActionCompatParcelizer(
                    container2,
                    defaultDensity,
                    FileEntity.write_4.`MediaBrowserCompat$MediaItem`()
                )
                val function2 = FileEntity.write_4.read()
                // Write and IconCompatParcelizer run only when container2 reports
                // PlaybackStateCompat() or holds a value other than draggable. An unchanged
                // draggable skips both calls.
                if (container2.PlaybackStateCompat() || container2.initViewTreeOwners() != draggable) {
                    container2.write(draggable)
                    container2.IconCompatParcelizer(draggable, function2)
                }
                block.RemoteActionCompatParcelizer(
                    setDrawerContent.`MediaBrowserCompat$CustomActionResultReceiver`(
                        setDrawerContent.IconCompatParcelizer(composer)
                    ),
                    composer,
                    0
                )
                composer.RemoteActionCompatParcelizer(2058660585)
                val container3 = getStableInsets.IconCompatParcelizer
                PurchaseResponse.`MediaBrowserCompat$CustomActionResultReceiver`(
                    styleDef.title,
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    0,
                    0,
                    131070
                )
                // The opening calls made so far are all keyed and must stay balanced with the four
                // MediaDescriptionCompat calls at the end.
                composer.RemoteActionCompatParcelizer(-1903681324)
                // Visible items show the title alone. Hidden items add an 8.0f spacer and then the
                // small icon.
                if (!styleDef.isVisible) {
                    isRound.`MediaBrowserCompat$CustomActionResultReceiver`(
                        isVisible.`MediaBrowserCompat$ItemReceiver`(
                            getValidTillDefined.IconCompatParcelizer_3,
                            setFitBars.IconCompatParcelizer(8.0f)
                        ),
                        composer,
                        6
                    )
                    // The Argb object is handed over as the tint for the icon resource.
                    val rememberThemeColor = Argb
                    IconViews.icon(
                        ImageSource.Resource(
                            com.dradenia.locus.core.R.drawable.ic_invisible,
                            rememberThemeColor
                        ),
                        IconSize.SMALL,
                        null,
                        null,
                        composer,
                        ImageSource.Resource.STABLE or 48,
                        12
                    )
                }
                // These four MediaDescriptionCompat calls match the four keyed
                // RemoteActionCompatParcelizer calls opened above. Adding or removing one call
                // needs the matching other.
                composer.MediaDescriptionCompat()
                composer.MediaDescriptionCompat()
                composer.`MediaBrowserCompat$SearchResultReceiver`()
                composer.MediaDescriptionCompat()
                composer.MediaDescriptionCompat()
            }
            return Unit
        }
    }

    class FragmentProvider(
        private val invoke: Fragment
    ) : aZr(0), aYG<Fragment> {
        /**
         * Every read returns the same fragment passed to the constructor.
         */
        override fun read(): Fragment {
            return invoke
        }
    }

    class ViewModelStoreProvider(
        private val dispose: aVO<setTextAppearanceInactive>
    ) : aZr(0), aYG<setTextAppearanceActive> {
        /**
         * The owner is resolved from dispose again on every read. Nothing is cached.
         */
        override fun read(): setTextAppearanceActive {
            return setTextStartPadding.`MediaBrowserCompat$CustomActionResultReceiver`(dispose).getViewModelStore()
        }
    }

    class CreationExtrasProvider(
        private val invoke: aYG<setItemIconSize>?,
        private val dispose: aVO<setTextAppearanceInactive>
    ) : aZr(0), aYG<setItemIconSize> {
        /**
         * Lookup order: a non-null result from invoke comes first. Next come the owner's default
         * creation extras when the owner is a setCompatElevation. Last is the fixed
         * setItemIconSize constant, so the result is never null.
         */
        override fun read(): setItemIconSize {
            val snapshotEventNesterFactory = this.invoke
            var extras: setItemIconSize?
            if (snapshotEventNesterFactory != null) {
                extras = snapshotEventNesterFactory.read()
                if (extras != null) {
                    return extras
                }
            }
            // This is reached only when invoke is null or its read returned null.
            val cpaddingNestedScroll = setTextStartPadding.`MediaBrowserCompat$CustomActionResultReceiver`(dispose)
            val asWriter: setCompatElevation? = if (cpaddingNestedScroll is setCompatElevation) cpaddingNestedScroll else null
            extras = if (asWriter != null) {
                asWriter.getDefaultViewModelCreationExtras()
            } else {
                setItemIconSize.IconCompatParcelizer.RemoteActionCompatParcelizer
            }
            return extras
        }
    }
}
