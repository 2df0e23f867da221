package common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.preference.PreferenceScreen
import com.dradenia.locus.core.R
import com.dradenia.locus.settings.activity.SettingsDetail
import com.dradenia.locus.settings.activity.SettingsFragment
import o.BaseActivity2
import o.AppContext
import o.SettingsPages

/**
 * The settings screen: the list of the settings tree's pages ([SettingsFragment]) and the page
 * chosen there ([SettingsDetail]); opened at a page by [show].
 */
class SettingsScreen : BaseActivity2() {

    /** Page asked for when the screen was opened, 0 for none. */
    var selectedFolderId: Int = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings)
        selectedFolderId = intent.getIntExtra(EXTRA_PAGE, 0)
        if (savedInstanceState == null) {
            showList()
        }
    }

    /**
     * Shows the list of pages; it opens the page asked for when that is a top page. A page further
     * down the tree, which the list does not hold, is shown alone.
     */
    private fun showList() {
        val page = SettingsPages.findItem(selectedFolderId)
        if (page != null && AppContext.settingsManager.headers.none { it.id.toInt() == selectedFolderId }) {
            showFragment(2, SettingsDetail.newInstance(selectedFolderId, page.title))
            return
        }
        val list = SettingsFragment()
        list.arguments = Bundle()
        supportFragmentManager.beginTransaction().replace(android.R.id.content, list).commit()
    }

    /**
     * Shows the settings page [id] with the title [titleRes]; [extra] is the page's argument (a
     * track recording profile's ID).
     */
    fun openScreen(id: Int, titleRes: Int, extra: String?) {
        val detail = supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().lastOrNull()
        if (detail != null) {
            detail.showSettingsWithExtra(id, titleRes, extra)
        } else {
            showFragment(2, SettingsDetail.newInstance(id, titleRes))
        }
    }

    companion object {

        /** Extra of the page to open. */
        const val EXTRA_PAGE = "type"

        /** Opens the settings screen from [context] at the page [page] (0: the list of pages). */
        @JvmStatic
        fun show(context: Context, page: Int) {
            val intent = Intent(context, SettingsScreen::class.java)
            intent.putExtra(EXTRA_PAGE, page)
            context.startActivity(intent)
        }

        /** The preference screen of a page, made ready to be shown (its summary set). */
        @JvmStatic
        fun wrapScreen(screen: PreferenceScreen): PreferenceScreen =
            BaseActivity2.preparePreferenceScreen(screen)
    }
}
