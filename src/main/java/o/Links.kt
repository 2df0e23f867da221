package o

import android.content.Context
import com.dradenia.locus.core.R

/**
 * Web pages the settings link to.
 */
object Links {

    /**
     * Opens the page where the app's texts are translated, at the language [translationKey]
     * (see app.Strings.getTranslationKey), or its start page for `null`. The address is the
     * string resource url_translations; while it is empty nothing opens.
     */
    fun open(context: Context, translationKey: String?) {
        val base = context.getString(R.string.url_translations)
        if (base.isEmpty()) {
            return
        }
        IntentHelper.openUrl(context, if (translationKey == null) base else base + translationKey)
    }

    /** The app's Facebook page (empty: none). */
    fun facebook(): AppUrls.Address = AppUrls.Address(R.string.url_app_facebook)

    /** The app's Twitter page (empty: none). */
    fun twitter(): AppUrls.Address = AppUrls.Address(R.string.url_app_twitter)

    /** The app's homepage (empty: none). */
    fun homepage(): AppUrls.Address = AppUrls.Address(R.string.url_app_homepage)

    /** The page for ideas and questions (empty: none). */
    fun ideasQuestions(): AppUrls.Address = AppUrls.Address(R.string.url_app_ideas)

    /** The support e-mail address (empty: none). */
    fun email(): AppUrls.Address = AppUrls.Address(R.string.url_app_email)
}
