/*
 * A Ratings.Ratable that can also submit a RatedItem.
 */
package app

import o.RatedItem

interface Rating : Ratings.Ratable {
  fun submit(t: RatedItem)
}
