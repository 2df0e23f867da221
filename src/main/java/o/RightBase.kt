/*
 * Host base class that supplies a default feature handler, point and injector, adds an optional
 * extra file to the inherited media file list, and runs a method found by name at runtime.
 */
package o

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import java.io.File

abstract class RightBase : BaseHost() {
    protected override fun createFeatureHandler(): FeatureHandler {
        return DefaultFeatureHandler(this)
    }

    override fun createPoint(): Point {
        // Subclasses must also be DateTransform, or this cast throws ClassCastException.
        return DefaultPoint(this as DateTransform)
    }

    override fun sessionResultWrapper() {
        // The target instance and method are resolved by name at runtime.
        val target = (ClassResolver.resolve(
            17 - TextUtils.lastIndexOf("", '0'),
            (6239 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
            235 - TextUtils.getCapsMode("", 0, 0)
        ) as Class<*>).getField("IconCompatParcelizer").get(null)
        try {
            (ClassResolver.resolve(
                18 - Color.alpha(0),
                (6238 - Process.getGidForName("")).toChar(),
                235 - Gravity.getAbsoluteGravity(0, 0)
            ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(target)
        } catch (e: Throwable) {
            // Rethrows the underlying cause of a failed reflective call.
            throw e.cause ?: e
        }
    }

    override fun mediaItemFiles(): List<File> {
        // Copied to a mutable list so the extra file can be added without changing the inherited
        // result.
        val mediaItemFiles = super.mediaItemFiles().toMutableList()
        // Adds the extra file only when write() returns non-null; otherwise the copy is returned
        // without it.
        return FileNotFoundException.INSTANCE.source().write()?.let {
            mediaItemFiles.add(it.file())
            mediaItemFiles
        } ?: mediaItemFiles
    }

    protected override fun searchResultReceiver(): Injector {
        return DefaultInjector()
    }
}
