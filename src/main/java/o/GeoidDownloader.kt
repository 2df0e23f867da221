package o

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.Logger4
import com.dradenia.locus.core.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Downloads the geoid model ([GeoidModel.file]) from its server (a zip archive holding the
 * file, or the file itself).
 */
object GeoidDownloader {

    private val running = AtomicBoolean(false)

    /**
     * Start the download in the background; [onFinished] runs on the main thread when it ends
     * (whether or not it succeeded). A call while a download runs does nothing.
     */
    @JvmStatic
    fun start(context: Context?, onFinished: () -> Unit) {
        if (!running.compareAndSet(false, true)) {
            return
        }
        val url = context?.getString(R.string.geoid_model_url)
            ?: ResourceUtils.getString(R.string.geoid_model_url)
        val dest = GeoidModel.file
        Thread {
            try {
                download(url, dest)
            } catch (e: Exception) {
                Logger4.w(e, "start(), download of $url failed")
            } finally {
                running.set(false)
            }
            Handler(Looper.getMainLooper()).post { onFinished() }
        }.start()
    }

    private fun download(url: String, dest: File) {
        val part = File(dest.path + ".part")
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = true
        try {
            conn.inputStream.use { FileUtils.copy(it, part) }
        } finally {
            conn.disconnect()
        }
        // a zip archive starts with "PK"
        val isZip = part.inputStream().use { it.read() == 'P'.code && it.read() == 'K'.code }
        if (isZip) {
            part.inputStream().use { AppProviderSDCard.unzip(it, dest.parentFile!!, dest.name) }
            part.delete()
        } else {
            dest.delete()
            part.renameTo(dest)
        }
    }
}
