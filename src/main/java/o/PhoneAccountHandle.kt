/*
 * Holds one composable lambda that shows a warning screen about the working directory. The screen
 * is a column padded by the second insets argument, holding a warning illustration, a title and a
 * message saying the filesystem root cannot be created. The body spells out a Compose Column step
 * by step: it opens groups, creates or reuses the layout node, sets its measure policy, locals and
 * key hash, applies the modifier, emits the children, then closes everything in reverse order.
 */
package o

import androidx.compose.runtime.internal.composableLambdaInstance

object PhoneAccountHandle {

    /**
     * Column with a warning that the working directory cannot be used.
     */
    val content: (Lookup, Lookup, Composer, Int) -> Unit =
        composableLambdaInstance(537336931, false) { insets: Lookup, contentInsets: Lookup, code: Composer, i: Int ->
            if ((i and 81) == 16 && code.skipping) {
                code.skipToGroupEnd()
                return@composableLambdaInstance
            }
            val modifier: Modifier = Padding.padding(Modifier.Companion, contentInsets)
            code.startReplaceableGroup(-483455358)
            val measurePolicy: ServiceEntity =
                ColumnLayout.columnMeasurePolicy(Arrangement.instance.top, Alignment.Companion.start, code, 0)
            code.startReplaceableGroup(-1323940314)
            val hashCode = Composables.currentCompositeKeyHash(code, 0)
            val currentCompositionLocalMap: CompositionLocalMap = code.currentCompositionLocalMap
            val constructor: () -> FileEntity = FileEntity.Companion.factory
            val materializerOf: (SkippableUpdater<FileEntity>, Composer, Int) -> Unit = Layouts.materializerOf(modifier)
            // Only the expected applier type can build this layout node, so any other applier is
            // reported before a node is started.
            if (code.applier !is Applier) {
                Composables.invalidApplier()
            }
            code.startReusableNode()
            // A new node is made from the factory on first composition, and the existing node is
            // reused on recomposition.
            if (code.inserting) code.createNode(constructor) else code.useNode()
            val updater: Composer = Updater.of(code)
            Updater.set(updater, measurePolicy, FileEntity.Companion.setMeasurePolicy)
            Updater.set(updater, currentCompositionLocalMap, FileEntity.Companion.setCompositionLocals)
            val setCompositeKeyHash = FileEntity.Companion.setCompositeKeyHash
            // The key hash is written only on insert or when it differs from the remembered value,
            // so an unchanged recomposition skips this update.
            if (updater.inserting || updater.rememberedValue() != hashCode) {
                updater.updateRememberedValue(hashCode)
                updater.apply(hashCode, setCompositeKeyHash)
            }
            materializerOf(
                SkippableUpdater.wrap(
                    SkippableUpdater.create(
                        code
                    )
                ), code, 0
            )
            code.startReplaceableGroup(2058660585)
            val scope = ColumnScopeInstance.instance
            val illustration: Illustration = Illustration.Resource(
                com.dradenia.locus.core.R.drawable.ill_warning
            )
            val title: UiText = UiText.Resource(com.dradenia.locus.core.R.string.problem_with_working_directory)
            val message: UiText = UiText.Resource(com.dradenia.locus.core.R.string.filesystem_cannot_create_root)
            val illustrationStability = Illustration.Resource.stability
            val textStability = UiText.Resource.stability
            // stability flags of the passed arguments
            WebResourceRequestBoundaryInterface.messageScreen(
                illustration,
                title,
                message,
                null,
                null,
                null,
                null,
                code,
                (UiText.Resource.stability shl 6) or (illustrationStability or (textStability shl 3)),
                120
            )
            // Closes innermost first (the children group, then the node, then the two outer
            // groups), matching the three group starts and the node start above.
            code.endReplaceableGroup()
            code.endNode()
            code.endReplaceableGroup()
            code.endReplaceableGroup()
        } as (Lookup, Lookup, Composer, Int) -> Unit
}
