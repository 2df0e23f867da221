/*
 * Hands the intent to ArDataSource and returns its route snapshots unchanged.
 */
package o

import android.content.Context
import android.content.Intent

object ArDataParser {

    fun parse(context: Context, intent: Intent): List<RouteSnapshot> {
        return ArDataSource.readFromIntent(context, intent)
    }

}
