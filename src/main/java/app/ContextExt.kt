package app

import o.BaseActivity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.settings.custom.PreferenceCategoryEmptyEx
import com.dradenia.android.library.core.settings.custom.PreferenceCategoryEx
import java.util.regex.Matcher
import java.util.regex.Pattern
import android.os.Looper
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import o.ApiLevel
import o.AppContext as CoreApp
import o.IconFactory as IconImage
import o.IconSize
import o.ImageUtils
import o.ResourceUtils.getString as stringOf
import o.TaskRunner
import o.ThemeColors as UiColors
import o.replaceColor
import o.toDrawable

/**
 * Find nearest activity of type [BaseActivity] for particular context.
 */
fun Context.findBaseActivity(): BaseActivity? {
    // BaseActivity must be checked before ContextWrapper, because an activity is also a
    // ContextWrapper. The application context and any non-wrapper end in null.
    return when (this) {
        is BaseActivity -> this
        is ContextWrapper ->
            this.baseContext.findBaseActivity()
        else -> null
    }
}

/**
 * Register to particular broadcast action within the application context.
 * @param receiver broadcast receiver
 * @param action action to register to
 */
fun registerAction(
    receiver: BroadcastReceiver,
    action: String
) {
    Logger4.d("register($action)")
    // Registered on the application context, so the receiver outlives any activity until
    // unregisterAction is called.
    CoreApp.get().registerReceiver(receiver, IntentFilter(action))
}

/**
 * Unregister particular broadcast receiver from the application context.
 * @param receiver broadcast receiver
 */
fun unregisterAction(receiver: BroadcastReceiver) {
    // unregisterReceiver throws for a receiver that is not registered; swallowing it makes
    // repeated calls harmless.
    try {
        CoreApp.get().unregisterReceiver(receiver)
    } catch (e: Exception) {
        // silently ignore
    }
}

fun Window.fillWindow() {
    setLayout(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT
    )
}

fun <T> Bundle.putBundleValue(key: String, value: T) {
    // Any other type, including null, throws IllegalStateException.
    when (value) {
        is Boolean -> {
            putBoolean(key, value)
        }

        is ByteArray -> {
            putByteArray(key, value)
        }

        is Byte -> {
            putByte(key, value)
        }

        is Char -> {
            putChar(key, value)
        }

        is CharArray -> {
            putCharArray(key, value)
        }

        is CharSequence -> {
            putCharSequence(key, value)
        }

        is Double -> {
            putDouble(key, value)
        }

        is Float -> {
            putFloat(key, value)
        }

        is Int -> {
            putInt(key, value)
        }

        is Long -> {
            putLong(key, value)
        }

        is Short -> {
            putShort(key, value)
        }

        is String -> {
            putString(key, value)
        }

        else -> throw IllegalStateException("Type of property $key is not supported")
    }
}

/**
 * Find View by id and return it Lazy way, only if needed
 */
fun <T : View> Activity.findViewLazy(id: Int): Lazy<T> {
    // NONE mode has no locking, so read it from one thread only. findViewById runs on first
    // access, and its result, even null, is cached.
    return lazyNone {
        findViewById<T>(id)
    }
}

private fun <T> lazyNone(initializer: () -> T) =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/**
 * @param input the actual text
 * @param pattern regex to use for matching
 * @param async true to run [onMatch] in background
 * @param onMatch matching was successful, called with the matcher
 *
 * @return true if match was found
 */
fun matchAndRun(
    input: String,
    pattern: String,
    async: Boolean,
    onMatch: (result: Matcher) -> Unit
): Boolean {
    // The pattern is compiled on every call. find() leaves the matcher at the first match, and the
    // result is true as soon as a match exists, even when onMatch runs later.
    return Pattern.compile(pattern)
        .matcher(input)
        .takeIf(Matcher::find)
        .also {
            if (it != null) {
                if (async) {
                    TaskRunner.run { onMatch(it) }
                } else {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // CoreApp.currentActivity() must be non-null and a BaseActivity here, or this
                        // throws.
                        (CoreApp.currentActivity()!! as BaseActivity).runOnUiThread { onMatch(it) }
                    } else {
                        onMatch(it)
                    }
                }
            }
        } != null
}
fun Matcher.groupOrNull(group: Int): String? {
    // group() throws for an index beyond the pattern's groups. A group that did not take part, or
    // an empty text, gives null.
    return group(group)?.takeIf { TextChecks.isNotEmpty(it) }
}
/**
 * Create [AppItem] from [ResolveInfo] object.
 */
fun ResolveInfo.createAppItem(
    packageManager: PackageManager = CoreApp.get()
        .packageManager
): AppItem {
    // create app item
    val appItem = AppItem(
        PackageKey.create(
            activityInfo.packageName
        )
    )
    appItem.setLabel(
        loadLabel(packageManager)
    )
    appItem.setName(activityInfo.name)

    // prepare app icon
    var icon =
        iconResource
            .takeIf { it != 0 }
            ?.let {
                // Black pixels are recolored to the theme icon color. Any failure is logged and
                // yields null, so the code falls back to loadIcon.
                try {
                    ResourcesCompat.getDrawable(
                        packageManager.getResourcesForApplication(activityInfo.packageName),
                        it,
                        CoreApp.get().theme
                    )
                        ?.toBitmap()
                        ?.replaceColor(
                            Color.BLACK,
                            UiColors.iconColor()
                        )
                        ?.toDrawable()
                } catch (e: Exception) {
                    Logger4.e(e, "getAsLip(${packageManager}), packageName: ${activityInfo.packageName}")
                    null
                }
            }
    // Also reached when iconResource is 0.
    if (icon == null) {
        icon = loadIcon(packageManager)
    }
    // If loadIcon gives nothing too, a question-mark icon at the default size is used.
    appItem.setIcon(
        icon?.let { ImageUtils.drawableToBitmap(it,
            IconSize.DEFAULT.pixels)
        } ?: IconImage.fromResource(
            R.drawable.ic_question_circle
        )
            .size(IconSize.DEFAULT)
            .bitmap()
    )

    appItem.setResolveInfo(this)
    return appItem
}

/**
 * Call this to add an empty [PreferenceCategory].
 * @param screen destination screen
 */
fun addEmptyCategory(
    screen: PreferenceScreen
): PreferenceCategory {

    // create empty category
    val category = PreferenceCategoryEmptyEx(screen.context)
    category.setTitle(stringOf(R.string._empty))
    screen.addPreference(category)
    return category
}

/**
 * Call this method to create new [PreferenceCategory] for particular
 * [PreferenceScreen].
 * @param screen target preference screen
 * @param titleRes title resource
 * @return Returned [PreferenceCategoryEx] object
 */
fun addCategory(
    screen: PreferenceScreen,
    titleRes: Int
): PreferenceCategory {
    return addCategory(screen, stringOf(titleRes))
}

/**
 * Call this method to create new [PreferenceCategoryEx] for particular
 * [PreferenceScreen].
 * @param screen target preference screen
 * @param title title text
 * @return Returned [PreferenceCategoryEx] object
 */
fun addCategory(
    screen: PreferenceScreen,
    title: CharSequence
): PreferenceCategory {
    // create new category
    val category = PreferenceCategoryEx(screen.context)
    category.setTitle(title)
    // The separator line is hidden only when the category is the first preference on the screen.
    category.hideLine = screen.preferenceCount == 0
    screen.addPreference(category)
    return category
}

/**
 * Get window bounds
 */
fun Window.windowBounds(): Rect {
    // get size of window
    val sizeNew: Rect
    if (ApiLevel.hasWindowMetrics) {
        sizeNew = windowManager.currentWindowMetrics.bounds
    } else {
        val size = android.graphics.Point()

        // The fallback is the full real display size with origin 0,0, so it can differ from the
        // window's own bounds, for example in multi-window mode.
        windowManager.defaultDisplay.getRealSize(size)
        sizeNew = Rect(0, 0, size.x, size.y)
    }

    return sizeNew
}
