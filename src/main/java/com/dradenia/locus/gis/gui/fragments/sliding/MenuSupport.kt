/*
 * Builds the support screen of the about section, a header with a back action and a combined title
 * over a recycler list of menu entries, and opens the chosen link, help page or email on a click.
 * Each entry is a SpinnerItem keyed by one of the private ids at the end of the file. The click
 * handler dispatches on those same ids and reads the URL or address that the build step stored in
 * the item's extraTag.
 */
package com.dradenia.locus.gis.gui.fragments.sliding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.R
import o.CustomActivity
import o.ActivityActions
import o.ActivityTracker
import o.AppContext
import o.ContentBuilder
import o.FeatureFlags
import o.IntentHelper
import o.Links
import o.MenuAdapter
import o.MenuListBuilder
import o.ResourceUtils
import o.SpinnerItem

internal class MenuSupport : FragmentEx() {

    // *********************************************
    // COMPANION OBJECT
    // *********************************************

    companion object

    /**
     * The view is built once per call: the content holder is configured, then the item list is
     * built, then the list builder binds the items and the click listener to the holder's
     * recycler, and the holder's root is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // init content
        val content = ContentBuilder(requireActivity()) {
            setMode(ContentBuilder.Mode.BASE)
            setScrollType(ContentBuilder.ScrollType.RECYCLER_VIEW)
        }.build()

        // fill header
        content.header()!!.apply {
            enableBack()
            // The title joins the two string resources with " / ", the app section name and then
            // the support name.
            title = "${ResourceUtils.get(R.string.about_app)} " + "/ " +
                    ResourceUtils.get(com.dradenia.locus.core.gis.R.string.support)
        }

        // create list
        val items = arrayListOf<SpinnerItem>().apply {
            // app items
            this += SpinnerItem.header(R.string.about_app)
            this += SpinnerItem(SUPPORT_ABOUT_APP) {
                titleRes = R.string.about_app
                icon = R.drawable.ic_about
            }
            // The social and support links are shown only when the link source gives a value that
            // is neither null nor empty. This keeps every link item the click handler opens backed
            // by a usable string.
            Links.facebook().value?.let { url ->
                if (url.isNotEmpty()) {
                    this += SpinnerItem(SUPPORT_FACEBOOK) {
                        titleRes = com.dradenia.locus.core.gis.R.string.facebook
                        subtitle = url
                        icon = R.drawable.ic_social_facebook
                        // The same URL is kept in extraTag because the click handler reads it from
                        // there, not from the subtitle.
                        extraTag = url
                    }
                }
            }
            Links.twitter().value?.let { url ->
                if (url.isNotEmpty()) {
                    this += SpinnerItem(SUPPORT_TWITTER) {
                        titleRes = R.string.twitter
                        subtitle = url
                        icon = R.drawable.ic_social_twitter
                        extraTag = url
                    }
                }
            }

            // try to fill support items
            var counter = size
            Links.homepage().value?.let { url ->
                if (url.isNotEmpty()) {
                    this += SpinnerItem(SUPPORT_HOMEPAGE) {
                        titleRes = R.string.homepage
                        subtitle = url
                        icon = com.dradenia.locus.core.gis.R.drawable.ic_home
                        extraTag = url
                    }
                }
            }
            Links.ideas().value?.let { url ->
                if (url.isNotEmpty()) {
                    this += SpinnerItem(SUPPORT_IDEAS) {
                        titleRes = R.string.ideas_questions
                        subtitle = url
                        icon = com.dradenia.locus.core.gis.R.drawable.ic_manual
                        extraTag = url
                    }
                }
            }
            Links.email().value?.let { url ->
                if (url.isNotEmpty()) {
                    this += SpinnerItem(SUPPORT_EMAIL) {
                        titleRes = com.dradenia.locus.core.gis.R.string.email
                        subtitle = url
                        icon = com.dradenia.locus.core.gis.R.drawable.ic_email
                        extraTag = url
                    }
                }
            }
            // Unlike the link items, this entry sets no extraTag. Its click calls the help
            // provider with the same argument 1 instead of reading a stored URL.
            AppContext.get().helpProvider().getKnowledgeBase(1)?.let { kb ->
                this += SpinnerItem(SUPPORT_KNOWLEDGE_BASE) {
                    titleRes = com.dradenia.locus.core.gis.R.string.knowledge_base
                    subtitle = kb.url
                    icon = com.dradenia.locus.core.gis.R.drawable.ic_manual
                }
            }
            // The support header goes in only when at least one support item was added, at the
            // index saved before them. Example: the app header, about, Facebook and Twitter give
            // counter 4. If the homepage and email items are then added, the size becomes 6, so
            // the header is inserted at index 4, ahead of the homepage.
            if (this.size > counter) {
                this.add(counter, SpinnerItem.header(com.dradenia.locus.core.gis.R.string.support))
            }
        }

        // init list itself
        MenuListBuilder(requireContext()) {
            addItems(items)
            isCheckable = true
            itemClickListener = object : MenuAdapter.ItemClickListener {
                // The click uses the activity currently held by the tracker, cast to
                // CustomActivity, rather than this fragment's own activity.
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // get current activity
                    val act = ActivityTracker.instance.current() as CustomActivity

                    // handle selected item
                    when (item.id) {
                        SUPPORT_ABOUT_APP -> ActivityActions.openActivity(act)
                        // These four ids share one branch because each stored its URL as a String
                        // in extraTag.
                        SUPPORT_HOMEPAGE, SUPPORT_FACEBOOK, SUPPORT_TWITTER, SUPPORT_IDEAS -> {
                            IntentHelper.openUrl(act, item.extraTag as String)
                        }
                        SUPPORT_KNOWLEDGE_BASE -> AppContext.get().helpProvider().openKnowledgeBase(act, 1)
                        // The email is sent with the version name and the version info joined by a
                        // space, together with the address stored in extraTag.
                        SUPPORT_EMAIL -> {
                            // get basic version
                            val version = FeatureFlags.versionName() + " " + FeatureFlags.versionInfo(ActivityTracker.instance.appContext())

                            // share version and mail
                            IntentHelper.sendEmail(act, version, item.extraTag as String)
                        }
                    }
                }
            }
        }.bind(content.contentView() as RecyclerView)

        return content.root()
    }
}

// SPINNER ITEM IDS
private const val SUPPORT_ABOUT_APP = 1L
/**
 * These ids must stay distinct, because the click handler's when branch picks the action by
 * matching item.id against them.
 */
private const val SUPPORT_HOMEPAGE = 3L
private const val SUPPORT_IDEAS = 4L
private const val SUPPORT_KNOWLEDGE_BASE = 5L
private const val SUPPORT_EMAIL = 6L
private const val SUPPORT_FACEBOOK = 7L
private const val SUPPORT_TWITTER = 8L
