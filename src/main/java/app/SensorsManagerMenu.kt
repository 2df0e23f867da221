/*
 * Adds one menu entry for the sensors manager and keeps its icon tint in line with the current
 * sensors. addManagerItem builds a ManagerSensor with title, description, icon and an
 * ActionListener, then passes it to the caller's callback. A click runs ActionListener, which
 * starts the class imported here as SensorsManagerActivity. refresh reads the sensor of every
 * registered definition and picks a tint.
 */
package app

import o.CoreActivity
import o.MainMenuItem
import o.UiAction
import o.DocumentProvider as SensorsManagerActivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dradenia.android.sensors.R

/** The app's actions of menus ([MainMenuItem]), as this file names them. */
typealias MenuAction = MainMenuItem

internal object SensorsManagerMenu {

    /**
     * Add manager type sensor.
     */
    fun addManagerItem(addItem: Function2<Long, MenuAction, Unit>) {
        val item = ManagerSensor(
            titleRes = R.string.sen_sensors_manager,
            descRes = R.string.sen_sensors_manager_desc,
            action = ActionListener()
        ).apply {
            setIcon(
                iconRes = R.drawable.ic_sensors_manager
            )
        }

        // The item reaches the menu only through the caller's callback, with the fixed 10706L as
        // its first argument.
        addItem(10706L, item)
    }

    /**
     * Handler of menu click.
     */
    private class ActionListener : MainMenuItem.ActionHandler {
        /**
         * Only parent is used; the view, the UiAction and the bundle are ignored.
         */
        override fun onAction(
            parent: CoreActivity,
            context: View?,
            click: UiAction,
            userDate: Bundle?
        ) {
            // open manager activity
            parent.startActivity(
                Intent(
                    (parent as Context),
                    SensorsManagerActivity::class.java
                )
            )
        }
    }

    private class ManagerSensor(
        titleRes: Int,
        descRes: Int,
        action: ActionListener
    ) : MenuAction(
        key = "sensors_manager",
        titleRes = titleRes,
        descRes = descRes,
        handler = action
    ) {

        override fun refresh(autoShow: Boolean) {

            // collect sensors of all known definitions
            val sensors = SensorRegistry
                .definitions()
                .mapNotNull {
                    // Definitions without a sensor are dropped by mapNotNull, so the list can be
                    // empty.
                    SensorRegistry.findSensor(it)
                }

            // detect if any sensor reports a valid value lower than 15
            val isTracking = sensors.any {
                // The check is strict: a valid level of exactly 15 does not match, and the value
                // is read only after isValid holds.
                it.status.level.isValid &&
                    it.status.level.value!! < 15
            }

            // detect if any sensor is not tracking data
            val isStarted = sensors.any {
                it.state != SensorHandler.State.TRACKING_DATA
            }

            when {
                // Order matters: a low value wins over a sensor that is not tracking, e.g. levels
                // 20 and 12 give lowValue even if another sensor is stopped.
                isTracking -> {
                    updateIcon(
                        R.drawable.ic_sensors_manager,
                        IconTints.lowValue(),
                        autoShow
                    )
                }
                isStarted -> {
                    updateIcon(
                        R.drawable.ic_sensors_manager,
                        IconTints.notTracking(),
                        autoShow
                    )
                }
                else -> {
                    // This branch runs only when no sensor is outside TRACKING_DATA, so a
                    // non-empty list gets the tracking tint and an empty list gets 0.
                    val disableRes = when {
                        sensors.isNotEmpty() && sensors.all {
                            it.state == SensorHandler.State.TRACKING_DATA
                        } -> {
                            IconTints.tracking()
                        }
                        else -> 0
                    }
                    updateIcon(
                        R.drawable.ic_sensors_manager,
                        disableRes,
                        autoShow
                    )
                }
            }
        }
    }
}
