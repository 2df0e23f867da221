package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.ui.Modifier

import common.IconSource
import common.IconViews
import common.RuleToken
import common.StringLookup
import common.TitledContent
import o.isVisible
import o.setFitBars

/**
 * Function creating [TitledContent] for the [token] object.
 *
 * The returned [TitledContent] contains the token's icon, sized to 24 dp, and the token's title.
 */
internal object RuleTokenContent : (RuleToken) -> TitledContent {

    /**
     * Returns [TitledContent] for the [token] object.
     *
     * @see TitledContent
     */
    override fun invoke(token: RuleToken): TitledContent {
        // The title is looked up once, when invoke runs, while the icon is only built whenever the
        // content lambda is run. A fresh TitledContent is made on each call, so the title follows
        // the string lookup at that moment.
        return TitledContent(
            content = {
                IconViews.DrawIcon(
                    IconSource.Named(
                        name = token.iconName
                    ),
                    modifier = isVisible.MediaDescriptionCompat(
                        Modifier,
                        setFitBars.IconCompatParcelizer(24f)
                    )
                )
            },
            title = StringLookup.getString(token.titleRes)
        )
    }
}
