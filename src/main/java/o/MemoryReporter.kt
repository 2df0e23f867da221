/*
 * Logs the process's memory use to the debug log, only while debug logging is on. dump requests a
 * garbage collection, fills the shared MemoryInfo, and logs the dalvik and native private dirty,
 * PSS and shared dirty figures. Each figure is followed by its change since the previous dump,
 * after which the current figures become the baseline for the next call. dumpShort reads the same
 * info but logs only the elapsed time and native heap size, and leaves the baselines untouched.
 */
package o

import android.os.Debug
import app.Logger4

object MemoryReporter {
    /**
     * One instance is filled again on every call instead of being allocated for each dump.
     */
    private val memoryInfo = Debug.MemoryInfo()

    /**
     * Elapsed times in the logs count from when this object is first initialised.
     */
    private var startTime = System.currentTimeMillis()
    /**
     * Baselines start at 0, so the first dump's deltas equal the absolute values.
     */
    private var lastDalvikPrivateDirty = 0
    private var lastDalvikPss = 0
    private var lastDalvikSharedDirty = 0
    private var lastNativePrivateDirty = 0
    private var lastNativePss = 0
    private var lastNativeSharedDirty = 0

    const val WIDTH = 8

    fun dump(txt: String) {
        if (!FeatureFlags.debugLogs) {
            return
        }

        // Asks for a collection first, so unreclaimed garbage inflates the figures less.
        Runtime.getRuntime().gc()
        Debug.getMemoryInfo(memoryInfo)

        Logger4.d("---------------- ${AppInfo.appName()} | ${AppInfo.versionName()} ----------------")
        Logger4.d("Memory info: $txt (${System.currentTimeMillis() - startTime}ms)")
        // Each value is printed with its delta; for example, a dalvikPss of 12500 kB after 12000
        // kB prints "12500 (500)".
        Logger4.d("           PrivDirty      Pss     SharedDirty\n  dalvik: " +
                "${memoryInfo.dalvikPrivateDirty} (${memoryInfo.dalvikPrivateDirty - lastDalvikPrivateDirty}), " +
                "${memoryInfo.dalvikPss} (${memoryInfo.dalvikPss - lastDalvikPss}), " +
                "${memoryInfo.dalvikSharedDirty} (${memoryInfo.dalvikSharedDirty - lastDalvikSharedDirty})\n  native: " +
                "${memoryInfo.nativePrivateDirty} (${memoryInfo.nativePrivateDirty - lastNativePrivateDirty}), " +
                "${memoryInfo.nativePss} (${memoryInfo.nativePss - lastNativePss}), " +
                "${memoryInfo.nativeSharedDirty} (${memoryInfo.nativeSharedDirty - lastNativeSharedDirty})\n\n")
        Logger4.d("          nativeHeapSize: ${LabelFormatter.formatter.format(Debug.getNativeHeapSize().toDouble(), 1, 0)}")
        Logger4.d(" nativeHeapAllocatedSize: ${LabelFormatter.formatter.format(Debug.getNativeHeapAllocatedSize().toDouble(), 1, 0)}")
        Logger4.d("      nativeHeapFreeSize: ${LabelFormatter.formatter.format(Debug.getNativeHeapFreeSize().toDouble(), 1, 0)}")
        Logger4.d("--------------------------------------------------")
        // The baselines are saved only after logging, so each printed delta compares against the
        // previous dump.
        lastDalvikPrivateDirty = memoryInfo.dalvikPrivateDirty
        lastDalvikPss = memoryInfo.dalvikPss
        lastDalvikSharedDirty = memoryInfo.dalvikSharedDirty
        lastNativePrivateDirty = memoryInfo.nativePrivateDirty
        lastNativePss = memoryInfo.nativePss
        lastNativeSharedDirty = memoryInfo.nativeSharedDirty
    }

    fun dumpShort(txt: String) {
        if (!FeatureFlags.debugLogs) {
            return
        }

        Debug.getMemoryInfo(memoryInfo)
        Logger4.d("MEMORY info: $txt (${System.currentTimeMillis() - startTime}ms)")
        Logger4.d(" - nativeHeapSize: ${LabelFormatter.formatter.format(Debug.getNativeHeapSize().toDouble(), 1, 0)}")
    }
}
