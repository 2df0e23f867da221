package o

import android.media.MediaRecorder
import java.io.File

/** Records sound of the microphone into [file] (AAC in MPEG-4). */
class AudioRecorder(private val file: File) {
    private var recorder: MediaRecorder? = null

    fun start() {
        file.parentFile?.mkdirs()
        var created: MediaRecorder? = null
        recorder = try {
            @Suppress("DEPRECATION")
            MediaRecorder().also { created = it }.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            app.Logger4.e(e, "AudioRecorder", "start(), $file")
            created?.release()
            null
        }
    }

    fun stop() {
        recorder?.let {
            try {
                it.stop()
            } catch (e: Exception) {
                app.Logger4.e(e, "AudioRecorder", "stop(), $file")
            }
            it.release()
        }
        recorder = null
    }
}
