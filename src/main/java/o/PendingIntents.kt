package o

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/** The intent sent as a broadcast when the pending intent runs (a notification tapped). */
fun Intent.createPendingIntent(context: Context, requestCode: Int = 0): PendingIntent =
    PendingIntent.getBroadcast(context, requestCode, this,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

/** The intent started as an activity when the pending intent runs (a notification tapped). */
fun Intent.createActivityPendingIntent(context: Context, requestCode: Int = 0): PendingIntent =
    PendingIntent.getActivity(context, requestCode, this,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
