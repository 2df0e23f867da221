/*
 * Declares a request for UpdateInfo that reports to a Callback, which removeCallback can later
 * detach.
 */
package app

import android.content.Context
import java.util.concurrent.Executor

interface CodeRequester {
    fun request(context: Context, executor: Executor, callback: Callback<UpdateInfo>)

    fun removeCallback(callback: Callback<UpdateInfo>)
}
