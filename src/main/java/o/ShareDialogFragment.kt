/*
 * Shows a bottom-sheet dialog for rating a provider and choosing its tags. startShareService only
 * starts a request; ShareCallback opens this fragment when the request succeeds. onAttach gets a
 * RatingModel and observes two states: preparation and submit. onCreateView binds the views and
 * applies the current preparation state, so onAttach must run first. Ready builds the form,
 * Loading and Loaded leave only a Close button, and a successful submit shows a message before
 * closing.
 */
package o

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import app.Logger4

/**
 * Dialog which allows to rate a share service and set its tags.
 */
class ShareDialogFragment : BaseDialogFragment() {

    companion object {
        const val MAX_TAGS = 8

        /**
         * The request result goes to ShareCallback, which opens the dialog on success; this call
         * does not show anything itself.
         */
        fun startShareService(service: ProviderSimple) {
            AppSettings.requests.request(20298, ShareCallback(service), true, AppSettings.Policy.NOT_NEEDED)
        }
    }

    /**
     * These are assigned in onAttach (model) or onCreateView (views); reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentHolder: DialogContentHolder
    private lateinit var ratingModel: RatingModel
    private lateinit var ratingBar: RatingBar
    private lateinit var tagChipGroup: TagChipGroup
    private lateinit var infoText: TextView
    private lateinit var buttonPanel: ButtonPanel
    private lateinit var addTagButton: ImageButton

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // load model
        ratingModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // ViewModelProvider keyed on this fragment returns an already stored RatingModel
                // if there is one, so this factory runs only when none exists yet.
                return RatingModel(getModelContext()) as T
            }
        })[RatingModel::class.java]
        // onCreateView and setupContent dereference provider with !!, so a null provider dismisses
        // the dialog.
        if (ratingModel.provider == null) {
            if (Logger.isLogLevel(Logger.LL_WARN)) {
                Logger4.w("onAttach(), service not loaded")
            }
            dismiss()
        }

        // add listeners
        ratingModel.getState().observe(this) { onPrepareTaskChanged(it) }
        // getState drives the form setup, while getShareState reports the submit started from the
        // positive button.
        ratingModel.getShareState().observe(this) { onShareTaskChanged(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.wsl_share_dialog, null)
        // contentHolder must exist before the state is applied below, because every state branch
        // uses it.
        contentHolder = DialogContentHolder(v, R.id.content_container)
        contentHolder.show()

        // setup
        val layoutItem = v.findViewById<ItemHeaderView>(R.id.liv_header)
        layoutItem.setupFromItem(ratingModel.provider!!.item)
        infoText = v.findViewById(R.id.text_view_info)
        ratingBar = v.findViewById(R.id.rating_bar)
        tagChipGroup = v.findViewById(R.id.chip_group_tags)
        addTagButton = v.findViewById(R.id.button_add_tag)
        // After all views are bound, the current preparation state is applied directly so the
        // dialog reflects it straight away rather than waiting for the observer.
        buttonPanel = v.findViewById(R.id.panel_buttons)

        // load data
        onPrepareTaskChanged(ratingModel.getState().getValue())
        return v
    }

    override fun onDialogCreated(d: BottomSheetDialog, sheet: SheetHolder) {
        super.onDialogCreated(d, sheet)
        // expanded state
        sheet.behavior.state = 3
    }

    /**
     * Ready builds the form, Loaded shows its item through contentHolder, and Loading hides the
     * content; both of the latter leave only Close. Any other ViewState subclass throws.
     */
    private fun onPrepareTaskChanged(state: ViewState<Unit>) {
        if (Logger.isLogLevel(Logger.LL_DEBUG)) {
            Logger4.d("onPrepareTaskChanged($state)")
        }
        if (state is ViewState.Ready<*>) {
            setupContent()
        } else if (state is ViewState.Loaded) {
            contentHolder.setState(state.item)
            setupCloseButton()
        } else if (state is ViewState.Loading) {
            contentHolder.hide()
            setupCloseButton()
        } else {
            throw IllegalArgumentException("Unsupported state: $state")
        }
    }

    private fun onShareTaskChanged(state: ViewState<Unit>) {
        if (Logger.isLogLevel(Logger.LL_DEBUG)) {
            Logger4.d("onShareTaskChanged($state)")
        }
        if (state is ViewState.Ready<*>) {
            resetState()
            contentHolder.setContent(ContentState.Text(R.string.wsl_share_info_success))
            // The success text stays visible for UserMessages.Duration.MEDIUM.millis before the
            // dialog closes.
            TaskRunner.postDelayed(UserMessages.Duration.MEDIUM.millis) { close() }
        } else if (state is ViewState.Loaded) {
            contentHolder.setState(state.item)
            setupCloseButton()
        } else if (state is ViewState.Loading) {
            val m = ResourceHelper.getString(R.string.working)
            contentHolder.setMessage(m, true)
            setupCloseButton()
        } else {
            throw IllegalArgumentException("Unsupported state: $state")
        }
    }

    /**
     * Runs on every Ready state, so the buttons are cleared before they are added again.
     */
    private fun setupContent() {
        // setup rating data
        if (ratingModel.data.rating > 0) {
            ratingBar.rating = ratingModel.data.rating.toFloat()
        }
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
            ratingModel.setRating(rating.toInt())
        }

        // setup tags data
        TagChipBinder.bind(tagChipGroup, ratingModel.data.tags)
        // With 4 tags the add button is shown; with 5 or more it is hidden.
        addTagButton.setVisible(ratingModel.data.tags.size < 5)
        addTagButton.setOnClickListener {
            TagChipBinder.showTagPicker(requireContext(), ratingModel.availableTags, ratingModel.data.tags)
        }

        // setup information text
        if (ratingModel.isInLibrary) {
            // Library membership is checked first, so a protected provider already in the library
            // still gets the edit text.
            infoText.text = ResourceHelper.getString(R.string.wsl_edit_in_library_info)
        } else if (ratingModel.provider!!.isProtected) {
            infoText.setText(R.string.wsl_share_info_protected)
        } else {
            infoText.text = ResourceHelper.getString(R.string.wsl_add_to_library_info)
        }

        // setup buttons
        buttonPanel.clearButtons()
        // Submit only asks the model; the outcome arrives through getShareState into
        // onShareTaskChanged.
        buttonPanel.setButton(Dialog.BUTTON_POSITIVE, R.string.submit) {
            ratingModel.submit()
            false
        }
        buttonPanel.setButton(Dialog.BUTTON_NEGATIVE, R.string.cancel) {
            dismiss()
            false
        }
        // This matches the protected info text: Submit stays visible but disabled unless the
        // provider is already in the library.
        if (!ratingModel.isInLibrary && ratingModel.provider!!.isProtected) {
            buttonPanel.setButtonEnabled(Dialog.BUTTON_POSITIVE, false)
        }
        contentHolder.show()
    }

    /**
     * This uses contentHolder.buttonPanel, not the buttonPanel field, and replaces all of its
     * buttons with a single Close.
     */
    private fun setupCloseButton() {
        contentHolder.buttonPanel.clearButtons()
        contentHolder.buttonPanel.setButton(Dialog.BUTTON_NEGATIVE, R.string.close) {
            dismiss()
            false
        }
    }
}
