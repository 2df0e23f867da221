package o

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.AudioTrack
import android.media.SoundPool
import android.net.Uri
import android.os.Process
import android.view.KeyEvent
import com.dradenia.locus.core.R
import java.util.Timer
import java.util.TimerTask
import app.Logger4

/**
 * Lock on this object guards the TTS handler in speakText and release; playSound does not take it.
 */
object SoundPlayer {
    // max. simultaneously playing sounds
    private const val MAX_STREAMS = 10

    // TTS handler, created on first request
    private var ttsHandler: TtsHandler? = null

    // sound pool & identifiers
    private var soundPool: SoundPool? = null
    /**
     * Maps a raw resource id to the sample id returned by the current sound pool; emptied whenever
     * that pool is released.
     */
    private val soundIds = HashMap<Int, Int>()

    /**
     * Get stream type (notification or music) based on settings.
     */
    fun streamType(): Int {
        // Only mode 1 selects the notification stream; any other value falls back to music.
        val useNotificationStream = audioStreamPreference.valueAsInt() == 1
        return if (useNotificationStream) AudioManager.STREAM_NOTIFICATION else AudioManager.STREAM_MUSIC
    }

    /**
     * Check if device can emit sound. Method takes into account
     * used stream type and ring mode set on device.
     */
    fun isAudible(): Boolean {
        val streamType = streamType()
        // The notification stream counts as audible only in normal ringer mode, so silent or
        // vibrate gives false.
        return if (streamType == AudioManager.STREAM_MUSIC) {
            // on 'Music' stream playback is always possible
            true
        } else {
            // for 'NOTIFICATION' stream silent/vibrate ring mode needs to be verified
            streamType != AudioManager.STREAM_NOTIFICATION || audioManager().ringerMode == AudioManager.RINGER_MODE_NORMAL
        }
    }

    /**
     * Speak given texts joined into a single message.
     *
     * @param values  values to speak
     * @param flush   if current message should be overwritten by new text
     */
    fun speak(values: List<String>?, flush: Boolean) {
        speakText(joinTexts(values), flush)
    }

    /**
     * Join given texts, each trimmed, separated by a space.
     */
    fun joinTexts(values: List<String>?): String {
        // A null or empty list yields an empty string, which is still handed to the speech engine.
        if (values.isNullOrEmpty()) {
            return ""
        }
        val fullText = StringBuilder()
        for (i in values.indices) {
            // The separator depends on what was already appended, not on the index. ["  ", "b"]
            // gives "b", but ["a", " ", "b"] gives "a  b" because the blank middle text still adds
            // a space.
            if (fullText.isNotEmpty()) {
                // add space separator, not for first text
                fullText.append(" ")
            }
            val text = values[i]

            // remove all whitespaces from start and end of current string
            val lengthOfString = text.length
            var iStart = 0
            var iEnd = lengthOfString - 1
            var isStartLetter = false
            // Scans forward to the first visible char, then backward from the end. An all-blank
            // text ends with iStart == iEnd + 1, so an empty piece is appended.
            while (iStart <= iEnd) {
                // Any char up to ' ', including tabs, newlines and other control chars, counts as
                // blank, the same rule String.trim uses; "\t hi \n" becomes "hi".
                val isEmptyAt = text[if (isStartLetter) iEnd else iStart] <= ' '
                if (!isStartLetter) {
                    if (!isEmptyAt) {
                        isStartLetter = true
                    } else {
                        iStart++
                    }
                } else {
                    if (!isEmptyAt) {
                        break
                    }
                    iEnd--
                }
            }
            fullText.append(text.subSequence(iStart, iEnd + 1).toString())
        }
        return fullText.toString()
    }

    /**
     * Speak given text.
     *
     * @param text    text to speak
     * @param flush   if current message should be overwritten by new text
     */
    fun speak(text: String, flush: Boolean) {
        speakText(text, flush)
    }

    /**
     * Runs under the object lock. The first call creates the handler and its text is spoken from
     * onReady. Calls made while initializing are dropped, not queued. A failed handler is
     * discarded, and the call that finds it speaks nothing.
     */
    fun speakText(text: String, flush: Boolean, utteranceId: String = "", openSettings: Boolean = true) {
        synchronized(this@SoundPlayer) {
            // flag read reflectively from a class resolved at runtime
            if ((ClassResolver.resolve(
                    4 - ((Process.getThreadPriority(0) + 20) shr 6),
                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                    AudioTrack.getMinVolume().compareTo(0.0f) + 261
                ) as Class<*>).getField("MediaBrowserCompat\$ItemReceiver").getBoolean(null)
            ) {
                // Logging happens only when that flag is true and the logger admits debug level.
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                        "playTTSCommand($text, $openSettings), handler: $ttsHandler")
                }
            }
            if (ttsHandler == null) {
                // create TTS instance
                ttsHandler = TtsHandler(object : TtsHandler.Callback {
                    // Re-enters speakText with the original arguments, so the first request is
                    // retried once the handler reports ready.
                    override fun onReady(handler: TtsHandler) {
                        // we can play text
                        speakText(text, flush, utteranceId, openSettings)
                    }

                    override fun onError(errorId: Int) {
                        // open TTS settings if possible
                        val activity = AppContext.currentActivity
                        // Without a live activity the user gets only a toast, and settings are
                        // never opened whatever openSettings says.
                        if (activity == null || activity.isFinishing) {
                            // inform user at least
                            ErrorLogger.showToast(errorId)
                            val logger = LogCategory.default
                            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                                Logger4.w(null, LogFormatter.format(logger, null), "playTTSCommand(), activity not ready")
                            }
                            return
                        }
                        if (openSettings) {
                            // open TTS settings
                            val intent = Intent(activity, TtsSettingsActivity::class.java)
                            activity.startActivity(intent)
                        }
                    }
                })
            } else {
                when (ttsHandler!!.state) {
                    TtsHandler.InitState.INITIALIZING -> {
                        // still in initialization
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(logger, null), "playTTSCommand(), still initializing")
                        }
                    }

                    TtsHandler.InitState.SUCCESS -> {
                        // we can finally play text
                        ttsHandler!!.speak(text, utteranceId, flush)
                    }

                    TtsHandler.InitState.FAILED -> {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(logger, null),
                                "playTTSCommand(), initializing failed, clear handler and let it initialize once more next time")
                        }
                        // The next speak request builds a fresh handler and starts initialization
                        // again.
                        ttsHandler = null
                    }

                    else -> {}
                }
            }
        }
    }

    /** The sound settings, as the audio clip reads them. */
    @JvmField
    val settings = SoundSettings

    /** Sound settings: the stream the sounds play on and whether they may play. */
    object SoundSettings {
        fun getStreamType(): Int = streamType()

        fun isPlaybackEnabled(): Boolean = AppContext.isSoundEnabled()
    }

    /** This player, for callers that reach it as an instance. */
    val instance: SoundPlayer
        get() = this

    /** Play the beep number [beep] (1 or 2). */
    fun play(beep: Int) {
        if (beep == 2) playBeep02() else playBeep01(1)
    }

    fun playBeep01(repeat: Int) {
        playSound(R.raw.sound_beep_01, repeat)
    }

    fun playBeep02() {
        playSound(R.raw.sound_beep_02)
    }

    /**
     * Play sound if sounds are enabled. This method
     * can be used from anywhere on application for sound playback.
     *
     * @param soundId raw.id
     * @param repeat number of playbacks of given sound sample
     */
    fun playSound(soundId: Int, repeat: Int = 1) {
        // sounds disabled
        if (!AppContext.isSoundEnabled()) {
            return
        }
        // The pool is built once with the stream type current at that moment; a later setting
        // change takes effect only after release. The recursive call runs once, because the pool
        // is no longer null.
        if (soundPool == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "playSound($soundId, $repeat), soundPool not ready")
            }

            // build sound pool
            val playbackAttributes = AudioAttributes.Builder()
                .setLegacyStreamType(streamType()).build()
            soundPool = SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS).setAudioAttributes(playbackAttributes).build()
                .apply {
                    // a freshly loaded sample is played once it is ready
                    setOnLoadCompleteListener { pool, sampleId, status ->
                        if (status == 0) pool.play(sampleId, 1f, 1f, 0, 0, 1f)
                    }
                }

            // try to recall play sound action
            playSound(soundId, repeat)
        } else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "playSound($soundId, $repeat), play")
            }
            // Each call starts its own thread, so overlapping calls can play at the same time. A
            // repeat of zero or less plays nothing.
            Thread {
                var counter = repeat
                // Repeats are spaced 150 ms apart; repeat = 3 keeps the thread alive about 450 ms.
                while (counter > 0) {
                    try {
                        counter--
                        synchronized(this@SoundPlayer) {
                            // we can play sound
                            val pool = soundPool ?: return@Thread
                            val soundIndex = soundIds[soundId]
                            // The sample id is cached so each resource is loaded only once per pool.
                            if (soundIndex == null) {
                                // sound must be loaded into memory; it plays once loading completes
                                soundIds[soundId] = pool.load(AppContext.context, soundId, 1)
                            } else {
                                // play selected sound
                                pool.play(soundIndex, 1f, 1f, 0, 0, 1f)
                            }
                        }

                        // insert small time pause
                        Thread.sleep(150)
                    } catch (e: InterruptedException) {
                        // An interrupt cancels the remaining repeats.
                        e.printStackTrace()
                        break
                    }
                }
            }.start()
        }
    }

    /**
     * Play audio clip from given URI. Clip is closed after configured
     * duration, at least after one second.
     *
     * @param uriString uri of audio clip
     */
    fun playUri(uriString: String) {
        if (uriString.isNotEmpty()) {
            // we are able to play clip
            val audioClip = AudioClip(Uri.parse(uriString)).apply {
                play()
            }

            // close audio clip after desired time
            var clipDuration = Dimensions.clipDurationSeconds * 1000L
            // The setting is in seconds and converted to ms with a one second floor: 0 s gives
            // 1000 ms and 5 s gives 5000 ms.
            if (clipDuration < 1000) {
                clipDuration = 1000
            }

            // close clip after given duration
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    ClipTask(audioClip).run()
                    timer.cancel()
                }
            }, clipDuration)
        }
    }

    /**
     * Runs on the timer's thread and frees the clip once its time has passed.
     */
    class ClipTask(private val clip: AudioClip) : TimerTask() {
        override fun run() {
            AudioClip.destroy(clip)
        }
    }

    /**
     * Every cached sample is unloaded before the pool goes, and the ids are cleared so the next
     * pool reloads them.
     */
    private fun releaseSoundPool() {
        soundPool?.let {
            for (value in soundIds.values) {
                it.unload(value)
            }
            // sound pool released, clear all ids
            soundIds.clear()
            it.release()
        }
        soundPool = null
    }

    /**
     * Return instance of audio manager.
     */
    fun audioManager(): AudioManager {
        return AppContext.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * `true` if a sound can be heard now (see [isAudible]).
     */
    fun canPlay(): Boolean = isAudible()

    /**
     * Drops the TTS handler and the sound pool, so the next playback starts them again with the
     * current settings (engine, voice, audio stream).
     */
    fun refresh() {
        release()
    }

    /**
     * Same as [refresh].
     */
    fun reset() {
        refresh()
    }

    /**
     * Release all needed resources.
     */
    fun release() {
        // Holds the same lock as speakText. Afterwards the next speak call creates a new handler
        // and the next playSound a new pool.
        synchronized(this@SoundPlayer) {
            ttsHandler?.release()
            ttsHandler = null
            releaseSoundPool()
        }
    }
}

/** Sounds may be played: the device emits sound on the app's stream (see [SoundPlayer.isAudible]). */
fun AppContext.isSoundEnabled(): Boolean = SoundPlayer.isAudible()
