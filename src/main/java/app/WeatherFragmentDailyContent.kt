/*
 * Renders the daily weather tab as a composable lambda. If there are no events, it shows an
 * empty-state illustration with an error message. Otherwise it builds a padded column that scrolls
 * vertically, optionally shows the current conditions and a section title, then lists the daily
 * events. Every startGroup and startNode must be closed in reverse order, or the composer's group
 * structure breaks.
 */
package app

import o.UiText

import com.dradenia.android.library.weather.R
import com.dradenia.android.library.weather.api.domain.model.Event

internal class WeatherFragmentDailyContent(
    private val events: Array<Event>,
    private val modifier: UiModifier,
    private val fragment: WeatherFragment,
    private val current: Event
) : (TransitionScope, Boolean, UiComposer, Int) -> Unit {
    override fun invoke(
        scope: TransitionScope,
        showCurrent: Boolean,
        composer: UiComposer,
        changed: Int
    ) {
        var flags = changed
        // When the caller's flags leave the showCurrent slot (0x70) unknown, the composer is asked
        // whether it changed: 0x20 means changed and 0x10 means unchanged.
        if ((changed and 0x70) == 0) {
            flags = changed or if (composer.changedFlag(showCurrent)) 0x0020 else 0x0010
        }

        // nothing changed since the last composition, skip the content
        if ((flags and 0x02D1) == 0x0090 && composer.isSkipping()) {
            // Reuses the previous output only when the flags show no relevant change and the
            // composer permits skipping.
            composer.skipGroup()
        } else {
            // An empty array takes this branch, so a failed or empty daily load appears as the
            // "whoops" empty state.
            if (events.isEmpty()) {
                // The two branches use different group keys, so switching between the empty state
                // and the list replaces the content instead of mixing the two.
                composer.startGroup(-1262599390)
                ItemEmpty.show(
                    UiImage.Res(R.drawable.ill_empty),
                    UiText.Resource(R.string.problem_whoops),
                    UiText.Resource(R.string.problem_internet_unknown),
                    null, null, null, null, composer,
                    UiImage.Res.STABILITY or (UiText.Resource.STABILITY shl 3) or (UiText.Resource.STABILITY shl 6),
                    120
                )
                composer.endGroup()
            } else {
                composer.startGroup(-1262599091)
                // The caller's modifier is chained with vertical scrolling plus 8dp of vertical
                // padding.
                val contentModifier = modifier.chain(
                    Paddings.pad(
                        ScrollSupport.scrollVertically(
                            UiModifier.Companion,
                            ScrollSupport.rememberScroll(
                                0,
                                composer,
                                0, 1
                            )
                        ),
                        vertical = Dimens.dp(8.0F)
                    )
                )
                composer.startGroup(-483455358)

                val measurePolicy = ColumnLayout.measurePolicy(
                    Arrangements.top(),
                    Alignments.Companion.start(),
                    composer, 0
                )

                composer.startGroup(-1323940314)

                val keyHash = Composables.currentKeyHash(composer, 0)
                val locals = composer.currentLocals()
                val nodeFactory = UiNode.Companion.nodeFactory()
                val materializer = Layouts.materializerOf(contentModifier)
                // The layout node can only be emitted through a NodeApplier, and any other applier
                // is reported.
                if (composer.applier() !is NodeApplier)
                    Composables.reportInvalidApplier()
                composer.startNode()
                // A node is created on first insertion and reused on later recompositions.
                if (composer.isInserting())
                    composer.createNode(nodeFactory)
                else composer.reuseNode()
                val updater = Updaters.of(composer)
                Updaters.set(updater, measurePolicy, UiNode.Companion.setPolicy())
                Updaters.set(updater, locals, UiNode.Companion.setLocals())
                val keyHashSetter = UiNode.Companion.setKeyHash()

                // The key hash is written only on insertion or when it differs from the remembered
                // value, which avoids redundant node updates.
                if (updater.isInserting() || updater.rememberedValue() != keyHash) {
                    updater.updateRememberedValue(keyHash)
                    updater.applyChange(keyHash, keyHashSetter)
                }
                materializer(
                    NodeUpdater.box(NodeUpdater.wrap(composer)), composer, 0)
                composer.startGroup(2058660585)
                val columnScope = ColumnContent
                composer.startGroup(1048770222)
                // When showCurrent is true, the current event and the daily heading appear above
                // the daily list.
                if (showCurrent) {
                    WeatherFragment.showCurrent(fragment, current, false, composer, 568)
                    Headers.sectionTitle(UiText.Resource(R.string.wea_daily), composer, UiText.Resource.STABILITY)
                }
                composer.endGroup()
                WeatherFragment.showDaily(fragment, events, composer, 72)

                // This closes the groups opened at 144, the node, and then the groups opened at
                // 121, 113 and 99, in that order.
                composer.endGroup()
                composer.endNode()
                composer.endGroup()
                composer.endGroup()
                composer.endGroup()
            }
        }
    }
}
