/*
 * Holds an ordered list of route points and converts it to and from a JSON array, with one object
 * per point built by the point's own map conversion. Each parse replaces the list as a whole, so a
 * parsed set never keeps earlier points.
 */
package o

class ConditionSet {

    var points: List<RoutePoint> = mutableListOf()
        private set

    fun normalize() {
        // Replaces the list with a new copy of its current contents.
        points = points.toList()
    }

    companion object {

        /**
         * A new, empty set is parsed, so the result holds only the points found in json.
         */
        fun fromJson(json: String?): ConditionSet {
            val set = ConditionSet()
            set.parse(json)
            return set
        }

        /** Same as [fromJson]. */
        fun parse(json: String?): ConditionSet = fromJson(json)
    }

    private fun parse(json: String?) {
        val list = mutableListOf<RoutePoint>()
        // A null json, or one that isNotGood reports as bad, leaves the list empty.
        json?.let {
            if (it.isNotGood()) {
                return@let
            }
            val array = JsonParser.parseArray(json)
            // A null array counts as zero elements, so no point is read.
            val count = array?.size ?: 0
            (0 until count).forEach {
                val rp = RoutePoint()
                // Every array element must be a non-null ValueMap; any other element throws here
                // and the list is left unchanged.
                rp.fromMap(array!![it]!! as ValueMap)
                list.add(rp)
            }
        }
        points = list
    }

    fun toJson(): String {
        // Points are written in list order, so parsing the output returns them in the same order.
        val array = ArrayReader()
        points.forEach {
            array.add(it.toMap())
        }
        return array.toJson()
    }

    /** The conditions (as [points]). */
    fun values(): List<RoutePoint> = points

    /** Removes all conditions. */
    fun clear() {
        points = mutableListOf()
    }

    /** The conditions as stored (as [toJson]). */
    fun value(): String = toJson()
}
