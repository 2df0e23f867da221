package o

internal object ImportTemplateLambda : Function3<ItemScope, Composer, Int, Unit> {
    override fun invoke(scope: ItemScope, composer: Composer, changed: Int) {
        // If the caller reports no changed inputs and the composer allows skipping, the earlier
        // output is kept.
        if ((changed and 0x51) == 0x10 && composer.getSkipping()) {
            composer.skipToGroupEnd()
            return
        } else {
            // This item passes no description, unlike the new-project items.
            val title = UiText.Resource(com.dradenia.locus.core.gis.R.string.import_template)
            ActionItems.item(
                title,
                null,
                ImageSource.Resource(com.dradenia.locus.core.gis.R.drawable.ic_import),
                null,
                0.toFloat(),
                false,
                null,
                composer,
                UiText.Resource.stable or (ImageSource.Resource.stable shl 6),
                122
            )

            return
        }
    }
}
