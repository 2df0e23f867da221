/*
 * Extension helpers on Intent that check whether an activity resolves it, read its resolved label
 * and icon, read a boolean extra that may arrive as text, and wrap it in a PendingIntent.
 * Resolution goes through the app package manager. Exceptions there are logged and turned into
 * false or null instead of being thrown.
 */
package app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import o.LogCategory
import o.LogFormatter
import o.LogLevel

internal fun Intent.hasResolver(): Boolean {
    try {
        val pm = App.instance().packageManager
        // From M on, MATCH_ALL widens the lookup, while older versions pass no flags. From T on,
        // the flag value must be wrapped in ResolveInfoFlags.
        val rt = if (SdkVersion.isAtLeastM) {
            PackageManager.MATCH_ALL
        } else {
            0
        }
        return if (SdkVersion.isAtLeastT) {
            val flags = PackageManager.ResolveInfoFlags.of(rt.toLong())
            pm.resolveActivity(this, flags) != null
        } else {
            @Suppress("DEPRECATION")
            pm.resolveActivity(this, rt) != null
        }
    } catch (e: Exception) {
        val tc = LogCategory.default
        if (tc.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(tc, null), "hasResolver()")
        }
    }

    return false
}

internal fun Intent.getAsLip(): LaunchItem? {
    try {
        val pm = App.instance().packageManager
        val ri = pm.resolveActivity(this, 0) ?: return null
        return LaunchItemFactory.create(pm, ri, Intent.ACTION_MAIN, null, this)

    } catch (e: Exception) {
        val tc = LogCategory.default
        if (tc.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(tc, null), "getAsLip()")
        }
    }

    return null
}

internal val Intent.label: CharSequence
    get() {
        return getAsLip()?.label() ?: ""
    }

internal val Intent.icon: Drawable?
    get() {
        val icon = getAsLip()?.icon() ?: return null

        // convert item
        if (icon is Bitmap) {
            return ImageUtils.toDrawable(icon)
        }

        return null
    }


internal fun Intent.getFlag(name: String, default: Boolean): Boolean {
    var value = getBooleanExtra(name, default)

    // value may also be sent as a string extra
    if (value == default) {
        getStringExtra(name)?.let { value = NumberParser.parseBoolean(it) }
    }

    return value
}

@JvmOverloads
internal fun Intent.pendingActivity(
    context: Context = App.instance(),
    requestCode: Int = 0,
    flags: Int = 0): PendingIntent {
    // A flags value of 0 means "choose": FLAG_IMMUTABLE from M on, FLAG_CANCEL_CURRENT before, so
    // callers cannot request no flags at all.
    val f = flags.takeIf { it != 0 } ?: run {
        if (SdkVersion.isAtLeastM) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
    }

    return PendingIntent.getActivity(context, requestCode, this, f)
}

@JvmOverloads
internal fun Intent.pendingBroadcast(
    context: Context = App.instance(),
    requestCode: Int = 0,
    flags: Int = 0): PendingIntent {
    val f = flags.takeIf { it != 0 } ?: run {
        if (SdkVersion.isAtLeastM) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
    }

    return PendingIntent.getBroadcast(context,
        requestCode, this, f)
}
