/*
 * Timer task that refreshes the current module's content, if any module is current.
 */
package o

import java.util.TimerTask

internal class ThemeReloadTask : TimerTask() {
	override fun run() {
		ModuleManager.currentModule()?.refreshContent(false)
	}
}
