/*
 * Extension helpers for subscription checks, file format and progress tests, folder paths and
 * building a list row from a date entry. Only hasValidAppSubs uses the file-level
 * lastRefreshMillis, which limits how often it requests a settings refresh.
 */
package o

import android.text.SpannableStringBuilder
import com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionState
import com.dradenia.locus.core.R
import java.util.concurrent.TimeUnit
import app.Logger4

/**
 * Keeps subscriptions passing the filter, or all of them when the filter is null, then judges the
 * one with the latest expiry. Expiries 100 and 200 at time 150 give true; at time 250 the result
 * is true unless that subscription is PAUSED or ON_HOLD.
 */
fun SubscriptionInfo.hasValidAppSubs(subscriptionFilter: ((ActiveSubscriptionParams) -> Boolean)? = null): Boolean {
    // fast check of null
    val storeData = userProfileStore ?: return false
    val subscriptions = storeData.premiumSubscriptions ?: return false

    // try to find valid subscription
    val allSubs = subscriptions.filter {
        subscriptionFilter?.invoke(it) ?: true
    }.maxByOrNull {
        it.expiryTimeMillis
    } ?: return false

    return if (allSubs.expiryTimeMillis > currentTimeMillis()) {
        true
    } else {
        val validState = allSubs.subscriptionState != SubscriptionState.PAUSED
                && allSubs.subscriptionState != SubscriptionState.ON_HOLD
        // The refresh runs only on rooted devices and at most once per five minutes.
        if (DeviceInfo.isRooted() &&
                currentTimeMillis() - lastRefreshMillis > TimeUnit.MINUTES.toMillis(5)) {
            lastRefreshMillis = currentTimeMillis()
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "hasValidAppSubs(), too old Store data, preparing refresh")
            }
            AppSettings.refresh()
        }
        return validState
    }
}

fun UploadAsset.isKmlStyle(): Boolean {
    // Matches the kml and kmz extensions.
    return FileExtensionSets.matches(dataFormat.extension, arrayOf("kml", "kmz"))
}

fun ImageStream.isImageStream(): Boolean {
    // True only once progress is above zero.
    return progress.value > 0.0f
}

fun StorageLocation.normalizeFolder(): Folder {
    // Adds a trailing slash when missing, so "maps" and "maps/" give the same folder.
    return Folders.fromPath(if (path.endsWith("/")) {
        path
    } else {
        "$path/"
    }, true)
}

/**
 * Names the row "time / amount", sets a description only for a non-empty label and keeps the entry
 * as the row's data.
 */
fun ImageStream.DateEntry.buildEngineItem(): EngineItem {
    val timeStart = UnitsFormatter.formatTime(1, value, withUnits = true, shortFormat = false)
    return EngineItem(0L).apply {
        name = SpannableStringBuilder()
                .append(timeStart)
                .append(" / ")
                .append(UnitsFormatter.formatAmount(this@buildEngineItem.amount))
        DateLabels.format(this@buildEngineItem.value.toInt()).let {
            if (TextHelper.isNotEmpty(it)) {
                description = it
            }
        }
        iconRes = R.drawable.ic_calendar
        setData(this@buildEngineItem)
    }
}

/**
 * Starts at zero so the first expired check on a rooted device refreshes at once.
 */
private var lastRefreshMillis = 0L
