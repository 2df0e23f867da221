package app

import o.Location2

/** Define basic result of location query.  */
data class GetLocationResult(val source : Int, val title : String, val location : Location2)
