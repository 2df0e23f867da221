/*
 * Sends app usage events to Firebase Analytics through one nullable FirebaseAnalytics instance
 * held by this object. initialize must run first to set that instance. Until then, after a failed
 * setup, or after release clears it, every event method still builds its parameters but skips the
 * final logEvent call. Each log method packs its arguments into a Bundle and hands it to
 * sendEvent, or to log when the bundle is filled through a callback. Install-referrer text from
 * InstallReferrerReader is parsed here into source and medium parameters.
 */
package o

import android.content.Context
import android.os.Bundle
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.google.firebase.analytics.FirebaseAnalytics
import app.Logger4
import o.StringUtils as StringTools

object AnalyticsTracker {

    // link to Firebase/Google analytics
    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun initialize(context: Context) {
        try {
            // Collection is enabled before the instance is stored, so the field is set only when
            // both steps succeed. Any exception leaves the field unchanged and is logged only when
            // the default log category allows ERROR.
            val gms = FirebaseAnalytics.getInstance(AppContext.get()).apply {
                setAnalyticsCollectionEnabled(true)
            }
            firebaseAnalytics = gms
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "initialize($context)")
            }
        }
    }

    fun release() {
        // After this, every event method is a no-op until initialize runs again.
        firebaseAnalytics = null
    }

    /* START APPLICATION EVENTS */

    /**
     * Log start of the application after a new install or after an update.
     */
    fun logStart() {
        // get install version status
        val installFlags = FeatureFlags

        // check update status
        if (installFlags.stneinSection().resolveValue()) {
            // The new-install flag is checked first, so if both flags resolve true only the
            // new-install event is sent; if neither does, nothing is logged. Both events carry no
            // parameters.
            log("lco_start_new_install")
        } else if (installFlags.stupSection().resolveValue()) {
            log("lco_start_update")
        }
    }

    /**
     * Log action made on an item.
     *
     * @param id        ID of the item
     * @param type      origin of the action
     */
    fun logAction(id: String, type: ButtonType) {
        sendEvent("lco_actions", Bundle().also { bundle ->
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
            // The origin is the enum constant's name in lower case, while the record events send
            // the name unchanged.
            bundle.putString("origin", type.name.lowercase())
        })
    }

    fun logDataExport(result: Int) {
        // The integer result goes under the item-ID key as an Int, not as a string like the other
        // item IDs.
        sendEvent("lco_data_export", Bundle().also { bundle ->
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, result)
        })
    }

    fun logBeginCheckout(productDetail: ProductDetail) {
        // Prices come in micro-units, so dividing by one million gives the amount: 4_990_000
        // micros becomes 4.99, which is then sent as a Float.
        val microToValue = productDetail.priceAmountMicros / 1_000_000.0
        sendEvent("begin_checkout", Bundle().also { bundle ->
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, productDetail.priceCurrencyCode)
            bundle.putFloat(FirebaseAnalytics.Param.VALUE, microToValue.toFloat())
            // ITEMS is an array of one nested Bundle that carries only the product ID.
            bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, arrayOf(Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, productDetail.product.productId)
            }))
        })
    }

    fun logViewItem(id: Long,
            showGift: Boolean, showNew: Boolean, showUpdate: Boolean, showSubscription: Boolean,
            showFeaturedVideo: Boolean, showGallery: Boolean) {

        sendEvent("view_item", Bundle().also { bundle ->
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id.toString())
            // Each flag is sent as byte 1 for true and 0 for false.
            bundle.putByte("purchaseGift", if (showGift) 1 else 0)
            bundle.putByte("purchaseNew", if (showNew) 1 else 0)
            bundle.putByte("purchaseUpdate", if (showUpdate) 1 else 0)
            bundle.putByte("purchaseSubs", if (showSubscription) 1 else 0)
            bundle.putByte("showVideo", if (showFeaturedVideo) 1 else 0)
            bundle.putByte("showGallery", if (showGallery) 1 else 0)
        })
    }

    fun logRecordStart(type: ButtonType) {
        // Start, stop and pause share the lco_track_record event and differ only in ITEM_NAME.
        sendEvent("lco_track_record", Bundle().also { bundle ->
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "start")
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, type.name)
        })
    }

    fun logRecordStop(type: ButtonType) {
        sendEvent("lco_track_record", Bundle().also { bundle ->
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "stop")
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, type.name)
        })
    }

    fun logRecordPause(type: ButtonType) {
        sendEvent("lco_track_record", Bundle().also { bundle ->
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "pause")
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, type.name)
        })
    }

    fun logDownload(category: String, id: String, sizeBytes: Long) {
        sendEvent("lco_data_download", Bundle().also { bundle ->
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id)
            // Converts bytes to mebibytes: 5_242_880 bytes gives 5.0.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, sizeBytes / 1024.0 / 1024.0)
        })
    }

    fun logMapSet(mapLayer: MapLayer) {

        // Branches are tested in order, so a layer matching more than one of these types gets the
        // first matching label. Any other type sends only ITEM_NAME "undefined", with no variant.
        sendEvent("lco_map_set", Bundle().also { bundle ->
            when (mapLayer) {
                is OnlineMapLayer -> {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "online")
                    bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, mapLayer.provider.id().toString())
                }
                is MapLayerLocal -> {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "offline")
                    // A missing map file or file name falls back to "-1".
                    bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, mapLayer.mapFile?.file?.name ?: "-1")
                }
                is OfflineMapLayer -> {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "service")
                    // A missing source, document, type or title falls back to an empty string.
                    bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, mapLayer.mapSource?.document?.type?.title ?: "")
                }
                else -> {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "undefined")
                }
            }
        })
    }

    fun logParam(key: String, value: Long) {
        // Both overloads share the lco_params event and send value as a string, so a Long and its
        // decimal text produce identical bundles.
        sendEvent("lco_params", Bundle().also { bundle ->
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, key)
            bundle.putString("value", value.toString())
        })
    }

    fun logParam(key: String, value: String) {
        sendEvent("lco_params", Bundle().also { bundle ->
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, key)
            bundle.putString("value", value)
        })
    }

    fun logInstallReferrer(installReferrer: String) {
        val bundle = Bundle()

        // parse referrer
        installReferrer.split("&").forEach {
            // Pairs split on & and then on =: "utm_source=abc&utm_medium=xyz&x=1" yields source
            // abc, medium xyz and a warning for x. A key without = gets an empty value, and a
            // repeated key overwrites the earlier one.
            val data = it.split("=")
            when {
                // split always returns at least one element, so data[0] exists even for an empty
                // piece. An empty referrer therefore logs one unknown-parameter warning and then
                // the nothing-to-track warning.
                StringTools.isEqual(data[0], "utm_source") -> {
                    bundle.putString("source", data.getOrElse(1) { "" })
                }
                StringTools.isEqual(data[0], "utm_medium") -> {
                    bundle.putString("medium", data.getOrElse(1) { "" })
                }
                else -> {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logConfig, null),
                                "logInstallReferrer($installReferrer), " +
                                "unknown parameter: ${data[0]}")
                    }
                }
            }
        }

        // notify tracker
        if (bundle.size() > 0) {
            // Sent only when at least one known parameter was found.
            sendEvent("install_referrer", bundle)
        } else {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                        "logInstallReferrer($installReferrer), " +
                        "nothing to track")
            }
        }
    }

    fun logNotificationTrigger(notification: NotificationItem) {
        // Notifications with a blank ID are not tracked.
        if (notification.id.isNotBlank()) {
            sendEvent("lco_notification_trigger", Bundle().also { bundle ->
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, notification.id)
            })
        }
    }

    fun logNotificationAction(notification: NotificationItem) {
        if (notification.id.isNotBlank()) {
            sendEvent("lco_notification_action", Bundle().also { bundle ->
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, notification.id)
            })
        }
    }

    fun logNotificationClose(notification: NotificationItem, closeType: CloseType) {
        if (notification.id.isNotBlank()) {
            // Built through log's callback, which yields the same bundle as the sendEvent form
            // used by the other notification events.
            log("lco_notification_close") { bundle ->
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, notification.id)
                bundle.putString("close_type", closeType.name)
            }
        }
    }

    /**
     * Send event with given params to Google Analytics.
     * @param event event that should be logged.
     * @param bundle params of the event.
     */
    fun sendEvent(event: String, bundle: Bundle) {
        // Silently does nothing while the analytics instance is null.
        firebaseAnalytics?.logEvent(event, bundle)
    }

    /**
     * Send event to Google Analytics.
     *
     * @param event event that should be logged
     * @param builder Builder to fill up event.
     */
    fun log(event: String, builder: ((Bundle) -> Unit)? = null) {
        // Without a builder the event is sent with null parameters. Otherwise a fresh Bundle is
        // created and filled by the builder before sending.
        firebaseAnalytics?.logEvent(event, builder?.let { b ->
            Bundle().apply {
                b.invoke(this)
            }
        })
    }

    /**
     * Intentionally does nothing.
     */
    fun logMessage(message: String) {
    }

    /** Logs a task added to the tasks queue. */
    fun onTaskAdded(task: app.BaseTask) {
        // Uses the runtime class's simple name, which is empty for anonymous classes.
        log("task_added") { it.putString("task", task.javaClass.simpleName) }
    }

    /** Logs a task removed from the tasks queue and why ([reason]). */
    fun onTaskRemoved(task: app.BaseTask, reason: RemoveReason) {
        log("task_removed") {
            it.putString("task", task.javaClass.simpleName)
            it.putString("reason", reason.name)
        }
    }
}
