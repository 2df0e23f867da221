/*
 * Builds the URI for a named dialog action and opens it from an activity, optionally limited to
 * one app package.
 */
package o

import android.app.Activity
import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Bundle

open class DialogLauncher(action: String, parameters: Bundle?) {
  private var uri: Uri
  init {
    val params = parameters ?: Bundle()
    val nativeDialogActions = Feature.values().map { it.action }
    // Actions listed in Feature go to the web dialog host under /dialog/, and any other action
    // goes through UrlFactory.
    uri = if (nativeDialogActions.contains(action)) {
      UriBuilder.buildUri(DialogHost.webDialogUrl(), "/dialog/$action", params)
    } else {
      UrlFactory.build(action, params)
    }
  }

  //region Properties
  protected fun setUri(uri: Uri) {
    this.uri = uri
  }
  //endregion

  //region Operations
  fun tryLaunch(activityContext: Activity, targetApp: String?): Boolean {
    val eventLogger = BaseLoader.snapshot()
    val intentBuilder = LaunchIntent.Builder(eventLogger)
    val launchIntent = intentBuilder
        .build()
    // A null package leaves the intent unrestricted, so any matching app may open it.
    launchIntent.intent.setPackage(targetApp)
    return try {
      launchIntent.start(activityContext, uri)
      true
    } catch (ignored: ActivityNotFoundException) {
      false
    }
  }
  //endregion

  companion object UrlFactory {
    fun build(action: String, parameters: Bundle?): Uri {
      val baseUrl = DialogHost.baseUrl()
      // The configured host URL is joined to the dialog path and then resolved against the base
      // URL.
      val path = ConfigStore.hostUrl() + "/dialog/" + action
      return UriBuilder.buildUri(baseUrl, path, parameters)
    }
  }
}
