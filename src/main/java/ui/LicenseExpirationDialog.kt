/*
 * Shows a Compose dialog warning that a license will expire. The header's close action dismisses
 * the dialog, and the OK button forwards to the view model's onConfirm. A scrollable body shows
 * the formatted expiration time and a "don't show again" checkbox tied to a MutableStateFlow owned
 * by the view model. The companion show builds the fragment, puts the given millis into its dialog
 * arguments and hands it to Dialogs.show. The view model lives in this fragment's own store, so
 * every getViewModel call in the composition returns the same instance.
 */
package ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlinx.coroutines.flow.MutableStateFlow
import o.DialogHeader
import o.DialogHost
import o.DialogScaffold
import o.Dialogs
import o.DisplayFormatter
import o.UiText
import com.dradenia.android.library.licenseDradenia.R

class LicenseExpirationDialog : BaseComposeDialog() {
    /**
     * The view model is held lazily and read only through getViewModel, so it is created on first
     * use and not when the fragment is constructed.
     */
    private val viewModelLazy: Lazy<LicenseExpirationViewModel>

    init {
        // view model scoped to this fragment, created on first access
        val fragment = this as Fragment
        val ownerProducer: () -> Fragment = { fragment }
        // Owner, extras and factory lambdas run only when the view model is first requested, so
        // that request must come once the fragment can supply its view model store; NONE skips
        // synchronization on this lazy.
        val owner = lazy<ViewModelStoreOwner>(LazyThreadSafetyMode.NONE) { ownerProducer() }
        viewModelLazy = fragment.createViewModelLazy(
            LicenseExpirationViewModel::class,
            { owner.value.viewModelStore },
            { (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty },
            { (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory }
        )
    }

    fun getViewModel(): LicenseExpirationViewModel = viewModelLazy.value

    /**
     * Hands the same instance to the base dialog typed as DialogViewModel.
     */
    override fun getDialogViewModel(): DialogViewModel = getViewModel()

    @Composable
    override fun content() {
        val title: @Composable () -> Unit = {
            DialogHeader(UiText.Resource(R.string.las_license_expiration), this::dismiss)
        }
        val content2: @Composable () -> Unit = {
            TextButton(onClick = { getViewModel().onConfirm() }) {
                Text(UiText.Resource(R.string.ok).get())
            }
        }
        // Receives the scroll state remembered when the scaffold is built and two padding values;
        // only the first padding is applied to the column.
        val content3: @Composable (ScrollState, PaddingValues, PaddingValues) -> Unit = { scrollState: ScrollState,
                                                                                           insets: PaddingValues, insets2: PaddingValues ->
            // column holding the message and the checkbox
            Column(Modifier.verticalScroll(scrollState).padding(insets), Arrangement.Top, Alignment.Start) {
                // The expiration time from the view model is formatted with the FULL date style
                // and substituted as a text argument into the message resource.
                val text = UiText.Arg.Text(DisplayFormatter.formatDateRange(getViewModel().getExpirationTime(), DisplayFormatter.DateStyle.FULL))
                Text(UiText.Resource(R.string.las_license_will_expire_message, text).get(),
                    Modifier.padding(16.0f.dp))
                val changed: MutableStateFlow<Boolean> = getViewModel().getDontShowAgain()
                // collectAsState recomposes this block on each flow emission, so the checkbox
                // always shows the flow's value rather than a local state.
                val z by changed.collectAsState()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // flips the stored flag on every change of the checkbox
                    Checkbox(z, { newValue -> changed.value = !changed.value })
                    Text(UiText.Resource(R.string.dont_show_again).get())
                }
            }
        }
        // rememberScrollState(0) starts at the top and keeps its position across recompositions;
        // that same state drives verticalScroll in the body.
        DialogScaffold(title, content2, rememberScrollState(0), content3)
    }

    companion object {
        /**
         * Stores millis under the "millis" key of the dialog arguments before the dialog is shown
         * through the host.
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
