package o

internal object NewEmptyProjectLambda : Function3<ItemScope, Composer, Int, Unit> {
    override fun invoke(scope: ItemScope, composer: Composer, changed: Int) {
        // Recomposition is skipped when nothing changed and the composer permits it.
        if ((changed and 0x51) == 0x10 && composer.getSkipping()) {
            composer.skipToGroupEnd()
            return
        } else {
            // The title and description both come from resources, so only the resource ids decide
            // the text.
            ActionItems.item(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.new_empty_project),
                UiText.Resource(com.dradenia.locus.core.gis.R.string.new_empty_project_desc),
                ImageSource.Resource(com.dradenia.locus.core.gis.R.drawable.ic_add),
                null,
                0.toFloat(),
                false,
                null,
                composer,
                UiText.Resource.stable or (UiText.Resource.stable shl 3) or (ImageSource.Resource.stable shl 6),
                120
            )
            return
        }
    }

}
