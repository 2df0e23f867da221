package o

import android.app.Activity
import com.dradenia.locus.core.MainApplication
import com.dradenia.locus.core.R

/**
 * The app's knowledge base (help pages on the web); none while its address is empty.
 */
object KnowledgeBase {

    /** One page of the knowledge base. */
    class Page internal constructor(private val address: String) {
        fun url(): String = address
    }

    /** Page [index] of the knowledge base (1: its start page), `null` when the app has none. */
    fun knowledgeBase(index: Int): Page? {
        val base = ResourceUtils.getS(R.string.url_app_knowledge_base)
        if (base.isEmpty()) {
            return null
        }
        return Page(if (index <= 1) base else "$base$index")
    }

    /** Opens page [index] of the knowledge base from [activity]. */
    fun showKnowledgeBase(activity: Activity, index: Int) {
        knowledgeBase(index)?.let { IntentHelper.openUrl(activity, it.url()) }
    }
}

/** Manager of the app's help pages. */
fun MainApplication.manager(): KnowledgeBase = KnowledgeBase

/** This state holder, as callers that take an instance name it. */
val AppState.instance: AppState
    get() = this

/** The activity shown now, `null` when none. */
fun AppState.activity(): BaseActivity? = getActivity()
