/*
 * Declares one check that maps a SensorModule to an integer result.
 */
package app

import o.SensorModule

internal interface ModuleChecker {

    open fun check(iModule: SensorModule): Int
}
