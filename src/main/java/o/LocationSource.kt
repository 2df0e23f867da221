/*
 * Contract for sources that can report a current location value.
 */
package o

import o.Location2 as LocationInfo

interface LocationSource : SourceContract.Base {

    fun location(): LocationInfo
}
