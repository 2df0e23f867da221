package o

/**
 * Class allowing construction of a `DayEvents` instance with predicates.
 *
 * @constructor Creates a `DayEvents` with predicates for start and end.
 * @param startPredicate An optional predicate for `matchesStart`.
 * @param endPredicate An optional predicate for `matchesEnd`.
 */
internal class EventFilter(
  var startPredicate: ((DayBest) -> Boolean)?,
  var endPredicate: ((DayBest) -> Boolean)?
) : ValidTillDefined.Base(), DayEvents {
  /**
   * A null predicate never matches, so an unset start or end predicate makes that check false for
   * every event.
   */
  override fun matchesStart(event: DayBest): Boolean {
    return startPredicate?.invoke(event) ?: false
  }

  override fun matchesEnd(event: DayBest): Boolean {
    return endPredicate?.invoke(event) ?: false
  }
}
