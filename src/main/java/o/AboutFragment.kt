/*
 * Builds the about-and-support screen as a recycler view list under a toolbar, filling it with an
 * app-info entry and then optional entries for each link or knowledge base that is actually
 * available. The position where support entries begin is recorded before they are added, so their
 * header can be inserted there only when at least one support entry exists. An item dialog
 * attached to the recycler view shows the list, and its click listener dispatches on each item's
 * id to open the matching screen, web page, email app or knowledge base.
 */
package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.Strings
import com.dradenia.locus.core.R as app_R
import com.dradenia.locus.core.gis.R as gis_R

/**
 * Fragment representing about app section.
 */
class AboutFragment : BaseFragment() {

    // LIFETIME

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // prepare components
        val content = ScreenBuilder(requireActivity()) {
            // The base layout is the one this code relies on to provide the toolbar that is
            // dereferenced with !! below.
            it.setLayout(ScreenBuilder.Layout.BASE)
            it.setContent(ScreenBuilder.Content.RECYCLER_VIEW)
        }.build()
        content.toolbar()!!.apply {
            showHomeButton()
            // The title joins the two section names with a slash, for example "About app /
            // Support".
            title = "${Strings.get(app_R.string.about_app)} / ${Strings.get(gis_R.string.support)}"
        }

        // app items
        val mItems = ArrayList<AboutItem>().apply {
            // app information
            add(AboutItem.header(app_R.string.about_app))
            // This entry carries no link; a click on it opens AboutActivity instead of a URL.
            add(AboutItem(ID_INFO) {
                it.title = app_R.string.app_info
                it.icon = gis_R.drawable.ic_question_circle_outline
            })
        }

        // add Facebook if present
        Links.facebook().url().let { url ->
            if (!url.isNullOrEmpty()) {
                // A social entry is added only for a non-empty URL, and it shows that URL as its
                // subtitle.
                mItems.add(AboutItem(ID_FACEBOOK) {
                    it.title = gis_R.string.facebook
                    it.subtitle = url
                    it.icon = gis_R.drawable.ic_social_facebook
                    it.link = url
                })
            }
        }

        // add Twitter if present
        Links.twitter().url().let { url ->
            if (!url.isNullOrEmpty()) {
                // Same pattern as Facebook: skipped entirely when the Twitter URL is null or
                // empty.
                mItems.add(AboutItem(ID_TWITTER) {
                    it.title = app_R.string.twitter
                    it.subtitle = url
                    it.icon = app_R.drawable.ic_social_twitter
                    it.link = url
                })
            }
        }

        // position of the optional support header
        val mPosNext = mItems.size

        // support homepage
        Links.homepage().url().let { url ->
            if (!url.isNullOrEmpty()) {
                // The homepage is the first candidate support entry and would sit directly after
                // the support header.
                mItems.add(AboutItem(ID_HOMEPAGE) {
                    it.title = app_R.string.homepage
                    it.subtitle = url
                    it.icon = gis_R.drawable.ic_home
                    it.link = url
                })
            }
        }

        // ideas & questions
        Links.ideasQuestions().url().let { url ->
            if (!url.isNullOrEmpty()) {
                mItems.add(AboutItem(ID_IDEAS) {
                    it.title = app_R.string.ideas_questions
                    it.subtitle = url
                    it.icon = gis_R.drawable.ic_manual
                    it.link = url
                })
            }
        }

        // support email
        Links.email().url().let { url ->
            if (!url.isNullOrEmpty()) {
                // The email entry's click passes the item's url to the email opener instead of a
                // browser.
                mItems.add(AboutItem(ID_EMAIL) {
                    it.title = gis_R.string.email
                    it.subtitle = url
                    it.icon = gis_R.drawable.ic_email
                    it.link = url
                })
            }
        }

        // knowledge base
        AppContext.app().manager().knowledgeBase(1).let { kb ->
            if (kb != null) {
                // No link is set here; a click reopens the knowledge base through the manager with
                // the same argument 1.
                mItems.add(AboutItem(ID_KNOWLEDGE_BASE) {
                    it.title = gis_R.string.knowledge_base
                    it.subtitle = kb.url()
                    it.icon = gis_R.drawable.ic_manual
                })
            }
        }

        // insert header of the support category
        if (mItems.size > mPosNext) {
            // Example: header plus info plus Facebook gives mPosNext 3; if homepage and email
            // follow, size 5 exceeds 3 and the header lands at index 3. With no support entries,
            // no empty header is added.
            mItems.add(mPosNext, AboutItem.header(gis_R.string.support))
        }

        // create dialog
        val dialog = ItemDialog(requireContext()) {
            // add items
            it.addItems(mItems)
            it.setShowHeader(true)
            it.setOnItemClickListener(object : ItemList.OnItemClickListener {
                override fun onItemClick(dialog: ItemList, item: AboutItem, position: Int) {
                    // open item
                    val activity = AppState.instance.activity()!! as BaseActivity
                    // There is no else branch, so an id not listed here does nothing.
                    when (item.id) {
                        ID_INFO -> AboutActivity.start(activity)

                        // These four ids share one branch that reads item.url with !!, so each of
                        // them must carry a URL.
                        ID_FACEBOOK, ID_TWITTER, ID_HOMEPAGE, ID_IDEAS ->
                            // open web page
                            LinkOpener.open(activity, item.url!!)

                        // open knowledge base
                        ID_KNOWLEDGE_BASE -> AppContext.app().manager().showKnowledgeBase(activity, 1)

                        // open email application
                        ID_EMAIL -> LinkOpener.email(
                            activity,
                            "${AppInfo.appName()} ${AppInfo.versionName()}",
                            item.url!!
                        )
                    }
                }
            })
        }

        // assign components
        dialog.setRecyclerView(content.recyclerView()!!)

        // The item dialog is already bound to this view's recycler view, so the returned root
        // shows the filled list.
        return content.rootView()
    }



    companion object {

        /**
         * Item IDs.
         */
        private const val ID_INFO           = 1L
        /**
         * Each id must be unique, because the click handler picks its action by id alone.
         */
        private const val ID_HOMEPAGE       = 3L
        private const val ID_IDEAS          = 4L
        private const val ID_KNOWLEDGE_BASE = 5L
        private const val ID_EMAIL          = 6L
        private const val ID_FACEBOOK       = 7L
        private const val ID_TWITTER        = 8L

    }
}
