package o

import android.content.Context
import app.Logger4
import com.getkeepsafe.relinker.MissingLibraryException
import com.getkeepsafe.relinker.ReLinker
import java.io.File

/**
 * Load native libraries.
 */
object NativeLibraries {

    /**
     * Load macore library.
     */
    fun loadMacore() = loadLibrary("macore")

    /**
     * Load proj library.
     */
    fun loadProj() = loadLibrary("proj")

    /**
     * Load jsqlite library.
     */
    fun loadJsqlite() = loadLibrary("jsqlite")

    /**
     * Attempt to load a library with a given name.
     *
     * @param libName the name of the library (without lib prefix and .so suffix)
     */
    private fun loadLibrary(libName: String) {
        try {
            // With this flag ReLinker is bypassed, and a failure from System.loadLibrary is not
            // caught here.
            if (BuildFlags.useSystemLoader) {
                System.loadLibrary(libName)
                return
            }
            // Success is logged only on this path, not after the system-loader branches.
            ReLinker.log { s: String? -> logReLinker(s) }.loadLibrary(AppContext.get(), libName)
            Logger4.i("NativeHelper", "loadLibrary($libName), success")
        } catch (e: MissingLibraryException) {
            // Falls back to the system loader when ReLinker cannot find the library; a failure
            // here propagates to the caller.
            System.loadLibrary(libName)
        }
    }

    private fun logReLinker(message: String?) {
        Logger4.d("ReLinker: $message")
    }

    /**
     * Handle the library files in the application files directory.
     *
     * @param context the application context
     */
    fun copyLibraryFiles(context: Context) {
        FileUtils2.ensureFile(File(context.filesDir, "_libraries.conf"))
        FileUtils2.ensureFile(File(context.filesDir, "libproj.so"))
        FileUtils2.ensureFile(File(context.filesDir, "libjsqlite.so"))
    }
}
