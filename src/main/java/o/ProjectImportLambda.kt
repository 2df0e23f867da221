package o

internal object ProjectImportLambda : Function3<ItemScope, Composer, Int, Unit> {
    override fun invoke(scope: ItemScope, composer: Composer, changed: Int) {
        // When nothing changed and skipping is allowed, the earlier item is reused.
        if ((changed and 0x51) == 0x10 && composer.getSkipping()) {
            composer.skipToGroupEnd()
            return
        } else {
            // It reuses the import icon, and its null description matches the template-import
            // item.
            ActionItems.item(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.project_import),
                null,
                ImageSource.Resource(com.dradenia.locus.core.gis.R.drawable.ic_import),
                null,
                0.toFloat(),
                false,
                null,
                composer,
                UiText.Resource.stable or (ImageSource.Resource.stable shl 6),
                122,
            )

            return
        }
    }

}
