package app

interface Rating : Ratings.Ratable {
  /**
   * Accepts the item the rating applies to.
   */
  fun submit(t: RatedItem)
}
