/*
 * Runs the store screen and sends each content change to the right fragment. onCreate checks the
 * store feature flag, then builds the store dialog, a drawer that stays locked while closed, and a
 * StoreController tied to the content frame. setViewContent turns a ViewContent into a fragment
 * and passes it to addFragment. addFragment either shows a search fragment as a dialog or replaces
 * the frame's content and adds a back-stack entry. Back presses go first to the drawer, then the
 * presenter, then the controller, and last to the fragment back stack. Queries and categories go
 * to an open search dialog when there is one, and otherwise to the controller.
 */
package app

import icons.IconBuilder

import o.ResourceUtils

import o.CustomActivity
import o.DialogHost
import o.MenuItems

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dradenia.locus.features.store.gui.StoreFragmentBase
import com.dradenia.locus.features.store.gui.StoreFragmentMain
import com.dradenia.locus.features.store.gui.StoreFragmentContent
import com.dradenia.locus.features.store.gui.routes.StoreRoutesFragment
import com.dradenia.locus.features.store.gui.map.StoreFragmentMap

@PresenterClass(StorePresenter::class)
class StoreActivity : StoreActivityBase<StorePresenter>() {
    /**
     * Set only in onCreate. If the store is disabled, onCreate returns before this is assigned, so
     * reading it afterwards throws.
     */
    lateinit var storeController: StoreController
        private set
    private lateinit var storeDialog: StoreDialog

    /**
     * addFragment shows the search fragment under this tag and findSearchDevice looks it up by the
     * same tag, so both must use the same string.
     */
    private val searchFragmentTag = "TAG_SEARCH_FRAGMENT"
    /**
     * Matched in onOptionsItemSelected, so these ids must differ from each other and from the base
     * class's menu ids.
     */
    private val searchMenuId = 1001
    private val accountMenuId = 1010

    private val fabHome by LazyViews.of<StoreActivity, FloatingActionButton>(this, R.id.fab_home)
    /**
     * fab is the same view as fabQuickButton, and navigator is the same object as storeController.
     */
    val fab get() = fabQuickButton
    val presenter get() = presenter()
    val navigator get() = storeController

    /** The store screen keeps no selected item of its own: nothing to reset. */
    fun resetSelectedItem() {}
    val fabQuickButton by LazyViews.of<StoreActivity, FloatingActionButton>(this, R.id.fab_quick_button)
    /**
     * This frame's id is the container that addFragment replaces, the id the back-stack listener
     * looks up, and the id given to StoreController.
     */
    private val frameLayout by LazyViews.of<StoreActivity, FrameLayout>(this, R.id.frame_layout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the store is disabled, the activity shows a message and finishes before any layout,
        // dialog or controller is set up.
        if (!FeatureFlags.isStoreEnabled()) {
            UserMessages.show(R.string.access_to_store_not_possible, UserMessages.Duration.LONG)
            finish()
            return
        }

        setContentView(R.layout.store_screen_main)

        // The title gets a suffix in debug builds, for example "<shop name> (DEV)".
        storeDialog = StoreDialog(this).builder()
            .setTitle("${ResourceUtils.get(R.string.locus_shop)}${if (debug.isEnabled()) " (DEV)" else ""}")
            .create(0)

        // Called with no arguments, so it starts with no categories and no back title, and it
        // reveals the quick button.
        updateStoreDialog()

        // FAB home click
        fabHome.setOnClickListener { HomeScreen.open() }

        // init drawer
        enableDrawer()
        // The drawer menu is placed without addToBackStack, so back presses never pop it.
        supportFragmentManager.beginTransaction()
            .replace(getDrawerContent().id, com.dradenia.locus.features.store.gui.StoreMenuFragment()).commit()
        // The drawer is unlocked only while open and locked closed again once closed, so a swipe
        // cannot open it.
        drawerLayout.setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            override fun onDrawerClosed(drawerView: View) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        storeController = StoreController(this, frameLayout.id)

        // refresh the fragment shown in the content frame
        supportFragmentManager.addOnBackStackChangedListener {
            // Runs after every push or pop, so whichever page is now in the frame shows its
            // content again.
            val fragment = supportFragmentManager.findFragmentById(frameLayout.id)
            refresh(fragment)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val context = this

        MenuItems.add(menu, context, searchMenuId, R.string.search, R.drawable.ic_search, 2)
        MenuItems.add(menu, context, accountMenuId, R.string.locus_account, R.drawable.ic_contact, 2)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Search opens with an empty query.
            searchMenuId -> presenter().openSearch("")
            accountMenuId -> onAccountMenuSelected()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Every path returns true, so the base class's back handling never runs from here.
     */
    override fun handleBackPress(operationMap: CustomActivity.BackPressType): Boolean {
        if (this.isDrawerVisible()) {
            closeDrawer()
            return true
        }

        if (presenter().handleBack()) {
            return true
        }

        // The controller goes back only when it holds something and there are at least two
        // entries; with one entry the activity finishes instead.
        if (!storeController.isEmpty() &&
            supportFragmentManager.backStackEntryCount > 1) {
            storeController.goBack()
            return true
        }

        val count = supportFragmentManager.backStackEntryCount

        // For example, a count of 0 or 1 finishes the activity, while a count of 3 pops down to 2.
        if (count <= 1) {
            finish()
        } else {
            supportFragmentManager.popBackStack()
            // popBackStack is asynchronous, so the second count logged may still show the old
            // value.
            StoreLog.d("  basic popBackStack, size: ${count} vs ${supportFragmentManager.backStackEntryCount}")
        }

        return true // handled
    }

    fun onAccountMenuSelected() {
        if (presenter().isLoggedIn()) {
            StoreAccounts.instance().showAccount(this)
        } else {
            presenter().logIn()
        }
    }

    /**
     * Every parameter defaults to null, so calling it with no arguments clears the categories and
     * the back title before the refresh.
     */
    fun updateStoreDialog(categoryList: List<String>? = null, title: String? = null, backListener: (() -> Unit)? = null) {
        storeDialog.setCategories(categoryList, true)
        storeDialog.setBackTitle(title, backListener)
        storeDialog.refresh()

        fabQuickButton.reveal()
    }

    fun resetStoreDialog() {
        storeDialog.reset()
    }

    /**
     * Returns null when nothing is found under the tag or when initDelegate returns false.
     */
    private fun findSearchDevice(): StoreSearchFragment? {
        return supportFragmentManager.findFragmentByTag(searchFragmentTag)
            ?.let { it as StoreSearchFragment }
            ?.takeIf { it.initDelegate() }
    }

    /**
     * Scans from the most recently added fragment backwards and returns the first StoreFragment or
     * StoreFragmentBase. It skips fragments of other types and returns null when none match.
     */
    fun findTopSpan(): Fragment? {
        val fragments = supportFragmentManager.fragments
        for (i in fragments.size - 1 downTo 0) {
            val fragment = fragments[i]
            if (fragment is StoreFragment || fragment is StoreFragmentBase) {
                return fragment
            }
        }

        return null
    }

    /**
     * Reuses a StoreFragmentMain already on top by logging its state; otherwise it adds a new one
     * with no overlay and an empty tag.
     */
    fun searchFromTop() {
        storeController.update(true)

        when (val span = findTopSpan()) {
            is StoreFragmentMain -> span.logState()
            else -> addFragment(StoreFragmentMain(), false, "")
        }
    }

    fun setViewContent(curViewContent: ViewContent, backStack: Boolean) {
        StoreLog.d("setViewContent($curViewContent, $backStack)")

        val topSpan: Fragment? = findTopSpan()

        // A map request while a map is already on top does nothing.
        if (curViewContent.type() == ViewContent.Type.MAP &&
            topSpan is StoreFragmentMap
        ) {
            return
        }

        // Only with backStack can an open search dialog take the content. A non-null result from
        // showContent ends the call; a null result falls through.
        val fakeInput = if(backStack) findSearchDevice() else null
        fakeInput?.showContent(curViewContent)?.let { return }

        if (topSpan != null) {
            val args = topSpan.arguments
            val viewContentId = args?.getString("viewId")
            // The same viewId as the top page refreshes that page instead of adding a duplicate.
            if (TextChecks.isNotEmpty(viewContentId) && viewContentId == curViewContent.id()) {
                refresh(topSpan)
                storeController.update(true)
                return
            }
        }

        // Only item pages get a tag and possibly an overlay; every other page type keeps the null
        // tag and no overlay.
        var tag: String? = null // no tag
        var withOverlay = false
        val fragment: Fragment = when {
            // Without backStack, a SEARCH content that has no item ends up as a
            // StoreFragmentContent.
            curViewContent.type() == ViewContent.Type.SEARCH && backStack -> StoreSearchFragment()
            curViewContent.type() == ViewContent.Type.MAP -> StoreFragmentMap()
            curViewContent.type() == ViewContent.Type.ROUTES -> StoreRoutesFragment()
            curViewContent.item() != null -> {
                val media = curViewContent.item()!!
                withOverlay = media.hasOverlay()
                tag = StoreTags.tagOf(media as StoreEntity)
                StoreItemFragment()
            }
            else -> StoreFragmentContent()
        }

        // "viewId" is what the duplicate check above compares against, and addFragment uses it as
        // the transaction tag.
        val args = Bundle().apply {
            putString("viewId", curViewContent.id())
            putString("text", curViewContent.text())
        }

        fragment.arguments = args

        addFragment(fragment, withOverlay, tag)
    }

    fun applyQuery(query: StoreQuery) {
        findSearchDevice()?.let {
            it.applyQuery(query)
        } ?: storeController.applyQuery(query)
    }

    /**
     * When the search dialog takes the category, the method returns early and the store dialog is
     * not refreshed.
     */
    fun openCategory(searchByCategory: StoreCategory) {
        findSearchDevice()?.let {
            it.openCategory(searchByCategory)
            return
        }
        storeController.openCategory(searchByCategory)

        updateStoreDialog()
    }

    fun search(searchTerm: CharSequence) {
        storeController.search(searchTerm, false)
        updateStoreDialog()
    }

    /** Shows a store page's content again. */
    private fun refresh(page: Fragment?) {
        // A null page or a page of any other type is ignored.
        if (page is StoreFragment) page.refreshContent() else if (page is StoreFragmentBase) page.logState()
    }

    private fun addFragment(fragment: Fragment, withOverlay: Boolean, tag: String?) {
        StoreLog.d("addFragment($fragment, $withOverlay, $tag)")

        // The search fragment is shown as a dialog and not placed in the frame, so it adds no
        // back-stack entry and does not update the store dialog.
        if (fragment is StoreSearchFragment) {
            FragmentDialogs.show(
                fragment as DialogContent,
                this as DialogHost,
                searchFragmentTag)
        } else {
            if (withOverlay) {
                updateStoreDialog(arrayListOf(R.drawable.var_empty.toString()), null)
            } else {
                updateStoreDialog()
            }

            val viewContentId = fragment.arguments?.getString("viewId")
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            FragmentTransitions.setup(fragmentTransaction)

            fragmentTransaction.replace(frameLayout.id, fragment as Fragment, viewContentId)
            // Each replace adds one entry, which raises the backStackEntryCount that
            // handleBackPress checks.
            fragmentTransaction.addToBackStack("store")
            fragmentTransaction.commit()

            // Runs the transaction now, so findTopSpan and the frame lookup see the new fragment
            // at once.
            fragmentManager.executePendingTransactions()

            // The controller is updated 250 ms later, after the transaction has already run.
            UiTasks.runDelayed(250L) {
                storeController.update(true)
            }
        }
    }

    companion object {
        /**
         * With a null account, the title and email are empty, the default profile icon is shown
         * and the coins view is hidden.
         */
        fun bind(view: View, storeAccount: StoreAccount?, showCoins: Boolean): View {
            val icon: ImageView = view.findViewById(R.id.image_view_icon)
            val title: TextView = view.findViewById(R.id.text_view_title)
            val email: TextView = view.findViewById(R.id.text_view_email)
            val coins: TextView = view.findViewById(R.id.text_view_price)

            if (storeAccount?.imageUrl() != null) {
                IconImageLoader.getInstance().load(storeAccount.imageUrl().toString(), icon, fit = IconImageLoader.Fit.FIT_INSIDE)
            } else {
                IconBuilder.create(R.drawable.ic_choose_profile)
                    .withTint(IconTints.DEFAULT)
                    .withSize(IconSizes.standard())
                    .into(icon)
            }

            title.text = storeAccount?.title() ?: ""
            email.text = storeAccount?.email() ?: ""

            // Coins show only when requested, enabled by the feature flag and the account is
            // non-null; a null profile shows 0.0.
            if (showCoins && FeatureFlags.isCoinsEnabled() && storeAccount != null) {
                coins.visibility = View.VISIBLE
                coins.text = PriceFormatter.format(storeAccount.profile()?.loCoins ?: 0.0f, showName = false, shortCurrency = false)
            } else {
                coins.visibility = View.GONE
            }

            return view
        }
    }
}
