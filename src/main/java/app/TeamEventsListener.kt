/*
 * Listener contract that binds timezone and team-folder values and dispatches events and range
 * requests back through callback lambdas. It also exposes reset, release and close lifecycle
 * calls.
 */
package app

public interface TeamEventsListener {
  public fun reset()

  public fun bind(timezones: Timezones, timezone: Timezones)

  public fun bindAll(
    namespaces: Timezones,
    timezones: TimezoneGroup,
    gaugeConfiguration: TeamEventStateChange,
    originalTeamsFolderMountStatus: (MountStatus) -> Unit,
    previousRuntime: TeamFolderSingleValue,
    rangeIndicatorConfiguration: TeamFolderSingleValue
  )

  public fun bind(value: TeamFolderSingleValue)

  public fun release()

  public fun close()

  public fun dispatch(
    funcName: Timezones,
    onEvents: EventOptions,
    onRequest: (List<RangeVisitor>) -> Unit,
    onEvent: (Events) -> Unit
  )
}
