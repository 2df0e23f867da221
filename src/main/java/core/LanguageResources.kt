/*
 * Makes sure a language's resources are installed through Play split installs, then announces the
 * language on the event bus. If the resource language is already installed, a request posts
 * LanguageReady at once. Otherwise it starts an install and keeps the session id and receiver in
 * pendingId and pendingReceiver. The state listener matches later updates against that id and
 * posts LanguageReady once the session reports INSTALLED. Only one request is tracked, and a new
 * one overwrites the previous id and receiver.
 */
package core

import org.greenrobot.eventbus.EventBus
import com.dradenia.android.library.core.R
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import o.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import app.Logger4

/**
 * Controls installation of language resources.
 */
object LanguageResources {

    /**
     * Main split-install manager to control language resources.
     */
    private val registry by lazy {
        // Built on first access, which also creates stateListener and registers it, so updates
        // reach onStateUpdate only after requestLanguageResources has first touched registry.
        SplitInstallManagerFactory.create(AppContext.get()).also {
            it.registerListener(stateListener)
        }
    }

    /**
     * Listener that will react on any change of packages.
     */
    private val stateListener by lazy {
        SplitInstallStateUpdatedListener { onStateUpdate(it) }
    }

    @JvmField
    val REQUEST_LIMIT: Int = 8

    /**
     * Current processed language request.
     */
    private var pendingId = 0

    /**
     * Current processed language receiver.
     */
    private var pendingReceiver: AppLanguages.Language? = null

    /**
     * Request resources of a language.
     * @param langReceiver request with info about required language pack, if not set, then
     * default one is used.
     */
    fun requestLanguageResources(
        langReceiver: AppLanguages.Language = AppLanguages.getDefault(),

        ) {
        // create locale object to be set
        val locale = AppLanguages.createLocale(langReceiver.languageCode)
        // The check uses resourceLanguage, not languageCode or the locale that the install request
        // is built from.
        val installed: Set<String> = registry.installedLanguages
        val logger = LogCategory.default
        // The message is built only when the default category allows DEBUG, so disabled logging
        // costs just this comparison.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "requestLanguageResources($langReceiver), locale: $locale, installed: $installed, res: ${installed.contains(langReceiver.resourceLanguage)}"
            )
        }

        // check if language resource is already installed
        if (installed.contains(langReceiver.resourceLanguage)) {
            val installedLogger = LogCategory.default
            if (installedLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(installedLogger, null), "  language already installed")
            }
            // When the language is already installed, the event goes out synchronously with no
            // toast or install, and pendingId and pendingReceiver keep whatever an earlier request
            // set.
            EventBus.getDefault().post(AppEvents.LanguageReady(langReceiver.languageCode))
            return
        }

        // install new language
        pendingId = -1
        // pendingId was just set to -1, so updates from any earlier session stop matching until
        // onInstallSuccess stores the new session id.
        pendingReceiver = langReceiver
        Notify.Toast.show(R.string.working)
        registry.startInstall(SplitInstallRequest.newBuilder().addLanguage(locale).build())
                .addOnSuccessListener {
                    onInstallSuccess(it)
                }
                .addOnFailureListener {
                    onInstallFailure(it)
                }
    }

    private fun onInstallSuccess(integer: Int?) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "success, id: $integer")
        }
        // The task result is the session id that onStateUpdate compares against. A null result
        // throws here.
        pendingId = integer!!
    }

    /**
     * The failure is only logged: pendingReceiver stays set, no event is posted and no failure
     * toast follows the earlier working toast.
     */
    private fun onInstallFailure(e: Exception?) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(null, LogFormatter.format(logger, null), "failure, $e, ${e?.message}")
        }
    }

    /**
     * Listener for all languages installation sessions.
     */
    private fun onStateUpdate(state: SplitInstallSessionState) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "onStateUpdate($state), ID: ${state.sessionId()}, status: ${state.status()}, error: ${state.errorCode()}, reqLang: $pendingId"
            )
        }
        // The one-second delay gives onInstallSuccess time to store the session id. Updates
        // checked before that still see -1 and are dropped.
        TaskScheduler.runDelayed(1000L) {
            // check if this call is relevant for current locale installement
            if (state.sessionId() != pendingId) {
                return@runDelayed
            }

            // check if we have receiver
            val receiver = pendingReceiver ?: return@runDelayed

            // process action based on current state
            when (state.status()) {
                // Only this status posts LanguageReady. Every other status, including intermediate
                // progress such as downloading, falls to the warning branch.
                SplitInstallSessionStatus.INSTALLED -> {
                    Notify.Toast.show(R.string.process_successful)
                    EventBus.getDefault().post(AppEvents.LanguageReady(receiver.languageCode))
                }
                else -> {
                    val warnLogger = LogCategory.default
                    if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(
                            null, LogFormatter.format(warnLogger, null),
                            "splitInstallStateUpdatedListener.onStateUpdate(), state: ${state.status()}"
                        )
                    }
                }
            }
        }
    }
}
