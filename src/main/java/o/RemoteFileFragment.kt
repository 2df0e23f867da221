/*
 * Lets the user type a remote file URL and asks a PathNavigator view model to load it, then reacts
 * to the navigator's state events. The navigator is fetched in onAttach so it exists before
 * onViewCreated subscribes to it. onCreateView builds the layout and keeps its action sheet, and
 * onViewCreated builds the path bar, the URL input and the display button. A valid URL goes to the
 * navigator: success opens the result through homeNavigator, failure shows a message in the sheet,
 * and idle hides the sheet. The input is saved when the view is destroyed.
 */
package o

import app.DialogBuilder

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.HorizontalScrollView
import com.dradenia.locus.core.R
import app.Logger4

/**
 * Class providing form for manually specify some file.
 */
class RemoteFileFragment : BaseFragment() {

    // path navigator
    private lateinit var pathNavigator: PathNavigator

    // input
    private lateinit var pathInput: PathInput

    // action sheet
    private lateinit var actionSheet: ActionSheet

    override fun onAttach(context: Context) {
        super.onAttach(context)
        pathNavigator = ViewModelProvider(this).get(PathNavigator::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View? {
        val holder = LayoutBuilder(requireContext()) {
            setContainer(LayoutBuilder.Container.LINEAR_LAYOUT)
            setFillEnabled(true)
        }
            .build(R.layout.file_browser_remote_fragment)
        // The sheet must be non-null here. It is kept because the state observer in onViewCreated
        // shows and hides messages on it.
        actionSheet = holder.getActionSheet()!!
        return holder.view
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)

        // create path view
        val pathFragUI = HomeEntryListener(view.findViewById(R.id.horizontal_scroll_view_path), this)

        // add default home entry
        if (homeNavigator().isHomeAvailable()) {
            // The home entry is added only when homeNavigator reports a home; HomeEntryListener
            // reacts to its id "home".
            pathFragUI.addEntry(
                Entry("home", "", ArrayList(), true),
                R.drawable.ic_grid
            )
        }

        // add current path
        pathFragUI.addCurrentPath(null, IconSpec.fromRes(R.drawable.ic_remote_file).build())

        // add input
        pathInput = PathInput(
            view.findViewById<AutoCompleteTextView>(R.id.auto_complete_text_view_remote_file),
            "",
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI,
            Res.getString(R.string.url),
            "KEY_S_IMPORT_REMOTE_FILE",
            true
        )
        pathInput.setup(0)
        // HomeEntryListener detaches this text watcher again before leaving for home.
        TextWatcherHelper.attach(pathInput.editText)

        // restore last path
        if (state == null) {
            // The last path is filled in only on first creation; after recreation the widget
            // restores its own text, which this would overwrite.
            pathState().current().lastPath()?.let {
                pathInput.editText.setText(it)
            }
        }

        // handle navigation
        view.findViewById<Button>(R.id.buttonDisplayRemoteFile).setOnClickListener {
            validate(this, it)
        }
        // Observation is bound to viewLifecycleOwner, so it follows the view rather than the whole
        // fragment. Loading needs no action.
        pathNavigator.state().observeEvent(viewLifecycleOwner) { event ->
            when (event) {
                is NavEvent.Loading -> { }
                is NavEvent.Success -> {
                    homeNavigator().open(event.value())
                }
                is NavEvent.Failure -> {
                    actionSheet.showMessage(event.message())
                }
                is NavEvent.Idle -> {
                    actionSheet.hide()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // close input
        pathInput.save()
    }

    /**
     * Back is always consumed here and handed to homeNavigator.
     */
    override fun onBackPressed(): Boolean {
        homeNavigator().back()
        return true
    }

    /**
     * Handle call to display remote file.
     * @param fragment fragment that holds the input
     * @param view default view for current call
     */
    private fun validate(fragment: RemoteFileFragment, view: View) {
        // Nothing happens when TextFieldUtil yields null. An invalid value shows a dialog and
        // leaves the navigator's path unchanged.
        TextFieldUtil.text(fragment.pathInput.editText)?.let {
            // just do simple validation
            if (!it.isValid()) {
                DialogBuilder.show(R.string.invalid_value)
                return
            }
            fragment.pathNavigator.setPath(it)
        }
    }

    internal class HomeEntryListener(
        scrollView: HorizontalScrollView,
        private val outer: RemoteFileFragment
    ) : EntryListener(scrollView) {
        override fun onEntrySelected(entry: Entry?) {
            Logger4.d("onEntrySelected($entry)")
            when (entry?.id()) {
                "home" -> {
                    // change path input
                    TextWatcherHelper.detach(outer.pathInput.editText)
                    outer.homeNavigator().back()
                }
            }
        }
    }
}
