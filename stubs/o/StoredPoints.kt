package o

import android.content.Context
import android.content.Intent

/*
 * Stand-in for the app's points database as PointIntents.getPoint reads it (the points database,
 * PointsDatabase, and its reader exist nowhere in the project's sources): no intent names a
 * stored table and no stored point can be read, so getPoint always falls back to the point
 * serialized in the intent. Replace both when the points database is built.
 */

/** Stand-in: the points table an intent's stored item is in; none is known. */
object IntentResolver {
    fun resolve(context: Context, intent: Intent): Int? = null
}

/** Stand-in: reads a stored point of a points table; none can be read. */
object PointLoader {
    fun read(context: Context, tableIndex: Int, itemId: Long): ProfileRecord? = null
}
