package o

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dradenia.locus.core.R

/**
 * Screen which displays information about the application, split into tabs.
 */
class AboutActivity : BaseActivity() {

    /**
     * Pager adapter.
     */
    private var tabsAdapter: TabsAdapter? = null

    /**
     * Pager view.
     */
    private var viewPager: TabPager? = null

    /**
     * Main activity method.
     *
     * @param savedInstanceState saved state
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set screen layout and title
        setupScreen(this, R.layout.base_screen_view_pager, getString(R.string.info))

        // setup pager
        tabsAdapter = TabsAdapter()
        viewPager = PagerHelper.setupPager(this, tabsAdapter!!, object : PagerHelper.PagerListener {
            override fun onPagerReady(pager: ViewPager) {
                // check if last tab should be remembered
                val startTabId: Long = intent.getLongExtra(EXTRA_TAB, -1L)
                // start() puts the extra only for tabId >= 0, so a negative value means no tab was
                // requested and the last saved position is restored. On the first launch it
                // defaults to position 0.
                if (startTabId < 0) {
                    viewPager!!.setCurrentItem(
                        Settings.getInstance().get(KEY_I_LAST_TAB, 0)
                    )
                } else {
                    // The extra holds a tab ID, not a position. The THANKS tab depends on config,
                    // so positions shift, and the ID must be mapped to the current position.
                    viewPager!!.setCurrentItem(tabsAdapter!!.getPositionForId(startTabId))
                }
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }

    /**
     * Destroy screen.
     */
    override fun onDestroy() {
        super.onDestroy()

        // save last selected tab position
        Settings.getInstance().put(KEY_I_LAST_TAB, viewPager!!.getCurrentPosition())
    }

    /**
     * Adapter which handles screen calls.
     */
    inner class TabsAdapter : FragmentPagerStateAdapter(supportFragmentManager) {

        /**
         * List order defines tab positions. THANKS is added only when the config flag is true, so
         * LIBRARIES sits at position 2 or 3.
         */
        override fun getIds(): MutableList<Long> {
            val result = ArrayList<Long>()

            // Main tab - About the app
            result.add(TAB_ID_ABOUT_APP)

            // Release notes
            result.add(TAB_ID_RELEASE_NOTES)

            // Thanks
            if (Config.getBoolean(R.bool.param_about_app_thanks_tab)) {
                result.add(TAB_ID_THANKS)
            }

            // Libraries
            result.add(TAB_ID_LIBRARIES)

            return result
        }

        override fun getPageTitle(id: Long): CharSequence? {
            if (id == TAB_ID_ABOUT_APP) {
                return ApplicationInfo.instance.title
            } else if (id == TAB_ID_RELEASE_NOTES) {
                return getString(R.string.release_notes)
            } else if (id == TAB_ID_THANKS) {
                return getString(R.string.thanks_to)
            } else if (id == TAB_ID_LIBRARIES) {
                return getString(R.string.libraries)
            }

            // Unknown IDs get no title.
            return null
        }

        override fun createFragment(id: Long): Fragment? {
            // get fragment using it's ID
            var fragment: Fragment? = null
            if (id == TAB_ID_ABOUT_APP) {
                fragment = AboutAppFragment()
            } else if (id == TAB_ID_RELEASE_NOTES) {
                fragment = ReleaseNotesFragment().apply {
                    // The arguments span 0 to Int.MAX_VALUE, the full non-negative Int range.
                    params = ReleaseNotesFragment.createParams(0, Int.MAX_VALUE)
                }
            } else if (id == TAB_ID_THANKS) {
                fragment = ThanksFragment()
            } else if (id == TAB_ID_LIBRARIES) {
                fragment = LibrariesFragment()
            }

            // Stays null for an ID outside the four known tab IDs.
            return fragment
        }
    }

    companion object {

        // IDs of tabs
        private const val TAB_ID_ABOUT_APP = 0L
        /**
         * IDs are stable across config changes, unlike positions, and callers of start() pass them
         * as tabId.
         */
        private const val TAB_ID_RELEASE_NOTES = 1L
        private const val TAB_ID_THANKS = 2L
        private const val TAB_ID_LIBRARIES = 3L

        // intent extra with ID of tab to open
        private const val EXTRA_TAB = "EXTRA_TAB"

        // settings key of last selected tab
        private const val KEY_I_LAST_TAB = "KEY_I_LAST_TAB"

        /**
         * Method that allows to open this activity from other application parts.
         * @param activity parent activity
         * @param tabId ID of tab to open, negative value for none
         */
        fun start(activity: Activity, tabId: Long = -1L) {
            // prepare intent
            val intent = Intent(activity, AboutActivity::class.java).apply {
                // Negative IDs add no extra, so onCreate falls back to its -1 default and restores
                // the last tab.
                if (tabId >= 0L) {
                    putExtra(EXTRA_TAB, tabId)
                }
            }

            // start activity
            Launcher.launch(activity, intent, null)
        }
    }
}
