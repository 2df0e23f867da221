package ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.dradenia.android.library.licenseDradenia.R

/**
 * Dialog that shows when the license expires, with an OK button and a "don't show again" checkbox.
 */
class LicenseExpirationDialog : BaseComposeDialog() {
    private val viewModelLazy: Lazy<LicenseExpirationViewModel>

    init {
        // view model scoped to this fragment, created on first access
        val fragment = this as Fragment
        val ownerProducer: () -> Fragment = { fragment }
        // Resolved without locking; the owner is always this fragment.
        val owner = lazy<ViewModelStoreOwner>(LazyThreadSafetyMode.NONE) { ownerProducer() }
        // The view model is bound to this fragment's store, so it is kept while the fragment's
        // store lives and is shared by every getViewModel() call.
        viewModelLazy = fragment.createViewModelLazy(
            LicenseExpirationViewModel::class,
            { owner.value.viewModelStore },
            { (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty },
            { (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory }
        )
    }

    /**
     * The first call creates the view model; the fragment must be attached by then, because its
     * store is unavailable before that.
     */
    fun getViewModel(): LicenseExpirationViewModel = viewModelLazy.value

    override fun getDialogViewModel(): DialogViewModel = getViewModel()

    override fun content(composer: Composer, changed: Int) {
        val code = composer.startRestartGroup(876004477)
        val title: Function2<Composer, Int, Unit> = { code: Composer, i: Int ->
            if (i and 0b1011 != 0b0010 || !code.skipping) {
                DialogHeader.title(TextRes.Id(R.string.las_license_expiration), null, this::dismiss, 0L,
                    0L, null, code, TextRes.Id.`$stable`, 0b111010)
            } else {
                code.skipToGroupEnd()
            }
        }
        val content2: Function3<ActionsScope, Composer, Int, Unit> = { changed: ActionsScope, code: Composer, i: Int ->
            if (i and 0b1010001 != 0b0010000 || !code.skipping) {
                DialogButtons.buttonRow(composableLambda(code, 1105478871, true) { scope: ButtonsScope, code: Composer, i: Int ->
                    if (i and 0b1010001 != 0b0010000 || !code.skipping) {
                        DialogButtons.button(DialogButton.Type.TEXT, null, TextRes.Id(R.string.ok),
                            false, null, null, { getViewModel().onConfirm() }, code, 0b110 or (TextRes.Id.`$stable` shl 6),
                            0b111010)
                    } else {
                        code.skipToGroupEnd()
                    }
                }, null, null, null, code, 0x00000006, 0b001110)
            } else {
                code.skipToGroupEnd()
            }
        }
        val content3: Function5<ScrollState, PaddingValues, PaddingValues, Composer, Int, Unit> = { scrollState: ScrollState,
                                                                                                   insets: PaddingValues, insets2: PaddingValues,
                                                                                                   code: Composer, i: Int ->
            val mask0 = if (i and 0x0000000e == 0) i or (if (code.changed(scrollState)) 0x00000004 else 0x00000002) else i
            val mask1 = if (i and 0x00000070 == 0) mask0 or (if (code.changed(insets)) 0x00000020 else 0x00000010) else mask0
            if (mask1 and 0b01011011011 == 0b10010010 && code.skipping) {
                code.skipToGroupEnd()
            } else {
                val modifier = Modifier.verticalScroll(scrollState).padding(insets)
                // column holding the message and the checkbox
                code.startReplaceableGroup(-483455358)
                val outer: MeasurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, code, 0x00000000)
                code.startReplaceableGroup(-1323940314)
                val i2 = currentCompositeKeyHash(code, 0x00000000)
                val localMap = code.currentCompositionLocalMap
                val block: () -> ComposeUiNode = ComposeUiNode.Constructor
                val materialized = modifierMaterializerOf(modifier)
                if (code.applier !is Applier<*>) {
                    invalidApplier()
                }
                code.startReusableNode()
                // The node is created on first composition and reused on later passes.
                if (code.inserting) {
                    code.createNode(block)
                } else {
                    code.useNode()
                }
                val updater = Updater<ComposeUiNode>(code)
                updater.set(outer, ComposeUiNode.SetMeasurePolicy)
                updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                // The key hash is written to the node only on insert or when it differs from the
                // remembered one, so unchanged passes skip the write.
                if (code.inserting || code.rememberedValue() != i2) {
                    code.updateRememberedValue(i2)
                    code.apply(i2, setKeyHash)
                }
                materialized(SkippableUpdater(code), code, 0)
                code.startReplaceableGroup(2058660585)
                // The expiration time comes from the view model and is shown in the FULL date
                // style inside the message.
                val text = TextRes.Arg.Text(TimeFormats.formatDate(getViewModel().getExpirationTime(), TimeFormats.Style.FULL))
                DialogText.text(TextRes.Id(R.string.las_license_will_expire_message, arrayOf<TextRes.Arg>(text)),
                    0L, 0L, null, null, 0L, null, 0L, 0, 0, null,
                    Modifier.padding(16.0f.dp), code,
                    TextRes.Id.`$stable`, 48, 2046)
                // The checkbox state mirrors the view model's dontShowAgain flow.
                val changed: MutableState<Boolean> = StateFlows.collectAsMutableState(getViewModel().getDontShowAgain(), null, code, 8, 1)
                val text2 = TextRes.Id(R.string.dont_show_again)
                val z = changed.value
                code.startReplaceableGroup(1157296644)
                val changedInstance = code.changed(changed)
                var consume = code.rememberedValue()
                // The handler is rebuilt only when the state object changes or nothing is
                // remembered yet. Otherwise the same instance is passed to the checkbox on every
                // pass.
                if (changedInstance || consume == Composer.Empty) {
                    // flips the stored flag on every change of the checkbox
                    val value: (Boolean) -> Unit = { newValue ->
                        changed.value = !changed.value
                    }
                    code.updateRememberedValue(value)
                    consume = value
                }
                code.endReplaceableGroup()
                @Suppress("UNCHECKED_CAST")
                DialogCheckbox.checkbox(z, consume as (Boolean) -> Unit, false, text2, null, null, code,
                    TextRes.Id.`$stable` shl 9, 52)
                code.endReplaceableGroup()
                code.endNode()
                code.endReplaceableGroup()
                code.endReplaceableGroup()
            }
        }
        // The scroll state is remembered from offset 0 and passed to the scaffold, which hands it
        // back to content3.
        DialogScaffold.scaffold(composableLambda(code, 1173095194, true, title), composableLambda(code, -1785485655, true, content2),
            null, rememberScrollState(0, code, 0, 1), false, null,
            composableLambda(code, 143317296, true, content3), code, 1572918, 52)
        val endRestartGroup = code.endRestartGroup()
        if (endRestartGroup != null) {
            // When invalidated, content is run again with the same flags plus bit 1, which forces
            // recomposition.
            endRestartGroup.updateScope { code: Composer, i: Int ->
                content(code, updateChangedFlags(changed or 1))
            }
        }
    }

    companion object {
        /**
         * millis is stored in the dialog arguments under the "millis" key before the dialog is
         * shown.
         */
        fun show(host: DialogHost, millis: Long) {
            val part = LicenseExpirationDialog()

            part.apply {
                setDialogArguments(
                    bundleOf(
                        "millis" to millis
                    ))
            }

            Dialogs.show(part, host)
        }
    }
}
