package o

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.TextUtils
import com.dradenia.locus.core.R
import com.dradenia.locus.utils.exceptions.InitializingTtsException
import java.util.ArrayList
import java.util.Hashtable
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import app.Logger4

/**
 * Debug output of the TTS start and playback steps; off in the built app.
 */
private const val DEBUG_TEST_SOUND_TTS_INIT = false

/**
 * Central handler for managing text to speech the objects.
 */
class TtsHandler(
		receiver: InitListener?
) {

	/**
	 * TTS state INITIALIZING or SUCCESS/FAILED.
	 */
	var state = InitState.INITIALIZING
		/**
		 * Written by the init callback, by continueInit and by destroy.
		 */
		private set

	/**
	 * Objects marking ID for last played sound. Used to stop audio focus
	 * only after last sound has been played.
	 */
	private var lastUtteranceId: String = ""

	/**
	 * List of available locales.
	 */
	private val locales = ArrayList<Locale>()

	/**
	 * Tts engine object.
	 */
	private var tts: TextToSpeech? = null

	/**
	 * Focus helper for audio stream.
	 */
	private var audioFocus: AudioFocusHelper? = null

	/**
	 * Count of failed playbacks since last play.
	 */
	private var failedPlaybacks: Int = 0

	/**
	 * Map of timers used for handling timeout for playback.
	 */
	private val timers = Hashtable<String?, Timer?>()

	/**
	 * Lock guarding access to the map of timers.
	 */
	private val lock = Any()

	/**
	 * Stores default TTS settings.
	 */
	companion object Settings {

		/**
		 * Maximum suggested failures for playback.
		 */
		const val MAX_PLAYBACK_FAILURES = 8

		// setting key for default engine
		private const val KEY_SETTING_TTS_DEFAULT_ENGINE = "KEY_S_TTS_DEFAULT_ENGINE"
		// setting for default specified locale
		private const val KEY_SETTING_TTS_DEFAULT_LOCALE = "KEY_S_TTS_DEFAULT_LOCALE"

		/**
		 * These settings, for callers that read them as a field of the handler.
		 */
		@JvmField
		val settings: Settings = this

		/**
		 * Key of the engine chosen in the settings (empty for the system default).
		 */
		fun getEngine(): String = defaultEngine()

		/**
		 * Shown name of the voice chosen in the settings.
		 */
		fun getLocaleName(): String = defaultLocale().displayName

		/**
		 * Default synthesizing engine used for TTS.
		 */
		fun defaultEngine(): String {
			return AppSettings.getInstance().getString(KEY_SETTING_TTS_DEFAULT_ENGINE, "")
		}

		/**
		 * Set new default engine. This will reset default locale setting.
		 */
		fun setDefaultEngine(engineKey: String) {
			// set engine
			AppSettings.getInstance().putString(KEY_SETTING_TTS_DEFAULT_ENGINE, engineKey)
			// reset locale to system default
			setDefaultLocale(LocaleHelper.systemDefault())
			// refresh player
			SoundPlayer.refresh()
		}

		/**
		 * Default locale (voice) used for TTS.
		 */
		fun defaultLocale(): Locale {
			// If the stored value cannot be parsed, the system default locale is used.
			return LocaleHelper.parse(AppSettings.getInstance().getString(KEY_SETTING_TTS_DEFAULT_LOCALE, ""))
					?: LocaleHelper.systemDefault()
		}

		/**
		 * Set new default locale (language) used for TTS.
		 */
		fun setDefaultLocale(locale: Locale) {
			// store new locale
			storeLocale(locale)
			// refresh player
			SoundPlayer.refresh()
		}

		/**
		 * Stores selected default locale.
		 */
		private fun storeLocale(locale: Locale?) {
			// A null locale is stored as an empty string.
			AppSettings.getInstance().putString(KEY_SETTING_TTS_DEFAULT_LOCALE,
					locale?.let { LocaleKeys.keyOf(it) } ?: "")
		}

		/**
		 * Same as [setDefaultEngine].
		 */
		fun setEngine(engineKey: String) = setDefaultEngine(engineKey)

		/**
		 * Same as [setDefaultLocale]; a null locale is stored as empty (the system default).
		 */
		fun setLocale(locale: Locale?) {
			storeLocale(locale)
			SoundPlayer.refresh()
		}
	}

	init {
		if (DEBUG_TEST_SOUND_TTS_INIT) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.WARN.priority) {
				Logger4.w(null, LogFormatter.format(logger, null), "TtsHandler($receiver)")
			}
		}

		// prepare TTS
		try {
			tts = TextToSpeech(AppContext.context,
					{
						onInit(receiver, it)
					},
					defaultEngine()
			)
		} catch (e: Exception) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
				Logger4.e(e, LogFormatter.format(logger, null), "TtsHandler($receiver)")
			}
			// If construction throws, the state stays INITIALIZING. isReady is then false, play
			// returns early and availableLocales returns null.
			tts = null
		}
	}

	/**
	 * Listener called when TTS construction is complete.
	 */
	private fun onInit(
			listener: InitListener?,
			status: Int
	) {
		// InitializingTtsException carries a string resource id for the listener. Any other
		// exception is reported as unexpected_problem. Either way the state ends as FAILED.
		try {
			continueInit(tts, listener, status)
		} catch (e: InitializingTtsException) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
				Logger4.e(e, LogFormatter.format(logger, null), "onInit($status)")
			}

			// set error state
			state = InitState.FAILED

			// send info about error
			listener?.onError(e.error)
		} catch (e: Exception) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
				Logger4.e(e, LogFormatter.format(logger, null), "onInit($status)")
			}

			// set error state
			state = InitState.FAILED

			// send info about error
			listener?.onError(R.string.unexpected_problem)
		}
	}

	/**
	 * Get list of all engines available on current device. This list
	 * can be retrieved only after initialization is finished.
	 *
	 * @return returns list of all possible engines
	 */
	fun availableEngines(): MutableList<VoiceEntry?> {
		val list = ArrayList<VoiceEntry?>()
		// Empty when there is no engine. data holds the engine name, which setDefaultEngine later
		// takes as the key.
		tts?.engines?.forEach { ei ->
			list.add(VoiceEntry(0L).apply {
				label = ei.label
				data = ei.name
			})
		}
		return list
	}

	/**
	 * Retrieve key (package name) name of current default engine.
	 *
	 * @return current engine name
	 */
	fun engineName(): String {
		return tts?.let {
			// An engine that reports no default engine gets the same unknown label as a missing
			// engine.
			if (it.defaultEngine == null) ResourceUtils.getString(R.string.unknown)
			else it.defaultEngine
		} ?: ResourceUtils.getString(R.string.unknown)
	}

	/**
	 * Select one locale from list of available locales according to following
	 * criteria:
	 *
	 *  1. use default locale (stored in preferences)
	 *  2. use language of the default locale with different country
	 *  3. use english + US
	 *  4. use first location available
	 *
	 * If no locale is available, return [null].
	 *
	 * @return best matching locale or [null] if none is available
	 */
	fun selectLocale(): Locale? {
		var selLocale: Locale?

		// skip if we do not have even possibility to set one
		if (locales.size == 0) {
			return null
		}

		// try to find default locale (+)
		selLocale = locales.firstOrNull {
			// Needs a full key match, language and country. The stored default is read again for
			// every element.
			StringUtils.same(LocaleKeys.keyOf(it), LocaleKeys.keyOf(Settings.defaultLocale()))
		}
		if (selLocale != null) {
			return selLocale
		}

		// try to find only same language (+)
		selLocale = locales.firstOrNull {
			StringUtils.same(it.language, Settings.defaultLocale().language)
		}
		if (selLocale != null) {
			return selLocale
		}

		// try to find English (US) (+)
		selLocale = locales.firstOrNull {
			StringUtils.same(LocaleKeys.keyOf(it), LocaleHelper.Preset.EN_US.key())
		}
		if (selLocale != null) {
			return selLocale
		}

		// return first one
		return locales[0]
	}

	/**
	 * Get list of all languages available on current device. This list can be
	 * retrieved only after initialization is successfully done.
	 *
	 * @return returns list of all locations available
	 */
	fun availableLocales(): MutableList<VoiceEntry?>? {
		// return [null] if TTS engine is not possible
		if (tts == null) {
			return null
		}

		// prepare new instance
		val list = ArrayList<VoiceEntry?>()
		locales.forEach { loc ->
			list.add(VoiceEntry(0L).apply {
				label = loc.displayName
				icon = CountryRepository.flagFor(loc.isO3Country)
				data = loc
			})
		}

		// return filled list
		return list
	}

	/**
	 * Method called after TTS engine finishes loading. This means that it's
	 * safe now to use an engine.
	 *
	 * If initialization is successful this task supplies all parameters for
	 * specified locale and default engine, In case of an issue it throws
	 * an exception.
	 *
	 * @param task
	 * TTS engine
	 * @param result
	 * result of TTS loading
	 */
	private fun continueInit(
			task: TextToSpeech?,
			listener: InitListener?,
			result: Int
	) {
		if (DEBUG_TEST_SOUND_TTS_INIT) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
				Logger4.d(null, LogFormatter.format(logger, null), "continueInit($listener, $result)")
			}
		}

		// check if init was successful
		if (result != TextToSpeech.SUCCESS || task == null) {
			// A failed engine status and a missing engine object both lead to the same cannot_init
			// error.
			throw InitializingTtsException(R.string.cannot_init_text_to_speech)
		}

		// initiate list for locales
		locales.clear()
		LocaleHelper.Preset.values().forEach { item ->
			LocaleHelper.parse(item.key())?.let {
				// isLanguageAvailable returns negative values for missing data or no support. This
				// keeps language, country and variant matches alike.
				if (task.isLanguageAvailable(it) >= TextToSpeech.LANG_AVAILABLE) {
					locales.add(it)
				}
			}
		}

		// there must be at least one position defined!
		if (locales.isEmpty()) {
			throw InitializingTtsException(R.string.cannot_init_text_to_speech)
		}

		// first check if we have selected default language available
		var selLocale = selectLocale()
		// Not null here because locales was checked to be non-empty above, which also makes the
		// non-null assertion below hold.
		var isAvailFlag = task.isLanguageAvailable(selLocale)

		// check second option (same language, correct country code)
		if (isAvailFlag == TextToSpeech.LANG_NOT_SUPPORTED) {
			// Second attempt keeps the selected language but takes the country from the engine's
			// current language.
			selLocale = Locale(selLocale!!.language, LocaleHelper.countryFor(task.language))
			isAvailFlag = task.isLanguageAvailable(selLocale)
		}

		// print logs for debug
		if (DEBUG_TEST_SOUND_TTS_INIT) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
				val tmpLang = task.language
				Logger4.d(null, LogFormatter.format(logger, null),
						"  continueInit: isAvail: $isAvailFlag, lang: $selLocale, tts:'$tmpLang'")
			}
		}

		// check if default settings are here
		when (isAvailFlag) {
			TextToSpeech.LANG_NOT_SUPPORTED -> // specified language not supported by now
				throw InitializingTtsException(R.string.current_language_is_not_supported)

			TextToSpeech.LANG_MISSING_DATA -> // data for locale language are missing
				throw InitializingTtsException(R.string.current_language_miss_tts_data)

			TextToSpeech.LANG_AVAILABLE, TextToSpeech.LANG_COUNTRY_AVAILABLE, TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE -> {
				// situation is OK, engine is functional
			}
			else -> // unknown situation
				throw InitializingTtsException(R.string.unexpected_problem)
		}

		// set appropriate TTS settings into engine
		task.language = selLocale

		// setup all other resources and bind listeners
		state = InitState.SUCCESS

		// store new properties
		storeLocale(selLocale)

		task.setOnUtteranceProgressListener(object : UtteranceProgressListener() {

			override fun onStart(objectsId: String) {
				onPlaybackStarted(objectsId)
			}

			override fun onDone(objectsId: String) {
				onPlaybackDone(objectsId)
			}

			// Focus is released on any error, whatever the id. The pending timer, if any, is left
			// to run.
			override fun onError(objectsId: String) {
				val logger = LogCategory.default
				if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
					Logger4.e(null, LogFormatter.format(logger, null), "onError($objectsId)")
				}

				// unable to play audio stream, we have to release audio focus
				audioFocus?.abandon()
				audioFocus = null
			}
		})

		listener?.onReady(this)
	}

	/**
	 * Start verbalization of given text.
	 */
	fun play(text: String, utteranceId: String, focusChange: Boolean) {
		try {
			if (DEBUG_TEST_SOUND_TTS_INIT) {
				val logger = LogCategory.default
				if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
					Logger4.d(null, LogFormatter.format(logger, null), "play($text, $focusChange)")
				}
			}

			// verify if text is OK
			if (TextUtils.isEmpty(text)) {
				val logger = LogCategory.default
				if (logger.minPriority.priority <= LogLevel.WARN.priority) {
					Logger4.w(null, LogFormatter.format(logger, null), "play($text), incorrect text")
				}
				return
			}

			// verify if initialization was OK
			if (!this.isReady) {
				val logger = LogCategory.default
				if (logger.minPriority.priority <= LogLevel.WARN.priority) {
					Logger4.w(null, LogFormatter.format(logger, null), "play($text), TTS not initialized, state:$state")
				}
				return
			}

			// check if we can play sound through media stream (ringer mode)
			if (!SoundPlayer.canPlay()) {
				val logger = LogCategory.default
				if (logger.minPriority.priority <= LogLevel.WARN.priority) {
					Logger4.w(null, LogFormatter.format(logger, null), "play($text), cannot play audio stream")
				}
				return
			}

			// request audio focus
			audioFocus = AudioFocusHelper.create()
			// If focus is refused, nothing is spoken and no timer is started.
			if (!audioFocus!!.requestFocus()) {
				val logger = LogCategory.default
				if (logger.minPriority.priority <= LogLevel.WARN.priority) {
					Logger4.w(null, LogFormatter.format(logger, null),
							"play($text, $utteranceId, $focusChange), unable to gain focus")
				}
				return
			}

			// set last objectsId, generate one if none is given
			lastUtteranceId = utteranceId.takeIf { it.isNotBlank() }
					?: System.currentTimeMillis().toString()

			// set control timer for playback and start it
			startPlaybackCheck(lastUtteranceId, text)

			// start speaking
			tts?.speak(
					text,
					if (focusChange) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD,
					// construct parameters
					Bundle().apply {
						// Routes the speech to the stream SoundPlayer uses.
						putInt("streamType", SoundPlayer.streamType())
					},
					lastUtteranceId
			)
		} catch (e: Exception) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
				Logger4.e(e, LogFormatter.format(logger, null), "play($text)")
			}
		}
	}

	/**
	 * Checks if TTS was successfully initialized.
	 */
	val isReady: Boolean
		get() = state == InitState.SUCCESS

	/**
	 * Start time-out for expected playback.
	 */
	private fun startPlaybackCheck(objectsId: String, text: String) {
		// prepare task for timer
		val task = object : TimerTask() {

			override fun run() {
				if (DEBUG_TEST_SOUND_TTS_INIT) {
					val logger = LogCategory.default
					if (logger.minPriority.priority <= LogLevel.WARN.priority) {
						Logger4.w(null, LogFormatter.format(logger, null), "startPlaybackCheck(), task finished!")
					}
				}

				// cancel task and remove from list
				synchronized(lock) {
					// A timed-out entry removes itself, so destroy never cancels it twice.
					timers.remove(objectsId)?.cancel()
				}

				// add fail
				failedPlaybacks++

				// notify listener about playback completion
				onPlaybackFailed()
			}
		}

		// start timer, consider 1 second per character
		Timer().apply {
			// Timeout allows one second per character, so a 12-character text gets 12,000 ms to
			// reach onStart before it counts as failed. Empty text never gets here because play
			// returns early.
			val timerValue = text.length * 1000L
			if (DEBUG_TEST_SOUND_TTS_INIT) {
				val logger = LogCategory.default
				if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
					Logger4.d(null, LogFormatter.format(logger, null),
							"startPlaybackCheck($objectsId, $text), timer set to: $timerValue ms")
				}
			}
			schedule(task, timerValue)

			// store in map
			synchronized(lock) {
				timers[objectsId] = this
			}
		}
	}

	/**
	 * Method called after new playback is started.
	 */
	private fun onPlaybackStarted(objectsId: String) {
		if (DEBUG_TEST_SOUND_TTS_INIT) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
				Logger4.d(null, LogFormatter.format(logger, null),
						"onPlaybackStarted($objectsId), failed playbacks:$failedPlaybacks")
			}
		}

		// cancel timer for this task
		synchronized(lock) {
			// Whichever comes first wins. An onStart cancels and removes the timer under the lock,
			// and a timeout removes its own entry, so each id is handled once.
			timers.remove(objectsId)?.apply {
				cancel()
			}
		}

		// clear any failed playback
		failedPlaybacks = 0
	}

	/**
	 * Method called after playback is finished successfully.
	 */
	private fun onPlaybackDone(objectsId: String?) {
		if (DEBUG_TEST_SOUND_TTS_INIT) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
				Logger4.d(null, LogFormatter.format(logger, null),
						"onPlaybackDone($objectsId), last: $lastUtteranceId, same: ${
							lastUtteranceId == objectsId
						}"
				)
			}
		}

		// release audio focus only if done objectsId and last play objectsId
		// are equal (so last sound in "queue" is done playing)
		if (!lastUtteranceId.isNullOrEmpty() && !objectsId.isNullOrEmpty() && lastUtteranceId == objectsId) {
			audioFocus?.abandon()
			audioFocus = null
		}
	}

	/**
	 * Method invoked when actual playback is marked as failed. After 3 or more
	 * failed playbacks our TTS engine is destroyed.
	 */
	private fun onPlaybackFailed() {
		if (DEBUG_TEST_SOUND_TTS_INIT) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.WARN.priority) {
				Logger4.w(null, LogFormatter.format(logger, null),
						"onPlaybackFailed(), numOfFailedPlaybacks:$failedPlaybacks")
			}
		}

		// check if we can continue with TTS
		if (failedPlaybacks < 3) {
			return
		}

		// there is no point to continue. TTS either has some strange issue or
		// device is too slow. No need to remember failed playbacks.
		destroy()
		failedPlaybacks = 0
	}

	/**
	 * This should release all resources connected with TTS engine. Current
	 * instance is "dead" and can not be used anymore. Instead use new instance
	 * of text to speech.
	 */
	fun destroy() {
		if (DEBUG_TEST_SOUND_TTS_INIT) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.WARN.priority) {
				Logger4.w(null, LogFormatter.format(logger, null), "destroy()")
			}
		}

		// set failed state to TTS
		state = InitState.FAILED

		// destroy instance
		try {
			tts?.apply {
				stop()
				shutdown()
			}
		} catch (e: Exception) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
				Logger4.e(e, LogFormatter.format(logger, null), "destroy()")
			}
		} finally {
			// Cleared in finally so the engine reference is dropped even if stop or shutdown
			// throws.
			tts = null
		}

		// destroy all timers
		synchronized(lock) {
			// Cancelled timers never run their task, so no late failure is counted after destroy.
			timers.keys.forEach { oid ->
				timers[oid]?.cancel()
			}
			timers.clear()
		}

		// release audio focus
		audioFocus?.abandon()
		audioFocus = null
	}

	/**
	 * Same as [play].
	 */
	fun speak(text: String, utteranceId: String, flush: Boolean) {
		play(text, utteranceId, flush)
	}

	/**
	 * Same as [destroy].
	 */
	fun release() {
		destroy()
	}

	/**
	 * Same as [destroy].
	 */
	fun shutdown() {
		destroy()
	}

	/**
	 * Name of the engine in use.
	 */
	fun getEngineLabel(): String {
		val name = engineName()
		return tts?.engines?.firstOrNull { it.name == name }?.label ?: name
	}

	/**
	 * Engines of the device, each with its name as the value.
	 */
	fun getEngines(): List<SpinnerItem> {
		return availableEngines().filterNotNull().onEach { it.value = it.data }
	}

	/**
	 * Voice (locale) in use, `null` before the engine is ready: the locale of the engine's voice,
	 * else its language.
	 */
	fun getLocale(): Locale? = tts?.takeIf { isReady }?.let { it.voice?.locale ?: it.language }

	/**
	 * Voices offered by the engine, each with its locale as the value.
	 */
	fun getVoices(): List<SpinnerItem>? {
		return availableLocales()?.filterNotNull()?.onEach { it.value = it.data }
	}

	/**
	 * Listener under the names the settings screen uses: [onInitSuccess] when ready,
	 * [onInitFailed] with a string resource id on failure.
	 */
	interface Callback : InitListener {

		fun onInitSuccess(ttsHandler: TtsHandler) {}

		fun onInitFailed(errorCode: Int) {}

		override fun onReady(handler: TtsHandler) {
			onInitSuccess(handler)
		}

		override fun onError(error: Int) {
			onInitFailed(error)
		}
	}

	/**
	 * onReady comes only after the state is SUCCESS and the progress listener is bound. onError
	 * receives a string resource id.
	 */
	interface InitListener {

		fun onReady(handler: TtsHandler)

		fun onError(error: Int)
	}

	/**
	 * SUCCESS is set only in continueInit. destroy always leaves FAILED.
	 */
	enum class InitState {
		INITIALIZING,
		SUCCESS,
		FAILED
	}
}
