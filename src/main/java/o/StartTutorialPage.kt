package o

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentContainerView
import com.dradenia.android.library.core.features.startScreen.StartScreen
import com.dradenia.android.library.core.gui.slidingTutorial.PageFragment
import com.dradenia.android.library.core.gui.slidingTutorial.PresentationPagerFragment
import com.dradenia.locus.core.R

/**
 * Start screen page with the tutorial of the app (a sliding tutorial of [PresentationPagerFragment]);
 * required until it was once gone through to its end.
 */
class StartTutorialPage : StartScreenPage.Base() {

    override fun isRequired(certApiRelease: Boolean, isIme: Boolean): Boolean = !shown().getValue()

    @Composable
    override fun Content(screen: StartScreen) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                FragmentContainerView(context).apply {
                    id = R.id.start_tutorial_container
                    screen.supportFragmentManager.beginTransaction()
                        .replace(R.id.start_tutorial_container, TutorialFragment(), TAG)
                        .commit()
                }
            },
        )
        DisposableEffect(screen) {
            onDispose {
                val fm = screen.supportFragmentManager
                fm.findFragmentByTag(TAG)?.let { fm.beginTransaction().remove(it).commitAllowingStateLoss() }
            }
        }
    }

    /** The tutorial's pages; its end passes the start page. */
    class TutorialFragment : PresentationPagerFragment() {

        override fun getPageColor(page: Int): Int = COLORS[page]

        override fun getPageCount(): Int = TEXTS.size

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onFinish() {
            shown().setValue(true)
            (activity as? StartScreen)?.pages?.next()
        }

        override fun createPage(id: Int): PageFragment = TutorialPageFragment().apply {
            arguments = Bundle().apply { putInt(ARG_PAGE, id) }
        }
    }

    /** One page of the tutorial: its text on its color. */
    class TutorialPageFragment : PageFragment() {

        override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val page = requireArguments().getInt(ARG_PAGE)
            return TextView(inflater.context).apply {
                id = R.id.start_tutorial_text
                gravity = Gravity.CENTER
                setPadding(48, 48, 48, 48)
                setBackgroundColor(COLORS[page])
                setTextColor(Color.WHITE)
                setText(TEXTS[page])
            }
        }

        override fun getLayers(): Array<ParallaxLayer> = arrayOf(ParallaxLayer(R.id.start_tutorial_text, 2f))
    }

    companion object {
        private const val TAG = "FRAGMENT_TAG_START_TUTORIAL"
        private const val ARG_PAGE = "page"
        private val TEXTS = intArrayOf(R.string.start_tutorial_map, R.string.start_tutorial_tracks,
            R.string.start_tutorial_share)
        private val COLORS = intArrayOf(0xFF2E7D32.toInt(), 0xFF1565C0.toInt(), 0xFF6A1B9A.toInt())

        /** Whether the tutorial was gone through once. */
        fun shown(): PrefValue<Boolean> = BooleanPrefValue("KEY_B_START_TUTORIAL_SHOWN", false)
    }
}
