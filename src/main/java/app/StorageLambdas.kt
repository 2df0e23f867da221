/*
 * Holds two prebuilt lambdas, each created once through KeyedLambdas with a fixed key: one shows
 * the no-path-defined text, the other the storage icon. Both are mutable JVM fields, so
 * reassigning one changes what its getter returns afterwards.
 */
package app

import o.UiText
import com.dradenia.locus.core.R

internal object StorageLambdas {

    @JvmField
    var noPathTextLambda: (ContentComposer, Int) -> Unit =
        KeyedLambdas.create(-293989583, false) { composer: ContentComposer, changed: Int ->
            if ((changed and 11) == 2 && composer.canSkip()) {
                composer.skipContent()
                return@create
            }

            // Only the text resource is supplied; the styling arguments are zeros and nulls.
            TextComponents.text(
                UiText.Resource(R.string.no_path_defined),
                0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null,
                composer,
                UiText.Resource.CHANGED_FLAGS,
                0,
                4094
            )
        } as (ContentComposer, Int) -> Unit

    @JvmField
    var storageIconLambda: (ContentComposer, Int) -> Unit =
        KeyedLambdas.create(848469103, false) { composer: ContentComposer, changed: Int ->
            if ((changed and 11) == 2 && composer.canSkip()) {
                composer.skipContent()
                return@create
            }

            IconComponents.icon(
                IconSource.DrawableResource(R.drawable.ic_storage),
                null, null, null,
                composer,
                IconSource.DrawableResource.CHANGED_FLAGS,
                14
            )
        } as (ContentComposer, Int) -> Unit

    fun noPathText(): (ContentComposer, Int) -> Unit {
        return noPathTextLambda
    }

    fun storageIcon(): (ContentComposer, Int) -> Unit {
        return storageIconLambda
    }
}
